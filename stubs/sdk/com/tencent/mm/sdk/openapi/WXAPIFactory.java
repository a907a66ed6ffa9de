// Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI that accepts requests and never answers.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app has no WeChat entry activity to receive answers, so a sent request (sign-in or pay) is
 * only kept: nothing is signed in and nothing is paid. getLastRequest() gives the last one sent.
 */
public class WXAPIFactory {
	private static BaseReq lastRequest;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				return true;
			}
		};
	}

	/** The last request sent through any IWXAPI, or null. */
	public static BaseReq getLastRequest() {
		return lastRequest;
	}
}
