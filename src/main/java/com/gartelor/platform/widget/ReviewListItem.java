/*
 * Binds one review JSON object to a list row. The subject, author, content, score, date, shop
 * reply and a grid of pictures are shown. The ids read into fields are later used by the click
 * listeners. A shopId of 0 marks a group-buy review: its title comes from "title", tapping opens
 * the group-buy detail, and delete and edit are disabled. Other reviews open the shop page and can
 * be deleted after confirmation through a signed API call, or edited by passing their fields
 * through the "data" preferences to UserReviewActivity.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.UserReviewActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@LayoutInjector(id = R.layout.w_review_list_item)
public class ReviewListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.tv_shopname)
	public TextView tv_shopname;

	@ViewInjector(id = R.id.lay_shopname, click = true)
	public LinearLayout lay_shopname;

	@ViewInjector(id = R.id.gv_pic)
	private GridView gv_pic;

	@ViewInjector(id = R.id.tv_reply)
	public TextView tv_reply;

	@ViewInjector(id = R.id.review)
	public TextView review;

	@ViewInjector(id = R.id.total_evaluation)
	RatingBar total_evaluation;

	@ViewInjector(id = R.id.updatetime)
	public TextView updatetime;

	@ViewInjector(id = R.id.username)
	public TextView username;

	@ViewInjector(id = R.id.iv_del)
	public ImageView iv_del;

	@ViewInjector(id = R.id.iv_edit)
	public ImageView iv_edit;

	/**
	 * Formats the add time as year-month-day in the device's default time zone.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	private int id;

	private int shopId;

	private int mid;

	private int pid;

	private String type;

	private String orderid;

	private String subject;

	private SharedPreferences.Editor editor;

	@Override
	public void setViews(final JSONObject json) {
		try {
			id = json.getIntValue("id");
			shopId = json.getIntValue("shopid");
			mid = json.getIntValue("mid");
			pid = json.getIntValue("pid");
			type = json.getString("type");
			orderid = json.getString("orderid");
			subject = json.getString("subject");
			tv_shopname.setText(json.getString("subject"));
			username.setText(json.getString("nickname"));
			// Level 2 puts a red HTML label before the content. Because the content is joined into
			// the HTML, markup inside it is rendered too.
			if (json.getIntValue("level") == 2) {
				String html = "<font color='red'>【认真评价】</font>"
						+ json.getString("content");
				review.setText(Html.fromHtml(html));
			} else {
				review.setText(json.getString("content"));
			}

			total_evaluation.setRating(json.getFloatValue("score"));
			// addtime is in seconds and is multiplied by 1000 to get milliseconds for Calendar.
			long addTimeMillis = json.getLongValue("addtime") * 1000;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(addTimeMillis);
			updatetime.setText(formatter.format(cal.getTime()));
			try {
				// Failures while reading the reply are swallowed here, so the rest of the row
				// still binds.
				JSONObject reply = json.getJSONObject("reply");
				if (null != reply) {
					tv_reply.setVisibility(View.VISIBLE);
					tv_reply.setText("商家回复：" + reply.getString("content"));
				} else {
					tv_reply.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			JSONArray pic = json.getJSONArray("piclist");
			if (null != pic) {
				gv_pic.setVisibility(View.VISIBLE);
				// Each bind makes a new adapter of ReviewpicListItem cells for this review's
				// picture list.
				JSONArrayAdapter adapter = new JSONArrayAdapter(context,
						ReviewpicListItem.class);
				gv_pic.setAdapter(adapter);
				adapter.addAll(pic);
				adapter.notifyDataSetChanged();
			} else {
				gv_pic.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			System.out.println("ReviewListItem数据异常了 ");
		}

		// Runs even after the parse block failed, using whatever shopId holds at that point.
		if (0 == shopId) { // 团购券的评价
			tv_shopname.setText(json.getString("title"));
			// The listeners are cleared because a recycled row may still hold the delete and edit
			// handlers of a shop review.
			iv_del.setOnClickListener(null);
			iv_edit.setOnClickListener(null);

			lay_shopname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(context,
							GrouponDetailActivity.class);
					mIntent.putExtra("pid", pid);
					context.startActivity(mIntent);
				}
			});
		} else { // 第三方门店的评价
			lay_shopname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(context, FavHomeActivity.class);
					mIntent.putExtra("shopId", String.valueOf(shopId));
					mIntent.putExtra("mid", String.valueOf(mid));
					mIntent.putExtra("subject", subject);
					// commit writes synchronously, so the stored shop id is in place before the
					// started activity can read it.
					editor = context
							.getSharedPreferences("data", Context.MODE_PRIVATE)
							.edit();
					editor.putString("carshopid", String.valueOf(shopId));
					editor.commit();
					context.startActivity(mIntent);
				}
			});

			iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					QDialog dialog = new QDialog(context);
					dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							dialog.dismiss();
							// The signed text joins the parameters in alphabetical key order, then
							// HomeActivity.key. Its MD5 is sent as the token along with id and
							// shopId.
							String token = MD5Util
									.getMD5String("CITY_ID="
											+ AreaManager.getInstance()
													.getCityId()
											+ "&CLIENT_TYPE=android&ID="
											+ id
											+ "&SHOPID="
											+ shopId
											+ "&USERID="
											+ ((GartelorApplication) GartelorApplication
													.getAppContext())
													.getUserid() + "&"
											+ HomeActivity.key);
							NewUserApi api = new NewUserApi();
							api.delcomment(token, id, shopId,
									new GartelorJsonHttpResponseHandler() {
										@Override
										public void onSuccess(JSONObject js) {
											Log.i("ReviewListItem", js.toString());
											// The server's message is shown either way. Only code
											// 100 also broadcasts "del_comment".
											if (js.getIntValue("code") != 100) {
												Toast.makeText(
														context,
														js.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														context,
														js.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();
												Intent intent = new Intent(
														"del_comment");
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
					dialog.show("提示", "您确定要删除这条评价吗？");
				}
			});

			iv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(context, UserReviewActivity.class);
					// The review's fields go through shared preferences rather than intent extras.
					// The "review_xiugai" entry is written so UserReviewActivity can tell an edit
					// from a new review.
					editor = context
							.getSharedPreferences("data", Context.MODE_PRIVATE)
							.edit();
					editor.putString("review_shopid", String.valueOf(shopId));
					editor.putString("review_title", subject);
					editor.putString("review_type", type);
					editor.putString("review_logid", String.valueOf(id));
					editor.putString("review_orderid", orderid);
					editor.putString("review_xiugai", "xiugai");
					editor.commit();
					context.startActivity(intent);
				}
			});
		}
	}

}
