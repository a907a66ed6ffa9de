/*
 * A BaseAdapter listing the steps of a Baidu transit route. Each row shows the step's instruction
 * text and a walking or bus icon picked from that text. Row views are reused through a ViewHolder
 * kept in each view's tag, so findViewById runs only when a view is first inflated.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.gartelor.platform.R;

import java.util.List;

public class RouteDetailAdapter extends BaseAdapter {

	private Context context;

	private List<TransitRouteLine.TransitStep> data;

	public RouteDetailAdapter(Context context, List<TransitRouteLine.TransitStep> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not reached for it.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? 0 : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated only when there is none to reuse. Its child views are looked up
		// once and stored in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.w_route_detail_item, null);
			holder.$detail = (TextView) convertView.findViewById(R.id.detail);
			holder.map_bus = (ImageView) convertView.findViewById(R.id.map_bus);
			holder.map_walk = (ImageView) convertView
					.findViewById(R.id.map_walk);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns the list element itself here, since a non-null list is needed for any
		// row to exist.
		TransitRouteLine.TransitStep step = (TransitRouteLine.TransitStep) getItem(position);
		holder.$detail.setText(step.getInstructions());
		// The icon is picked from the instruction text: "步行" shows walking, "乘坐" shows the bus.
		// Other text hides both icons.
		if (step.getInstructions().contains("步行")) {
			holder.map_walk.setVisibility(View.VISIBLE);
			holder.map_bus.setVisibility(View.GONE);
		} else if (step.getInstructions().contains("乘坐")) {
			holder.map_bus.setVisibility(View.VISIBLE);
			holder.map_walk.setVisibility(View.GONE);
		} else {
			holder.map_walk.setVisibility(View.GONE);
			holder.map_bus.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView map_walk, map_bus, map_head, map_stern;
		TextView $detail;
	}
}
