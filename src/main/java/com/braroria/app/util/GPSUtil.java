/*
 * Reads the last known GPS position and measures the great-circle distance in kilometres between
 * two latitude and longitude pairs with the haversine formula.
 */
package com.braroria.app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * GPS位置与距离计算
 */
public class GPSUtil {

	// 地球平均半径（公里）
	private static final double EARTH_RADIUS = 6371.0;

	/**
	 * 取得最后一次GPS定位
	 * 
	 * @return {纬度, 经度}，位置未知时两项均为null
	 */
	public static Double[] getLastGPSLocation(Context context) {
		Double[] location = new Double[2];
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			if (locationManager != null) {
				// getLastKnownLocation returns only a cached position and requests no updates, so
				// last may stay null.
				last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			// 没有定位权限时位置未知
		} catch (IllegalArgumentException e) {
			// 设备没有GPS时位置未知
		}
		if (last != null) {
			location[0] = last.getLatitude();
			location[1] = last.getLongitude();
		}
		return location;
	}

	/**
	 * 两点间的球面距离（公里，保留两位小数）
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Rounds to two decimals: a distance of 1137.2149 km becomes 113721.49, rounds to 113721,
		// then divides back to 1137.21.
		return Math.round(s * EARTH_RADIUS * 100) / 100.0;
	}
}
