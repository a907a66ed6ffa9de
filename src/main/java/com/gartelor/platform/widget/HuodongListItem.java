/*
 * Binds one activity JSON object into a row: picture, title, city, and a start-to-end date range
 * formatted as yyyy.MM.dd.
 */
package com.gartelor.platform.widget;

import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@LayoutInjector(id = R.layout.huodong_item)
public class HuodongListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.iv_img)
	public ImageView img;

	@ViewInjector(id = R.id.tv_title)
	public TextView title;

	/**
	 * Each row holds its own formatter instance, because SimpleDateFormat keeps mutable state
	 * while formatting.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
	@ViewInjector(id = R.id.tv_time)
	public TextView tv_time;
	@ViewInjector(id = R.id.tv_tag)
	public TextView tv_tag;
	@ViewInjector(id = R.id.tv_fanwei)
	public TextView tv_fanwei;

	@Override
	public void setViews(JSONObject json) {

		// Any exception here is swallowed. Views set before the failing read keep their new
		// values, and later views keep what they held before.
		try {
			ImageRender.renderThumbNail(json.getString("activpic"), img);
			title.setText(json.getString("title"));
			tv_fanwei.setText(json.getString("cityname"));
		
			// "starttime" and "endtime" are in seconds and are scaled to milliseconds. A missing
			// key reads as 0, so it formats as the epoch day.
			long time = json.getLongValue("starttime") * 1000L;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			long time1 = json.getLongValue("endtime") * 1000L;
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTimeInMillis(time1);
			tv_time.setText(" " + formatter.format(calendar.getTime()) + "至"
					+ formatter.format(calendar1.getTime()));
			

		} catch (Exception e) {
		}

	}

}
