/*
 * Fills one advertising row from a JSON object with an image, a title and a description, and
 * routes a tap by the tag in its config object. tag 12 opens the happy-week screen with no extras.
 * Any other tag opens the weekly detail screen with the coupon id taken from the "T" key of
 * config.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.HappyWeekActivity;
import com.gartelor.controller.WeekDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.CircleImageView;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.weekad_item)
public class WeekAdListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.iv_img)
	public CircleImageView img;
	@ViewInjector(id = R.id.tv_title)
	public TextView tv_title;
	@ViewInjector(id = R.id.tv_bai)
	public TextView tv_bai;
	int tag;
	String couponid;
	int shopId;

	@Override
	public void setViews(JSONObject json) {
		// If "config" is missing, the lookup throws and is swallowed. tag and couponid then keep
		// the defaults set here, yet the listener below is still set.
		tag = 0;
		couponid = null;
		try {
			shopId = json.getIntValue("shopid");

			ImageRender.newrenderMain((json.getString("fileurl")), img);

			tv_title.setText(json.getString("name"));

			tv_bai.setText(json.getString("des"));
			
			JSONObject config = json.getJSONObject("config");
			
			// A config without a tag reads as 0, which is not 12, so the tap goes to the weekly
			// detail screen.
			tag = config.getIntValue("tag");
			
			

			couponid = config.getString("T");

		} catch (Exception e) {
		}

		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

					// tag and couponid are read when the row is tapped, so the tap uses the values
					// from the latest bind.
					if (tag == 12) {
						context.startActivity(new Intent(context, HappyWeekActivity.class));
					}else {
						Intent intent = new Intent(context,
								WeekDetailActivity.class);

						intent.putExtra("couponid", couponid);

						context.startActivity(intent);
					}

				
			}
		});

	}
}
