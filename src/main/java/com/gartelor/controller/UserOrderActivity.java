/*
 * Shows the signed-in user's orders of one kind, picked by the type intent extra, in two paged
 * lists: lv_order, whose rows can be paid or cancelled, and lv_del, which tv_bianji swaps in and
 * out. Four tab layouts set the status filter and reload whichever list the tag flag marks as
 * visible. The lists call back into onReload, onRefresh and onPageing, and all three end in
 * loadData, which hands the parsed page back to the list through postBack. cancel shares the token
 * field with loadData and uses isProcess to drop taps while a cancel request is running.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.Injector;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.OrderDelListItem;
import com.gartelor.platform.widget.OrderListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

public class UserOrderActivity extends BaseActivity implements
		ReflashPagerListView.ReflashPagerListener, View.OnClickListener {

	@ViewInjector(id = R.id.tv_bianji, click = true)
	private TextView tv_bianji;

	@ViewInjector(id = R.id.view_1)
	private View view_1;

	@ViewInjector(id = R.id.view_2)
	private View view_2;

	@ViewInjector(id = R.id.view_3)
	private View view_3;

	@ViewInjector(id = R.id.view_4)
	private View view_4;

	@ViewInjector(id = R.id.tv_all)
	private TextView tv_all;

	@ViewInjector(id = R.id.tv_tuikuan)
	private TextView tv_tuikuan;

	@ViewInjector(id = R.id.tv_weifukuan)
	private TextView tv_weifukuan;

	@ViewInjector(id = R.id.tv_weishiyong)
	private TextView tv_weishiyong;

	@ViewInjector(id = R.id.head_back, click = true)
	private View title_back;

	@ViewInjector(id = R.id.head_title)
	private TextView tv_title;
	@ViewInjector(id = R.id.lay_all, click = true)
	private LinearLayout lay_all;
	@ViewInjector(id = R.id.lay_tuikuan, click = true)
	private LinearLayout lay_tuikuan;

	@ViewInjector(id = R.id.lay_weifukuan, click = true)
	private LinearLayout lay_weifukuan;

	@ViewInjector(id = R.id.lay_weishiyong, click = true)
	private LinearLayout lay_weishiyong;

	private MyAdapter adapter;
	private DelAdapter adapter2;
	@ViewInjector(id = R.id.lv_del)
	private ReflashPagerListView lv_del;
	@ViewInjector(id = R.id.user_order_groupon)
	private ReflashPagerListView lv_order;
	/**
	 * Filled by the injector from the EXTRA_TYPE intent extra; onCreate turns any value other than
	 * TYPE_FAV or TYPE_TYQ into TYPE_GROUPON.
	 */
	@IntentInjector(key = EXTRA_TYPE)
	private int type = TYPE_GROUPON;
	/**
	 * Overwritten by every loadData and cancel call, so it only ever holds the signature of the
	 * most recent request.
	 */
	private String token;
	/**
	 * These values are sent as ORDERTYPE and also choose the title and the payment screen used by
	 * onSubmit.
	 */
	public static final int TYPE_GROUPON = 3;
	public static final int TYPE_FAV = 4;
	public static final int TYPE_TYQ = 5;

	public static final String EXTRA_TYPE = "type";
	/**
	 * Set in the cancel handler's onStart and cleared in onFinish.
	 */
	private boolean isProcess;

	public class MyAdapter extends JSONArrayAdapter {
		private OrderListItem.OnOrderClickListener listener;

		public MyAdapter(Context context, OrderListItem.OnOrderClickListener listener) {
			super(context, OrderListItem.class);
			this.listener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// A new row object is built by reflection on every call, so the recycled
				// convertView is never reused.
				OrderListItem holder = (OrderListItem) view_item_class
						.newInstance();
				holder.create(ctx);
				holder.setOnOrderClickListener(listener);
				holder.setViews(getJSONObjectItemt(position));
				convertView = holder.getConvertView();
			} catch (Injector.InjectException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// If creating or filling the row fails, the convertView passed in is returned
			// unchanged.
			return convertView;
		}
	}

	/**
	 * Works like MyAdapter but builds OrderDelListItem rows; the listener given in onCreate only
	 * acts on cancel.
	 */
	public class DelAdapter extends JSONArrayAdapter {
		private OrderDelListItem.OnDelOrderClickListener listener;

		public DelAdapter(Context context, OrderDelListItem.OnDelOrderClickListener listener) {
			super(context, OrderDelListItem.class);
			this.listener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				OrderDelListItem holder = (OrderDelListItem) view_item_class
						.newInstance();
				holder.create(ctx);
				holder.setOnOrderClickListener(listener);
				holder.setViews(getJSONObjectItemt(position));
				convertView = holder.getConvertView();
			} catch (Injector.InjectException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * 0 for all, then 1, 2 and 3 for the other three tabs; it is kept across paging and across the
	 * edit toggle and is sent as STATUS.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		// For example, a type extra of 7 falls to default and becomes 3, so the title and payment
		// route are those of TYPE_GROUPON.
		switch (type) {
		case TYPE_FAV:
			tv_title.setText("点购订单");
			break;
		case TYPE_TYQ:
			tv_title.setText("通用券订单");
			break;
		default:
			type = TYPE_GROUPON;
			tv_title.setText("团购订单");
			break;
		}
		adapter = new MyAdapter(this, new OrderListItem.OnOrderClickListener() {

			@Override
			public void onCancel(int orderId) {
				cancel(orderId);
			}

			@Override
			public void onSubmit(int orderId, String pic, String num,
					String name, String money) {
				Intent i = new Intent();
				i.putExtra("orderid", orderId);
				i.putExtra("pic", pic);
				i.putExtra("num", num);
				i.putExtra("title", name);
				i.putExtra("money", money);
				// TYPE_GROUPON and TYPE_TYQ share OrderPayActivity and are told apart by the tag
				// extra, while TYPE_FAV goes to OrderPayFavActivity with no tag.
				if (type == TYPE_GROUPON) {
					i.putExtra("tag", "tuan");
					i.setClass(UserOrderActivity.this, OrderPayActivity.class);
				} else if (type == TYPE_FAV) {
					i.setClass(UserOrderActivity.this,
							OrderPayFavActivity.class);
				} else if (type == TYPE_TYQ) {
					i.putExtra("tag", "quan");
					i.setClass(UserOrderActivity.this, OrderPayActivity.class);
				}
				UserOrderActivity.this.startActivityForResult(i, 1);
			}
		});
		adapter2 = new DelAdapter(this, new OrderDelListItem.OnDelOrderClickListener() {

			@Override
			public void onCancel(int orderId) {
				cancel(orderId);
			}

			@Override
			public void onSubmit(int orderId, String pic, String num,
					String name, String money) {
			}
		});
		// Both lists report back to this activity, so a reload, refresh or page request from
		// either one lands in the same loadData.
		lv_order.setOnReflashPagerListener(UserOrderActivity.this, this);
		lv_order.setAdapter(adapter);
		lv_del.setOnReflashPagerListener(UserOrderActivity.this, this);
		lv_del.setAdapter(adapter2);
		loadData(1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		lv_order.fireReload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.lay_all:
			status = 0;
			// tag is true while lv_order is shown and false while lv_del is shown, so only the
			// visible list is reloaded with the new status.
			if (tag) {
				lv_order.fireReload();
			} else {
				lv_del.fireReload();
			}
			view_1.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			view_4.setVisibility(View.INVISIBLE);
			tv_all.setTextColor(getResources().getColor(R.color.orange));
			tv_weifukuan
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			tv_weishiyong
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			tv_tuikuan
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			break;
		case R.id.lay_weifukuan:
			status = 1;
			if (tag) {
				lv_order.fireReload();
			} else {
				lv_del.fireReload();
			}
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.VISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			view_4.setVisibility(View.INVISIBLE);
			tv_all.setTextColor(getResources()
					.getColor(R.color.gray6));
			tv_weifukuan.setTextColor(getResources().getColor(
					R.color.orange));
			tv_weishiyong
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			tv_tuikuan
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			break;
		case R.id.lay_weishiyong:
			status = 2;
			if (tag) {
				lv_order.fireReload();
			} else {
				lv_del.fireReload();
			}
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.VISIBLE);
			view_4.setVisibility(View.INVISIBLE);
			tv_all.setTextColor(getResources()
					.getColor(R.color.gray6));
			tv_weifukuan
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			tv_weishiyong.setTextColor(getResources().getColor(
					R.color.orange));
			tv_tuikuan
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			break;
		case R.id.lay_tuikuan:
			status = 3;
			if (tag) {
				lv_order.fireReload();
			} else {
				lv_del.fireReload();
			}
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			view_4.setVisibility(View.VISIBLE);
			tv_all.setTextColor(getResources()
					.getColor(R.color.gray6));
			tv_weifukuan
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			tv_weishiyong
					.setTextColor(getResources()
							.getColor(R.color.gray6));
			tv_tuikuan.setTextColor(getResources().getColor(
					R.color.orange));
			break;
		// bianji flips on each tap and tag follows it, so the first tap shows lv_del and the next
		// one brings back lv_order.
		case R.id.tv_bianji:
			if (bianji) {
				bianji = false;
				tag = false;
				tv_bianji.setText("完成");
				lv_order.setVisibility(View.GONE);
				lv_del.setVisibility(View.VISIBLE);
				loadData(1);
				lv_del.fireReload();
			} else {
				bianji = true;
				tag = true;
				tv_bianji.setText("编辑");
				lv_del.setVisibility(View.GONE);
				lv_order.setVisibility(View.VISIBLE);
				loadData(1);
				lv_order.fireReload();
			}
			break;
		}
	}

	boolean tag = true;
	boolean bianji = true;

	@Override
	public void onReload() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	/**
	 * The page index from the list is passed straight through, so page 2 is signed and requested
	 * as PAGE=2 with the current type and status.
	 */
	@Override
	public void onPageing(int pageIndex) {
		loadData(pageIndex);
	}

	/**
	 * The signed string must list the same values that userorderlist is given. For example, page 2
	 * on the unpaid tab of a group order signs
	 * "...&LIMIT=15&NO=<ver>&ORDERTYPE=3&PAGE=2&STATUS=1&USER_TOKEN=...".
	 */
	public void loadData(int index) {
		// Request signature: MD5 of the sorted parameters followed by the shared key
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&NO=" + getString(R.string.ver_no)
				+ "&ORDERTYPE=" + type + "&PAGE=" + index + "&STATUS=" + status + "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
		new NewUserApi().userorderlist(token, type, status, index,
				getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {

						Log.i("linky", response.toString());

						// Only code 100 is parsed; any other code just shows the server's msg.
						int code = response.getIntValue("code");
						if (code == 100) {
							try {
								JSONObject response2 = response.getJSONObject("data");
								int total = response2.getIntValue("total");
								// With a total of 0, both lists receive the same page built with
								// fixed arguments, whichever one is visible.
								if (total == 0) {
									lv_order.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(
											response2, "15", "1", "", "0"));
									lv_del.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(response2,
											"15", "1", "", "0"));

								} else {
									// Otherwise only the visible list gets the page, read from the
									// limit, page, list and total fields of data. Any exception
									// while parsing is swallowed, so the list is left as it was.
									if (tag) {
										lv_order.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(
												response2, "limit", "page",
												"list", "total"));
									} else {
										lv_del.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(
												response2, "limit", "page",
												"list", "total"));
									}
								}
							} catch (Exception e) {
							}
						} else {
							showMsg(response.getString("msg"));
						}
					}
				});
	}
	
	/**
	 * The signature covers CITY_ID, CLIENT_TYPE, ORDERID, USER_TOKEN and USERID, in that order,
	 * followed by the key.
	 */
	private void cancel(int orderId) {
		if (isProcess) {
			return;
		}
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&ORDERID=" + orderId + "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
		new NewUserApi().cancleorder(token, orderId, new AuthJsonHandler(this) {
			@Override
			public void onStart() {
				showProgress();
				isProcess = true;
			}
			
			@Override
			public void onFinish() {
				hideProgress();
				isProcess = false;
			}

			@Override
			public void onSuccess(JSONObject response) {
				showMsg(response.getString("msg"));
				// After a successful cancel only lv_del is reloaded, and msg is shown whatever the
				// code.
				if (response.getIntValue("code") == 100) {
					lv_del.fireReload();
				}
			}
		});
	}
}
