/*
 * Holds a mWoeid string and an English location name; only the name can be read back.
 */
package com.melrolia.weatherservice.service;

public class Location {

	private String mWoeid;
	private String mEngLocationName;

	public String getmEngLocationName() {
		return mEngLocationName;
	}

	public void setmEngLocationName(String mEngLocationName) {
		this.mEngLocationName = mEngLocationName;
	}

	public void setmWoeid(String woeid) {
		mWoeid = woeid;

	}

}
