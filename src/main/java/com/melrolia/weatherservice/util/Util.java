/*
 * Static helpers for a timestamp string, geocoder and network checks, a character-width test and
 * trimming city names. No method keeps state, so they can be called in any order.
 */
package com.melrolia.weatherservice.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.melrolia.weatherservice.R;

import java.util.Calendar;

public class Util {
    
    public static String getUpdatedTime(){
        String updateParam = "";
        Calendar mCalendar = Calendar.getInstance();
        // The Date getters count months from zero and years from 1900, so both are shifted here to
        // give calendar values.
        int month = mCalendar.getTime().getMonth() + 1;
        int year  = mCalendar.getTime().getYear() + 1900;
        // Builds "year,month,dayOfMonth,dayOfWeek,hour,minute". getDay gives the weekday with 0
        // for Sunday.
        updateParam = year +","+month +","+mCalendar.getTime().getDate()+","+ mCalendar.getTime().getDay()
                        +","+mCalendar.getTime().getHours()+","+mCalendar.getTime().getMinutes();
        return updateParam;
    }
    
    public static boolean isHasGMS(Context cxt){
        Geocoder mGeocoder = new Geocoder(cxt);
        // The constructor never returns null, so the result depends only on Geocoder.isPresent().
        return mGeocoder != null && Geocoder.isPresent();
    }
    
    public static boolean isAllEnglishCharacter(String str){
        
        // Compares char count with the byte count in the default charset. "ab" gives 2 and 2,
        // which is true, while "é" gives 1 char but 2 UTF-8 bytes, which is false.
        return str.length()>=str.getBytes().length;
    }
    
    public static String getLocaleCountry(Context context){
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        return config.locale.getCountry();
    }
    
    public static boolean hasNoActiveNetwork(Context cxt) {
        ConnectivityManager connectivityManager = (ConnectivityManager) cxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some network is reported. checkInternetConnection also requires that it
        // is connected.
        return connectivityManager.getActiveNetworkInfo() == null;
    }
    
    public static boolean checkInternetConnection(Context cxt) {
        ConnectivityManager cm = (ConnectivityManager) cxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
    
    /**
     * Null or empty input is returned unchanged. Otherwise a name of at least 3 chars ending in
     * either resource suffix loses exactly one trailing character, whatever the suffix length. For
     * example, a 4-char match keeps its first 3 chars.
     */
    public static String operateCityName(Context context , String locationStr){
        if(locationStr != null && !TextUtils.isEmpty(locationStr)){
            int len = locationStr.length();
            System.out.println("len-->"+len);
            if(len>=3){
                if(locationStr.endsWith(context.getString(R.string.fih_weather_city_txt)) 
                        || locationStr.endsWith(context.getString(R.string.fih_weather_xian_txt))){
                    System.out.println("length bigger than 3 and end with .. or **");
                    locationStr = locationStr.substring(0, len-1);
                    System.out.println("after cut-->"+locationStr);
                }
            }
        }
        return locationStr;
    }
}
