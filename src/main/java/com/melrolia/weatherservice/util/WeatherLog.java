package com.melrolia.weatherservice.util;

import android.util.Log;

/**
 * Every level writes with no filtering.
 */
public class WeatherLog {

	// All messages go to one fixed tag; the tag argument is ignored.
	private static final String WEATHERSERVICE = "FihWeatherService";

	public static void d(String tag, String txt ) {
			Log.d(WEATHERSERVICE, txt);
	}

	public static void v(String tag, String txt ) {
			Log.v(WEATHERSERVICE, txt);
	}

	public static void i(String tag, String txt ) {
			Log.i(WEATHERSERVICE, txt);
	}

	public static void e(String tag, String txt ) {
			Log.e(WEATHERSERVICE, txt);
	}
}
