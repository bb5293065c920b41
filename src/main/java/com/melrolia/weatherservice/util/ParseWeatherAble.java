/*
 * Contract for turning a location string into weather data.
 */
package com.melrolia.weatherservice.util;

import com.melrolia.weatherservice.service.WeatherInfo;

public interface ParseWeatherAble {
	public WeatherInfo parserApi(String location);
	public boolean queryForZip(String location);
}
