/*
 * Shows an order's payment page and passes the chosen payment method on to the order submission
 * screen. On each resume, the "tag" extra picks one order-info request (quan, tuan, card, mobile
 * or dyq). That request is signed with an MD5 of the query fields plus HomeActivity.key, and the
 * shared handler fills in the order number, amount, wallet balance and payment channel list. The
 * balance check box and the PayAdapter radio buttons both write the shared channel, cardid and
 * wall fields. Submit proceeds only once channel is non-empty, and a "success" broadcast
 * registered in onCreate closes the screen.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class OrderPayActivity extends TitleActivity implements
		View.OnClickListener {

	/**
	 * Intent key whose value the injector stores in orderId as an int; the same id is later sent
	 * on as a string extra.
	 */
	public static final String EXTRA_ORDERID = "orderid";

	@IntentInjector(key = EXTRA_ORDERID)
	private int orderId;

	@ViewInjector(id = R.id.order_pay_no)
	private TextView $no;

	@ViewInjector(id = R.id.order_pay_amount)
	private TextView $amout;

	@ViewInjector(id = R.id.order_container)
	private View $container;

	/**
	 * The server's amount as its raw string; shown unformatted in the balance line when the
	 * balance covers the whole order.
	 */
	private String pay;

	@ViewInjector(id = R.id.order_pay_submit, click = true)
	private Button $submit;

	/**
	 * MD5 signature for the order-info request, rebuilt on every resume so it matches the current
	 * city, location and user token.
	 */
	private String token;

	private SharedPreferences.Editor editor;

	/**
	 * Empty means no payment method is chosen yet, and submit is refused. "0" means the balance
	 * pays everything; any other value is a channel alias picked from the list.
	 */
	private String channel = "";

	private String cardid = "";

	/**
	 * 1 while the balance check box is ticked, otherwise 0; sent to the next screen as the "wall"
	 * extra.
	 */
	private int wall = 0;

	private int iswall;

	private String paypassword = "";

	@ViewInjector(id = R.id.lay_xiangqing)
	private LinearLayout lay_xiangqing;

	@ViewInjector(id = R.id.lay_pay)
	private LinearLayout lay_pay;

	@ViewInjector(id = R.id.cbox)
	CheckBox $check_box;

	@ViewInjector(id = R.id.lay_ok)
	private LinearLayout lay_ok;

	@ViewInjector(id = R.id.balance)
	TextView $balance;

	@ViewInjector(id = R.id.tv_cbpay)
	TextView tv_cbpay;

	@ViewInjector(id = R.id.tv_pay)
	TextView tv_pay;

	@ViewInjector(id = R.id.sum)
	private TextView sum;

	@ViewInjector(id = R.id.tv_total)
	private TextView tv_total;

	@ViewInjector(id = R.id.tv_num)
	private TextView tv_num;

	@ViewInjector(id = R.id.listView)
	NewListView lv_cardlist;

	@ViewInjector(id = R.id.title)
	private TextView title;

	@ViewInjector(id = R.id.price)
	private TextView price;

	@ViewInjector(id = R.id.img)
	private ImageView img;

	SharedPreferences preferences;

	/**
	 * Wallet balance from the last successful response; qb_pay below is the order amount from the
	 * same response.
	 */
	double balance;

	double qb_pay;

	boolean is_set_pay_passwd;

	private List<Paychannels> paylist;
	/**
	 * Shows up to two decimals and drops trailing zeros, so 30.5 prints "30.5" and 30.0 prints
	 * "30".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	
	/**
	 * Full order amount; tv_total goes back to it when the balance box is unticked.
	 */
	double totalmoney;

	/**
	 * Set to 1 when the server returns exactly one payment channel, which makes PayAdapter select
	 * that channel without a click.
	 */
	int bai = 0;
	Context con;

	/**
	 * Any broadcast with action "success" closes this screen through mBR.
	 */
	public void registerBR() {
		IntentFilter filter = new IntentFilter("success");
		registerReceiver(mBR, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver added in onCreate, so each registration is paired with exactly one
		// unregistration.
		unregisterReceiver(mBR);
	}

	@Override
	protected void onResume() {
		// The request runs in onResume rather than onCreate so the amounts, balance and password
		// state reload after returning from another screen, such as the pay-password setup.
		if (getIntent().getStringExtra("tag").equals("quan")) {
			token = MD5Util
					.getMD5String("CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android&LAT=" + AreaManager.lat 
							+ "&LONG=" + AreaManager.lon + "&NO=2&ORDERID="
							+ orderId + "&PLAT=android&USER_TOKEN="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUser_token()
							+ "&USERID="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUserid() + "&"
							+ HomeActivity.key);
			new OrderApi().couponinfo(token, orderId, handler);

		} else if (getIntent().getStringExtra("tag").equals("tuan")) {
			token = MD5Util
					.getMD5String("CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android&LAT=" + AreaManager.lat
							+ "&LONG=" + AreaManager.lon + "&NO=2&ORDERID="
							+ orderId + "&PLAT=android&USER_TOKEN="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUser_token()
							+ "&USERID="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUserid() + "&"
							+ HomeActivity.key);
			new OrderApi().grouponinfo(token, orderId, handler);
		} else if (getIntent().getStringExtra("tag").equals("card")) {
			// Card and mobile top-up orders hide the details block; the other tags keep it.
			lay_xiangqing.setVisibility(View.GONE);
			token = MD5Util
					.getMD5String("CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android&LAT=" + AreaManager.lat
							+ "&LONG=" + AreaManager.lon + "&NO=2&ORDERID="
							+ orderId + "&PLAT=android&USER_TOKEN="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUser_token()
							+ "&USERID="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUserid() + "&"
							+ HomeActivity.key);

			new OrderApi().gascardinfo(token, orderId, handler);

		} else if (getIntent().getStringExtra("tag").equals("mobile")) {
			lay_xiangqing.setVisibility(View.GONE);
			token = MD5Util
					.getMD5String("CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android&LAT=" + AreaManager.lat
							+ "&LONG=" + AreaManager.lon + "&NO=2&ORDERID="
							+ orderId + "&PLAT=android&USER_TOKEN="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUser_token()
							+ "&USERID="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUserid() + "&"
							+ HomeActivity.key);

			new OrderApi().phonechargeinfo(token, orderId, handler);

		} else if (getIntent().getStringExtra("tag").equals("dyq")) {
			token = MD5Util
					.getMD5String("CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android&LAT=" + AreaManager.lat 
							+ "&LONG=" + AreaManager.lon + "&NO=2&ORDERID="
							+ orderId + "&PLAT=android&USER_TOKEN="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUser_token()
							+ "&USERID="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUserid() + "&"
							+ HomeActivity.key);
			new OrderApi().vouchersinfo(token, orderId, handler);

		}else {
			// Any tag outside the five known ones has no request to send, so the screen shows an
			// error and closes.
			showMsg("获取类型失败！");
			finish();
		}

		super.onResume();

	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("支付订单");
		con = OrderPayActivity.this;

		// 注册广播
		registerBR();

		setNetworkErrorView(findViewById(R.id.network_error));

		preferences = getSharedPreferences("data", MODE_PRIVATE);
		
		editor = getSharedPreferences("data", MODE_PRIVATE).edit();
		// The order id and tag are saved with commit, which writes synchronously, so they are
		// already stored before any payment flow reads them back.
		editor.putString("wx_orderid", String.valueOf(orderId));
		editor.putString("wx_tag", getIntent().getStringExtra("tag"));
		editor.commit();

		$check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking splits the amount between balance and the remainder. With qb_pay 50 and
				// balance 20, the balance line shows ￥20 and both the "still to pay" line and the
				// total show ￥30.
				if (isChecked) {
					wall = 1;
					tv_pay.setVisibility(View.VISIBLE);
					double cbpay=0;
					cbpay = qb_pay - balance;

					// When the balance falls short, channel is left as it was, so a list channel
					// must still be chosen for the remaining amount.
					if (qb_pay > balance) {
						
						tv_cbpay.setVisibility(View.VISIBLE);
						tv_cbpay.setText("还需支付：￥"
								+ decimalFormat.format(cbpay));
						
						tv_pay.setText("余额支付：￥" + decimalFormat.format(balance));
						tv_total.setText("￥" + decimalFormat.format(cbpay));
						
					} else {
						tv_pay.setText("余额支付：￥" + pay);
						lv_cardlist.setVisibility(View.GONE);
						// The balance covers everything, so channel becomes "0" and the card list
						// is hidden because no other method is needed.
						channel = "0";
						tv_total.setText("￥0");
					}

				} else {
					wall = 0;
					tv_cbpay.setVisibility(View.GONE);
					// Unticking clears channel, so submit is refused until a method is picked
					// again, and the total returns to the full amount.
					channel = "";
					tv_pay.setVisibility(View.GONE);
					lv_cardlist.setVisibility(View.VISIBLE);
					tv_total.setText("￥" + decimalFormat.format(totalmoney));
				}
			}

		});
	}

	/**
	 * Binds the payment channels to radio rows and keeps one row checked at a time through the
	 * states map.
	 */
	public class PayAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public PayAdapter(List<Paychannels> mData, Context context) {
			this.mData = mData;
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

		private List<Paychannels> mData;
		/**
		 * Checked state per row, keyed by the position as a string; getView fills in false for any
		 * row it has not seen.
		 */
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private TextView tv_name;
		private ImageView iv_bark;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.paycatd_item, null);
			}
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			iv_bark = (ImageView) view.findViewById(R.id.iv_bark);

			final Paychannels pay = mData.get(position);

			tv_name.setText(pay.getChannelname());
			ImageRender.newrenderMain(pay.getLogo(), iv_bark);

			// 给每个item一个对应的boolean值标识，默认false，对应我states的boolean值状态

			final RadioButton radio = (RadioButton) view
					.findViewById(R.id.btn_cbox);
			final RadioButton radio2 = (RadioButton) view
					.findViewById(R.id.btn_cbox2);
			// With a single channel, every bind writes that channel's alias and card id into the
			// activity and shows the second radio in place of the clickable one.
			if (bai == 1) {
				channel = pay.getChannelalias();
				cardid = pay.getCardid();
				radio.setVisibility(View.GONE);
				radio2.setVisibility(View.VISIBLE);

			} else {
				radio.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						channel = pay.getChannelalias();
						cardid = pay.getCardid();

						// Clearing every entry before marking the clicked row, then redrawing,
						// leaves only one radio checked.
						for (String key : states.keySet()) {
							states.put(key, false);
						}
						states.put(String.valueOf(position), radio.isChecked());
						PayAdapter.this.notifyDataSetChanged();
					}
				});

			}
			boolean res = false;

			// A missing entry is treated as unchecked and stored as false, so a recycled row never
			// keeps an old check mark.
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);

			} else
				res = true;

			radio.setChecked(res);

			return view;

		}

		/**
		 * Appends without notifying the list; call notifyDataSetChanged afterwards to redraw.
		 */
		public void addItem(Paychannels model) {
			mData.add(model);
		}

		/**
		 * Replaces the backing list and redraws; the states map keeps its old position keys.
		 */
		public void reshData(List<Paychannels> listHi) {
			this.mData = listHi;
			this.notifyDataSetChanged();

		}

	}

	/**
	 * Closes the page when a "success" broadcast arrives, whatever its extras.
	 */
	private BroadcastReceiver mBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	};

	@Override
	protected void back() {
		// Reports cancellation to any caller that started this screen for a result.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.order_pay_submit:
			// An empty channel means neither the balance box nor a list row has supplied a payment
			// method.
			if (channel.equals("")) {
				showMsg("请选择支付渠道");
				return;
			}
			Intent mIntent = new Intent();
			mIntent.setClass(OrderPayActivity.this, OrderNewActivity.class);
			// The next screen receives the order id as a string, the channel as "paytype" and the
			// wall flag as "0" or "1". This screen stays open until the "success" broadcast
			// arrives.
			mIntent.putExtra("orderid",
					String.valueOf(orderId));
			mIntent.putExtra("paytype", channel);
			mIntent.putExtra("wall", String.valueOf(wall));
			mIntent.putExtra("cardid", cardid);
			// Delivery fields are always sent with fixed values: distribution "0" and empty
			// strings for the rest.
			mIntent.putExtra("distribution", "0");
			mIntent.putExtra("distributionid", "");
			mIntent.putExtra("foolr", "");
			mIntent.putExtra("distruename", "");
			mIntent.putExtra("dismobile", "");
			mIntent.putExtra("tag", getIntent().getStringExtra("tag"));
			startActivity(mIntent);

			break;
		}

	}

	/**
	 * Shared by all five order-info requests; a progress indicator shows from start to finish, and
	 * a successful response fills the whole page.
	 */
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			onFailure(error);
		}

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}

		@Override
		public void onSuccess(JSONObject data) {
			int code = data.getIntValue("code");
			String msg = data.getString("msg");
			// Any code other than 100 is treated as an error: the server's message is shown and
			// the page closes.
			if (code != 100) {
				showMsg(msg);
				finish();
			} else {
				JSONObject oData = data.getJSONObject("data");
				Log.i("linky", "订单=" + data);

				$no.setText(oData.getString("orderno"));
				$amout.setText(oData.getString("amount"));
				// The amount is stored three ways: totalmoney for resetting the total, qb_pay for
				// the balance split, and pay as the raw string.
				totalmoney=oData.getDouble("amount");
				tv_total.setText("￥"+decimalFormat.format(oData.getDouble("amount")));
				pay = oData.getString("amount");// 总价

				$balance.setText(oData.getString("balance") + "元"); // 余额

				balance = oData.getDoubleValue("balance"); // 余额

				qb_pay = oData.getDoubleValue("amount");// 总价

				is_set_pay_passwd = oData.getBooleanValue("iswallectsetpasswd");

				// The balance section appears only when the balance is positive and the response's
				// isSetPasswd is not the string "false".
				if (balance > 0) {
					// Without a payment password the balance cannot be used, so a dialog offers to
					// open the password setup screen instead of showing the balance section.
					if (oData.getString("isSetPasswd").equals("false")) {
						QDialog dialog = new QDialog(OrderPayActivity.this);
						dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
							@Override
							public void onConfirm(DialogInterface dialog) {
								Intent intent = new Intent();
								intent.setClass(OrderPayActivity.this,
										ChangePayPasswdActivity.class);
								intent.putExtra("paypassword", "false");
								startActivity(intent);
								dialog.dismiss();
							}

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show("设置余额支付密码", "您还没有设置余额支付密码，不能使用余额支付，是否现在去"
								+ "设置支付密码？");
					} else {
						lay_pay.setVisibility(View.VISIBLE);
					}
				}

				// A missing paychannels array hides the list, leaving the balance as the only way
				// to pay.
				JSONArray paychannels = oData.getJSONArray("paychannels");
				if (paychannels == null) {
					lv_cardlist.setVisibility(View.GONE);
				} else {
					lv_cardlist.setVisibility(View.VISIBLE);
					try {
						if (paychannels.size() == 1) {
							bai = 1;
						}
						Gson gson = new Gson();

						// Gson maps each array element onto Paychannels by matching field names;
						// if parsing fails the exception is ignored and no new adapter is set.
						paylist = gson.fromJson(paychannels.toString(),
								new TypeToken<List<Paychannels>>() {
								}.getType());
						PayAdapter adapter = new PayAdapter(paylist,
								OrderPayActivity.this.con);

						lv_cardlist.setAdapter(adapter);

					} catch (Exception e) {
					}
				}
				if ($check_box.isChecked()) {
					// Apply the checked balance box again to the reloaded amounts.
					$check_box.setChecked(false);
					$check_box.setChecked(true);
				}
				// The main container stays hidden until the order data and channels are bound.
				$container.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Holds one payment channel from the server; channelalias becomes the paytype extra and cardid
	 * is passed along with it.
	 */
	public class Paychannels {

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		private String channelname; // 支付方式名称
		private String cardno; // 卡号
		private String channelalias; // 支付渠道
		private String logo; /* 支付方式的LOGO图标 */
		private String cardid;// 银行卡的ID

		public String getChannelname() {
			return channelname;
		}

		public void setChannelname(String channelname) {
			this.channelname = channelname;
		}

		public String getCardno() {
			return cardno;
		}

		public void setCardno(String cardno) {
			this.cardno = cardno;
		}

		public String getChannelalias() {
			return channelalias;
		}

		public void setChannelalias(String channelalias) {
			this.channelalias = channelalias;
		}

		public String getCardid() {
			return cardid;
		}

		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

	}

}
