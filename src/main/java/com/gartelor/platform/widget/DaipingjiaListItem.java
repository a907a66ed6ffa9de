/*
 * Renders one order awaiting review: the shop name, a nested list of the order's detail items
 * drawn by DaipingjiapicListItem, and two buttons. setViews copies id, shopid, orderid and subject
 * into fields that the click listeners read later, so a click acts on the row this item was last
 * bound to. The delete button asks for confirmation, sends a signed delnocomment request and
 * broadcasts "del_comment" on success. The review button hands the order data to
 * UserReviewActivity through the "data" shared preferences.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.UserReviewActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.util.NewListView;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.w_daipingjia_item)
public class DaipingjiaListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.lv_shop)
	public NewListView lv_shop;
	@ViewInjector(id = R.id.tv_shopname)
	public TextView tv_shopname;
	@ViewInjector(id = R.id.btn_comment)
	public Button btn_comment;
	@ViewInjector(id = R.id.btn_delcomment)
	public Button btn_delcomment;
	/**
	 * id serves both as the LOGID inside the signature and as the review_logid passed to the
	 * review screen.
	 */
	int id;
	String shopid, orderid, subject;
	SharedPreferences.Editor editor;

	@Override
	public void setViews(JSONObject info) {

		id = info.getIntValue("id");
		shopid = info.getString("shopid");
		orderid = info.getString("orderid");
		subject = info.getString("subject");

		tv_shopname.setText(info.getString("subject"));
		JSONArray detail = info.getJSONObject("orderinfo").getJSONArray(
				"detail");
		// When detail is absent, lv_shop keeps whatever adapter it had from an earlier bind.
		if (detail != null) {
			JSONArrayAdapter adapter = new JSONArrayAdapter(context,
					DaipingjiapicListItem.class);
			lv_shop.setAdapter(adapter);
			adapter.addAll(detail);
			adapter.notifyDataSetChanged();
		}

		btn_delcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QDialog dialog = new QDialog(context);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
					@Override
					public void onConfirm(DialogInterface dialog) {
						dialog.dismiss();

						// The signature is the MD5 of name=value pairs in this fixed order joined
						// by "&", followed by HomeActivity.key. The same id is passed to
						// delnocomment, so the signed LOGID and the sent id must stay in step.
						String sign = MD5Util.getMD5String("CITY_ID="
								+ AreaManager.getInstance().getCityId()
								+ "&CLIENT_TYPE=android&LOGID=" + id
								+ "&USER_TOKEN="
								+ ((GartelorApplication) GartelorApplication
										.getAppContext()).getUser_token()
								+ "&USERID="
								+ ((GartelorApplication) GartelorApplication
										.getAppContext()).getUserid() + "&"
								+ HomeActivity.key);
						new NewUserApi().delnocomment(sign, id,
								new GartelorJsonHttpResponseHandler() {

									@Override
									public void onSuccess(JSONObject json) {
										Log.i("review_item", json.toString());
										// Any code other than 100 is treated as failure and the
										// server's msg text is shown.
										if (json.getIntValue("code") != 100) {

											Toast.makeText(context,
													json.getString("msg"),
													Toast.LENGTH_SHORT).show();

										} else {
											Toast.makeText(context, "取消评价成功",
													Toast.LENGTH_SHORT).show();
											Intent intent = new Intent(
													"del_comment"); // 自定义的动作
											// The broadcast carries no extras, so receivers
											// registered for "del_comment" learn only that a
											// deletion succeeded.
											context.sendBroadcast(intent);
										}
									}
								});

					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});

				dialog.show("提示", "您确定要取消这条评价吗？");

			}
		});

		btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, UserReviewActivity.class);

				// The values go to the "data" preferences rather than Intent extras. commit()
				// writes them synchronously before startActivity, so they are in place when the
				// review screen starts.
				editor = context.getSharedPreferences("data",
						Context.MODE_PRIVATE).edit();
				editor.putString("review_shopid", shopid);
				editor.putString("review_title", subject);
				editor.putString("review_type", "2");
				editor.putString("review_logid", String.valueOf(id));// 日志id
				editor.putString("review_orderid", orderid);
				editor.putString("review_xiugai", "");
				editor.commit();

				context.startActivity(intent);

			}
		});

	}
}
