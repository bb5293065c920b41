/*
 * Turns one device position, from a Baidu BDLocation or from an Android Location with geocoded
 * addresses, into a city name and a "lat,long" string. The constructor used decides the source:
 * each one leaves the other's fields null, and both getCity and getLatLong branch on whether
 * mBDLocation is null.
 */
package com.melrolia.weatherservice.service;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.melrolia.weatherservice.R;
import com.melrolia.weatherservice.util.WeatherLog;

import java.util.List;

public class MyLocation {
	private BDLocation mBDLocation = null;
	private Context mContext;
	android.location.Location mLocation;
	List<Address> mList;
	
	public MyLocation(Context context, BDLocation bdLocation) {
		mBDLocation = bdLocation;
		mContext = context;
	}

	public MyLocation(android.location.Location location, List<Address> list) {
		mLocation = location;
		mList = list;
	}

	public android.location.Location getLocation() {
		return mLocation;
	}

	public List<Address> getAddress() {
		return mList;
	}

	// if get city failed,return empty.
	public String getCity() {

		// Stays empty when there is no address list, the list is empty or its first entry is null.
		String city = "";
		if (mBDLocation != null) {
			city = getBaiduCity(mBDLocation.getAddrStr());
		} else {
			WeatherLog.d("Location", "MyLocation getCity");
			if (mList != null && !mList.isEmpty()) {
				Address address = mList.get(0);
				if (address != null) {
					city = address.getLocality();
					WeatherLog.d("Location", "getCity=" + city);
					// A null or empty locality falls back to the country name of the same first
					// address.
					if (city == null || TextUtils.isEmpty(city)) {
						city = address.getCountryName();
					}
					WeatherLog.d("Location", "getCity=" + city);
				}
			}
		}
		return city;
	}

	public String getLatLong() {

		double lat = 0;
		double longitude = 0;
		if (mBDLocation != null) {
			lat = mBDLocation.getLatitude();
			longitude = mBDLocation.getLongitude();
		} else {
			// Without a Baidu location, mLocation from the second constructor must be non-null.
			// Latitude 31.2 and longitude 121.5 give "31.2,121.5".
			lat = mLocation.getLatitude();
			longitude = mLocation.getLongitude();
		}
		return lat + "," + longitude;
	}

	private String getBaiduCity(String addrStr) {
		String city = "";
		if (mContext != null && addrStr != null) {
			String provinceStr = mContext
					.getString(R.string.fih_weather_province_txt);
			String cityStr = mContext.getString(R.string.fih_weather_city_txt);
			String xianStr = mContext.getString(R.string.fih_weather_xian_txt);
			int provinceIndex = 0;
			int cityIndex = 0;
			try {

				// Slices begin one character past the province marker's index and end just after
				// the city marker, or the third marker in the next branch. Markers at 3 and 6 give
				// characters 4 to 6, with the marker kept. An index of 0 or a reversed order
				// leaves the result empty.
				if (addrStr.contains(provinceStr) && addrStr.contains(cityStr)) {
					provinceIndex = addrStr.indexOf(provinceStr);
					cityIndex = addrStr.indexOf(cityStr);

					if (provinceIndex > 0 && cityIndex > 0 && provinceIndex < cityIndex) {
						city = addrStr.substring(provinceIndex + 1, cityIndex + 1);
					}
				} else if (addrStr.contains(provinceStr)
						&& addrStr.contains(xianStr)) {
					provinceIndex = addrStr.indexOf(provinceStr);
					cityIndex = addrStr.indexOf(xianStr);
					if (provinceIndex > 0 && cityIndex > 0 && provinceIndex < cityIndex) {
						city = addrStr.substring(provinceIndex + 1, cityIndex + 1);
					}
				} else if (addrStr.contains(cityStr)) {
					cityIndex = addrStr.indexOf(cityStr);
					if (cityIndex > 0) {
						// A city marker at index 5 keeps characters 0 to 5.
						city = addrStr.substring(0, cityIndex + 1);
					}
				} else {
					city = addrStr;
				}
			} catch (Exception ex) {
				// Any slicing failure falls back to the whole address string, as when no marker
				// matches.
				city = addrStr;
			}
		}

		return city;
	}

}
