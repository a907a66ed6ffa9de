// Stand-in for the Baidu map SDK's BitmapDescriptor: holds the resource id or view an icon was made from.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** The drawable id given to fromResource, 0 for a view icon. */
	public int getResourceId() {
		return resourceId;
	}

	/** The view given to fromView, null for a resource icon. */
	public View getView() {
		return view;
	}
}
