/*
 * Binds a ticket JSON to a row with status name, subject, code, password and end date. A click
 * opens KFCDetailActivity with the JSON "id" passed as the int extra "ticketid".
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.KFCDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_kfc_ticket_item)
public class TicketKTCListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.user_ticket_status)
	private TextView status;
	@ViewInjector(id = R.id.user_ticket_no)
	private TextView no;
	@ViewInjector(id = R.id.user_ticket_passwd)
	private TextView passwd;
	@ViewInjector(id = R.id.user_ticket_title)
	private TextView title;
	@ViewInjector(id = R.id.user_ticket_time)
	private TextView time;

	private int ticketid;

	/**
	 * Each row has its own SimpleDateFormat, which uses the default locale and time zone.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void setViews(JSONObject info) {

		status.setText(info.getString("statusname"));

		title.setText(info.getString("subject"));

		no.setText("券号：" + info.getString("sn"));

		// A null password is hidden by the emptiness check below.
		passwd.setText("密码：" + info.getString("password"));

		// endtime is in seconds and becomes milliseconds for Date, so 1700000000 becomes
		// 1700000000000. A missing endtime reads as 0 and formats as the epoch day.
		long t = info.getLongValue("endtime") * 1000;

		time.setText(df.format(new Date(t)));

		// A missing id reads as 0. The click listener reads this field when tapped.
		ticketid = info.getIntValue("id");
//判断密码是否为空
		if (info.getString("password") == null || info.getString("password").equals("")) {
			passwd.setVisibility(View.GONE);
		} else {
			passwd.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind, so it always opens the most recently bound
		// ticket.
		this.getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(context, KFCDetailActivity.class);
				mIntent.putExtra("ticketid", ticketid);
				context.startActivity(mIntent);
			}
		});
	}

}
