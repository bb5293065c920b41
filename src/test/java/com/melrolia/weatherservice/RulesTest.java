/*
 * Checks one at a time the rules the jobs depend on: parsing of fetched weather, the language of
 * city queries, and how MyLocation and Util.operateCityName cut place names. It also checks how
 * UpdateService stores forecasts and reports status, and how empty input or a missing network is
 * answered. Most tests build a Phone first, so the provider, receiver flags and services start
 * from a known state. Some call the service or handlers directly and then settle.
 */
package com.melrolia.weatherservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.melrolia.weatherservice.service.MyLocation;
import com.melrolia.weatherservice.service.UpdateService;
import com.melrolia.weatherservice.service.Weather;
import com.melrolia.weatherservice.service.WeatherForecastInfo;
import com.melrolia.weatherservice.service.WeatherInfo;
import com.melrolia.weatherservice.service.WeatherIntentReceiver;
import com.melrolia.weatherservice.util.AccuWeatherHandler;
import com.melrolia.weatherservice.util.CursorUtil;
import com.melrolia.weatherservice.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class RulesTest {

	@Test
	public void fetchParsesCurrentAndForecastValuesAndAnUnknownLocationHasNoForecast() throws Exception {
		Phone phone = new Phone(true, null);
		// parserApi looks the city up by name and fills the current values and the day list from
		// the response.
		WeatherInfo london = new AccuWeatherHandler(phone.app).parserApi("London");
		assertEquals("12", london.getWeatherCurrentInfo().getmTemperature());
		assertEquals("07", london.getWeatherCurrentInfo().getCondition());
		assertEquals("SW", london.getWeatherCurrentInfo().getWindCondition());
		// The icon URL carries the location id, the same 328328 the city query answers for London,
		// and day 0.
		assertTrue(london.getWeatherCurrentInfo().getIconURL().endsWith("location=328328&day=0"));
		assertEquals(4, london.getWeatherForecastInfos().size());
		WeatherForecastInfo last = london.getLastWeatherForecastInfo();
		assertEquals("10", last.getmMaxTemp());
		assertEquals("4", last.getmMinTemp());
		assertEquals("01", last.getmConditionInfo());
		assertEquals("7:55 AM", last.getmSunrise());
		assertEquals("3:53 PM", last.getmSunset());
		// An unknown city gives an empty forecast list, not null.
		assertEquals(0, new AccuWeatherHandler(phone.app).parserApi("Nowhere").getWeatherForecastInfos().size());
	}

	@Test
	public void cityQueryAsksForChineseNamesInAChineseLocale() throws Exception {
		Phone phone = new Phone(true, null);
		AccuWeatherHandler english = new AccuWeatherHandler(phone.app);
		assertTrue(english.queryForZip("北京"));
		assertEquals(Arrays.asList("Beijing"), english.getmCityNameList());
		// The qualifiers set the locale for handlers created after this line, so the first handler
		// keeps English names.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		AccuWeatherHandler chinese = new AccuWeatherHandler(phone.app);
		assertTrue(chinese.queryForZip("北京"));
		assertEquals(Arrays.asList("北京"), chinese.getmCityNameList());
		// false when the query finds no city.
		assertFalse(chinese.queryForZip("Nowhere"));
	}

	@Test
	public void myLocationCutsTheCityOnItsMarkersAndFallsBack() throws Exception {
		Phone phone = new Phone(false, null);
		// Pairs of address line and expected city: a province prefix, a county marker, a city
		// without a province, markers at the start, a line without markers, and null.
		String[][] cases = { { "广东省深圳市南山区", "深圳市" }, { "湖南省长沙县星沙镇", "长沙县" }, { "北京市东城区", "北京市" },
				{ "市中心路", "" }, { "省道市", "" }, { "10 Downing St", "10 Downing St" }, { null, "" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], new MyLocation(phone.app, new BDLocation(1, 2, c[0])).getCity());
		}
		Address noLocality = new Address(Locale.UK);
		noLocality.setCountryName("United Kingdom");
		Location fix = new Location("network");
		// Without a locality the country name is used as the city, and an unset fix gives the
		// coordinates "0.0,0.0".
		MyLocation android = new MyLocation(fix, Arrays.asList(noLocality));
		assertEquals("United Kingdom", android.getCity());
		assertEquals("0.0,0.0", android.getLatLong());
		// No address at all gives an empty city.
		assertEquals("", new MyLocation(fix, new ArrayList<Address>()).getCity());
	}

	@Test
	public void operateCityNameDropsOneTrailingMarkerFromNamesOfThreeOrMore() throws Exception {
		Phone phone = new Phone(true, null);
		// Names of three or more characters lose one trailing marker; the two-character "京市" is
		// kept, a Latin name passes unchanged, and null stays null.
		assertEquals("深圳", Util.operateCityName(phone.app, "深圳市"));
		assertEquals("长沙", Util.operateCityName(phone.app, "长沙县"));
		assertEquals("京市", Util.operateCityName(phone.app, "京市"));
		assertEquals("London", Util.operateCityName(phone.app, "London"));
		assertNull(Util.operateCityName(phone.app, null));
	}

	@Test
	public void aCityWithNoForecastReportsFailureAndWritesNothing() throws Exception {
		Phone phone = new Phone(true, null);
		phone.addCity("Nowhere");
		phone.boot();
		phone.send("com.melrolia.action.REFRESH_CURRENT_CITY", "city_name=Nowhere");
		// 20 is the failure of a one-city refresh, and no condition rows are written.
		assertEquals(Arrays.asList(20), phone.statuses());
		assertEquals(0, phone.rows(Weather.Conditions.CONTENT_URI, null).size());
	}

	@Test
	public void fourDaysWithNoNextDayLowReportFailureAndWriteNothing() throws Exception {
		Phone phone = new Phone(true, null);
		phone.addCity("London");
		phone.boot();
		WeatherInfo info = new WeatherInfo();
		info.getmLocation().setmEngLocationName("London");
		for (int i = 0; i < 4; i++) {
			info.getWeatherForecastInfos().add(new WeatherForecastInfo());
			// Only day two's low is empty, and that alone is enough to reject the whole forecast.
			info.getLastWeatherForecastInfo().setmMinTemp(i == 1 ? "" : "5");
		}
		// Set by hand because onSuccess is called directly rather than through a broadcast, and
		// the flag decides which status code is sent.
		WeatherIntentReceiver.isRefreshCurrentCity = true;
		phone.service.get().onSuccess(1, new ArrayList<WeatherInfo>(Arrays.asList(info)));
		phone.settle();
		assertEquals(Arrays.asList(20), phone.statuses());
		assertEquals(0, phone.rows(Weather.Conditions.CONTENT_URI, null).size());
	}

	@Test
	public void fewerDaysArePaddedWithTheFirstAndNoCurrentDegreeIsTheMeanOfLowAndHigh() throws Exception {
		Phone phone = new Phone(true, null);
		phone.addCity("Taipei");
		phone.boot();
		phone.send("com.melrolia.action.REFRESH_CURRENT_CITY", "city_name=Taipei");
		assertEquals(Arrays.asList(21), phone.statuses());
		List<ContentValues> rows = phone.rows(Weather.Conditions.CONTENT_URI, "cityId=2");
		assertEquals(4, rows.size());
		// Without a current temperature, the current degree is the mean of the first day's low and
		// high, here 18.5.
		assertEquals("18.5", rows.get(0).getAsString("currentDegree"));
		// The missing days of the shorter forecast are filled from the first day, so the city
		// still gets four rows.
		assertEquals("20", rows.get(1).getAsString("highDegree"));
		assertEquals("21", rows.get(2).getAsString("highDegree"));
		assertEquals("16", rows.get(3).getAsString("lowDegree"));
	}

	@Test
	public void updateStatusSendsOnlyTheFirstPendingCodeAndClearsAllFlags() throws Exception {
		Phone phone = new Phone(true, null);
		phone.boot();
		WeatherIntentReceiver.isRefreshCurrentCity = true;
		WeatherIntentReceiver.isRefreshAllCityWeather = true;
		// With both flags set, only the one-city code 21 goes out, yet both flags are cleared.
		UpdateService.UpdateStatus(true);
		phone.settle();
		assertEquals(Arrays.asList(21), phone.statuses());
		assertFalse(WeatherIntentReceiver.isRefreshAllCityWeather || WeatherIntentReceiver.isRefreshCurrentCity);
	}

	@Test
	public void aNonNumericFrequencyIsOneHour() throws Exception {
		Phone phone = new Phone(true, null);
		phone.boot();
		phone.send("com.melrolia.action.UPDATE_FREQUENCY", "update_frequency=often");
		// An unparsable frequency counts as one hour: 3600000 - 60000 = 3540000 ms, and "1" is
		// saved.
		assertEquals(3600000L - 60000L, phone.alarms().get(0).getIntervalMs());
		assertEquals("1", CursorUtil.getSettingValue(phone.resolver, "updateFre"));
	}

	@Test
	public void anEmptyCityNameOrFrequencyIsRefused() throws Exception {
		Phone phone = new Phone(true, null);
		phone.addCity("London");
		phone.boot();
		// Five malformed requests, by broadcast and by direct start, yield only two failure
		// statuses, no conditions, no alarms and an unchanged frequency.
		phone.send("com.melrolia.action.REFRESH_CURRENT_CITY", "city_name=");
		phone.send("com.melrolia.action.UPDATE_FREQUENCY", "update_frequency=");
		// started directly, as another app may: without the key, or with no extras
		phone.app.startService(new Intent("com.melrolia.action.UPDATE_FREQUENCY")
				.setClass(phone.app, UpdateService.class).putExtra("city_name", "London"));
		phone.app.startService(new Intent("com.melrolia.action.REFRESH_CURRENT_CITY")
				.setClass(phone.app, UpdateService.class).putExtra("update_frequency", "2"));
		phone.app.startService(new Intent("com.melrolia.action.REFRESH_CURRENT_CITY")
				.setClass(phone.app, UpdateService.class));
		phone.settle();
		// An empty city query answers with one-element lists holding the string "null".
		phone.send("com.melrolia.action.CITY_QUERY", "city_name=");
		assertEquals(Arrays.asList(20, 20), phone.statuses());
		assertEquals(0, phone.rows(Weather.Conditions.CONTENT_URI, null).size());
		assertEquals(0, phone.alarms().size());
		assertEquals("0", CursorUtil.getSettingValue(phone.resolver, "updateFre"));
		List<android.content.Intent> sent = phone.appBroadcasts();
		assertArrayEquals(new String[] { "null" }, sent.get(sent.size() - 1).getStringArrayExtra("city_list"));
		assertArrayEquals(new String[] { "null" }, sent.get(sent.size() - 1).getStringArrayExtra("city_id_list"));
	}

	@Test
	public void withoutANetworkEachActionReportsItsFailureCode() throws Exception {
		// Location is on, so each action fails only for lack of a network: 10, 20 and 30 in order.
		Phone phone = new Phone(true, "51.5074,-0.1278,London,United Kingdom,London");
		phone.addCity("London");
		phone.noNetwork();
		phone.boot();
		phone.send("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
		phone.send("com.melrolia.action.REFRESH_CURRENT_CITY", "city_name=London");
		phone.send("com.melrolia.action.REFRESH_ALL_CITY_WEATHER");
		assertEquals(Arrays.asList(10, 20, 30), phone.statuses());
		assertEquals(0, phone.rows(Weather.Conditions.CONTENT_URI, null).size());
	}
}
