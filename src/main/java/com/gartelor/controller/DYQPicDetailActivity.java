/*
 * Shows the detail page for one voucher product and lets a logged-in user go on to buy it.
 * onCreate reads id, price_id and the displayed price from the launching intent, then couponshow
 * signs a request and calls ShopNewApi.vouchers. A response with code 100 is handed to detail,
 * which fills the views and binds the voucher entries through MyAdapter; any other response, or no
 * response at all, shows a message and closes the page. The submit button opens DYQCarActivity
 * with the same id and price_id, or a login prompt when no user id is stored.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.util.NewListView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DYQPicDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInjector(click = true, id = R.id.ib_back)
	private ImageButton ib_back;
	@ViewInjector(click = true, id = R.id.btn_submit)
	private TextView btn_submit;
	@ViewInjector(id = R.id.tv_qtime)
	public TextView tv_qtime;
	@ViewInjector(id = R.id.tv_rule)
	private TextView tv_rule;
	@ViewInjector(id = R.id.web_introduce)
	private WebView web_introduce;
	@ViewInjector(id = R.id.tv_price)
	private TextView tv_price;
	@ViewInjector(id = R.id.tv_detail_price)
	private TextView tv_detail_price;
	@ViewInjector(id = R.id.lv_shopdetail)
	public NewListView lv_shopdetail;
	private List<Detaillist> detail_list;
	Context context;
	String shopid;
	private String id;
	String price_id;
	private String token;
 
	private String price;
	String tel;
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	JSONObject inf = null;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	int isauth = 2;
	boolean boolean_check = false;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		context = this;
		id = getIntent().getStringExtra("id");
		price_id = getIntent().getStringExtra("price_id");
		tv_price.setText(getIntent().getStringExtra("tv_price"));
		couponshow();

	}

	void couponshow() {
		// The digest input puts the fields in alphabetical key order and appends HomeActivity.key
		// after a final "&"; the id here must be the same id passed to vouchers below.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&ID=" + id + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		ShopNewApi n = new ShopNewApi();
		n.vouchers(token, id, new GartelorJsonHttpResponseHandler() {
			public void onSuccess(JSONObject response) {
				// inf is set on every successful response, whatever its code, so the null check in
				// onFinish only fires when onSuccess never ran.
				inf = response;
				if (response.getIntValue("code") == 100) {
					detail(response);
				} else {
					showMsg(response.getString("msg"));
					finish();
				}
			};

			public void onStart() {
				showProgress();
			};

			public void onFinish() {
				hideProgress();
				// This covers requests that ended without a successful response: the page closes
				// instead of staying empty.
				if (inf == null) {
					showMsg("暂无数据");
					finish();
				}
			};
		});
	}

	private void detail(JSONObject response) {
		try {
			JSONObject data = response.getJSONObject("data");
			JSONObject info = data.getJSONObject("info");
			if (info.getString("stock").equals("0")) {
				btn_submit.setEnabled(false);
				btn_submit.setText("库存不足");
			}
			// checkinfo has its own try, so a missing or malformed checkinfo leaves the button as
			// it is and the rest of the page still fills.
			try {
				JSONObject checkinfo = data.getJSONObject("checkinfo");
				if(!checkinfo.getBoolean("status")){
					btn_submit.setText("商品已下架");
					btn_submit.setEnabled(false);
				}
			} catch (Exception e) {
			}
			// starttime and endtime are in seconds and are multiplied by 1000 for Date; an endtime
			// of 0 or less shows the open-ended 长期 label instead of a range.
			long s = info.getLongValue("starttime");
			long t = info.getLongValue("endtime");
			if (t > 0) {
				t = t * 1000;
				s = s * 1000;
				tv_qtime.setText(df.format(new Date(s)) + "至" + df.format(new Date(t)));
			} else {
				tv_qtime.setText("长期");
			}
			tv_rule.setText(Html.fromHtml(info.getString("introduce")));
			// The style rule scales every image in the content to the WebView's width.
			String contenthtml = "<style>img{width:100%};</style>"
					+ info.getString("content");
			web_introduce.loadDataWithBaseURL(null, contenthtml, "text/html", "UTF-8", null);
			// The "#.##" format drops trailing zeros, so 12.50 shows as ￥12.5 and 12.0 as ￥12; the
			// strike-through flag marks this as the crossed-out list price.
			tv_detail_price.setText("￥"
					+ this.decimalFormat.format(info.getDoubleValue("markprice")));
			tv_detail_price.getPaint().setFlags(tv_detail_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// sellprice is formatted the same way and kept in price rather than shown here.
			this.price = this.decimalFormat.format(info
					.getDoubleValue("sellprice"));
			JSONArray vouchers = info.getJSONArray("vouchers");
			if (vouchers != null) {
				Gson gson = new Gson();
				// Gson fills each Detaillist by matching its field names to the keys of the
				// vouchers array; no list is bound when the array is absent.
				detail_list = gson.fromJson(vouchers.toString(),
						new TypeToken<List<Detaillist>>() {
						}.getType());
				MyAdapter adapter = new MyAdapter(detail_list, context);
				lv_shopdetail.setAdapter(adapter);
			}

		} catch (Exception e) {
		}
	}

	 
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_submit:
			// An empty user id means nobody is logged in, so a dialog offers to open LoginActivity
			// instead of buying.
			if (((GartelorApplication) getApplication()).getUserid()
					.equals("")) {
				QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					@Override
					public void onConfirm(DialogInterface dialog) {
						startActivity(new Intent(DYQPicDetailActivity.this,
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
				// Both extras come unchanged from the intent that opened this page.
				Intent mIntent = new Intent(DYQPicDetailActivity.this,
						DYQCarActivity.class);
				mIntent.putExtra("price_id", price_id);
				mIntent.putExtra("id", id);
				startActivity(mIntent);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * One voucher entry filled by Gson; vtimetype picks between a fixed end date in vuseendtime
	 * (seconds) and a relative validity of vlongtime days.
	 */
	public class Detaillist {
		private String name;
		private String num;
		private String vtimetype;
		private String vlongtime;
		long vuseendtime;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getVtimetype() {
			return vtimetype;
		}

		public void setVtimetype(String vtimetype) {
			this.vtimetype = vtimetype;
		}

		public String getVlongtime() {
			return vlongtime;
		}

		public void setVlongtime(String vlongtime) {
			this.vlongtime = vlongtime;
		}

		public long getVuseendtime() {
			return vuseendtime;
		}

		public void setVuseendtime(long vuseendtime) {
			this.vuseendtime = vuseendtime;
		}
	}

	// 适配器
	public class MyAdapter extends BaseAdapter {
		/**
		 * Adapter over the Gson-built voucher list, one text row per entry.
		 */
		private List<Detaillist> mData;
		private LayoutInflater mInflater;
		/**
		 * tv_name is looked up again on every getView call, so it only ever refers to the row
		 * being bound at that moment.
		 */
		private TextView tv_name;

		public MyAdapter(List<Detaillist> list, Context context) {
			this.mData = list;
			this.mInflater = LayoutInflater.from(context);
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
			View mView = convertView;
			// Recycled rows are reused and only a fresh row is inflated.
			if (mView == null) {
				mView = this.mInflater.inflate(R.layout.detaillist_item, null);
			}
			tv_name = (TextView) mView.findViewById(R.id.tv_name);
			Detaillist list = mData.get(position);
			// Type "1" prints an absolute end date from seconds times 1000; any other type prints
			// a relative period, for example name A, num 2, vlongtime 30 gives
			// "A，2张，有效期：领取30天内有效".
			if (list.getVtimetype().equals("1")) {
				tv_name.setText(list.getName() + "，" + list.getNum() + "张，有效期至："
						+ df.format(new Date(list.getVuseendtime() * 1000)));
			} else {
				tv_name.setText(list.getName() + "，" + list.getNum() + "张，有效期：领取"
						+ list.getVlongtime() + "天内有效");
			}

			return mView;
		}

	}
}
