/*
 * Reads and writes rows through a ContentResolver and always releases the cursor it opens.
 * isAutoLocation and getCityId look only at the first row matching a caller-supplied selection.
 * The settings pair keys on settingKey at Weather.Settings.CONTENT_URI, where updateSettingValue
 * writes and getSettingValue reads. closeCursor is the shared close step used by getSettingValue.
 */
package com.melrolia.weatherservice.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melrolia.weatherservice.service.Weather;

public class CursorUtil {

    private static final String TAG = "WeatherService";

    /**
     * Returns true only when the first matching row's isAuto column holds the string "1". A null
     * cursor or no matching row gives false.
     */
    public static boolean isAutoLocation(Uri uri, ContentResolver cr, String where) {
        String[] whereArgs = null;
        int cityID = -1;
        boolean ifAuto = false;
        String[] projection = {
            "isAuto"
        };
        WeatherLog.d(TAG, "isAutoLocation where = " + where);
        Cursor cursor = cr.query(uri, projection, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The row count serves only as a found flag, so any count above zero lets the
                // first row be read.
                cityID = cursor.getCount();
            }
            if (cityID > 0) {
                String ifauto = cursor.getString(cursor.getColumnIndex("isAuto"));
                if (ifauto.equals("1")) {
                    ifAuto = true;
                } else {
                    ifAuto = false;
                }
                WeatherLog.d(TAG, "isAutoLocation isAuto = " + ifAuto);
            }
            cursor.close();
        }
        WeatherLog.d(TAG, "isAutoLocation isAuto1 = " + ifAuto);
        return ifAuto;
    }

    /**
     * Returns the _id of the first matching row, or -1 when the query yields no cursor or no rows.
     */
    public static int getCityId(Uri uri, ContentResolver cr, String where) {
        String[] whereArgs = null;
        int cityId = -1;
        String[] projection = {
            "_id"
        };
        Cursor cursor = cr.query(uri, projection, where, whereArgs, null);
        WeatherLog.d(TAG, "open cursor");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // cityId briefly holds the row count before it is overwritten. For example, with 3
                // matching rows whose first _id is 7, it becomes 3 and then 7.
                cityId = cursor.getCount();
            }
            if (cityId > 0) {
                cityId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
            WeatherLog.d(TAG, "close cursor");
        }
        return cityId;
    }

    /**
     * Writes value into settingValue for every row whose settingKey equals key. A null key is
     * matched as the text "null".
     */
    public static void updateSettingValue(ContentResolver resolver, String value, String key) {
        ContentValues updateData = new ContentValues();
        WeatherLog.d(TAG, "value==" + value);
        updateData.put("settingValue", value);
        resolver.update(Weather.Settings.CONTENT_URI, updateData, "settingKey=?",
            new String[] { String.valueOf(key) });
    }

    /**
     * Returns settingValue of the first row for key, or null when no row matches.
     */
    public static String getSettingValue(ContentResolver resolver, String key) {
        String ret = null;
        Cursor cursor = resolver.query(Weather.Settings.CONTENT_URI, Weather.SETTING_PROJECTION,
            "settingKey=?", new String[] { String.valueOf(key) }, null);
        if (cursor != null && cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex("settingValue"));
        }
        // Runs whether or not a row matched, so the cursor is released even when null is returned.
        closeCursor(cursor);
        return ret;
    }

    /**
     * Skips null and already-closed cursors, so a query result can be passed in without checking
     * it first.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
