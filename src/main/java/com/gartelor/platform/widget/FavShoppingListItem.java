/*
 * Binds a favourite-shopping JSON row to a thumbnail, a title and a price in yuan. Tapping the row
 * opens FavProductDetailsActivity with the favourite and shop ids. The add button is gated behind
 * a login check. Here, login state is the "logion" flag in the "data" shared preferences, not the
 * application user id.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.LoginActivity;
import com.gartelor.fav.FavProductDetailsActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.QDialog.OnAlertDialogListener;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.w_favshopping_list_item)
public class FavShoppingListItem extends JSONObjectListViewItem implements OnClickListener{
	@ViewInjector(id = R.id.subject)
	public TextView $subject;
	@ViewInjector(id = R.id.price)
	public TextView $price;
	@ViewInjector(id = R.id.img)
	public ImageView $img;
	@ViewInjector(id = R.id.add_to_car)
	public Button $add_to_car;
	private JSONObject data;
	private String fav_id;
	private String shop_id;
	private String logion;

	SharedPreferences preferences;
	@Override
	public void setViews(JSONObject json) {
		// The preferences are fetched here, so onClick relies on setViews having run for this item
		// first.
		preferences=context.getSharedPreferences("data", Context.MODE_PRIVATE);
		
		this.data = json;
		ImageRender.renderThumbNail(json.getString("pic"), $img);
		$subject.setText(json.getString("title"));
		
		fav_id=json.getString("favid");
		shop_id=json.getString("shopid");
		DecimalFormat df=new DecimalFormat("#.##");
		// "#.##" prints at most two decimals without trailing zeros, so 8.50 shows as "8.5".
		$price.setText(df.format(json.getDoubleValue("price")) + "元");
		$add_to_car.setOnClickListener(this);
		this.getConvertView().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,FavProductDetailsActivity.class);
				i.putExtra("favid", fav_id);
				i.putExtra("shopid", shop_id);
				
				context.startActivity(i);
				
			}
			
		});
		
	}
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler(){

		@Override
		public void onSuccess(JSONObject response) {
			
		}
		
	};
	@Override
	public void onClick(View v) {
		// A missing flag defaults to "no". Only the exact string "yes" counts as logged in, so
		// "YES" or "true" still shows the login dialog.
		logion=preferences.getString("logion", "no");
		if(!logion.equals("yes")){
			QDialog dialog = new QDialog(context); 
			dialog.setOnAlertDialogListener(new OnAlertDialogListener(){

				@Override
				public void onConfirm(DialogInterface dialog) {
					context.startActivity(new Intent(context,LoginActivity.class));
					
					dialog.dismiss();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
				
				
				
			});
			dialog.show("登录提示", "您还没有登录，是否现在去登录？");

		
			
		}else{
			// Only the add button reaches this listener, because the row's own tap uses the
			// separate anonymous listener set in setViews.
			switch(v.getId()){
			case R.id.add_to_car:
				
				break;
			
			}
		}
			
	}

}
