/*
 * Runs a refund request screen for one order. On creation it reads the order id from the launching
 * intent and requests refund info, signing the request with an MD5 token. The shared handler fills
 * a ticket list and a reason list from the response. Ticket checkboxes and the select-all box keep
 * a set of chosen ticket ids, a per-id price map and a running total in static fields, which the
 * static ShopAdapter also writes. The confirm button joins the chosen ids, signs a second request
 * and submits it; a code of 100 opens TuikuanXiangqingActivity and closes this screen.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.gartelor.util.NewListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TuikuanActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.tv_all)
	private CheckBox cb_all;
	/**
	 * Static so the static ShopAdapter's checkbox listener can update the total label; onDestroy
	 * releases it.
	 */
	@ViewInjector(id = R.id.tv_allmoney)
	static TextView tv_allmoney;
	@ViewInjector(id = R.id.lv_shoplist)
	private NewListView lv_shoplist;
	@ViewInjector(id = R.id.lv_reason)
	private NewListView lv_reason;
	@ViewInjector(id = R.id.et_reson)
	private EditText et_reson;
	@ViewInjector(id = R.id.btn_ok, click = true)
	private Button btn_ok;
	@ViewInjector(id = R.id.btn_del, click = true)
	private Button btn_del;
	private List<Shoplist> shoplist;
	private List<Reasonlist> reasonlist;
	private Context context;
	/**
	 * True means the next select-all click selects; each click flips it.
	 */
	boolean all = true;
	private String token;
	ShopAdapter adapter;
	ReasonAdapter adapter2;
	int orderid;
	/**
	 * Static and shared with ShopAdapter, so it outlives this activity; onCreate clears it. Being
	 * a set, re-selecting an id adds nothing.
	 */
	static HashSet<String> selectedTicketIds = new HashSet<String>();
	/**
	 * Maps ticket id to price; each row click sums every value in it to get the displayed total.
	 */
	static HashMap<String, Double> totalmoney = new HashMap<String, Double>();  
	/**
	 * Used by loadData; onStart and onFinish wrap the request with the progress indicator.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
		}

		@Override
		public void onSuccess(JSONObject jsonobject) {
			Log.i("linky", jsonobject.toString());
			// Any code other than 100 only shows the server message and leaves both lists
			// untouched.
			if (jsonobject.getIntValue("code") != 100) {
				showMsg(jsonobject.getString("msg"));
			} else {
				try {
					JSONObject data = jsonobject.getJSONObject("data");
					JSONArray ticket = data.getJSONArray("ticket");
					// With no "ticket" array the list is hidden and shoplist stays null, so
					// select-all does nothing.
					if (ticket == null) {
						lv_shoplist.setVisibility(View.GONE);
					} else {
						lv_shoplist.setVisibility(View.VISIBLE);
						// A parse failure here is swallowed, and no ticket adapter is set.
						try {
							Gson gson = new Gson();
							shoplist = gson.fromJson(ticket.toString(),
									new TypeToken<List<Shoplist>>() {
									}.getType());
							// Building a ShopAdapter resets the shared states for positions 0 to
							// size-1 to unchecked.
							adapter = new ShopAdapter(shoplist, context);
							lv_shoplist.setAdapter(adapter);

						} catch (Exception e) {
						}
					}
					// This parse has no inner catch; a failure lands in the outer catch and the
					// reason list stays unset.
					JSONArray reason = data.getJSONArray("reason");
					if (reason == null) {
						lv_reason.setVisibility(View.GONE);
					} else {
						lv_reason.setVisibility(View.VISIBLE);
						Gson gson = new Gson();
						reasonlist = gson.fromJson(reason.toString(),
								new TypeToken<List<Reasonlist>>() {
								}.getType());
						adapter2 = new ReasonAdapter(reasonlist, context);
						lv_reason.setAdapter(adapter2);
					}

				} catch (Exception e) {

				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("申请退款");
		context = this;
		// Both collections are static and may still hold a previous screen's selection.
		totalmoney.clear();
		selectedTicketIds.clear();
		try {
			Intent it = getIntent();
			// A missing or non-numeric extra throws here, and the catch skips loadData and the
			// cb_all and btn_ok listeners.
			orderid = Integer.valueOf(it.getStringExtra("orderid"));
			loadData(1);
			cb_all.setOnClickListener(new View.OnClickListener() {
				// 全选
				@Override
				public void onClick(View v) {
					if (shoplist != null) {
						val = 0.00D;
						// Only status 1 tickets are selected. For example, status 1 prices 10.0
						// and 5.5 plus a status 4 price of 20.0 give val 15.5 and the label
						// "15.5元".
						if (all) {
							for (int i = 0; i < shoplist.size(); i++) {
								if (Integer.valueOf(shoplist.get(i).getStatus()) != 1)
									continue;
								ShopAdapter.getIsSelected().put(i, true);
								selectedTicketIds.add(shoplist.get(i).getId());
								totalmoney.put(shoplist.get(i).getId(), shoplist.get(i).getPrice());
								val += shoplist.get(i).getPrice();
							}
							all = false;
						} else {
							// Deselecting clears every row's id and price. val stays at the 0.00
							// set above, so the label reads "0.0元".
							for (int i = 0; i < shoplist.size(); i++) {
								if (ShopAdapter.getIsSelected().get(i))
									ShopAdapter.getIsSelected().put(i, false);
								selectedTicketIds.remove(shoplist.get(i).getId());
								totalmoney.remove(shoplist.get(i).getId());
							}
							all = true;
						}
						tv_allmoney.setText(val + "元");
						adapter.notifyDataSetChanged();
					}
				}
			});
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Routes the button into the activity's shared onClick switch.
					TuikuanActivity.this.onClick(v);
				}
			});
		} catch (Exception e) {
		}
		// Registered outside the try, so it exists even when the order id fails to parse. It only
		// stores the index; reasonid and reason are captured when getView redraws that row.
		lv_reason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				adapter2.setSeclection(arg2);
				adapter2.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this activity's view. A newer
		// instance may already have injected its own.
		if (tv_allmoney != null && tv_allmoney.getContext() == this) {
			tv_allmoney = null;
		}
		super.onDestroy();
	}

	// 加载数据
	void loadData(int pageIndex) {
		// Parameters are joined as KEY=value pairs in alphabetical key order with HomeActivity.key
		// appended. The MD5Util digest of this string becomes the token.
		String key = "CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android" + "&ORDERID="
				+ orderid + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token() + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key;

		token = MD5Util.getMD5String(key);
		NewUserApi api = new NewUserApi();
		api.refundinfo(token, orderid, handler);
	}

	/**
	 * Non-static inner class, so getView can write the activity's reasonid and reason fields.
	 */
	public class ReasonAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private TextView tv_reason;
		private ImageView iv_cbox;
		private List<Reasonlist> mData;
		private Context con;
		/**
		 * -1 means no reason is chosen, and reasonid and reason keep their initial empty strings.
		 */
		private int clickTemp = -1;

		public ReasonAdapter(List<Reasonlist> list, Context context) {
			this.mData = list;
			mInflater = LayoutInflater.from(context);
			this.con = context;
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.reason_item, null);
			}
			tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
			iv_cbox = (ImageView) convertView.findViewById(R.id.iv_cbox);

			Reasonlist reson = mData.get(position);

			tv_reason.setText(reson.getReasoninfo());
			// The selected row's id and text are copied into the activity only while that row is
			// being drawn.
			if (clickTemp == position) {
				iv_cbox.setBackgroundResource(R.drawable.shaixuan_on);
				reasonid = reson.getReasonid();
				reason = reson.getReasoninfo();
			} else {
				iv_cbox.setBackgroundResource(R.drawable.shaixuan_off);
			}

			return convertView;
		}

		public void setSeclection(int position) {
			clickTemp = position;
		}
	}

	/**
	 * Static nested class; it reaches the activity only through its static fields.
	 */
	public static class ShopAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private TextView tv_sn;
		private TextView tv_stu;

		private List<Shoplist> mData;

		private Context con;

		// 定义Map集合，用于存储每一个Item的状态
		static HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();

		public ShopAdapter(List<Shoplist> list, Context context) {
			this.mData = list;
			mInflater = LayoutInflater.from(context);
			this.con = context;
			// 初始化数据
			initDate();
		}

		private void initDate() {
			for (int i = 0; i < mData.size(); i++) {
				getIsSelected().put(i, false);
			}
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tuikuan_item, null);
			}
			tv_sn = (TextView) convertView.findViewById(R.id.tv_sn);
			tv_stu = (TextView) convertView.findViewById(R.id.tv_stu);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.rb_cbox);

			final Shoplist shop = mData.get(position);
			tv_sn.setText(shop.getSn());

			// Status arrives as a numeric string; a non-numeric value makes Integer.valueOf throw.
			int stu = Integer.valueOf(shop.getStatus());
			switch (stu) {
			// Status 1 is the only case that enables the checkbox and colours the serial orange.
			case 1:
				this.tv_stu.setText("未使用");
				checkBox.setEnabled(true);
				tv_sn.setTextColor(con.getResources().getColor(R.color.orange));
				break;
			case 2:
				this.tv_stu.setText("使用中");
				checkBox.setEnabled(false);
				tv_sn.setTextColor(con.getResources().getColor(R.color.gray6));
				break;
			case 3:
				this.tv_stu.setText("已锁定");
				checkBox.setEnabled(false);
				tv_sn.setTextColor(con.getResources().getColor(R.color.gray6));
				break;
			case 4:
				this.tv_stu.setText("已使用");
				checkBox.setEnabled(false);
				tv_sn.setTextColor(con.getResources().getColor(R.color.gray6));
				break;
			case 5:
				this.tv_stu.setText("已销毁");
				checkBox.setEnabled(false);
				tv_sn.setTextColor(con.getResources().getColor(R.color.gray6));
				break;
			case 6:
				this.tv_stu.setText("退款中");
				checkBox.setEnabled(false);
				tv_sn.setTextColor(con.getResources().getColor(R.color.gray6));
				break;
			case 7:
				this.tv_stu.setText("已退款");
				checkBox.setEnabled(false);
				tv_sn.setTextColor(con.getResources().getColor(R.color.gray6));
				break;
			default:
				checkBox.setEnabled(false);
				tv_sn.setTextColor(con.getResources().getColor(R.color.gray6));
				break;
			}

			// Each bind sets a new listener on the reused row view, holding this row's position
			// and ticket.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getIsSelected().put(position, checkBox.isChecked());
					// The total is recomputed from the whole map, so amounts added by select-all
					// count too. For example, {a=10.0, b=5.5} gives 15.5.
					if (checkBox.isChecked()) {
						selectedTicketIds.add(shop.getId());
						totalmoney.put(shop.getId(), shop.getPrice());
						Log.i("linky", "totalmoney="+totalmoney.toString());
						Iterator<Map.Entry<String, Double>> iter = totalmoney.entrySet().iterator();
						val=0.00D;
						while (iter.hasNext()) {
							Map.Entry<String, Double> entry = iter.next();
							try {
								// A null price throws when unboxed; the catch skips it, so it
								// counts as zero.
								val+=entry.getValue();
							} catch (Exception e) {
							}
						}
						tv_allmoney.setText(val + "元");
					} else {
						val=0.00D;
						selectedTicketIds.remove(shop.getId());
						totalmoney.remove(shop.getId());
						Iterator<Map.Entry<String, Double>> iter = totalmoney.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, Double> entry = iter.next();
							try {
								val+=entry.getValue();
							} catch (Exception e) {
							}
						}
						tv_allmoney.setText(val + "元");
					}
				}
			});
			// 根据服务中的数据联动checkBox发生改变
			checkBox.setChecked(getIsSelected().get(position));

			return convertView;
		}

		public static HashMap<Integer, Boolean> getIsSelected() {
			return states;
		}

		/**
		 * Replaces the map shared by all adapters and the select-all listener.
		 */
		public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			ShopAdapter.states = isSelected;
		}

		public void addItem(Shoplist model) {
			mData.add(model);
		}

		/**
		 * Swaps the list without resetting states, so the checked flags stay tied to positions.
		 */
		public void reshData(List<Shoplist> listHi) {
			mData = listHi;
			notifyDataSetChanged();
		}
	}

	/**
	 * Filled by Gson from the "ticket" array's price, sn, status and id keys.
	 */
	public class Shoplist {
		private Double price;
		private String sn;
		private String status;
		private String id;

		public Double getPrice() {
			return price;
		}

		public void setPrice(Double price) {
			this.price = price;
		}

		public String getSn() {
			return sn;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	/**
	 * Filled by Gson from the "reason" array's reasonid and reasoninfo keys.
	 */
	public class Reasonlist {
		private String reasonid;
		private String reasoninfo;

		public String getReasonid() {
			return reasonid;
		}

		public void setReasonid(String reasonid) {
			this.reasonid = reasonid;
		}

		public String getReasoninfo() {
			return reasoninfo;
		}

		public void setReasoninfo(String reasoninfo) {
			this.reasoninfo = reasoninfo;
		}

	}
	/**
	 * Static running total shared by the select-all listener and ShopAdapter's checkbox listener.
	 */
	static double val=0.00D;
	String ticketid = "";
	String reasonid = "";
	String reason = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Only when the chosen reason text is exactly "其他" is the typed text appended to it.
			if (reason.equals("其他")) {
				reason += et_reson.getText().toString();
			}
			// HashSet.toString gives "[a, b]", which becomes "a,b"; an empty set gives "". The
			// order follows the set's iteration, not the list order.
			ticketid = selectedTicketIds.toString().replace("[", "")
					.replace("]", "").replace(" ", "");
			Log.i("linky", "reason=" + reason);
			Log.i("linky", "ticketid=" + ticketid);
			Log.i("linky", "reasonid=" + reasonid);
			// Same signing scheme as loadData, with REASON, REASONID and TICKETID inserted in
			// alphabetical position. The values must match those passed to refundapply.
			String key = "CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android" + "&ORDERID="
					+ orderid + "&REASON=" + reason + "&REASONID=" + reasonid + "&TICKETID=" + ticketid + "&USER_TOKEN="
					+ ((GartelorApplication) getApplication()).getUser_token() + "&USERID="
					+ ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key;
			token = MD5Util.getMD5String(key);
			// 确定退款
			new NewUserApi().refundapply(token, orderid, ticketid, reasonid, reason, new GartelorJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonobject) {
					Log.i("linky", jsonobject.toString());
					if (jsonobject.getIntValue("code") != 100) {
						showMsg(jsonobject.getString("msg"));
					} else {
						Intent mIntent = new Intent();
						mIntent.setClass(TuikuanActivity.this, TuikuanXiangqingActivity.class);
						mIntent.putExtra("orderid", orderid + "");
						// The ticket id extra is passed as an empty string.
						mIntent.putExtra("ticketid", "");
						startActivity(mIntent);
						finish();
					}
				}
			});
			break;
		case R.id.btn_del:
			finish();
			break;

		default:
			break;
		}

	}
}
