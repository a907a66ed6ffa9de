package com.gartelor.platform.api;

import com.gartelor.core.QApplication;
import com.gartelor.net.http.PersistentCookieStore;
import com.gartelor.net.http.QHttpClient;

public class BaseApi {

	// The server address comes from the setting gartelor.api.domain; the given address is its default.
	private static final String DOMAIN = System.getProperty("gartelor.api.domain", "http://api.platform.example");

	public static String getFullPath(String path) {
		return DOMAIN + path;
	}

	protected QHttpClient client = new QHttpClient();

	public BaseApi() {

		if (needStoreCookie()) {
			client.setCookieStore(new PersistentCookieStore(QApplication
					.getInstance()));
		}
	}

	protected boolean needStoreCookie() {
		return false;
	}
}
