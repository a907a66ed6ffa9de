/*
 * Binds one favourite-detail JSON row to a thumbnail, title and price, and wires two clicks.
 * Tapping the row opens FavProductDetailsActivity with the favourite id, shop id and aid that
 * setViews captured. Tapping the add button first checks the application user id. It then either
 * offers a login dialog or sends an add-goods request signed with an MD5 token. setViews must run
 * before either click, because both click paths read the id fields it fills.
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
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.fav.FavDetailsActivity;
import com.gartelor.fav.FavProductDetailsActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.QDialog.OnAlertDialogListener;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.w_favdetail_list_item)
public class FavDetailListItem  extends JSONObjectListViewItem implements OnClickListener{
	@ViewInjector(id = R.id.subject)
	public TextView $subject;
	@ViewInjector(id = R.id.price)
	public TextView $price;
	@ViewInjector(id = R.id.img)
	public ImageView $img;
	@ViewInjector(id = R.id.add_to_car)
	public Button $add_to_car;
	private String token;
	private JSONObject data;
	private String fav_id;
	private String shop_id;
	private String aid;
	SharedPreferences preferences;
	@Override
	public void setViews(JSONObject json) {
		
		this.data = json;
		ImageRender.renderThumbNail(json.getString("pic"), $img);
		$subject.setText(json.getString("title"));
		
		fav_id=json.getString("favid");
		aid=json.getString("aid");
		preferences=GartelorApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
		// The shop id comes from the shared "data" preferences, not from the row JSON, and is null
		// when "carshopid" was never stored.
		shop_id=preferences.getString("carshopid", null);
	
		
		DecimalFormat df=new DecimalFormat("#.##");
		// "#.##" keeps at most two decimals and drops trailing zeros, so 12.0 shows as "12" and
		// 3.456 as "3.46".
		$price.setText(df.format(json.getDoubleValue("price")) + "元");
		$add_to_car.setOnClickListener(this);
		this.getConvertView().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,FavProductDetailsActivity.class);
				i.putExtra("favid", fav_id);
				i.putExtra("shopid", shop_id);
				i.putExtra("aid",aid);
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
		// 判断用户有没有登录
		String userid=((GartelorApplication)GartelorApplication.getAppContext()).getUserid();
		// An empty user id counts as not signed in. Confirming the dialog opens LoginActivity, and
		// either button dismisses it.
		if(userid.equals("")){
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
			switch(v.getId()){
			case R.id.add_to_car:
				
				FavDetailsActivity.addToCar1(v);
				// The signed string lists its parameters in alphabetical key order, with ATTRID 0
				// and SUM 1, then appends HomeActivity.key. The ids signed here are the same ones
				// passed to addgoods below, so keep both in step when changing either.
				// Integer.valueOf throws NumberFormatException when aid, favid or the stored shop
				// id is null or not numeric.
				token=MD5Util.getMD5String(
						"AID="+Integer.valueOf(aid)+"&" +
								"ATTRID="+0+"&" +
									"CITY_ID=" + AreaManager.getInstance().getCityId()+"&" +
										"CLIENT_TYPE=android&" +
											"FAVID="+Integer.valueOf(fav_id)+"&" +
												"SHOPID="+Integer.valueOf(shop_id)+"&" +
													"SUM="+1+"&" +
														"USERID="+((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&" +
															HomeActivity.key);
				
				OrderApi o=new OrderApi();
				// The "0" argument is the attribute id that the token signed as ATTRID=0.
				o.addgoods(token, Integer.valueOf(fav_id), Integer.valueOf(shop_id), Integer.valueOf(aid),"0",handler);
				break;
			
			}
		}
			
	}

}
