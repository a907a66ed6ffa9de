// Stand-in for the Baidu location SDK's LocationClient: reports a fix read from system properties.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() and requestLocation() each ask for one fix; requests made before the fix is delivered
 * share it. The fix is delivered on the main looper to every registered listener, built at delivery
 * time from gartelor.location.lat / .lon / .city / .citycode / .addr. stop() drops a pending fix.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = currentFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		schedule();
	}

	public int requestLocation() {
		schedule();
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private void schedule() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	/** The fix the stand-in reports, from the system properties (Guangzhou by default). */
	static BDLocation currentFix() {
		double lat = Double.parseDouble(System.getProperty("gartelor.location.lat", "23.1291"));
		double lon = Double.parseDouble(System.getProperty("gartelor.location.lon", "113.2644"));
		String city = System.getProperty("gartelor.location.city", "广州");
		String cityCode = System.getProperty("gartelor.location.citycode", "257");
		String addr = System.getProperty("gartelor.location.addr", city);
		return new BDLocation(lat, lon, city, cityCode, addr);
	}
}
