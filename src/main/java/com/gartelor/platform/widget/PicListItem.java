/*
 * Binds one picture category onto a row with cover thumbnail, category name and count, and opens
 * ImageShowActivity for that category on click. The click handler reads catid when clicked, not
 * when bound.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.fav.ImageShowActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.item_pic)
public class PicListItem extends JSONObjectListViewItem {
	String catid;
	@ViewInjector(id = R.id.iv_img)
	public ImageView iv_img;
	@ViewInjector(id = R.id.tv_title)
	public TextView tv_title;
	@ViewInjector(id = R.id.tv_num)
	public TextView tv_num;

	@Override
	public void setViews(JSONObject json) {
		// Any exception while filling the views is swallowed; if it happens before catid is
		// assigned, catid keeps the previous record's id on a reused row, or null on a new one.
		try {
			ImageRender.renderThumbNail(json.getString("cover"), iv_img);
			tv_title.setText(json.getString("catname"));
			tv_num.setText(json.getString("count"));
			catid = json.getString("id");
		} catch (Exception e) {
		}
		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// The category id is passed in a Bundle under "id", as a string.
				b.putString("id", catid);
				i.putExtras(b);
				i.setClass(context, ImageShowActivity.class);
				context.startActivity(i);

			}
		});
	}
}
