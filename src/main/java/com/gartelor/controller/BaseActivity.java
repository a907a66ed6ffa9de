/*
 * Common base for screens. It adds shortcuts to the web view and search screens, a network-error
 * banner kept in step with connectivity, lazily created progress popups, and persisted objects per
 * class. The banner is registered through setNetworkErrorView, then shown or hidden in onResume
 * and by the onConnect and onDisConnet callbacks; tapping it opens the system wireless settings.
 * Hold data is stored with Java serialization in a SharedPreferences file whose name includes the
 * concrete class, so each subclass sees only its own saved objects. onCreate, onResume and onPause
 * also configure and report to the StatService statistics SDK.
 */
package com.gartelor.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.gartelor.core.QActivity;
import com.gartelor.platform.widget.PopProgressBar;
import com.gartelor.platform.widget.PopProgressBar2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class BaseActivity extends QActivity {

	private static Context context;
	private PopProgressBar $progress;
	private PopProgressBar2 progress2;
	private View $network_error;
	/**
	 * Key used by the no-argument getHoldData and setHoldData overloads.
	 */
	private static final String PREF_HOLD_DATA_KEY = "gartelor_hold_data_key";
	private SharedPreferences pref_hold_data;
	private String pref_hold_data_name;

	/**
	 * Passes url to WebViewActivity under the extra name url. A null url is still sent, as a null
	 * extra.
	 */
	protected void gotoWebView(String url) {
		Intent i = new Intent();
		i.putExtra("url", url);
		i.setClass(this, com.gartelor.controller.WebViewActivity.class);
		startActivity(i);
	}

	protected void gotoSearch() {
		startActivity(new Intent(this, SearchActivity.class));
	}

	/**
	 * Call this once the layout holds the banner view. The visibility set here reflects the state
	 * at registration; later changes come from onResume and the connectivity callbacks.
	 */
	protected void setNetworkErrorView(View v) {
		$network_error = v;
		$network_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// API 11 and later use the settings action directly. Older releases address the
				// settings app's WirelessSettings component by name.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent("android.settings.WIRELESS_SETTINGS");
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		$network_error.setVisibility(isConnected() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();

		// Statistics setup runs in every subclass that calls super.onCreate, so it is repeated for
		// each screen opened.
		StatService.setAppKey("YOUR_APP_KEY");
		StatService.setAppChannel(this, "RepleceWithYourChannel", true);
		StatService.setSessionTimeOut(30);// 设置超时时间为30秒
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(0);
		// 启动时发送日志
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);
		StatService.setDebugOn(true);// 打开 SDK 调试日志

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connectivity may have changed while the screen was paused, so the banner is checked
		// again here.
		if ($network_error != null)
			$network_error.setVisibility(isConnected() ? View.GONE
					: View.VISIBLE);
		// 统计Activity的启动、使用时间等数据
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 与 onResume 中的统计调用成对使用
		StatService.onPause(this);

	}

	@Override
	public void onConnect(int status) {
		super.onConnect(status);
		// Both connectivity callbacks skip the banner until setNetworkErrorView has registered
		// one.
		if ($network_error != null)
			$network_error.setVisibility(View.GONE);
	}

	@Override
	public void onDisConnet() {
		super.onDisConnet();
		if ($network_error != null)
			$network_error.setVisibility(View.VISIBLE);
	}

	/**
	 * The name is cached per instance. For example, BianmingActivity gets the file
	 * gartelor_hold_data_com.gartelor.controller.BianmingActivity.
	 */
	private String getPrefHoldDataName() {
		if (pref_hold_data_name == null) {
			pref_hold_data_name = "gartelor_hold_data_" + getClass().getName();
		}
		return pref_hold_data_name;
	}

	private SharedPreferences getHoldDataPref() {
		if (pref_hold_data == null) {
			pref_hold_data = getSharedPreferences(getPrefHoldDataName(),
					Context.MODE_PRIVATE);
		}
		return pref_hold_data;
	}

	/**
	 * Returns null when the key was never stored, or when decoding or deserialization fails, for
	 * example if the stored class no longer matches. Callers cannot tell these cases apart.
	 */
	protected Object getHoldData(String key) {
		String content = getHoldDataPref().getString(key, null);
		Object o = null;
		if (content == null)
			return null;
		try {
			String redStr = URLDecoder.decode(content, "UTF-8");
			// ISO-8859-1 maps each char back to exactly one byte, undoing the conversion in
			// setHoldData.
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					redStr.getBytes("ISO-8859-1"));
			ObjectInputStream objectInputStream = new ObjectInputStream(
					byteArrayInputStream);
			o = objectInputStream.readObject();
			objectInputStream.close();
			byteArrayInputStream.close();

		} catch (Exception e) {
		}

		return o;
	}

	protected Object getHoldData() {
		return getHoldData(PREF_HOLD_DATA_KEY);
	}

	/**
	 * obj must be Serializable. Otherwise the exception is printed and the previously stored value
	 * stays.
	 */
	protected void setHoldData(String key, Object obj) {

		try {

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream;

			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(obj);
			// Each byte becomes one char in 0 to 255, and URL encoding makes it storable text.
			// Byte 0xAC becomes char U+00AC, encoded as %C2%AC, which getHoldData decodes back to
			// 0xAC.
			String ret = byteArrayOutputStream.toString("ISO-8859-1");
			objectOutputStream.close();
			byteArrayOutputStream.close();
			String str = URLEncoder.encode(ret, "UTF-8");
			// commit writes synchronously, so the value is persisted when this returns.
			getHoldDataPref().edit().putString(key, str).commit();
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	protected void setHoldData(Object obj) {
		setHoldData(PREF_HOLD_DATA_KEY, obj);
	}

	@Override
	protected void showProgress() {

		showProgress("");
	}

	/**
	 * The popup is created on first use and reused; each call only changes its message and shows
	 * it again.
	 */
	protected void showProgress(String message) {

		if ($progress == null) {
			$progress = new PopProgressBar(this);
		}

		$progress.setMessage(message);
		$progress.show();

	}

	protected void showProgress2(String message) {

		if (progress2 == null) {
			progress2 = new PopProgressBar2(this);
		}

		progress2.setMessage(message);
		progress2.show();

	}

	@Override
	protected void hideProgress() {
		// Does nothing if no progress popup has been created yet; the same holds for
		// hideProgress2.
		if ($progress != null)
			$progress.hide();

	}

	protected void hideProgress2() {
		if (progress2 != null)
			progress2.hide();

	}
}
