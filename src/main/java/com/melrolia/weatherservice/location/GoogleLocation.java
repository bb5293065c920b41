/*
 * Takes one position from the platform LocationManager and turns it into a MyLocation.
 * startLocation picks a provider and reports "NOT_READY" at once when none is enabled.
 * onLocationChanged removes the updates before geocoding, so only the first fix is used. It then
 * passes that fix, with the single nearest address from the Geocoder, to the listener.
 */
package com.melrolia.weatherservice.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.melrolia.weatherservice.service.MyLocation;
import com.melrolia.weatherservice.util.WeatherLog;

import java.io.IOException;
import java.util.List;

/**
 * Android's own location: one fix from the first enabled provider, reverse geocoded by the
 * platform Geocoder.
 */
public class GoogleLocation implements FihLocation, LocationListener {
	private Context mContext;
	private FihLocationListener mListener;
	private LocationManager mLocationManager;

	public GoogleLocation(Context context, FihLocationListener listener) {
		mContext = context;
		mListener = listener;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void startLocation() {
		String provider = null;
		// The network provider wins when both are on; GPS is used only when network is off.
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			WeatherLog.d("Location", "GoogleLocation: no location provider enabled");
			mListener.onLocationedFailed("NOT_READY");
			return;
		}
		// Zero minimum time and zero distance, so the first fix is delivered as soon as the
		// provider has one; onLocationChanged then unregisters.
		mLocationManager.requestLocationUpdates(provider, 0, 0, this);
	}

	@Override
	public void stopLocation() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Unregistering first means no further fix can start another lookup while this one is
		// being reported.
		stopLocation();
		List<Address> addresses = null;
		try {
			addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
		} catch (IOException e) {
			WeatherLog.e("Location", "GoogleLocation geocoder: " + e.getMessage());
		}
		if (addresses != null && !addresses.isEmpty()) {
			mListener.onLocationedComplement(new MyLocation(location, addresses));
		} else {
			mListener.onLocationedFailed("NO_ADDRESS");
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
