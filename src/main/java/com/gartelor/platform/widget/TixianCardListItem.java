/*
 * Fills one bank-card row of a list from a JSON object and opens the withdrawal application screen
 * when the row is tapped. setViews copies the card id, image, last digits, holder name and bank
 * title into fields and shows them. It then sets a click listener that reads those fields back
 * into the Intent extras. If any lookup throws, the remaining steps are skipped and no new
 * listener is set.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.TixianshenqingActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.CircleImageView;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.c_bankcard_item)
public class TixianCardListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.iv_logo)
	private CircleImageView iv_logo;
	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id = R.id.tv_shouxufei)
	private TextView tv_shouxufei;
	@ViewInjector(id = R.id.iv_tuijian)
	private ImageView iv_tuijian;
	
	// purse_bank id 提现银行卡ID 
	String id;
	String img;
	
	//银行卡卡号
	String cardno;
	//开户人姓名
	String truename;
	//银行卡名字
	String cardtitle;
	

	@Override
	public void setViews(final JSONObject info) {
		try {
			id = info.getString("id");
			img = info.getString("img");
			
			//提现信息
			cardno = info.getString("cardnoEnd");
			truename = info.getString("truename");
			
			
			ImageRender.newrenderMain(info.getString("img"), iv_logo);
			
			// bankInfo must be present: fastjson's getJSONObject gives null for a missing key, and
			// the next call then throws, which skips everything below.
			JSONObject bankInfo = info.getJSONObject("bankInfo");
			tv_title.setText(bankInfo.getString("title"));
			
			
			cardtitle = bankInfo.getString("title");
			
			
			tv_name.setText("尾号" + info.getString("cardnoEnd") + "  "+ info.getString("truename"));
			
			
			// A missing charge reads as 0 and shows the fee-free label. Otherwise the fraction is
			// shown as a percentage: charge 0.25 gives 0.25 × 100 = 25.0, so the text ends in
			// "25.0%".
			if (info.getFloatValue("charge")>0) {
				tv_shouxufei.setText("手续费" + info.getFloatValue("charge") * 100 +"%");
			}else {
				tv_shouxufei.setText("免手续费");
			}
			
			// cardtype 2 shows the recommended badge. Any other value, including a missing one
			// read as 0, hides it, so a reused row is reset too.
			if (info.getIntValue("cardtype")==2) {
				iv_tuijian.setVisibility(View.VISIBLE);
			}else {
				iv_tuijian.setVisibility(View.GONE);
			}
			
			getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(context, TixianshenqingActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("img", img);
					
					//添加提现信息
					intent.putExtra("cardno", cardno);
					intent.putExtra("cardtitle", cardtitle);
					intent.putExtra("truename", truename);
					
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
		}
	}
}
