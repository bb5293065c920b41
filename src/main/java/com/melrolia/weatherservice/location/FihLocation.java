/*
 * Lets callers start and stop a location source without knowing which implementation they hold.
 */
package com.melrolia.weatherservice.location;

/**
 * A source of the device's location; results go to the FihLocationListener given to it.
 */
public interface FihLocation {
	public void startLocation();

	public void stopLocation();
}
