/*
 * Process-wide application object that starts both background services at launch. It keeps the
 * signed-in user's id, token and chosen city in memory for activities to read and write; nothing
 * here is persisted.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;

import com.gartelor.core.QApplication;

public class GartelorApplication extends QApplication {
	private static Context context;//上下文   
	private String userid="";
	private String user_token="";
	private String cityname="广州";
	

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			//启动服务
			startService(new Intent(this,GarteLorService.class));
			startService(new Intent(this,GarteLorGuardService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is assigned after the services are started, and getAppContext returns null until
		// this line runs.
		context = getApplicationContext();
	}
	
	public String getUserid() {
		return userid;
	}


	public void setUserid(String userid) {
		this.userid = userid;
	}


	public String getUser_token() {
		return user_token;
	}


	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}


	public String getCityname() {
		return cityname;
	}


	public void setCityname(String cityname) {
		this.cityname = cityname;
	}


	public static Context getAppContext() {
        return GartelorApplication.context;
    }
	@Override
	public void onTerminate() {
		super.onTerminate();
		
	}
}
