package com.gartelor.net.http;

/**
 * Request parameters of the app's api calls: the put forms and toString of loopj's params.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
	private static final long serialVersionUID = 1L;
}
