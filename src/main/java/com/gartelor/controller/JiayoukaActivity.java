/*
 * Runs a fuel-card top-up screen with two order-form tabs (type 1 and type 2) and a third tab
 * listing past top-up orders. loadData fetches the amount grid, bound cards, notices and terms
 * link for the current type. Picking a grid cell fetches payment options through payData, and
 * btn_ok sends the confirmation and opens JYKorderActivity with the server's data. Selection state
 * lives in shared fields (id, priceid, rycid, boolean_ryc, boolean_check) that listeners set and
 * the inner adapters read and also write while drawing rows, so a choice takes effect only after
 * notifyDataSetChanged redraws the list. Every request carries an MD5 token built from its
 * parameters plus HomeActivity.key.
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.JiayoukalogListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.util.NewGridView;
import com.gartelor.util.NewListView;
import com.gartelor.widget.JSONArrayAdapter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Every field marked click = true has a matching case in onClick; the ReflashPagerListener
 * callbacks load pages of the order list.
 */
public class JiayoukaActivity extends BaseActivity implements
		View.OnClickListener, ReflashPagerListView.ReflashPagerListener {

	private Context context;
	@ViewInjector(click = true, id = R.id.head_back)
	private View head_back;
	@ViewInjector(id = R.id.head_title)
	private TextView head_title;
	// 中石化\中石油\充值记录
	@ViewInjector(click = true, id = R.id.lay_zsh)
	private LinearLayout lay_zsh;
	@ViewInjector(click = true, id = R.id.lay_zsy)
	private LinearLayout lay_zsy;
	@ViewInjector(click = true, id = R.id.lay_log)
	private LinearLayout lay_log;
	@ViewInjector(id = R.id.tv_zsh)
	private TextView tv_zsh;
	@ViewInjector(id = R.id.tv_zsy)
	private TextView tv_zsy;
	@ViewInjector(id = R.id.tv_log)
	private TextView tv_log;

	@ViewInjector(id = R.id.left_orange)
	private View left_orange;
	@ViewInjector(id = R.id.middle_orange)
	private View middle_orange;
	@ViewInjector(id = R.id.right_orange)
	private View right_orange;
	// 卡号
	@ViewInjector(id = R.id.et_cardon)
	private EditText et_cardon;
	// 自定义充值金额
	@ViewInjector(id = R.id.et_money)
	private EditText et_money;
	// 存在自定义金额项(ptype=2)时显示
	@ViewInjector(id = R.id.lay_money)
	private LinearLayout lay_money;
	/**
	 * Row for paying the plain sell price; choosing it clears priceid and unchecks every option in
	 * lv_pay.
	 */
	@ViewInjector(click = true, id = R.id.lay_putong)
	LinearLayout lay_putong;
	@ViewInjector(id = R.id.tv_putong)
	private TextView tv_putong;
	@ViewInjector(id = R.id.iv_putong)
	private ImageView iv_putong;
	// 充值金额网格适配器
	MyAdapter adapter;
	// 已绑卡列表适配器
	CardAdapter adapter2;
	// 支付方式列表适配器
	PayAdapter adapter3;
	// 已绑卡列表
	@ViewInjector(id = R.id.lv_cards)
	NewListView lv_cards;
	// 我的绑卡
	@ViewInjector(id = R.id.tv_cadrno)
	private TextView tv_cadrno;
	// 支付方式列表
	@ViewInjector(id = R.id.lv_pay)
	NewListView lv_pay;
	// 勾选后才可确认
	@ViewInjector(id = R.id.cb_cbox)
	private CheckBox cb_cbox;
	// 确认加油
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;
	// 提示信息
	@ViewInjector(id = R.id.lay_note)
	private LinearLayout lay_note;
	@ViewInjector(id = R.id.tv_note)
	private TextView tv_note;
	// 服务条款
	@ViewInjector(click = true, id = R.id.tv_tiaokuan)
	private TextView tv_tiaokuan;
	@ViewInjector(id = R.id.sv_view)
	private ScrollView sv_view;
	// 加油卡充值记录
	@ViewInjector(id = R.id.lv_log)
	private ReflashPagerListView lv_log;

	/**
	 * cardno and money are read when btn_ok is tapped and reused by the success callback to fill
	 * the order intent.
	 */
	String cardno;
	String money;
	// 支付方式id
	String priceid = "";
	// 服务条款网址
	String tk_url = "";
	// 所选充值金额id
	int id = 0;

	@ViewInjector(id = R.id.gv_money)
	NewGridView gv_money;
	/**
	 * Holds whichever Moneylist row MyAdapter.getView drew last; getView overwrites it on every
	 * call.
	 */
	Moneylist list;
	// 充值类型,1中石化,2中石油
	private int type = 1;
	private List<Moneylist> moneylist;
	private List<Paylist> pay_list;
	private List<Cardnolist> card_list;
	// 提醒
	@ViewInjector(id = R.id.tv_tishi)
	private TextView tv_tishi;
	@ViewInjector(id = R.id.wv_tishi)
	private WebView wv_tishi;
	// 帮助
	@ViewInjector(click = true, id = R.id.tv_help)
	private TextView tv_help;

	/**
	 * Visible only while the card number field holds text.
	 */
	@ViewInjector(click = true, id = R.id.iv_del)
	private ImageView iv_del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNetworkErrorView(findViewById(R.id.network_error));

		context = this;
		lv_log.setAdapter(new JSONArrayAdapter(this, JiayoukalogListItem.class));
		lv_log.setOnReflashPagerListener(this, this);

		// Any extra other than "zsy" keeps type 1 and the tab styling from the layout.
		if (getIntent().getStringExtra("type").equals("zsy")) {
			type = 2;
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			middle_orange.setVisibility(View.VISIBLE);
			tv_zsh.setTextColor(getResources().getColor(
					R.color.gray3));
			tv_zsy.setTextColor(getResources().getColor(R.color.orange));
			tv_log.setTextColor(getResources().getColor(
					R.color.gray3));
		}
		// Called after type is fixed so the first request asks for the right card type.
		loadData();
		et_money.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Entering custom-amount mode hides the payment options; the grid drops its
				// highlight only on its next redraw.
				lay_hui.setVisibility(View.GONE);
				boolean_ryc = true;
			}
		});
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Only non-empty text acts, so the et_money.setText("") done by MyAdapter when a
				// cell is picked does not switch back to custom mode. priceid is cleared because
				// payment options belong to a grid item, and ryc(-10) makes every cell draw gray
				// because no position is -10.
				if (arg0.toString().length() > 0) {
					lay_hui.setVisibility(View.GONE);
					priceid = "";
					boolean_ryc = true;
					if (adapter != null) {
						adapter.ryc(-10);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		et_cardon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the card field also switches the grid to custom mode, so its next redraw
				// paints all cells gray.
				boolean_ryc = true;
			}
		});

		et_cardon.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Shows the clear button only while there is text to clear.
				if (arg0.toString().length() > 0) {
					iv_del.setVisibility(View.VISIBLE);
				} else {
					iv_del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// The selector is made transparent because MyAdapter draws the selection itself through
		// cell backgrounds.
		gv_money.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// boolean_ryc must be false before the redraw so getView takes the selection
				// branch; setSeclection also resets payTemp, so payData fires again even when the
				// same cell is tapped twice.
				one = true;
				boolean_ryc = false;
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
			}
		});

		lv_cards.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// CardAdapter copies the tapped card's number into et_cardon during the redraw.
				adapter2.setSeclection(position);
				adapter2.notifyDataSetChanged();
			}
		});
		lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With boolean_check false, PayAdapter draws the tapped row checked and writes its
				// id into priceid while drawing it.
				boolean_check = false;
				adapter3.setSeclection(position);
				adapter3.notifyDataSetChanged();
				iv_putong
						.setBackgroundResource(R.drawable.check_off);
			}
		});
		cb_cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The confirm button follows the terms checkbox; loadData reapplies this when the
				// service is not suspended.
				if (arg1) {
					btn_ok.setEnabled(true);
				} else {
					btn_ok.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// The order list reloads on every resume, including the first start, even while its tab is
		// hidden.
		lv_log.fireReload();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确认充值
		case R.id.btn_ok:
			cardno = et_cardon.getText().toString();
			money = et_money.getText().toString();

			if (cardno.equals("")) {
				showMsg("请输入卡号");
				return;
			}
			// A typed amount switches PID to rycid, the id of the custom-amount item. Example:
			// grid cell id 12 picked, then "150" typed with rycid 30, gives PID=30, MONEY=150 and
			// priceid "" (cleared by the text watcher). Without typed money, id keeps the last
			// grid choice, or 0 if none was made.
			if (!money.equals("")) {
				id = rycid;
			}
			Log.i("linky", "pid=" + id);
			Log.i("linky", "priceid=" + priceid);
			// 请求参数签名
			token = MD5Util.getMD5String("CARDNO=" + cardno + "&CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android&MONEY=" + money + "&PID=" + id
					+ "&PRICEID=" + priceid + "&USER_TOKEN="
					+ ((GartelorApplication) getApplication()).getUser_token()
					+ "&USERID="
					+ ((GartelorApplication) getApplication()).getUserid() + "&"
					+ HomeActivity.key);
			// The token above and this call share cardno, money, id and priceid, so a change to
			// one must be mirrored in the other.
			new NewUserApi().gascardconfirm(token, id, cardno, money, priceid,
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
							// Code 100 means success; any other code shows the server's message
							// and stays on this screen.
							if (json.getIntValue("code") != 100) {
								showMsg(json.getString("msg"));
							} else {
								JSONObject data = json.getJSONObject("data");
								Intent intent = new Intent();
								intent.setClass(JiayoukaActivity.this,
										JYKorderActivity.class);
								intent.putExtra("data", data.toString());
								// The id is passed as a string, like every other extra here.
								intent.putExtra("id", String.valueOf(id));
								intent.putExtra("cardno", cardno);
								intent.putExtra("money", money);
								intent.putExtra("priceid", priceid);
								startActivity(intent);
							}
						}
					});
			break;
		// 清空卡号
		 case R.id.iv_del:
			 // Clearing the text also fires the card watcher, which hides this button as well.
			 et_cardon.setText("");
			 iv_del.setVisibility(View.GONE);
			 break;
		case R.id.lay_putong:
			// Plain payment: boolean_check sends PayAdapter into its unchecking branch, and
			// checkoff(-10) matches no row, so every option is drawn unchecked.
			boolean_check = true;
			priceid = "";
			iv_putong
					.setBackgroundResource(R.drawable.check_on);
			adapter3.checkoff(-10);
			adapter3.notifyDataSetChanged();
			break;
		case R.id.head_back:
			finish();
			break;
		case R.id.tv_help:
			// The help request signs only city id, client type, user token and user id, then opens
			// the returned explain URL in a web view.
			token = MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&USER_TOKEN="
					+ ((GartelorApplication) getApplication()).getUser_token()
					+ "&USERID="
					+ ((GartelorApplication) getApplication()).getUserid() + "&"
					+ HomeActivity.key);
			new NewUserApi().gashelp(token, new GartelorJsonHttpResponseHandler(){

				@Override
				public void onSuccess(
						JSONObject json) {
					Log.i("linky", json.toString());
					if (json.getIntValue("code") != 100) {
						showMsg(json.getString("msg"));
					}else{
						JSONObject data = json.getJSONObject("data");
						Intent it = new Intent();
						it.setClass(JiayoukaActivity.this, NewWebViewActivity.class);
						it.putExtra("url", data.getString("explain"));
						it.putExtra("title", "帮助");
						startActivity(it);
					}
				}
				
			});
			break;
		// 中石化
		case R.id.lay_zsh:
			// Switching type clears the payment choice and resets id to rycid from the last load
			// before reloading the grid for the new type.
			type = 1;
			one = false;
			priceid = "";
			id = rycid;
			loadData();
			lay_hui.setVisibility(View.GONE);
			// The card number is cleared so a number entered for one card type is not sent with
			// the other.
			et_cardon.setText("");
			sv_view.setVisibility(View.VISIBLE);
			btn_ok.setVisibility(View.VISIBLE);
			lv_log.setVisibility(View.GONE);
			left_orange.setVisibility(View.VISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			middle_orange.setVisibility(View.INVISIBLE);
			tv_zsh.setTextColor(getResources().getColor(R.color.orange));
			tv_zsy.setTextColor(getResources().getColor(
					R.color.gray3));
			tv_log.setTextColor(getResources().getColor(
					R.color.gray3));

			break;
		// 中石油
		case R.id.lay_zsy:
			type = 2;
			priceid = "";
			id = rycid;
			loadData();
			lay_hui.setVisibility(View.GONE);
			et_cardon.setText("");
			sv_view.setVisibility(View.VISIBLE);
			btn_ok.setVisibility(View.VISIBLE);
			lv_log.setVisibility(View.GONE);
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			middle_orange.setVisibility(View.VISIBLE);
			tv_zsh.setTextColor(getResources().getColor(
					R.color.gray3));
			tv_zsy.setTextColor(getResources().getColor(R.color.orange));
			tv_log.setTextColor(getResources().getColor(
					R.color.gray3));

			break;
		// 充值记录
		case R.id.lay_log:
			listData(1);
			lv_log.fireReload();
			// The notice panel is hidden so a suspension note from the form tab does not cover the
			// order list.
			lay_note.setVisibility(View.GONE);
			sv_view.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
			lv_log.setVisibility(View.VISIBLE);
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.VISIBLE);
			middle_orange.setVisibility(View.INVISIBLE);
			tv_zsh.setTextColor(getResources().getColor(
					R.color.gray3));
			tv_zsy.setTextColor(getResources().getColor(
					R.color.gray3));
			tv_log.setTextColor(getResources().getColor(R.color.orange));
			break;
		// 服务条款
		case R.id.tv_tiaokuan:
			Intent it = new Intent();
			it.setClass(this, NewWebViewActivity.class);
			// tk_url comes from serurl in the last successful loadData and stays empty until then.
			it.putExtra("url", tk_url);
			it.putExtra("title", "服务条款");
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every request method; each overwrites it right before sending, so its value
	 * belongs only to the latest request.
	 */
	private String token;

	/**
	 * Signs city id, client type, the ver_no string resource, type, user token and user id, then
	 * calls conservice and rebuilds the tip, notice, amount grid and bound-card list from the
	 * response.
	 */
	public void loadData() {
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() 
				+ "&CLIENT_TYPE=android" + "&NO="
				+ getString(R.string.ver_no) + "&TYPE=" + type
				+ "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new NewUserApi().conservice(token, type, getString(R.string.ver_no),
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
								try{
									// This inner try covers the tip text and the HTML notice, so a
									// missing lb or wxts skips only these views and the rest of
									// the response is still applied.
									if (!data.getString("lb").equals("")) {
										tv_tishi.setVisibility(View.VISIBLE);
										tv_tishi.setText(data.getString("lb"));
									} else {
										tv_tishi.setVisibility(View.GONE);
									}
									JSONObject wxts = data.getJSONObject("wxts");
									wv_tishi.loadData(wxts.getString("info"),
											"text/html; charset=UTF-8", null);
								}catch(Exception e){
								}

								tk_url = data.getString("serurl");
								JSONObject list = data.getJSONObject("list");
								try{
									JSONObject info = list.getJSONObject("info");
									// Status 1 shows the server note and disables the form
									// controls; any other status restores them.
									if (info.getIntValue("status") == 1) {
										lay_note.setVisibility(View.VISIBLE);
										tv_note.setText("系统提示\n\n" + info.getString("note"));
										sv_view.setEnabled(false);
										btn_ok.setEnabled(false);
										gv_money.setEnabled(false);
										lv_cards.setEnabled(false);
									} else {
										lay_note.setVisibility(View.GONE);
										sv_view.setEnabled(true);
										// The button is re-enabled only if the terms box is
										// already checked, so ending a suspension never skips the
										// terms check.
										btn_ok.setEnabled(cb_cbox.isChecked());
										gv_money.setEnabled(true);
										lv_cards.setEnabled(true);
									}
								}catch(Exception e){
								}
								
								JSONArray lists = list.getJSONArray("list");
								if (lists != null) {
									try{
										Gson gson = new Gson();
										moneylist = gson.fromJson(
												lists.toString(),
												new TypeToken<List<Moneylist>>() {
												}.getType());
										// A new adapter on every load also resets its selection
										// state, so no cell is highlighted after a type switch.
										adapter = new MyAdapter(moneylist,context);
										gv_money.setAdapter(adapter);
									}catch(Exception e){
									}
									
									// The first ptype 2 entry wins: its id goes to rycid and the
									// custom-amount field is shown. Example: ptypes [1, 1, 2] hide
									// the field twice and then show it with the third entry's id.
									// An empty array runs no iteration, leaving rycid and the
									// field as they were.
									for (int i = 0; i < lists.size(); i++) {
										JSONObject json2 = lists.getJSONObject(i);
										if (json2.getIntValue("ptype") == 2) {
											rycid = json2.getInteger("id");
											lay_money.setVisibility(View.VISIBLE);
											break;
										} else {
											lay_money.setVisibility(View.GONE);
										}
									}
								}

								JSONObject cardnolist = data
										.getJSONObject("cardnolist");
								JSONArray alist = cardnolist
										.getJSONArray("list");
								// Bound cards are shown only when total is non-zero and a list is
								// present.
								if (cardnolist.getIntValue("total") != 0
										&& alist != null) {
									tv_cadrno.setVisibility(View.VISIBLE);
									lv_cards.setVisibility(View.VISIBLE);
									Gson gson = new Gson();
									card_list = gson.fromJson(alist.toString(),
											new TypeToken<List<Cardnolist>>() {
											}.getType());
									adapter2 = new CardAdapter(card_list,
											context);
									lv_cards.setAdapter(adapter2);
								} else {
									tv_cadrno.setVisibility(View.GONE);
									lv_cards.setVisibility(View.GONE);
								}
							} catch (Exception e) {
							}
						}
					}

				});
	}

	/**
	 * Reload and refresh both restart at page 1; paging asks for the index the list supplies.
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
	public void onPageing(int pageIndex) {
		listData(pageIndex);
	}

	/**
	 * 加油卡充值记录
	 * 
	 * @param page
	 */
	public void listData(int page) {
		// Asks for one page of orders with ORDERTYPE 6 and STATUS 0, matching the 6 and 0 passed
		// to userorderlist, and hands the page to lv_log.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android" + "&LIMIT=15&NO="
				+ getString(R.string.ver_no) + "&ORDERTYPE=6&PAGE=" + page
				+ "&STATUS=0&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new NewUserApi().userorderlist(token, 6, 0, page,
				getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						Log.i("linky", "充值记录=" + data);
						if (data.getIntValue("code") != 100) {
							showMsg(data.getString("msg"));
						} else {
							try {
								JSONObject jo_Data = data.getJSONObject("data");

								// The two branches differ only in the four strings given to
								// GartelorPage along with jo_Data.
								if (jo_Data.getIntValue("total") == 0) {
									lv_log.postBack(
											new GartelorJsonHttpResponseHandler.GartelorPage(
													jo_Data, "15", "1", "", "0"));
								} else {
									lv_log.postBack(
											new GartelorJsonHttpResponseHandler.GartelorPage(
													jo_Data, "limit", "page",
													"list", "total"));
								}
							} catch (Exception e) {
							}
						}
					}

				});
	}

	// 支付方式
	public void payData() {
		// Relies on id having been set by MyAdapter.getView just before the call; the returned
		// options fill lv_pay and reveal lay_hui.
		token = MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+ "&CLIENT_TYPE=android" + "&ID=" + id
				+ "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new NewUserApi().getpayconfig(token, id,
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

								JSONArray data = json.getJSONArray("data");
								// A missing data array leaves the payment panel hidden.
								if (data != null) {
									lay_hui.setVisibility(View.VISIBLE);
									Gson gson = new Gson();
									pay_list = gson.fromJson(data.toString(),
											new TypeToken<List<Paylist>>() {
											}.getType());
									adapter3 = new PayAdapter(pay_list, context);
									lv_pay.setAdapter(adapter3);
								}
							} catch (Exception e) {
							}
						}
					}

				});
	}

	/**
	 * Payment options panel; hidden whenever the amount choice changes and shown again once
	 * payData returns options.
	 */
	@ViewInjector(id = R.id.lay_hui)
	private LinearLayout lay_hui;
	// 是否已选择充值金额
	private boolean one = false;
	// 是否选择了普通支付方式
	boolean boolean_check = false;
	/**
	 * Id of the ptype 2 (custom amount) entry from the last load; stays 0 until a load finds one.
	 */
	int rycid;
	/**
	 * True while the user is in custom-amount mode; the grid then draws no highlighted cell.
	 */
	boolean boolean_ryc = false;

	/**
	 * Filled by Gson from the entries of list.list by field name; ptype 2 marks the custom-amount
	 * entry, which the grid hides.
	 */
	public class Moneylist {
		private int id;
		private double marketprice;
		private double minprice;
		private String saveprice;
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

	// 充值金额列表
	public class MyAdapter extends BaseAdapter {
		private List<Moneylist> mData;
		private LayoutInflater mInflater;
		private Context context;
		private TextView tv_jiesheng, tv_shichang, tv_shoujia;
		/**
		 * Drops trailing zeros and rounds to two places: 100.0 gives "100", 99.5 gives "99.5",
		 * 98.456 gives "98.46".
		 */
		DecimalFormat decimalFormat = new DecimalFormat("#.##");

		public MyAdapter(List<Moneylist> data, Context context) {
			this.mData = data;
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

		/**
		 * clickTemp is the tapped position; Temp is only ever -10, matching no cell; payTemp is
		 * the position payData was last requested for.
		 */
		private int clickTemp = -1;
		private int Temp = -10;
		private int selectedPosition = 0;
		private int payTemp = -1;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.zhongshihua_item, null);
			}
			tv_jiesheng = (TextView) view.findViewById(R.id.tv_jiesheng);
			tv_shichang = (TextView) view.findViewById(R.id.tv_shichang);
			tv_shoujia = (TextView) view.findViewById(R.id.tv_shoujia);
			list = mData.get(position);
			// INVISIBLE keeps the saving label's space, so cells stay the same height whether or
			// not they show a saving.
			if (!list.getSaveprice().equals("0")) {
				tv_jiesheng.setVisibility(View.VISIBLE);
				tv_jiesheng.setText(" 已省" + list.getSaveprice() + "元 ");
			} else {
				tv_jiesheng.setVisibility(View.INVISIBLE);
			}
			tv_shichang.setText(decimalFormat.format(list.getMarketprice()) + "元");
			tv_shoujia
					.setText("售价:" + decimalFormat.format(list.getMinprice()) + "元");
			// The custom-amount entry keeps its position in the grid but is drawn GONE.
			if (list.getPtype() == 2) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}

			if (boolean_ryc) {
				if (Temp != position) {
					view.setBackgroundResource(R.drawable.gridview_gray);
					tv_shichang.setTextColor(context.getResources().getColor(
							R.color.gray9));
					tv_shoujia.setTextColor(context.getResources().getColor(
							R.color.gray3));
				}
			} else {
				if (clickTemp == position) {
					view.setBackgroundResource(R.drawable.gridview_red);
					tv_shichang.setTextColor(context.getResources().getColor(
							R.color.orange));
					tv_shoujia.setTextColor(context.getResources().getColor(
							R.color.orange));
					// payTemp makes payData run once per selection, not on every redraw of the
					// same cell.
					if (payTemp != position) {
						payTemp = position;
						et_money.setText("");
						priceid = "";
						lay_hui.setVisibility(View.GONE);
						id = list.getId();
						// The sell price is joined as a raw double, so 98.5 shows as "￥98.5" and
						// 100 as "￥100.0".
						tv_putong.setText("￥" + list.getSellprice());
						payData();
					}
				} else {
					view.setBackgroundResource(R.drawable.gridview_gray);
					tv_shichang.setTextColor(context.getResources().getColor(
							R.color.gray9));
					tv_shoujia.setTextColor(context.getResources().getColor(
							R.color.gray3));
				}
			}

			return view;
		}

		/**
		 * Resetting payTemp lets the next redraw fetch payment options for this position.
		 */
		public void setSeclection(int position) {
			clickTemp = position;
			payTemp = -1;
		}

		public void ryc(int position) {
			Temp = position;
		}
	}

	/**
	 * 已绑定的加油卡
	 */
	public class Cardnolist {
		private String cardno;
		private String cardname;

		public String getCardno() {
			return cardno;
		}

		public void setCardno(String cardno) {
			this.cardno = cardno;
		}

		public String getCardname() {
			return cardname;
		}

		public void setCardname(String cardname) {
			this.cardname = cardname;
		}

	}

	/**
	 * Lists bound cards; a tapped row copies its card number into et_cardon while being redrawn.
	 */
	public class CardAdapter extends BaseAdapter {
		private List<Cardnolist> mData;
		private LayoutInflater mInflater;
		private Context context;
		private TextView tv_cardno;
		int clickTemp = -1;

		public CardAdapter(List<Cardnolist> data, Context context) {
			this.mData = data;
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
			if (view == null) {
				view = mInflater.inflate(R.layout.cardnolist_item, null);
			}
			tv_cardno = (TextView) view.findViewById(R.id.tv_cardno);
			Cardnolist list = mData.get(position);
			tv_cardno.setText(list.getCardno() + "(" + list.getCardname() + ")");
			// clickTemp is cleared after copying so later redraws do not overwrite what the user
			// types.
			if (clickTemp == position) {
				Log.i("linky", "------------");
				clickTemp = -1;
				et_cardon.setText(list.getCardno());
			}

			return view;
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}

	}

	/**
	 * 支付方式列表
	 */
	public class Paylist {
		private String name;
		private double prices;
		/**
		 * Kept as a string and copied into priceid when its row is checked.
		 */
		private String id;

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
	 * Lists payment options; the checked row is chosen by clickTemp unless plain payment
	 * (boolean_check) is active.
	 */
	public class PayAdapter extends BaseAdapter {
		private List<Paylist> mData;
		private LayoutInflater mInflater;
		private Context context;
		private TextView tv_payname, tv_paymoney;
		private ImageView iv_cbox;
		int clickTemp = -1;
		/**
		 * Starts at -2 and checkoff sets it to -10; neither matches a row, so in plain mode every
		 * row is unchecked.
		 */
		int Temp = -2;

		public PayAdapter(List<Paylist> data, Context context) {
			this.mData = data;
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
			if (view == null) {
				view = mInflater.inflate(R.layout.paylist_item, null);
			}
			tv_payname = (TextView) view.findViewById(R.id.tv_payname);
			tv_paymoney = (TextView) view.findViewById(R.id.tv_paymoney);
			iv_cbox = (ImageView) view
					.findViewById(R.id.iv_cbox);
			Paylist list = mData.get(position);
			tv_payname.setText(list.getName() + "：");
			tv_paymoney.setText("￥" + list.getPrices());
			if (boolean_check) {
				if (Temp != position) {
					iv_cbox.setBackgroundResource(R.drawable.check_off);
				}
			} else {
				if (clickTemp == position) {
					iv_cbox.setBackgroundResource(R.drawable.check_on);
					// priceid is set while the row is drawn, so it changes only after
					// notifyDataSetChanged redraws the list.
					priceid = list.getId();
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

}
