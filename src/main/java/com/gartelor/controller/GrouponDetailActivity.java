/*
 * Shows one group-buy deal and lets the user pick a price option and order it. onCreate builds an
 * MD5 token from the request parameters and calls ShopNewApi.groupshow. render then fills the
 * views from the response's "data" object and picks a price scheme: either a time-limited price
 * with a PriceTimeCount countdown, or member-level prices (renderPriceUsers) plus channel prices
 * (renderPriceChennels). A selectable PayAdapter list is built from the same channel data. The
 * chosen option lives in the shared price_id field, which the ordinary row click, the list click
 * and PayAdapter.getView all write, and which submit hands to GrouponCarActivity. is_data_load,
 * set by render, gates several click actions.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.io.SerializeHelper;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.task.User;
import com.gartelor.platform.widget.FavReviewListItem;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class GrouponDetailActivity extends BaseActivity implements
		OnClickListener {
	// 传入的产品id
	@IntentInjector(key = EXTRA_PID)
	private int pid;
	@ViewInjector(id = R.id.lv_pay)
	NewListView lv_pay;
	// 产品的内容
	private JSONObject info;
	/**
	 * Remaining stock from grouponInfo; a value of 0 turns the submit button into a disabled
	 * sold-out button.
	 */
	int reserve;
	private String url = "";
	private String picurl = "";
	private String msm_title = "";
	public static final String EXTRA_PID = "pid";
	/**
	 * Prices for member sub_types 1, 2 and 3. renderPriceUsers fills them to build the discount
	 * text; any tier absent from the config stays 0.
	 */
	private double vip1;
	private double vip2;
	private double vip3;
	/**
	 * Becomes true in render once grouponInfo has been read, and stays true even if later parsing
	 * throws.
	 */
	private boolean is_data_load;
	/**
	 * Formatted price for the logged-in user's level, set in renderPriceUsers. An empty string
	 * means no level matched, so renderPriceChennels shows online_price in the ordinary row
	 * instead.
	 */
	private String price_vip = "";

	// 团购标题
	@ViewInjector(id = R.id.groupon_detail_subject)
	private TextView subjectText;

	// 团购底部介绍
	@ViewInjector(id = R.id.groupon_detail_intro)
	private TextView introText;
	@ViewInjector(id = R.id.lay_commentlist)
	private LinearLayout lay_commentlist;
	@ViewInjector(id = R.id.lay_grouponcoment)
	private LinearLayout lay_grouponcoment;
	@ViewInjector(id = R.id.tv_hint)
	private TextView tv_hint;
	@ViewInjector(id = R.id.tv_date)
	private TextView tv_date;
	@ViewInjector(id = R.id.tv_combo)
	private TextView tv_combo;
	@ViewInjector(id = R.id.tv_validity)
	private TextView tv_validity;
	@ViewInjector(id = R.id.tv_groponnumcomment)
	private TextView tv_groponnumcomment;
	@ViewInjector(click = true, id = R.id.lay_groponcommentmore)
	private LinearLayout lay_groponcommentmore;
	@ViewInjector(id = R.id.tv_nocomet)
	private TextView tv_nocomet;
	@ViewInjector(id = R.id.iv_putong)
	private ImageView iv_putong;
	@ViewInjector(id = R.id.tv_putong)
	private TextView tv_putong;
	@ViewInjector(click = true, id = R.id.lay_putong)
	private LinearLayout lay_putong;
	@ViewInjector(id = R.id.tv_rule)
	private TextView tv_rule;
	@ViewInjector(id = R.id.tv_youhui)
	private TextView tv_youhui;
	@ViewInjector(id = R.id.tv_vipyouhui)
	private TextView tv_vipyouhui;
	@ViewInjector(id = R.id.user_tv)
	private TextView user_tv;
	@ViewInjector(id = R.id.lay_date)
	private LinearLayout lay_date;
	@ViewInjector(id = R.id.lay_hint)
	private LinearLayout lay_hint;
	@ViewInjector(id = R.id.uservip_ll)
	private LinearLayout uservip_ll;
	@ViewInjector(id = R.id.userpay)
	private TextView userpay;
	@ViewInjector(id = R.id.huipay_ll)
	private LinearLayout huipay_ll;
	@ViewInjector(id = R.id.v_pic)
	private View v_pic;
	@ViewInjector(click = true, id = R.id.lay_more)
	private LinearLayout lay_more;
	String rule;

	// 美食内容描述
	@ViewInjector(id = R.id.groupon_detail_content_more)
	private WebView moreContent;

	// 团购金额
	@ViewInjector(id = R.id.groupon_detail_price)
	private TextView priceText;

	// 团购原价
	@ViewInjector(id = R.id.groupon_detail_price_1)
	private TextView price1Text;

	// 团购商品图片
	@ViewInjector(id = R.id.groupon_detail_top_img)
	private ImageView topImg;

	// 团购商家名字
	@ViewInjector(id = R.id.groupon_detail_shop_name)
	private TextView shopNameText;

	// 团购商家地址
	@ViewInjector(id = R.id.groupon_detail_shop_address_txt)
	private TextView addressText;

	@ViewInjector(id = R.id.groupon_detail_more)
	private TextView moreText;

	@ViewInjector(id = R.id.groupon_detail_min_price)
	private TextView minPriceText;

	@ViewInjector(id = R.id.groupon_detail_scroll)
	private ScrollView scrollView;

	@ViewInjector(click = true, id = R.id.groupon_detail_shop_address)
	private LinearLayout addressLayout;

	@ViewInjector(id = R.id.groupon_detail_buttom_btn)
	private LinearLayout buttomBtn;

	// 拨打电话
	@ViewInjector(click = true, id = R.id.groupon_detail_shop_tel)
	private ImageView telView;

	// 下单
	@ViewInjector(click = true, id = R.id.groupon_detail_submit)
	private Button submitButton;

	// 分享
	@ViewInjector(click = true, id = R.id.title_share)
	private ImageView shareView;

	// 关闭按钮
	@ViewInjector(click = true, id = R.id.img_back)
	private ImageButton backButton;

	@ViewInjector(click = true, id = R.id.title_collect)
	private ImageView collectView;

	@ViewInjector(id = R.id.order_price_users)
	private View priceUserPannel;

	@ViewInjector(id = R.id.order_price_user_0)
	private TextView priceUserTxt0;
	@ViewInjector(id = R.id.order_price_user_1)
	private TextView priceUserTxt1;
	@ViewInjector(id = R.id.order_price_user_2)
	private TextView priceUserTxt2;
	@ViewInjector(id = R.id.order_price_user_3)
	private TextView priceUserTxt3;
	@ViewInjector(id = R.id.order_price_user_list)
	private View priceUserList;
	@ViewInjector(id = R.id.order_price_users_arrow)
	private ImageView priceUsersArrow;
	@ViewInjector(click = true, id = R.id.order_price_users_line)
	private View priceUserLine;

	@ViewInjector(id = R.id.order_price_users_line_txt)
	private TextView priceUserLineTxt;

	@ViewInjector(id = R.id.groupon_detail_price_time)
	private View priceTimeView;

	@ViewInjector(id = R.id.groupon_detail_price_time_txt)
	private TextView timerTxt;
	/**
	 * Ids of the last sub_type 1 channel entry and of the price entry matching the user's level;
	 * both are written during render.
	 */
	int priceid_bai;
	int priceid_vip = 0;
	private Context context;
	/**
	 * Tracks whether the WebView details are expanded; lay_more reads it before flipping it.
	 */
	private boolean is_more_content_show;
	String s1;

	String s2;
	private String lat;
	private String lng;
	private String address;
	private String shopName;
	private String tel;
	private String title;
	private int mid;
	private int shopId;

	/**
	 * Formats the validity start and end dates shown in tv_validity.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Price option sent with the order. 0 stands for the ordinary price; the time-limited config,
	 * a selected list row in getView, and the lay_putong click each overwrite it.
	 */
	private int price_id = 0;
	/**
	 * Server time in seconds from the response; the countdown length is measured against it.
	 */
	int nowtime;
	/**
	 * Keeps up to two decimals and drops trailing zeros, e.g. 12.50 gives "12.5" and 30.0 gives
	 * "30".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	private String token;
	/**
	 * Base price from grouponInfo.price. It is shown in the ordinary row and divided into the
	 * member prices for the discount text.
	 */
	private double online_price;

	/**
	 * Created only when configs.channel exists; the list click and the lay_putong click both use
	 * it.
	 */
	PayAdapter adapter;
	private JSONArray channelPrices;
	JSONObject channelPrice;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// The network error view is registered before the request, so the base class can show it
		// if the call fails.
		setNetworkErrorView(findViewById(R.id.network_error));
		// 初始化分享
		ShareSDK.initSDK(this);

		// Kept so the login click listener in renderPriceUsers can start LoginActivity.
		context = this;

		// 关闭缩放
		moreContent.getSettings().setSupportZoom(false);
		// 设置适应屏幕的大小，就是将网页原来的大小等比缩小或放大到屏幕大小
		moreContent.getSettings().setUseWideViewPort(true);
		// Scales the HTML description to the screen width with zoom disabled, matching the img
		// width rule that render adds.
		moreContent.getSettings().setLoadWithOverviewMode(true);

		// http请求参数
		token = MD5Util
				.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&LAT=" + AreaManager.lat
						+ "&LONG=" + AreaManager.lon + "&PID=" + pid
						+ "&USERID="
						+ ((GartelorApplication) getApplication()).getUserid()
						+ "&" + HomeActivity.key);

		// The token is an MD5 of the parameters in alphabetical key order with HomeActivity.key
		// appended; the same pid and user id go into groupshow below.
		ShopNewApi api = new ShopNewApi();
		api.groupshow(token, pid,
				((GartelorApplication) getApplication()).getUserid(),
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject resp) {
						render(resp);
					}

					@Override
					public void onStart() {
						showProgress();
					}

					// Runs after both success and failure. If render never set info (request
					// failed or grouponInfo was missing), it shows a no-data message and closes.
					@Override
					public void onFinish() {
						hideProgress();
						if (info == null) {
							showMsg("暂无数据");
							finish();
						}
					}
				});

		// 判断用户是否收藏
		if (User.hasCollect(2, pid)) {
			// Collection type 2 is the one used for deals here, and collcet uses it as well.
			collectView.setSelected(true);
		}
		// Choosing a channel row clears the ordinary choice and records the row in clickTemp. The
		// redraw triggered next makes getView set price_id and priceText from that row.
		lv_pay.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				boolean_check = false;
				adapter.setSeclection(arg2);
				adapter.notifyDataSetChanged();
				iv_putong
						.setBackgroundResource(R.drawable.check_off);
			}
		});
	}

	/**
	 * Fills the whole screen from the response. Any exception jumps to the final catch, which
	 * still reveals the content and bottom bar, so fields filled before the failure stay visible.
	 */
	private void render(JSONObject resp) {
		try {
			JSONObject data = resp.getJSONObject("data");
			nowtime = data.getIntValue("nowtime");

			rule = data.getString("rule");
			// The link to all branches appears only when the deal applies to more than one shop.
			if (data.getIntValue("shopcount") > 1) {
				lay_fendian.setVisibility(View.VISIBLE);
				tv_fendian.setText("查看全部" + data.getIntValue("shopcount")
						+ "家分店");
			} else {
				lay_fendian.setVisibility(View.GONE);
			}
			JSONObject groupon = data.getJSONObject("grouponInfo");
			reserve = groupon.getIntValue("reserve");
			if (reserve == 0) {
				submitButton.setEnabled(false);
				submitButton.setText("已售罄");
			}
			is_data_load = true;
			mid = groupon.getIntValue("mid");
			// info is set here, so onFinish keeps the activity open even if later steps throw. pid
			// is added so the collected copy carries the deal id.
			info = groupon;
			// 记录pid
			info.put("pid", pid);
			ImageRender.renderMain(groupon.getString("thumb"), topImg);

			url = groupon.getString("shareurl");
			picurl = groupon.getString("thumb");

			online_price = groupon.getDoubleValue("price");

			// 先计算开始时间和结束时间
			long startTimeMillis = groupon.getLongValue("starttime") * 1000;
			// starttime and endtime arrive in seconds and are multiplied by 1000 for Calendar;
			// e.g. 86400 becomes 86400000 ms.
			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(startTimeMillis);

			long endTimeMillis = groupon.getLongValue("endtime") * 1000;
			Calendar endCal = Calendar.getInstance();
			endCal.setTimeInMillis(endTimeMillis);

			tv_validity.setText(formatter.format(startCal.getTime()) + "至"
					+ formatter.format(endCal.getTime()));
			tv_combo.setText(groupon.getString("introduce"));
			tv_date.setText(groupon.getString("plan"));
			tv_hint.setText(groupon.getString("info"));
			// The plan and info sections stay hidden when their text is empty.
			if (!tv_date.getText().toString().equals("")) {
				lay_date.setVisibility(View.VISIBLE);
			}
			if (!tv_hint.getText().toString().equals("")) {
				lay_hint.setVisibility(View.VISIBLE);
			}

			title = groupon.getString("title");

			subjectText.setText(title);

			introText.setText(groupon.getString("msm_title"));
			msm_title = groupon.getString("msm_title");
			// The prepended style stretches every image in the HTML to the WebView width. The page
			// is loaded with no base URL.
			String html = "<style>img{width:100%};</style>"
					+ groupon.getString("content");
			moreContent.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

			// A positive price means the deal is sold online. The struck-through market price
			// appears only when minimumprice is positive. Otherwise the card price is shown and
			// ordering is disabled.
			if (groupon.getDoubleValue("price") > 0) {
				if (groupon.getDoubleValue("minimumprice") > 0) {
					price1Text.setText("￥"+decimalFormat.format(groupon.getDoubleValue("marketprice")));
					price1Text.getPaint().setFlags(price1Text.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					price1Text.setVisibility(View.VISIBLE);
				}
				priceText.setText("￥" + decimalFormat.format(groupon.getDoubleValue("price"))+ "    ");

				// isbuy == 1 marks a sale that has not started; otherwise an endtime earlier than
				// the server nowtime marks the deal as expired.
				if (groupon.getInteger("isbuy") == 1) {
					submitButton.setText("购买未开始");
					submitButton.setEnabled(false);
				} else if (groupon.getInteger("endtime") < data
						.getIntValue("nowtime")) {
					submitButton.setText("已过期");
					submitButton.setEnabled(false);
				}
			} else {
				priceText.setText("￥"+decimalFormat.format(groupon.getDoubleValue("cardprice")));
				submitButton.setText("到店刷卡");
				submitButton.setEnabled(false);
			}
			// Each tag becomes 1 when the config value's string form is longer than 10 characters.
			// A missing configs or key throws, and the tag stays 0.
			try {
				if (data.getJSONObject("configs").getString("time").length() > 10) {
					timetag = 1;
				}
			} catch (Exception e) {
			}
			try {
				if (data.getJSONObject("configs").getString("user").length() > 10) {
					usertag = 1;
				}
			} catch (Exception e) {
			}
			try {
				if (data.getJSONObject("configs").getString("channel").length() > 10) {
					channeltag = 1;
				}
			} catch (Exception e) {
			}
			// 限时抢
			if (timetag == 1) {

				// The time-limited price takes precedence: when it applies, the member and channel
				// price blocks below are skipped.
				priceTimeView.setVisibility(View.VISIBLE);

				JSONObject priceTime = data.getJSONObject("configs")
						.getJSONObject("comingTime");

				// Remaining seconds become milliseconds with one tick per second; e.g. endtime
				// 5000 and nowtime 1400 give 3600 s, a one-hour countdown.
				int leftTime = priceTime.getIntValue("endtime") - nowtime;
				price_time_count = new PriceTimeCount(leftTime * 1000L, 1000);
				price_time_count.start();

				// The time-limited price id becomes the default option sent with the order.
				price_id = priceTime.getIntValue("id");
				priceText.setText("￥"
						+ decimalFormat.format(priceTime
								.getDoubleValue("prices")));
			} else {

				// 针对用户
				if (usertag == 1) {
					// Member prices are rendered before channel prices, so price_vip is already
					// set when renderPriceChennels reads it.
					uservip_ll.setVisibility(View.VISIBLE);

					JSONObject priceConfig = data.getJSONObject("configs");
					JSONArray priceUsers = priceConfig.getJSONArray("user");

					if (priceUsers != null) {
						renderPriceUsers(priceUsers,
								data.getIntValue("level"));
					}
				}

				// 针对渠道
				if (channeltag == 1) {
					huipay_ll.setVisibility(View.VISIBLE);

					JSONObject priceConfig = data.getJSONObject("configs");
					channelPrices = priceConfig.getJSONArray("channel");

					if (channelPrices != null) {
						renderPriceChennels();
					}
				}
			}

			// Only the first shop in shopList supplies the name, address, coordinates and phone
			// used by the address and dial clicks.
			JSONArray shopList = data.getJSONArray("shopList");
			JSONObject shop = shopList.getJSONObject(0);
			if (shop != null) {

				shopId = shop.getIntValue("shopid");
				lat = shop.getString("map_row");
				lng = shop.getString("map_column");
				shopName = shop.getString("subject");
				shopNameText.setText(shopName);

				address = shop.getString("address");
				addressText.setText(shop.getString("address"));

				// Strips dashes and spaces from the phone number, e.g. "0000-1111 22" becomes
				// "0000111122", before it goes into a tel: URI.
				tel = shop.getString("tel").trim().replace("-", "")
						.replace(" ", "");
			}
			JSONObject commentlist = data.getJSONObject("commentlist");
			// With fewer than 4 comments the show-all link is hidden; at 4 or more it shows the
			// total count.
			if (commentlist.getIntValue("total") < 4) {
				lay_groponcommentmore.setVisibility(View.GONE);
			} else {
				tv_groponnumcomment.setText("查看全部"
						+ commentlist.getIntValue("total") + "条评价");
			}
			JSONArray comentist = commentlist.getJSONArray("list");
			if (comentist == null) {
				tv_nocomet.setVisibility(View.VISIBLE);
			} else {
				// Clears old rows, then adds one FavReviewListItem per comment, each followed by a
				// 1-pixel splitter.
				lay_commentlist.removeAllViews();

				try {
					int l = comentist.size();
					for (int i = 0; i < l; i++) {
						FavReviewListItem item = new FavReviewListItem();
						item.create(this);
						item.setViews(comentist.getJSONObject(i));
						// 加入分割线 View
						TextView splitter = new TextView(this);
						splitter.setWidth(LayoutParams.FILL_PARENT);
						splitter.setHeight(1);
						lay_commentlist.addView(item.getConvertView());
						lay_commentlist.addView(splitter);
					}
				} catch (Exception e) {
				}
			}
			// The channel array is read again, independently of timetag and channeltag, to build
			// the selectable list. If it is absent, adapter stays null.
			JSONArray paylist = null;
			try {
				paylist = data.getJSONObject("configs").getJSONArray("channel");
				Log.i("linky", "channel="+paylist);

			} catch (Exception e) {

			}
			if (paylist != null) {
				Gson gson = new Gson();
				// Gson maps each entry's name, prices and id onto Paylist fields with matching
				// names.
				pay_list = gson.fromJson(paylist.toString(),
						new TypeToken<List<Paylist>>() {
						}.getType());
				adapter = new PayAdapter(pay_list, context);
				lv_pay.setAdapter(adapter);
			}

			scrollView.setVisibility(View.VISIBLE);
			buttomBtn.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			scrollView.setVisibility(View.VISIBLE);
			buttomBtn.setVisibility(View.VISIBLE);
		}
	}

	@ViewInjector(id = R.id.tv_fendian)
	private TextView tv_fendian;
	boolean boolean_check = false;

	/**
	 * Pads to two digits for the countdown, e.g. 5 becomes "05" while 12 stays "12".
	 */
	private String format(int i) {
		String s = i + "";
		if (s.length() == 1) {
			s = "0" + s;
		}

		return s;
	}

	/**
	 * Toggles the collection state. Saving stores the serialized info under type 2 and this pid;
	 * any exception message is shown to the user.
	 */
	private void collcet() {
		try {
			// 判断数据
			if (User.hasCollect(2, pid)) {
				User.unCollect(2, pid);
				collectView.setSelected(false);
			} else {
				// 标示收藏
				collectView.setSelected(true);
				// 序列化数据
				String data = SerializeHelper.serialize(info, "UTF-8");
				// 收藏
				User.collect(2, pid, data);
			}
		} catch (Exception e) {
			showMsg(e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// Reads the flag before flipping it, so the first click shows the WebView with the
		// collapse text and an up arrow.
		case R.id.lay_more:
			if (is_data_load) {
				moreContent.setVisibility(is_more_content_show ? View.GONE
						: View.VISIBLE);
				moreText.setText(is_more_content_show ? "查看图文详情"
						: "收起图文详情");
				v_pic
						.setBackgroundResource(is_more_content_show ? R.drawable.gartelor_arrow_down
								: R.drawable.gartelor_arrow_up);
				is_more_content_show = !is_more_content_show;
			}
			break;
		// Selects the ordinary price: price_id goes back to 0 and boolean_check is set.
		// checkoff(-10) matches no position, so the redraw unchecks every list row. priceText
		// copies the ordinary row's text.
		case R.id.lay_putong:
			boolean_check = true;
			price_id = 0;
			iv_putong
					.setBackgroundResource(R.drawable.check_on);
			adapter.checkoff(-10);
			adapter.notifyDataSetChanged();
			priceText.setText(tv_putong.getText().toString() + "    ");
			break;
		case R.id.lay_fendian:
			if (is_data_load) {
				Intent it = new Intent(GrouponDetailActivity.this,
						ShopfendianActivity.class);
				it.putExtra("mid", mid + "");
				it.putExtra("grouponid", pid + "");
				startActivity(it);
			}
			break;
		// ptype "2" is passed with the deal id to the review list, the same type number used for
		// collections.
		case R.id.lay_groponcommentmore:
			if (is_data_load) {
				Intent intent = new Intent(GrouponDetailActivity.this,
						GrouponReviewActivity.class);
				intent.putExtra("productid", pid + "");
				intent.putExtra("ptype", "2");
				startActivity(intent);
			}
			break;
		case R.id.title_share:
			if (is_data_load) {
				showShare();
			}

			break;
		case R.id.title_collect:
			collcet();
			break;
		// Opens the map only when render's shop block has set all four strings.
		case R.id.groupon_detail_shop_address:
			if ((lat != null) && (lng != null) && (shopName != null)
					&& (address != null)) {
				Intent mIntent = new Intent(GrouponDetailActivity.this,
						LocationActivity.class);
				mIntent.putExtra("shopid", shopId);
				mIntent.putExtra("lat", lat);
				mIntent.putExtra("lng", lng);
				mIntent.putExtra("shopname", shopName);
				mIntent.putExtra("address", address);
				mIntent.putExtra("tel", tel);
				startActivity(mIntent);
			}
			break;
		case R.id.groupon_detail_shop_tel:
			if (is_data_load) {
				try {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + tel)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// An empty user id means not logged in. The dialog's confirm opens login and closes this
		// screen; otherwise pid and the current price_id go to GrouponCarActivity with request
		// code 1.
		case R.id.groupon_detail_submit:
			if (is_data_load) {
				if (((GartelorApplication) getApplication()).getUserid()
						.equals("")) {
					QDialog dialog = new QDialog(
							GrouponDetailActivity.this);
					dialog
							.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

								@Override
								public void onConfirm(DialogInterface dialog) {
									startActivity(new Intent(
											GrouponDetailActivity.this,
											LoginActivity.class));
									finish();
									dialog.dismiss();
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
					dialog.show("登录提示", "您还没有登录，不能购买商品，现在去登录？");
					return;
				} else {
					Intent i = new Intent(GrouponDetailActivity.this,
							GrouponCarActivity.class);
					Bundle data = new Bundle();
					data.putInt("pid", pid);
					data.putInt("price_id", price_id);
					i.putExtras(data);
					startActivityForResult(i, 1);
				}

			}
			break;
		}
	}

	/**
	 * Shares the deal's title, share URL, msm_title text and thumbnail, all captured in render;
	 * is_data_load gates this call.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(title);
		// 标题的网络链接
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(msm_title);
		// 图片的网络路径
		oks.setImageUrl(picurl);
		oks.setUrl(url);
		// 对这条分享的评论
		oks.setComment("[奇龙网]" + url);
		// 分享此内容的网站名称
		oks.setSite(getString(com.gartelor.libs.R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
	}

	@ViewInjector(click = true, id = R.id.lay_fendian)
	private LinearLayout lay_fendian;
	/**
	 * Set to 1 in render from the configs string lengths and never reset.
	 */
	int timetag = 0;
	int usertag = 0;
	int channeltag = 0;

	/**
	 * Acts only on sub_type 1 entries. For each one it fills the ordinary row with price_vip or
	 * online_price, records the entry id in priceid_bai, and shows the rule text when the response
	 * has one.
	 */
	private void renderPriceChennels() {
		for (int i = 0; i < channelPrices.size(); i++) {
			channelPrice = channelPrices.getJSONObject(i);
			switch (channelPrice.getInteger("sub_type")) {
			case 1:
				final CheckBox cb = new CheckBox(this);
				cb.setText(channelPrice.getString("name")
						+ " ￥"
						+ decimalFormat.format(channelPrice
								.getDoubleValue("prices")));

				cb.setTextColor(getResources().getColor(R.color.gray6));
				cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				cb.setLayoutParams(params);
				if (price_vip.equals("")) {
					tv_putong.setText("￥"
							+ decimalFormat.format(online_price));
				}else {
					tv_putong.setText(price_vip);
				}
				
				priceid_bai=channelPrice.getInteger("id");

				if (rule != null) {
					tv_rule.setVisibility(View.VISIBLE);
					tv_youhui.setVisibility(View.VISIBLE);
					tv_youhui.setText(rule);

				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Level 0 highlights the ordinary row. Levels 1 to 3 highlight the matching tier and make its
	 * price the displayed price, priceid_vip and price_vip.
	 */
	private void renderPriceUsers(JSONArray priceUsers, int level) {

		priceUserTxt0.setText("普通会员：￥" + decimalFormat.format(online_price));
		userpay.setText("￥" + decimalFormat.format(online_price));
		// 没有登录，显示登录按钮
		if (((GartelorApplication) getApplication()).getUserid().equals("")) {

			priceUserLineTxt.setText("点击登录查看我的会员等级！");
			priceUserLineTxt.setTextColor(getResources().getColor(
					R.color.orange));
			priceUserLineTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, LoginActivity.class));
					finish();
				}
			});
		}
		// 设置当前等级
		if (level == 0) {
			priceUserTxt0.setTextColor(getResources().getColor(
					R.color.orange));
			user_tv.setText("普通会员：￥" + decimalFormat.format(online_price));
		}

		for (int i = 0; i < priceUsers.size(); i++) {
			JSONObject user = priceUsers.getJSONObject(i);
			switch (user.getInteger("sub_type")) {
			case 1:
				priceUserTxt1.setText("铜牌会员：￥"
						+ decimalFormat.format(user
								.getDoubleValue("prices")));
				vip1 = user.getDoubleValue("prices");
				if (level == 1) {
					priceUserTxt1.setTextColor(getResources().getColor(
							R.color.orange));
					user_tv.setText("铜牌会员：￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices")));
					priceText.setText("￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices")));
					priceid_vip = user.getInteger("id");// 產品購買id
					price_vip = "￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices"));
				}
				break;
			case 2:
				priceUserTxt2.setText("银牌会员：￥"
						+ decimalFormat.format(user
								.getDoubleValue("prices")));
				vip2 = user.getDoubleValue("prices");
				if (level == 2) {
					priceUserTxt2.setTextColor(getResources().getColor(
							R.color.orange));
					user_tv.setText("银牌会员：￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices")));
					priceText.setText("￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices")));
					priceid_vip = user.getInteger("id");// 產品購買id
					price_vip = "￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices"));
				}
				break;
			case 3:
				priceUserTxt3.setText("金牌会员：￥"
						+ decimalFormat.format(user
								.getDoubleValue("prices")));
				vip3 = user.getDoubleValue("prices");
				if (level == 3) {
					priceUserTxt3.setTextColor(getResources().getColor(
							R.color.orange));
					user_tv.setText("金牌会员：￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices")));
					priceText.setText("￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices")));
					priceid_vip = user.getInteger("id");// 產品購買id
					price_vip = "￥"
							+ decimalFormat.format(user
									.getDoubleValue("prices"));
				}

				break;
			}
			// Each tier's rate is its price divided by online_price times ten, e.g. 80 / 100 * 10
			// gives "8" (80% of the base price). The text is rebuilt after every entry, so the
			// last pass holds all tiers read.
			tv_vipyouhui.setText("会员特权：金牌会员享受"
					+ decimalFormat.format(vip3 / online_price * 10)
					+ "折优惠,银牌会员享受"
					+ decimalFormat.format(vip2 / online_price * 10)
					+ "折优惠,铜牌会员享受"
					+ decimalFormat.format(vip1 / online_price * 10) + "折优惠!");
		}
	}

	/**
	 * Exists only when the time-limited price applies; onDestroy cancels it.
	 */
	private PriceTimeCount price_time_count;

	@Override
	protected void onDestroy() {
		// Cancels the timer so no tick updates views after the activity is destroyed.
		if (price_time_count != null) {
			price_time_count.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Counts down the time-limited price once per second and hides its banner when time runs out.
	 */
	private class PriceTimeCount extends CountDownTimer {

		public PriceTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			price_time_count.cancel();
			priceTimeView.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining seconds into hours, minutes and seconds, e.g. 3725 s is shown
			// as 01, 02 and 05.
			int totalSec = (int) (millisUntilFinished / 1000);

			timerTxt.setText("距结束还有："
					+ format((totalSec / 3600))
					+ "小时"
					+ format(((totalSec % 3600) / 60))
					+ "分"
					+ format(totalSec % 60) + "秒");
		}
	}

	private List<Paylist> pay_list;

	/**
	 * Draws the channel price rows. Drawing also applies the current selection to price_id and
	 * priceText, so a notifyDataSetChanged after a selection change is what updates the order
	 * price.
	 */
	public class PayAdapter extends BaseAdapter {
		private List<Paylist> mData;
		private LayoutInflater mInflater;
		private Context context;
		private TextView tv_payname;
		private TextView tv_paymoney;
		private ImageView iv_cbox;

		public PayAdapter(List<Paylist> listData, Context context) {
			mData = listData;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * clickTemp is the row chosen by the list click and Temp is the row exempt from
		 * unchecking; the defaults -1 and -2 match no position.
		 */
		int clickTemp = -1;
		int Temp = -2;

		/**
		 * Looks up the row views on every call and marks the row from clickTemp or Temp depending
		 * on boolean_check, which the outer activity owns.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = mInflater.inflate(R.layout.paylist_item, null);
			}
			tv_payname = (TextView) v.findViewById(R.id.tv_payname);
			tv_paymoney = (TextView) v.findViewById(R.id.tv_paymoney);
			iv_cbox = (ImageView) v.findViewById(R.id.iv_cbox);
			final Paylist paylist = mData.get(position);
			tv_payname.setText(paylist.getName() + "：");
			tv_paymoney.setText("￥"
					+ decimalFormat.format(paylist.getPrices()));
			// In ordinary-price mode every row except Temp is unchecked, and the selected row no
			// longer sets price_id.
			if (boolean_check) {
				if (Temp != position) {
					iv_cbox
							.setBackgroundResource(R.drawable.check_off);
				}
			} else {
				if (clickTemp == position) {
					iv_cbox
							.setBackgroundResource(R.drawable.check_on);
					price_id = paylist.getId();
					priceText.setText("￥" + decimalFormat.format(paylist.getPrices()));
				} else {
					iv_cbox
							.setBackgroundResource(R.drawable.check_off);
				}
			}

			return v;
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}

		public void checkoff(int position) {
			Temp = position;
		}
	}

	/**
	 * Gson target for one channel price entry, holding its name, price and the id sent as
	 * price_id.
	 */
	public class Paylist {
		private String name;
		private double prices;
		private int id;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public double getPrices() {
			return prices;
		}

		public void setPrices(double prices) {
			this.prices = prices;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}

}
