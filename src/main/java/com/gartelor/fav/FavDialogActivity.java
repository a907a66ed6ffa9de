/*
 * Shows a product's add-to-cart choices in a full-width window pinned to the bottom edge. onCreate
 * sends a signed product-info request. Its response fills in the picture, price and title and, for
 * price type "2", adds one selectable tag per attribute. Submit needs attr_flag, then either
 * prompts a logged-out user to log in or sends the cart-add request through the shared handler.
 * Either request closes the screen when it ends without a successful response.
 */
package com.gartelor.fav;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.photoview.XCFlowLayout;
import com.gartelor.platform.R;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.QDialog;

import java.util.ArrayList;

@LayoutInjector(id = R.layout.favdialogactivity)
public class FavDialogActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	@ViewInjector(id = R.id.flowlayout)
	private XCFlowLayout mFlowLayout;

	@ViewInjector(id = R.id.price)
	private TextView price;

	@ViewInjector(id = R.id.specification)
	private LinearLayout specification;

	@ViewInjector(id = R.id.tv_guige)
	private TextView tv_guige;

	@ViewInjector(id = R.id.fav_product_top_img)
	private ImageView img;// 商品图片

	@ViewInjector(id = R.id.sem_title)
	private TextView sem_title;// 商品名称

	@ViewInjector(click = true, id = R.id.iv_del)
	private ImageView iv_del;

	@ViewInjector(click = true, id = R.id.car_adds)
	private ImageView car_adds;

	@ViewInjector(id = R.id.sum)
	private TextView sum_tv;

	@ViewInjector(click = true, id = R.id.car_lessen)
	private ImageView car_lessen;

	@ViewInjector(click = true, id = R.id.fav_product_submit)
	private Button fav_product_submit;// 加入购物车

	private String token;
	private ViewGroup.MarginLayoutParams lp;
	JSONArray typedata;
	/**
	 * Holds every attribute tag so a tap can reset all of them before selecting one.
	 */
	ArrayList<View> views = new ArrayList<View>();
	int wifitag;
	/**
	 * Gates submit: set at once for price type "1", otherwise only by tapping a tag.
	 */
	private boolean attr_flag = false;// 属性的提交状态
	/**
	 * Stays "0" until a tag is tapped, then holds that tag's id; it must be a decimal integer for
	 * Integer.valueOf on submit.
	 */
	private String attrid = "0";

	public static final String EXTRA_AID = "aid";
	public static final String EXTRA_FAV_ID = "favid";
	public static final String EXTRA_SHOP_ID = "shopid";
	@IntentInjector(key = EXTRA_AID)
	private String aid;
	@IntentInjector(key = EXTRA_FAV_ID)
	private String favid;
	@IntentInjector(key = EXTRA_SHOP_ID)
	private String shopid;
	int sum = 1;
	private Context ctx;

	/**
	 * Null until the info request succeeds; onFinish reads null as failure and closes the screen.
	 */
	JSONObject info = null;
	JSONObject info2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bottom gravity, zero decor padding, full width and wrapped height make the window a
		// sheet along the bottom edge.
		Window w = getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wlp = w.getAttributes();
		wlp.width = WindowManager.LayoutParams.FILL_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(wlp);

		// Kept so the login prompt and its confirm listener can start the login screen from this
		// activity.
		ctx = this;

		// A missing aid extra becomes "0", so both tokens and Integer.valueOf(aid) get a number.
		if (null == aid) {
			aid = "0";
		}
		lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;

		// MD5 of a query string with its keys in alphabetical order and HomeActivity.key appended
		// after a final "&"; the values must match those favinfo sends.
		token = MD5Util.getMD5String("AID="+aid+"&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&FAVID="+favid+"&LAT="+AreaManager.lat+"&LONG="+AreaManager.lon+"&SHOPID="+shopid+"&USERID="+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
		new ShopNewApi().favinfo(aid, token, favid, shopid, ((GartelorApplication) getApplication()).getUserid(), new GartelorJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Stored before parsing, so a body that throws further down still counts as a
					// response and onFinish keeps the screen open.
					info = json;
					JSONObject dataAll = json.getJSONObject("data");
					render(dataAll);

					JSONObject favInfo = dataAll.getJSONObject("favInfo");
					// Type "1" hides the spec rows and allows submit at once; any type other than
					// "1" or "2" leaves attr_flag false, so submit only shows a toast.
					if (favInfo.getString("pricetype").equals("1")) {
						specification.setVisibility(View.GONE);
						tv_guige.setVisibility(View.GONE);
						attr_flag = true;
					} else if (favInfo.getString("pricetype").equals("2")
							&& favInfo.getJSONArray("attr") != null) {
						tv_guige.setVisibility(View.VISIBLE);
						Gson mgson = new Gson();
						FavProductDetailBean favProductDetailBean = mgson
								.fromJson(favInfo.toString(),
										FavProductDetailBean.class);
						if (favProductDetailBean.getAttr() != null) {
							typedata = favProductDetailBean.getAttr();

							for (int i = 0; i < typedata.size(); i++) {
								TextView view = new TextView(
										FavDialogActivity.this);
								view.setTag(typedata.getJSONObject(i).getString(
										"id"));
								view.setText(typedata.getJSONObject(i)
										.getString("content"));

								final String prices = typedata
										.getJSONObject(i).getString("price");
								view.setTextColor(getResources().getColor(
										R.color.gray6));
								view.setTextSize(16);
								// The anonymous listener set below replaces this one, because a
								// view keeps a single click listener.
								view.setOnClickListener(FavDialogActivity.this);
								view.setBackgroundResource(R.drawable.config_textview_flow);
								views.add(view);
								mFlowLayout.addView(view, lp);
								specification.setVisibility(View.VISIBLE);
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Resets every tag to grey, then marks the tapped one
										// orange and shows its price, e.g. "12.5" appears as
										// "￥12.5".
										attrid = (String) v.getTag();

										for (int i = 0; i < views.size(); i++) {
											views.get(i).setSelected(false);
											((TextView) views.get(i))
													.setTextColor(getResources()
															.getColor(
																	R.color.gray6));
										}
										price.setText("￥" + prices);
										v.setSelected(true);
										((TextView) v)
												.setTextColor(getResources()
														.getColor(
																R.color.orange));
										attr_flag = true;
									}
								});

							}

						}
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure; an info that is still null means no successful
				// response arrived.
				if (info == null) {
					showMsg("网络繁忙，请稍后重试！");
					finish();
				}

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows data.favInfo's picture, title and price, with a "元" suffix on the price.
	 */
	private void render(JSONObject dataAll) {
		JSONObject favInfo = dataAll.getJSONObject("favInfo");
		ImageRender.renderMain(favInfo.getString("pic"), img);
		price.setText(favInfo.getString("price") + "元");
		sem_title.setText(favInfo.getString("title"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_del:
			finish();
			break;
		case R.id.car_lessen:
			// At 1 the count stays and a toast states the minimum; otherwise, e.g., 3 becomes 2
			// and the label shows "2".
			if (sum == 1) {
				car_lessen.setEnabled(false);
				Toast.makeText(this, "商品数量不能少于一个", Toast.LENGTH_SHORT).show();
			} else {
				sum--;
				sum_tv.setText(String.valueOf(sum));
			}
			car_lessen.setEnabled(true);
			break;
		case R.id.car_adds:
			sum++;
			sum_tv.setText(String.valueOf(sum));
			break;
		case R.id.fav_product_submit:
			if (attr_flag) {
				// An empty user id means nobody is logged in; confirm opens the login screen and
				// both buttons dismiss the prompt.
				if (((GartelorApplication) getApplication()).getUserid().equals("")) {
					QDialog dialog = new QDialog(ctx);
					dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							ctx.startActivity(new Intent(ctx, LoginActivity.class));
							dialog.dismiss();
						}

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
					dialog.show("登录提示", "您还没有登录，是否现在去登录？");
				} else {
					// Same signing scheme, adding ATTRID and SUM and dropping LAT and LONG; SUM is
					// read from the label so it matches the quantity sent below.
					token = MD5Util.getMD5String("AID="+aid+"&ATTRID="+attrid+"&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&FAVID="+favid+"&SHOPID="+shopid+"&SUM="+sum_tv.getText().toString()+"&USERID="+((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&"+HomeActivity.key);
					new OrderApi().add(token, Integer.valueOf(favid),
							Integer.valueOf(shopid),
							Integer.valueOf(sum_tv.getText().toString()),
							Integer.valueOf(aid),
							Integer.valueOf(attrid), handler);
				}
			} else {
				Toast.makeText(this, "请先选择商品规格", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every cart-add request: onStart clears info2 and locks the button, and onFinish
	 * restores the button's state and label.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject json) {
			info2 = json;
			showMsg(json.getString("msg"));
			// Only code 100 closes the screen; other codes leave it open after the message.
			if (json.getIntValue("code") == 100) {
				finish();
			}
		}

		@Override
		public void onStart() {
			info2 = null;
			fav_product_submit.setEnabled(false);
			fav_product_submit.setText("加入中..");
		}

		@Override
		public void onFinish() {
			fav_product_submit.setEnabled(true);
			fav_product_submit.setText("加入购物车");
			// info2 stays null only while the current add has had no successful response.
			if (info2 == null) {
				showMsg("网络繁忙，请稍后重试！");
				finish();
			}
		}
	};

}
