/*
 * Receives the WeChat SDK's callback intent. handleIntent dispatches it to onReq or onResp, and
 * both close the activity.
 */
package com.gartelor.platform.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.gartelor.thirdlogin.WeiXinLogin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：微信登录授权后带着code回到这里，交给WeiXinLogin换取openid并登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a successful authorization response passes its code to WeiXinLogin; cancelled or
		// denied ones just finish.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			new WeiXinLogin(this).getWeiXinInfo(((SendAuth.Resp) resp).code);
		}
		finish();
	}
}
