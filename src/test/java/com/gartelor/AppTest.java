package com.gartelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.SplashActivity;
import com.gartelor.core.QApplication;
import com.gartelor.injector.Injector;
import com.gartelor.net.NetworkObserver;
import com.gartelor.orm.TASQLiteDatabasePool;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.stub.Db;
import com.gartelor.stub.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Base of the app's tests: one stub server per JVM, the app driven from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static StubServer server;

	static {
		server = StubServer.start(0);
		System.setProperty("gartelor.api.domain", server.url());
		System.setProperty("gartelor.wechat.api", server.url());
		System.setProperty("gartelor.portal", server.url());
	}

	/**
	 * Each test runs a new application: the server's state goes back to its data set and the app's
	 * process-wide singletons, which would still hold the last test's application, are dropped.
	 */
	@Before
	public void reset() throws Exception {
		Db.reset();
		clearStatic(AreaManager.class, "instance");
		clearStatic(QApplication.class, "mSQLiteDatabasePool");
		clearStatic(TASQLiteDatabasePool.class, "instance");
		clearStatic(NetworkObserver.class, "instance");
		clearStatic(Injector.class, "instance");
	}

	private static void clearStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Settles pending requests: idles the main looper until the stub server has answered nothing new
	 * for a while and the looper has nothing left to run (10 s at most).
	 */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		int last = -2;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			int served = server.served();
			boolean idle = served >= 0 && served == last && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			last = served;
		}
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activity that the given one asked for, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		return nextWithLifecycle(from, cls).get();
	}

	/** Like next, keeping the started activity's lifecycle, to pause and resume it. */
	public static <T extends Activity> ActivityController<T> nextWithLifecycle(Activity from, Class<T> cls) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Launches the app from its launcher and returns the main screen with its tabs. */
	public static MainActivity start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainActivity main = next(splash, MainActivity.class);
		settle();
		return main;
	}

	/**
	 * Logs a user of the stub server in the way LoginActivity does on success: the session's id and
	 * token in the data preferences and the application. The log-in screens have their own tests.
	 */
	public static void loginAs(String userid) {
		String token = Db.login(Db.users.get(userid));
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("userid", userid)
				.putString("user_token", token).commit();
		((GartelorApplication) app).setUserid(userid);
		((GartelorApplication) app).setUser_token(token);
	}

	/** The activity of a tab of the main screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(MainActivity main, Class<T> cls) {
		Activity a = main.getCurrentActivity();
		assertNotNull(a);
		assertEquals(cls, a.getClass());
		return (T) a;
	}

	/** The text of every shown TextView under the view, one per line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	public static String screenText(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}
}
