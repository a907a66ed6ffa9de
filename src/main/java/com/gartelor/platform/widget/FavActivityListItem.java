/*
 * Shows one shop promotion with its picture, its title and a discount line. The discount line is
 * built from the first entry of discountlist according to type. Tapping the row opens
 * FavDetailsActivity with the promotion's aid and shopid.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.fav.FavDetailsActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

/**
 * 会员中心 商家点购
 */
@LayoutInjector(id = R.layout.w_favactivity_list_item)
public class FavActivityListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.img)
	public ImageView img;

	@ViewInjector(id = R.id.title)
	public TextView title;

	@ViewInjector(id = R.id.discount)
	public TextView discount;

	private String aid;
	int type;
	private String shopid;

	@Override
	public void setViews(JSONObject json) {

		aid = json.getString("aid");
		shopid = json.getString("shopid");

		ImageRender.renderThumbNail(json.getString("activpic"), img);
		title.setText(json.getString("title"));

		// type arrives as a string and is parsed. Only 1, 2 and 3 set the discount text, so any
		// other value leaves the text from the row's previous bind.
		type = Integer.valueOf(json.getString("type"));
		JSONObject info = json.getJSONArray("discountlist").getJSONObject(0);

		// Type 1 shows a whole-store discount rate. Type 2, with full 100 and favourable 20, shows
		// a reduction of 20 on 100 spent. Type 3 uses the same two fields for a refund.
		if (type == 1) {
			discount.setText("全场" + info.getString("discount") + "折");
		} else if (type == 2) {
			discount.setText("满" + info.getString("full") + "元减"
					+ info.getString("favourable") + "元");

		} else if (type == 3) {
			discount.setText("满" + info.getString("full") + "元返还"
					+ info.getString("favourable") + "元");
		}

		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, FavDetailsActivity.class);
				mIntent.putExtra("aid", aid);
				mIntent.putExtra("shopid", shopid);
				context.startActivity(mIntent);
			}
		});

	}

}
