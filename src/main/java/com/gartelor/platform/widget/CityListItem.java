/*
 * Binds an area row whose "sub" array is shown in a nested list built from ShopfendianListItem
 * rows. Clicking the row shows or hides that list and flips the arrow. Rows without a "sub" array
 * get no nested data and no click listener.
 */
package com.gartelor.platform.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.util.NewListView;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.city_item)
public class CityListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.iv_img)
	public ImageView iv_img;

	@ViewInjector(id = R.id.tv_cityname)
	public TextView tv_cityname;

	@ViewInjector(id = R.id.lv_city)
	public NewListView lv_city;
	/**
	 * True means the nested list is hidden. Starting false, the first click hides the list and
	 * turns the arrow down, and the next click shows it again.
	 */
	boolean tag = false;

	@Override
	public void setViews(JSONObject json) {
		tv_cityname.setText(json.getString("areaname"));
		JSONArray list = json.getJSONArray("sub");
		if (list != null) {
			// A fresh adapter is made on every bind, so a recycled row never keeps entries from an
			// earlier area.
			JSONArrayAdapter adapter = new JSONArrayAdapter(context,
					ShopfendianListItem.class);

			lv_city.setAdapter(adapter);
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
			getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (tag) {
						lv_city.setVisibility(View.VISIBLE);
						iv_img.setBackgroundResource(R.drawable.gartelor_arrow_up);
						tag = false;
					} else {
						lv_city.setVisibility(View.GONE);
						iv_img.setBackgroundResource(R.drawable.gartelor_arrow_down);
						tag = true;
					}
				}
			});

		}

	}

	
}
