/*
 * Binds a favourite-list JSON row to a thumbnail, a title and a price prefixed with "￥". The whole
 * row opens FavProductDetailsActivity with the favourite and shop ids read during binding.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.fav.FavProductDetailsActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.fav_item)
public class FavListItem extends JSONObjectListViewItem {
	@ViewInjector(id=R.id.fav_item_title)
	public TextView title;
	@ViewInjector(id=R.id.fav_item_img)
	public ImageView img;
	@ViewInjector(id=R.id.fav_item_price)
	public TextView $price;
	private String fav_id;
	private String shop_id;
	@Override
	public void setViews(JSONObject json) {
		// Any exception while reading or rendering is swallowed, and the views and ids not yet set
		// keep their earlier values. The click listener below is still attached.
		try{
			ImageRender.renderThumbNail(json.getString("pic"),img);
			title.setText(json.getString("title"));
			fav_id=json.getString("id");
			// The "favid" value replaces the "id" read on the line above, so the extra sent on
			// click is the favid.
			fav_id=json.getString("favid");
			shop_id=json.getString("shopid");
			
			DecimalFormat df=new DecimalFormat("#.##");
			$price.setText(new StringBuilder("￥").append(df.format(json.getDoubleValue("price"))).toString());
		
		}catch(Exception e){
			
		}
		
					
		
		this.getConvertView().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(context,FavProductDetailsActivity.class);
				i.putExtra("favid", fav_id);
				i.putExtra("shopid", shop_id);
				context.startActivity(i);
			
			}});
	}

	

	
}
