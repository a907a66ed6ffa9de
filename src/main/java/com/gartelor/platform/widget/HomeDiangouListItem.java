package com.gartelor.platform.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Shop row for the home list. Every field read inside the try keeps its value from the previous
 * row bound to this recycled view if an earlier read throws.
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

		// Any missing key ends the block silently, so the views after it are not updated. shopId
		// and mid are read first so the click handler still gets them.
		try {
			shopId = info.getIntValue("shoppid");
			mid = info.getIntValue("mid");
			title.setText(info.getString("subject"));
			// getInteger returns a boxed value, so a missing "avgscore" throws here. subject and
			// shopcard are then not reassigned.
			bar.setRating(info.getInteger("avgscore"));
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
