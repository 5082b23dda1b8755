/*
 * Keeps one shared instance that looks up the device position once and tells registered callbacks
 * when it arrives. updateLocation picks the best enabled provider for fine accuracy at low power
 * and registers the listener on the main looper. It then checks the cached last-known fix.
 * Whichever comes first, the cached fix or the first listener update, writes the static longitude
 * and latitude, cancels the update request, and notifies and then clears the callbacks. Callbacks
 * are dropped after one notification, so a caller must register again for a later lookup.
 */
package com.braroria.app.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 用于获取当前位置
 */
public class LocationUtil {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static LocationUtil util;
	/**
	 * These are default-initialized statics, so both stay 0.0 until a fix arrives.
	 */
	public static double longitude, latitude;
	private LocationManager locationManager;
	private Location lastLocation;
	/**
	 * A HashSet, so adding the same callback object twice keeps one entry and it is notified once.
	 * Notification order is not defined.
	 */
	private Set<CallBack> callbacks = new HashSet<LocationUtil.CallBack>();

	// 位置监听
	private LocationListener locationListener = new LocationListener() {
		// Runs on the main thread because updateLocation passes Looper.getMainLooper() with the
		// request.
		public void onLocationChanged(Location location) {
			lastLocation = location;
			Log.d("debug", " get location successed");
			longitude = lastLocation.getLongitude();
			latitude = lastLocation.getLatitude();
			Log.i("LocationUtil", "location: longitude=" + longitude + ",latitude=" + latitude);
			// Removing updates after the first fix makes each lookup one-shot. Without it the
			// listener would keep firing every 20 s or 2 m and would notify callbacks added later.
			locationManager.removeUpdates(locationListener);

			for (CallBack callBack : callbacks) {
				callBack.onSuccessLocate();
			}
			// Clearing after the loop means each registered callback hears of only one fix.
			callbacks.clear();
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public static LocationUtil getInstance() {
		if (util == null) {
			util = new LocationUtil();
		}
		return util;
	}

	@SuppressWarnings("deprecation")
	public void updateLocation(Context context) {
		// 获取location管理者对象
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置精准度为高
		criteria.setAltitudeRequired(false);// 设置海拔不需要
		criteria.setBearingRequired(false);// 设置方位不需要
		criteria.setCostAllowed(true);// 设置允许产生资费
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 设置低耗电模式
		// With enabledOnly set to true, a null result means no enabled provider was found. The
		// method then returns without requesting updates, and registered callbacks stay pending.
		String provider = locationManager.getBestProvider(criteria, true);// 获取当前条件最好的provider,true代表开启的意思
		if (provider == null) {
			return;
		}
		// 多久获取一次新的位置，参数二是每多少毫秒发生一次，参数三是位置变化每隔多少米刷新一次
		locationManager.requestLocationUpdates(provider, 20000, 2, locationListener, Looper.getMainLooper());
		// 2.获取最后一次位置
		Location gpsLocation = locationManager.getLastKnownLocation(provider);
		// A cached fix sets the coordinates at once, cancels the update request and notifies the
		// callbacks added so far.
		if (gpsLocation != null) {
			lastLocation = gpsLocation;
			longitude = lastLocation.getLongitude();
			latitude = lastLocation.getLatitude();
			Log.i("LocationUtil", "location: longitude=" + longitude + ",latitude=" + latitude);
			locationManager.removeUpdates(locationListener);
			for (CallBack callBack : callbacks) {
				callBack.onSuccessLocate();
			}
			callbacks.clear();
		} else {
			Log.w("LocationUtil", "failed on getLastKnownLocation()");
		}
	}

	/**
	 * Register before calling updateLocation. A cached fix notifies and cancels updates inside
	 * that call, so a callback added afterward waits for the next updateLocation.
	 */
	public void setCallBack(CallBack callBack) {
		this.callbacks.add(callBack);
	}

	public interface CallBack {
		public void onSuccessLocate();
	}

}
