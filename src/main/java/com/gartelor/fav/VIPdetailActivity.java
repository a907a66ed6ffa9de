/*
 * Shows one membership card, identified by the "mid" extra, and lets the user share it or open its
 * shop. onCreate signs the card id with the user's credentials and requests vipcardshow. The
 * handler shows a progress indicator and copies the card's fields into the text views. It also
 * keeps the share texts, shop id and card id in fields that onClick and showShare read later. If
 * no card object has been stored by the time the request finishes, a busy message is shown and the
 * screen closes.
 */
package com.gartelor.fav;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.TitleActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VIPdetailActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.sl_view)
	private ScrollView sl_view;

	@ViewInjector(click = true, id = R.id.btn_shopping)
	private Button btn_shopping;
	@ViewInjector(click = true, id = R.id.btn_share)
	private Button btn_share;
	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;
	@ViewInjector(id = R.id.tv_cardno)
	private TextView tv_cardno;
	@ViewInjector(id = R.id.tv_countshop)
	private TextView tv_countshop;
	@ViewInjector(id = R.id.tv_cardname)
	private TextView tv_cardname;
	@ViewInjector(id = R.id.tv_remark)
	private TextView tv_remark;
	@ViewInjector(id = R.id.tv_mername)
	private TextView tv_mername;
	@ViewInjector(id = R.id.tv_discount)
	private TextView tv_discount;
	@ViewInjector(id = R.id.tv_ratioshare)
	private TextView tv_ratioshare;

	private SharedPreferences.Editor editor;
	private int mid;
	private String remark;
	private String cardname;
	private String url;
	private String picurl;
	private String shopid;
	private String midString;
	String token;
	/**
	 * Stays null until the response has a "card" object; onFinish uses it as the only success
	 * flag.
	 */
	JSONObject info = null;
	private DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("我的会员卡");
		mid = Integer.valueOf(getIntent().getStringExtra("mid"));
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=" + "android&"
				+ "MID=" + mid + "&USER_TOKEN=" + ((GartelorApplication) this.getApplication()).getUser_token()
				+ "&USERID=" + ((GartelorApplication) this.getApplication()).getUserid() + "&" + HomeActivity.key);
		new NewUserApi().vipcardshow(token, mid, handler);
	}

	/**
	 * 会员卡详情的数据回调
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject result) {
			try {
				JSONObject data = result.getJSONObject("data");
				url = data.getString("url");
				JSONObject card = data.getJSONObject("card");
				// info is set before the remaining fields are read, so a later parse error still
				// counts as success in onFinish.
				info = card;
				cardname = card.getString("spreadtitle");
				remark =card.getString("spreadcontent");
				picurl = card.getString("spreadpic");
				shopid = card.getString("shopid");
				midString = card.getString("mid");
				tv_cardname.setText(card.getString("cardname"));
				tv_cardno.setText(card.getString("cardno"));
				tv_remark.setText(card.getString("remark"));
				tv_mername.setText(card.getString("mername"));
				// The server values get suffixes added: a discount "8.5" shows as "8.5折", a
				// countshop "3" as "3店通用", and a ratioshare "10" as "10%".
				tv_discount.setText(card.getString("discount")+"折");
				tv_countshop.setText(card.getString("countshop")+"店通用");
				tv_ratioshare.setText(card.getString("ratioshare")+"%");

				// closetime is in seconds and is multiplied by 1000 for milliseconds, for example
				// 60 becomes 60000. It is then formatted as yyyy.MM.dd in the device's time zone.
				long time = card.getLongValue("closetime") * 1000;
				Calendar cd = Calendar.getInstance();
				cd.setTimeInMillis(time);
				tv_time.setText(formatter.format(cd.getTime()));

			} catch (Exception e) {
			}
			// Reached even when parsing threw, so the view may show only the fields filled before
			// the error.
			sl_view.setVisibility(android.view.View.VISIBLE);
		}

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {

			hideProgress();
			// Also runs when the request itself fails, since info is then never set.
			if (info == null) {
				showMsg("网络繁忙,稍后请重试！");
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			showShare();
			break;
		case R.id.btn_shopping:
			// The shop id and card id are passed as strings with shopcard "1". String.valueOf
			// turns a field that was never set into "null".
			Intent mIntent = new Intent(VIPdetailActivity.this, FavHomeActivity.class);
			mIntent.putExtra("shopId", String.valueOf(shopid));
			mIntent.putExtra("mid", String.valueOf(midString));
			mIntent.putExtra("shopcard", "1");
			SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE); // MODE_PRIVATE指定该SharedPreferences数据只能被本应用程序读、写
			editor = settings.edit();
			// The shop id is also saved under "carshopid". commit writes it synchronously, before
			// the next activity starts.
			editor.putString("carshopid",String.valueOf(shopid));
			editor.commit();
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	private void showShare() {
		// The share texts and links come from fields set by the detail handler; until that handler
		// has run they are null.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ空间和开心网可以使用
		oks.setTitle(cardname);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(remark);
		oks.setImageUrl(picurl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("领取会员卡，买东西打折更优惠啦！");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(com.gartelor.libs.R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(this);

	}

}
