/*
 * Tracks the app's current city as a lazily created singleton: init stores a listener, starts an
 * asynchronous location fix, fetches the open city list from the server, and reads recent city
 * traces from the local database, passing each result to the listener. A location fix is saved to
 * the "data" preferences, matched to a local city row by name and recorded as a trace. Unless
 * setCityId has been called, the matched city becomes current and the region menus are rebuilt.
 * getCityId resolves the current city through several fallbacks and caches it. Great-circle
 * distance helpers are also provided. The callbacks call the listener without a null check, so
 * init needs a non-null listener.
 */
package com.gartelor.platform.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.model.CatidInfo;
import com.gartelor.model.LocationTraceInfo;
import com.gartelor.model.SelectItem;
import com.gartelor.orm.TAHashMap;
import com.gartelor.platform.api.HomeApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.dao.CatidDao;
import com.gartelor.platform.dao.LocationTraceDao;
import com.gartelor.platform.widget.SecondaryMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AreaManager implements BDLocationListener {
	private static AreaManager instance;
	/**
	 * Non-null only from requestLocation until the first fix whose city matches a local row;
	 * onReceiveLocation then stops and clears it.
	 */
	private LocationClient location_client;
	private OnAreaDataListener listener;
	/**
	 * Null until the first successful site response; a failed response leaves it unchanged.
	 */
	private List<CatidInfo> open_sites;
	private List<CatidInfo> trace_sites;
	private List<SecondaryMenu.MainSelectItem> menus;
	private CatidInfo user_location_info;
	private double user_location_latitude;
	private double user_location_longitude;
	Context context;
	private SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/** 系统当前城市id */
	private int  current_city;
	/**
	 * Once setCityId sets this, location fixes no longer replace current_city; nothing shown
	 * resets it.
	 */
	private boolean has_manual_set_city;
	
	private String key;
	private String token;
	
	private AreaManager(){
	}
	public static AreaManager getInstance() {
		if (instance == null) {
			instance = new AreaManager();
		}
		return instance;
	}
	
	public interface OnAreaDataListener {
		public void onReceiveLocation(int cityid,String cityname);
		public void onReceiveSites(List<CatidInfo> datas);
		public void onReceiveTraces(List<CatidInfo> datas);
	}
	
	/**
	 * requestLocation and requestSites answer later through callbacks, but requestTraces runs
	 * synchronously, so onReceiveTraces fires before init returns.
	 */
	public void init(OnAreaDataListener listener) {
		this.listener = listener;
		requestLocation();
		requestSites();
		requestTraces();
	}
	/**
	 * Static copies of the latest fix, readable without going through the instance.
	 */
	public static double lat;
	public static double lon;
	  /**
     * 接收位置更新，保存坐标并记录所在城市
     */
	@Override
	public void onReceiveLocation(BDLocation location) {

		// Coordinates are stored and persisted on every fix, even when no city matches below.
		user_location_longitude = location.getLongitude();
		user_location_latitude = location.getLatitude();
		lon=location.getLongitude();
		lat=location.getLatitude();
		this.editor = GartelorApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE)
				.edit();
		editor.putString("lat", String.valueOf(location.getLatitude()));
		editor.putString("lon", String.valueOf(location.getLongitude()));
		editor.commit();
		// With no matching city row, the client keeps running on its 60 s scan and the listener
		// hears nothing for this fix.
		user_location_info = searchCity(location.getCity());
		if (user_location_info != null) {
			if (!has_manual_set_city) {
				current_city = user_location_info.getId();
				loadRegionMenus();
			}
			addUserTrace(user_location_info.getId(),
					user_location_info.getName(),
					location.getCityCode(),
					location.getLongitude(),
					location.getLatitude());
			// Stopping after the first matched fix means later fixes arrive only if
			// requestLocation runs again.
			location_client.stop();
			location_client = null;
			listener.onReceiveLocation(user_location_info.getId(), user_location_info.getName());
		}
	}
	
	public double getUserLocationLongitude() {
		return user_location_longitude;
	}
	
	public double getUserLocationLatitude() {
		return user_location_latitude;
	}
	
	public CatidInfo getUserLocationInfo() {
		return user_location_info;
	}
	
	/**
	 * Asks for high-accuracy fixes in bd09ll coordinates every 60000 ms, with the address included
	 * so the fix carries a city name for searchCity.
	 */
	private void requestLocation() {
		location_client = new LocationClient(GartelorApplication.getInstance());
		LocationClientOption location_option = new LocationClientOption();
		location_option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		location_option.setCoorType("bd09ll");
		location_option.setScanSpan(60000);
		location_option.setIsNeedAddress(true);
		location_client.setLocOption(location_option);
		location_client.registerLocationListener(this);
		location_client.requestLocation();
		location_client.start();
	}
	
	/**
	 * Returns the first type=2 city row whose name contains cityName; quotes are doubled so a name
	 * like O'x stays inside the literal, and a null name becomes the text null in the pattern.
	 */
	private static CatidInfo searchCity(String cityName) {
		CatidDao dao = new CatidDao();
		// 转义单引号，避免拼接的SQL被破坏
		String safeName = cityName == null ? null : cityName.replace("'", "''");
		return dao.firstOrDefault("type=2 and name like '%" + safeName + "%'");
	}
	
	public List<CatidInfo> getOpenSites() {
		return open_sites;
	}
	
	/**
	 * The token is an MD5 over the city id and the stored key; if no fix has arrived yet,
	 * getCityId gives a trace city or the fixed default.
	 */
	private void requestSites() {
		preferences = GartelorApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
		key = preferences.getString("gartelor_key", null);
		 token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() +
				"&CLIENT_TYPE=android&" + key);
		HomeApi api = new HomeApi();
		api.getsitelist(token, new GartelorJsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Reconciles local enabled cities with the server list. Example: local {10,20},
				// server {20,30}: 20 is taken from opens, 30 is loaded by id and set to status 1,
				// then leftover 10 is set to status 0, giving [20,30] in server order. Without a
				// "data" array the local list is kept as is.
				JSONArray array = response.getJSONArray("data");
				List<CatidInfo> opens = getEnableCitys();
				if (opens == null) {
					opens = new ArrayList<CatidInfo>();
				}
				if (array != null) {
					List<CatidInfo> toOpens = new ArrayList<CatidInfo>();
					CatidDao dao = new CatidDao();
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						int cityid = object.getIntValue("cityid");
						CatidInfo target = findCityInfo(opens, cityid);
						if (target == null) {
							target = searchCity(cityid);
							if (target == null) {
								// Server city ids with no local row are dropped.
								continue;
							} else {
								target.setStatus(1);
								dao.update(target);
							}
						} else {
							opens.remove(target);
						}
						toOpens.add(target);
					}
					for (CatidInfo local : opens) {
						local.setStatus(0);
						dao.update(local);
					}
					opens = toOpens;
				}
				open_sites = opens;
				listener.onReceiveSites(open_sites);
			}
			
			@Override
			public void onFailure(Throwable error) {
				// The listener gets null while open_sites keeps its earlier value.
				listener.onReceiveSites(null);
			}
		});
	}
	
	private static CatidInfo findCityInfo(List<CatidInfo> list,int ciytid) {
		for (CatidInfo item : list) {
			if (item.getId() == ciytid) {
				return item;
			}
		}
		return null;
	}
	
	public static CatidInfo searchCity(int cityid) {
		CatidDao dao = new CatidDao();
		return dao.firstOrDefault("type=2" + 
				" and id=" + cityid);
	}
	
	/**
	 * Enabled (status=1) type=2 cities whose parent is a top-level type=2 row (pid=0), ordered by
	 * letter; the subquery names the CatidInfo table directly.
	 */
	public static List<CatidInfo> getEnableCitys() {
		CatidDao dao = new CatidDao();
		return dao.query(false, "type=2 and status="+ 1 +" and pid in "
				+ "(select id from com_gartelor_model_catidinfo where pid=0 and type=2)", null, null, "letter asc", null);
	}

	public List<CatidInfo> getTraceSites() {
		return trace_sites;
	}
	
	/**
	 * Reads up to TRACE_LIMIT (8) cityId values from the trace table, joins them as e.g.
	 * "12,30,45", and loads those type=2 rows. Any exception leaves the result null, and the
	 * listener still gets called.
	 */
	private void requestTraces() {
		List<CatidInfo> rets = null;
		
		try {
			CatidDao dao = new CatidDao();
			List<TAHashMap<String>> infos = dao.query("com_gartelor_model_locationtraceinfo",
					false, new String[]{"cityId"},
					null, null, "cityId", null, null, "0," + TRACE_LIMIT);
			
			if (infos != null && infos.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (TAHashMap<String> map : infos) {
					sb.append(map.getString("cityId")).append(',');
				}
				// Removes the trailing comma; infos is known to be non-empty here.
				sb.deleteCharAt(sb.length() - 1);
				rets = dao.query(false, "type=2" +
						" and id in" +
						"(" + sb.toString() + ")", null, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		trace_sites = rets;
		listener.onReceiveTraces(trace_sites);
	}
	
	/**
	 * Fallback order: the cached id if non-zero, then the located city, then the newest trace,
	 * then the fixed id 1953. Each branch stores its answer, so later calls return it directly.
	 */
	public int getCityId() {
		if (current_city != 0) {
			return current_city;
		} else if (user_location_info != null) {
			current_city = user_location_info.getId();
			return current_city;
		} else {
			LocationTraceInfo info = getUserLastTrace();
			if (info != null) {
				current_city = info.getCityId();
				return current_city;
			}
		}
		current_city = 1953;
		return current_city;
	}
	
	/**
	 * Marks the city as manually chosen so later fixes don't override it, records a trace with no
	 * coordinates, then rebuilds the menus for the new city.
	 */
	public void setCityId(int cityId,String cityName) {
		has_manual_set_city = true;
		addTrace(cityId,cityName);
		current_city = cityId;
		loadRegionMenus();
	}

	private static void addTrace(int cityId,String cityName) {
		addUserTrace(cityId, cityName, "", 0d, 0d);
	}
	
	private static void addUserTrace(int cityId,
			String cityName,
			String baiduCityCode,
			double longitude,
			double latitude) {
		
		LocationTraceInfo info = new LocationTraceInfo();
		// Seconds since the epoch, stored as an int.
		info.setTime((int) (System.currentTimeMillis() / 1000));
		info.setCityId(cityId);
		info.setCityName(cityName);
		info.setBaiduCityCode(baiduCityCode);
		info.setLatitude(latitude);
		info.setLongitude(longitude);
		// Each call inserts a new row with times set to 1; existing traces for the city are not
		// merged.
		info.setTimes(1);
		
		LocationTraceDao dao = new LocationTraceDao();
		dao.insert(info);
	}
	
	/**
	 * Newest trace by time, limited to one row ("0,1"); null when the table is empty.
	 */
	private static LocationTraceInfo getUserLastTrace() {
		LocationTraceDao dao = new LocationTraceDao();
		List<LocationTraceInfo> infos = dao.query(false , null , 
				null, null, "time desc", "0,1");
		if (infos == null || infos.size() == 0) {
			return null;
		} else {
			return infos.get(0);
		}
	}
	
	/**
	 * Built lazily; stays null if the current city has no child rows.
	 */
	public List<SecondaryMenu.MainSelectItem> getRegionMenus() {
		if (menus == null) {
			loadRegionMenus();
		}
		return menus;
	}
	
	/**
	 * Builds a two-level menu: children of the current city (pid = city id) become main items, and
	 * their children become sub items. The main list and each sub list start with an id 0 "all
	 * districts" entry. If the city has no children, the method returns early and the previous
	 * menus value stays.
	 */
	private void loadRegionMenus() {
		CatidDao dao = new CatidDao();
		List<CatidInfo> infos = dao.query(false, "type=2" + " and " + "pid=" + getCityId(),
				null, null, null, null);
		
		if (infos == null || infos.size() == 0) {
			return ;
		}
		List<SecondaryMenu.MainSelectItem> menu_datas = new ArrayList<SecondaryMenu.MainSelectItem>();
		menu_datas.add(new SecondaryMenu.MainSelectItem(0, "全部商区", false));
		for (CatidInfo item : infos) {
			SecondaryMenu.MainSelectItem main_select_item =
					new SecondaryMenu.MainSelectItem(item.getId(), item.getName(),
							false);
			//子菜单
			List<SelectItem> sub_menu_datas = new ArrayList<SelectItem>();
			sub_menu_datas.add(new SelectItem(0, "全部商区", false));
			List<CatidInfo> childInfos = dao.query(false, "type=2" + " and " + "pid=" + item.getId(),
					null, null, null, null);
			// A main item with no children is added without a subList.
			if (childInfos.size() == 0) {
				menu_datas.add(main_select_item);
				continue;
			}
			for (CatidInfo sub_item : childInfos) {
				SelectItem sub_select_item = new SelectItem(sub_item.getId(),
						sub_item.getName(), false);
				sub_menu_datas.add(sub_select_item);
			}
			main_select_item.subList = sub_menu_datas;
			
			menu_datas.add(main_select_item);
		}
		menus = menu_datas;
	}
	
	/**
	 * Degrees to radians.
	 */
	static double rad(double d) {
		return d * Math.PI /180d;
	} 
	/**
	 * Equatorial earth radius in kilometres.
	 */
	static final double EARTH_RADIUS = 6378.137;
	static final int TRACE_LIMIT = 8;
	
	/**
	 * One decimal place, e.g. 12.46 formats as "12.5".
	 */
	static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	/**
	 * tx is latitude and ty is longitude. Returns "" when there is no fix (either coordinate
	 * exactly 0) or the haversine distance is over 100 km. Between 1 and 100 km it gives e.g.
	 * "3.2km"; otherwise it gives metres, e.g. 0.35 km gives "350.0m". Exactly 1 or 100 km fall
	 * into the metre branch (1 km gives "1000.0m"), and 1 m or less gives "".
	 */
	public String countDistance(double tx,double ty) {
		String result = "";
		if (getUserLocationLatitude() == 0 ||
				getUserLocationLongitude() == 0) {
			return result;
		}
		double latters;
		double x = rad(getUserLocationLatitude());  
		double y = rad(getUserLocationLongitude());  
		double tlatt = rad(tx);
		double tlong = rad(ty);
		
		latters = x - tlatt;
		double longers = y - tlong;
		
		// Haversine central angle: 2·asin(√(sin²(Δφ/2) + cosφ1·cosφ2·sin²(Δλ/2))), in radians.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latters/2),2) + Math.cos(x) * Math.cos(tlatt) * Math.pow(Math.sin(longers/2),2)));
		s = s * EARTH_RADIUS;
		
		if (s > 100) {
			return result;
		} else  if (s > 1 && s < 100) {
			result = decimalFormat.format(s) + "km";
		} else {
			s = s * 1000;
			if (s > 1) {
				result = decimalFormat.format(s) + "m";
			}
		}
		return result;
	}
	
	/**
	 * Returns the central angle in radians, not kilometres; multiply by EARTH_RADIUS to get km.
	 */
	public static double countDistance(double lat1,double lon1,double lat2,double lon2) {
		double x = rad(lat1);  
		double y = rad(lon1);  
		double tlatt = rad(lat2);
		double tlong = rad(lon2);
		
		double latters = x - tlatt;
		double longers = y - tlong;
		
		return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latters/2),2) + Math.cos(x) * Math.cos(tlatt) * Math.pow(Math.sin(longers/2),2)));
	}

}
