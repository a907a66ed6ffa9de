// Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI that answers sign-in and leaves pay unanswered.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * A sign-in request (SendAuth.Req) is answered as WeChat does: on the main looper it starts the
 * app's entry screen, <package>.wxapi.WXEntryActivity, whose handleIntent() hands it a
 * SendAuth.Resp with errCode 0 and code "wxcode-" + openid (system property gartelor.oauth.openid,
 * default "stub-openid-1"); WeChat's API (the stub server) exchanges that code for the openid.
 * Any other request (pay) gets no answer: nothing is paid.
 */
public class WXAPIFactory {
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
				if (req instanceof SendAuth.Req) {
					final Intent answer = new Intent();
					answer.setComponent(new ComponentName(context.getPackageName(),
							context.getPackageName() + ".wxapi.WXEntryActivity"));
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					answer.putExtra("wx_answer", 1);
					answer.putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
					answer.putExtra("wx_code",
							"wxcode-" + System.getProperty("gartelor.oauth.openid", "stub-openid-1"));
					answer.putExtra("wx_state", ((SendAuth.Req) req).state);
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
				if (intent == null || intent.getIntExtra("wx_answer", 0) != 1) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("wx_errcode", 0);
				resp.code = intent.getStringExtra("wx_code");
				resp.state = intent.getStringExtra("wx_state");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
