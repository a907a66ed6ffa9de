/*
 * Second step of adding a bank card: lists the user's saved cards and lets them pick one or, on
 * the "union" channel, type a card number and name. onCreate loads the saved list through
 * bangapply into CardAdapter. Picking a row sets tag, and when that row is next drawn, its values
 * are copied into the activity's cardno and truename. btn_next sends those values to checkCard and
 * then, on success or after a confirmed rebind, to cardverify in next(), which opens
 * AddPayCardActivity or AddOverActivity and closes this screen. Each request is signed with an MD5
 * token built from its own parameters plus HomeActivity.key.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;

import java.util.List;

/**
 * 
 * 添加银行卡第二步实名验证
 * 
 */
public class AddCardTowActivity extends TitleActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.et_cardno)
	EditText et_cardno;
	@ViewInjector(id = R.id.et_truename)
	EditText et_truename;
	@ViewInjector(id = R.id.btn_next, click = true)
	private Button btn_next;
	@ViewInjector(id = R.id.iv_cbox)
	private ImageView iv_cbox;
	@ViewInjector(id = R.id.lay_addnew)
	private LinearLayout lay_addnew;
	@ViewInjector(id = R.id.lv_cardlist)
	NewListView lv_cardlist;
	@ViewInjector(id = R.id.lay_new, click = true)
	private LinearLayout lay_new;
	/**
	 * Holds the MD5 signature of the most recent request; each request rebuilds it just before
	 * sending.
	 */
	private String token;
	private String channel;
	int cardid;
	/**
	 * Card number sent to checkCard and cardverify: either the typed text or, when a saved card is
	 * picked, its raw value written in by CardAdapter.getView.
	 */
	private String cardno = "";
	private String truename = "";
	private Context context;
	/**
	 * Saved cards parsed from bangapply's data.list; stays null if the request fails or the list
	 * is absent.
	 */
	private List<Cardlist> card_list;
	/**
	 * Assigned only after bangapply returns a list, so it is null until then.
	 */
	CardAdapter adapter;
	/**
	 * True while a saved card is selected and false while the new-card option is chosen; onClick
	 * and CardAdapter.getView both branch on it.
	 */
	boolean tag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("添加银行卡");
		context = this;
		// Choosing a saved row marks it, switches off the add-new checkbox and hides the
		// typed-card form; the redraw triggered by notifyDataSetChanged is what copies the card
		// into cardno and truename.
		lv_cardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter.setSeclection(arg2);
				adapter.notifyDataSetChanged();
				tag = true;
				iv_cbox.setBackgroundResource(R.drawable.check_off);
				lay_addnew.setVisibility(View.GONE);

			}
		});
		// The typed new-card form is made visible only for the "union" channel; for other channels
		// its visibility stays as the layout sets it.
		channel = getIntent().getStringExtra("channel");
		if (channel.equals("union")) {
			lay_addnew.setVisibility(View.VISIBLE);
		}
		// The token is the MD5 of the request fields written as KEY=value pairs joined by &, in
		// this fixed order, followed by HomeActivity.key; the later requests use the same pattern
		// with CARDNO and TRUENAME added.
		token = MD5Util.getMD5String("CHANNEL=" + channel + "&CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid()
				+ "&" + HomeActivity.key);
		new NewUserApi().bangapply(token, channel,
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
					public void onSuccess(JSONObject Json) {
						Log.i("linky", "bangapply code=" + Json.getIntValue("code"));

						// Code 100 means success; any other code shows the server's msg and leaves
						// the list unset.
						if (Json.getIntValue("code") != 100) {
							showMsg(Json.getString("msg"));

						} else {
							try {

								// A missing data object throws and is reported by the catch as a
								// list failure, while a data object without list just leaves the
								// list unset.
								JSONArray list = Json.getJSONObject("data")
										.getJSONArray("list");
								if (list != null) {
									Gson gson = new Gson();
									// Gson maps each list element onto Cardlist by field name, so
									// the JSON keys must match bankInfo, cardno, raw, channel and
									// truename.
									card_list = gson
											.fromJson(
													list.toString(),
													new TypeToken<List<Cardlist>>() {
													}.getType());
									adapter = new CardAdapter(card_list,
											AddCardTowActivity.this.context);
									lv_cardlist.setAdapter(adapter);
								}
							} catch (Exception e) {
								showMsg("获取银行卡列表失败");
							}

						}

					}
				});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_next: {
			// With no saved card picked, the typed fields are read: a union card needs both fields
			// non-empty, while other channels go straight to next() and skip checkCard. With a
			// saved card picked, cardno and truename already hold that card's values from getView.
			if (!tag) {
				cardno = et_cardno.getText().toString();
				truename = et_truename.getText().toString();
				if (channel.equals("union")) {
					if (cardno.equals("")) {
						showMsg("请输入正确的卡号");
						// This break leaves the whole switch, so no request is sent.
						break;
					}
					if (truename.equals("")) {
						showMsg("请输入正确的姓名");
						break;
					}
				} else {
					next();
					break;
				}

			}
			// The token covers the card values as they stand now, whichever way they were filled.
			token = MD5Util.getMD5String("CARDNO=" + cardno + "&CHANNEL="
					+ channel + "&CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android&TRUENAME=" + truename
					+ "&USER_TOKEN="
					+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()
					+ "&USERID="
					+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid()
					+ "&" + HomeActivity.key);
			new NewUserApi().checkCard(token, channel, cardno, truename,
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
						public void onSuccess(JSONObject Json) {
							Log.i("linky", Json.toString());

							if (Json.getIntValue("code") != 100) {
								showMsg(Json.getString("msg"));

							} else {
								try {
									JSONObject data = Json
											.getJSONObject("data");
									// Any ret value other than 0, 1 or 2 is ignored, and a missing
									// data object ends in the catch's retry message.
									switch (data.getIntValue("ret")) {
									case 0:
										// 验证失败
										showMsg(data.getString("msg"));
										break;
									case 1:

										next();
										// 验证成功
										break;
									case 2:
										// 银行卡被绑定了
										confirmRebind();
										break;
									default:
										break;
									}
								} catch (Exception e) {
									showMsg("验证失败，请重试");
								}

							}

						}
					});
			break;
		}
		case R.id.lay_new: {
			// Switching back to the new-card option: checkoff(-10) sets Temp to a value no row
			// position can match, so with tag false the redraw marks every saved row off.
			tag = false;
			iv_cbox.setBackgroundResource(R.drawable.check_on);
			if (channel.equals("union")) {
				lay_addnew.setVisibility(View.VISIBLE);
			}
			// adapter is null when no list was loaded; the catch then swallows the exception, and
			// only the checkbox and the form change.
			try {
				adapter.checkoff(-10);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Submits the card through cardverify and moves on: ret 0 opens the payment page with channel,
	 * cardno and truename, and ret 1 opens the finish screen. Either way this activity finishes,
	 * while other ret values leave it open.
	 */
	void next() {

		token = MD5Util.getMD5String("CARDNO=" + cardno + "&CHANNEL="
				+ channel + "&CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&TRUENAME=" + truename
				+ "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid()
				+ "&" + HomeActivity.key);
		new NewUserApi().cardverify(token, channel, cardno, truename,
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
					public void onSuccess(JSONObject Json) {
						Log.i("linky", Json.toString());

						if (Json.getIntValue("code") != 100) {
							showMsg(Json.getString("msg"));

						} else {
							try {
								JSONObject data = Json.getJSONObject("data");
								if (data.getIntValue("ret") == 0) {
									// 验证失败

									Intent intent = new Intent();
									intent.setClass(AddCardTowActivity.this.context,
											AddPayCardActivity.class);
									intent.putExtra("channel", channel);
									// The payment page receives the cardno/truename fields, which
									// hold the selected saved card or the typed values.
									intent.putExtra("cardno", cardno);
									intent.putExtra("truename",
											truename);
									startActivity(intent);
									// finish() takes this step off the back stack, so going back
									// from the payment page does not return here.
									finish();

								} else if (data.getIntValue("ret") == 1) {
									startActivity(new Intent(AddCardTowActivity.this.context,
											AddOverActivity.class));
									finish();
								}
							} catch (Exception e) {
								showMsg("验证失败，请重试");
							}

						}

					}
				});
	}

	/**
	 * Asks before taking over a card already bound elsewhere; only the confirm button calls
	 * next(), and both buttons dismiss the dialog.
	 */
	void confirmRebind() {
		QDialog diaog = new QDialog(AddCardTowActivity.this);
		diaog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

			@Override
			public void onConfirm(DialogInterface dialog) {
				next();
				dialog.dismiss();
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

			}
		});
		diaog.show("提示", "该银行卡已被绑定，重新绑定后，原绑定用户将自动解绑该银行卡，是否继续？");
	}

	/**
	 * Draws saved cards with a check mark and, as a side effect of drawing, writes the selected
	 * card into the outer activity's cardno and truename; its own iv_cbox field hides the
	 * activity's field of the same name.
	 */
	public class CardAdapter extends BaseAdapter {
		private List<Cardlist> mData;
		private LayoutInflater mInflater;
		private TextView tv_cardname;
		private TextView tv_shouxufei;
		private Context context;
		private ImageView iv_cbox;
		/**
		 * Position of the tapped row, -1 until a row is tapped; it is read only while tag is true.
		 */
		int clickTemp = -1;
		/**
		 * Position that keeps its current mark while tag is false; it starts at -2 and checkoff
		 * sets it to -10, and neither is a valid position.
		 */
		int Temp = -2;

		public CardAdapter(List<Cardlist> data, Context context) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row view when one is given; only a fresh row is inflated.
			if (v == null) {
				v = mInflater.inflate(com.gartelor.platform.R.layout.cardlist_item, null);
			}
			tv_cardname = (TextView) v.findViewById(R.id.tv_cardname);
			tv_shouxufei = (TextView) v.findViewById(com.gartelor.platform.R.id.tv_shouxufei);
			iv_cbox = (ImageView) v.findViewById(R.id.iv_cbox);
			Cardlist card = mData
					.get(position);
			// bankInfo must carry a title. The second line shows the card's cardno field, while
			// raw is the value later sent as the card number.
			tv_cardname.setText(card.getBankInfo().getString("title"));
			tv_shouxufei.setText("  尾号" + card.getCardno());
			// Example: tapping row 2 sets clickTemp to 2 and tag to true; on redraw row 2 gets
			// check_on and copies its raw and truename, and every other row gets check_off.
			if (!tag) {
				if (Temp != position) {
					iv_cbox.setBackgroundResource(R.drawable.check_off);
				}
			} else {
				if (clickTemp == position) {
					iv_cbox.setBackgroundResource(R.drawable.check_on);
					// Writes to the activity's fields, not the adapter's, so a selection reaches
					// btn_next only after its row has been drawn.
					cardno=card.getRaw();
					truename=card.getTruename();
				} else {
					iv_cbox.setBackgroundResource(R.drawable.check_off);
				}
			}

			return v;
		}

		/**
		 * Only records the position; the caller must call notifyDataSetChanged for the marks and
		 * copied values to update.
		 */
		public void setSeclection(int position) {
			clickTemp = position;
		}

		public void checkoff(int position) {
			Temp = position;
		}
	}

	/**
	 * One saved card as parsed by Gson from bangapply's list; raw and truename are what gets
	 * submitted, while bankInfo and cardno are what the list displays.
	 */
	public class Cardlist {

		public JSONObject getBankInfo() {
			return bankInfo;
		}

		public void setBankInfo(JSONObject bankInfo) {
			this.bankInfo = bankInfo;
		}

		private JSONObject bankInfo;
		private String cardno;

		public String getCardno() {
			return cardno;
		}

		public void setCardno(String cardno) {
			this.cardno = cardno;
		}

		public String getRaw() {
			return raw;
		}

		public void setRaw(String raw) {
			this.raw = raw;
		}

		private String raw;

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		private String channel;

		public String getTruename() {
			return truename;
		}

		public void setTruename(String truename) {
			this.truename = truename;
		}

		private String truename;

	}

}
