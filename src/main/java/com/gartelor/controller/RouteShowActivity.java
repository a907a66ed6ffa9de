/*
 * Draws on a map the driving or walking route most recently found by RoutePlanActivity, chosen by
 * the injected type extra, together with a duration and distance summary and the step
 * instructions. The route line is read through RoutePlanActivity.getInstance(), so that screen
 * must still be alive; otherwise this one finishes. onCreate also converts the route's endpoints
 * into navigation points. The nav button passes those points to BaiduNaviManager, whose callback
 * opens NavActivity with the returned bundle. The MapView lifecycle is forwarded from resume,
 * pause and destroy.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

import java.util.List;

public class RouteShowActivity extends BaseActivity implements View.OnClickListener,BaiduNaviManager.OnStartNavigationListener{

	/**
	 * Intent extra key and values that name which stored route line to show; RoutePlanActivity
	 * sends TYPE_CAR or TYPE_WALK, and only those two have a case in onCreate.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final int TYPE_CAR  = 1;
	public static final int TYPE_BUS  = 2;
	public static final int TYPE_WALK = 3;
	
	public static final String BAIDU_LBS_TYPE = "bd09ll";

	/**
	 * Used by the coordinate conversion in setNaiPoints.
	 */
	public static double pi = 3.14159265358979324;

	public static double a = 6378245.0;

	public static double ee = 0.00669342162296594323;
	/**
	 * 填充自intent数据
	 */
	@IntentInjector(key = EXTRA_TYPE)
	private int type;

	/**
	 * view 组件
	 */
	@ViewInjector(id = R.id.head_back, click = true)
	private View headBack;

	@ViewInjector(id = R.id.view)
	private ImageView view;

	@ViewInjector(id = R.id.head_title)
	private TextView headTitle;
	@ViewInjector(id = R.id.lay_detail, click = true)
	private View lay_detail;
	@ViewInjector(id = R.id.map_view)
	private MapView map;

	@ViewInjector(id = R.id.route_show_text_main)
	private TextView textMain;

	@ViewInjector(id = R.id.route_show_text_route)
	private TextView textRoute;

	@ViewInjector(id = R.id.route_show_nav, click = true)
	private TextView nav;

	private BaiduMap baidu_map;

	/**
	 * Navigation start and end, set by setNaiPoints when a car or walk route loads and passed to
	 * launchNavigator by the nav button.
	 */
	private BNaviPoint nvi_start;
	private BNaviPoint nvi_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置网络异常View
		setNetworkErrorView(findViewById(R.id.network_error));

		headTitle.setText("路线图");
		map.showZoomControls(false);
		// The navigation engine is initialised with the external storage path, or with null when
		// storage is not mounted.
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), null, getString(R.string.baidu_key), null);
		baidu_map = map.getMap();
		// Route lines are held by RoutePlanActivity; if it is gone, this screen closes before
		// drawing anything.
		RoutePlanActivity reference = RoutePlanActivity.getInstance();
		if(reference == null) {
			finish();
			return;
		}
		// Each case draws the route overlay, registers it for marker clicks and zooms the map to
		// fit the whole route; a missing line closes the screen.
		switch(type) {
		case TYPE_CAR:
			DrivingRouteLine drl = reference.getDrivingRouteLine();
			if(drl == null){
				finish();
				return;
			}
			setNaiPoints(drl);
			setCarText(drl);
			DrivingRouteOverlay dro = new DrivingRouteOverlay(baidu_map);
			baidu_map.setOnMarkerClickListener(dro);
			dro.setData(drl);
			dro.addToMap();
			dro.zoomToSpan();
			break;
		case TYPE_WALK:
			WalkingRouteLine wrl = reference.getWalkingRouteLine();
			if(wrl == null){
				finish();
				return;
			}
			setNaiPoints(wrl);
			setWalkText(wrl);
			WalkingRouteOverlay wro = new WalkingRouteOverlay(baidu_map);
			baidu_map.setOnMarkerClickListener(wro);
			wro.setData(wrl);
			wro.addToMap();
			wro.zoomToSpan();
			break;
		}
	}

	@Override
	public void onResume() {
		map.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		map.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		map.onDestroy();
		super.onDestroy();
	}

	// converts the route's start and end from bd09ll to gcj02 coordinates for navigation
	private void setNaiPoints(RouteLine<?> line) {
		// Start and end get the same conversion: offset the point, take its radius and angle,
		// apply small sine and cosine corrections, then turn it back into longitude and latitude.
		RouteNode start_node = line.getStarting();
		LatLng start_latlng = start_node.getLocation();
		final double x1 = start_latlng.longitude - 0.0065;
		final double y1 = start_latlng.latitude - 0.006;
		final double z1 = Math.sqrt(x1 * x1 + y1 * y1) - 0.00002 * Math.sin(y1 * pi * 3000.0 / 180.0);
		final double theta1 = Math.atan2(y1, x1) - 0.000003 * Math.cos(x1 * pi * 3000.0 / 180.0);
		double gg_lon = z1 * Math.cos(theta1);
		double gg_lat = z1 * Math.sin(theta1);
		nvi_start = new BNaviPoint(gg_lon, gg_lat, start_node.getTitle());
		RouteNode end_node = line.getTerminal();
		LatLng end_latlng = end_node.getLocation();
		final double x = end_latlng.longitude - 0.0065;
		final double y = end_latlng.latitude - 0.006;
		final double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi * 3000.0 / 180.0);
		final double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi * 3000.0 / 180.0);
		gg_lon = z * Math.cos(theta);
		gg_lat = z * Math.sin(theta);
		nvi_end = new BNaviPoint(gg_lon, gg_lat, end_node.getTitle());
	}

	/**
	 * Builds the summary as hours, minutes and distance in parentheses, then joins the steps'
	 * instructions with arrows.
	 */
	private void setCarText(DrivingRouteLine line) {
		StringBuilder sb = new StringBuilder();
		int duration = line.getDuration();
		int hours = duration/3600;
		if(hours > 0)
			sb.append(hours).append("小时");
		// duration%3600 gives the seconds left after whole hours, so 3900 seconds shows 1 hour and
		// 5 minutes.
		sb.append((duration%3600)/60).append("分");
		int distance = line.getDistance();
		sb.append('(');
		// Only distances over 1000 switch to whole kilometres, so 1000 shows as metres and 2500 as
		// 2 kilometres.
		if(distance > 1000)
			sb.append(distance/1000).append("公里");
		else
			sb.append(distance).append("米");
		sb.append(')');
		textMain.setText(sb.toString());
		List<DrivingRouteLine.DrivingStep> steps = line.getAllStep();
		sb = new StringBuilder();
		for(DrivingRouteLine.DrivingStep step : steps) {
			sb.append(step.getInstructions()).append("→");
		}
		// Removes the arrow left after the last instruction; with no steps the text stays empty.
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length()-1);
		textRoute.setText(sb.toString());
	}

	/**
	 * Same summary and instruction layout as setCarText, built from walking steps.
	 */
	private void setWalkText(WalkingRouteLine line) {
		StringBuilder sb = new StringBuilder();
		int duration = line.getDuration();
		int hours = duration/3600;
		if(hours > 0)
			sb.append(hours).append("小时");
		sb.append((duration%3600)/60).append("分");
		int distance = line.getDistance();
		sb.append('(');
		if(distance > 1000)
			sb.append(distance/1000).append("公里");
		else
			sb.append(distance).append("米");
		sb.append(')');
		textMain.setText(sb.toString());
		List<WalkingRouteLine.WalkingStep> steps = line.getAllStep();
		sb = new StringBuilder();
		for(WalkingRouteLine.WalkingStep step : steps) {
			sb.append(step.getInstructions()).append("→");
		}
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length()-1);
		textRoute.setText(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.route_show_nav:
			// Starts navigation between the converted endpoints, with this activity receiving the
			// navigation callbacks.
			BaiduNaviManager.getInstance().launchNavigator(this, nvi_start, nvi_end, 2,
					true, 1, this);
			break;
		case R.id.lay_detail:
			// The detail panel alternates between a third and a sixth of the display height, for
			// example 640 and 320 pixels on a 1920-pixel display, and the arrow image is swapped
			// to match.
			WindowManager manager = getWindowManager();
			int height = manager.getDefaultDisplay().getHeight();
			if(!tag){
				tag = true;
				view.setBackgroundResource(R.drawable.down);
				ViewGroup.LayoutParams lp= lay_detail.getLayoutParams();
				lp.height = height/3;
				lay_detail.setLayoutParams(lp);
			}
			else if(tag){
				tag = false;
				view.setBackgroundResource(R.drawable.up);
				ViewGroup.LayoutParams lp= lay_detail.getLayoutParams();
				lp.height = height/6;
				lay_detail.setLayoutParams(lp);
			}
				break;

		}
	}
	/**
	 * Whether the detail panel was last set to the larger size; it starts false, so the first tap
	 * enlarges it.
	 */
	boolean tag = false;

	@Override
	public void onJumpToDownloader() {

	}

	@Override
	public void onJumpToNavigator(Bundle data) {
		// Opens NavActivity carrying every extra from the navigation bundle.
		Intent intent = new Intent(this, NavActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
	/**
	 * Returns the external storage path when storage is mounted, otherwise null.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}


}
