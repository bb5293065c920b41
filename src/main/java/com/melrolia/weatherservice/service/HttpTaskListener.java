/*
 * Callbacks reporting, per request id, parsed weather results or failure.
 */
package com.melrolia.weatherservice.service;

import java.util.ArrayList;

public interface HttpTaskListener {
	public void onSuccess(int requestId, ArrayList<WeatherInfo> weatherInfos );

	public void onException(int requestId);
}
