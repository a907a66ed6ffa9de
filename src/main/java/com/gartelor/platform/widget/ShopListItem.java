/*
 * Binds one shop JSON object to a list row: the logo, name, rating, area and street, distance, VIP
 * badge, subcategory, and a nested list of favinfo entries drawn with FavinfoListItem rows.
 * setViews stores shopId, type and related fields, and the row click listener reads them when
 * tapped. It opens FavHomeActivity for type "2" and ShopDetailActivity otherwise. The header
 * fields and the nested list sit in separate try blocks, so a failure while filling the header
 * still lets the nested list be reset and rebuilt.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.ShopDetailActivity;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.util.NewListView;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.c_shop_item)
public class ShopListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.shop_item_img)
	private ImageView img;
	@ViewInjector(id = R.id.shop_item_title)
	private TextView title;
	@ViewInjector(id = R.id.shop_item_address)
	private TextView address;
	@ViewInjector(id = R.id.shop_item_location)
	private TextView location;
	@ViewInjector(id = R.id.shop_item_ratting)
	private RatingBar bar;
	@ViewInjector(id = R.id.iv_vip)
	private ImageView iv_vip;

	@ViewInjector(id = R.id.tv_subcatname)
	private TextView tv_subcatname;
	private int shopId;
	private int mid;
	private String type;
	private String shopcard;
	private String subject;

	@ViewInjector(id = R.id.lv_favinfo)
	private NewListView lv_favinfo;

	private SharedPreferences.Editor editor;

	@Override
	public void setViews(JSONObject info) {
		try {
			// getIntValue gives 0 for a missing shopid or mid.
			this.shopId = info.getIntValue("shopid");
			this.mid = info.getIntValue("mid");
			ImageRender.renderThumbNail(info.getString("logo"), img);
			title.setText(info.getString("subject"));
			// getIntValue returns 0 when avgscore is absent, so the steps below still run.
			bar.setRating(info.getIntValue("avgscore"));
			
			// The address shows "area/street", so areaname "A" and streetname "B" give "A/B". If
			// one part is null, only the other is shown. If both are missing, the first branch
			// passes a null area name.
			try{
			if (info.getString("streetname") == null) {
				address.setText(info.getString("areaname"));
			}else if (info.getString("areaname") == null) {
				address.setText(info.getString("streetname"));
			}else{
				address.setText(info.getString("areaname")+"/"+info.getString("streetname"));
			}
			}catch (Exception e) {
			}
			this.type = info.getString("type");
			this.subject = info.getString("subject");
			this.shopcard = info.getString("shopcard");
			// Missing coordinates reach countDistance as 0.0, because getDoubleValue defaults to
			// zero.
			location.setText(AreaManager.getInstance().countDistance(
					info.getDoubleValue("map_row"),
					info.getDoubleValue("map_column")));
			// The same "2" value that shows the VIP badge also sends a click to FavHomeActivity.
			if (info.getString("type").equals("2")) {
				iv_vip.setVisibility(View.VISIBLE);
			} else {
				iv_vip.setVisibility(View.GONE);
			}
			tv_subcatname.setText(info.getString("subcatname"));
		} catch (Exception e) {
		}
		// Clearing the adapter first means a row bound earlier to another shop does not keep that
		// shop's entries when this JSON has no favinfo list.
		lv_favinfo.setAdapter(null);
		try {
			// A missing favinfo or list throws and is ignored, and the list stays empty.
			JSONArray arr = info.getJSONObject("favinfo").getJSONArray("list");
			if (arr != null) {
				// A new adapter is built on every bind. The entries are added after it is
				// attached, and notifyDataSetChanged then refreshes the nested list.
				JSONArrayAdapter adapter = new JSONArrayAdapter(context,
						FavinfoListItem.class);
				lv_favinfo.setAdapter(adapter);
				adapter.addAll(arr);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}

		// The listener is replaced on every bind and reads the fields at click time, so it follows
		// the most recently bound JSON. FavHomeActivity receives shopId as a String extra and
		// ShopDetailActivity receives it as an int. A null type makes the click do nothing.
		this.getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type != null) {
					Intent mIntent;
					if (type.equals("2")) {
						mIntent = new Intent(context, FavHomeActivity.class);
						mIntent.putExtra("shopId", String.valueOf(shopId));
						context.startActivity(mIntent);
					} else {
						mIntent = new Intent(context, ShopDetailActivity.class);
						mIntent.putExtra("shopId", shopId);
						context.startActivity(mIntent);
					}
				}
			}
		});

	}

}
