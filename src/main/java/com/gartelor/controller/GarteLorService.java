/*
 * Keeps this service and GarteLorGuardService running. onCreate registers a receiver for the
 * per-minute time tick, and each tick calls startService for both. START_STICKY asks the system to
 * recreate this service after it is killed. onCreate also builds a VersionManager, with
 * SplashActivity as its target, each time the service is created. Binding hands back the service
 * instance itself.
 */
package com.gartelor.controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.gartelor.platform.api.VersionApi;
import com.gartelor.version.VersionManager;

/**
 * 类描述：后台常驻服务，每分钟拉起自身及守护服务
 */
public class GarteLorService extends Service{
	private IBinder binder=new GarteLorServiceBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		// ACTION_TIME_TICK is only delivered to receivers registered in code, so the receiver is
		// registered here rather than declared statically.
		IntentFilter filter=new IntentFilter(Intent.ACTION_TIME_TICK);
		TimeTickBroadcastReceiver receiver=new TimeTickBroadcastReceiver();
		registerReceiver(receiver, filter);
		
		try {
			// 初始化版本管理及回调
			new VersionManager(
					new VersionApi(), SplashActivity.class);
		} catch (Exception ex) {
		}
		
		super.onCreate();
	}
	
	class TimeTickBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
				context.startService(new Intent(context,GarteLorService.class));
				context.startService(new Intent(context,GarteLorGuardService.class));
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	public class GarteLorServiceBinder extends Binder{
		GarteLorService getService(){
			return GarteLorService.this;
		}
	}
}
