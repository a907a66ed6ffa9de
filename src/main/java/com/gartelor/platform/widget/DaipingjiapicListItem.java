/*
 * Fills one detail row of an order awaiting review with a thumbnail loaded by ImageRender from the
 * pic URL and the title text. DaipingjiaListItem uses it as the row type of its nested order list.
 */
package com.gartelor.platform.widget;

import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

/**
 * 待评价列表(评价项)
 */
@LayoutInjector(id = R.layout.w_daipingjiapic_item)
public class DaipingjiapicListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.iv_pic)
	public ImageView iv_pic;
	@ViewInjector(id = R.id.tv_title)
	public TextView tv_title;

	@Override
	public void setViews(JSONObject info) {
		ImageRender.renderThumbNail(info.getString("pic"), iv_pic);
		tv_title.setText(info.getString("title"));
	}

}
