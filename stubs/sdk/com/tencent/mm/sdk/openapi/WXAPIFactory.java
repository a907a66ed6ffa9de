// Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI that answers sign-in and leaves pay unanswered.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * A sign-in request (SendAuth.Req) is answered as WeChat does: on the main looper it starts the
 * app's entry screen, <package>.wxapi.WXEntryActivity, whose handleIntent() hands it a
 * SendAuth.Resp with errCode 0 and code "wxcode-" + openid (system property gartelor.oauth.openid,
 * default "stub-openid-1"); WeChat's API (the stub server) exchanges that code for the openid.
 * Any other request (pay) is only kept: nothing is paid. getLastRequest() gives the last one sent.
 */
public class WXAPIFactory {
	private static BaseReq lastRequest;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				if (req instanceof SendAuth.Req) {
					final Intent answer = new Intent();
					answer.setComponent(new ComponentName(context.getPackageName(),
							context.getPackageName() + ".wxapi.WXEntryActivity"));
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					answer.putExtra("_wxapi_command_type", 1);
					answer.putExtra("_wxapi_baseresp_errcode", 0);
					answer.putExtra("_wxapi_sendauth_resp_token",
							"wxcode-" + System.getProperty("gartelor.oauth.openid", "stub-openid-1"));
					answer.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							context.startActivity(answer);
						}
					});
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 1) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
				resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** The last request sent through any IWXAPI, or null. */
	public static BaseReq getLastRequest() {
		return lastRequest;
	}
}
