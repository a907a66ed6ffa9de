/*
 * Converts loopj's byte-array callbacks into typed JSON callbacks. Subclasses override the
 * JSONObject or JSONArray onSuccess and either onFailure overload, and leave the byte-array
 * overrides to this class. sendResponseMessage decodes the body on the request thread and chooses
 * success or failure from the status code. The two byte-array callbacks then decode the bytes
 * again with the same charset, so the text that formartResponse returns is exactly what the JSON
 * parser or the failure content sees.
 */
package com.gartelor.net.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Reads the response body through formartResponse on the request thread, then on the handler's
 * looper parses it with fastjson: a JSON object goes to onSuccess(JSONObject), an array to
 * onSuccess(JSONArray), anything else and every http or network error to onFailure(Throwable,
 * String), whose default passes on to onFailure(Throwable). onStart and onFinish come before and
 * after.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(JSONArray response) {
	}

	public void onFailure(Throwable error) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	/**
	 * Subclasses can override this to rewrite the body text before it is parsed; the result is
	 * re-encoded with getCharset and decoded again in toContent.
	 */
	protected String formartResponse(HttpEntity entity) throws ParseException,
			IOException {
		return EntityUtils.toString(entity, getCharset());
	}

	@Override
	public void sendResponseMessage(HttpResponse response) throws IOException {
		// The request was cancelled, so no message is posted and neither onSuccess nor onFailure
		// runs.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		StatusLine status = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		// A response without an entity gives a null body, which later reaches onFailure with null
		// content.
		byte[] body = entity == null ? null : formartResponse(entity).getBytes(
				getCharset());
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		// Every status of 300 or more, redirects included, is a failure. The body is still passed
		// on, so onFailure(Throwable, String) receives the server's error text alongside an
		// HttpResponseException that holds the code and reason.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(status.getStatusCode(), response.getAllHeaders(),
					body, new HttpResponseException(status.getStatusCode(),
							status.getReasonPhrase()));
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(),
					body);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String content = toContent(responseBody);
		Object json;
		try {
			// Parse errors are caught as RuntimeException and reported with the raw text, so a
			// caller can log what the server actually sent.
			json = content == null ? null : JSON.parse(content);
		} catch (RuntimeException e) {
			onFailure(e, content);
			return;
		}
		if (json instanceof JSONObject) {
			onSuccess((JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess((JSONArray) json);
		} else {
			// A body that parses to a bare number or string is neither an object nor an array, and
			// it ends up here together with its text.
			onFailure(new JSONException("返回的数据不是JSON"), content);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		onFailure(error, toContent(responseBody));
	}

	private String toContent(byte[] responseBody) {
		if (responseBody == null) {
			return null;
		}
		try {
			return new String(responseBody, getCharset());
		} catch (UnsupportedEncodingException e) {
			// If the charset name is unsupported, the platform's default charset is used instead
			// of failing.
			return new String(responseBody);
		}
	}
}
