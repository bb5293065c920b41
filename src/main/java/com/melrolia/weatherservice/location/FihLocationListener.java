/*
 * Callback pair of a location source: one success carrying the resolved MyLocation, or one failure
 * carrying a short reason code such as "NO_LOCATION" or "NO_ADDRESS".
 */
package com.melrolia.weatherservice.location;

import com.melrolia.weatherservice.service.MyLocation;

/**
 * Receives the result of a FihLocation. "NOT_READY" as the failure means no location source is on.
 */
public interface FihLocationListener {
	public void onLocationedComplement(MyLocation location);

	public void onLocationedFailed(String str);
}
