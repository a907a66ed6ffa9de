/*
 * Shows one coupon's detail and lets a logged-in user go on to buy it. onCreate reads the coupon
 * id, price id and display price from the intent, then couponshow() fetches the detail with an
 * MD5-signed request. detail() fills the validity and activity periods, the rule, the HTML
 * introduction and the struck-through market price, and disables the buy button when stock or sale
 * status forbids buying. The buy button opens the purchase screen with price_id, ordertype and
 * couponid, or asks a user without an id to log in.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuanPicDetailActivity extends BaseActivity implements View.OnClickListener
{
	
	@ViewInjector(id = R.id.btn_submit, click = true)
	private TextView btn_submit;
	
	private int couponid;
	@ViewInjector(id = R.id.web_introduce)
	private WebView web_introduce;
	@ViewInjector(id = R.id.tv_qtime)
	public TextView tv_qtime;
	@ViewInjector(id = R.id.tv_hdtime)
	public TextView tv_hdtime;
	@ViewInjector(id = R.id.tv_rule)
	private TextView tv_rule;
	@ViewInjector(id = R.id.tv_detail_price)
	private TextView tv_detail_price;
	@ViewInjector(id = R.id.tv_price)
	private TextView tv_price;
	@ViewInjector(id = R.id.ib_back, click = true)
	private ImageButton ib_back;
	private String token;
	/**
	 * Gives at most two decimals and drops trailing zeros: 12.50 shows as "12.5" and 12.0 as "12".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	JSONObject info = null;
	private String price;
	String price_id;
	/**
	 * Date only, formatted in the device's default time zone.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private String ordertype;
	int isauth = 2;
	boolean boolean_check = false;
	String shopid;
	String tel;
	Context context;
	
	@Override
	protected void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		context = this;
		
		// Requires couponid as a decimal string, or Integer.valueOf throws a
		// NumberFormatException.
		couponid = Integer.valueOf(getIntent().getStringExtra("couponid"));
		price_id = getIntent().getStringExtra("price_id");
		tv_price.setText(getIntent().getStringExtra("tv_price"));
		couponshow();
		
	}
	
	void couponshow()
	{
		
		// SHOPID is signed as empty to match the "" passed to couponshow.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&COUPONID=" + couponid + "&LAT=" + AreaManager.lat + "&LONG=" + AreaManager.lon + "&SHOPID=&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
		new ShopNewApi().couponshow(token, couponid, "", new GartelorJsonHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				showProgress();
				
			}
			
			@Override
			public void onFinish()
			{
				hideProgress();
				// Closes the screen when no response arrived at all; a response that was not 100
				// already closed it in onSuccess.
				if (info == null)
				{
					showMsg("暂无数据");
					finish();
				}
			}
			
			@Override
			public void onSuccess(JSONObject response)
			{
				info = response;
				if (response.getIntValue("code") != 100)
				{
					showMsg(response.getString("msg"));
					finish();
				}
				else
				{
					
					detail(response);
					
				}
				
			}
		});
	}
	
	private void detail(JSONObject response)
	{
		// Any missing field stops the remaining views from being filled. For example, with no
		// "stock", getString returns null, equals throws, and nothing below is set.
		try
		{
			JSONObject data = response.getJSONObject("data");
			ordertype = data.getString("type");
			if (data.getString("stock").equals("0"))
			{
				btn_submit.setEnabled(false);
				btn_submit.setText("库存不足");
			}
			// The inner catch keeps an isbuy failure from skipping the time, rule and price
			// fields.
			try
			{
				Log.i("linky", "isbuy=" + data.getIntValue("isbuy"));
				if (data.getIntValue("isbuy") == 0)
				{
					btn_submit.setText("商品已下架");
					btn_submit.setEnabled(false);
				}
			}
			catch (Exception e)
			{
			}
			// 时间
			long s = data.getLongValue("starttime");
			long t = data.getLongValue("endtime");
			long hdstart = data.getLongValue("uptime");
			long hdend = data.getLongValue("offtime");
			// Times arrive in seconds and Date needs milliseconds, e.g. 86,400 s becomes
			// 86,400,000 ms. An end of 0 or a missing end shows "长期", and the start is then
			// ignored.
			if (t > 0)
			{
				t = t * 1000;
				s = s * 1000;
				tv_qtime.setText("券有效期:" + df.format(new Date(s)) + "至" + df.format(new Date(t)));
			}
			else
			{
				tv_qtime.setText("长期");
			}
			if (hdend > 0)
			{
				hdend = hdend * 1000;
				hdstart = hdstart * 1000;
				tv_hdtime
						.setText("活动时间:" + df.format(new Date(hdstart)) + "至" + df.format(new Date(hdend)));
			}
			else
			{
				tv_hdtime.setText("长期");
			}
			tv_rule.setText("使用规则:\n" + data.getString("rule"));
			// The style prefix scales every image to the WebView's width.
			String contenthtml = "<style>img{width:100%};</style>" + data.getString("introduce");
			// 加载进去
			web_introduce.loadDataWithBaseURL(null, contenthtml, "text/html", "UTF-8", null);
			tv_detail_price.setText("￥" + decimalFormat.format(data.getDoubleValue("marketprice")));
			// ORing in the flag adds the strike-through and keeps the paint's other flags.
			tv_detail_price.getPaint().setFlags(tv_detail_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			price = decimalFormat.format(data.getDoubleValue("sellprice"));
			
		}
		catch (Exception e)
		{
		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_submit:
				// An empty user id means not logged in, which shows the login dialog instead of
				// opening the purchase screen.
				if (!((GartelorApplication) getApplication()).getUserid().equals(""))
				{
					Intent mIntent = new Intent(QuanPicDetailActivity.this, QuanCarActivity.class);
					mIntent.putExtra("price_id", price_id);
					mIntent.putExtra("ordertype", ordertype);
					// Passed as a string, the same form this activity reads its own couponid extra
					// in.
					mIntent.putExtra("couponid", String.valueOf(couponid));
					startActivity(mIntent);
				}
				else
				{
					final QDialog dialog = new QDialog(QuanPicDetailActivity.this);
					dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener()
					{
						
						@Override
						public void onConfirm(DialogInterface dialog)
						{
							startActivity(new Intent(QuanPicDetailActivity.this, LoginActivity.class));
							dialog.dismiss();
						}
						
						@Override
						public void onCancel(DialogInterface dialog)
						{
							dialog.dismiss();
						}
					});
					dialog.show("登录提示", "您还没有登录，不能购买商品，现在去登录？");
				}
				break;
			
		}
	}
	
}
