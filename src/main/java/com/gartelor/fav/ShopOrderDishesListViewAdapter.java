/*
 * Lists category names for the left column of the order menu, marking one row selected with a
 * drawable background and setSelected while drawing the rest whitesmoke. setSelected stores the
 * index and redraws.
 */
package com.gartelor.fav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartelor.platform.R;

import java.util.List;

/**
 * 点购菜单左侧的分类列表
 */
public class ShopOrderDishesListViewAdapter extends BaseAdapter {

	private List<FavShopingList> list;
	private Context context;
	/**
	 * Starts at 0, so the first category is highlighted before any tap.
	 */
	private int selected = 0;

	public ShopOrderDishesListViewAdapter(List<FavShopingList> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.w_favshonping_left_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_left);
		name.setText(list.get(position).getName());
		convertView.setSelected(position == selected);
		// Both branches set a background, so a recycled row never keeps a highlight from another
		// position.
		if (position == selected) {
			convertView.setBackgroundResource(R.drawable.selector_choose_eara_ite);
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.whitesmoke));
		}
		return convertView;
	}
}
