/*
 * Sends GET requests for home-screen lists through the client inherited from BaseApi, each to a
 * path joined to the shared domain by getFullPath. Every request carries client_type "android";
 * all but getkey also send the caller's api_token and the current city id from AreaManager. Each
 * call passes the handler straight to the client, which delivers the response to it, and most
 * calls log the full URL under the tag "linky". The path constants differ only in method name or
 * case, so getrecommendlist and getrecommendList reach different endpoints.
 */
package com.gartelor.platform.api;

import android.util.Log;

import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.task.AreaManager;

public class HomeApi extends BaseApi {


	private static final String url_site = "/site/getlist";// 站点列表
	private static final String url_ad = "/ad/getlist";// 广告列表
	private static final String url_key = "/key/getkey";// 密钥
	private static final String url_getrecommendlist = "/shop/getrecommendlist";// 猜你喜欢
	private static final String url_grouponlist = "/groupon/getrecommendlist";// 人气团购优惠
	private static final String url_getrecommendList = "/zhappy/getrecommendList";// 活动

	/**
	 * 获得密钥
	 */

	public void getkey(GartelorJsonHttpResponseHandler h) {
		RequestParams params = new RequestParams();

		params.put("client_type", "android");
		// Sends no token, only the client type.
		client.get(getFullPath(url_key), params, h);
	}

	/**
	 * Fetches the site list for the current city, with no logging.
	 */
	public void getsitelist(String api_token, GartelorJsonHttpResponseHandler h) {
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");

		client.get(getFullPath(url_site), params, h);
	}

	/**
	 * 获得广告列表
	 * */
	public void getadlist(String alias, String api_token, String no,
			GartelorJsonHttpResponseHandler h) {
		RequestParams params = new RequestParams();
		params.put("alias", alias);
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("no", no);
		client.get(getFullPath(url_ad), params, h);
		Log.i("linky", getFullPath(url_ad));
	}

	/**
	 * 获得猜你喜欢列表
	 * */
	public void getrecommendlist(String api_token, int type, String no,
			GartelorJsonHttpResponseHandler h) {
		RequestParams params = new RequestParams();

		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		// type is an int and is sent as given, with no range check.
		params.put("type", type);
		params.put("no", no);
		client.get(getFullPath(url_getrecommendlist), params, h);
		Log.i("linky", getFullPath(url_getrecommendlist));
	}

	/**
	 * 获得人气团购及优惠券列表
	 * */
	public void getgrouponlist(String alias, String api_token,
			GartelorJsonHttpResponseHandler h) {
		RequestParams params = new RequestParams();

		params.put("alias", alias);
		params.put("api_token", api_token);
		params.put("channelshow", 3);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("limit", 2);
		// Besides alias and token, this request always sends channelshow 3 and limit 2.
		client.get(getFullPath(url_grouponlist), params, h);
		Log.i("linky", getFullPath(url_grouponlist));
	}

	/**
	 * for get getrecommendList
	 * 
	 * @param api_token
	 * @param h
	 */
	public void getrecommendList(String api_token,
			GartelorJsonHttpResponseHandler h) {
		// Same parameters as getsitelist, sent to the activity list path.
		RequestParams params = new RequestParams();

		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		client.get(getFullPath(url_getrecommendList), params, h);
		Log.i("linky", getFullPath(url_getrecommendList));

	}
}
