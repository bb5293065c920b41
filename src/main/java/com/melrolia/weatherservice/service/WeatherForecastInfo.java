/*
 * Plain string holder for one forecast day: minimum and maximum temperature, sunrise, sunset, icon
 * URI and condition text, plus a day-of-week name.
 */
package com.melrolia.weatherservice.service;

public class WeatherForecastInfo {
    /**
     * mDayOfWeek has only a setter; every other field has a getter and a setter, and all of them
     * start null.
     */
    private String mDayOfWeek;
    private String mMinTemp;
    private String mMaxTemp;
    private String mSunrise;
    private String mSunset;
    private String mIconUri;
    private String mConditionInfo;

    /**
     * Temperatures stay text, so min and max are neither compared nor validated here; a min above
     * the max is stored as given.
     */
    public String getmMinTemp( )
    {
        return mMinTemp;
    }

    public void setmMinTemp( String mMinTemp )
    {
        this.mMinTemp = mMinTemp;
    }

    public String getmMaxTemp( )
    {
        return mMaxTemp;
    }

    public void setmMaxTemp( String mMaxTemp )
    {
        this.mMaxTemp = mMaxTemp;
    }

    public void setmDayOfWeek(String dayOfWeek)
    {
        this.mDayOfWeek = dayOfWeek;
    }

    public String getmSunrise( )
    {
        return mSunrise;
    }

    public void setmSunrise( String mSunrise )
    {
        this.mSunrise = mSunrise;
    }

    public String getmSunset( )
    {
        return mSunset;
    }

    public void setmSunset( String mSunset )
    {
        this.mSunset = mSunset;
    }

    public String getmIconUri( )
    {
        return mIconUri;
    }

    public void setmIconUri( String mIconUri )
    {
        this.mIconUri = mIconUri;
    }
    public String getmConditionInfo( )
    {
        return mConditionInfo;
    }

    public void setmConditionInfo( String mConditionInfo )
    {
        this.mConditionInfo = mConditionInfo;
    }

}
