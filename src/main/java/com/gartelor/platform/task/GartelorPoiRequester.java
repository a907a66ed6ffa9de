/*
 * Throttled fetcher of map points. tick sends at most one request at a time, and no sooner than
 * request_interval ms (default 3000) after the previous send. When num is over 299 it asks for
 * area totals; otherwise it asks for shops within a 1000 radius of lat/lng. Each request is signed
 * with an MD5 token built from its parameters and HomeActivity.key. Both handlers pass on only
 * entries whose id is new, tracked separately for shops and areas, and they drive is_requesting
 * through onStart/onFinish.
 */
package com.gartelor.platform.task;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.HomeActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;

import java.util.ArrayList;
import java.util.List;

public class GartelorPoiRequester {
	private int per_request_poi_num = 10;
	private long request_interval = 3000;
	/**
	 * Set when a request is sent, not when it completes, so the interval is measured between
	 * sends.
	 */
	private long last_request_time;
	private boolean is_requesting;
	/**
	 * Ids already delivered; never cleared, so each shop reaches the listener at most once per
	 * instance.
	 */
	private List<Integer> shop_ids = new ArrayList<Integer>();
	OnPoiUpdateListener listener;
	public long getLastRequestTime() {
		return last_request_time;
	}
	
	public int getPerRequestPoiNum() {
		return per_request_poi_num;
	}

	public void setPerRequestPoiNum(int per_request_poi_num) {
		this.per_request_poi_num = per_request_poi_num;
	}

	public long getRequestInterval() {
		return request_interval;
	}

	public void setRequestInterval(long request_interval) {
		this.request_interval = request_interval;
	}
	
	/**
	 * Example: last send at 10000 with interval 3000 allows the next send from 13000 on, provided
	 * no request is in flight.
	 */
	private boolean isAbleToRequest() {
		
		return !is_requesting && 
				last_request_time + getRequestInterval() <=
				System.currentTimeMillis();
	}
	
	public void tick(double lat,double lng,int num) {
		if (isAbleToRequest()) {
			last_request_time = System.currentTimeMillis();
			// Example: num=300 takes the area-total request, and num=299 takes the nearby-shop
			// request.
			if (num > 299) {
				token = MD5Util.getMD5String("CITY_ID=" +
						AreaManager.getInstance().getCityId() +
						"&CLIENT_TYPE=android&" + HomeActivity.key);
				ShopNewApi api = new ShopNewApi();
				api.countshoptotal(token, handler2);
			} else {
				token = MD5Util.getMD5String("CITY_ID=" +
						AreaManager.getInstance().getCityId() +
						"&CLIENT_TYPE=android&LAT=" +
						lat + "&LONG=" +
						lng + "&ORDER=1"
						+ "&RADIUS=1000&" + HomeActivity.key);
				ShopNewApi api = new ShopNewApi();
				api.maplist(token, lat, lng, handler);
			}
		}
	}
	public void setOnPoiUpdateListener(OnPoiUpdateListener l) {
		this.listener = l;
	}
	
	public interface OnPoiUpdateListener {
		void onUpdate(List<JSONObject> items);
	}
	/**
	 * Shared by both branches and overwritten on every send.
	 */
	String token;
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			Log.i("linky", data.toString());
			int code = data.getIntValue("code");
			// Only code 100 is handled; other codes, empty lists and parse exceptions produce no
			// update.
			if (code == 100) {
				try { 
					JSONArray arr = data.getJSONObject("data").getJSONArray("list");
					if (arr == null || arr.size() == 0) {
						return;
					}
					List<JSONObject> newcoming = new ArrayList<JSONObject>();
					for (int i = 0; i < arr.size(); i++) {
						JSONObject info = arr.getJSONObject(i);
						Integer id = info.getInteger("shoppid");
						// Missing ids, ids of 0 and shops already delivered are dropped.
						if (id != null && id != 0 && !shop_ids.contains(id)) {
							shop_ids.add(id);
							newcoming.add(info);
						}
					}
					if (newcoming.size() == 0 || listener == null) {
						return;
					}
					listener.onUpdate(newcoming);
				} catch (Exception e) {
					return;
				} 
			} else {
                return;
			}
		}
		@Override
		public void onStart() {
			// Blocks tick until onFinish clears it.
			is_requesting = true;
		}
		@Override
		public void onFinish() {
			is_requesting = false;
		}
	};
	
	/**
	 * Same deduplication as shop_ids, keyed by "areaid" for area-total responses.
	 */
	private List<Integer> area_ids = new ArrayList<Integer>();
	private GartelorJsonHttpResponseHandler handler2 = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			int code = data.getIntValue("code");
			if (code == 100) {
				try {
					JSONArray arr = data.getJSONObject("data").getJSONArray("list");
					if (arr == null || arr.size() == 0) {
						return;
					}
					List<JSONObject> newcoming = new ArrayList<JSONObject>();
					for (int i = 0; i < arr.size(); i++) {
						JSONObject info = arr.getJSONObject(i);
						Integer id = info.getInteger("areaid");
						if (id != null && id != 0 && !area_ids.contains(id)) {
							area_ids.add(id);
							newcoming.add(info);
						}
					}
					if (newcoming.size() == 0 || listener == null) {
						return;
					}
					listener.onUpdate(newcoming);
				} catch (Exception e) {
					return;
				} 
			} else {
	             return;
			}
		}
		@Override
		public void onStart() {
			is_requesting = true;
		}
		@Override
		public void onFinish() {
			is_requesting = false;
		}
	};
}
