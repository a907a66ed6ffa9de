/*
 * Binds one bank card row: logo, bank title, and the card number with the holder's name. It copies
 * id, img, cardno and the bank title into fields so the click listener can pass them to
 * JiebangCardActivity as intent extras.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.JiebangCardActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.CircleImageView;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.c_bankcard_item)
public class BankCardListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.iv_logo)
	private CircleImageView iv_logo;

	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;

	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;

	/**
	 * Copied on each bind and read only at click time, so a click always sends the values of the
	 * last bound card.
	 */
	String id;
	String img;
	String cardno;
	String cardtitle;

	@Override
	public void setViews(JSONObject info) {

		id = info.getString("id");
		img = info.getString("img");
		cardno = info.getString("cardno");

		ImageRender.newrenderMain(info.getString("img"), iv_logo);
		// The row expects a nested bankInfo object; the title is read from it for both the label
		// and the intent extra.
		JSONObject mBankInfo = info.getJSONObject("bankInfo");
		
		tv_title.setText(mBankInfo.getString("title"));
		cardtitle = mBankInfo.getString("title");

		// Only the cardno value is shown after the prefix, so the data is expected to hold just
		// the trailing digits.
		tv_name.setText("尾号" + info.getString("cardno") + "  "
				+ info.getString("truename"));
		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, JiebangCardActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("img", img);
				intent.putExtra("cardno", cardno);
				intent.putExtra("cardtitle", cardtitle);
				context.startActivity(intent);
			}
		});

	}

}
