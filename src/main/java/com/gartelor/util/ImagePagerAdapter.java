/*
 * Adapter that gives each photo entry one full-size ImageView and has ImageRender load the entry's
 * pic into it.
 */
package com.gartelor.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartelor.platform.task.ImageRender;

import java.util.List;

/**
 * 图片详情：每页一张相册图片
 */
public class ImagePagerAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoListBean.PhotolistBesn> list;

	public ImagePagerAdapter(Context context, List<PhotoListBean.PhotolistBesn> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no pages instead of throwing.
		return list == null ? 0 : list.size();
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
		// Only a recycled ImageView is reused; any other convertView is replaced.
		ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Reset on every call because a recycled view may carry other params.
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_CENTER scales the whole image into view while keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The entry's title serves as the accessibility description.
		iv.setContentDescription(list.get(position).getTitle());
		ImageRender.renderMain(list.get(position).getPic(), iv);
		return iv;
	}
}
