/*
 * getItem and getView treat any position at or beyond the data size as the add cell, so that cell
 * is always the last one.
 */
package com.gartelor.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartelor.model.ImageItem;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;

import java.util.List;

/**
 * The images chosen for a review, then one "add" cell while fewer than
 * CustomConstants.MAX_IMAGE_SIZE are chosen.
 */
public class ImagePublishAdapter extends BaseAdapter {
	private Context context;
	private List<ImageItem> mDataList;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
		this.context = context;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		int size = mDataList == null ? 0 : mDataList.size();
		// Example: with 2 images and a larger limit, there are 3 cells. Once the size reaches the
		// limit, the count equals the size and the add cell disappears.
		return size < CustomConstants.MAX_IMAGE_SIZE ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add cell.
		return position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the root's own layout params from the XML are not
			// applied.
			convertView = View.inflate(context, R.layout.w_item_publish, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_grid_image);
		if (position < mDataList.size()) {
			ImageItem item = mDataList.get(position);
			ImageRender.newrenderMain("file://" + item.sourcePath, iv);
		} else {
			// Set every time because a recycled cell may still show a photo.
			iv.setImageResource(R.drawable.icon_addpic_unfocused);
		}
		return convertView;
	}
}
