package com.gartelor.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.gartelor.AppTest;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.platform.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the my-center tests. */
public abstract class CenterTest extends AppTest {

	/** The app started, its my-center tab shown and loaded. */
	static MyCenterActivity myCenter() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.my_button).performClick();
		settle();
		return tab(main, MyCenterActivity.class);
	}

	/** The class of the next activity the screen asked for (without starting it). */
	static String startedClass(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		return i.getComponent().getClassName();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Presses the confirm button of the QDialog shown last. */
	static void confirm() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok).performClick();
		settle();
	}

	/** Waits for the toast with that text. */
	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void assertStarted(Activity from, Class<?> cls) throws Exception {
		assertEquals(cls.getName(), startedClass(from));
	}
}
