/*
 * Adapts the Baidu location client to FihLocation. The constructor creates a LocationClient on the
 * context and registers this object as its listener. startLocation and stopLocation therefore only
 * start and stop that client, and every result arrives in onReceiveLocation.
 */
package com.melrolia.weatherservice.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.melrolia.weatherservice.service.MyLocation;
import com.melrolia.weatherservice.util.WeatherLog;

/**
 * Baidu's location SDK, used where the device has no Google services.
 */
public class BaiduLocation implements FihLocation, BDLocationListener {
	private Context mContext;
	private FihLocationListener mListener;
	private LocationClient mLocationClient;

	public BaiduLocation(Context context, FihLocationListener listener) {
		mContext = context;
		mListener = listener;
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(this);
	}

	@Override
	public void startLocation() {
		mLocationClient.start();
	}

	@Override
	public void stopLocation() {
		mLocationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null result is reported as the failure "NO_LOCATION". Any other result goes to the
		// listener wrapped in a MyLocation built with the stored context.
		if (location == null) {
			WeatherLog.d("Location", "BaiduLocation: no location");
			mListener.onLocationedFailed("NO_LOCATION");
		} else {
			mListener.onLocationedComplement(new MyLocation(mContext, location));
		}
	}
}
