/*
 * Screen for one shop activity, built from the aid and shopid extras, which must be numeric
 * strings. On every resume it sends two signed requests: one fills the header view and list, the
 * other sets the cart badge. Each signature is an MD5 of alphabetically ordered KEY=value pairs
 * followed by HomeActivity.key. Static ctx, tv_car and carNum let the static addToCar1 animate an
 * item into the badge of whichever instance resumed last. Clicks handle going back, opening the
 * cart, sharing through OnekeyShare (cart and share first ask anonymous users to log in) and
 * expanding the description.
 */
package com.gartelor.fav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.Animator;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.AddCarAnimotion;
import com.gartelor.platform.widget.FavDetailListItem;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;
import com.gartelor.widget.JSONArrayAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 类别活动详情 */
public class FavDetailsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout shop_car;
	/**
	 * The static context, badge and count let the static addToCar1 reach the screen. They point at
	 * whichever instance was resumed last.
	 */
	private static Context ctx;
	NewListView favdetails_list;
	private static TextView tv_car; // 购物车
	/**
	 * Static, so one count is shared by all instances: carno overwrites it with the server total
	 * and addToCar1 adds one per animation.
	 */
	private static int carNum = 0;// 车数
	private JSONArrayAdapter adapter;
	private TextView tv_share;
	private LinearLayout discount;
	private ImageButton explain_image, ib_back;
	private LinearLayout lay_hd;
	private TextView btn_share;
	private TextView title_txt;
	private View w_details;
	private TextView favtime, tv_content;
	/**
	 * True means the description is collapsed, so the next tap on lay_hd expands it.
	 */
	boolean Flag = true;
	private int aid, shopid;
	private ImageView img;
	private String token, picurl, title, content, url;
	private int type;
	/**
	 * True until the first render; it keeps discount rows from being appended again on each
	 * resume.
	 */
	private boolean tag = true;
	/**
	 * Produces year.month.day with a four-digit year; used for the activity's start and end.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.favdetails);
		Intent intent = getIntent();
		// Integer.valueOf throws NumberFormatException if the extra is missing or not numeric, so
		// callers must pass both ids as digit strings.
		aid = Integer.valueOf(intent.getStringExtra("aid"));
		shopid = Integer.valueOf(intent.getStringExtra("shopid"));
		initView();
		// The header is added here in onCreate, before loadData (run from onResume) attaches any
		// adapter.
		favdetails_list.addHeaderView(w_details, null, false);
	}

	protected void onResume() {
		super.onResume();
		// Re-pointing the statics on each resume makes addToCar1 animate into this visible
		// screen's badge.
		ctx = this;
		tv_car = (TextView) findViewById(R.id.tv_car);
		// Runs on every resume, so the list, header and badge refresh after returning from the
		// cart or login.
		loadData(1);
		carno();
	}

	protected void onDestroy() {
		// Statics are cleared only if they still belong to this instance, so destroying an older
		// screen does not blank a newer one's badge.
		if (ctx == this) {
			ctx = null;
			tv_car = null;
		}
		super.onDestroy();
	}

	private void carno() {
		// Signature input with keys in alphabetical order, e.g. shopid 5 gives
		// "CITY_ID=<city>&CLIENT_TYPE=android&SHOPID=5&USERID=<user>&" followed by the key, then
		// hashed.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android" + "&SHOPID=" + shopid + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		OrderApi s = new OrderApi();
		s.cartlist(token, shopid, new GartelorJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// The screen may have been destroyed before the reply arrives, which leaves tv_car
				// null.
				if (tv_car == null) {
					return;
				}
				// An empty user id means nobody is logged in, so no count is shown.
				if (((GartelorApplication) getApplication()).getUserid().equals(
						"")) {
					tv_car.setVisibility(View.GONE);

				} else {
					JSONObject jsonObject = response.getJSONObject("data");
					// A missing data object or a non-numeric totalSum throws inside the try, and
					// both fall back to 0.
					try {
						carNum = jsonObject.getIntValue("totalSum");

					} catch (Exception e) {
						carNum = 0;
					}
					// Zero hides the badge instead of showing "0"; addToCar1 relies on this to
					// know when to reveal it.
					if (carNum == 0) {
						tv_car.setVisibility(View.GONE);
					} else {
						tv_car.setVisibility(View.VISIBLE);
						tv_car.setText(String.valueOf(carNum));
					}
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Set here as well, so ctx is valid before the first onResume.
		ctx = this;
		// Inflated with no parent, because the list attaches it as a header later; hence the lint
		// suppression above.
		w_details = getLayoutInflater().inflate(R.layout.w_details_item, null);
		img = (ImageView) w_details.findViewById(R.id.img);
		favtime = (TextView) w_details.findViewById(R.id.time);
		tv_content = (TextView) w_details.findViewById(R.id.tv_content);
		explain_image = (ImageButton) w_details
				.findViewById(R.id.explain_image);
		lay_hd = (LinearLayout) w_details.findViewById(R.id.lay_hd);
		lay_hd.setOnClickListener(this);
		btn_share = (TextView) w_details.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		tv_share = (TextView) w_details.findViewById(R.id.tv_share);
		discount = (LinearLayout) w_details.findViewById(R.id.discount);
		favdetails_list = (NewListView) findViewById(R.id.favdetails_list);
		shop_car = (RelativeLayout) findViewById(R.id.shop_car);
		shop_car.setOnClickListener(this);
		ib_back = (ImageButton) findViewById(R.id.head_back);
		ib_back.setOnClickListener(this);
		title_txt = (TextView) findViewById(R.id.head_title);
		tv_car = (TextView) findViewById(R.id.tv_car);

	}

	private void loadData(int index) {
		// Same signing scheme as carno, with keys AID, CITY_ID, CLIENT_TYPE, PROMOTEKEY (always
		// 0), SHOPID and USERID in alphabetical order.
		token = MD5Util.getMD5String("AID=" + aid +"&CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=" + "android" + "&PROMOTEKEY=" + 0 +"&SHOPID=" + shopid
				+"&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new ShopNewApi().shopactivityshow(token, shopid, aid,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						JSONObject response = data.getJSONObject("data");
						JSONArray list = response.getJSONObject("favlist")
								.getJSONArray("list");
						// A fresh adapter on each reply replaces the list contents instead of
						// appending to rows from an earlier resume.
						JSONArrayAdapter adapter = new JSONArrayAdapter(FavDetailsActivity.this,
								FavDetailListItem.class);
						favdetails_list.setAdapter(adapter);
						adapter.addAll(list);
						adapter.notifyDataSetChanged();
						render(response);
					}
				});
	}

	 @SuppressWarnings("deprecation")
		private void render(JSONObject response) {
		 // Kept in a field for showShare, which reads url, title, content and picurl; before the
		 // first reply these are still null.
		 url = response.getString("url");
	  	 JSONObject data = response.getJSONObject("favactivity");
		 ImageRender.renderThumbNail(data.getString("activpic"), img);
         picurl=data.getString("activpic");
		 content = (data.getString("content"));
		 tv_share
		 		.setText("分享赚"+( data.getString("remoney"))+"%的返利！");
	
		 title=(data.getString("title"));
		 title_txt.setText(data.getString("title"));
		 // Server times are in seconds and Calendar needs milliseconds, e.g. 60 becomes 60000.
		 long time = data.getLongValue("starttime")*1000;
         Calendar calendar1=Calendar.getInstance();  
         calendar1.setTimeInMillis(time); 
		 long time1 = data.getLongValue("endtime")*1000;
		 Calendar calendar2=Calendar.getInstance();  
        calendar2.setTimeInMillis(time1); 
		 favtime.setText(formatter.format(calendar1.getTime()) + "-"
		 				+ formatter.format(calendar2.getTime()));
		 tv_content.setText(data.getString("content"));
		 // Integer.valueOf throws if type is missing or not numeric, and the discount loop below
		 // depends on this value.
		 type= Integer.valueOf(data.getString("type"));
	
		 // 优惠条目只在首次加载时添加
		 if(tag){
			 // type 1 renders "全场X折", type 2 "满F元减V元" (e.g. full 100 and favourable 20 give
			 // 满100元减20元), and type 3 "满F元返还V元". Any other type still adds a TextView, but it
			 // stays empty.
			 JSONArray info = data.getJSONArray("discountlist");
				for (int i = 0; i < info.size(); i++) {
				JSONObject info1 = info.getJSONObject(i);
				TextView tem=new TextView(this);
				tem.setTextColor(this.getResources().getColor(R.color.main_tab_txt_color_selected));	
                  if(type==1){
                		tem.setText("全场"+(info1.getString("discount"))+"折");
                	}else if(type==2){
                		tem.setText("满"+(info1.getString("full"))+"元减"+(info1.getString("favourable"))+"元");
                	}else if(type==3){
                		tem.setText("满"+(info1.getString("full"))+"元返还"+(info1.getString("favourable"))+"元");
                	}
				discount.addView(tem);	
				}
		 }
	     // Cleared even when discountlist is empty, so later resumes never add rows.
	     tag=false;
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.head_back:// 返回
			finish();
			break;
		case R.id.shop_car:// 购物车
			// An empty user id means not logged in: a dialog offers LoginActivity instead of
			// opening the cart.
			if (((GartelorApplication) getApplication()).getUserid().equals("")) {
				QDialog dialog = new QDialog(ctx);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					public void onConfirm(DialogInterface paramDialogInterface) {
						ctx.startActivity(new Intent(ctx, LoginActivity.class));
						paramDialogInterface.dismiss();
					}
					public void onCancel(DialogInterface paramDialogInterface) {
						paramDialogInterface.dismiss();
					}
				});
				dialog.show("登录提示", "您还没有登录，是否现在去登录？");
			} else {
				intent = new Intent();
				intent.setClass(this, CarActivity.class);
				// Passed as a String, matching how this screen reads its own shopid extra.
				intent.putExtra("shopid", String.valueOf(shopid));
				startActivity(intent);
			
			}
			break;
		case R.id.btn_share:
			if (((GartelorApplication) getApplication()).getUserid().equals("")) {
				QDialog dialog = new QDialog(ctx);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					public void onConfirm(DialogInterface paramDialogInterface) {
						ctx.startActivity(new Intent(ctx, LoginActivity.class));
						paramDialogInterface.dismiss();
					}
					public void onCancel(DialogInterface paramDialogInterface) {
						paramDialogInterface.dismiss();
					}
				});
				dialog.show("登录提示", "您还没有登录，是否现在去登录？");
			} else {
			
			 showShare();

			}
			break;
			case R.id.lay_hd:
				// Each tap flips between showing the description with an up arrow and hiding it
				// with a down arrow.
				if (Flag) {
					explain_image
							.setBackgroundResource(R.drawable.gartelor_arrow_up);
					tv_content.setVisibility(View.VISIBLE);
		           Flag = false;
				} else {
					explain_image
							.setBackgroundResource(R.drawable.gartelor_arrow_down);
					tv_content.setVisibility(View.GONE);
					Flag = true;
			    }
				break;
		}
	}

	/** 添加购物车后，显示车数 */
	public static void addToCar1(View v) {
		// Static, so it uses the ctx and tv_car of the last resumed instance. When the animation
		// ends, the badge is revealed if the count was 0, because carno hid it, and then the count
		// goes up by one, e.g. 2 becomes 3.
		AddCarAnimotion.show(ctx, v, tv_car, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				if (carNum == 0) {
					tv_car.setVisibility(View.VISIBLE);
				}
				carNum++;
				tv_car.setText(String.valueOf(carNum));
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}
	
	/**
	 * On success, unless isLogout reports a logged-out session, it replaces url with the reply's
	 * viewurl and opens the share panel with it.
	 */
	AuthJsonHandler sharehandler = new AuthJsonHandler(
			this) {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(JSONObject json) {
			super.onSuccess(json);
			if (isLogout())
				return;
			url = json.getString("viewurl");
			showShare();
		}

		@Override
		public void onFinish() {
		}
	};
	
	// 分享设置
	private void showShare() {
		// Initialised again here, as well as in onCreate, before building the share panel.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(title);
		// titleUrl跳转链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(content);
		// The activity picture from render is sent as the shared image, and url is used as the
		// title link, page link and site link.
		oks.setImageUrl(picurl);
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment("[示例商城]"+url);
		// site是分享此内容的网站名称
		oks.setSite(getString(com.gartelor.libs.R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(this);
	}
}
