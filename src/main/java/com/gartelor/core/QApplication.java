/*
 * Application subclass that exposes itself through a static instance set in onCreate, tracks which
 * QActivity is currently resumed, and lazily builds one shared SQLite connection pool.
 */
package com.gartelor.core;

import android.app.Application;

import com.gartelor.net.NetworkObserver;
import com.gartelor.orm.TASQLiteDatabasePool;

public class QApplication extends Application
{

	private static QApplication instance;
	private static TASQLiteDatabasePool mSQLiteDatabasePool;
	private QActivity current_activity;

	public QActivity getCurrentActivity()
	{
		return current_activity;
	}

	public void onActivityResume(QActivity activity)
	{
		current_activity = activity;
	}

	/**
	 * Clears the current activity when the activity that stopped is still the current one.
	 */
	public void onActivityStop(QActivity activity)
	{
		// The identity check matters because the next activity resumes before the previous one
		// stops, so clearing without it would drop the new current activity.
		if (current_activity == activity)
		{
			current_activity = null;
		}
	}

	public NetworkObserver getNetworkObserver()
	{
		return NetworkObserver.getInstance(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public static QApplication getInstance()
	{
		// Null until onCreate has run.
		return instance;
	}

	/**
	 * Establish an initialization database connection pool
	 */
	public static TASQLiteDatabasePool getSQLiteDatabasePool()
	{
		if (mSQLiteDatabasePool == null)
		{
			mSQLiteDatabasePool = TASQLiteDatabasePool.getInstance(getInstance());
			mSQLiteDatabasePool.createPool();
		}
		return mSQLiteDatabasePool;
	}
}
