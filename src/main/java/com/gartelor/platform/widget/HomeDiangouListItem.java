package com.gartelor.platform.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

/**
 * Shop row for the home list. Text, rating, subject and shop card are cleared before each bind,
 * so a recycled view does not show the previous row's values if a read throws.
 */
@LayoutInjector(id = R.layout.c_homediangou_item)
public class HomeDiangouListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.shop_item_title)
	private TextView title;

	@ViewInjector(id = R.id.tv_tag)
	private TextView tv_tag;

	@ViewInjector(id = R.id.tv_diqu)
	private TextView tv_diqu;

	@ViewInjector(id = R.id.shop_item_ratting)
	private RatingBar bar;

	@ViewInjector(id = R.id.tv_dianping)
	private TextView tv_dianping;

	@ViewInjector(id = R.id.tv_vipcard)
	private TextView tv_vipcard;

	@ViewInjector(id = R.id.lv_fav)
	private GridView lv_fav;

	private String shopcard;
	private String subject;
	private int shopId;
	private int mid;
	private SharedPreferences.Editor editor;

	@Override
	public void setViews(JSONObject info) {

		title.setText("");
		bar.setRating(0);
		tv_dianping.setText("");
		tv_diqu.setText("");
		subject = null;
		shopcard = null;

		// Any missing key ends the block, so the views after it stay cleared. shopId
		// and mid are read first so the click handler still gets them.
		try {
			shopId = info.getIntValue("shoppid");
			mid = info.getIntValue("mid");
			title.setText(info.getString("subject"));
			// getIntValue returns 0 for a missing "avgscore", so subject and shopcard are still
			// reassigned.
			bar.setRating(info.getIntValue("avgscore"));
			subject = info.getString("subject");
			shopcard = info.getString("shopcard");
			tv_dianping.setText(info.getString("reviewcount") + "条评价");
			JSONObject favlist = info.getJSONObject("favlist");
			if (info.getIntValue("vipcard") == 0) {
				tv_vipcard.setVisibility(View.GONE);
			} else {
				tv_vipcard.setVisibility(View.VISIBLE);
			}
			// A missing "favlist" throws here and skips the area text below.
			JSONArray arr = favlist.getJSONArray("list");
			JSONArrayAdapter adapter = new JSONArrayAdapter(this.context,
					FavListItem.class);

			lv_fav.setAdapter(adapter);
			adapter.addAll(arr);
			adapter.notifyDataSetChanged();
			if (info.getString("streetname") == null) {
				tv_diqu.setText(info.getString("areaname"));
			} else if (info.getString("areaname") == null) {
				tv_diqu.setText(info.getString("streetname"));
			} else {
				tv_diqu.setText(info.getString("areaname") + "/"
						+ info.getString("streetname"));
			}
		} catch (Exception e) {
			Log.w("HomeDiangouListItem", "Failed to bind shop row", e);
		}

		// Set outside the try so a row stays clickable even when parsing fails.
		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent mIntent = new Intent(context, FavHomeActivity.class);
				mIntent.putExtra("shopId", String.valueOf(shopId));
				mIntent.putExtra("mid", String.valueOf(mid));
				mIntent.putExtra("subject", subject);
				mIntent.putExtra("shopcard", shopcard);
				// commit() writes synchronously, so "carshopid" is stored before the activity
				// starts.
				editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
				editor.putString("carshopid", String.valueOf(shopId));
				editor.commit();
				context.startActivity(mIntent);

			}

		});

	}
}
