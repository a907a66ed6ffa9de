/*
 * Shows one branch's position on a Baidu map. onCreate reads the name, address and coordinates
 * from the intent and drops a marker there at zoom 15. It also starts a location client that
 * reports the device position every 5 s. Each fix updates a status line and the cached
 * my_location_data, which the my-location button later centres on. The lifecycle methods forward
 * to the MapView and start or stop the client, and the traffic row opens route planning with the
 * same coordinates.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

/** 分店位置查看 */
public class LocationActivity extends BaseActivity implements
		View.OnClickListener, BDLocationListener, BaiduMap.OnMarkerClickListener {
	@ViewInjector(click = true, id = R.id.head_back)
	private View $back;
	@ViewInjector(id = R.id.location_my_geo)
	private TextView $my_geo;
	@ViewInjector(click = true, id = R.id.location_my)
	private View $my;
	@ViewInjector(id = R.id.map_view)
	private MapView $map;
	@ViewInjector(click = true, id = R.id.location_traffic)
	private View $traffic;
	@ViewInjector(click=true,id=R.id.lay_traffic)
	private LinearLayout lay_traffic;
	@ViewInjector(id=R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id=R.id.tv_address)
	private TextView tv_address;
	private BaiduMap baidu_map;
	private LocationClient location_client;
	private MyLocationData my_location_data;
	String shopId;
	String lat;
	String lng;
	String name;
	String tel;
	String address;
	private JSONArray shop_Infos;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// Runs before super.onCreate so the Baidu map SDK is ready before $map, bound by then, is
		// used straight after.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		$map.showZoomControls(false);
		Intent intent = getIntent();
		shopId=intent.getStringExtra("shopid");
		lat=intent.getStringExtra("lat");
		lng=intent.getStringExtra("lng");
		name=intent.getStringExtra("shopname");
		tel=intent.getStringExtra("tel");
		address=intent.getStringExtra("address");
		tv_name.setText(name);
		tv_address.setText(address);
		baidu_map = $map.getMap();
		location_client = new LocationClient(getApplicationContext());
		LocationClientOption location_option = new LocationClientOption();
		location_option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		location_option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		location_option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		location_option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		location_client.setLocOption(location_option);
		location_client.registerLocationListener(this); // 注册监听函数
		location_client.requestLocation();
		location_client.start();
		baidu_map.setMyLocationEnabled(true);
		// lat and lng must be numeric strings: Double.valueOf throws on a null or malformed extra,
		// so a missing coordinate stops the screen here.
		LatLng latlng_item = new LatLng(Double.valueOf(lat), Double
				.valueOf(lng));
		// 构建Marker图标
		MarkerOptions option_item = new MarkerOptions()
				.position(latlng_item)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_mark));
		Bundle item_data = new Bundle();
		option_item.extraInfo(item_data);
		baidu_map.addOverlay(option_item);
		// Centres on the branch at zoom level 15.
		baidu_map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				latlng_item, 15));
		// 地图点击事件反馈
		baidu_map.setOnMarkerClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Turns off the my-location layer and the 5 s location updates before the map view is
		// destroyed.
		baidu_map.setMyLocationEnabled(false);
		location_client.stop();
		$map.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView follows the activity's resume and pause so that the map pauses while the
		// screen is hidden.
		$map.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		$map.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the location updates that onStop ended, so the client runs only while the
		// screen is visible.
		location_client.start();
	}

	@Override
	protected void onStop() {
		location_client.stop();
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.location_my:
			zoomToMyGeo();
			break;
		case R.id.lay_traffic:
			// Only latitude, longitude and shop name go to route planning; tel and address are not
			// passed.
			Intent mIntent=new Intent(this,RoutePlanActivity.class);
			mIntent.putExtra("lat", lat);
			mIntent.putExtra("lng", lng);
			mIntent.putExtra("shopname", name);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	private void zoomToMyGeo() {
		// Uses the last fix stored by onReceiveLocation and recentres on it at zoom 15 on each
		// press.
		baidu_map.setMyLocationData(my_location_data);
		baidu_map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng(my_location_data.latitude,
						my_location_data.longitude), 15));
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null result is ignored, which keeps the previous fix and text.
		if (location == null)
			return;
		// A missing address string shows the failure text, but the coordinates are still stored
		// below.
		if (location.getAddrStr() == null) {
			$my_geo.setText("定位失败，请检查您是否禁止了卫星定位功能");
		} else {
			$my_geo.setText("当前位置:" + location.getAddrStr());
		}
		// The button for centring on the user appears once any fix arrives.
		if (!$my.isShown())
			$my.setVisibility(View.VISIBLE);
		my_location_data = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.direction(location.getDirection())
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle bundle_item = marker.getExtraInfo();
		// Returning false for a marker without usable data leaves the click to the map's default
		// handling; true below marks it handled.
		if (bundle_item == null)
			return false;
		int index = bundle_item.getInt("index", -1);
		if (index == -1)
			return false;
		JSONObject x_item = shop_Infos.getJSONObject(index);
		if (x_item == null)
			return false;
		View $popup_container = LayoutInflater.from(this).inflate(
				R.layout.w_map_info_window, null);
		TextView $textView = (TextView) $popup_container
				.findViewById(R.id.shop_address);
		$textView.setText(name);
		LatLng ll = new LatLng(x_item.getDoubleValue(lat),
				x_item.getDoubleValue(lng));
		// The previous info window is hidden so only one shows, and the new one is placed with a
		// -47 y offset from the point.
		baidu_map.hideInfoWindow();
		baidu_map
				.showInfoWindow(new InfoWindow($popup_container, ll, -47));
		return true;
	}
}
