/*
 * Binds a movie ticket JSON to a row showing the ticket code and password, plus the cinema, show
 * time, seat, hall and film taken from the first element of "detail". The row sets no click
 * handling.
 */
package com.gartelor.platform.widget;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.c_dy_ticket_item)
public class TicketDyListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.user_ticket_no)
	private TextView no;
	@ViewInjector(id = R.id.user_ticket_passwd)
	private TextView passwd;
	@ViewInjector(id = R.id.user_ticket_title)
	private TextView title;
	@ViewInjector(id = R.id.tv_zw)
	private TextView tv_zw;
	@ViewInjector(id = R.id.tv_cc)
	private TextView tv_cc;
	@ViewInjector(id = R.id.tv_yt)
	private TextView tv_yt;
	@ViewInjector(id = R.id.tv_yp)
	private TextView tv_yp;

	@Override
	public void setViews(JSONObject info) {

		// sn is shown after the 券号 label, and a missing sn shows as "null".
		no.setText("券号：" + info.getString("sn"));

		// A null password sets "密码：null", and the emptiness check below then hides it.
		passwd.setText("密码：" + info.getString("password"));
		
		// Only index 0 of detail is read, so the array needs at least one element for the cinema
		// fields to be filled.
		JSONArray jsonArray = info.getJSONArray("detail");
		JSONObject json = jsonArray.getJSONObject(0);

		title.setText(json.getString("cinemaName"));
//		场次
		tv_cc.setText(json.getString("showDate"));
//		座位
		tv_zw.setText(json.getString("seatinfo"));
//		影厅
		tv_yt.setText(json.getString("hallName"));
//		影品
		tv_yp.setText(json.getString("subject"));
//判断密码是否为空
		if (info.getString("password") == null || info.getString("password").equals("")) {
			passwd.setVisibility(View.GONE);
		} else {
			passwd.setVisibility(View.VISIBLE);
		}

	}
}
