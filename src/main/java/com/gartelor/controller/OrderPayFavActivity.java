/*
 * Loads the payment details of one order from the server and lets the user pick how to pay:
 * balance, a listed card channel, or both, plus optional community delivery details. onCreate
 * installs the checkbox listeners, and onResume sends the signed request each time the screen
 * resumes. The response handler fills the views and the shared fields. The balance checkbox, the
 * delivery checkbox, the spinner, the text watchers and the card adapter's radio buttons all write
 * into channel, cardChannel, cardid, wall, need_address, isaddress, dis_id and the address fields.
 * Submit validates these fields and next() hands them to OrderNewActivity as string extras. A
 * "success" broadcast closes the screen.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import com.gartelor.platform.task.InputChecker;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Screen where the user chooses the payment method and delivery details for a single order. It
 * implements OnClickListener because the injector wires the back and submit views to onClick when
 * click is true.
 */
public class OrderPayFavActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_ORDER_ID = "orderid";
	@ViewInjector(id = R.id.head_title)
	private TextView $head_title;
	@ViewInjector(id = R.id.head_back, click = true)
	private View $head_back;
	@ViewInjector(id = R.id.order_container)
	private View $container;
	@ViewInjector(id = R.id.order_pay_submit, click = true)
	private Button $submit;
	@ViewInjector(id = R.id.order_pay_no)
	private TextView $no;
	@ViewInjector(id = R.id.order_pay_amount)
	private TextView $amout;
	@ViewInjector(id = R.id.tv_total)
	private TextView tv_total;
	@ViewInjector(id = R.id.order_pay_dis_container)
	private View $dis_container;
	@ViewInjector(id = R.id.order_pay_dis_title)
	private View $dis_title;
	@ViewInjector(id = R.id.order_pay_dis_spiner)
	private Spinner $dis_spinner;
	@ViewInjector(id = R.id.order_pay_dis_address)
	private EditText $dis_address;
	@ViewInjector(id = R.id.order_pay_dis_name)
	private EditText $dis_name;
	@ViewInjector(id = R.id.order_pay_dis_mobile)
	private EditText $dis_mobile;
	@IntentInjector(key = EXTRA_ORDER_ID)
	private int orderId;
	private String token;
	@ViewInjector(id = R.id.balance)
	TextView $balance;
	@ViewInjector(id = R.id.tv_pay)
	TextView tv_pay;
	@ViewInjector(id = R.id.tv_num)
	private TextView tv_num;
	@ViewInjector(id = R.id.cbox)
	CheckBox $check_box;
	/**
	 * balance and qb_pay both come from the response, qb_pay from "amount". The balance checkbox
	 * compares the two to split the payment.
	 */
	double balance;
	double qb_pay;
	@ViewInjector(id = R.id.lay_pay)
	private LinearLayout lay_pay;
	@ViewInjector(id = R.id.tv_cbpay)
	TextView tv_cbpay;
	@ViewInjector(id = R.id.lay_address)
	private LinearLayout lay_address;
	/**
	 * Full order amount. It is shown again as the total when the balance checkbox is cleared.
	 */
	double totalmoney;
	@ViewInjector(id = R.id.cb_address)
	private CheckBox cb_address;
	@ViewInjector(id = R.id.lay_ok)
	private LinearLayout lay_ok;
	private int iswall;
	private SharedPreferences preferences;
	/**
	 * Payment channel to submit. An empty string makes submit refuse. It becomes "0" when the
	 * balance covers the whole amount; otherwise it holds the alias of the chosen card channel.
	 */
	private String channel = "";
	private String cardid = "";
	/**
	 * Last card channel picked in the list, so clearing the balance checkbox can restore it into
	 * channel.
	 */
	private String cardChannel = "";
	private String bindmobile;
	private String pay;
	@ViewInjector(id = R.id.lv_cardlist)
	NewListView lv_cardlist;
	private List<Paychannels> paylist;
	/**
	 * need_address is sent as the "distribution" extra. isaddress says whether the delivery fields
	 * must be validated. Both are set together by the delivery checkbox and the response handler.
	 */
	private int need_address = 0;
	private boolean isaddress = false;
	private String address = "";
	private String name = "";
	private String mobile = "";
	/**
	 * Id of the dislist entry selected in the spinner; it stays 0 if none was selected.
	 */
	private int dis_id = 0;
	private JSONArray dislist;
	/**
	 * 1 when the balance checkbox is checked, else 0; sent as the "wall" extra.
	 */
	private int wall = 0;
	private String paypassword = "";
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	/**
	 * Set in onCreate and cleared in onDestroy only if it still refers to this activity, so a
	 * newer instance is not cleared.
	 */
	private static OrderPayFavActivity instance;
	Context con;
	SharedPreferences.Editor editor;

	/**
	 * Called once from onCreate; onDestroy unregisters the same receiver, so the two must stay
	 * paired.
	 */
	public void registerBR() {
		IntentFilter intentFilter = new IntentFilter("success");
		registerReceiver(mBR, intentFilter);
	}

	private BroadcastReceiver mBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with action "success" closes this screen, whatever its extras.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBR);
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onResume() {
		// Request signature: MD5 over the ordered parameters followed by the app key
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&LAT=" + AreaManager.lat + "&LONG=" + AreaManager.lon + "&NO=2&" + "ORDERID=" + orderId + "&PLAT=android&USER_TOKEN=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
		new OrderApi().favorderinfo(token, orderId, handler);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		$head_title.setText("支付订单");
		setNetworkErrorView(findViewById(R.id.network_error));
		showProgress();
		// Stores the order id and the tag "dian" in the "data" preferences; commit writes them
		// synchronously before the screen continues.
		instance = this;
		con = this;
		preferences = GartelorApplication.getInstance().getSharedPreferences("data", MODE_PRIVATE);
		this.editor = getSharedPreferences("data", MODE_PRIVATE).edit();
		this.editor.putString("wx_orderid", String.valueOf(orderId));
		this.editor.putString("wx_tag", "dian");
		this.editor.commit();
		registerBR();
		$check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Example: amount 50 and balance 20 give cbpay 30, so the labels show 20 from the
				// balance, 30 still due and a total of ¥30; channel is unchanged, so a card must
				// still be picked. If balance is at least the amount, as with 50 and 50, channel
				// becomes "0", the card list hides and the total is ¥0.
				if (isChecked) {
					wall = 1;
					tv_pay.setVisibility(View.VISIBLE);
					double cbpay = qb_pay - balance;
					if (qb_pay > balance) {
						tv_cbpay.setVisibility(View.VISIBLE);
						tv_cbpay.setText("还需支付：" + decimalFormat.format(cbpay) + "元");
						tv_pay.setText("余额支付：" + decimalFormat.format(balance) + "元");
						tv_total.setText("￥" + decimalFormat.format(cbpay));
					} else {
						tv_pay.setText("余额支付：" + pay + "元");
						lv_cardlist.setVisibility(View.GONE);
						channel = "0";
						tv_total.setText("￥0");
					}
				} else {
					// Restores the card channel remembered in cardChannel, which is still "" if no
					// card was clicked, and shows the full amount again.
					wall = 0;
					tv_cbpay.setVisibility(View.GONE);
					tv_pay.setVisibility(View.GONE);
					lv_cardlist.setVisibility(View.VISIBLE);
					channel = cardChannel;
					tv_total.setText("￥" + decimalFormat.format(totalmoney));
				}
			}
		});
		cb_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Shows or hides the delivery fields and keeps need_address and isaddress in step
				// with the checkbox.
				if (isChecked) {
					$dis_container.setVisibility(View.VISIBLE);
					need_address = 1;
					isaddress = true;
				} else {
					$dis_container.setVisibility(View.GONE);
					need_address = 0;
					isaddress = false;
				}
			}
		});
	}

	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			// Passes the error to the single-argument onFailure of the base handler.
			onFailure(error);
		}

		@Override
		public void onSuccess(JSONObject data) {
			Log.i("linky", "详情=" + data);
			// Code 100 means success; any other code shows the server message and closes the
			// screen.
			if (data.getIntValue("code") == 100) {
				JSONObject response = data.getJSONObject("data");
				$no.setText(response.getString("orderno"));
				$amout.setText(response.getString("amount") + "元");
				// The amount is kept three ways: totalmoney and qb_pay for arithmetic, and pay as
				// the raw string shown when the balance covers everything.
				totalmoney = response.getDouble("amount");
				tv_total.setText("￥" + decimalFormat.format(response.getDouble("amount")));
				pay = response.getString("amount");
				$balance.setText(response.getString("balance") + "元");
				balance = response.getDoubleValue("balance");
				qb_pay = response.getDoubleValue("amount");
				// With a positive balance, the balance option appears only if a pay password is
				// set. Otherwise a dialog offers to open ChangePayPasswdActivity, and onResume
				// reloads on return.
				if (balance > 0) {
					if (response.getString("isSetPasswd").equals("false")) {
						QDialog dialog = new QDialog(OrderPayFavActivity.this);
						dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
							@Override
							public void onConfirm(DialogInterface dialog) {
								Intent intent = new Intent();
								intent.setClass(OrderPayFavActivity.this, ChangePayPasswdActivity.class);
								intent.putExtra("paypassword", "false");
								startActivity(intent);
								dialog.dismiss();
							}

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show("设置余额支付密码", "您还没有设置余额支付密码，不能使用余额支付，是否现在去设置支付密码？");
					} else {
						lay_pay.setVisibility(View.VISIBLE);
					}
				}
				bindmobile = response.getString("bindmobile");
				JSONArray paychannels = response.getJSONArray("paychannels");
				// Without a paychannels array the card list is hidden and channel can only be set
				// through the balance checkbox.
				if (paychannels == null) {
					lv_cardlist.setVisibility(View.GONE);
				} else {
					lv_cardlist.setVisibility(View.VISIBLE);
					// Gson turns the JSON array into Paychannels objects. If the conversion
					// throws, the list keeps no adapter.
					try {
						Gson gson = new Gson();
						paylist = gson.fromJson(paychannels.toString(), new TypeToken<List<Paychannels>>() {
							}.getType());
						PayAdapter adapter = new PayAdapter(paylist, con);
						lv_cardlist.setAdapter(adapter);
					} catch (Exception e) {
					}
				}
				// The spinner items are built in dislist order, so a spinner position indexes
				// dislist directly in onItemSelected.
				dislist = response.getJSONArray("dislist");
				if (dislist != null) {
					int l = dislist.size();
					String[] items = new String[l];
					for (int i = 0; i < l; i++) {
						items[i] = dislist.getJSONObject(i).getString("address");
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(OrderPayFavActivity.this, R.layout.w_spinner_item, items);
					adapter.setDropDownViewResource(R.layout.w_spinner_dropdown_item);
					$dis_spinner.setAdapter(adapter);
					$dis_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
							dis_id = dislist.getJSONObject(position).getIntValue("id");
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							$dis_spinner.setSelection(0, true);
						}
					});
					// When a delivery list exists, delivery starts out required and its fields are
					// shown; cb_address can switch it off.
					need_address = 1;
					isaddress = true;
					lay_address.setVisibility(View.VISIBLE);
					$dis_container.setVisibility(View.VISIBLE);
					// These watchers copy each field's text into address, name and mobile on every
					// change, and onClick and next() read those copies.
					$dis_address.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							address = s.toString();
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					$dis_name.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							name = s.toString();
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					$dis_mobile.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							mobile = s.toString();
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
				} else {
					// Only the branch without a delivery list enables submit; the other branch
					// leaves the button as the layout set it.
					$submit.setEnabled(true);
				}
				// The order details become visible only after a successful response.
				$container.setVisibility(View.VISIBLE);
			} else {
				showMsg(data.getString("msg"));
				finish();
			}
		}

		@Override
		public void onFinish() {
			hideProgress();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.order_pay_submit:
				// Nothing proceeds until channel holds a value from the balance checkbox or a card
				// radio.
				if (channel.equals("")) {
					showMsg("请选择支付渠道");
					return;
				}
				// Proceeds when delivery is not required or the delivery fields must be checked.
				// The else branch is reached only when need_address is 1 and isaddress is false,
				// and it asks whether delivery is wanted.
				if (need_address != 1 || isaddress) {
					if (isaddress) {
						// Each failed check opens a dialog. Confirm keeps isaddress true and
						// returns to the form. Cancel turns delivery off and calls next() at once
						// with need_address 0, and the remaining checks are skipped.
						if (address.length() < 1) {
							QDialog dialog = new QDialog(this);
							dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									isaddress = true;
									dialog.dismiss();
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									isaddress = false;
									need_address = 0;
									next();
									dialog.dismiss();
								}
							});
							dialog.showall("提示", "请输入正确的地址！", "继续填写", "取消配送");
							return;
						}
						if (name.length() < 1) {
							QDialog dialog = new QDialog(this);
							dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									isaddress = true;
									dialog.dismiss();
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									isaddress = false;
									need_address = 0;
									next();
									dialog.dismiss();
								}
							});
							dialog.showall("提示", "请输入正确的名字！", "继续填写", "取消配送");
							return;
						}
						// The mobile number must pass InputChecker.isMobile; an empty string
						// reaches this check only if address and name are filled.
						if (!InputChecker.isMobile(mobile)) {
							QDialog dialog = new QDialog(this);
							dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
								@Override
								public void onConfirm(DialogInterface dialog) {
									isaddress = true;
									dialog.dismiss();
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									isaddress = false;
									need_address = 0;
									next();
									dialog.dismiss();
								}
							});
							dialog.showall("提示", "请输入正确的手机号！", "继续填写", "取消配送");
							return;
						}
					}
					next();
				} else {
					QDialog dialog = new QDialog(this);
					dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							// Confirm only sets isaddress, so the next submit runs the field
							// checks above.
							isaddress = true;
							dialog.dismiss();
						}

						@Override
						public void onCancel(DialogInterface dialog) {
							isaddress = false;
							need_address = 0;
							next();
							dialog.dismiss();
						}
					});
					dialog.showall("填写地址提示", "商家支持社区配送服务，是否需要配送？", "填写地址", "不配送");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Passes every choice as a string extra, for example wall "1", distribution "0" and
	 * distributionid "0" when delivery was declined. The address travels under the key "foolr".
	 * This screen stays open until a "success" broadcast arrives.
	 */
	void next() {
		Intent mIntent = new Intent();
		mIntent.setClass(this, OrderNewActivity.class);
		mIntent.putExtra("orderid", String.valueOf(orderId));
		mIntent.putExtra("paytype", channel);
		mIntent.putExtra("wall", String.valueOf(wall));
		mIntent.putExtra("cardid", cardid);
		mIntent.putExtra("distribution", String.valueOf(need_address));
		mIntent.putExtra("distributionid", String.valueOf(dis_id));
		mIntent.putExtra("foolr", address);
		mIntent.putExtra("distruename", name);
		mIntent.putExtra("dismobile", mobile);
		mIntent.putExtra("tag", "dian");
		startActivity(mIntent);
	}

	// 支付渠道
	public class Paychannels {
		public Paychannels() {
			super();
		}

		/**
		 * These fields match the keys of each paychannels JSON entry, since Gson maps them by
		 * name. A cardno of "0" means there is no card number to show.
		 */
		private String channelname;
		private String cardno;
		private String channelalias;
		private String cardid;
		private String logo;

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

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

	// 支付渠道
	public class PayAdapter extends BaseAdapter {
		/**
		 * Checked state of each row, keyed by position as a string. After a radio click only the
		 * clicked position can be true.
		 */
		HashMap<String, Boolean> states = new HashMap<String, Boolean>();
		private List<Paychannels> mData;
		private LayoutInflater mInflater;
		private TextView tv_name;
		private ImageView iv_bark;
		private Context context;

		/**
		 * Keeps the list by reference, so addItem changes the caller's list too.
		 */
		public PayAdapter(List<Paychannels> list, Context context) {
			this.mData = list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Inflates a new row only when no recycled view is given; the lookups below run
				// for both cases.
				view = mInflater.inflate(R.layout.paycatd_item, null);
			}
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			iv_bark = (ImageView) view.findViewById(R.id.iv_bark);
			final Paychannels pay = mData.get(position);
			// A cardno of "0" shows only the channel name; any other value is appended after the
			// card-number label.
			if (pay.getCardno().equals("0")) {
				tv_name.setText(pay.getChannelname());
			} else {
				tv_name.setText(pay.getChannelname() + " 卡尾号" + pay.getCardno());
			}
			ImageRender.newrenderMain(pay.getLogo(), iv_bark);
			final RadioButton radio = (RadioButton) view.findViewById(R.id.btn_cbox);
			// A click stores this row's alias and card id in the activity's channel, cardChannel
			// and cardid. It then sets every known position to false, marks this one with the
			// radio's state and redraws, so the other rows appear unchecked.
			radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					channel = pay.getChannelalias();
					cardChannel = channel;
					cardid = pay.getCardid();
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					states.put(String.valueOf(position), radio.isChecked());
					PayAdapter.this.notifyDataSetChanged();
				}
			});
			boolean res = false;
			// A position with no entry or false is drawn unchecked and recorded as false, so a
			// later click can reset it along with the others.
			if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			} else {
				res = true;
			}
			radio.setChecked(res);
			return view;
		}

		/**
		 * Adds without notifyDataSetChanged, so the row appears only after a later redraw.
		 */
		public void addItem(Paychannels model) {
			mData.add(model);
		}

		/**
		 * Replaces the list and redraws. The position-keyed states map is left unchanged.
		 */
		public void reshData(List<Paychannels> listHi) {
			this.mData = listHi;
			notifyDataSetChanged();
		}
	}
}
