/*
 * Lists the shops where one coupon can be used, filtered by city, area and street. onCreate reads
 * the coupon id and current city, then city() fetches the city list and fills the city spinner.
 * Each city selection resets the area and street, calls areaid() to fetch and cache the area data,
 * and calls loadData(1) to fill the shop list. The area response builds or rewires the area menu
 * through doublemenu(), whose listeners set the static areaid and streetid. Separately, tick()
 * throttles map(), which reports only shops not seen before to a registered listener.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.doublemenu.ExpandTabView;
import com.gartelor.doublemenu.ViewMiddle;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.ShopfendianListItem;
import com.gartelor.util.NewListView;
import com.gartelor.widget.JSONArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuanFendianActivity extends BaseActivity implements View.OnClickListener
{
	
	/**
	 * Holds the MD5 signature for the latest request and is overwritten before each request.
	 */
	private String token;
	/**
	 * Last response received by city() or loadData(). It is never reset, so each onFinish treats
	 * null as "no request has ever succeeded".
	 */
	JSONObject info = null;
	@ViewInjector(id = R.id.tv_city)
	public TextView tv_city;
	@ViewInjector(id = R.id.sp_areaid)
	private Spinner sp_areaid;
	@ViewInjector(id = R.id.sp_city)
	private Spinner sp_city;
	@ViewInjector(id = R.id.tv_street, click = true)
	public TextView tv_street;
	@ViewInjector(id = R.id.sp_street)
	public Spinner sp_street;
	@ViewInjector(id = R.id.lv_city)
	private NewListView lv_city;
	@ViewInjector(id = R.id.lay_allcity, click = true)
	public LinearLayout lay_allcity;
	@ViewInjector(id = R.id.expandtab_view)
	private ExpandTabView expandTabView;
	
	/**
	 * Lets the first spinner selection event keep the cityid taken from AreaManager; later events
	 * take the id from the city list.
	 */
	int tag = 0;
	public static int cityid;
	/**
	 * These are static, so they outlive this instance; onCreate does not reset areaid or streetid,
	 * and the first city() request uses whatever values they already hold.
	 */
	public static int areaid = 0;
	public static int streetid = 0;
	public static int couponid;
	@ViewInjector(id = R.id.ib_back, click = true)
	private ImageButton ib_back;
	@ViewInjector(id = R.id.iv_map, click = true)
	private ImageView iv_map;
	
	private ViewMiddle viewMiddle;
	
	/**
	 * Tab pages for expandTabView; at most one ViewMiddle is added, since doublemenu only builds
	 * one when viewMiddle is still null.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private SharedPreferences.Editor editor;
	SharedPreferences preferences;
	String city_data;
	
	@Override
	protected void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		// The intent must carry couponid as a decimal string; a null or non-numeric value makes
		// Integer.valueOf throw a NumberFormatException here.
		couponid = Integer.valueOf(getIntent().getStringExtra("couponid"));
		cityid = AreaManager.getInstance().getCityId();
		city();
		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		try
		{
			// The catch covers a non-string value stored under this key, which leaves city_data
			// null so the menu is built later instead.
			city_data = preferences.getString("city_data", null);
		}
		catch (Exception e)
		{
			
		}
		
		// The menu is built here only when cached area data has at least 30 characters. Otherwise
		// doublemenu builds it on the first area response, if it has not been built yet.
		if (city_data != null && city_data.length() >= 30)
		{
			try
			{
				viewMiddle = new ViewMiddle(this);
				mViewArray.add(viewMiddle);
				ArrayList<String> mTextArray = new ArrayList<String>();
				mTextArray.add("全部区域");
				expandTabView.setValue(mTextArray, mViewArray);
			}
			catch (Exception e)
			{
				
			}
		}
		
	}
	
	/**
	 * Runs on every successful area response: it builds the menu once, then attaches new
	 * listeners. The first listener retitles the tab, the second sets areaid and reloads page 1,
	 * and the third only stores streetid.
	 */
	void doublemenu()
	{
		if (viewMiddle == null)
		{
			viewMiddle = new ViewMiddle(this);
			mViewArray.add(viewMiddle);
			ArrayList<String> mTextArray = new ArrayList<String>();
			mTextArray.add("全部区域");
			expandTabView.setValue(mTextArray, mViewArray);
			// This is a non-null marker; its text is never read.
			city_data = "不为空";
		}
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener()
		{
			
			public void getValue(String showText)
			{
				onRefresh(viewMiddle, showText);
			}
		}, new ViewMiddle.OnSelectListener3()
		{
			public void getValue(String showText)
			{
				// The menu passes area ids as text, which must be numeric or Integer.valueOf
				// throws.
				areaid = Integer.valueOf(showText);
				loadData(1);
			}
		}, new ViewMiddle.OnSelectListener2()
		{
			public void getValue(String showText)
			{
				// A street choice triggers no reload; it only takes effect in the next loadData or
				// map signature and request.
				streetid = Integer.valueOf(showText);
			}
		});
	}
	
	/**
	 * Closes the open popup first, then renames the tab that owns the view only when the text
	 * differs; a position of -1 leaves every title unchanged.
	 */
	private void onRefresh(View view, String showText)
	{
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText))
		{
			expandTabView.setTitle(showText, position);
		}
		
	}
	
	/**
	 * Matches by reference rather than equals, so only the exact view instance that was added is
	 * found.
	 */
	private int getPositon(View tView)
	{
		for (int i = 0; i < mViewArray.size(); i++)
		{
			if (mViewArray.get(i) == tView)
			{
				return i;
			}
		}
		return -1;
	}
	
	void city()
	{
		// Fields are signed in alphabetical key order with HomeActivity.key appended. CITY=0 and
		// PAGE=1 mirror the 0 and 1 passed to getcouponlist, so the two must change together.
		token = MD5Util.getMD5String("AREAID=" + areaid + "&CITY=0&CITY_ID=" + cityid + "&CLIENT_TYPE=android&COUPONID=" + couponid + "&LAT=" + AreaManager.lat + "&LIMIT=100&LONG=" + AreaManager.lon + "&PAGE=1&STREETID=" + streetid + "&" + HomeActivity.key);
		new ShopNewApi().getcouponlist(token, couponid, 0, 1, cityid, areaid, streetid, new GartelorJsonHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				showProgress();
				
			}
			
			@Override
			public void onFinish()
			{
				hideProgress();
				if (info == null)
				{
					showMsg("获取城市列表失败");
				}
			}
			
			@Override
			public void onSuccess(JSONObject response)
			{
				info = response;
				if (response.getIntValue("code") != 100)
				{
					showMsg(response.getString("msg"));
				}
				else
				{
					// A missing "city" array leaves the spinner without an adapter.
					final JSONArray list = response.getJSONObject("data").getJSONArray("city");
					if (list != null)
					{
						int l = list.size();
						final String[] items = new String[l];
						for (int i = 0; i < l; i++)
						{
							items[i] = list.getJSONObject(i).getString("cityname");
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(QuanFendianActivity.this, R.layout.w_spinner_quancity, items);
						adapter.setDropDownViewResource(R.layout.w_spinner_quancity_item);
						sp_city.setAdapter(adapter);
						sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
							{
								if (tag == 0)
								{
									tag = 1;
								}
								else
								{
									// Takes the id from the same list that built the items, so
									// spinner position i maps to list element i.
									cityid = list.getJSONObject(position).getIntValue("cityid");
								}
								areaid = 0;
								streetid = 0;
								
								try
								{
									ExpandTabView.settext();
								}
								catch (Exception e)
								{
								}
								// Both requests are asynchronous, so the area menu and the shop
								// list can arrive in either order.
								areaid();
								loadData(1);
							}
							
							public void onNothingSelected(AdapterView<?> parent)
							{
								// Forces position 0 back in, which fires onItemSelected again and
								// reloads that city.
								sp_city.setSelection(0, true);
							}
						});
						
					}
				}
				
			}
		});
		
	}
	
	void areaid()
	{
		// Signs ISCITY=1 together with the city and coupon ids.
		token = MD5Util.getMD5String("CITY_ID=" + cityid + "&CLIENT_TYPE=android&COUPONID=" + couponid + "&ISCITY=1&" + HomeActivity.key);
		new ShopNewApi().getcouponarea(token, cityid, couponid, new GartelorJsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				if (response.getIntValue("code") != 100)
				{
					showMsg(response.getString("msg"));
				}
				else
				{
					JSONObject data = response.getJSONObject("data");
					// Caches the area data; a later onCreate reads it to build the menu before any
					// area response arrives.
					editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
					editor.putString("city_data", data.toString());
					editor.commit();
					doublemenu();
					// The broadcast carries no extras; receivers reread the cached "city_data"
					// preference.
					Intent intent = new Intent("city_data"); // 发送广播
					sendBroadcast(intent);
				}
			}
			
		});
		
	}
	
	private void loadData(int index)
	{
		// Same signature layout as city(), but with CITY=1 and the requested page, matching the 1
		// and index arguments.
		token = MD5Util.getMD5String("AREAID=" + areaid + "&CITY=1&CITY_ID=" + cityid + "&CLIENT_TYPE=android&COUPONID=" + couponid + "&LAT=" + AreaManager.lat + "&LIMIT=100&LONG=" + AreaManager.lon + "&PAGE=" + index + "&STREETID=" + streetid + "&" + HomeActivity.key);
		new ShopNewApi().getcouponlist(token, couponid, 1, index, cityid, areaid, streetid, new GartelorJsonHttpResponseHandler()
		{
			
			@Override
			public void onStart()
			{
				showProgress2("");
				super.onStart();
			}
			
			@Override
			public void onFinish()
			{
				hideProgress2();
				if (info == null)
				{
					// The activity closes only when no response has ever succeeded, because info
					// is never cleared.
					showMsg("暂无数据");
					finish();
				}
				
			}
			
			@Override
			public void onSuccess(JSONObject response)
			{
				info = response;
				if (response.getIntValue("code") != 100)
				{
					showMsg(response.getString("msg"));
				}
				else
				{
					JSONArray list = response.getJSONObject("data").getJSONArray("shoplist");
					if (list == null)
					{
						// With no shoplist, an empty adapter replaces the old one so stale shops
						// disappear.
						tv_city.setText("当前区域没有可用店铺！");
						
						JSONArrayAdapter adapter = new JSONArrayAdapter(QuanFendianActivity.this, ShopfendianListItem.class);
						lv_city.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					else
					{
						// Only the first element is read: its citytotal fills the header and its
						// sub array fills the list.
						JSONObject shop = list.getJSONObject(0);
						tv_city.setText("当前选中区域共" + shop.getString("citytotal") + "家店铺通用");
						JSONArray sub = shop.getJSONArray("sub");
						// If sub is absent, the list keeps its previous adapter while the header
						// shows the new total.
						if (sub != null)
						{
							JSONArrayAdapter adapter = new JSONArrayAdapter(QuanFendianActivity.this, ShopfendianListItem.class);
							lv_city.setAdapter(adapter);
							adapter.addAll(sub);
							adapter.notifyDataSetChanged();
							
						}
					}
					
				}
				
			}
		});
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ib_back:
				finish();
				break;
			case R.id.iv_map:
				startActivity(new Intent(this, NearbyCityActivity.class));
				break;
			case R.id.tv_street:
				showMsg("请先选择区域");
				break;
			
			default:
				break;
		}
	}
	
	public interface OnCityPoiUpdateListener
	{
		public void onUpdate(List<JSONObject> shops);
	}
	
	/**
	 * Shop ids already reported are never cleared, so each id reaches the listener at most once
	 * per instance.
	 */
	private List<Integer> shop_ids = new ArrayList<Integer>();
	OnCityPoiUpdateListener listener;
	private int per_request_poi_num = 10;
	private long last_request_time;
	/**
	 * Minimum gap in milliseconds between map() requests made through tick().
	 */
	private long request_interval = 3000;
	private boolean is_requesting;
	
	void map()
	{
		// Uses the same signature as loadData(1), then keeps only new shops from the first
		// shoplist entry.
		token = MD5Util.getMD5String("AREAID=" + areaid + "&CITY=1&CITY_ID=" + cityid + "&CLIENT_TYPE=android&COUPONID=" + couponid + "&LAT=" + AreaManager.lat + "&LIMIT=100&LONG=" + AreaManager.lon + "&PAGE=1&STREETID=" + streetid + "&" + HomeActivity.key);
		new ShopNewApi().getcouponlist(token, couponid, 1, 1, cityid, areaid, streetid, new GartelorJsonHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(JSONObject response)
			{
				if (response.getIntValue("code") == 100)
				{
					JSONArray shops = response.getJSONObject("data").getJSONArray("shoplist");
					if (shops == null || shops.size() == 0)
					{
						return;
					}
					JSONObject shop = shops.getJSONObject(0);
					JSONArray list = shop.getJSONArray("sub");
					if (list == null || list.size() == 0)
					{
						return;
					}
					List<JSONObject> newcoming = new ArrayList<JSONObject>();
					Log.i("linky", "list=" + list);
					for (int j = 0; j < list.size(); j++)
					{
						JSONObject info = list.getJSONObject(j);
						Integer id = info.getInteger("shopid");
						// 没有id或者这次刷新到过，则忽略;
						if (id != null && id != 0 && !shop_ids.contains(id))
						{
							shop_ids.add(id);
							newcoming.add(info);
						}
					}
					// 通知监听器
					if (newcoming.size() != 0 && listener != null)
					{
						listener.onUpdate(newcoming);
					}
				}
			}
		});
	}
	
	/** 获取上一次请求时间 */
	public long getLastRequestTime()
	{
		return last_request_time;
	}
	
	/** 获取单次请求地点数量 */
	public int getPerRequestPoiNum()
	{
		return per_request_poi_num;
	}
	
	/** 设置单次请求地点数量 */
	public void setPerRequestPoiNum(int num)
	{
		per_request_poi_num = num;
	}
	
	/** 获取请求间隔 */
	public long getRequestInterval()
	{
		return request_interval;
	}
	
	/** 设置请求间隔 */
	public void setRequestInterval(long interval)
	{
		request_interval = interval;
	}
	
	/** 判定本次请求的可行性 */
	private boolean isAbleToRequest()
	{
		// Example: with the last request at 10,000 ms and an interval of 3000, requests are
		// refused until the clock reaches 13,000.
		if (is_requesting || last_request_time + getRequestInterval() > System.currentTimeMillis())
		{
			return false;
		}
		return true;
	}
	
	/** 间隔允许时请求附近店铺 */
	public void tick(double lat, double lng)
	{
		if (isAbleToRequest())
		{
			// The time is stamped before the request, so calls within the interval are dropped
			// even while a response is still pending.
			last_request_time = System.currentTimeMillis();
			map();
		}
	}
	
	/** 设置附近地点监听 */
	public void setOnCityPoiUpdateListener(OnCityPoiUpdateListener listener)
	{
		this.listener = listener;
	}
}
