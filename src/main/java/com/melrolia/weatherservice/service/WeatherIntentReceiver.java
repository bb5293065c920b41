/*
 * Receives broadcasts and routes each one by its action string. Query results and update status
 * are only logged. Boot starts UpdateService and broadcasts SERVICE_READY, and the first
 * connectivity change with working internet after boot starts an automatic current-city search.
 * The remaining request actions are re-sent to UpdateService as explicit intents with the same
 * action and, where needed, a validated extra. The public static flags record which requests have
 * arrived and last only as long as the process; only isFirstBootComplete is ever cleared here.
 */
package com.melrolia.weatherservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.melrolia.weatherservice.util.Util;
import com.melrolia.weatherservice.util.WeatherLog;

import java.util.ArrayList;

public class WeatherIntentReceiver extends BroadcastReceiver {
	
	public static boolean isAutoSearchCurrentCity = false;
	public static boolean isRefreshCurrentCity = false;
	public static boolean isRefreshAllCityWeather = false;
	public static boolean isFirstBootComplete = false;

	@Override
	public void onReceive(Context context, Intent intent) {


		// A broadcast without an action is logged and otherwise ignored.
		if (intent.getAction() == null) {
			WeatherLog.e("WeatherIntentReceiver", "WeatherIntentReceiver get null intent!");
		} else {
			WeatherLog.d("WeatherIntentReceiver",
					"Received intent:" + intent.getAction());
			// Extras may be absent, so each branch checks the bundle for null before reading it.
			Bundle bundle=intent.getExtras();
			
			// Log the cities returned by a city query.
			if (intent.getAction().equals("com.melrolia.action.CITY_QUERY_RESULT"))
			{
				// A missing bundle or city_list array skips the logging.
				String[] result = bundle != null ? bundle.getStringArray("city_list") : null;
				if (result != null) {
					for(String city:result){
						WeatherLog.e("WeatherIntentReceiver", city);
					}
				}
			}
			
			// Log the weather update status code.
			if (intent.getAction().equals("com.melrolia.action.UPDATE_STATUS") && bundle != null)
			{
				WeatherLog.d("WeatherIntentReceiver", "Status code: " + bundle.getInt("status"));

			}
			
			// Response to phone boot intent : android.intent.action.BOOT_COMPLETED
			if (intent.getAction().equals(
					"android.intent.action.BOOT_COMPLETED")) 
			{
				WeatherLog.d("WeatherIntentReceiver",
						"Received intent:" + "android.intent.action.BOOT_COMPLETED" 
						+ ", Broadcast: com.melrolia.action.SERVICE_READY");
				// Setting this flag arms a single automatic city search for the next connectivity
				// change that finds internet access.
				isFirstBootComplete = true;
				context.startService(new Intent(context, UpdateService.class));
				
				context.sendBroadcast(new Intent("com.melrolia.action.SERVICE_READY"));
			}
			
			// When device connected to network, check if this is first time to boot to search current city.
			else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
			{			
				// Both conditions must hold; clearing isFirstBootComplete afterwards keeps later
				// connectivity changes from repeating the search until the next boot.
				if (isFirstBootComplete && Util.checkInternetConnection(context)) 
				{
					WeatherLog.d("WeatherIntentReceiver", "android.net.conn.CONNECTIVITY_CHANGE&  first time launch.");
					// The action string is kept on the explicit intent, so UpdateService receives
					// which request this is.
					context.startService( new Intent("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY").setClass(context, UpdateService.class));
					isAutoSearchCurrentCity = true;
					isFirstBootComplete = false;
				}
			} 
			
			// Locate Current City Request
			else if (intent.getAction().equals("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY")) {
				isAutoSearchCurrentCity = true;
				WeatherLog.d("WeatherIntentReceiver", "WeatherIntentReceiver: locate current city");
				context.startService( new Intent("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY").setClass(context, UpdateService.class));
			} 
		
			// Request to change the weather update frequency.
			else if (intent.getAction().equals("com.melrolia.action.UPDATE_FREQUENCY")) {
				// The strings "empty" and "null" mark a blank extra and a missing bundle, and
				// either one cancels the request. For example, an extra of "30" is forwarded,
				// while no extras logs an error and starts nothing. A frequency literally equal to
				// one of those two words is rejected as well.
				String updateFrequency;
				if (bundle != null) {
					if (!TextUtils.isEmpty(bundle.getString("update_frequency"))) {
						updateFrequency = bundle.getString("update_frequency");
					} else {
						updateFrequency = "empty";
					}
				} else {
					updateFrequency = "null";
				}

				if (!updateFrequency.equals("empty") && !updateFrequency.equals("null")) {
					context.startService(new Intent("com.melrolia.action.UPDATE_FREQUENCY").setClass(context, UpdateService.class)
							.putExtra("update_frequency", updateFrequency));
				} else {
					WeatherLog.e("WeatherIntentReceiver", "Update frequency time is null! Cancel service request.");
				}
			} 
			
			// Request to update weather with the city name.
			else if (intent.getAction().equals("com.melrolia.action.REFRESH_CURRENT_CITY")) {
				// The flag is set before validation, so it is true even when the request is then
				// cancelled.
				isRefreshCurrentCity = true;
				String cityName;
				if (bundle != null) {
					if (!TextUtils.isEmpty(bundle.getString("city_name"))) {
						cityName = bundle.getString("city_name");
					} else {
						cityName = "empty";
					}
				} else {
					cityName = "null";
				}

				if (!cityName.equals("empty") && !cityName.equals("null")) {
					context.startService(new Intent("com.melrolia.action.REFRESH_CURRENT_CITY").setClass(context, UpdateService.class)
							.putExtra("city_name", cityName));
				} else {
					WeatherLog.e("WeatherIntentReceiver", "City name is null! Cancel service request.");
					// Instead of starting the service, a rejected refresh reports status code 20
					// through UpdateService.
					UpdateService.UpdateStatusFeedback(20);
				}
			} 
			// Request to update all city's weather.
			else if (intent.getAction().equals("com.melrolia.action.REFRESH_ALL_CITY_WEATHER")) {
				// No extras are needed; the service is started with the action alone.
				isRefreshAllCityWeather = true;
				context.startService( new Intent("com.melrolia.action.REFRESH_ALL_CITY_WEATHER").setClass(context, UpdateService.class));
			} 
			
			// Request to get city information.
			else if (intent.getAction().equals("com.melrolia.action.CITY_QUERY")) {
				// Same sentinel check as above; a valid name is forwarded as city_name.
				String cityName;
				if (bundle != null) {
					if (!TextUtils.isEmpty(bundle.getString("city_name"))) {
						cityName = bundle.getString("city_name");
					} else {
						cityName = "empty";
					}
				} else {
					cityName = "null";
				}

				if (!cityName.equals("empty") && !cityName.equals("null")) {
					context.startService( new Intent("com.melrolia.action.CITY_QUERY").setClass(context, UpdateService.class).putExtra("city_name", cityName));
				} else {
					WeatherLog.e("WeatherIntentReceiver", "City name is null! Cancel city query service request.");
					// Empty lists, sent as {"null"}, so a rejected query still gets an answer.
					UpdateService.sendWeatherCityQueryResult(new ArrayList<String>(), new ArrayList<String>(),
							new ArrayList<String>(), new ArrayList<String>());
				}
			}
		}
	}
}
