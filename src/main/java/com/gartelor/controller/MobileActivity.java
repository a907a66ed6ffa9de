/*
 * Runs a phone top-up screen with two tabs: one to buy credit, one to list past top-up orders.
 * loadData fills the amount grid, the saved-number list and notices. Tapping a grid cell makes
 * MyAdapter's binding call payData, which either sets priceid at once or shows payment channels in
 * PayAdapter. The confirm button calls checkPhonecharge, then buy, which opens
 * MobileorderActivity. The adapters and requests share activity fields (id, priceid, rycid,
 * boolean_ryc, boolean_check), so the order in which views are bound and callbacks return decides
 * what is sent. Each request signs its parameters with an MD5 token.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler.GartelorPage;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.MobilelogListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.ReflashPagerListView.ReflashPagerListener;
import com.gartelor.util.NewGridView;
import com.gartelor.util.NewListView;
import com.gartelor.widget.JSONArrayAdapter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Serves as its own click handler for the injected views flagged click = true, and as the paging
 * listener of the order-log list.
 */
public class MobileActivity extends BaseActivity implements OnClickListener,
		ReflashPagerListener {

	@ViewInjector(id = R.id.lv_log)
	private ReflashPagerListView lv_log;
	Context context;
	@ViewInjector(id = R.id.lv_pay)
	NewListView lv_pay;
	@ViewInjector(id = R.id.lay_putong, click = true)
	private LinearLayout lay_putong;
	@ViewInjector(id = R.id.lay_mobile, click = true)
	private LinearLayout lay_mobile;
	@ViewInjector(id = R.id.lay_hui)
	private LinearLayout lay_hui;
	@ViewInjector(id = R.id.left_orange)
	private View left_orange;
	@ViewInjector(id = R.id.right_orange)
	private View right_orange;
	@ViewInjector(id = R.id.lay_log, click = true)
	private LinearLayout lay_log;
	@ViewInjector(id = R.id.et_money)
	private EditText et_money;
	@ViewInjector(id = R.id.iv_del, click = true)
	private ImageView iv_del;
	@ViewInjector(id = R.id.et_mobileno)
	private EditText et_mobileno;
	@ViewInjector(id = R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInjector(id = R.id.tv_log)
	private TextView tv_log;
	@ViewInjector(id = R.id.lv_cards)
	NewListView lv_cards;
	@ViewInjector(id = R.id.lay_money)
	private LinearLayout lay_money;
	@ViewInjector(id = R.id.iv_putong)
	private ImageView iv_putong;

	@ViewInjector(id = R.id.sv_view)
	private ScrollView sv_view;
	@ViewInjector(id = R.id.tv_note)
	private TextView tv_note;
	@ViewInjector(id = R.id.tv_mobileno)
	private TextView tv_mobileno;
	@ViewInjector(id = R.id.tv_putong)
	private TextView tv_putong;

	@ViewInjector(id = R.id.lay_note)
	private LinearLayout lay_note;
	/**
	 * Saved phone numbers parsed from the mobilelist block of the charge-info response; they back
	 * CardAdapter.
	 */
	private List<mobilenolist> card_list;
	/**
	 * Amount options parsed by Gson from the charge-info list; they back MyAdapter, which is
	 * rebuilt on each loadData.
	 */
	private List<Moneylist> moneylist;
	MyAdapter adapter;
	CardAdapter adapter2;
	PayAdapter adapter3;
	private String token;
	/**
	 * Payment channels from payData; they back PayAdapter, created only when the config response
	 * has a channel array.
	 */
	private List<Paylist> pay_list;
	@ViewInjector(id = R.id.tv_tishi)
	private TextView tv_tishi;
	@ViewInjector(id = R.id.wv_tishi)
	private WebView wv_tishi;
	/**
	 * Price option sent as PRICEID by buy. Set to "" when the amount or plain price changes;
	 * filled by payData or by PayAdapter's binding of the tapped row.
	 */
	String priceid = "";
	String tk_url = "";
	/**
	 * Product id sent as ID or PID. MyAdapter sets it from the selected cell; the confirm button
	 * sets it to rycid when an amount is typed. It stays 0 until one of these runs.
	 */
	int id = 0;
	String mobileno;
	String money;
	boolean one = false;
	/**
	 * True after the plain-price row is tapped; it makes PayAdapter draw every row unchecked and
	 * stop assigning priceid.
	 */
	boolean boolean_check = false;
	// 是否手动输入
	boolean boolean_ryc = false;

	@ViewInjector(id = R.id.gv_money)
	NewGridView gv_money;
	/**
	 * Id of the list item whose ptype is 2; used as the product id when the user types an amount.
	 */
	int rycid;
	@ViewInjector(id = R.id.cb_cbox)
	private CheckBox cb_cbox;
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;
	@ViewInjector(click = true, id = R.id.head_back)
	private View $head_back;
	@ViewInjector(click = true, id = R.id.tv_tiaokuan)
	private TextView tv_tiaokuan;
	@ViewInjector(id = R.id.tv_guishu)
	private TextView tv_guishu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The network error view must be set before loadData starts its first request.
		setNetworkErrorView(findViewById(R.id.network_error));
		context = this;
		lv_log.setAdapter(new JSONArrayAdapter(this, MobilelogListItem.class));
		// Registers this activity for the onReload, onRefresh and onPageing callbacks, all of
		// which call listData.
		lv_log.setOnReflashPagerListener(this, this);
		loadData();

		et_money.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lay_hui.setVisibility(View.GONE);
				boolean_ryc = true;
			}
		});
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing an amount drops any grid or channel choice: priceid is cleared, the
				// channel panel hides, and ryc(-10) makes every cell draw gray, since no position
				// equals -10.
				if (s.toString().length() > 0) {
					lay_hui.setVisibility(View.GONE);
					priceid = "";
					boolean_ryc = true;
					// adapter is created only when a loadData response arrives, so this watcher
					// relies on that response having come back first.
					adapter.ryc(-10);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_mobileno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean_ryc = true;
			}
		});

		et_mobileno.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The delete icon shows only while the number field has text.
				if (s.toString().length() > 0) {
					iv_del.setVisibility(View.VISIBLE);
				} else {
					iv_del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// A transparent selector hides the default highlight; MyAdapter draws the selected cell
		// with its own backgrounds.
		gv_money.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_money.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				one = true;
				// Leaving typed-amount mode lets MyAdapter draw the tapped cell as selected.
				// setSeclection also resets loadedTemp, so the next binding of that cell runs
				// payData.
				boolean_ryc = false;
				adapter.setSeclection(arg2);
				adapter.notifyDataSetChanged();

			}
		});
		lv_cards.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter2.setSeclection(arg2);
				adapter2.notifyDataSetChanged();
			}
		});
		lv_pay.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Choosing a channel leaves plain-price mode and unticks its icon. PayAdapter then
				// sets priceid when it binds the tapped row.
				boolean_check = false;
				adapter3.setSeclection(arg2);
				adapter3.notifyDataSetChanged();
				iv_putong
						.setBackgroundResource(R.drawable.check_off);
			}
		});
		cb_cbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The agreement checkbox gates the confirm button; loadData also reads it again
				// when it re-enables the form.
				if (isChecked) {
					btn_ok.setEnabled(true);
				} else {
					btn_ok.setEnabled(false);
				}
			}
		});
		// A second watcher on the same field. It looks up the number's area and type each time the
		// text becomes exactly 7 characters long. It clears the label when the text is shorter,
		// and leaves it alone when the text is longer.
		et_mobileno.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Text set all at once, such as an 11-digit saved number, never has length 7, so
				// no lookup runs. CardAdapter fills the label itself for that case.
				if (s.toString().length() == 7) {
					getcardtype();

				}
				if (s.toString().length() < 7) {
					tv_guishu.setText("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {
		// Reloads the order log each time the screen comes back to the front, for example after
		// returning from the order screen.
		lv_log.fireReload();
		super.onResume();
	}

	/**
	 * Builds a parameter string of city, client type, typed number, user token and user id, adds
	 * HomeActivity.key, and sends its MD5 with the number. On success it shows the area plus type
	 * in tv_guishu.
	 */
	void getcardtype() {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&MOBILE=" + et_mobileno.getText()
				+ "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);

		new NewUserApi().checkmobileinfo(token, et_mobileno.getText()
				.toString(), new GartelorJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.i("linky", response.toString());
				// Every handler here treats code 100 as success and otherwise shows the server's
				// msg.
				if (response.getIntValue("code") != 100) {
					showMsg(response.getString("msg"));
				} else {
					try {
						JSONObject data = response.getJSONObject("data");
						JSONObject msg = data.getJSONObject("msg");
						tv_guishu.setText(msg.getString("area")
								+ msg.getString("type"));
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Checks that the number can be topped up for product id. Only a success response goes on to
	 * buy, so buy never runs without this check passing.
	 */
	void checkPhonecharge() {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&ID=" + id + "&MOBILE=" + mobileno
				+ "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);

		new NewUserApi().checkPhonecharge(token, id, mobileno,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						Log.i("linky", response.toString());
						if (response.getIntValue("code") != 100) {
							showMsg(response.getString("msg"));
						} else {
							buy();
						}
					}
				});
	}

	/**
	 * Confirms the order with number, product id and priceid, and shows a progress dialog from
	 * start to finish. On success it opens MobileorderActivity.
	 */
	void buy() {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&PHONENUM=" + mobileno + "&PID=" + id
				+ "&PRICEID=" + priceid + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);

		new NewUserApi().phoneconfirm(token, id, mobileno, priceid,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress2("");
					}

					@Override
					public void onFinish() {
						hideProgress2();
					}

					@Override
					public void onSuccess(JSONObject json) {
						Log.i("linky", json.toString());
						if (json.getIntValue("code") != 100) {
							showMsg(json.getString("msg"));
						} else {
							JSONObject data = json.getJSONObject("data");
							Intent intent = new Intent();
							intent.setClass(MobileActivity.this,
									MobileorderActivity.class);
							// The order screen gets the response data as a JSON string, and id as
							// a string (for example 12 becomes "12"), plus priceid, which may be
							// "".
							intent.putExtra("data", data.toString());
							intent.putExtra("id", id + "");
							intent.putExtra("priceid", priceid);

							startActivity(intent);
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Charge tab: reloads charge info and shows the form and confirm button in place of the
		// log list.
		case R.id.lay_mobile:
			one = false;
			loadData();
			sv_view.setVisibility(View.VISIBLE);
			btn_ok.setVisibility(View.VISIBLE);
			lv_log.setVisibility(View.GONE);
			left_orange.setVisibility(View.VISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			tv_mobile.setTextColor(getResources().getColor(R.color.orange));
			tv_log.setTextColor(getResources().getColor(R.color.gray3));
			break;
		// Log tab: loads page 1 and also asks the list to reload, whose callback calls listData(1)
		// again. The notice panel is hidden with the form.
		case R.id.lay_log:
			listData(1);
			lv_log.fireReload();
			lay_note.setVisibility(View.GONE);
			sv_view.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			lv_log.setVisibility(View.VISIBLE);
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.VISIBLE);
			tv_mobile.setTextColor(getResources().getColor(R.color.gray3));
			tv_log.setTextColor(getResources().getColor(R.color.orange));
			break;

		// Plain price: priceid becomes "" and checkoff(-10) makes PayAdapter untick every channel
		// row while boolean_check is true.
		case R.id.lay_putong:
			boolean_check = true;
			priceid = "";
			iv_putong
					.setBackgroundResource(R.drawable.check_on);
			adapter3.checkoff(-10);
			adapter3.notifyDataSetChanged();
			break;
		case R.id.btn_ok:
			mobileno = et_mobileno.getText().toString();
			money = et_money.getText().toString();
			// An empty number stops here with a prompt; nothing is sent.
			if (mobileno.equals("")) {
				showMsg("请输入手机号");
			} else {
				// A typed amount replaces the grid's product id with rycid. With no typed amount,
				// id keeps the value MyAdapter set from the last selected cell, or 0 if none was
				// bound.
				if (!(money).equals("")) {
					id = rycid;
				}
				Log.i("linky", "pid=" + id);
				Log.i("linky", "priceid=" + priceid);
				checkPhonecharge();
			}
			break;
		case R.id.iv_del:
			et_mobileno.setText("");
			iv_del.setVisibility(View.GONE);
			break;
		case R.id.head_back:
			finish();
			break;

		}

	}

	/**
	 * Fetches the charge-info block and fills the screen from it. Each part is parsed in its own
	 * try, so a missing optional block does not stop the ones after it.
	 */
	public void loadData() {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);

		new NewUserApi().chargeinfo(token, new GartelorJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress2("");
			}

			@Override
			public void onFinish() {
				hideProgress2();
			}

			@Override
			public void onSuccess(JSONObject json) {

				Log.i("linky", json.toString());
				if (json.getIntValue("code") != 100) {
					showMsg(json.getString("msg"));
				} else {
					try {
						JSONObject data = json.getJSONObject("data");
						try {
							// A non-empty lb string shows as a text notice. wxts.info is loaded
							// into the WebView as UTF-8 HTML.
							if (!data.getString("lb").equals("")) {
								tv_tishi.setVisibility(View.VISIBLE);
								tv_tishi.setText(data.getString("lb"));
							} else {
								tv_tishi.setVisibility(View.GONE);
							}
							JSONObject wxts = data.getJSONObject("wxts");
							wv_tishi.loadData(wxts.getString("info"),
									"text/html; charset=UTF-8", null);
						} catch (Exception e) {
						}
						tk_url = data.getString("serurl");
						JSONObject list = data.getJSONObject("list");
						try {
							JSONObject info = list.getJSONObject("info");
							int status = info.getIntValue("status");
							// Status 1 shows the note and disables the form and confirm button.
							// Any other status re-enables them, with the button following the
							// agreement checkbox.
							if (status == 1) {
								lay_note.setVisibility(View.VISIBLE);
								tv_note.setText("系统提示\n\n"
										+ info.getString("note"));

								sv_view.setEnabled(false);
								btn_ok.setEnabled(false);
								gv_money.setEnabled(false);
								lv_cards.setEnabled(false);
								et_mobileno.setEnabled(false);

							} else {
								lay_note.setVisibility(View.GONE);

								sv_view.setEnabled(true);
								btn_ok.setEnabled(cb_cbox.isChecked());
								gv_money.setEnabled(true);
								lv_cards.setEnabled(true);
								et_mobileno.setEnabled(true);
							}
						} catch (Exception e) {

						}

						// Each load replaces the grid adapter, so a selection made earlier is lost
						// after switching tabs.
						JSONArray lists = list.getJSONArray("list");
						if (lists != null) {
							try {
								Gson gson = new Gson();
								moneylist = gson
										.fromJson(
												lists.toString(),
												new TypeToken<List<Moneylist>>() {
												}.getType());
								adapter = new MyAdapter(moneylist, context);
								gv_money.setAdapter(adapter);
							} catch (Exception e) {
							}
							// hasRyc keeps the typed-amount panel visible once a ptype 2 item is
							// seen. For ptypes [1, 2, 1], the panel is hidden at index 0, shown at
							// index 1 with rycid set, and not hidden again at index 2. If several
							// items have ptype 2, the last one's id wins.
							boolean hasRyc = false;
							for (int i = 0; i < lists.size(); i++) {
								JSONObject ptype = lists.getJSONObject(i);
								if (ptype.getIntValue("ptype") == 2) {
									rycid = ptype.getInteger("id");
									hasRyc = true;
									lay_money.setVisibility(View.VISIBLE);
								} else if (!hasRyc) {
									lay_money.setVisibility(View.GONE);
								}
							}
						}

						JSONObject mobilenolist = data
								.getJSONObject("mobilelist");
						JSONArray nolist = mobilenolist.getJSONArray("list");
						// The saved-number list shows only when total is non-zero and the list
						// array is present.
						if ((mobilenolist.getIntValue("total") != 0)
								&& (nolist != null)) {
							tv_mobileno.setVisibility(View.VISIBLE);
							lv_cards.setVisibility(View.VISIBLE);
							Gson gson = new Gson();
							card_list = gson.fromJson(nolist.toString(),
									new TypeToken<List<mobilenolist>>() {
									}.getType());
							adapter2 = new CardAdapter(card_list, context);
							lv_cards.setAdapter(adapter2);
						} else {
							tv_mobileno.setVisibility(View.GONE);
							lv_cards.setVisibility(View.GONE);
						}

					} catch (Exception e) {

					}
				}

			}
		});

	}

	/**
	 * Requests one page of order type 7 with status 0, 15 per page, signed the same way. The
	 * result goes to the log list through postBack.
	 */
	public void listData(int page_index) {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&NO="
				+ getString(R.string.ver_no) + "&ORDERTYPE=7" + "&PAGE="
				+ page_index + "&STATUS=0" + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);

		new NewUserApi().userorderlist(token, 7, 0, page_index,
				getString(R.string.ver_no),
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						Log.i("linky", "充值记录=" + data);
						if (data.getIntValue("code") != 100) {
							showMsg(data.getString("msg"));
						} else {
							try {
								JSONObject response = data
										.getJSONObject("data");
								// When total is 0, literal values "15", "1", "" and "0" are passed
								// where a non-empty page passes the key names limit, page, list
								// and total.
								if (response.getIntValue("total") == 0) {
									lv_log.postBack(new GartelorPage(response,
											"15", "1", "", "0"));
								} else {
									lv_log.postBack(new GartelorPage(response,
											"limit", "page", "list", "total"));
								}
							} catch (Exception e) {

							}

						}
					}
				});
	}

	/**
	 * Fetches the price config for the current id. A time array sets priceid from its first entry.
	 * If there is no time array but a channel array exists, priceid is cleared and the channels
	 * are shown for the user to pick.
	 */
	public void payData() {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&PID=" + id + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);

		new NewUserApi().getphoneconfig(token, id,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress2("");
					}

					@Override
					public void onFinish() {
						hideProgress2();
					}

					@Override
					public void onSuccess(JSONObject json) {
						Log.i("linky", json.toString());
						if (json.getIntValue("code") != 100) {
							showMsg(json.getString("msg"));
						} else {
							try {
								JSONObject data = json.getJSONObject("data");
								JSONArray time = data.getJSONArray("time");
								// When time is present, no channel list is built, so an earlier
								// channel panel stays as it was.
								if (time != null) {
									JSONObject timestring = time
											.getJSONObject(0);
									priceid = timestring.getString("id");

								} else {
									JSONArray channel = data
											.getJSONArray("channel");
									if (channel != null) {
										priceid = "";
										lay_hui.setVisibility(View.VISIBLE);
										Gson gson = new Gson();
										pay_list = gson
												.fromJson(
														channel.toString(),
														new TypeToken<List<Paylist>>() {
														}.getType());
										adapter3 = new PayAdapter(pay_list,
												context);
										lv_pay.setAdapter(adapter3);
									}
								}

							} catch (Exception e) {

							}
						}
					}
				});

	}

	/**
	 * Reload, pull-to-refresh and paging all go through listData; the first two always restart at
	 * page 1.
	 */
	@Override
	public void onReload() {
		listData(1);
	}

	@Override
	public void onRefresh() {
		listData(1);
	}

	@Override
	public void onPageing(int index) {
		listData(index);
	}

	/**
	 * The Moneylist that MyAdapter.getView bound most recently; getView reassigns it on every
	 * call.
	 */
	Moneylist list;

	/**
	 * Gson target for one amount option. saveprice is a string, compared to "0" by the adapter;
	 * ptype 2 marks the typed-amount product.
	 */
	public class Moneylist {
		private String saveprice;
		private double marketprice;
		private double minprice;
		private int id;
		private double sellprice;
		private int ptype;

		public int getPtype() {
			return ptype;
		}

		public void setPtype(int ptype) {
			this.ptype = ptype;
		}

		public double getSellprice() {
			return sellprice;
		}

		public void setSellprice(double sellprice) {
			this.sellprice = sellprice;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public double getMarketprice() {
			return marketprice;
		}

		public void setMarketprice(double marketprice) {
			this.marketprice = marketprice;
		}

		public double getMinprice() {
			return minprice;
		}

		public void setMinprice(double minprice) {
			this.minprice = minprice;
		}

		public String getSaveprice() {
			return saveprice;
		}

		public void setSaveprice(String saveprice) {
			this.saveprice = saveprice;

		}

	}

	/**
	 * Gson target for one payment channel. id is a string because it is copied straight into
	 * priceid.
	 */
	public class Paylist {
		private String id;
		private String name;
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

	/**
	 * Draws the amount grid and also drives selection side effects: binding the selected cell sets
	 * id and calls payData, using the activity's boolean_ryc flag to pick the drawing mode.
	 */
	public class MyAdapter extends BaseAdapter {
		DecimalFormat decimalFormat = new DecimalFormat("#.##"); // 保留两位小数的写法
		private TextView tv_jiesheng;
		private TextView tv_shichang;
		private TextView tv_shoujia;
		/**
		 * clickTemp is the tapped position and loadedTemp the position whose side effects already
		 * ran. Temp is the cell left untouched in typed-amount mode; its default of -10 matches no
		 * position.
		 */
		private int clickTemp = -1;
		private int loadedTemp = -1;
		private int Temp = -10;// 标记选择的Item
		private List<Moneylist> mData;
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(List<Moneylist> posts, Context context) {

			mData = posts;
			mInflater = LayoutInflater.from(context);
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

		private int selectedPosition = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)

			{

				convertView = mInflater.inflate(R.layout.zhongshihua_item, null);

			}

			tv_jiesheng = (TextView) convertView.findViewById(R.id.tv_jiesheng);
			tv_shichang = (TextView) convertView.findViewById(R.id.tv_shichang);
			tv_shoujia = (TextView) convertView.findViewById(R.id.tv_shoujia);

			// Prices use "#.##", so 30.0 shows as "30" and 49.5 as "49.5".
			list=mData.get(position);
			// INVISIBLE rather than GONE keeps the saving label's space, so cells stay the same
			// height.
			if (!list.getSaveprice().equals("0")) {
				tv_jiesheng.setText(" 已省" + list.getSaveprice() + "元 ");
				tv_jiesheng.setVisibility(View.VISIBLE);
			}else{
				tv_jiesheng.setVisibility(View.INVISIBLE);
			}

			tv_shichang.setText(decimalFormat.format(list.getMarketprice())
					+ "元");

			tv_shoujia.setText("售价:" + decimalFormat.format(list.getMinprice())
					+ "元");
			// The ptype 2 item is hidden in the grid; it is reached only through the typed-amount
			// field and rycid.
			if(list.getPtype()==2){
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}

			// In typed-amount mode, every cell except Temp is drawn gray and no side effects run.
			if (boolean_ryc) {
				if (Temp != position) {
					convertView
							.setBackgroundResource(R.drawable.gridview_gray);
					tv_shichang.setTextColor(context.getResources().getColor(
							R.color.gray9));
					tv_shoujia.setTextColor(context.getResources().getColor(
							R.color.gray3));
				}
			} else {
				// Binding the selected cell clears the typed amount and priceid, sets id and the
				// plain price, and calls payData. This runs once per selection of this cell.
				if (clickTemp == position) {
					boolean first = loadedTemp != position;
					loadedTemp = position;
					if (first) {
						et_money.setText("");
						priceid = "";
						lay_hui.setVisibility(View.GONE);
					}
					convertView
							.setBackgroundResource(R.drawable.gridview_red);
					tv_shichang.setTextColor(context.getResources().getColor(
							R.color.orange));
					tv_shoujia.setTextColor(context.getResources().getColor(
							R.color.orange));
					if (first) {
						id = list.getId();
						// sellprice is a double joined to the text, so 30.0 shows as "￥30.0" here,
						// unlike the grid's formatted prices.
						tv_putong.setText("￥" + list.getSellprice());
						payData();
					}

				} else {
					convertView
							.setBackgroundResource(R.drawable.gridview_gray);
					tv_shichang.setTextColor(context.getResources().getColor(
							R.color.gray9));
					tv_shoujia.setTextColor(context.getResources().getColor(
							R.color.gray3));
				}
			}

			return convertView;

		}

		/**
		 * For example, tapping position 3 sets clickTemp = 3 and loadedTemp = -1. The next binding
		 * of cell 3 sees first as true and calls payData. Later rebinds see loadedTemp == 3 and
		 * only redraw.
		 */
		public void setSeclection(int position) {
			clickTemp = position;
			loadedTemp = -1;

		}

		/**
		 * Sets the one cell that is not grayed in typed-amount mode.
		 */
		public void ryc(int position) {

			Temp = position;

		}
	}

	/**
	 * Draws the payment channels with tick icons. Binding the tapped row writes that channel's id
	 * into priceid, so the choice takes effect when the list redraws after a tap.
	 */
	public class PayAdapter extends BaseAdapter {
		private TextView tv_payname;

		private TextView tv_paymoney;
		private ImageView iv_cbox;

		private List<Paylist> mData;
		private LayoutInflater mInflater;
		private Context context;
		int clickTemp = -1;
		int Temp = -2;

		public PayAdapter(List<Paylist> posts, Context context) {

			mData = posts;

			mInflater = LayoutInflater.from(context);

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)

			{

				convertView = mInflater.inflate(R.layout.paylist_item, null);

			}
			tv_payname = (TextView) convertView.findViewById(R.id.tv_payname);

			tv_paymoney = (TextView) convertView.findViewById(R.id.tv_paymoney);

			iv_cbox = (ImageView) convertView
					.findViewById(R.id.iv_cbox);

			Paylist list = mData.get(position);

			tv_payname.setText(list.getName() + "：");

			tv_paymoney.setText("￥" + list.getPrices());

			// In plain-price mode, every row except Temp is unticked and priceid is left as
			// lay_putong set it.
			if (boolean_check) {

				if (Temp != position) {

					iv_cbox.setBackgroundResource(R.drawable.check_off);

				}

			} else {
				if (clickTemp == position) {

					iv_cbox.setBackgroundResource(R.drawable.check_on);

					// This runs on every binding of the tapped row, so priceid is set again on
					// each redraw while boolean_check is false.
					priceid = list.getId();

				} else {

					iv_cbox.setBackgroundResource(R.drawable.check_off);

				}

			}

			return convertView;

		}

		/**
		 * Stores the tapped row; the caller's notifyDataSetChanged makes getView apply it.
		 */
		public void setSeclection(int position) {
			clickTemp = position;

		}

		/**
		 * Called with -10, which matches no row, so all rows draw unticked.
		 */
		public void checkoff(int position) {

			Temp = position;

		}
	}

	/**
	 * Lists saved numbers. Tapping one fills the number field and the area label through the next
	 * binding of that row.
	 */
	public class CardAdapter extends BaseAdapter {

		private TextView tv_mobileno;
		int clickTemp = -1;

		private List<mobilenolist> mData;

		private LayoutInflater mInflater;
		private Context context;

		public CardAdapter(List<mobilenolist> posts, Context context) {
			mData = posts;
			mInflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null)

			{
				v = mInflater.inflate(R.layout.cardnolist_item, null);
			}
			tv_mobileno = (TextView) v.findViewById(R.id.tv_cardno);
			mobilenolist list = mData.get(position);
			tv_mobileno.setText(list.getRemobile() + " " + list.getArea()+ list.getType());
			if (clickTemp == position) {
				Log.i("linky", "------------");
				// clickTemp is cleared as soon as it is used, so later rebinds of that row do not
				// overwrite what the user has typed since.
				clickTemp = -1;
				et_mobileno.setText(list.getRemobile());
				// The label is set here because the 7-character watcher does not fire when a full
				// number is set in one step.
				tv_guishu.setText(list.getArea()+ list.getType());
			}
			return v;
		}

		public void setSeclection(int position) {
			clickTemp = position;

		}
	}

	/**
	 * Gson target for one saved number, with the area and type strings shown beside it.
	 */
	public class mobilenolist {
		private String remobile;
		private String area;
		private String type;

		public String getRemobile() {
			return remobile;
		}

		public void setRemobile(String remobile) {
			this.remobile = remobile;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}
}
