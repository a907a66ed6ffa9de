/*
 * Binds a coupon or ticket JSON to a row. The side label, background, money text and shop-count
 * text depend on the numeric "type". The state image follows "status" and is replaced by iv_kfc
 * when tickettype is 5. The row also shows subject, code and password, and an expiry that reads 长期
 * when endtime is not positive. A click opens BarCodeActivity with the JSON id.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.BarCodeActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_ql_ticket_item)
public class TicketQlListItem extends JSONObjectListViewItem {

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
	@ViewInjector(id = R.id.tv_money)
	private TextView tv_money;
	@ViewInjector(id = R.id.tv_num)
	private TextView tv_num;
	@ViewInjector(id = R.id.iv_kfc)
	private ImageView iv_kfc;
	@ViewInjector(id = R.id.lay_ql)
	private LinearLayout lay_ql;

	@ViewInjector(id = R.id.iv_state)
	private ImageView iv_state;

	/**
	 * The id is read with getString, so BarCodeActivity receives "ticketid" as a String extra.
	 */
	String ticketid;
	private int type, orderid;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void setViews(JSONObject info) {

		ticketid = info.getString("id");
		type = info.getIntValue("type");
		// Each case sets the label text, tv_money, the label background and tv_num. Any other
		// type, including a missing one read as 0, leaves these four views as they were.
		switch (info.getIntValue("type")) {
		case 3:

			status.setText("团\n购\n券");
			tv_money.setText("");
			status.setBackgroundResource(R.drawable.quan_bg3);
			// Types 3, 4, 7 and 8 show how many shops accept the coupon, e.g. shopcount 3 gives
			// "3店通用" followed by padding spaces.
			tv_num.setText(info.getString("shopcount") + "店通用         ");
			break;

		case 4:
			status.setText("点\n购\n券");
			tv_money.setText("");

			status.setBackgroundResource(R.drawable.quan_bg3);
			tv_num.setText(info.getString("shopcount") + "店通用         ");
			break;
			
		case 8:

			status.setText("消\n费\n卡");
			// Type 8 shows the remaining uses, e.g. hastimes 5 gives "可使用次数：5次".
			tv_money.setText("可使用次数：" + info.getString("hastimes") + "次");

			status.setBackgroundResource(R.drawable.quan_bg1);
			tv_num.setText(info.getString("shopcount") + "店通用         ");
			break;

		case 9:

			status.setText("代\n金\n券");
			// Type 9 shows the face value, e.g. marketprice 50 gives "价值：50元", and blanks the
			// shop-count text.
			tv_money.setText("价值：" + info.getString("marketprice") + "元");

			status.setBackgroundResource(R.drawable.quan_bg4);
			tv_num.setText("");
			break;
		case 5:
			status.setText("电\n影\n券");
			tv_money.setText("");

			status.setBackgroundResource(R.drawable.quan_bg2);
			// Type 5 puts the subject in tv_num instead of a shop count.
			tv_num.setText(info.getString("subject"));
			break;
		case 7:
			status.setText("兑\n换\n券");
			tv_money.setText("");

			status.setBackgroundResource(R.drawable.quan_bg5);
			tv_num.setText(info.getString("shopcount") + "店通用         ");

			break;
		}
		// Status values 1, 2 and 3 pick state02, state03 and state04. Any other value, including a
		// missing one, falls back to nullpic.
		switch (info.getIntValue("status")) {
		case 1:
			iv_state.setBackgroundResource(R.drawable.state02);
			break;
		case 2:
			iv_state.setBackgroundResource(R.drawable.state03);
			break;
		case 3:
			iv_state.setBackgroundResource(R.drawable.state04);
			break;
		default:
			iv_state.setBackgroundResource(R.drawable.nullpic);
			break;
		}
		try {
			// tickettype 5 swaps the state image for iv_kfc. If tickettype cannot be read as an
			// int, the catch restores the default: iv_kfc hidden and the state image shown.
			if ((info.getIntValue("tickettype") == 5)) {
				iv_kfc.setVisibility(View.VISIBLE);
				iv_state.setVisibility(View.GONE);
			} else {
				iv_kfc.setVisibility(View.GONE);
				iv_state.setVisibility(View.VISIBLE);
			}
		} catch (Exception E) {
			iv_kfc.setVisibility(View.GONE);
			iv_state.setVisibility(View.VISIBLE);
		}

		title.setText(info.getString("subject"));

		no.setText("券号：" + info.getString("sn"));

		passwd.setText("密码：" + info.getString("password"));

		orderid = info.getIntValue("orderid");

		long endTime = info.getLongValue("endtime");
		// endtime is in seconds and is scaled to milliseconds. Zero, negative or missing values
		// show 长期 instead of a date.
		if (endTime > 0) {
			long time2 = info.getLongValue("endtime") * 1000;
			this.time.setText("有效期至：" + df.format(new Date(time2)));
		} else {
			this.time.setText("有效期至：长期");
		}

		try {

			// A null password makes equals throw, and the catch hides the field, so null and ""
			// are both hidden.
			if (info.getString("password").equals("")) {
				passwd.setVisibility(View.GONE);
			} else {
				passwd.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			passwd.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind and reads ticketid at click time.
		getConvertView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, BarCodeActivity.class);
				i.putExtra("ticketid", ticketid);
				context.startActivity(i);
			}
		});
	}
}
