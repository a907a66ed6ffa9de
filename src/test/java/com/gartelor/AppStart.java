package com.gartelor;

import android.app.Activity;

import com.gartelor.controller.MainActivity;

import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): the stub server, the app launched from
 * its launcher under Robolectric, and what the screen shows once it settles. Not part of the tests.
 */
public class AppStart extends AppTest {

	@Test
	public void run() throws Exception {
		MainActivity main = start();
		Activity screen = main.getCurrentActivity();
		for (int i = 0; i < 10; i++) {
			settle();
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " (stub server " + server.url() + ")");
		System.out.println(screenText(main));
	}
}
