/*
 * Base activity that runs dependency injection through Injector when created, and between resume
 * and stop records itself as the application's current activity and listens to the application's
 * network observer. Subclasses get helpers to send the app to the home screen, check connectivity
 * and show toasts, while the network callbacks and progress hooks are empty for them to override.
 * The shared state lives in QApplication, reached through its static instance.
 */
package com.gartelor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.gartelor.injector.Injector;
import com.gartelor.net.OnNetworkListener;

public class QActivity extends Activity implements
		OnNetworkListener
{

	private ConnectivityManager connectivity_manager;

	protected void minimize()
	{
		Intent i;
		// The device model decides the home intent: listed models get an explicit launcher
		// component with a GOHOME extra, and every other model gets a generic home-category
		// intent.
		String mtype = android.os.Build.MODEL;
		String[] lePhone = new String[]
		{ "qsd8250_surf", "3GW100", "3GW101" };
		boolean isLePhone = false;
		for (int j = 0; j < lePhone.length; j++)
		{
			if (lePhone[j].equalsIgnoreCase(mtype))
			{
				isLePhone = true;
				break;
			}
		}
		if (isLePhone)
		{
			i = new Intent(Intent.ACTION_MAIN, null);
			i.putExtra("GOHOME", "GOHOME");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			i.setClassName("com.android.launcher",
					"com.android.launcher.HomeScreen");
			// The whole task is sent to the back before home is started, so it leaves the
			// foreground and not just this screen.
			this.moveTaskToBack(true);
			startActivity(i);
		} else
		{
			i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			this.moveTaskToBack(true);
			startActivity(i);
		}
	}

	public QApplication getQApplication()
	{
		return QApplication.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Injection failures are printed and swallowed, so the activity still finishes creating.
		try
		{
			Injector.getInstance(getQApplication().getApplicationContext()).inject(this);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		getQApplication().onActivityResume(this);
		// This registration pairs with the unregister in onStop, so network callbacks reach the
		// activity only from resume until stop.
		getQApplication().getNetworkObserver().registerOnNetworkListener(this);
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		getQApplication().onActivityStop(this);
		getQApplication().getNetworkObserver().unregisterOnNetworkListener(this);
		super.onStop();
	}

	protected final boolean isConnected()
	{
		// The ConnectivityManager is fetched once and cached, and no active network counts as not
		// connected.
		if (connectivity_manager == null)
		{
			connectivity_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		android.net.NetworkInfo network = connectivity_manager.getActiveNetworkInfo();
		return network == null ? false : network.isConnected();
	}

	public void onConnect(int status_code)
	{
	}

	public void onDisConnet()
	{
	}

	/**
	 * 显示或弹出提示消息 LENGTH SHORT
	 * 
	 * @param msg
	 */
	protected void showMsg(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示或弹出提示消息
	 * 
	 * @param msg
	 *            length Toast.LENGTH_LONG or Toast.LENGTH_SHORT
	 */
	protected void showMsg(String msg, int length)
	{
		Toast.makeText(this, msg, length).show();
	}

	/**
	 * 显示转动进度按钮
	 */
	protected void showProgress()
	{

	}

	protected void hideProgress()
	{

	}

}
