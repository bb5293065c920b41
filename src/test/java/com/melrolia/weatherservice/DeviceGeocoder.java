/*
 * Replaces the platform Geocoder under Robolectric with two static switches that Phone resets for
 * every test. isPresent returns sPresent, and getFromLocation ignores the point and the maximum
 * and answers from sAddress alone.
 */
package com.melrolia.weatherservice;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder, a stand-in: present or not, and the one address it gives for any point
 * (none when no address is set). ShadowGeocoder is final and set per instance, hence this shadow.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	static boolean sPresent = true;
	static Address sAddress;

	@Implementation
	protected static boolean isPresent() {
		return sPresent;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// A fresh, possibly empty list rather than null; GoogleLocation turns an empty list into
		// "NO_ADDRESS".
		List<Address> addresses = new ArrayList<Address>();
		if (sAddress != null) {
			addresses.add(sAddress);
		}
		return addresses;
	}
}
