/*
 * Binds one groupon JSON record to the views of a list row and makes the row open the record's
 * detail screen. setViews fills the image, title and subtitle. It shows a starting price beside a
 * struck-through market price only when a minimum price exists. It always shows a deal price and
 * the buy count, then installs the click handler.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.graphics.Paint;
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

@LayoutInjector(id = R.layout.groupon_item)
public class GrouponListItem extends JSONObjectListViewItem {
	/**
	 * Keeps at most two decimals and drops trailing zeros, e.g. 12.0 shows "12" and 9.999 rounds
	 * to "10".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	@ViewInjector(id = R.id.groupon_item_img)
	public ImageView img;
	@ViewInjector(id = R.id.groupon_item_title)
	public TextView title;
	@ViewInjector(id = R.id.groupon_item_msm_title)
	public TextView msm_title;
	@ViewInjector(id = R.id.groupon_item_min_price)
	public TextView min_price;
	@ViewInjector(id = R.id.groupon_item_price)
	public TextView $price;
	@ViewInjector(id = R.id.groupon_item_discount_price)
	public TextView discout_price;
	@ViewInjector(id = R.id.groupon_item_buy_hits)
	public TextView buy_hits;
	private int pid;

	@Override
	public void setViews(JSONObject json) {
		// Stored in a field so the click listener sends the pid from the latest bind.
		pid = json.getIntValue("pid");
		ImageRender.renderThumbNail(json.getString("thumb"), img);
		title.setText(json.getString("title"));
		msm_title.setText(json.getString("msm_title"));
		double minPrice = json.getDoubleValue("minimumprice");
		// A missing or zero minimumprice reads as 0 from getDoubleValue, which hides both the
		// range prefix and the market price.
		if (minPrice > 0) {
			min_price.setText(decimalFormat.format(minPrice) + "~");
			min_price.setVisibility(View.VISIBLE);
			this.$price.setText(decimalFormat.format(json
					.getDoubleValue("marketprice")) + "元");
			// OR-ing keeps the paint's existing flags and only adds strike-through.
			this.$price.getPaint().setFlags(
					this.$price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			this.$price.setVisibility(View.VISIBLE);
		} else {
			this.min_price.setVisibility(View.GONE);
			this.$price.setVisibility(View.GONE);
		}
		double price = json.getDoubleValue("price");
		// Falls back when price is zero or absent, e.g. price 0 and cardprice 25 shows "25".
		this.discout_price.setText(decimalFormat.format(price > 0 ? price : json
				.getDoubleValue("cardprice")));
		buy_hits.setText(json.getString("buyhits"));
		// Each bind sets a new listener, replacing the one from the row's previous record.
		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(context, GrouponDetailActivity.class);
				mIntent.putExtra("pid", pid);
				context.startActivity(mIntent);
			}
		});
	}
}
