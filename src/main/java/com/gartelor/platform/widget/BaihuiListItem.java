/*
 * Binds one product row from a JSON object. It shows the thumbnail, the titles and a price,
 * falling back to cardprice when price is 0. When dragonprice is non-zero it shows the card offer
 * text and hides the market price. Otherwise it shows marketprice struck through. A click opens
 * GrouponDetailActivity with the row's pid.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.baihui_item)
public class BaihuiListItem extends
		JSONObjectListViewItem{


	@ViewInjector(id = R.id.tv_img)
	public ImageView img;
	
	@ViewInjector(id = R.id.tv_baihui)
	public TextView tv_baihui;
	
	@ViewInjector(id = R.id.tv_shichang)
	public TextView tv_shichang;
	
	@ViewInjector(id = R.id.tv_msm_title)
	public TextView msm_title;
	
	@ViewInjector(id = R.id.tv_title)
	public TextView title;
	
	@ViewInjector(id = R.id.tv_price)
	public TextView tv_price;
	
	/**
	 * Stored per bind so the click listener reads the pid of the data currently bound to this row.
	 */
	private int pid;
	
	/**
	 * Drops trailing zeros and keeps at most two decimals: 12.0 becomes "12", 12.5 stays "12.5",
	 * 3.456 becomes "3.46".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("#.##");
	@Override
	public void setViews(JSONObject json) {		
				
				pid = json.getIntValue("pid");
				ImageRender.renderThumbNail(json.getString("thumb"), img);
				title.setText(json.getString("title"));
				msm_title.setText(json.getString("msm_title"));
				
				double price = json.getDoubleValue("price");
				double cardprice = json.getDoubleValue("cardprice");
				double dragonprice = json.getDoubleValue("dragonprice");
				double marketprice = json.getDoubleValue("marketprice");
				
				if(price!=0)
				tv_price.setText("￥"+decimalFormat.format(price));
				else
				tv_price.setText("￥"+decimalFormat.format(cardprice));
				
				// The two labels are switched with visibility on every bind, so a recycled row
				// never shows both.
				if(dragonprice!=0){
				tv_baihui.setVisibility(View.VISIBLE);
				tv_shichang.setVisibility(View.GONE);
				
				tv_baihui.setText("百惠龙卡专享"+decimalFormat.format(dragonprice)+"元");
				
				}else{
					tv_baihui.setVisibility(View.GONE);
					tv_shichang.setVisibility(View.VISIBLE);
					
					tv_shichang.setText(decimalFormat.format(marketprice));
							// ORs the strike flag in so other paint flags such as anti-aliasing
							// stay set.
							tv_shichang.getPaint()
							.setFlags(tv_shichang.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}				
				// A new listener replaces the previous one on each bind.
				getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent mIntent = new Intent(context,GrouponDetailActivity.class);
						mIntent.putExtra("pid",pid);
						context.startActivity(mIntent);
					}
				});
				
	}


}
