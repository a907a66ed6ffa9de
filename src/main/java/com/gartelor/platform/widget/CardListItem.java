/*
 * Binds an expandable rule row: the rule text is always shown, and the remark text opens or closes
 * when the row is clicked. When the remark is empty the arrow is hidden and no click listener is
 * attached.
 */
package com.gartelor.platform.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.card_item)
public class CardListItem extends
		JSONObjectListViewItem{


	@ViewInjector(id = R.id.tv_remark)
	public TextView tv_remark;
	
	@ViewInjector(id = R.id.tv_title)
	public TextView tv_title;
	
	@ViewInjector(id = R.id.iv_down)
	public ImageView iv_down;	
	
	
	/**
	 * False means collapsed, so the first click expands the remark and turns the arrow up.
	 */
	boolean tag = false;
	@Override
	public void setViews(JSONObject json) {	
		
				tv_title.setText(json.getString("showrules"));				
				tv_remark.setText(json.getString("remark"));
				
				// A missing remark would make getString return null and fail here, so the data
				// must always carry a remark, even an empty one.
				if(json.getString("remark").equals("")){
					iv_down.setVisibility(View.GONE);
				}else{
				getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(tag==false){
						  tag = true;
						  tv_remark.setVisibility(View.VISIBLE);
						  iv_down.setBackgroundResource(R.drawable.gartelor_arrow_up);
						}else{
							tag = false;
							tv_remark.setVisibility(View.GONE);
							iv_down.setBackgroundResource(R.drawable.gartelor_arrow_down);
						}									
					}
				});
				}
	}

	

}
