/*
 * Runs the version check. request reads the key "gartelor_key" from the "data" preferences, signs
 * the city id and client type with it as an MD5 api_token, and sends a GET to the version path.
 * The handler reads the response's "data" object and gives the listener the version number, code,
 * file URL, instruction and a forced-update flag.
 */
package com.gartelor.platform.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.version.IVersionApi;
import com.gartelor.version.OnReceiveVersionListener;

public class VersionApi extends BaseApi implements IVersionApi {

	private static final String URL = "/version/platfromAndroid";
	/**
	 * 版本比较时会触发这个接口
	 */
	private OnReceiveVersionListener listener;

	@Override
	public void setOnReceiveVersionListener(OnReceiveVersionListener l) {
		listener = l;
	}

	String key;
	SharedPreferences preferences;

	@Override
	public void request() {
		preferences = GartelorApplication.getAppContext().getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		// With no stored key this is null, and the concatenation below then appends the text
		// "null".
		key = preferences.getString("gartelor_key", null);
		String api_token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android" + "&" + key);
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		// hanlder is set when the object is built, so it exists before any call to request.
		client.get(getFullPath(URL), params, hanlder);
		}

	private GartelorJsonHttpResponseHandler hanlder = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			// Any failure, such as a missing "data" object, is swallowed, and the listener is not
			// called.
			try{
				JSONObject response = data.getJSONObject("data");
				// Only the value 1 means a forced update; any other value or a missing field gives
				// false.
				boolean forceUpdate = response.getIntValue("isforceupdate") == 1;//true:强制更新 false:否
				if (listener != null) {
					listener.onReceive(response.getIntValue("no"), response.getString("code"), response.getString("fileurl"),
							response.getString("instruction"), forceUpdate);
				}}catch(Exception e)
				{
					return;
				}
			}
	};


}
