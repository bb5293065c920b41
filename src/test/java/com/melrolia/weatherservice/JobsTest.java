/*
 * Drives the whole app through a Phone. Each test builds a device with or without the platform
 * geocoder and a fix, boots it, and sends broadcasts. It then checks the status codes broadcast
 * back, the provider's rows, the scheduled alarms and the messages the bound client received. As
 * these asserts pair them, status 0 means location off, and the tens digit gives the action (1
 * auto search, 2 one city, 3 all cities) while the units digit gives 1 for success.
 */
package com.melrolia.weatherservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.melrolia.weatherservice.service.Weather;
import com.melrolia.weatherservice.util.CursorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** One test a job, through the app as it joins itself on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class JobsTest {
	/**
	 * Fix, locality, country and address line in the comma format that Phone's constructor splits
	 * into five fields; the last field may itself contain commas.
	 */
	static final String LONDON = "51.5074,-0.1278,London,United Kingdom,10 Downing St, London";

	@Test
	public void bootSaysReadyAndSetsTheAlarmsOfTheSavedFrequency() throws Exception {
		Phone phone = new Phone(true, null);
		// The setting is written before boot, so the alarms checked below come from the saved
		// frequency.
		CursorUtil.updateSettingValue(phone.resolver, "2", "updateFre");
		phone.boot();
		assertEquals("com.melrolia.action.SERVICE_READY", phone.appBroadcasts().get(0).getAction());
		assertEquals(2, phone.alarms().size());
		// Two hours give 2 * 3600000 - 60000 = 7140000 ms, so the interval is one minute shorter
		// than the frequency.
		assertEquals(2 * 3600000L - 60000L, phone.alarms().get(0).getIntervalMs());
	}

	@Test
	public void firstConnectivityAfterBootSearchesTheCityOnce() throws Exception {
		Phone phone = new Phone(true, LONDON);
		phone.boot();
		phone.send("android.net.conn.CONNECTIVITY_CHANGE");
		phone.send("android.net.conn.CONNECTIVITY_CHANGE");
		// Two connectivity changes, yet only one status 11: only the first change after boot
		// starts a search.
		assertEquals(Arrays.asList(11), phone.statuses());
	}

	@Test
	public void autoSearchOnTheGmsPathNamesTheAutoRowFetchesItsWeatherAndTellsTheClient() throws Exception {
		Phone phone = new Phone(true, LONDON);
		phone.boot();
		phone.send("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
		assertEquals(Arrays.asList(11), phone.statuses());
		// The auto row is renamed from the fix: the locality becomes cityName and the fix's
		// coordinates become engName.
		ContentValues auto = phone.rows(Weather.SelectedCities.CONTENT_URI, "isAuto='1'").get(0);
		assertEquals("London", auto.getAsString("cityName"));
		assertEquals("51.5074,-0.1278", auto.getAsString("engName"));
		// cityId=1 is the auto row created with the database, and each city gets four condition
		// rows.
		List<ContentValues> conditions = phone.rows(Weather.Conditions.CONTENT_URI, "cityId=1");
		assertEquals(4, conditions.size());
		assertEquals("12", conditions.get(0).getAsString("currentDegree"));
		// On this path the condition is kept as the icon code "07", not as a text.
		assertEquals("07", conditions.get(0).getAsString("condition"));
		Bundle told = (Bundle) phone.clientMessages.get(0).obj;
		// The reply carries what 3, the same number the client registered with, plus the city name
		// and the coordinates.
		assertEquals(3, phone.clientMessages.get(0).what);
		assertEquals("London", told.getString("currentcityname"));
		assertEquals("51.5074,-0.1278", told.getString("currentlatlong"));
	}

	@Test
	public void autoSearchOnTheBaiduPathCutsTheCityAndWritesConditionTexts() throws Exception {
		// false means no platform geocoder. The stored cityName is cut from the address line and
		// then trimmed of its marker, giving 北京, while the client is told the uncut 北京市.
		Phone phone = new Phone(false, "39.9042,116.4074,Beijing,China,北京市东城区东长安街");
		phone.boot();
		phone.send("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
		assertEquals(Arrays.asList(11), phone.statuses());
		assertEquals("北京", phone.rows(Weather.SelectedCities.CONTENT_URI, "_id=1").get(0).getAsString("cityName"));
		List<ContentValues> conditions = phone.rows(Weather.Conditions.CONTENT_URI, "cityId=1");
		// icon 01 is 晴, day two's 37 is 霾: texts, where there is no GMS
		assertEquals("晴", conditions.get(0).getAsString("condition"));
		assertEquals("霾", conditions.get(1).getAsString("condition"));
		assertEquals("北京市", ((Bundle) phone.clientMessages.get(0).obj).getString("currentcityname"));
	}

	@Test
	public void autoSearchWithLocationOffReportsNotReady() throws Exception {
		Phone phone = new Phone(true, null);
		phone.boot();
		phone.send("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
		// Location off gives status 0 and leaves the auto row under its default name.
		assertEquals(Arrays.asList(0), phone.statuses());
		assertEquals("Current city", phone.rows(Weather.SelectedCities.CONTENT_URI, "_id=1").get(0).getAsString("engName"));
	}

	@Test
	public void updateFrequencyReplacesTheAlarmsAndSavesItTheirRefreshRunsAndZeroCancels() throws Exception {
		Phone phone = new Phone(true, null);
		// The provider returns the new row's URI, and its last segment is the id.
		long paris = Long.parseLong(phone.addCity("Paris").getLastPathSegment());
		phone.boot();
		phone.send("com.melrolia.action.UPDATE_FREQUENCY", "update_frequency=3");
		assertEquals(2, phone.alarms().size());
		assertEquals(3 * 3600000L - 60000L, phone.alarms().get(1).getIntervalMs());
		assertEquals("3", CursorUtil.getSettingValue(phone.resolver, "updateFre"));
		// Moves the clock past the alarms' first triggers; each firing starts its service, and
		// that runs before the next alarm.
		phone.passHours(3);
		// both alarms fired: the auto search with location off (0), the refresh of all (31)
		List<Integer> statuses = phone.statuses();
		Collections.sort(statuses);
		assertEquals(Arrays.asList(0, 31), statuses);
		// Paris gets its four days from the refresh of all cities.
		assertEquals(4, phone.rows(Weather.Conditions.CONTENT_URI, "cityId=?", "" + paris).size());
		phone.send("com.melrolia.action.UPDATE_FREQUENCY", "update_frequency=0");
		// Frequency 0 cancels both alarms, and "0" is still saved.
		assertEquals(0, phone.alarms().size());
		assertEquals("0", CursorUtil.getSettingValue(phone.resolver, "updateFre"));
	}

	@Test
	public void refreshOfOneCityWritesItsConditions() throws Exception {
		Phone phone = new Phone(true, null);
		long london = Long.parseLong(phone.addCity("London").getLastPathSegment());
		phone.boot();
		phone.send("com.melrolia.action.REFRESH_CURRENT_CITY", "city_name=London");
		assertEquals(Arrays.asList(21), phone.statuses());
		List<ContentValues> rows = phone.rows(Weather.Conditions.CONTENT_URI, "cityId=?", "" + london);
		assertEquals(4, rows.size());
		// rows.get(3) is the fourth and last stored day.
		assertEquals("14", rows.get(0).getAsString("highDegree"));
		assertEquals("SW", rows.get(0).getAsString("windCondition"));
		assertEquals("4", rows.get(3).getAsString("lowDegree"));
		// read as other apps read it, by the contract's column positions
		try (Cursor cursor = phone.resolver.query(Weather.Conditions.CONTENT_URI, Weather.WEATHERVIEW_PROJECTION,
				"cityId=?", new String[] { "" + london }, null)) {
			assertEquals(4, cursor.getCount());
			cursor.moveToFirst();
			// Columns 2 and 3 are the city names joined in by weatherview, and 6 is the high
			// degree, in the order of Weather.WEATHERVIEW_PROJECTION.
			assertEquals("London", cursor.getString(2));
			assertEquals("London", cursor.getString(3));
			assertEquals("14", cursor.getString(6));
		}
	}

	@Test
	public void refreshOfAllCitiesSkipsTheCurrentCity() throws Exception {
		Phone phone = new Phone(true, null);
		phone.addCity("London");
		phone.addCity("Paris");
		phone.boot();
		phone.send("com.melrolia.action.REFRESH_ALL_CITY_WEATHER");
		assertEquals(Arrays.asList(31), phone.statuses());
		// London and Paris get ids 2 and 3 after the auto row's 1, which is skipped and keeps no
		// conditions.
		assertEquals(4, phone.rows(Weather.Conditions.CONTENT_URI, "cityId=2").size());
		assertEquals(4, phone.rows(Weather.Conditions.CONTENT_URI, "cityId=3").size());
		assertEquals(0, phone.rows(Weather.Conditions.CONTENT_URI, "cityId=1").size());
	}

	@Test
	public void cityQueryAnswersTheFourLists() throws Exception {
		Phone phone = new Phone(true, null);
		phone.boot();
		phone.send("com.melrolia.action.CITY_QUERY", "city_name=on");
		// The answer is the app's second broadcast, after SERVICE_READY; its four arrays are
		// parallel, index by index.
		Intent result = phone.appBroadcasts().get(1);
		assertEquals("com.melrolia.action.CITY_QUERY_RESULT", result.getAction());
		assertArrayEquals(new String[] { "London", "Hong Kong" }, result.getStringArrayExtra("city_list"));
		assertArrayEquals(new String[] { "London", "Hong Kong" }, result.getStringArrayExtra("city_area_list"));
		assertArrayEquals(new String[] { "GB", "HK" }, result.getStringArrayExtra("city_country_list"));
		assertArrayEquals(new String[] { "328328", "226396" }, result.getStringArrayExtra("city_id_list"));
	}

	@Test
	public void anotherAppInsertsQueriesUpdatesAndDeletesThroughTheProvider() throws Exception {
		Phone phone = new Phone(true, null);
		Uri paris = phone.addCity("Paris");
		// A row URI reads back just the inserted row.
		assertEquals("Paris", phone.rows(paris, null).get(0).getAsString("engName"));
		ContentValues values = new ContentValues();
		values.put("cityName", "巴黎");
		// An update through a row URI touches exactly that one row.
		assertEquals(1, phone.resolver.update(paris, values, null, null));
		assertEquals("巴黎", phone.rows(Weather.SelectedCities.CONTENT_URI, "engName=?", "Paris").get(0).getAsString("cityName"));
		assertEquals(1, phone.resolver.delete(paris, null, null));
		// After the delete only the auto row is left.
		assertEquals(1, phone.rows(Weather.SelectedCities.CONTENT_URI, null).size());
		// The isnotRefreshall default written at creation is untouched by these writes.
		assertEquals("false", CursorUtil.getSettingValue(phone.resolver, "isnotRefreshall"));
	}
}
