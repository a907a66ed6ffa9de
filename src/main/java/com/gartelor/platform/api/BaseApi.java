package com.gartelor.platform.api;

import com.gartelor.core.QApplication;
import com.gartelor.net.http.PersistentCookieStore;
import com.gartelor.net.http.QHttpClient;

public class BaseApi {

	private static final String DOMAIN = "http://api.platform.example";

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
