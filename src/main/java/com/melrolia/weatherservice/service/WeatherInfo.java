/*
 * Aggregates a Location, the current conditions and an ordered list of daily forecasts for one
 * city.
 */
package com.melrolia.weatherservice.service;

import java.util.ArrayList;

public class WeatherInfo
{
    private Location mLocation;
    private WeatherCurrentInfo mWeatherCurrentInfo;
    private ArrayList<WeatherForecastInfo> mWeatherForecastInfos;
    /**
     * 5 is only the list's initial capacity; more forecasts can still be added.
     */
    private int mDayCount = 5;

    /**
     * All three parts are created up front, so the getters return non-null objects unless
     * setweatherCurrentInfo is given null.
     */
    public WeatherInfo( )
    {
        mWeatherCurrentInfo = new WeatherCurrentInfo( );
        mLocation = new Location( );
        mWeatherForecastInfos = new ArrayList<WeatherForecastInfo>(mDayCount);
    }

    public Location getmLocation( )
    {
        return mLocation;
    }

    public void setweatherCurrentInfo( WeatherCurrentInfo info )
    {
        mWeatherCurrentInfo = info;
    }

    public WeatherCurrentInfo getWeatherCurrentInfo( )
    {
        return (mWeatherCurrentInfo);
    }

    /**
     * Reads index size minus one, so an empty list throws IndexOutOfBoundsException; add at least
     * one forecast first.
     */
    public WeatherForecastInfo getLastWeatherForecastInfo( )
    {
        WeatherForecastInfo info = mWeatherForecastInfos.get(getWeatherForecastInfos().size()-1);
        return info;
    }

    public  ArrayList<WeatherForecastInfo> getWeatherForecastInfos( )
    {
        return mWeatherForecastInfos;
    }

    public void clearForecastInfo( )
    {
        if(!mWeatherForecastInfos.isEmpty())
        {
            mWeatherForecastInfos.clear( );
        }
    }
}
