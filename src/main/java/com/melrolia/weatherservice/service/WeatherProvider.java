/*
 * Keeps the weather data in one SQLite database and serves it through a content provider. Every
 * URI maps to a code: half the code is the index into TABLES, and its parity tells a whole table
 * from one row. query, update and delete turn a row URI into an "_id=?" selection with the id as
 * the first argument, while insert accepts only table URIs. DatabaseHelper creates the schema and
 * the default rows the first time the database is opened.
 */
package com.melrolia.weatherservice.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The weather content provider behind com.melrolia.providers.weather (contract in Weather): the
 * tables selectedcities, conditions and settings, each as a whole (/table) or one row (/table/#).
 * Conditions are read from the view weatherview and written to their table.
 */
public class WeatherProvider extends ContentProvider {

	private static final String AUTHORITY = "com.melrolia.providers.weather";
	private static final String[] TABLES = { "selectedcities", "conditions", "settings" };
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Even codes are a whole table, odd codes one row of it.
		for (int i = 0; i < TABLES.length; i++) {
			// Example: settings has index 2, so .../settings matches 4 and .../settings/7 matches
			// 5; both give TABLES[2] because 5 / 2 is 2.
			sUriMatcher.addURI(AUTHORITY, TABLES[i], 2 * i);
			sUriMatcher.addURI(AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
		}
	}

	private DatabaseHelper mOpenHelper;

	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// onCreate runs only when weather.db does not exist yet, so a schema change here
			// reaches an existing database only through a version bump and onUpgrade.
			super(context, "weather.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE selectedcities (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " cityName TEXT, engName TEXT, isAuto TEXT)");
			db.execSQL("CREATE TABLE conditions (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityId INTEGER,"
					+ " condition TEXT, currentDegree TEXT, highDegree TEXT, lowDegree TEXT, imgIcon TEXT,"
					+ " windCondition TEXT, updateTime TEXT, sunrise TEXT, sunset TEXT, dayIndex INTEGER,"
					+ " weatherURL TEXT)");
			// Conditions are read through this view: each row with its city's names, as
			// WEATHERVIEW_PROJECTION reads them.
			db.execSQL("CREATE VIEW weatherview AS SELECT conditions.*, selectedcities.cityName, selectedcities.engName"
					+ " FROM conditions LEFT JOIN selectedcities ON conditions.cityId = selectedcities._id");
			db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " settingKey TEXT, settingValue TEXT)");

			// The auto city row that UpdateService renames, under the name the refresh of all skips.
			ContentValues values = new ContentValues();
			// Fixing _id at 1 makes the auto city always row 1; AUTOINCREMENT continues after it,
			// so the first city added through the provider gets id 2.
			values.put("_id", 1);
			values.put("cityName", "Current city");
			values.put("engName", "Current city");
			values.put("isAuto", "1");
			db.insert("selectedcities", null, values);
			insertSetting(db, "updateFre", "0");
			insertSetting(db, "isnotRefreshall", "false");
		}

		private void insertSetting(SQLiteDatabase db, String key, String value) {
			ContentValues values = new ContentValues();
			values.put("settingKey", key);
			values.put("settingValue", value);
			db.insert("settings", null, values);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database is opened, and created the first time, on
		// the first get...Database call in a query or write.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int match = sUriMatcher.match(uri);
		// Every unmatched URI is rejected here, so callers below can index TABLES with match / 2
		// without a bounds check.
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	// For one row, the row's id joins the caller's selection as a parameter.
	private static String where(Uri uri, String selection) {
		if (match(uri) % 2 == 0) {
			return selection;
		}
		// Example: .../selectedcities/5 with the selection isAuto='1' becomes "_id=? AND
		// (isAuto='1')". The parentheses keep an OR in the caller's selection from escaping the id
		// test.
		return "_id=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (match(uri) % 2 == 0) {
			return selectionArgs;
		}
		// The id must be args[0] because "_id=?" is the first placeholder. For
		// .../selectedcities/5 with args {"x"} the result is {"5", "x"}; with null args it is just
		// {"5"}.
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = TABLES[match(uri) / 2];
		// Conditions are read through weatherview so queries also see the city names, while update
		// and delete on the same URI go to the conditions table itself.
		return mOpenHelper.getReadableDatabase().query(table.equals("conditions") ? "weatherview" : table,
				projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		// Example: .../conditions/3 matches 3, an odd code, and gives
		// "vnd.android.cursor.item/vnd.melrolia.conditions".
		return (match % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
				+ "vnd.melrolia." + TABLES[match / 2];
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		// A row URI already names an id, so inserting through it is refused.
		if (match % 2 != 0) {
			throw new IllegalArgumentException("Insert into a row URI " + uri);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLES[match / 2], null, values);
		// SQLite's insert returns -1 on failure, which is reported as a null URI; otherwise the
		// result is the table URI with the new id appended.
		return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(TABLES[match(uri) / 2],
				where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(TABLES[match(uri) / 2], values,
				where(uri, selection), whereArgs(uri, selectionArgs));
	}
}
