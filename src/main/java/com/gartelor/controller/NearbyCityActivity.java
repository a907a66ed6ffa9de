/*
 * Shows a Baidu map of the device's position with markers for shops delivered by a
 * QuanFendianActivity object that is created with new and used only for requests. Each start of a
 * map move passes the new centre to its tick method. Results return through onUpdate, which adds
 * one marker per item with the item's JSON attached. A marker tap reads that JSON to fill an info
 * window built on the first tap; its map link opens LocationActivity and its shop row opens
 * FavHomeActivity. Location fixes arrive every 5 seconds and refresh the address label, and the
 * first one also zooms the map.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.gartelor.controller.QuanFendianActivity.OnCityPoiUpdateListener;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

import java.util.List;

public class NearbyCityActivity extends TitleActivity implements OnClickListener,OnCityPoiUpdateListener,
		BDLocationListener,OnMarkerClickListener, OnInfoWindowClickListener {
	@ViewInjector(id = R.id.map_view)
	private MapView $map_view;
	@ViewInjector(id = R.id.nearby_my_geo, click = true)
	private TextView $my_location;
	@ViewInjector(id = R.id.lay_my_geo, click = true)
	private LinearLayout my_location;
	private BaiduMap baidu_map;
	private MyLocationData my_location_data;
	/**
	 * Created directly in onCreate. Only setOnCityPoiUpdateListener and tick are called on it
	 * here, and results return through onUpdate.
	 */
	private QuanFendianActivity gartelor_poi_requester;
	private LocationClient location_client;
	/**
	 * Becomes true on the first fix so the map zooms to the user only once.
	 */
	private boolean is_first_location;
	/**
	 * Last marker whose window was opened, kept so that a second tap on it closes the window.
	 */
	private Marker last_marker;
	/**
	 * Inflated on the first marker tap and reused, together with its child views, for every later
	 * tap.
	 */
	private View $info_window;
	private TextView $info_shop_name, $info_shop_address;
	private TextView tv_map;
	private LinearLayout lay_map;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (location_client != null) {
			location_client.stop();
		}
		$map_view.onDestroy();
	}

	@Override
	protected void onResume() {
		$map_view.onResume();
		if (location_client != null) {
			location_client.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the periodic location requests while the screen is hidden; onResume starts them
		// again.
		if (location_client != null) {
			location_client.stop();
		}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any MapView exists, so it precedes super.onCreate, after which the
		// injected map view is used.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		initTitle("附近通用店铺");
		setNetworkErrorView(findViewById(R.id.network_error));
		$map_view.showZoomControls(false);
		gartelor_poi_requester = new QuanFendianActivity();
		gartelor_poi_requester.setOnCityPoiUpdateListener(this);
		baidu_map = $map_view.getMap();
		baidu_map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			public void onMapStatusChangeFinish(MapStatus arg0) {
			}

			public void onMapStatusChange(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus stauts) {
				// On each move start, only the move's target centre is sent.
				gartelor_poi_requester.tick(stauts.target.latitude,
						stauts.target.longitude);
			}

		});
		baidu_map.setOnMarkerClickListener(this);

		location_client = new LocationClient(getApplicationContext());
		LocationClientOption location_option = new LocationClientOption();
		location_option.setLocationMode(LocationMode.Hight_Accuracy);

		// bd09ll matches the coordinate system of the Baidu map, so fixes need no conversion.
		location_option.setCoorType("bd09ll");
		// Requests a fix every 5000 ms while the client runs.
		location_option.setScanSpan(5000);
		location_option.setIsNeedAddress(true);
		location_client.setLocOption(location_option);
		// Registered before start so the first fix is delivered here.
		location_client.registerLocationListener(this);
		location_client.requestLocation();
		location_client.start();
		baidu_map.setMyLocationEnabled(true);

	}

	public void onReceiveLocation(BDLocation l) {
		if (l != null) {
			// Each fix is stored, but the map's location dot is updated only by zoomToMyGeo.
			my_location_data = new MyLocationData.Builder()
					.accuracy(l.getRadius())
					.direction(l.getDirection()).latitude(l.getLatitude())
					.longitude(l.getLongitude()).build();

			if (!is_first_location) {
				is_first_location = true;
				zoomToMyGeo();
			}
			if(!$my_location.isShown()){
				$my_location.setVisibility(View.VISIBLE);
			}
			// A null address string counts as a failed fix and shows a warning instead of the
			// address.
			if(l.getAddrStr()==null){
				$my_location.setText("定位失败，请检查您是否禁止了卫星定位功能");
			}else{
				$my_location.setText("我的位置:"+l.getAddrStr());
			}
		}
	}

	/**
	 * Callers must ensure my_location_data is set. It centres the map on the stored fix at zoom
	 * level 15.
	 */
	private void zoomToMyGeo() {
		baidu_map.setMyLocationData(my_location_data);
		baidu_map
				.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(
						my_location_data.latitude, my_location_data.longitude),
						15f));
	}

	public void onUpdate(List<JSONObject> arr) {
		
		// Markers are only added here, never removed, so each batch is added on top of earlier
		// ones.
		for (JSONObject item : arr) {
			Bundle data = new Bundle();
			// The item is attached to the marker so that onMarkerClick can read it back.
			data.putSerializable("info", item);
			// map_row is used as the latitude and map_column as the longitude, and every item gets
			// the same icon_mark drawable.
			OverlayOptions options = new MarkerOptions()
					.position(
							new LatLng(item
									.getDoubleValue("map_row"), item
									.getDoubleValue("map_column")))
					.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_mark))
					.zIndex(9).extraInfo(data);
			
			baidu_map.addOverlay(options);
			
			
		}
	}


	public boolean onMarkerClick(Marker marker) {
		// Example: tapping A opens A's window; tapping A again hides it and clears last_marker;
		// tapping B while A is open swaps to B's window.
		if (last_marker != null) {
			baidu_map.hideInfoWindow();
			if (last_marker == marker) {
				last_marker = null;
				return true;
			}
		}
		last_marker = marker;
		final JSONObject data = (JSONObject) marker.getExtraInfo()
				.getSerializable("info");
		if ($info_window == null) {
			$info_window = LayoutInflater.from(this).inflate(
					R.layout.w_map_info_window, null);
			$info_shop_name = (TextView) $info_window
					.findViewById(R.id.shop_name);
			$info_shop_address = (TextView) $info_window
					.findViewById(R.id.shop_address);
			tv_map = (TextView) $info_window.findViewById(R.id.tv_map);
			lay_map = (LinearLayout) $info_window.findViewById(R.id.lay_map);
		}
		$info_shop_name.setText(data.getString("subject"));
		$info_shop_address.setText(data.getString("address"));
		
		// The window is placed 55 pixels above the marker position so it clears the icon.
		InfoWindow infowin = new InfoWindow($info_window, marker.getPosition(),
				-55);
		// Items without a shopid show no window but still become last_marker.
		if(data.getString("shopid")!=null)
		baidu_map.showInfoWindow(infowin);
		// Listeners are set again on every tap so they use the current marker's data.
		tv_map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(NearbyCityActivity.this,LocationActivity.class);
				mIntent.putExtra("shopid",data.getString("shopid"));
				mIntent.putExtra("lat", data.getString("map_row"));
				mIntent.putExtra("lng", data.getString("map_column"));
				mIntent.putExtra("shopname", data.getString("subject"));
				mIntent.putExtra("address", data.getString("address"));
				mIntent.putExtra("tel", data.getString("tel"));
				startActivity(mIntent);
			}
		});
		// The shop row always opens FavHomeActivity and passes shopid as a String, whatever the
		// item's type.
		lay_map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Intent mIntent = new Intent(NearbyCityActivity.this,FavHomeActivity.class);
				mIntent.putExtra("shopId", data.getString("shopid"));
				startActivity(mIntent);
				
			}
		});
		return true;
	
	}

	public void onInfoWindowClick() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_my_geo:
			// Has no effect until a fix has arrived.
			if (my_location_data != null) {
				zoomToMyGeo();
			}
			break;
		}
	}

}
