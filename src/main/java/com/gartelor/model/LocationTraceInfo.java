/*
 * Records one city visit in mutable fields set through plain setters with no checks; cityId is the
 * only field with a getter here, and id has no accessor at all.
 */
package com.gartelor.model;

/**
 * One visit to a city, located or chosen by hand.
 */
public class LocationTraceInfo {

	private int id;
	private int time;
	private int cityId;
	private String cityName;
	private String baiduCityCode;
	private double latitude;
	private double longitude;
	private int times;

	public void setTime(int time) {
		this.time = time;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setBaiduCityCode(String baiduCityCode) {
		this.baiduCityCode = baiduCityCode;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
