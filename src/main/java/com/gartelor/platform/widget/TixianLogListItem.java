/*
 * Fills one withdrawal-record row from a JSON object: the amount, a status label with the apply
 * time, and the bank title with the card's last digits. Tapping the row opens the withdrawal
 * detail screen with the record id kept in cardid during binding.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.TixianXiangqingActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_tixianlog_item)
public class TixianLogListItem extends JSONObjectListViewItem {
	
	@ViewInjector(id = R.id.log_time)
	private TextView log_time;
	@ViewInjector(id = R.id.log_value)
	private TextView val;
	@ViewInjector(id = R.id.log_txt)
	private TextView note;

	private String cardid;
	
	
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	public void setViews(JSONObject info) {
		try {
			cardid = info.getString("id");
			val.setText(info.getString("amount")+"元");
			// applytime is in seconds, and multiplying by 1000 gives the milliseconds Date
			// expects. A missing value reads as 0.
			long t = info.getLongValue("applytime") * 1000l;
			
			int i = info.getIntValue("status");
			// Only statuses 1, 2 and 3 set log_time. Any other value leaves the text from the
			// previous bind of this view.
			switch (i) {
			case 1:
				log_time.setText("申请中" + "  " + df.format(new Date(t)));
				
				break;
			case 2:
				log_time.setText("提现失败" + "  "+ df.format(new Date(t)));
				break;
			case 3:
				log_time.setText("提现成功" + "  "+ df.format(new Date(t)));
				break;
			default:
				break;
			}
			
			JSONObject bankInfo = info.getJSONObject("bankInfo");
			// With no bankInfo, only the bracketed last-digits part is shown.
			note.setText((bankInfo == null ? "" : bankInfo.getString("title")) + "(尾号"
					+ info.getString("cardnoEnd") + ")");
			
			
			
			getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(context, TixianXiangqingActivity.class);
					i.putExtra("cardid", cardid);
					context.startActivity(i);
				}
			});
		} catch (Exception e) {
		}
	}

}
