/*
 * Shows one voucher's detail screen and lets the user pick a price option before going on to buy
 * it. onCreate reads the voucher id and an optional branch id from the intent, then couponshow
 * sends a signed request. On success, detail fills the views, the share fields, the price-option
 * list and the comments. onClick and the list's item listener share price_id, boolean_check and
 * the adapter's selection indexes. Those values decide which price is shown and which price_id is
 * passed to the purchase and picture-detail screens.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.crypt.MD5Util;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.FavReviewListItem;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *        类说明：
 *               代金券详情页面
 */
public class QuanDetailActivity extends BaseActivity implements View.OnClickListener {
	Context context;
	PayAdapter adapter;
	// 获取界面控件实例化
	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInjector(click = true, id = R.id.ib_back)
	private ImageButton ib_back;
	@ViewInjector(id = R.id.iv_img)
	private ImageView iv_img;
	@ViewInjector(id = R.id.tv_qtime)
	public TextView tv_qtime;
	@ViewInjector(id = R.id.tv_hdtime)
	public TextView tv_hdtime;
	@ViewInjector(id = R.id.tv_subtitle)
	private TextView tv_subtitle;
	@ViewInjector(id = R.id.tv_rule)
	private TextView tv_rule;
	@ViewInjector(id = R.id.tv_price)
	private TextView tv_price;
	@ViewInjector(id = R.id.tv_count)
	private TextView tv_count;
	@ViewInjector(id = R.id.tv_detail_price)
	private TextView tv_detail_price;
	@ViewInjector(id = R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInjector(id = R.id.tv_address)
	private TextView tv_address;
	@ViewInjector(id = R.id.tv_km)
	private TextView tv_km;
	@ViewInjector(id = R.id.tv_favcomment)
	private TextView tv_favcomment;
	@ViewInjector(id = R.id.tv_nocomet)
	private TextView tv_nocomet;
	@ViewInjector(id = R.id.tv_putong)
	private TextView tv_putong;
	@ViewInjector(click = true, id = R.id.lay_pic)
	private LinearLayout lay_pic;
	@ViewInjector(click = true, id = R.id.lay_favcommentmore)
	private LinearLayout lay_favcommentmore;
	@ViewInjector(click = true, id = R.id.lay_shop_address)
	private LinearLayout lay_shop_address;
	@ViewInjector(id = R.id.lay_favcommentlist)
	private LinearLayout lay_favcommentlist;
	@ViewInjector(id = R.id.iv_putong)
	private ImageView iv_putong;
	@ViewInjector(click = true, id = R.id.lay_putong)
	private LinearLayout lay_pt;
	@ViewInjector(click = true, id = R.id.lay_city)
	private LinearLayout lay_city;
	@ViewInjector(click = true, id = R.id.btn_submit)
	private TextView btn_submit;
	@ViewInjector(id = R.id.lay_hui)
	private LinearLayout lay_hui;
	@ViewInjector(click = true, id = R.id.tv_tel)
	private ImageView tv_tel;
	@ViewInjector(click = true, id = R.id.iv_share)
	private ImageView iv_share;
	@ViewInjector(id = R.id.lv_pay)
	NewListView lv_pay;
	/**
	 * Formats prices with at most two decimals and no trailing zeros; 12.0 prints as "12" and
	 * 3.456 as "3.46".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");// 价格格式，最多保留2位小数

	String shopid, tel;// 商家id,商家tel
	private String price;// 售价
	private int couponid;// 代金券id
	/**
	 * Stays empty unless the intent carries a branch id; it is used both in the signed string and
	 * in the request.
	 */
	private String shop_id = "";// 分店id如果存在

	/**
	 * Set only by the success callback, so onFinish can tell that no usable response arrived.
	 */
	JSONObject info = null;
	private String url = "";// 代金券分享url
	private String msm_title = "";// 分享文本
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * "0" marks the regular price; PayAdapter.getView replaces it with the id of the selected
	 * channel row.
	 */
	String price_id = "0";
	/**
	 * Starts at 2, so the address tap opens FavHomeActivity unless the nearshop block sets another
	 * type.
	 */
	int isauth = 2;// 商家认证情况
	/**
	 * True after the regular-price row is tapped; PayAdapter then draws every channel row
	 * unchecked.
	 */
	boolean boolean_check = false;
	/**
	 * Set only when the whole nearshop block parses, and the address tap checks it before reading
	 * shopid.
	 */
	boolean boolean_nearshop = false;
	private String title;// 分享标题
	private String pic;// 图片
	private String ordertype;// 交易类型

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// 设置网络错误视图
		setNetworkErrorView(findViewById(R.id.network_error));

		context = this;
		// 代金券id
		couponid = Integer.valueOf(getIntent().getStringExtra("couponid"));
		try {
			// 如果分店id存在就赋值
			String s_id = getIntent().getStringExtra("shopid");
			if (s_id != null) {
				shop_id = s_id;
			}
		} catch (Exception e) {
			shop_id = "";
		}
		// Runs before the item listener is set, but the adapter only exists once detail has parsed
		// a channel array.
		couponshow();
		// 注册sdk
		ShareSDK.initSDK(QuanDetailActivity.this);

		// 支付选择事件
		lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing the regular-price flag lets getView draw the tapped row as checked and
				// copy its id and price.
				boolean_check = false;
				// 调用适配器设置值
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				iv_putong.setBackgroundResource(R.drawable.check_off);

			}
		});
	}

	private String token;

	/**
	 * @简述 请求代金券显示接口
	 */
	void couponshow() {
		// 拼接token值
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&COUPONID="
				+ couponid + "&LAT=" + AreaManager.lat + "&LONG=" + AreaManager.lon + "&SHOPID=" + shop_id + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);

		// 请求代金券显示数据
		new ShopNewApi().couponshow(token, couponid, shop_id, new GartelorJsonHttpResponseHandler() {

			@Override
			// 成功
			public void onSuccess(JSONObject response) {
				info = response;
				// Any code other than 100 shows the server message and closes the screen instead
				// of filling it.
				if (response.getIntValue("code") != 100) {
					showMsg(response.getString("msg"));
					finish();
				} else {
					detail(response);
				}
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				hideProgress();

				// Closes the screen when no success response arrived, for example after a network
				// failure.
				if (info == null) {
					showMsg("暂无数据");
					finish();
				}
			}

		});
	}

	/**
	 * 
	 *      方法说明：
	 *             填充界面数据
	 * @param response
	 */
	private void detail(JSONObject response) {
		// This local shadows the field and holds only the "data" object.
		JSONObject info;
		try {
			info = response.getJSONObject("data");
			// 填充支付方式
			try {
				JSONObject favpayinfo = info.getJSONObject("favpayinfo");
				JSONArray channel = favpayinfo.getJSONArray("channel");
				Log.i("linky", "channel=" + channel);
				if (channel != null) {
					lay_hui.setVisibility(View.VISIBLE);
					// json数组转换成list集合
					Gson gson = new Gson();
					// Gson fills each Paylist by field name, reading id, name and prices from
					// every channel element.
					pay_list = gson.fromJson(channel.toString(), new TypeToken<List<Paylist>>() {
					}.getType());
					adapter = new PayAdapter(pay_list, context);
					lv_pay.setAdapter(adapter);
				}
			} catch (Exception e) {

			}

			// 取得交易类型
			ordertype = info.getString("type");
			// 初始化图片
			ImageRender.newrenderMain(info.getString("imgurl"), iv_img);
			tv_title.setText(info.getString("title"));
			tv_count.setText("查看全部" + info.getString("count") + "家通用店铺");
			tv_subtitle.setText(info.getString("subtitle"));

			msm_title = info.getString("subtitle");// 获取分享文本
			url = info.getString("shareurl");// 获取分享url
			pic = info.getString("imgurl");// 获取分享图片路径
			title = info.getString("title");// 获取分享标题

			// 库存不足提醒
			if ((info.getString("stock")).equals("0")) {
				btn_submit.setEnabled(false);
				btn_submit.setText("库存不足");
			}
			// 是否下架
			try {
				Log.i("linky", "isbuy=" + info.getIntValue("isbuy"));
				if (info.getIntValue("isbuy") == 0) {
					btn_submit.setText("商品已下架");
					btn_submit.setEnabled(false);
				}
			} catch (Exception e) {
				
			}
			
			tv_putong.setText("￥"
					+ decimalFormat.format(info.getDoubleValue("sellprice")));

			// Times arrive in seconds and are multiplied by 1000 for Date. An end value of 0 or
			// less shows the long-term label instead of a range.
			long s = info.getLongValue("starttime");
			long t = info.getLongValue("endtime");
			long hdstart = info.getLongValue("uptime");
			long hdend = info.getLongValue("offtime");
			// 判断有效时间是否返回长期
			if (t > 0) {
				t *= 1000;
				s *= 1000;
				tv_qtime.setText("券有效期:" + df.format(new Date(s)) + "至"
						+ df.format(new Date(t)));
			} else {
				tv_qtime.setText("长期");
			}
			// 判断活动时间是否为长期
			if (hdend > 0) {
				hdend *= 1000;
				hdstart *= 1000;
				tv_hdtime
						.setText("活动时间:" + df.format(new Date(hdstart)) + "至"
								+ df.format(new Date(hdend)));
			} else {
				tv_hdtime.setText("长期");
			}

			tv_rule.setText("活动规则:\n" + info.getString("rule"));
			tv_price.setText("￥"
					+ decimalFormat.format(info.getDoubleValue("sellprice"))
					+ "    ");
			tv_detail_price.setText("￥"
					+ decimalFormat.format(info.getDoubleValue("marketprice")));

			// 删除线
			tv_detail_price.getPaint().setFlags(
					tv_detail_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// Kept as the formatted regular price so tapping the regular row can restore it in
			// tv_price.
			price = decimalFormat.format(info.getDoubleValue("sellprice"));

		} catch (Exception e) {
			return;
		}

		try {
			// 附近店铺信息
			JSONObject nearshop = info.getJSONObject("nearshop");
			tv_shop_name.setText(nearshop.getString("subject"));
			tv_address.setText(nearshop.getString("address"));
			tv_km.setText(AreaManager.getInstance().countDistance(
					nearshop.getDoubleValue("map_row"),
					nearshop.getDoubleValue("map_column")));

			// When tel is an empty string the mobile number is dialled instead.
			if (!(nearshop.getString("tel")).equals("")) {
				tel = nearshop.getString("tel");
			} else { // 如果没有电话就取手机号
				tel = nearshop.getString("mobile");
			}
			shopid = nearshop.getString("shopid");// 取得商家id
			isauth = nearshop.getIntValue("type");// 是否认证
			boolean_nearshop = true;
		} catch (Exception e) {
		}
		// 评论信息
		try {
			JSONObject commentlist = info.getJSONObject("commentlist");
			// With a total of 3 the more-comments row is hidden; with 4 it reads "view all 4".
			if (commentlist.getIntValue("total") < 4) { // 少于4条隐藏查看更多评论
				lay_favcommentmore.setVisibility(View.GONE);
			} else {
				tv_favcomment.setText("查看全部"
						+ commentlist.getIntValue("total") + "条评价");
			}
			JSONArray list = commentlist.getJSONArray("list");
			if (list == null) {
				tv_nocomet.setVisibility(View.VISIBLE);
			} else {
				lay_favcommentlist.removeAllViews();
				// Each review view is followed by a TextView one pixel high, used as a divider.
				for (int i = 0, l = list.size(); i < l; i++) {
					FavReviewListItem holder = new FavReviewListItem();
					holder.create(this);
					holder.setViews(list.getJSONObject(i));

					TextView line = new TextView(this);
					line.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
					line.setHeight(1);
					lay_favcommentlist.addView(holder.getConvertView());
					lay_favcommentlist.addView(line);
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_share:
			showShare();
			break;
		case R.id.lay_favcommentmore:
			Intent t = new Intent(QuanDetailActivity.this,
					GrouponReviewActivity.class);
			// 去到评论列表
			t.putExtra("productid", String.valueOf(couponid));
			// The review screen gets the voucher id plus a fixed type value.
			t.putExtra("ptype", "4");
			startActivity(t);
			break;
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_submit:
			// 进入详情页面点击提交按钮,进入提交页面
			if (((GartelorApplication) getApplication()).getUserid().equals("")) {
				QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						startActivity(new Intent(QuanDetailActivity.this,
								LoginActivity.class));
						dialog.dismiss();
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("登录提示", "您还没有登录，不能购买商品，现在去登录？");

			} else {
				Intent mIntent = new Intent(QuanDetailActivity.this,
						QuanCarActivity.class);
				// Passes the chosen option, either "0" for the regular price or a channel id,
				// together with the type read in detail.
				mIntent.putExtra("price_id", price_id);
				mIntent.putExtra("ordertype", ordertype);
				mIntent.putExtra("couponid", String.valueOf(couponid));// 传送卷id到提交界面
				startActivity(mIntent);
			}
			break;
		case R.id.lay_putong:
			boolean_check = true;
			price_id = "0";
			iv_putong
					.setBackgroundResource(R.drawable.check_on);
			// -10 matches no list position, so on redraw every channel row falls into the
			// unchecked branch.
			adapter.checkoff(-10);
			adapter.notifyDataSetChanged();
			tv_price.setText("￥" + price + "    ");
			break;
		case R.id.lay_pic:// 图文详情
			Intent pic = new Intent();
			pic.setClass(QuanDetailActivity.this, QuanPicDetailActivity.class);
			pic.putExtra("couponid", String.valueOf(couponid));
			pic.putExtra("price_id", price_id);
			// Sends the price text as currently shown, so the picture-detail screen reflects
			// whichever option is selected.
			pic.putExtra("tv_price", tv_price.getText().toString());
			startActivity(pic);
			break;
		case R.id.lay_shop_address:
			if (!boolean_nearshop) {
				showMsg("暂无附近店铺信息");
			} else {
				// With type 2 the shop id is passed as a string; otherwise it is parsed to an
				// Integer for ShopDetailActivity.
				if (isauth == 2) {
					Intent intent = new Intent(this, FavHomeActivity.class);
					intent.putExtra("shopId", shopid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, ShopDetailActivity.class);
					intent.putExtra("shopId", Integer.valueOf(shopid));
					startActivity(intent);
				}
			}
			break;
		case R.id.tv_tel:
			try {
				// Opens the dialer with the number pre-filled rather than placing the call; a
				// failure to start it is only logged.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + tel)));
			} catch (Exception ex) {
				ex.printStackTrace();

			}
			break;
		case R.id.lay_city:
			Intent i = new Intent();
			i.setClass(QuanDetailActivity.this, QuanFendianActivity.class);
			i.putExtra("couponid", String.valueOf(couponid));
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出一键分享界面
	 */
	private void showShare() {
		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		// 设置分享参数
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// All share values come from detail, so before a successful load the title and image are
		// null and the url is empty.
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(msm_title);
		oks.setImagePath(pic);
		oks.setImageUrl(pic);
		oks.setUrl(url);
		// 自定义分享文本
		String text = "[示例网]" + url;

		oks.setComment(text);

		oks.setSite(getString(com.gartelor.libs.R.string.app_name));// 分享此内容的网站名称

		oks.setSiteUrl(url);// 分享此内容的网站地址

		// 启动分享GUI
		oks.show(this);
	}

	/****************** 这里填充支付方式 ****************************/

	public class PayAdapter extends BaseAdapter {
		/**
		 * clickTemp is the tapped channel position and Temp is the position excluded when the
		 * regular row is checked. Their starting values of -1 and -2 match no row.
		 */
		int clickTemp = -1;
		int Temp = -2;

		private Context context;
		private LayoutInflater mInflater;
		private List<Paylist> mData;
		/**
		 * These holders are reassigned in every getView call, so they only ever point into the row
		 * currently being bound.
		 */
		private ImageView iv_cbox;
		private TextView tv_paymoney, tv_payname;

		public PayAdapter(List<Paylist> list, Context context) {
			mData = list;
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.paylist_item, null);
			}
			tv_payname = (TextView) view.findViewById(R.id.tv_payname);
			tv_paymoney = (TextView) view.findViewById(R.id.tv_paymoney);
			iv_cbox = (ImageView) view.findViewById(R.id.iv_cbox);

			final Paylist list = mData.get(position);

			tv_payname.setText(list.getName() + "：");
			tv_paymoney.setText("￥" + decimalFormat.format(list.getPrices()));
			// In regular mode every row other than Temp is drawn unchecked. Since Temp is set to
			// -10, that means all rows.
			if (boolean_check) {
				if (Temp != position) {
					iv_cbox.setBackgroundResource(R.drawable.check_off);
				}
			} else {
				// Drawing the selected row also writes price_id and tv_price, so the selection
				// takes effect when the list redraws after notifyDataSetChanged.
				if (clickTemp == position) {
					iv_cbox.setBackgroundResource(R.drawable.check_on);
					price_id = list.getId();
					tv_price.setText("￥" + decimalFormat.format(list.getPrices()));

				} else {
					iv_cbox.setBackgroundResource(R.drawable.check_off);
				}
			}

			return view;
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}

		public void checkoff(int position) {
			Temp = position;
		}
	}

	private List<Paylist> pay_list;

	/**
	 * Holds one price option as read from the channel array; id is what gets sent on as price_id.
	 */
	public class Paylist {
		private String id, name;
		private double prices;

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

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

}
