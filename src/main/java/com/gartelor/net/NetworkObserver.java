/*
 * Shared observer of connectivity changes. Creating it registers a receiver for the connectivity
 * broadcast, and each such broadcast reads the active network. It then calls every listener's
 * onConnect with the network type, or onDisConnet when none is connected. destoryInstance
 * unregisters the receiver and drops the listeners, and a later getInstance builds a fresh
 * observer with a new receiver.
 */
package com.gartelor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         功能描述:网络状态观察者
 */
public class NetworkObserver {
	private static NetworkObserver instance;
	private List<OnNetworkListener> listeners;
	private NetworkStateReceiver receiver;
	private ConnectivityManager manager;
	private Context ctx;

	private NetworkObserver(Context ctx) {
		this.ctx = ctx;
		listeners = new ArrayList<OnNetworkListener>();
		manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		receiver = new NetworkStateReceiver();
		ctx.registerReceiver(receiver, new IntentFilter(
				NetworkStateReceiver.ACTION));
	}

	private void cancel() {
		ctx.unregisterReceiver(receiver);
		receiver = null;
		manager = null;
		listeners.clear();
		listeners = null;
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static NetworkObserver getInstance(Context ctx) {
		// The Context from the first call is kept and later used to unregister the receiver.
		if (instance == null) {
			instance = new NetworkObserver(ctx);
		}
		return instance;
	}

	/**
	 * 销毁单例
	 */
	public static void destoryInstance() {
		if (instance != null) {
			instance.cancel();
			instance = null;
		}
	}

	/**
	 * 订阅监听
	 * 
	 * @param listener
	 */
	public void registerOnNetworkListener(OnNetworkListener listener) {
		// Duplicates are kept, so a listener added twice is called twice; remove drops one
		// occurrence.
		listeners.add(listener);
	}

	/**
	 * 取消订阅
	 * 
	 * @param listener
	 */
	public void unregisterOnNetworkListener(OnNetworkListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 网络状态发生改变
	 */
	private void onChange() {
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as disconnected, the same as one not yet connected.
		if (info != null && info.isConnected()) {
			for (OnNetworkListener l : listeners) {
				l.onConnect(info.getType());
			}
		} else {
			for (OnNetworkListener l : listeners) {
				l.onDisConnet();
			}
		}
	}

	/**
	 * 用于接收网络状态改变的广播
	 * 
	 * 
	 */
	private class NetworkStateReceiver extends BroadcastReceiver {
		public static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(ACTION)) {
				onChange();
			}
		}
	}
}
