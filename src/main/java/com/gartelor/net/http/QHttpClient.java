package com.gartelor.net.http;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.client.CookieStore;

/**
 * Asynchronous http client of the api classes. Requests run on loopj's thread pool; the handler's
 * callbacks run on the looper of the thread that created the handler (the main thread).
 */
public class QHttpClient {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public void get(String url, JsonHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public void get(String url, RequestParams params,
			JsonHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public void post(String url, RequestParams params,
			JsonHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public void setCookieStore(CookieStore cookieStore) {
		client.setCookieStore(cookieStore);
	}
}
