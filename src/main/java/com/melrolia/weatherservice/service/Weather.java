/*
 * Defines URI constants for three table groups plus extra notification-style paths, and column
 * projections whose order fixes cursor column indexes. Every URI repeats the same authority
 * string, so changing the authority means editing every constant.
 */
package com.melrolia.weatherservice.service;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the weather content provider: the URIs and column projections under the
 * com.melrolia.providers.weather authority.
 */
public class Weather {

	/**
	 * Implementing BaseColumns adds the _ID and _COUNT column name constants; the private
	 * constructor keeps the class constant-only.
	 */
	public static final class Conditions implements BaseColumns {

		private Conditions() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/conditions");
		
		/**
		 * These two paths sit outside /conditions, so they do not match CONTENT_URI or its row
		 * URIs.
		 */
		public static final Uri CONDITION_URI_UPDATE_FAIL = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/weather_update_fail");
		
		public static final Uri CONDITION_URI_UPDATE_SUCCESS = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/weather_update_success");

		/**
		 * Base for single-row URIs: a row id appended after the trailing slash addresses one row.
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/conditions/");

		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/conditions/" + "/#");
	}

	public static final class SelectedCities implements BaseColumns {

		private SelectedCities() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/selectedcities");

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/selectedcities/");

		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/selectedcities/" + "/#");

	}

	public static final class Settings implements BaseColumns {
		private Settings() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/settings");

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/settings/");

		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/settings/" + "/#");

		/**
		 * Paths for city order and degree type changes, separate from the settings table URIs.
		 */
		public static final Uri CITYSEQUENCY_CHANGED_URI = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/citysequency_changed");
		public static final Uri DEGREETYPE_CHANGED_URI = Uri.parse("content://"
				+ "com.melrolia.providers.weather" + "/degreetype_changed");
	}

	/**
	 * Array order sets cursor column indexes, so isAuto is column 3 in a cursor queried with this
	 * projection.
	 */
	public static final String[] SELECTEDCITIES_PROJECTION = new String[] {
			"_id", // 0
			"cityName", // 1
			"engName", // 2
			"isAuto"

	};
	/**
	 * The index comments give cursor columns, e.g. getString(2) reads cityName and getString(11)
	 * reads weatherURL; inserting a column shifts every later index.
	 */
	public static final String[] WEATHERVIEW_PROJECTION = new String[] {
		"_id", // 0
        "cityId", // 1
        "cityName", // 2
        "engName", // 3
        "condition",// 4
        "currentDegree",// 5
        "highDegree", // 6
        "lowDegree", // 7
        "imgIcon", // 8
        "windCondition", // 9
        "updateTime", // 10
        "weatherURL"// 11

    };
	
	/**
	 * Settings are stored as key/value rows, with the key at column 0 and the value at column 1.
	 */
	public static final String[] SETTING_PROJECTION = new String[] {
		 "settingKey",
		 "settingValue",

	};
}
