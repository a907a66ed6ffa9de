/*
 * Binds a shop JSON object to a row showing the logo, the name, and the title of the first favinfo
 * entry. A click opens FavHomeActivity for type "2" and ShopDetailActivity otherwise, using the
 * shopId and type captured while binding.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.ShopDetailActivity;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.shuaka_item)
public class ShuakaListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.iv_img)
	public ImageView img;
	@ViewInjector(id = R.id.tv_title)
	public TextView title;
	@ViewInjector(id = R.id.tv_msm_title)
	public TextView msm_title;	
	int shopId;
	String type;

	@Override
	public void setViews(JSONObject json) {
		try {
			shopId = json.getIntValue("shopid");
			ImageRender.renderThumbNail(json.getString("logo"), img);
			title.setText(json.getString("subject"));
		
			type = json.getString("type");
			// Only index 0 of favinfo.list is read. A missing favinfo, a missing list or an empty
			// list throws, and the catch blanks the subtitle instead of leaving a previous title.
			// type is set before this step, so it survives that failure.
			JSONObject firstFav = json.getJSONObject("favinfo").getJSONArray(
					"list").getJSONObject(0);
			msm_title.setText(firstFav.getString("title"));
		} catch (Exception e) {
			msm_title.setText("");
		}
		this.getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A null type leaves the row unclickable in effect. shopId goes out as a String to
				// FavHomeActivity and as an int to ShopDetailActivity.
				if (type != null) {
					Intent mIntent;
					if (type.equals("2")) {
						mIntent = new Intent(context, FavHomeActivity.class);
						mIntent.putExtra("shopId", String.valueOf(shopId));
						context.startActivity(mIntent);
					} else {
						mIntent = new Intent(context, ShopDetailActivity.class);
						mIntent.putExtra("shopId", shopId);
						context.startActivity(mIntent);
					}
				}
			}
		});
	}

}
