/*
 * Fills one ticket row from a JSON object with its status name, subject, serial number, password
 * and end date. The password label is hidden when the password is empty.
 */
package com.gartelor.platform.widget;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_user_ticket_item)
public class UserTicketListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.user_ticket_status)
	private TextView status;

	@ViewInjector(id = R.id.user_ticket_title)
	private TextView title;
	@ViewInjector(id = R.id.user_ticket_no)
	private TextView no;
	@ViewInjector(id = R.id.user_ticket_passwd)
	private TextView passwd;
	@ViewInjector(id = R.id.user_ticket_time)
	private TextView time;
	@ViewInjector(id = R.id.passwd)
	private TextView passwd2;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void setViews(JSONObject info) {
		status.setText(info.getString("statusname"));
		title.setText(info.getString("subject"));
		no.setText(info.getString("sn"));
		passwd.setText(info.getString("password"));
		// The password label is hidden when there is no password. It is made visible again
		// otherwise, so a reused row shows it when needed.
		if(info.getString("password") == null || info.getString("password").equals("")){
			passwd2.setVisibility(View.GONE);
		} else {
			passwd2.setVisibility(View.VISIBLE);
		}
		// endtime is in seconds, and times 1000 gives milliseconds for Date. A missing value reads
		// as 0 and shows the epoch date in the device time zone.
		long t = info.getLongValue("endtime") * 1000l;
		time.setText(df.format(new Date(t)));
	}

}
