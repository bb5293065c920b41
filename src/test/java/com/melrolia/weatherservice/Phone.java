/*
 * Builds the device around the app under Robolectric and runs it to rest after every input. The
 * constructor clears the app's static flags and the geocoder switches, then sets up location and
 * the fix. send and passHours inject broadcasts and alarms and then call settle. settle loops over
 * started services, pending location requests, the main looper, the AsyncTask executor and
 * QueryCity threads until three rounds in a row find nothing to do. The query helpers then give
 * tests their view of the results.
 */
package com.melrolia.weatherservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.melrolia.weatherservice.service.UpdateService;
import com.melrolia.weatherservice.service.Weather;
import com.melrolia.weatherservice.service.WeatherIntentReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import widgetserver.WidgetServer;

/**
 * The phone's part around the app under Robolectric, shared by the start and the tests: the
 * device (network, location fix, geocoder), broadcasts to the app's receiver, the services that
 * the app starts, run on one UpdateService, and one client bound to it.
 */
public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	public final ContentResolver resolver = app.getContentResolver();
	/** What the bound client received from the service. */
	public final List<Message> clientMessages = new ArrayList<Message>();
	public ServiceController<UpdateService> service;
	/**
	 * Broadcasts sent by the test, kept so appBroadcasts can drop them from the recorded ones.
	 */
	private final List<Intent> mSent = new ArrayList<Intent>();
	/**
	 * One thread with an unbounded queue, so AsyncTasks run one at a time in order, and settle can
	 * tell whether any is active or queued.
	 */
	private final ThreadPoolExecutor mTasks = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final ShadowLocationManager mLocation = shadowOf(app.getSystemService(LocationManager.class));
	private Location mFix;
	/**
	 * Incremented before each start, so the first onStartCommand gets id 1.
	 */
	private int mStartId;

	/**
	 * gms: whether the platform Geocoder is present; location: "lat,lng,locality,country,address
	 * line" for a device with location on and that fix, or null for location off.
	 */
	public Phone(boolean gms, String location) throws Exception {
		WidgetServer.start();
		// These receiver flags are static, so they are cleared here instead of relying on state
		// left by an earlier test.
		WeatherIntentReceiver.isAutoSearchCurrentCity = false;
		WeatherIntentReceiver.isRefreshCurrentCity = false;
		WeatherIntentReceiver.isRefreshAllCityWeather = false;
		WeatherIntentReceiver.isFirstBootComplete = false;
		// Clears UpdateService's static mContext by reflection, so no context from an earlier test
		// is left in it.
		Field context = UpdateService.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
		// The app's AsyncTasks run on mTasks, which settle watches.
		ShadowPausedAsyncTask.overrideExecutor(mTasks);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		DeviceGeocoder.sPresent = gms;
		DeviceGeocoder.sAddress = null;
		// One switch covers the location setting and both providers; with location off,
		// GoogleLocation finds no provider and reports "NOT_READY".
		mLocation.setLocationEnabled(location != null);
		mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, location != null);
		mLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, location != null);
		if (location != null) {
			// The limit of 5 keeps commas inside the address line: "51.5,-0.1,London,UK,10 Downing
			// St, London" gives the address line "10 Downing St, London".
			String[] parts = location.split(",", 5);
			mFix = new Location(LocationManager.NETWORK_PROVIDER);
			mFix.setLatitude(Double.parseDouble(parts[0]));
			mFix.setLongitude(Double.parseDouble(parts[1]));
			mFix.setTime(System.currentTimeMillis());
			// Also set as the last known location, for code that reads it instead of waiting for
			// an update.
			mLocation.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, mFix);
			Address address = new Address(Locale.getDefault());
			address.setLatitude(mFix.getLatitude());
			address.setLongitude(mFix.getLongitude());
			address.setLocality(parts[2]);
			address.setCountryName(parts[3]);
			address.setAddressLine(0, parts[4]);
			DeviceGeocoder.sAddress = address;
		}
		// Drops the broadcasts recorded so far, so appBroadcasts starts from this phone.
		shadowOf(app).clearBroadcastIntents();
	}

	public void noNetwork() {
		// A null active network is the device without a connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** A selected city, added through the provider as the city chooser app adds it. */
	public Uri addCity(String name) {
		ContentValues values = new ContentValues();
		values.put("cityName", name);
		values.put("engName", name);
		values.put("isAuto", "0");
		return resolver.insert(Weather.SelectedCities.CONTENT_URI, values);
	}

	public void boot() throws Exception {
		send("android.intent.action.BOOT_COMPLETED");
	}

	/** Broadcasts the action with "key=value" string extras, then runs until the app is quiet. */
	public void send(String action, String... extras) throws Exception {
		Intent intent = new Intent(action);
		for (String extra : extras) {
			int eq = extra.indexOf('=');
			// Splits at the first '=' only, so "city_name=" gives an empty value; an extra without
			// '=' makes substring throw.
			intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
		}
		mSent.add(intent);
		app.sendBroadcast(intent);
		settle();
	}

	/**
	 * Runs the services that the app starts, delivers the fix to location requests, and runs the
	 * main looper, AsyncTasks and threads until all are quiet, within a bounded loop.
	 */
	public void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Up to 1000 rounds, ending after three quiet rounds in a row. With the 10 ms sleep, a run
		// that never goes quiet stops after roughly ten seconds.
		for (int i = 0, quiet = 0; i < 1000 && quiet < 3; i++) {
			// Started services are drained first, so the work they queue is run by the looper in
			// the same round.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
				start(started);
			}
			// The fix is delivered each round while any listener is registered; GoogleLocation
			// removes itself on the first fix, so this stops firing.
			if (mFix != null && !mLocation.getLocationUpdateListeners().isEmpty()) {
				mLocation.simulateLocation(mFix);
			}
			looper.runToEndOfTasks();
			// Busy while a task runs or waits, a service start is pending, or a thread named
			// QueryCity is alive.
			boolean busy = mTasks.getActiveCount() > 0 || !mTasks.getQueue().isEmpty()
					|| shadowOf(app).peekNextStartedService() != null;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				busy |= thread.getName().equals("QueryCity");
			}
			quiet = busy ? 0 : quiet + 1;
			// The sleep gives background threads time to finish between rounds.
			Thread.sleep(10);
		}
	}

	// One UpdateService, created at the first start, with one client bound that registers (what 3).
	private void start(Intent intent) throws Exception {
		// Only the first start creates the service and binds the client; later intents reach that
		// same instance.
		if (service == null) {
			service = Robolectric.buildService(UpdateService.class, intent).create();
			Message register = Message.obtain(null, 3);
			// The callback copies each message with Message.obtain, because the looper recycles
			// the original after dispatch.
			register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), message -> {
				clientMessages.add(Message.obtain(message));
				return true;
			}));
			new Messenger(service.get().onBind(intent)).send(register);
		}
		service.get().onStartCommand(intent, 0, ++mStartId);
	}

	/** The broadcasts that the app sent, in order. */
	public List<Intent> appBroadcasts() {
		List<Intent> broadcasts = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Intent does not override equals, so this drops exactly the intent objects that send
			// broadcast.
			if (!mSent.contains(intent)) {
				broadcasts.add(intent);
			}
		}
		return broadcasts;
	}

	/** The status codes of the app's UPDATE_STATUS broadcasts, in order. */
	public List<Integer> statuses() {
		List<Integer> statuses = new ArrayList<Integer>();
		for (Intent intent : appBroadcasts()) {
			if ("com.melrolia.action.UPDATE_STATUS".equals(intent.getAction())) {
				// -1 marks a status broadcast that lacks the extra.
				statuses.add(intent.getIntExtra("status", -1));
			}
		}
		return statuses;
	}

	/**
	 * Lets the given hours pass: each alarm due by then fires in turn, as AlarmManager fires it (a
	 * repeating one again an interval later), and its service start runs. The alarms are set on the
	 * wall clock, which the app reads as it is; the device's SystemClock moves on with them.
	 */
	public void passHours(int hours) throws Exception {
		ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
		// Trigger times are compared on the wall clock, starting from the current
		// System.currentTimeMillis().
		long now = System.currentTimeMillis();
		long end = now + hours * 3600000L;
		// Alarms are taken in trigger order. A repeating alarm that fireAlarm re-schedules an
		// interval later fires again if it still falls within the window.
		for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarmManager.peekNextScheduledAlarm()) != null
				&& alarm.getTriggerAtMs() <= end;) {
			// Advances to the trigger; max(0, ...) handles an alarm already due, and now never
			// moves back.
			ShadowSystemClock.advanceBy(Math.max(0, alarm.getTriggerAtMs() - now),
					TimeUnit.MILLISECONDS);
			now = Math.max(now, alarm.getTriggerAtMs());
			alarmManager.fireAlarm(alarm);
			settle();
		}
		// Covers the rest of the window, so the clock ends exactly the given hours after it
		// started.
		ShadowSystemClock.advanceBy(end - now, TimeUnit.MILLISECONDS);
	}

	public List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	public List<ContentValues> rows(Uri uri, String selection, String... args) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// No args arrive as an empty array, which the provider's row handling accepts like null.
		try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				// Each row is copied out, so the cursor can be closed before the test reads it.
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				rows.add(row);
			}
		}
		return rows;
	}
}
