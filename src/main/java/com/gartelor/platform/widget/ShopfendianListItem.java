/*
 * Binds a branch-shop JSON object to a row with name, address and distance, and sends clicks on
 * the phone icon, name and address area to this class's own onClick. setViews stores the phone
 * number, shopid and isauth in fields that onClick reads later, so a row must be bound before its
 * clicks mean anything. The phone icon opens the dialer. The name and address open FavHomeActivity
 * when isauth is 2 and ShopDetailActivity otherwise.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.ShopDetailActivity;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.shopfendian_item)
public class ShopfendianListItem extends JSONObjectListViewItem implements
		View.OnClickListener {

	@ViewInjector(id = R.id.groupon_detail_shop_name)
	public TextView groupon_detail_shop_name;
	@ViewInjector(id = R.id.groupon_detail_shop_address_txt)
	public TextView shop_address;

	@ViewInjector(id = R.id.iv_tel)
	public ImageView iv_tel;
	@ViewInjector(id = R.id.lay_shop_address)
	public LinearLayout lay_shop_address;
	@ViewInjector(id = R.id.tv_km)
	public TextView tv_km;
	private String tel, lat, lng, shopName, address;
	int isauth;

	private String shopId;

	@Override
	public void setViews(JSONObject json) {
		try {
			groupon_detail_shop_name.setText(json.getString("subject"));
			shop_address.setText(json.getString("address"));
			shopId = json.getString("shopid");
			tel = json.getString("mobile");
			lat = json.getString("map_row");
			lng = json.getString("map_column");
			shopName = json.getString("subject");
			address = json.getString("address");
			// A missing isauth reads as 0, which routes clicks to ShopDetailActivity.
			isauth = json.getIntValue("isauth");
			tv_km.setText(AreaManager.getInstance().countDistance(
					json.getDoubleValue("map_row"),
					json.getDoubleValue("map_column")));
		} catch (Exception e) {
		}
		lay_shop_address.setOnClickListener(this);
		iv_tel.setOnClickListener(this);
		groupon_detail_shop_name.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_tel:
			try {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. A null mobile value gives the URI "tel:null".
				Intent callIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + tel));
				context.startActivity(callIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// The name and the address area fall through to the same navigation branch.
		case R.id.groupon_detail_shop_name:
		case R.id.lay_shop_address:

			if (isauth == 2) {
				intent = new Intent(context, FavHomeActivity.class);
				intent.putExtra("shopId", shopId);
				context.startActivity(intent);
			} else {
				intent = new Intent(context, ShopDetailActivity.class);

				// shopid is stored as a String, so it is passed unchanged to FavHomeActivity but
				// converted to an int extra for ShopDetailActivity.
				intent.putExtra("shopId", Integer.valueOf(shopId));

				context.startActivity(intent);
			}

		}
	}

}
