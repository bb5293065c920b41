/*
 * Mutable holder for one city's current weather, with every value kept as a string that starts
 * null until set.
 */
package com.melrolia.weatherservice.service;

public class WeatherCurrentInfo {
    /**
     * Only mCityAccuLogoUrl, mIconURL, mCondition, mWind and mTemperature have setters; the other
     * fields keep their initial null or false values.
     */
    private String mDayofWeek = null;
    private String mIconURL = null;
    private String mCondition = null;
    private String mWind = null;
    private String mHumidity = null;
    private String mTemperature = null;
    private String mHighTemperature = null;
    private String mLowTemperature = null;
    private String mCurrentWeather = null; 
    private String mIssue_date = null; 
    private String mForecast_date = null; 
    private boolean mCityExisted = false;
    private String mCityAccuLogoUrl = null;

    public void setmCityAccuLogoUrl(String url) {
        mCityAccuLogoUrl = url;
    }

    public String getIconURL( )
    {
        return mIconURL;

    }

    public void setIconURL( String iconURL )
    {
        mIconURL = iconURL;

    }

    public String getCondition( )
    {
        return mCondition;

    }

    public void setCondition( String condition )
    {
        mCondition = condition;

    }

    public String getWindCondition( )
    {
        return mWind;

    }

    public void setWindCondition( String windCondition )
    {
        mWind = windCondition;

    }

    /**
     * Temperature is kept as text, with no numeric or unit conversion in this class.
     */
    public String getmTemperature( )
    {
        return mTemperature;
    }

    public void setmTemperature( String mTemper )
    {
        mTemperature = mTemper;

    }

}
