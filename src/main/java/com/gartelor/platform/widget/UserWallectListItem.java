/*
 * Fills one wallet-log row from a JSON object with a signed amount, the comment and the date.
 */
package com.gartelor.platform.widget;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_user_wallect_item)
public class UserWallectListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.log_time)
	private TextView log_time;
	@ViewInjector(id = R.id.log_value)
	private TextView val;
	@ViewInjector(id = R.id.log_txt)
	private TextView note;

	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void setViews(JSONObject info) {
		int type = info.getIntValue("type");
		// type 2 prefixes a minus and anything else a plus. amount is used as the server string
		// without reformatting, so "8.50" with type 2 shows "-8.50元".
		val.setText((type == 2 ? "-" : "+") + info.getString("amount")+"元");
		// time is in seconds and is scaled to milliseconds for Date.
		long t = info.getLongValue("time") * 1000l;
		note.setText(info.getString("comment"));
		log_time.setText(df.format(new Date(t)));
	}
}
