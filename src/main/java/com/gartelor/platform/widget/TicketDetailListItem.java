/*
 * Binds a purchased groupon item JSON to a row with picture, subject, comment, price and quantity.
 * A click opens GrouponDetailActivity with grouponid passed as the "pid" extra.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.ticket_detail_item)
public class TicketDetailListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.groupon_item_img)
	public ImageView img;
	@ViewInjector(id = R.id.groupon_item_title)
	public TextView title;
	@ViewInjector(id = R.id.groupon_item_msm_title)
	public TextView msm_title;
	@ViewInjector(id = R.id.groupon_item_min_price)
	public TextView min_price;
	@ViewInjector(id = R.id.tv_num)
	public TextView tv_num;
	private int pid;
	/**
	 * The price always shows two decimals: 12.5 becomes "12.50" before the 元 suffix is added.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	@Override
	public void setViews(JSONObject json) {
		Log.i("linky", "tiem===" + json);
		// A missing grouponid reads as 0, and that value is what the click listener sends.
		pid = json.getIntValue("grouponid");
		ImageRender.renderThumbNail(json.getString("pic"), img);
		title.setText(json.getString("subject"));
		msm_title.setText(json.getString("comment"));
		min_price.setText(decimalFormat.format(json.getDoubleValue("price"))
				+ "元");
		// The quantity gets an "x" prefix, so num 3 shows "x3" and a missing num shows "xnull".
		tv_num.setText("x" + json.getString("num"));
		// The listener is replaced on each bind and reads pid at click time.
		this.getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(context,
						GrouponDetailActivity.class);
				mIntent.putExtra("pid", pid);
				context.startActivity(mIntent);
			}
		});
	}
}
