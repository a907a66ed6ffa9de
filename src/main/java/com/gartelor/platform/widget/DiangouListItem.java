/*
 * Shows one shop in a list: its title, average score, area and street, review count, a VIP-card
 * marker, and its favlist entries in a grid of FavListItem cells. Tapping the row or the "view
 * all" tag opens FavHomeActivity with the shop id, mid and subject, and the tag also adds tag=1.
 * Binding errors are swallowed, but the listeners are still attached afterwards.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.c_diangou_item)
public class DiangouListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.shop_item_title)
	private TextView title;

	@ViewInjector(id = R.id.shop_item_ratting)
	private RatingBar bar;

	@ViewInjector(id = R.id.lv_fav)
	private GridView lv_fav;

	@ViewInjector(id = R.id.tv_vipcard)
	private TextView tv_vipcard;

	@ViewInjector(id = R.id.tv_diqu)
	private TextView tv_diqu;
	@ViewInjector(id = R.id.tv_dianping)
	private TextView tv_dianping;
	@ViewInjector(id = R.id.tv_tag)
	private TextView tv_tag;


	/**
	 * Stored by setViews so the listeners, which are created on every bind, use the values of the
	 * row last bound.
	 */
	private int shopId;
	private int mid;
	private String subject;

	@Override
	public void setViews(final JSONObject info) {
		try {
			
			// The id is read from the "shoppid" key. Missing numeric keys read as 0 through
			// getIntValue.
			shopId = info.getIntValue("shoppid");
			mid = info.getIntValue("mid");
			title.setText(info.getString("subject"));
			bar.setRating(info.getIntValue("avgscore"));
 

			subject = info.getString("subject");

			try {
				if (info.getString("streetname")==null) {
					tv_diqu.setText(info.getString("areaname"));
				}else {
					tv_diqu.setText(info.getString("areaname")+"/"+info.getString("streetname"));
				}
				
			} catch (Exception e) {
			}
			
			tv_dianping.setText(info.getString("reviewcount")+"条评价");
			
			JSONObject favlist = info.getJSONObject("favlist");
			if (favlist == null) {
				favlist = new JSONObject();
			}
			// The "view all" tag appears only when total is 3 or more; for example, a total of 5
			// shows the tag with 5 in its text. A missing favlist counts as total 0 and hides the
			// tag.
			if(favlist.getIntValue("total")<3){
				tv_tag.setVisibility(View.GONE);
			}else{
				tv_tag.setVisibility(View.VISIBLE);
				tv_tag.setText("查看全部"+favlist.getIntValue("total")+"条点购 >");
			}

			if (info.getIntValue("vipcard")==0) {
				tv_vipcard.setVisibility(View.GONE);
			} else {
				tv_vipcard.setVisibility(View.VISIBLE);
			}

			JSONArray arr = favlist.getJSONArray("list");
			// An empty array still gets a fresh adapter, so a recycled row does not keep the
			// previous shop's grid.
			if (arr == null) {
				arr = new JSONArray();
			}
			JSONArrayAdapter adapter = new JSONArrayAdapter(context,
					FavListItem.class);
			lv_fav.setAdapter(adapter);
			adapter.addAll(arr);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
		}
		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, FavHomeActivity.class);
				mIntent.putExtra("shopId", String.valueOf(shopId));
				mIntent.putExtra("mid", String.valueOf(mid));
				mIntent.putExtra("subject", subject);
				context.startActivity(mIntent);
			}
		});
		
		tv_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, FavHomeActivity.class);
				mIntent.putExtra("shopId", String.valueOf(shopId));
				mIntent.putExtra("mid", String.valueOf(mid));
				mIntent.putExtra("subject", subject);
				mIntent.putExtra("tag", "1");
				context.startActivity(mIntent);
			}
		});
		
	}
}
