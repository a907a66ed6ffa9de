/*
 * Sends three merchant requests as POSTs through the inherited client and getFullPath. Each call
 * starts with the same fields: api_token, the current city from AreaManager, client_type
 * "android", and the user id and token read from the application object at call time. It then adds
 * its own fields and delivers the reply to theHandler.
 */
package com.gartelor.platform.api;

import com.gartelor.controller.GartelorApplication;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.task.AreaManager;

/**
 * 商户端：查看订单、验证券
 */
public class MerchantApi extends BaseApi {

	/**
	 * Relative paths; getFullPath joins them to the server base.
	 */
	private final static String url_orderlist = "/merchant/orderlist";//商户订单列表
	private final static String url_ticketcheck = "/merchant/ticketcheck";//验证券号和密码
	private final static String url_ticketuse = "/merchant/ticketuse";//确认消费

	/**
	 * 商户订单列表
	 * @param ordertype 3 团购订单，4 点购（会员）订单
	 */
	public void orderlist(String api_token, int ordertype, int page, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		// The cast requires the application context to be a GartelorApplication; any other type
		// throws ClassCastException.
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("ordertype", ordertype);
		params.put("page", page);
		// The page size is fixed at 15 rows per request.
		params.put("limit", 15);
		client.post(getFullPath(url_orderlist), params, theHandler);
	}

	/**
	 * 按券号和密码查券及其订单
	 */
	public void ticketcheck(String api_token, String sn, String passwd, GartelorJsonHttpResponseHandler theHandler){
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("sn", sn);
		// The voucher number and password are sent as form fields in the request body.
		params.put("passwd", passwd);
		client.post(getFullPath(url_ticketcheck), params, theHandler);
	}

	/**
	 * 确认消费：券标为已使用
	 */
	public void ticketuse(String api_token, String sn, String passwd, GartelorJsonHttpResponseHandler theHandler){
		// The parameters are identical to those of ticketcheck, so only the path tells the server
		// which action to take.
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication)GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token());
		params.put("sn", sn);
		params.put("passwd", passwd);
		client.post(getFullPath(url_ticketuse), params, theHandler);
	}
}
