/*
 * Shows a title and a short type badge for one card entry, picking the badge text and background
 * colour from the entry's type.
 */
package com.gartelor.platform.widget;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.w_favinfo_item)
public class FavinfoListItem  extends JSONObjectListViewItem{
    @ViewInjector(id=R.id.tv_title)
    public   TextView tv_title;
    @ViewInjector(id=R.id.tv_type)
    public  TextView tv_type;

	@Override
	public void setViews(JSONObject info) {
		tv_title.setText(info.getString("title"));
		// Types 1, 3 and 4 each set a fixed label and colour. Any other type leaves the badge as
		// the recycled view last had it.
		switch(info.getIntValue("type")){
		//普通卡
		case 1: 
			tv_type.setText("卡" );
			tv_type.setBackgroundColor(context.getResources().getColor(R.color.type_card));
			break;
		//vip卡
		case 3: 
			tv_type.setText("VIP");
			tv_type.setBackgroundColor(context.getResources().getColor(R.color.type_vip));
			break;
			//团购卡
		case 4: 
			tv_type.setText("团");
			tv_type.setBackgroundColor(context.getResources().getColor(R.color.type_tuan));
			break;
			//兑奖和代金卡
		case 2:
		// For type 2, the label comes from the coupon's own type 1, 2 or 3. Other coupon types
		// keep the old text but still get the week2 colour. An absent coupon object reads as null
		// and throws here.
		JSONObject coupon=	info.getJSONObject("coupon");
		if(coupon.getIntValue("type")==1){
			tv_type.setText("兑");
		}else if(coupon.getIntValue("type")==2){
			tv_type.setText("卡");
		}else if(coupon.getIntValue("type")==3){
			tv_type.setText("代");
		}
		tv_type.setBackgroundColor(context.getResources().getColor(R.color.week2));
		break;
		}
		
	}

}
