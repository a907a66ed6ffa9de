/*
 * Loads one group-buy product's order data, lets the user pick a price variant and a quantity,
 * binds a mobile number when needed, and submits a signed order. onCreate sends the first request,
 * and orderHandler hands its reply to render, which fills the product views and picks at most one
 * price source: a timed price, payment-channel prices or member-tier prices. Every price choice
 * goes through setPriceUi, which writes the shared fields price_id, price_max, price_unit and num
 * and then refreshes the picker through updateNumPickerStatus. The submit click sends those fields
 * with a signature built by sign, and a successful save opens the payment screen.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.BaseApi;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.task.InputChecker;
import com.gartelor.platform.task.User;

import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 订单提交类
 * 
 */
public class OrderActivity extends TitleActivity implements OnClickListener {
	/**
	 * Extra keys a caller puts in the launching Intent; they match the injector keys used on pid
	 * and type below.
	 */
	public final static String EXTRA_PID = "pid";
	public final static String EXTRA_TYPE = "type";
	@IntentInjector(key = "pid")
	private int pid;
	/**
	 * render shows payment-channel prices only when type is 1.
	 */
	@IntentInjector(key = "type")
	private int type;

	/**
	 * Kept hidden until render has filled every section, which it makes visible as its last step.
	 */
	@ViewInjector(id = R.id.order_container)
	private View order_container;

	// 页面上商品的信息
	@ViewInjector(id = R.id.groupon_item_intro)
	private TextView groupon_intro;
	@ViewInjector(id = R.id.groupon_item_market_price)
	private TextView groupon_market_price;
	@ViewInjector(id = R.id.groupon_item_img)
	private ImageView groupon_img;
	@ViewInjector(id = R.id.groupon_item_title)
	private TextView groupon_title;

	// 商品标准价格页面
	@ViewInjector(id = R.id.order_unit_price)
	private TextView unit_price;
	@ViewInjector(id = R.id.order_unit_price_desc)
	private TextView unit_price_des;

	// 数量选择器
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	@ViewInjector(id = R.id.order_num_reduce)
	private Button num_reduce;
	@ViewInjector(id = R.id.order_num)
	private TextView num_txt;
	@ViewInjector(id = R.id.order_num_des)
	private TextView num_des;
	@ViewInjector(id = R.id.order_num_add)
	private Button num_add;
	@ViewInjector(id = R.id.order_amount)
	private TextView amount;

	// 时间限制价格
	@ViewInjector(id = R.id.order_price_timer)
	private View price_timer_pannel;
	@ViewInjector(id = R.id.order_price_pannel)
	private View price_pannel;
	@ViewInjector(id = R.id.order_price_timer_price)
	private TextView timer_price;
	@ViewInjector(id = R.id.order_price_timer_txt)
	private TextView timer_txt;

	// 多个支付通道
	@ViewInjector(id = R.id.order_price_channels)
	private View price_channel_pannel;
	@ViewInjector(id = R.id.order_price_channels_line)
	private View price_channel_line;
	@ViewInjector(id = R.id.order_price_channels_arrow)
	private ImageView price_channel_arrow;
	@ViewInjector(id = R.id.order_price_channels_radios)
	private RadioGroup price_channel_radios;

	// 会员专享价格类
	@ViewInjector(id = R.id.order_price_users)
	private View price_user_pannel;
	@ViewInjector(id = R.id.order_price_users_line)
	private View price_user_line;
	@ViewInjector(id = R.id.order_price_users_arrow)
	private ImageView price_users_arrow;
	@ViewInjector(id = R.id.order_price_user_list)
	private View price_user_list;
	@ViewInjector(id = R.id.order_price_users_line_txt)
	private TextView price_user_line_txt;
	@ViewInjector(id = R.id.order_price_user_0)
	private TextView price_user_txt_0;
	@ViewInjector(id = R.id.order_price_user_1)
	private TextView price_user_txt_1;
	@ViewInjector(id = R.id.order_price_user_2)
	private TextView price_user_txt_2;
	@ViewInjector(id = R.id.order_price_user_3)
	private TextView price_user_txt_3;

	// 手机验证部分
	@ViewInjector(id = R.id.order_mobile)
	private TextView mobile_txt;
	@ViewInjector(id = R.id.order_pannel_1)
	private LinearLayout pannel_1;
	@ViewInjector(id = R.id.order_pannel_2)
	private LinearLayout pannel_2;
	@ViewInjector(id = R.id.order_input_mobile)
	private EditText input_mobile;
	@ViewInjector(id = R.id.order_send_auth_code)
	private Button btn_send_auth_code;
	@ViewInjector(id = R.id.order_input_auth_code)
	private EditText input_auth_code;
	@ViewInjector(id = R.id.order_verify_submit)
	private Button btn_verify;
	/**
	 * click = true routes taps on this button to this activity's onClick, which saves the order.
	 */
	@ViewInjector(click = true, id = R.id.order_submit)
	private Button submit;

	// 验证码相关
	@ViewInjector(id = R.id.et_code)
	EditText et_code;
	@ViewInjector(click = true, id = R.id.iv_pic)
	ImageView iv_pic;
	/**
	 * token and token2 belong to the first captcha image; token3 and token4 are remade on each
	 * image tap in onClick.
	 */
	String url, token, token2, token3, token4;

	/**
	 * Reads the order reply in a fixed order: product fields, then stock, then one price section,
	 * then mobile state. The first setPriceUi call sets a default price and quantity from stock,
	 * so the picker is valid even when no price section follows; a later price section overrides
	 * it.
	 */
	private void render(JSONObject data) {
		// 渲染商品部分
		JSONObject groupon = data.getJSONObject("groupon");

		ImageRender.renderThumbNail(groupon.getString("thumb"), groupon_img);
		groupon_title.setText(groupon.getString("title"));
		groupon_intro.setText(groupon.getString("introduce"));
		groupon_market_price.setText(groupon.getString("marketprice"));
		// OR-ing the flag keeps the paint's existing flags while adding strike-through to the
		// market price.
		groupon_market_price.getPaint().setFlags(
				groupon_market_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		online_price = groupon.getDoubleValue("price");
		price_unit = online_price;

		// 获取套餐部分
		JSONObject pay_config = data.getJSONObject("config");
		stock = pay_config.getIntValue("stock");
		price_user_max = stock;
		// An out-of-stock product (stock 0) starts at quantity 0, which disables the picker and
		// submit; otherwise the quantity starts at 1.
		num = price_user_max == 0 ? 0 : 1;
		setPriceUi(0, price_user_max, online_price, "");

		// 初始化控件事件
		num_reduce.setOnClickListener(num_picker_listener);
		num_add.setOnClickListener(num_picker_listener);
		// 渲染限时价格信息
		JSONArray price_times = pay_config.getJSONArray("time");
		// When a time array exists only its first entry is used, and channel and member prices are
		// skipped.
		if (price_times != null) {
			JSONObject price_time = price_times.getJSONObject(0);
			renderPriceTime(price_time, data.getIntValue("now"));
		} else {
			// 渲染多种价格控件
			this.channelPrices = pay_config.getJSONArray("channel");
			if (this.channelPrices != null && this.type == 1) {
				renderPriceChennels();
				// The first channel's price is applied although none of the channel check boxes is
				// checked yet.
				JSONObject channelPrice = channelPrices.getJSONObject(0);
				setPriceUi(
						channelPrice.getInteger("id"),
						channelPrice.getInteger("max"),
						channelPrice.getDoubleValue("prices"),
						channelPrice.getString("name") + "支付特惠"
								+ channelPrice.getString("prices") + "元");
			} else {
				// 渲染会员价格功能
				JSONArray user_prices = pay_config.getJSONArray("user");
				if (user_prices != null) {
					// 获取用户等级
					price_user_max = pay_config.getIntValue("usermax");
					price_user_price = pay_config.getDoubleValue("userprice");
					price_user_priceid = pay_config.getIntValue("userpriceid");

					renderPriceUsers(user_prices, data.getIntValue("userlevel"));
				}
			}
		}
		// 渲染手机相关
		isMobileBinding = data.getBooleanValue("isverifymobile");
		if (isMobileBinding == true) {
			mobile_txt.setText(data.getString("mobile"));
			pannel_2.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
			// With a bound mobile the submit button is shown and enabled only for a quantity above
			// 0; without one it stays hidden until binding succeeds in initMobileVerifyInput.
			if (num > 0) {
				submit.setEnabled(true);
			}
		} else {
			pannel_1.setVisibility(View.VISIBLE);
			initMobileVerifyInput();
		}
		order_container.setVisibility(View.VISIBLE);
	}

	/**
	 * Refreshes the quantity, the total and the buttons from num, price_unit and price_max.
	 * Example: price_unit 12.5 and num 3 show a total of 37.50. With price_max -1 (no limit) the
	 * add button stays enabled at every quantity.
	 */
	private void updateNumPickerStatus() {
		num_txt.setText(String.valueOf(num));
		amount.setText(decimalFormat.format(price_unit * num));
		if (num == 0 || price_max == 0) {
			num_reduce.setEnabled(false);
			num_add.setEnabled(false);
			submit.setEnabled(false);
		} else {
			submit.setEnabled(true);
			num_reduce.setEnabled(true);
			num_add.setEnabled(true);
			// 判断当前数目是否符合提交条件
			if (num == 1) {
				num_reduce.setEnabled(false);
			} else {
				num_reduce.setEnabled(true);
				num_add.setEnabled(true);
				if (num == price_max) {
					num_add.setEnabled(false);
				}
			}
		}
	}

	/**
	 * priceid 0 means no specific price: it falls back to the member price if one was loaded
	 * (price_user_priceid non-zero), else to the online price limited by stock, and the passed
	 * max, price and description are ignored. A non-zero priceid takes the passed values as they
	 * are.
	 */
	private void setPriceUi(int priceid, int max, double price, String priceDes) {
		if (priceid == 0) {
			// 说明用户是默认价格的
			if (this.price_user_priceid == 0) {
				price_id = 0;
				price_max = stock;
				price_unit = online_price;
				priceDes = "";
			} else {
				price_id = price_user_priceid;
				price_max = price_user_max;
				price_unit = price_user_price;
				priceDes = price_user_price_des;
			}
		} else {
			price_id = priceid;
			price_max = max;
			price_unit = price;
		}

		unit_price_des.setText(priceDes);
		unit_price.setText(decimalFormat.format(price_unit));
		// -1 shows no limit text, 0 shows the over-limit text, and any other value shows the
		// maximum count.
		num_des.setText(price_max == -1 ? "" : price_max == 0 ? "已超过购买限制"
				: ("最多可购买" + price_max + "件"));

		// Clamps num to the new limit: a limit of 0 gives 0, a quantity of 0 goes up to 1, a limit
		// of -1 keeps num, otherwise the smaller of the two wins. Example: num 5 with a new max of
		// 3 gives 3; num 0 with max 10 gives 1.
		num = price_max == 0 ? 0 : num == 0 ? 1 : price_max == -1 ? num
				: (price_max < num ? price_max : num);
		updateNumPickerStatus();
	}

	/**
	 * Handles the reply to the grouponbuy request; the progress indicator spans the request, and
	 * render runs only when the base handler's own onSuccess did not leave a logout state.
	 */
	private AuthJsonHandler orderHandler = new AuthJsonHandler(this) {
		public void onSuccess(JSONObject data) {
			super.onSuccess(data);
			if (!isLogout()) {
				render(data);
			}
		}

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}
	};

	/**
	 * Shows the timed price and counts down from now to its end time, both given in seconds by the
	 * reply. Example: an end_time 7200 seconds after now gives a 7,200,000 ms countdown ticking
	 * each second; the int difference is widened to long before the multiply by 1000.
	 */
	private void renderPriceTime(JSONObject price, int timenow) {
		timer_price.setText(price.getString("prices"));
		price_pannel.setVisibility(View.VISIBLE);
		price_timer_pannel.setVisibility(View.VISIBLE);

		int timeend = price.getIntValue("end_time");
		price_time_count = new PriceTimeCount((long) (timeend - timenow) * 1000, 1000);
		price_time_count.start();
		setPriceUi(price.getIntValue("id"), price.getIntValue("max"),
				price.getDoubleValue("prices"), "限时抢购价格"
						+ price.getDoubleValue("prices") + "元");
	}

	/**
	 * Builds one check box per channel price inside the radio group and opens the list; clicking
	 * the header line toggles the list and swaps the arrow icon, with is_channel_list_fload
	 * holding the open state.
	 */
	private void renderPriceChennels() {
		price_channel_line.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (is_channel_list_fload) {
					price_channel_arrow
							.setImageResource(R.drawable.gartelor_arrow_down);
					price_channel_radios.setVisibility(View.GONE);
					is_channel_list_fload = false;
				} else {
					price_channel_arrow
							.setImageResource(R.drawable.gartelor_arrow_up);
					price_channel_radios.setVisibility(View.VISIBLE);
					is_channel_list_fload = true;
				}
			}
		});

		for (int i = 0; i < channelPrices.size(); i++) {
			final JSONObject channelPrice = channelPrices.getJSONObject(i);
			// These are CheckBoxes, not RadioButtons, so the RadioGroup does not make them
			// exclusive; setOnCheckedChangeListener does that by hand.
			final CheckBox btn = new CheckBox(this);
			final int index = i;
			btn.setText(channelPrice.getString("name") + " ￥"
					+ channelPrice.getString("prices"));
			btn.setTextColor(getResources().getColor(R.color.gray7));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			btn.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			price_channel_radios.addView(btn);
			setOnCheckedChangeListener(index, btn);
		}
		price_channel_arrow
				.setImageResource(R.drawable.gartelor_arrow_up);
		price_channel_radios.setVisibility(View.VISIBLE);
		is_channel_list_fload = true;
		price_channel_pannel.setVisibility(View.VISIBLE);
	}

	/**
	 * The channel check box now checked, or null when none is.
	 */
	private CheckBox current_checkbox = null;

	/**
	 * Checking a box first unchecks the previous one, whose own listener then calls setPriceUi(0,
	 * 0, 0, "") and sets current_checkbox to null; only afterwards does this listener store btn
	 * and apply the new channel price, so this order leaves current_checkbox pointing at btn.
	 * Unchecking the only checked box returns to the default price through setPriceUi's priceid 0
	 * branch.
	 */
	private void setOnCheckedChangeListener(final int index, final CheckBox btn) {
		btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (current_checkbox != null) {
						current_checkbox.setChecked(false);
					}
					current_checkbox = btn;
					JSONObject channelPrice = channelPrices
							.getJSONObject(index);
					setPriceUi(channelPrice.getInteger("id"),
							channelPrice.getInteger("max"),
							channelPrice.getDoubleValue("prices"),
							channelPrice.getString("name") + "支付特惠"
									+ channelPrice.getString("prices") + "元");
				} else {
					setPriceUi(0, 0, 0, "");
					current_checkbox = null;
				}
			}
		});
	}

	/**
	 * Open state of the member price list, flipped by each click on its header line.
	 */
	private boolean is_user_list_fload = false;

	/**
	 * Fills one line per member tier from sub_type 1, 2 or 3 and highlights the tier matching
	 * user_level, storing its text in price_user_price_des; level 0 highlights the plain online
	 * price line. The final setPriceUi uses the user price fields loaded by render, so a
	 * userpriceid of 0 falls back to the online price.
	 */
	private void renderPriceUsers(JSONArray user_prices, int user_level) {
		price_user_line.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (is_user_list_fload) {
					price_users_arrow
							.setImageResource(R.drawable.gartelor_arrow_down);
					price_user_list.setVisibility(View.GONE);
					is_user_list_fload = false;
				} else {
					price_users_arrow
							.setImageResource(R.drawable.gartelor_arrow_up);
					price_user_list.setVisibility(View.VISIBLE);
					is_user_list_fload = true;
				}
			}
		});
		price_user_txt_0.setText("普通会员：￥" + decimalFormat.format(online_price));

		if (user_level == 0) {
			price_user_line_txt.setText("普通会员,暂不享受级别特惠");
			price_user_txt_0
					.setTextColor(getResources()
							.getColor(R.color.orange));
			price_user_price_des = "";
		}
		for (int i = 0; i < user_prices.size(); i++) {
			final JSONObject user_price = user_prices.getJSONObject(i);
			// Entries whose sub_type is not 1, 2 or 3 change nothing.
			switch (user_price.getInteger("sub_type")) {
			case 1:
				// 铜牌会员
				price_user_txt_1.setText("铜牌会员：￥" + user_price.getString("prices"));
				if (user_level == 1) {
					price_user_line_txt.setText("铜牌会员,享受"
							+ user_price.getString("prices") + "元特价");
					price_user_line_txt
							.setTextColor(getResources()
									.getColor(
											R.color.orange));
					price_user_txt_1
							.setTextColor(getResources()
									.getColor(
											R.color.orange));
					price_user_price_des = "铜牌会员,享受"
							+ user_price.getString("prices") + "元特价";
				}
				break;
			case 2:
				// 银牌会员
				price_user_txt_2.setText("银牌会员：￥" + user_price.getString("prices"));
				if (user_level == 2) {
					price_user_line_txt.setText("银牌会员,享受"
							+ user_price.getString("prices") + "元特价");
					price_user_line_txt
							.setTextColor(getResources()
									.getColor(
											R.color.orange));
					price_user_txt_2
							.setTextColor(getResources()
									.getColor(
											R.color.orange));
					price_user_price_des = "银牌会员,享受"
							+ user_price.getString("prices") + "元特价";
				}
				break;
			case 3:
				// 金牌会员
				price_user_txt_3.setText("金牌会员：￥" + user_price.getString("prices"));
				if (user_level == 3) {
					price_user_line_txt.setText("金牌会员,享受"
							+ user_price.getString("prices") + "元特价");
					price_user_line_txt
							.setTextColor(getResources()
									.getColor(
											R.color.orange));
					price_user_txt_3
							.setTextColor(getResources()
									.getColor(
											R.color.orange));
					price_user_price_des = "金牌会员,享受"
							+ user_price.getString("prices") + "元特价";
				}
				break;
			}

		}
		setPriceUi(price_user_priceid, price_user_max, price_user_price,
				price_user_price_des);
		price_users_arrow
				.setImageResource(R.drawable.gartelor_arrow_up);
		price_user_list.setVisibility(View.VISIBLE);
		is_user_list_fload = true;
		price_user_pannel.setVisibility(View.VISIBLE);

	}

	private void initMobileVerifyInput() {
		// A random UUID without its dashes is 32 hex characters, so token2 is never empty and the
		// captcha URL is always built.
		this.token = UUID.randomUUID().toString();
		this.token2 = token.replaceAll("-", "");
		if (!token2.equals("")) {
			url = BaseApi.getFullPath("/verifyapi/getVerifyImage?token=")
					+ token2;
			ImageRender.renderThumbNail(url, iv_pic);
		}
		input_mobile.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button follows the mobile check on every edit, while the bind button
				// needs both a valid mobile and an entered code.
				mobile = s.toString();
				isMobileSet = InputChecker.isMobile(mobile);
				btn_send_auth_code.setEnabled(isMobileSet);
				btn_verify.setEnabled(isAuthCodeSet && isMobileSet);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		btn_send_auth_code.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String mob = input_mobile.getEditableText().toString();
				// The signature covers the MOBILE field, the request carries the same number, and
				// the send button is locked right after the call is made rather than when a reply
				// arrives.
				new NewUserApi().smsbingingcode(sign("&MOBILE=" + mob), mob, new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						showMsg(data.getString("msg"));
						// A reply with ret false unlocks the button at once; a failure only shows
						// the message, so the button waits for the 60-second countdown.
						if (!data.getBooleanValue("ret")) {
							unLockSendAuchCodeBtn();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showMsg(content);
					}
				});
				lockSendAuchCodeBtn();
			}
		});
		input_auth_code.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				authCode = s.toString();
				// Four or more characters count as an entered code.
				isAuthCodeSet = s.length() > 3;
				btn_verify.setEnabled(isAuthCodeSet && isMobileSet);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		btn_verify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Uses the code and number last stored by the two text watchers, in the same order
				// in the signed fields as in the call.
				new NewUserApi().bingingmobile(sign("&MOBILECODE=" + authCode + "&NEWMOBILE=" + mobile), mobile, authCode,
						new AuthJsonHandler(OrderActivity.this) {
							@Override
							public void onStart() {
								btn_verify.setText("正在绑定手机..");
								btn_verify.setEnabled(false);
							}

							@Override
							public void onFinish() {
								btn_verify.setText("立即绑定");
								btn_verify.setEnabled(true);
							}

							@Override
							public void onSuccess(JSONObject data) {
								super.onSuccess(data);
								showMsg(data.getString("msg"));
								// On ret false the send button is unlocked so a new code can be
								// requested; on success the bound number is shown, the input panel
								// hides and submit appears, its enabled state left as the number
								// picker set it.
								if (!data.getBooleanValue("ret")) {
									unLockSendAuchCodeBtn();
								} else {
									isMobileBinding = true;
									mobile_txt.setText(mobile);
									pannel_1.setVisibility(View.GONE);
									pannel_2.setVisibility(View.VISIBLE);
									submit.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								showMsg(content);
							}
						});
			}
		});
	}

	/**
	 * 锁定发送按钮
	 */
	private void lockSendAuchCodeBtn() {
		// Moves focus to the code field, blocks edits to the number and starts a 60-second
		// countdown, one tick per second, whose end re-enables sending.
		input_auth_code.requestFocus();
		input_mobile.setEnabled(false);
		btn_send_auth_code.setEnabled(false);
		btn_send_auth_code.setText("重新发送(60)");
		tc = new TimeCount(60000, 1000);
		tc.start();
	}

	/**
	 * 解锁发送按钮
	 */
	private void unLockSendAuchCodeBtn() {
		// tc is null until the first lock, hence the check before cancelling.
		if (tc != null)
			tc.cancel();
		input_mobile.requestFocus();
		input_mobile.setEnabled(true);
		btn_send_auth_code.setEnabled(true);
		btn_send_auth_code.setText("发送验证码");
	}

	// 时间限制价格类
	private class PriceTimeCount extends CountDownTimer {
		public PriceTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			price_time_count.cancel();
			timer_txt.setText("已结束");
		}

		/**
		 * Splits the remaining seconds into padded hours, minutes and seconds. Example: 3725
		 * seconds show as 01, 02 and 05.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			int secondsLeft = (int) (millisUntilFinished / 1000);
			timer_txt.setText("(还剩" + format(secondsLeft / 3600) + "小时"
					+ format((secondsLeft % 3600) / 60) + "分"
					+ format((secondsLeft % 3600) % 60) + "秒)");
		}
	}

	/**
	 * Set from the reply in render and set to true after a successful bind.
	 */
	private boolean isMobileBinding;
	/**
	 * Channel array from the reply; each check box listener reads its entry again by index.
	 */
	private JSONArray channelPrices;

	// 验证码重发倒计时类
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tc.cancel();
			btn_send_auth_code.setText("重新发送");
			input_mobile.setEnabled(true);
			btn_send_auth_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, so 59999 ms shows 59.
			btn_send_auth_code.setText("重新发送(" + millisUntilFinished / 1000
					+ ")");
		}

	}

	private TimeCount tc;
	private double online_price;
	/**
	 * Chosen quantity; it is 0 only when the current limit is 0.
	 */
	private int num = 0;
	/**
	 * Serves both arrows: the reduce guard stops at 1, and the add guard stops at a non-negative
	 * price_max, which also holds when the add button is still enabled at num 1.
	 */
	View.OnClickListener num_picker_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_num_reduce:
				if (1 == num) {
					return;
				}
				num--;
				updateNumPickerStatus();
				break;
			case R.id.order_num_add:
				if ((price_max > -1 && price_max == num)) {
					return;
				}
				num++;
				updateNumPickerStatus();
				break;
			}
		}
	};
	/**
	 * -1 until render reads the stock from the reply.
	 */
	private int stock = -1;
	/**
	 * Purchase limit for the chosen price; -1 means no limit and 0 means nothing can be bought.
	 */
	private int price_max = -1;
	/**
	 * Price id sent with the order; 0 selects the default price.
	 */
	private int price_id = 0;
	private double price_unit;
	private int price_user_max;
	private double price_user_price;
	private int price_user_priceid;
	private String price_user_price_des;

	private PriceTimeCount price_time_count;
	private boolean is_channel_list_fload = false;

	/**
	 * Requests the order data for this pid with quantity 1 and price id 0, signing the same three
	 * fields it sends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("提交订单");
		setNetworkErrorView(findViewById(R.id.network_error));
		OrderApi orderapi = new OrderApi();
		orderapi.grouponbuy(sign("&NUM=1&PID=" + pid + "&PRICEID=0"), pid, 0, orderHandler);
	}

	@Override
	protected void onDestroy() {
		// Stops the timed-price countdown so it no longer updates views after the screen is gone.
		if (price_time_count != null)
			price_time_count.cancel();
		super.onDestroy();
	}

	/** The request signature: the sorted fields between CLIENT_TYPE and USER_TOKEN, then the key. */
	private String sign(String fields) {
		// Joins the fixed fields, the caller's fields and the app's user token, user id and
		// HomeActivity.key with &, then hashes the whole string with MD5Util.getMD5String. Callers
		// pass fields that start with &, so "&NUM=1&PID=7&PRICEID=0" lands right after
		// CLIENT_TYPE=android and before &USER_TOKEN=.
		return MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android" + fields
				+ "&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
	}

	/**
	 * Pads a one-digit number with a leading zero: 5 gives "05", 12 stays "12".
	 */
	private String format(int t) {
		String time = String.valueOf(t);
		if (time.length() == 1) {
			time = "0" + time;
		}
		return time;
	}

	private String mobile = "";
	private String authCode = "";
	private boolean isAuthCodeSet = false;
	private boolean isMobileSet = false;
	/**
	 * Handles order saving: submit is disabled and relabeled while the request runs and restored
	 * when it finishes; a ret true reply opens OrderPayActivity with the returned orderId under
	 * request code 1.
	 */
	private AuthJsonHandler save_order_handler = new AuthJsonHandler(this) {
		/**
		 * 失败时候，提示消息
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
		}

		@Override
		public void onFailure(Throwable error) {
			showMsg(error.getMessage());
		}

		public void onStart() {
			submit.setText("正在提交订单..");
			submit.setEnabled(false);
			super.onStart();
		}

		@Override
		public void onFinish() {
			submit.setText("立即购买");
			submit.setEnabled(true);
			super.onFinish();
		}

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			showMsg(response.getString("msg"));
			if (response.getBooleanValue("ret")) {
				Intent i = new Intent();
				i.putExtra("orderid", response.getIntValue("orderId"));
				i.setClass(OrderActivity.this, OrderPayActivity.class);
				OrderActivity.this.startActivityForResult(i, 1);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 9999 reloads the order data on result 1 and closes on any other result. Any
		// other request code, such as 1 from the payment screen, passes result 1 back to this
		// screen's caller and closes; other results leave the screen open.
		if (requestCode == 9999) {
			if (resultCode == 1) {
				OrderApi orderapi = new OrderApi();
				orderapi.grouponbuy(sign("&NUM=1&PID=" + pid + "&PRICEID=0"), pid, 0, orderHandler);
			} else {
				finish();
			}
		} else {
			if (resultCode == 1) {
				setResult(1);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pic:
			/** 重新渲染验证码 */
			token3 = UUID.randomUUID().toString();
			token4 = token3.replaceAll("-", "");
			String url = BaseApi.getFullPath("/verifyapi/getVerifyImage?token=")
					+ token4;
			ImageRender.renderThumbNail(url, iv_pic);
			et_code.setText("");
			break;
		case R.id.order_submit:
			/** 表单提交代码 */
			new OrderApi().savagrouponorder(sign("&NUM=" + num + "&PID=" + pid + "&PRICEID=" + price_id + "&VOUCHERSID="), pid, price_id, num, "", save_order_handler);
			break;

		}
	}

}
