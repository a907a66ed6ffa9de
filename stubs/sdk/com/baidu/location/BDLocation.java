// Stand-in for the Baidu location SDK's BDLocation: one fix (coordinates, city, city code, address).
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String cityCode;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** Accuracy radius in metres; the stand-in fix is exact. */
	public float getRadius() {
		return 0f;
	}

	/** Heading in degrees; the stand-in fix does not move. */
	public float getDirection() {
		return 0f;
	}
}
