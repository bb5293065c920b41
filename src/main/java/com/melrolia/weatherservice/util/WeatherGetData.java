/*
 * Fetches weather off the main thread for every location string passed to execute and reports the
 * results on the main thread. doInBackground asks one handler for each location in order, then
 * onPostExecute hands the list to the listener. The id given at construction is reported only on
 * failure.
 */
package com.melrolia.weatherservice.util;

import android.content.Context;
import android.os.AsyncTask;

import com.melrolia.weatherservice.service.HttpTaskListener;
import com.melrolia.weatherservice.service.WeatherInfo;

import java.util.ArrayList;

public final class WeatherGetData extends
		AsyncTask<String, Integer, ArrayList<WeatherInfo>> {

	private static final String TAG = "WeatherService";

	private int mId;

	private HttpTaskListener listener;

	private Context mContext;

	public WeatherGetData(int id, HttpTaskListener listener, Context cxt) {

		mId = id;
		this.listener = listener;
		WeatherLog.d(TAG, "WeatherGetData constructor");
		mContext = cxt;
	}

	@Override
	protected void onPostExecute(ArrayList<WeatherInfo> result) {

		WeatherLog.d(TAG, "onPostExecute()");
		if (isCancelled()) {
			return;
		}
		if (result == null) {
			listener.onException(mId);
		} else {
			listener.onSuccess(1, result);
		}
		listener = null;
	}

	@Override
	protected ArrayList<WeatherInfo> doInBackground(String... location) {

		final ArrayList<WeatherInfo> arrayListValues = new ArrayList<WeatherInfo>();
		WeatherLog.d(TAG, "doInBackground() location.length=" + location.length);
		
		ParseWeatherAble parseWeatherAble = getWeatherHandler(mContext);
		
	for (int i = 0; i < location.length; i++) {

			WeatherLog.d(TAG, "doInBackground()" + location[i]);
			final WeatherInfo weatherInfo = parseWeatherAble
					.parserApi(location[i]);
			arrayListValues.add(weatherInfo);
	}
	WeatherLog.d(TAG, "doInBackground()-->end");

		return arrayListValues;
	}
	
	/**
	 * Creates a new AccuWeatherHandler on each call.
	 */
	public static ParseWeatherAble getWeatherHandler(Context cxt) {
		return new AccuWeatherHandler(cxt);
	}
}
