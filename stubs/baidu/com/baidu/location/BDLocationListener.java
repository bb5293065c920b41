/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no package registry serves:
 * only the members that the weather service calls.
 */
package com.baidu.location;

public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);
}
