package com.gartelor.controller;

import android.os.Bundle;
import android.widget.TextView;

import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

/**
 * 导航: the trip the navigator hands over (start_*, end_* of BaiduNaviManager's bundle), from
 * the start to the end point, each by its name or, where it has none, its coordinates.
 */
public class NavActivity extends TitleActivity {
	@ViewInjector(id = R.id.tv_start)
	private TextView tv_start;
	@ViewInjector(id = R.id.tv_end)
	private TextView tv_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("导航");
		Bundle b = getIntent().getExtras();
		tv_start.setText("起点：" + point(b, "start"));
		tv_end.setText("终点：" + point(b, "end"));
	}

	private static String point(Bundle b, String prefix) {
		String name = b.getString(prefix + "_name");
		return name != null ? name : String.format("%.5f, %.5f", b.getDouble(prefix + "_latitude"), b.getDouble(prefix + "_longitude"));
	}
}
