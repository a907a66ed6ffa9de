// Stand-in for the Baidu statistics SDK's StatService: no statistics are collected or sent.
package com.baidu.mobstat;

import android.content.Context;

/**
 * Every method here has an empty body, unlike the Baidu SDK, which records sessions and sends logs
 * to its statistics service.
 */
public class StatService {
	public static void setAppKey(String appKey) {
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int exceptionType) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
	}

	public static void setDebugOn(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
