/*
 * Fills one points-log row from a JSON object: a signed value, the date and the note text.
 */
package com.gartelor.platform.widget;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_user_point_item)
public class UserPointListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.log_time)
	private TextView time;
	@ViewInjector(id = R.id.log_value)
	private TextView val;
	@ViewInjector(id = R.id.log_txt)
	private TextView note;

	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	@Override
	public void setViews(JSONObject info) {
		int type = info.getIntValue("ior");
		// ior 2 shows a minus sign. Any other value, including a missing one read as 0, shows a
		// plus. For example, ior 2 with value 12.5 gives "-12.5".
		val.setText((type == 2 ? "-" : "+") + decimalFormat.format(info.getDoubleValue("value")));
		// time is in seconds, so it is scaled to milliseconds for Date and shown as a date only.
		long t = info.getLongValue("time") * 1000l;
		time.setText(df.format(new Date(t)));
		note.setText(info.getString("note"));
	}
}
