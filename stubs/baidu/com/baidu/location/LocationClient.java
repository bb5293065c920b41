/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no package registry serves.
 * start() hands the listener, on the main thread, a BDLocation made from the device: the last
 * known fix of LocationManager and, as address, the first address line that the platform
 * Geocoder gives for it; null when the device has no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class LocationClient {
	private Context mContext;
	private BDLocationListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	public void start() {
		final BDLocation location = locate();
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mHandler.removeCallbacksAndMessages(null);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : manager.getAllProviders()) {
			Location last = manager.getLastKnownLocation(provider);
			if (fix == null && last != null) {
				fix = last;
			}
		}
		if (fix == null) {
			return null;
		}
		String addrStr = null;
		try {
			List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				addrStr = addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			addrStr = null;
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), addrStr);
	}
}
