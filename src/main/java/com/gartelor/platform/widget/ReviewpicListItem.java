/*
 * Shows one review picture from the item's "picurl" through ImageRender and opens
 * PicturePreviewActivity with that URL when the cell is tapped. It is the grid cell used by
 * ReviewListItem.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.util.PicturePreviewActivity;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.pic_item)
public class ReviewpicListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.iv_pic)
	public ImageView iv_pic;

	String url;

	@Override
	public void setViews(JSONObject json) {
		// url is set before rendering; if the item has no picture URL it stays null and a click
		// does nothing.
		url = null;
		try {
			// An exception from reading or rendering is swallowed, and the click listener below is
			// still set.
			url = json.getString("picurl");
			ImageRender.newrenderMain(url, iv_pic);
		} catch (Exception e) {
		}

		// The listener is set again on every bind and reads the url field, so a recycled cell
		// opens the picture of its current item.
		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (url == null) {
					return;
				}
				Intent intent = new Intent(context,
						PicturePreviewActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
		});

	}
}
