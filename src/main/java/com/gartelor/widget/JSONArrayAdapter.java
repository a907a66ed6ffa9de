/*
 * An adapter over a fastjson JSONArray. Each getView call builds its row from a fresh instance of
 * view_item_class: create with the context, then setViews with that row's object, then take its
 * convert view. addAll and clear change the data without notifying, so callers must call
 * notifyDataSetChanged.
 */
package com.gartelor.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.Injector;

/**
 * 以JSONArray为数据的适配器,每行由view_item_class(JSONObjectListViewItem的子类)生成
 */
public class JSONArrayAdapter extends BaseAdapter {

	protected Context ctx;
	protected Class<?> view_item_class;
	private JSONArray data = new JSONArray();

	public JSONArrayAdapter(Context ctx, Class<?> view_item_class) {
		this.ctx = ctx;
		this.view_item_class = view_item_class;
	}

	public void addAll(JSONArray arr) {
		if (arr != null) {
			data.addAll(arr);
		}
	}

	public void clear() {
		data.clear();
	}

	protected JSONObject getJSONObjectItemt(int position) {
		return data.getJSONObject(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return getJSONObjectItemt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// The class needs an accessible no-argument constructor and must be a
			// JSONObjectListViewItem; a recycled convertView is not reused.
			JSONObjectListViewItem holder = (JSONObjectListViewItem) view_item_class
					.newInstance();
			holder.create(ctx);
			holder.setViews(getJSONObjectItemt(position));
			convertView = holder.getConvertView();
		} catch (Injector.InjectException e) {
			// On these failures the incoming convertView is returned unchanged.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
