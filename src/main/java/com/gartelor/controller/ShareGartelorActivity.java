/*
 * Invite screen that, on creation, sends an MD5 of the city id, client type and HomeActivity.key,
 * renders the returned image and keeps its image and download URLs. Tapping the share button opens
 * the one-key share panel with these values; taps before a non-empty download URL has arrived are
 * ignored.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;

public class ShareGartelorActivity extends TitleActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.iv_img)
	private ImageView iv_img;

	@ViewInjector(click = true, id = R.id.btn_share)
	private Button btn_share;
	private String token;
	private String url = "";
	private String picurl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("邀请好友");
		token = MD5Util.getMD5String(
				"CITY_ID=" + AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&"
						+ HomeActivity.key);
		new NewUserApi().useqilong(token, new GartelorJsonHttpResponseHandler() {
			@Override
			public void onSuccess(com.alibaba.fastjson.JSONObject data) {
				JSONObject json_data = data.getJSONObject("data");
				ImageRender.newrenderMain(json_data.getString("image"), iv_img);
				picurl = json_data.getString("image");
				url = json_data.getString("download");

			};
		});
	}

	@Override
	public void onClick(View v) {
		// url starts empty and is filled only by a successful response, so this blocks sharing
		// until then.
		if (url == null || url.length() == 0) {
			return;
		}
		showShare();
	}

	private void showShare() {
		// The download URL serves as title link, text suffix, comment, share link and site
		// address; picurl is passed both as local image path and as network image URL.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享标题
		oks.setTitle("示例网");
		// 标题链接
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText("[示例网]" + url);
		// 图片路径
		oks.setImagePath(picurl);
		// 网络图片地址
		oks.setImageUrl(picurl);
		// 分享链接
		oks.setUrl(url);
		// 对这条分享的评论
		oks.setComment("[示例网]" + url);

		// 分享此内容的网站名称
		oks.setSite(getString(com.gartelor.libs.R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
	}
}
