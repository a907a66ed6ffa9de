/*
 * Plans a driving, transit or walking route between the device's current position and a shop whose
 * name and coordinates arrive as intent extras. A LocationClient sends periodic fixes that set the
 * origin node, address and city. search() orders the origin and shop nodes by the chosen direction
 * and sends the matching RoutePlanSearch request; the result comes back through the
 * OnGetRoutePlanResultListener callbacks. Transit results fill the list on this screen, while
 * driving and walking results store their first line and open RouteShowActivity, which reads it
 * back through the static instance. route_type, route_direction and plan_node_from are shared by
 * the click handler, the location listener and search().
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.widget.RouteDetailAdapter;
import com.gartelor.platform.widget.Utility;

import java.util.List;

public class RoutePlanActivity extends BaseActivity implements
		View.OnClickListener, OnGetRoutePlanResultListener {
	
	/**
	 * Set in onCreate and cleared back to null in onDestroy; RouteShowActivity reads the stored
	 * route lines through it.
	 */
	private static RoutePlanActivity instance = null;
	
	/**
	 * Direction values: MY_SHOP searches from the current position to the shop, SHOP_MY the
	 * reverse; search() picks the node order from this.
	 */
	private static final int ROUTE_DERECTION_MY_SHOP = 1;
	private static final int ROUTE_DERECTION_SHOP_MY = 2;
	
	/**
	 * Route kinds compared against route_type in onClick and search().
	 */
	private static final int ROUTE_TYPE_CAR  = 1;
	private static final int ROUTE_TYPE_BUS  = 2;
	private static final int ROUTE_TYPE_WALK = 3;
	
	private int route_direction = ROUTE_DERECTION_MY_SHOP;
	private int route_type      = ROUTE_TYPE_CAR;
	
	@ViewInjector(id = R.id.shop, click = false)
	private TextView shop;
	
	@ViewInjector(id = R.id.head_back, click = true)
	private View back;
	
	@ViewInjector(id = R.id.routeplan_form, click = false)
	private View from;
	
	@ViewInjector(id = R.id.routeplan_form_bar, click = false)
	private View from_bar;
	
	@ViewInjector(id = R.id.routeplan_form_text, click = false)
	private TextView from_text;
	
	@ViewInjector(id = R.id.routeplan_switch_container, click = false)
	private LinearLayout switch_container;
	
	@ViewInjector(id = R.id.routeplan_switch, click = true)
	private ImageButton iv_switch;
	
	@ViewInjector(id = R.id.routeplan_bus, click = true)
	private Button bus;
	
	@ViewInjector(id = R.id.routeplan_car, click = true)
	private Button car;
	
	@ViewInjector(id = R.id.routeplan_walk, click = true)
	private Button walk;
	
	@ViewInjector(id = R.id.routeplan_search, click = true)
	private Button search;
	
	@ViewInjector(id = R.id.route_plan_list, click = false)
	private ListView list;
	
	/**
	 * Route search client created in onCreate and destroyed in onDestroy; this activity is its
	 * result listener.
	 */
	private RoutePlanSearch search_instance;
	/**
	 * Origin from the latest location fix; null until the first fix, which search() checks before
	 * sending any request.
	 */
	private PlanNode plan_node_from;
	/**
	 * Shop node, built once in onCreate from the lat and lng extras.
	 */
	private PlanNode plan_node_to;
	private LocationClient location_client;
	
	/**
	 * Adapter for the transit result list; driving and walking results do not go through it.
	 */
	private RouteAdapter route_adapter;
	private RouteDetailAdapter detail_adapter;
	
	/**
	 * First line of the last driving result, read by RouteShowActivity through
	 * getDrivingRouteLine().
	 */
	private DrivingRouteLine driving_route_line;
	/**
	 * First line of the last walking result, read by RouteShowActivity through
	 * getWalkingRouteLine().
	 */
	private WalkingRouteLine walking_route_line;
	
	private String name;
	private String lat;
	private String lng;

	/**
	 * City name from the latest fix; passed to transit searches only when it is non-null.
	 */
	private String current_city;
	
	public static RoutePlanActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// The map SDK is initialised with the application context before the base class's onCreate
		// runs.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(saveInstanceState);
		instance = this;
		// Bus starts out marked selected, which matches the BUS type that a fix sets while bus is selected.
		bus.setSelected(true);
		Intent intent = getIntent();
		lat = intent.getStringExtra("lat");
		lng = intent.getStringExtra("lng");
		name = intent.getStringExtra("shopname");
		shop.setText(name);
		
		search_instance = RoutePlanSearch.newInstance();
		search_instance.setOnGetRoutePlanResultListener(this);
		
		location_client = new LocationClient(getApplicationContext());
		LocationClientOption location_option = new LocationClientOption();
		location_option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		location_option.setCoorType("bd09ll");
		// A fix arrives about every 10000 ms while the client runs, and each fix triggers a new
		// transit search while bus is selected.
		location_option.setScanSpan(10000);
		location_option.setIsNeedAddress(true);
		location_client.setLocOption(location_option);
		// Runs for every fix: the first one hides the bar in the origin row and enables the search
		// button, and each one refreshes the origin address, city and node.
		location_client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation l) {
				if(from_bar.isShown()) {
					search.setEnabled(true);
					from_bar.setVisibility(View.GONE);
				}
				from_text.setText(l.getAddrStr());
				current_city = l.getCity();
				plan_node_from = PlanNode.withLocation(new LatLng(l.getLatitude(),l.getLongitude()));
				// A fix runs a transit search only while bus is the selected type.
				if(bus.isSelected()) {
					route_type = ROUTE_TYPE_BUS;
					search();
				}
			}
		});
		// requestLocation is called before start; after that, fixes repeat at the scan span while
		// the client runs.
		location_client.requestLocation();
		location_client.start();
		// lat and lng must be present and parse as decimals, because Double.valueOf throws on null
		// or malformed text.
		plan_node_to = PlanNode.withLocation(new LatLng(Double.valueOf(lat),Double.valueOf(lng)));
		route_adapter = new RouteAdapter(this);
		list.setAdapter(route_adapter);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the search client and stops location updates before clearing the static
		// reference; from then on RouteShowActivity finishes at once if it is opened.
		search_instance.destroy();
		location_client.stop();
		instance = null;
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		location_client.stop();
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.routeplan_search:
			search();
			break;
		case R.id.routeplan_switch:
			switchDirection();
			break;
		case R.id.routeplan_bus:
			// Each type button acts only when it is not already the current type: it sets exactly
			// one of the three selected states, updates route_type and searches again.
			if(route_type != ROUTE_TYPE_BUS) {
				// The transit list is shown only for bus; car and walk results open
				// RouteShowActivity instead.
				list.setVisibility(View.VISIBLE);
				bus.setSelected(true);
				walk.setSelected(false);
				car.setSelected(false);
				route_type = ROUTE_TYPE_BUS;
				search();
			}
			break;
		case R.id.routeplan_car:
			if(route_type != ROUTE_TYPE_CAR) {
				list.setVisibility(View.GONE);
				bus.setSelected(false);
				walk.setSelected(false);
				car.setSelected(true);
				route_type = ROUTE_TYPE_CAR;
				search();
			}
			break;
		case R.id.routeplan_walk:
			if(route_type != ROUTE_TYPE_WALK) {
				list.setVisibility(View.GONE);
				walk.setSelected(true);
				bus.setSelected(false);
				car.setSelected(false);
				route_type = ROUTE_TYPE_WALK;
				search();
			}
			break;
		default:break;
		}
	}
	
	/**
	 * Sends one asynchronous route request for route_type; the progress shown here is hidden in
	 * the matching result callback.
	 */
	private void search() {
		// With no fix yet, only a message is shown and no request goes out.
		if(plan_node_from == null) {
			showMsg("尚未定位成功，请稍后重试");
		} else {
			showProgress2("");
			// pn1 is the start and pn2 the end: the current position then the shop for MY_SHOP,
			// the reverse for SHOP_MY.
			PlanNode pn1 = route_direction == ROUTE_DERECTION_MY_SHOP ? plan_node_from : plan_node_to;
			PlanNode pn2 = route_direction == ROUTE_DERECTION_MY_SHOP ? plan_node_to : plan_node_from;
			switch (route_type) {
			case ROUTE_TYPE_CAR:
				search_instance.drivingSearch(new DrivingRoutePlanOption().from(pn1).to(pn2));
				break;
			case ROUTE_TYPE_BUS:
				TransitRoutePlanOption o = new TransitRoutePlanOption().from(pn1).to(pn2);
				// Without a city from a fix, the transit option is sent with no city set.
				if(current_city != null)
					o.city(current_city);
				search_instance.transitSearch(o);
				break;
			case ROUTE_TYPE_WALK:
				search_instance.walkingSearch(new WalkingRoutePlanOption().from(pn1).to(pn2));
				break;
			}
		}
	}
	
	/**
	 * Flips the direction state and moves the origin row inside switch_container to match; it does
	 * not search again, so the new direction takes effect at the next search().
	 */
	private void switchDirection() {
		switch (route_direction) {
		case ROUTE_DERECTION_MY_SHOP:
			// Removing the origin row and appending it puts it last in the container; re-adding it
			// at index 0 puts it first again.
			switch_container.removeView(from);
			switch_container.addView(from);
			route_direction = ROUTE_DERECTION_SHOP_MY;
			break;
		case ROUTE_DERECTION_SHOP_MY:
			switch_container.removeView(from);
			switch_container.addView(from, 0);
			route_direction = ROUTE_DERECTION_MY_SHOP;
			break;

		}
	}
	
	public DrivingRouteLine getDrivingRouteLine() {
		return driving_route_line;
	}
	
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult ret) {
		// A missing or empty line list only hides the progress and shows a no-result message.
		List<DrivingRouteLine> list = ret.getRouteLines();
		if(list == null || list.size() == 0) {
			hideProgress2();
			showMsg("未搜索到结果");
		} else {
			// Only the first line is kept, and it is stored before RouteShowActivity starts,
			// because that screen reads it during its onCreate.
			driving_route_line = list.get(0);
			Intent i = new Intent(this, RouteShowActivity.class);
			i.putExtra(RouteShowActivity.EXTRA_TYPE, RouteShowActivity.TYPE_CAR);
			startActivity(i);
			hideProgress2();
		}
	}
	
	@Override
	public void onGetTransitRouteResult(TransitRouteResult ret) {
		hideProgress2();
		List<TransitRouteLine> list = ret.getRouteLines();
		if(list == null || list.size() == 0) {
			showMsg("未搜索到结果");
			hideProgress2();
		} else {
			// Replaces the list's data with the new transit lines and redraws it.
			route_adapter.setData(list);
			route_adapter.notifyDataSetChanged();
		}
	}

	public WalkingRouteLine getWalkingRouteLine() {
		return walking_route_line;
	}
	
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult ret) {
		hideProgress2();
		List<WalkingRouteLine> list = ret.getRouteLines();
		if(list == null || list.size() == 0) {
			showMsg("未搜索到结果");
			hideProgress2();
		} else {
			// The first walking line is stored before RouteShowActivity is started with TYPE_WALK,
			// so that screen can read it back.
			walking_route_line = list.get(0);
			Intent i = new Intent(this, RouteShowActivity.class);
			i.putExtra(RouteShowActivity.EXTRA_TYPE, RouteShowActivity.TYPE_WALK);
			startActivity(i);
			hideProgress2();

		}
	}
	
	/**
	 * Lists transit route options: each row shows the vehicle titles, a summary of duration,
	 * distance and walking, and a step list that can be opened and closed.
	 */
	class RouteAdapter extends BaseAdapter {
		
		private Context context;
		private List<TransitRouteLine> data;
		
		public RouteAdapter(Context ctx) {
			this.context = ctx;
		}
		
		/**
		 * Keeps the given list itself; the caller must call notifyDataSetChanged afterwards, as
		 * onGetTransitRouteResult does.
		 */
		public void setData(List<TransitRouteLine> data) {
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows before the first transit
			// result.
			return data==null ? 0 : data.size();
		}

		@Override
		public Object getItem(int index) {
			return data==null ? 0 : data.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their child views cached in a ViewHolder stored as the
			// tag; recycled views reuse that holder.
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.w_route_bus_item, null);
				holder.line1 = (TextView) convertView.findViewById(R.id.line1);
				holder.line2 = (TextView) convertView.findViewById(R.id.line2);
				holder.detail = (TextView) convertView.findViewById(R.id.detail);
				holder.way_detail_list = (ListView) convertView.findViewById(R.id.way_detail);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			TransitRouteLine line = (TransitRouteLine) getItem(position);
			List<TransitRouteLine.TransitStep> steps = line.getAllStep();
			// Vehicle titles are joined with " > " and walking distances are summed; other step
			// types add nothing to either.
			int waklingDistance = 0;
			StringBuilder sb = new StringBuilder();
			// For the steps bus 12, walk 300, subway L2, walk 200, line1 becomes "12 > L2" and the
			// walking total is 500.
			for(TransitRouteLine.TransitStep step : steps) {
				VehicleInfo vi = step.getVehicleInfo();
				switch(step.getStepType()) {
				case BUSLINE:
					sb.append(vi.getTitle()).append(" > ");
					break;
				case SUBWAY:
					sb.append(vi.getTitle()).append(" > ");
					break;
				case WAKLING:
					waklingDistance += step.getDistance();
					break;
				}
			}
			
			// Each bind builds a new detail adapter over this row's steps and sizes the nested
			// list only after setting it.
			detail_adapter = new RouteDetailAdapter(RoutePlanActivity.this, steps);
			holder.way_detail_list.setAdapter(detail_adapter);
			Utility.setListViewHeightBasedOnChildren(holder.way_detail_list);
			
			// Drops the three characters of the trailing " > " left after the last vehicle title.
			if(sb.length() > 0) {
				sb.delete(sb.length() - 3, sb.length());
			}
			
			holder.line1.setText(sb.toString());
			sb = new StringBuilder();
			// Duration is in seconds: 4500 gives 1 hour and (4500-3600)/60 = 15 minutes; under an
			// hour only minutes appear.
			int duration = line.getDuration();
			int hours = duration/3600;
			if(hours > 0)
				sb.append(hours).append("小时");
			sb.append((duration-hours*3600)/60).append("分").append(" | ");
			int distance = line.getDistance();
			// Distances of 1000 or more show whole kilometres by integer division, so 12345 shows
			// 12; smaller values show metres. The walking total follows the same rule.
			if(distance/1000 > 0)
				sb.append(distance/1000).append("公里").append(" | ");
			else
				sb.append(distance).append("米").append(" | ");
			sb.append("步行");
			if(waklingDistance/1000 > 0)
				sb.append(waklingDistance/1000).append("公里");
			else
				sb.append(waklingDistance).append("米");
			holder.line2.setText(sb.toString());
			// Final copy, so the click listener toggles this row's holder.
			final ViewHolder holder1=holder;
			holder.detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each click flips Flag and the step list's visibility; a true Flag means the
					// next click shows the list.
					if(holder1.Flag){
						holder1.way_detail_list.setVisibility(View.VISIBLE);
						holder1.Flag = false;
					}
					else{
						holder1.way_detail_list.setVisibility(View.GONE);
						holder1.Flag = true;
					}	
				}
			});
			return convertView;
		}
		
		/**
		 * Cached child views of one row; Flag starts true, so the first click on detail shows the
		 * step list.
		 */
		class ViewHolder {
			TextView line1;
			TextView line2;
			TextView detail;
			ListView way_detail_list;
			boolean Flag=true;
		}
	}
	
}
