/*
 * Shows a Baidu map of the device's position and fills it with markers for the points
 * GartelorPoiRequester returns around the map centre. onCreate connects the map, the requester and
 * a LocationClient. Each location fix updates the address label, and the first fix also zooms the
 * map. Each start of a map move sends the new centre and a running counter to the requester, whose
 * results arrive in onUpdate as markers that carry their JSON as extra info. Tapping a marker
 * reads that JSON back to fill a reused info window, whose two click targets open a location
 * screen or a shop screen.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.baidu.mapapi.map.BitmapDescriptor;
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
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.GartelorPoiRequester;
import com.gartelor.platform.task.GartelorPoiRequester.OnPoiUpdateListener;

import java.util.List;

/**
 * Map screen that shows the user's position and the points GartelorPoiRequester returns around the
 * map centre. It also serves as the location, POI-update and marker-click callback.
 */
public class NearbyActivity extends TitleActivity implements OnClickListener,OnPoiUpdateListener,
		BDLocationListener,OnMarkerClickListener, OnInfoWindowClickListener {
	/**
	 * Counter sent with every tick. It grows by 5 on each move start and is never reset, so the
	 * map is cleared only on the move where it equals exactly 300, which is the 60th move.
	 */
	int num = 0;
	@ViewInjector(id = R.id.map_view)
	private MapView $map_view;
	@ViewInjector(id = R.id.nearby_my_geo, click = true)
	private TextView $my_location;
	@ViewInjector(id = R.id.lay_my_geo, click = true)
	private LinearLayout my_location;
	private BaiduMap baidu_map;
	private MyLocationData my_location_data;
	private GartelorPoiRequester gartelor_poi_requester;
	private LocationClient location_client;
	/**
	 * Set by the first location fix so the automatic zoom happens once; later fixes only refresh
	 * the label.
	 */
	private boolean is_first_location;
	/**
	 * Marker whose info window was opened last. It lets a second tap on the same marker close the
	 * window instead of reopening it.
	 */
	private Marker last_marker;
	/**
	 * The info window and its child views are inflated on the first marker tap and reused for
	 * every later tap.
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
	protected void onPause() {
		$map_view.onPause();
		if (location_client != null) {
			location_client.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		$map_view.onResume();
		if (location_client != null) {
			// Restarts the 5-second location updates that onPause stopped.
			location_client.start();
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The map SDK must be initialised before a MapView is created, so this call comes before
		// super.onCreate, after which the injected view fields are used.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		initTitle("我的附近");
		setNetworkErrorView(findViewById(R.id.network_error));
		$map_view.showZoomControls(false);
		gartelor_poi_requester = new GartelorPoiRequester();
		gartelor_poi_requester.setOnPoiUpdateListener(this);
		baidu_map = $map_view.getMap();
		baidu_map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			// Only the start callback does anything; the other two are required by the interface
			// and left empty.
			public void onMapStatusChangeFinish(MapStatus arg0) {
			}

			public void onMapStatusChange(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus stauts) {
				
			num+=5;
			// This is an equality test. Counting from 0 in steps of 5, it is true on exactly one
			// move, and markers added after that clear build up again.
			if(num==300){
				baidu_map.clear();
			}
			Log.i("debugtag", "num="+num);
				// The status target is the centre the map is moving to, and num is passed along
				// with it.
				gartelor_poi_requester.tick(stauts.target.latitude,
						stauts.target.longitude,num);
			}

		});
		baidu_map.setOnMarkerClickListener(this);

		location_client = new LocationClient(getApplicationContext());
		LocationClientOption location_option = new LocationClientOption();
		location_option.setLocationMode(LocationMode.Hight_Accuracy);

		// bd09ll returns coordinates in the system the Baidu map uses, so fixes can be drawn
		// without conversion.
		location_option.setCoorType("bd09ll");
		// Asks for a new fix every 5000 ms while the client is running.
		location_option.setScanSpan(5000);
		location_option.setIsNeedAddress(true);
		location_client.setLocOption(location_option);
		// The listener is registered before start so the first fix reaches onReceiveLocation.
		location_client.registerLocationListener(this);
		location_client.requestLocation();
		location_client.start();
		baidu_map.setMyLocationEnabled(true);

	}

	public void onReceiveLocation(BDLocation l) {
		if (l != null) {
			// The latest fix is always stored. The map's location dot moves only when zoomToMyGeo
			// runs, which happens on the first fix or when the location row is tapped.
			my_location_data = new MyLocationData.Builder()
					.accuracy(l.getRadius()).direction(l.getDirection())
					.latitude(l.getLatitude()).longitude(l.getLongitude())
					.build();

			if (!is_first_location) {
				is_first_location = true;
				zoomToMyGeo();
			}
			
			if(!$my_location.isShown()){
				$my_location.setVisibility(View.VISIBLE);
			}
			// A null address string is treated as a failed fix, and a warning text replaces the
			// address.
			if(l.getAddrStr()==null){
				$my_location.setText("定位失败，请检查您是否禁止了卫星定位功能");
			}else{
				$my_location.setText("我的位置:"+l.getAddrStr());
			}
		}
	}

	/**
	 * Requires my_location_data to be non-null, which both callers ensure. It moves the location
	 * dot and centres the map there at zoom level 15.
	 */
	private void zoomToMyGeo() {
		baidu_map.setMyLocationData(my_location_data);
		baidu_map
				.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(
						my_location_data.latitude, my_location_data.longitude),
						15f));
	}

	public void onUpdate(List<JSONObject> arr) {
		try {
			// One marker layout is inflated per batch and refilled for each area item. fromView
			// turns the view's current state into a bitmap, so each marker keeps the text set just
			// before the call.
			View view = LayoutInflater.from(this).inflate(
					R.layout.w_map_icon, null);
			TextView tv_name =(TextView) view.findViewById(R.id.tv_name);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
			OverlayOptions options;	
			for (JSONObject item : arr) {
				Bundle data = new Bundle();
				// The whole item travels with the marker as extra info so that onMarkerClick can
				// read it back.
				data.putSerializable("info", item);
				
				String shopid=item.getString("shopid");
				// Items without a shopid are area summaries with a name and a shop count; items
				// with a shopid are shops drawn with a category icon.
				if(shopid==null){
					// area summary marker: name and shop count rendered from a view
					tv_name.setText(item.getString("areaname"));
					tv_num.setText(item.getString("shoptotal")+"家");
					BitmapDescriptor free_view = BitmapDescriptorFactory.fromView(view);
					options = new MarkerOptions()
					.position(
							new LatLng(item
									.getDoubleValue("map_row"), item
									.getDoubleValue("map_column")))
					.icon(free_view).zIndex(9).extraInfo(data);
					baidu_map.addOverlay(options);
					// Adding an area marker closes any info window that is open.
					baidu_map.hideInfoWindow();
				}else{
					BitmapDescriptor mapicon;
					// Each listed catid value selects its own drawable. Any other id falls back to
					// icon_mark, including a missing one, which getIntValue reads as 0.
					switch (item.getIntValue("catid")) {
					case 1:
						mapicon = BitmapDescriptorFactory.fromResource(R.drawable.map_ms);
						break;
					case 28:
						mapicon = BitmapDescriptorFactory.fromResource(R.drawable.map_yl);
						break;
					case 49:
						mapicon = BitmapDescriptorFactory.fromResource(R.drawable.map_zh);
						break;
					case 68:
						mapicon = BitmapDescriptorFactory.fromResource(R.drawable.map_yw);
						break;
					case 82:
						mapicon = BitmapDescriptorFactory.fromResource(R.drawable.map_gw);
						break;
					default:
						mapicon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark);
					break;}
					options = new MarkerOptions()
					.position(new LatLng(item.getDoubleValue("map_row"), item.getDoubleValue("map_column")))
					.icon(mapicon).zIndex(9).extraInfo(data);
					baidu_map.addOverlay(options);
					
				}
			}
		} catch (Exception e) {
			// An exception stops the rest of the batch, but markers already added stay on the map.
			Log.e("debugtag", "onUpdate failed", e);
		}
	}

	public boolean onMarkerClick(Marker marker) {
		// Example: tapping A opens A's window; tapping A again hides it and clears last_marker;
		// tapping B while A is open hides A's window and shows B's.
		if (last_marker != null) {
			baidu_map.hideInfoWindow();
			if (last_marker == marker) {
				last_marker = null;
				return true;
			}
		}
		last_marker = marker;
		// Relies on every marker having the bundle attached in onUpdate.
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
		
		// The -55 offset moves the window 55 pixels up from the marker position so it sits above
		// the icon.
		InfoWindow infowin = new InfoWindow($info_window, marker.getPosition(),
				-55 );
		
		// Area markers have no shopid, so tapping one shows no window, although the marker still
		// becomes last_marker.
		if(data.getString("shopid") != null){
		baidu_map.showInfoWindow(infowin);}
		
		// The listeners are replaced on every tap so they use this marker's data and not an
		// earlier marker's.
		tv_map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(NearbyActivity.this,LocationActivity.class);
				mIntent.putExtra("shopid",data.getString("shopid"));
				// fastjson getString returns the coordinates as text, so the lat and lng extras
				// are strings.
				mIntent.putExtra("lat", data.getString("map_row"));
				mIntent.putExtra("lng", data.getString("map_column"));
				mIntent.putExtra("shopname", data.getString("subject"));
				mIntent.putExtra("address", data.getString("address"));
				mIntent.putExtra("tel", data.getString("tel"));
				startActivity(mIntent);	
			}
		});
		
		
			// Read from the shoppid field, which is separate from shopid; getIntValue returns 0 if
			// the field is absent.
			final int shopid =data.getIntValue("shoppid");
		lay_map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Type 2 opens FavHomeActivity with the id as a String extra. Any other type opens
				// ShopDetailActivity with it as an int, so the two screens receive shopId with
				// different types.
				if(data.getIntValue("type")==2){
					Intent mIntent = new Intent(NearbyActivity.this,FavHomeActivity.class);
					mIntent.putExtra("shopId", String.valueOf(shopid));
					startActivity(mIntent);
					
				}else{
				Intent mIntent = new Intent(NearbyActivity.this,ShopDetailActivity.class);
				mIntent.putExtra("shopId", shopid);
				startActivity(mIntent);
				}
			}
		});
		
		
		return true;
	}

	

	public void onInfoWindowClick() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_my_geo:
			// Does nothing until the first fix has arrived.
			if (my_location_data != null) {
				zoomToMyGeo();
			}
			break;
		}
	}

}
