package com.gartelor.net.http;

import android.content.Context;

/**
 * Cookies kept in the app's preferences across runs (loopj's store).
 */
public class PersistentCookieStore extends
		com.loopj.android.http.PersistentCookieStore {

	public PersistentCookieStore(Context context) {
		super(context);
	}
}
