// Stand-in for the Baidu navigation SDK's BaiduNaviManager: engine always ready, navigation handed back as a Bundle.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle data);

		void onJumpToDownloader();
	}

	private static BaiduNaviManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BaiduNaviManager() {
	}

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	/** Reports the engine ready and the key accepted, on the main looper, to the listeners given. */
	public void initEngine(Activity activity, String sdcardRootPath,
			final BNaviEngineManager.NaviEngineInitListener initListener, String ak,
			final LBSAuthManagerListener authListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (authListener != null) {
					authListener.onAuthResult(0, "");
				}
				if (initListener != null) {
					initListener.engineInitStart();
					initListener.engineInitSuccess();
				}
			}
		});
	}

	/**
	 * Hands the trip back on the main looper through onJumpToNavigator, in a Bundle with
	 * start_longitude, start_latitude, start_name, end_longitude, end_latitude, end_name,
	 * preference, is_gps_nav and strategy.
	 */
	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int preference,
			boolean isGPSNav, int strategy, final OnStartNavigationListener listener) {
		final Bundle data = new Bundle();
		put(data, "start", start);
		put(data, "end", end);
		data.putInt("preference", preference);
		data.putBoolean("is_gps_nav", isGPSNav);
		data.putInt("strategy", strategy);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onJumpToNavigator(data);
				}
			}
		});
	}

	private static void put(Bundle data, String prefix, BNaviPoint point) {
		if (point != null) {
			data.putDouble(prefix + "_longitude", point.longitude);
			data.putDouble(prefix + "_latitude", point.latitude);
			data.putString(prefix + "_name", point.name);
		}
	}
}
