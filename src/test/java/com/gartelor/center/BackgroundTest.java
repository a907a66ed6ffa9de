/*
 * Checks that starting the app starts both background services, and that a time-tick broadcast
 * makes both be started again. It then checks that a version check fills VersionManager's info
 * with version code 2 and the apk address. startedServices drains Robolectric's queue of service
 * starts, so each call sees only the starts made since the previous call.
 */
package com.gartelor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gartelor.controller.GarteLorGuardService;
import com.gartelor.controller.GarteLorService;
import com.gartelor.version.VersionManager;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class BackgroundTest extends CenterTest {

	/**
	 * Takes every queued start off the application's shadow and keeps the class names; the loop
	 * ends when the queue returns null, leaving it empty.
	 */
	static Set<String> startedServices(ShadowApplication app) {
		Set<String> names = new HashSet<String>();
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void servicesStartWithTheAppRestartEachOtherAndCheckTheVersion() throws Exception {
		// Resets the static version info to null, so the wait at the end can be met only by a
		// check made during this test.
		Field info = VersionManager.class.getDeclaredField("version_info");
		info.setAccessible(true);
		info.set(null, null);
		start();
		Application app = RuntimeEnvironment.getApplication();
		Set<String> started = startedServices(shadowOf(app));
		assertTrue(started.toString(), started.contains(GarteLorService.class.getName()));
		assertTrue(started.toString(), started.contains(GarteLorGuardService.class.getName()));

		// Both services are created here, so they exist when the tick below is sent.
		Robolectric.buildService(GarteLorService.class).create();
		Robolectric.buildService(GarteLorGuardService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		settle();
		// The queue was drained above, so both names here come from starts made after the tick.
		started = startedServices(shadowOf(app));
		assertTrue(started.toString(), started.contains(GarteLorService.class.getName()));
		assertTrue(started.toString(), started.contains(GarteLorGuardService.class.getName()));

		waitFor(() -> VersionManager.getNewVersionInfo() != null);
		assertEquals(2, VersionManager.getNewVersionInfo().getVersionCode());
		assertTrue(VersionManager.getNewVersionInfo().getUrl().endsWith("/apk/gartelor-1.1.apk"));
	}
}
