package com.gartelor;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the tabs of MainActivity: starts a tab's activity the first time its tab is
 * shown and hands its window to the TabHost, as the device's LocalActivityManager does (Robolectric
 * cannot run that one). The tab activities are created, started and resumed; their views live in
 * the main screen's window.
 */
@SuppressWarnings("deprecation")
@Implements(LocalActivityManager.class)
public class HostActivityManager {
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private String current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> c = started.get(id);
		if (c == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			started.put(id, c);
		}
		current = id;
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : started.get(current).get();
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = started.get(id);
		return c == null ? null : c.get();
	}
}
