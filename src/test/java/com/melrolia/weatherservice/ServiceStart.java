/*
 * Runs the app once under Robolectric, configured entirely from JVM system properties, and prints
 * what it produced. A single Phone holds all the state: it is built with the Geocoder and location
 * choices, given its cities, optionally cut off from the network, booted, sent each parsed
 * broadcast, and then moved on in time, in that order. After that, the output prints the
 * broadcasts the app sent, the messages to its client, the scheduled alarms, and the rows of three
 * content tables.
 */
package com.melrolia.weatherservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.melrolia.weatherservice.service.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * The start: runs the app in its host as a phone would. Properties: -Dsend="ACTION key=value;
 * ACTION ...", -Dcities=London,Paris, -Dlocation="lat,lng,locality,country,address line"
 * (location off without it), -Dgms=false (no platform Geocoder: the Baidu path), -Dnetwork=false
 * (no network), -Dlog=true (the app's log), -Dhours=N (the clock moves N hours on after the
 * broadcasts, and the alarms due by then fire). Run: mvn test -Dtest=ServiceStart -D...
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ServiceStart {

	@Test
	public void run() throws Exception {
		// Boolean.getBoolean reads the system property, so only the value true, in any case,
		// copies the Log output to standard out.
		if (Boolean.getBoolean("log")) {
			ShadowLog.stream = System.out;
		}
		// Any gms value other than the exact string false keeps the Geocoder, including when gms
		// is absent, and a missing location property passes null.
		Phone phone = new Phone(!"false".equals(System.getProperty("gms")), System.getProperty("location"));
		// An empty cities property splits into one empty string, which the blank check drops;
		// names are trimmed, so "London, Paris" adds London and Paris.
		for (String city : System.getProperty("cities", "").split(",")) {
			if (!city.trim().isEmpty()) {
				phone.addCity(city.trim());
			}
		}
		if ("false".equals(System.getProperty("network"))) {
			phone.noNetwork();
		}
		phone.boot();
		for (String broadcast : System.getProperty("send", "").split(";")) {
			// the action, then "key=value" extras, each starting at a word that holds '='
			String[] words = broadcast.trim().split("\\s+(?=[^\\s=]+=)");
			// For example, "A x=1 y=two words" splits into A, x=1 and "y=two words", because
			// "words" holds no '='. An empty send property leaves an empty action, which is
			// skipped.
			if (!words[0].isEmpty()) {
				phone.send(words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		// Integer.getInteger gives 0 when hours is missing or not a number.
		phone.passHours(Integer.getInteger("hours", 0));

		System.out.println("== broadcasts sent by the app");
		for (Intent intent : phone.appBroadcasts()) {
			System.out.println(intent.getAction() + " " + describe(intent.getExtras()));
		}
		System.out.println("== messages to the client");
		for (Message message : phone.clientMessages) {
			System.out.println("what=" + message.what + " " + describe((Bundle) message.obj));
		}
		System.out.println("== alarms");
		for (ShadowAlarmManager.ScheduledAlarm alarm : phone.alarms()) {
			System.out.println("type=" + alarm.getType() + " first=" + alarm.getTriggerAtMs() + " interval="
					+ alarm.getIntervalMs() + " " + shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		print(phone, "selectedcities", Weather.SelectedCities.CONTENT_URI);
		print(phone, "conditions", Weather.Conditions.CONTENT_URI);
		print(phone, "settings", Weather.Settings.CONTENT_URI);
	}

	private static void print(Phone phone, String table, Uri uri) {
		System.out.println("== " + table);
		for (ContentValues row : phone.rows(uri, null)) {
			System.out.println(row);
		}
	}

	private static String describe(Bundle bundle) {
		StringBuilder text = new StringBuilder("{");
		// The TreeSet sorts the keys so that the output order is stable, and a null bundle prints
		// as {}. String arrays are printed by their contents rather than by identity.
		for (String key : bundle == null ? new TreeSet<String>() : new TreeSet<String>(bundle.keySet())) {
			Object value = bundle.get(key);
			text.append(text.length() > 1 ? ", " : "").append(key).append('=')
					.append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
		}
		return text.append('}').toString();
	}
}
