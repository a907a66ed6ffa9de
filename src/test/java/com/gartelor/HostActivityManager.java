package com.gartelor;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the tabs of MainActivity: starts a tab's activity the first time its tab is
 * shown and hands its window to the TabHost, as the device's LocalActivityManager does (Robolectric
 * cannot run that one). As there, the shown tab's activity is resumed while the main screen is, and
 * the one it replaces is paused; their views live in the main screen's window.
 */
@SuppressWarnings("deprecation")
@Implements(LocalActivityManager.class)
public class HostActivityManager {
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private final Set<String> shown = new HashSet<>();
	private final Set<String> running = new HashSet<>();
	private String current;
	private boolean groupResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> c = started.get(id);
		if (c == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			c = Robolectric.buildActivity(cls, intent).create();
			started.put(id, c);
		}
		if (groupResumed && current != null && !current.equals(id)) {
			pause(current);
		}
		current = id;
		if (groupResumed) {
			resume(id);
		}
		return c.get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		groupResumed = true;
		if (current != null) {
			resume(current);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		groupResumed = false;
		if (current != null) {
			pause(current);
		}
	}

	private void resume(String id) {
		ActivityController<? extends Activity> c = started.get(id);
		if (shown.add(id)) {
			c.start().postCreate(null);
		}
		if (running.add(id)) {
			c.resume();
		}
	}

	private void pause(String id) {
		if (running.remove(id)) {
			started.get(id).pause();
		}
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
