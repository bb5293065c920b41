/*
 * Keeps weather data for the user's cities current by running as a foreground service that reacts
 * to action intents, repeating alarms and location callbacks. handleCommand dispatches started
 * intents. Location searches go through a FihLocation provider or a Geocoder thread, and refreshes
 * go to WeatherGetData; fetched WeatherInfo lists arrive in onSuccess and are written to the
 * weather provider as a delete-then-insert batch per city. mLocationHandler carries work from
 * background threads to the service's thread, and bound clients register through mMessenger to
 * receive the located city. Outcomes are broadcast as status codes picked from three static flags
 * on WeatherIntentReceiver, and each status broadcast resets all three flags.
 */
package com.melrolia.weatherservice.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.melrolia.weatherservice.R;
import com.melrolia.weatherservice.location.BaiduLocation;
import com.melrolia.weatherservice.location.FihLocation;
import com.melrolia.weatherservice.location.FihLocationListener;
import com.melrolia.weatherservice.location.GoogleLocation;
import com.melrolia.weatherservice.util.AccuWeatherHandler;
import com.melrolia.weatherservice.util.CursorUtil;
import com.melrolia.weatherservice.util.Util;
import com.melrolia.weatherservice.util.WeatherGetData;
import com.melrolia.weatherservice.util.WeatherLog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so the location provider reports through
 * onLocationedComplement and onLocationedFailed, and the weather fetch reports through onSuccess
 * and onException.
 */
public class UpdateService extends Service implements FihLocationListener,HttpTaskListener
{

    /**
     * Static so the static helpers sendWeatherCityQueryResult and UpdateStatusFeedback can
     * broadcast; it is set in onCreate, so those helpers need the service to have been created
     * first.
     */
    private static Context mContext;
    private AlarmManager alarmManager;
    /**
     * Repeating-alarm PendingIntents for refresh-all and location search; both are rebuilt on each
     * scheduling, and cancel always uses the latest pair.
     */
    private PendingIntent mSender;
    private PendingIntent mLocationSender;
    /**
     * Reply channel stored when a client sends message 3; while it is null, onLocationComplete has
     * nobody to tell.
     */
    private Messenger mClientMessenger;
    /**
     * City from the last REFRESH_CURRENT_CITY intent, compared case-insensitively with the next
     * one to delay repeats.
     */
    private String mCity = "";
    /**
     * Consecutive Geocoder misses; written from geocoder threads and reset to 0 only on a hit.
     */
    private int mRetryLocation = 0;
    public static String[] CNCITYNAME_PRJ = new String[] {"cityName"};
    private FihLocation  mFihLocation = null;
    private int frequenceTime = 0 ;
    /**
     * Current schedule in hours, where 0 means no alarms; loaded as a float in onCreate and later
     * replaced by the whole-hour value from handleUpdateFreqenceForSetting.
     */
    private float mUpdateFrequency ;
    private ContentResolver mContentResolver = null;
    /**
     * Its binder is what onBind returns; incoming client messages are handled by IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());  
    
    @Override
    public void onCreate() {
        // The service runs in the foreground under id 1001 with an empty notification carrying the
        // foreground-service flag.
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1001, notification);

        WeatherLog.d("WeatherService","UpdateService:onCreate()");
        mContext = this;
        mContentResolver = mContext.getContentResolver();

        
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The setting holds the interval in hours as text; a missing or unparseable value leaves
        // 0, and doDefaultRefresh then schedules nothing.
        String updatetime = CursorUtil.getSettingValue(mContentResolver,"updateFre");
        WeatherLog.d("WeatherService", "updatetime==" + updatetime);
        try {
            if (updatetime != null) {
                mUpdateFrequency = Float.parseFloat(updatetime);
            }else{
                mUpdateFrequency =0; 
            }
        } catch (NumberFormatException e) {
            mUpdateFrequency = 0;
            WeatherLog.e("WeatherService", "happen numformat exception");
        }
        
        // Must follow the frequency load, because doDefaultRefresh reads mUpdateFrequency.
        doDefaultRefresh();
        synchronized(mObject){
            
        }
    }

    /**
     * Schedules two RTC alarms with equal start and period that restart this service with the
     * refresh-all and location-search actions. For 2 hours: interval 7,200,000 ms, first firing
     * 7,200,000 ms from now, then every 7,140,000 ms, since the period is one minute shorter. For
     * 0.5 hours: 1,800,000 and 1,740,000 ms. RTC alarms do not wake the device; they fire once it
     * is awake.
     */
    private void doDefaultRefresh() {
        WeatherLog.e("WeatherService", "doDefaultRefresh()");
        Intent intent = new Intent("com.melrolia.action.REFRESH_ALL_CITY_WEATHER").setClass(this, UpdateService.class);
        Intent locationIntent = new Intent("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY").setClass(this, UpdateService.class);
        WeatherLog.e("WeatherService", "" + mUpdateFrequency);
        // update frequency is stored in hours
        long interval = (long) (mUpdateFrequency * 3600 * 1000);
        
        if (interval > 0) {
            WeatherLog.d("WeatherService", "doDefaultRefresh-->i >0");
            long startTime = System.currentTimeMillis() + interval;
            
            // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent with request code 0,
            // so only the newest pair stays live; the two intents differ by action and do not
            // replace each other.
            mLocationSender = PendingIntent.getService(mContext, 0, locationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mSender = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            
            alarmManager.setRepeating(AlarmManager.RTC, startTime, interval - (1000 * 60), mLocationSender);   
            alarmManager.setRepeating(AlarmManager.RTC, startTime, interval - (1000 * 60), mSender);
        }
    }

    /**
     * START_STICKY lets the system restart the service after killing it, possibly with a null
     * intent, which handleCommand returns on.
     */
    public int onStartCommand(Intent intent, int flags, int startId){
        WeatherLog.d("WeatherService", "OnStartCommamnd((*****");
        handleCommand(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        
        // Clients bind to obtain this Messenger and register for location results by sending
        // message 3 with replyTo set.
        return mMessenger.getBinder();
    }

    /**
     * Connectivity is checked before the action is looked at, so while offline every action,
     * UPDATE_FREQUENCY included, is dropped and UpdateStatus(false) reports failure for whichever
     * flags remain set from earlier requests. The three refresh-style actions set their
     * WeatherIntentReceiver flag first so a later UpdateStatus call knows which status codes to
     * send. Unknown actions do nothing.
     */
    private void handleCommand(Intent intent) {

        // Starts empty so the equals checks below work when the intent has no action.
        String action = "";
        WeatherLog.d("WeatherService", "handleCommand() before...");

        if (intent == null) {
            WeatherLog.d("WeatherView", "intent == null ");
            return;
        }
        
        WeatherLog.d("WeatherService", "handleCommand() after...");
        if (intent.getAction() != null) {
            action = intent.getAction();
            WeatherLog.d("WeatherService", "##handleCommand##" + action);
        }
        Bundle extras = intent.getExtras();
        if (Util.checkInternetConnection(mContext)) {
            if (action.equals("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY")) {

                WeatherLog.d("WeatherService", "##handleCommand##" + "com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
                // The flag makes UpdateStatus send 11 or 10 for this search and lets
                // onLocationedFailed restart the provider after a failure.
                WeatherIntentReceiver.isAutoSearchCurrentCity = true;
                WeatherLog.d("WeatherService", "Search current city ");
                synchronized (mObject) {
                    registLocation();
                }

            } else if (action.equals("com.melrolia.action.UPDATE_FREQUENCY")) {
                WeatherLog.d("WeatherIntentHandler", "Received intent:"
                        + "com.melrolia.action.UPDATE_FREQUENCY"
                        + ", "
                        + "update_frequency"
                        + " = "
                        + (extras != null ? (!extras.getString("update_frequency", "").isEmpty() ? extras
                                .getString("update_frequency") : "empty") : "null"));

                if (extras != null) {
                    WeatherLog.d("WeatherService", "extras != null " + extras.isEmpty());
                    // The value goes through as given; a null string fails Integer.parseInt with
                    // NumberFormatException, so it is treated as 1 hour.
                    if (extras.containsKey("update_frequency")) {
                        WeatherLog.d("WeatherService", "####" + extras.getString("update_frequency"));
                        handleUpdateFreqenceForSetting(extras.getString("update_frequency"));
                    }
                }

            } else if (action.equals("com.melrolia.action.REFRESH_CURRENT_CITY")) {

                WeatherIntentReceiver.isRefreshCurrentCity = true;
                WeatherLog.d("WeatherService", "##handleCommand##" + "com.melrolia.action.REFRESH_CURRENT_CITY");
                // Without extras or the key, an empty name is still queued for fetching.
                String cityName = extras != null ? extras.getString("city_name", "") : "";
                WeatherLog.d("WeatherService", "KEY_REFRESH_CURRENT_CITY:" + cityName);
                // Any queued message carrying this same object is removed before the new one is
                // queued. Repeats are delayed: "Paris" followed by "paris" waits 3000 ms, while a
                // different city is sent at once.
                Message msg = Message.obtain(mLocationHandler, MSG_LOCATION_RECEIVED, cityName);
                mLocationHandler.removeMessages(MSG_LOCATION_RECEIVED, cityName);
                // a repeated request for the same city is delayed
                if (mCity.equalsIgnoreCase(cityName)) {
                    mLocationHandler.sendMessageDelayed(msg, 3000);
                } else {
                    mLocationHandler.sendMessage(msg);
                }
                mCity = cityName;

            } else if (action.equals("com.melrolia.action.REFRESH_ALL_CITY_WEATHER")) {

                WeatherIntentReceiver.isRefreshAllCityWeather = true;
                WeatherLog.d("WeatherService", "##handleCommand##" + "com.melrolia.action.REFRESH_ALL_CITY_WEATHER");
                WeatherLog.e("WeatherService", "intent.containsKey(KEY_REFRESH_ALL_CITY_WEATHER)");
                // Names come from every selected-city row, including the automatically located
                // one.
                ArrayList<String> c = getAllCityName();
                for (int i = 0; i < c.size(); i++) {
                    String sCity = c.get(i);
                    // Names equal to "Current city" are taken out so that entry is not fetched by
                    // name.
                    if (sCity != null && sCity.equals("Current city")) {
                        c.remove(i);
                    }
                }
                // WeatherGetData.execute takes varargs, so the names are copied into an array.
                String[] array = new String[c.size()];
                for (int i = 0; i < c.size(); i++) {
                    array[i] = c.get(i);
                }
                // The fetch runs only when Util.hasNoActiveNetwork returns false. Otherwise setting
                // "isnotRefreshall" is set to "true" and nothing is fetched.
                if (!Util.hasNoActiveNetwork(mContext)) {
                    WeatherLog.d("WeatherService", "validate network");
                    // This service is passed as the listener, and onSuccess is where fetched
                    // WeatherInfo lists are stored.
                    WeatherGetData threadObj = new WeatherGetData(1, UpdateService.this,mContext);
                    threadObj.execute(array);
                } else {
                    CursorUtil.updateSettingValue(mContentResolver, "true", "isnotRefreshall");
                }
                if ( c != null) {
                    c.clear();
                }

            } else if (action.equals("com.melrolia.action.CITY_QUERY")) {

                // A missing "city_name" key makes getString return null, so isEmpty throws, the
                // NullPointerException is logged and no query runs; an empty name is searched as
                // "empty", and missing extras as "null".
                try {
                    String cityKeyWordsTemp = "";
                    if (extras != null) {
                        cityKeyWordsTemp = (!extras.getString("city_name").isEmpty() ? extras
                                .getString("city_name") : "empty");
                    } else {
                        cityKeyWordsTemp = "null";
                    }
                    WeatherLog.d("WeatherIntentHandler", "Received intent:" + "com.melrolia.action.CITY_QUERY" + ", "
                            + "city_name" + " = " + cityKeyWordsTemp);
                    // The keyword goes through a field because mTask takes no arguments; the query
                    // then runs on its own thread named "QueryCity", not on the thread that
                    // delivers intents.
                    cityKeyWords = cityKeyWordsTemp;
                    Thread thread = new Thread(null,mTask,"QueryCity");
                    thread.start();
                } catch (NullPointerException e) {
                    WeatherLog.e("WeatherService", "WeatherSeavice received null city name!");
                }

            } else if (action.equals("com.melrolia.action.SERVICE_READY")) {

                WeatherLog.d("WeatherService", "##handleCommand##" + "com.melrolia.action.SERVICE_READY");

            }
        } else {
            WeatherLog.d("WeatherService", "No network!!");
            UpdateStatus(false);
        }
    }

    /**
     * Written in handleCommand before the thread starts, which makes it visible to the query
     * thread; cleared after a successful query.
     */
    private String cityKeyWords = null;
    private Runnable mTask = new Runnable() {  
        public void run() {
            if (cityKeyWords != null) {
                startWeatherCityQuery(cityKeyWords);               
            }
        }
    };

    /**
     * Runs on the query thread. If queryForZip reports success, the handler's lists replace the
     * empty ones and are logged; otherwise the lists stay empty and cityKeyWords keeps its value.
     * The result broadcast is sent in either case, so a failed query yields arrays holding just
     * "null".
     */
    private void startWeatherCityQuery(String cityName) {
        String result = "";
        ArrayList<String> mTempCityNameList = new ArrayList<String>();
        ArrayList<String> mTempAdminAreaList = new ArrayList<String>();
        ArrayList<String> mTempCountryList = new ArrayList<String>();
        ArrayList<String> mTempCityIdList = new ArrayList<String>();
   
       
        AccuWeatherHandler accuWeatherHandler = new AccuWeatherHandler(mContext);
        boolean done = accuWeatherHandler.queryForZip(cityName);
       
        if(done) {
            mTempCityNameList = accuWeatherHandler.getmCityNameList();
            mTempAdminAreaList = accuWeatherHandler.getmAdminAreaList();
            mTempCountryList = accuWeatherHandler.getmCoutryList();
            mTempCityIdList = accuWeatherHandler.getmCityIdList();
            
            // The log line is built only when the name, area and country lists have equal sizes.
            if (mTempCityNameList.size()==mTempAdminAreaList.size() && mTempAdminAreaList.size()==mTempCountryList.size()) {
                for (int i = 0; i < mTempCityNameList.size(); i++){
                    result += "["+mTempCityNameList.get(i)+", "+mTempAdminAreaList.get(i)+", "+mTempCountryList.get(i)+", "+mTempCityIdList.get(i)+"] ";
                }
                WeatherLog.d("WeatherService", "City search result(Accu): "+result);
            }            
            cityKeyWords = null;
         }
        sendWeatherCityQueryResult(mTempCityNameList, mTempAdminAreaList, mTempCountryList, mTempCityIdList);           
    }
    /**
     * Broadcasts one CITY_QUERY_RESULT intent with four parallel arrays; an empty list becomes the
     * one-element array {"null"}, so zero matches yields city_list = {"null"} and likewise for the
     * others.
     */
    public static void sendWeatherCityQueryResult(ArrayList<String> sCityNameList,ArrayList<String> sAdminAreaList,ArrayList<String> sCountryList,ArrayList<String> sCityIdList){
        String[] array = {"null"};

        Intent cityQueryIntent = new Intent("com.melrolia.action.CITY_QUERY_RESULT");
        Bundle cityListBundle = new Bundle();
        cityListBundle.putStringArray("city_list", (sCityNameList.size() > 0 ? sCityNameList.toArray(new String[sCityNameList.size()]) : array));
        cityListBundle.putStringArray("city_area_list", (sAdminAreaList.size() > 0 ? sAdminAreaList.toArray(new String[sAdminAreaList.size()]) : array));
        cityListBundle.putStringArray("city_country_list", (sCountryList.size() > 0 ? sCountryList.toArray(new String[sCountryList.size()]) : array));
        cityListBundle.putStringArray("city_id_list", (sCityIdList.size() > 0 ? sCityIdList.toArray(new String[sCityIdList.size()]) : array));

        cityQueryIntent.putExtras(cityListBundle);
        mContext.sendBroadcast(cityQueryIntent);
        
    }


    /**
     * An existing provider is stopped and restarted as the same instance; otherwise one is
     * created. If creation fails the field stays null, nothing starts and no location callback
     * follows.
     */
    public void registLocation() {
        if (mFihLocation != null) {
            mFihLocation.stopLocation();
        } else {
            mFihLocation = getBaseLocationServer();
        }
        if (mFihLocation != null) {
            mFihLocation.startLocation();
        }
    }

    /**
     * Stops updates but keeps the instance so registLocation can restart it.
     */
    public void unregistLocation() {
        if (mFihLocation != null) {
            mFihLocation.stopLocation();
        }
    }

    /**
     * what codes for mLocationHandler: a geocoded address, a city or coordinates to fetch, and a
     * geocoding retry.
     */
    private static final int MSG_GEOCODER_RECEIVED = 0;
    private static final int MSG_LOCATION_RECEIVED = 1;
    private static final int MSG_GEOCODER = 2;
    /**
     * Lock held by handleCommand while the provider is restarted.
     */
    private Object mObject = new Object();
    
    /**
     * Reverse-geocodes on a new thread. On a hit it wraps the Location and addresses in
     * MyLocation, queues MSG_GEOCODER_RECEIVED 1000 ms later and resets the retry count. On a miss
     * or IOException it queues MSG_GEOCODER with the same Location 3000 ms later, calling this
     * method again. Counts 0 to 9 allow a retry, so ten retries follow a run of misses; after
     * that, later calls get none until a hit resets the count. A null Location returns at once.
     */
    private void startToLocationCity(Location tempLocation) {
        WeatherLog.d("WeatherService", "********* startToLocationCity!!");
        if (tempLocation != null) {
            WeatherLog.d("WeatherService", "tempLocation!!");
        } else {
            WeatherLog.d("WeatherService", "init mMyPos is null (0,0)");
            return;
        }

        boolean isLocChanged = true;

        Thread thread = new Thread() {
            List<Address> mListAddress = null;
            // The Geocoder is built when the thread object is created, on the calling thread.
            Geocoder mGeocoder = new Geocoder(mContext);

            public void run() {

                WeatherLog.d("WeatherService", "Start to geocoder getFromLocation by titude");
                try {
                    // maxResults is 1, so the list has at most one address.
                    mListAddress = mGeocoder.getFromLocation(tempLocation.getLatitude(),
                            tempLocation.getLongitude(), 1);

                } catch (IOException e) {
                    WeatherLog.d("WeatherService", "getFromLocationException" + e.getMessage());
                }

                if (mListAddress != null && !mListAddress.isEmpty()) {
                    WeatherLog.d("WeatherService", "mListAddress" + mListAddress.size());
                    MyLocation mylocation = new MyLocation(tempLocation, mListAddress);
                    Message msg = Message.obtain(mLocationHandler, MSG_GEOCODER_RECEIVED, mylocation);
                    mLocationHandler.removeMessages(MSG_GEOCODER_RECEIVED, mylocation);
                    mLocationHandler.sendMessageDelayed(msg, 1000);
                    mRetryLocation = 0;
                } else {
                    WeatherLog.d("WeatherService", "mListAddress null");
                    // retry the geocoder lookup a limited number of times
                    if (mRetryLocation < 10){
                        Message msg = Message.obtain(mLocationHandler, MSG_GEOCODER, tempLocation);
                        mLocationHandler.removeMessages(MSG_GEOCODER, tempLocation);
                        mLocationHandler.sendMessageDelayed(msg, 3000);
                        mRetryLocation++;
                    }
                }
                super.run();
            }
        };

        thread.start();

        WeatherLog.d("WeatherService", "Location change status:" + isLocChanged);
        if (isLocChanged) {
            WeatherLog.d("WeatherService", "Location has changed,start to refresh weather info");
        }
    }

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that creates the
     * service; messages posted from geocoder threads are handled there.
     */
    Handler mLocationHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GEOCODER_RECEIVED:
                    MyLocation mylocation = (MyLocation) msg.obj;
                    parseLocation(mylocation);
                    break;
                case MSG_LOCATION_RECEIVED:
                    String tempCity = (String) msg.obj;
                    // msg.obj is a city name from REFRESH_CURRENT_CITY or a "lat,long" string from
                    // onLocationComplete.
                    WeatherGetData threadObject = new WeatherGetData(1, UpdateService.this,mContext);
                    threadObject.execute(tempCity);
                    break;
                case MSG_GEOCODER:
                    Location location = (Location)msg.obj;
                    // Retry queued by startToLocationCity after a Geocoder miss.
                    startToLocationCity(location);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Uses the first address and goes on only when locality and country name are both non-empty.
     * Coordinates become integer micro-degrees: 31.25 gives 31250000 and -122.5 gives -122500000,
     * joined as "31250000,-122500000". intValue drops the fraction, and new BigDecimal(double)
     * keeps the exact binary value, so a coordinate stored just below its decimal form can come
     * out one lower.
     */
    public void parseLocation(MyLocation mylocation) {
        WeatherLog.d("WeatherService", "parseLocation=");
        List<Address> list = mylocation.getAddress();

        if (list != null && !list.isEmpty()) {
            Address mAddress = list.get(0);
            String mCountryName = mAddress.getCountryName();
            String mLocality = mAddress.getLocality();
            WeatherLog.d("WeatherService", "mLocality=" + mLocality);
            if (mLocality != null && mCountryName != null && mLocality.length() != 0 && mCountryName.length() != 0) {
                Location location = mylocation.getLocation();
                BigDecimal latitude = new BigDecimal(location.getLatitude()).scaleByPowerOfTen(6);
                BigDecimal longitude = new BigDecimal(location.getLongitude()).scaleByPowerOfTen(6);
                String mCurrentTude = latitude.intValue() + "," + longitude.intValue();
                onLocationComplete(mLocality,mCurrentTude);
                WeatherLog.d("WeatherService", "mCountryName=" + mCountryName);

            }
        }
    }

    @Override
    public void onDestroy() {
        // Only location updates stop here; the repeating alarms stay scheduled and keep restarting
        // the service.
        super.onDestroy();

        unregistLocation();

    }

    
    /**
     * Collects the value at column index 2 of each row of Weather.SELECTEDCITIES_PROJECTION. A
     * null cursor or no rows gives an empty list.
     */
    public ArrayList<String> getAllCityName() {

        ArrayList<String> listCity = new ArrayList<String>();
        WeatherLog.d("WeatherService", "getAllCityName;");
        Cursor c = mContentResolver.query(Weather.SelectedCities.CONTENT_URI, Weather.SELECTEDCITIES_PROJECTION, null,
                null, null);
        WeatherLog.d("WeatherService", "getAllCityName 1:" + c);
        if (c != null && c.moveToFirst()) {

            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                WeatherLog.d("WeatherService", "CityNAME;" + c.getString(2));
                listCity.add(c.getString(2));
            }
        }
        
        CursorUtil.closeCursor(c);

        return listCity;
    }
    
    /**
     * Each entry is written separately, and a failed write reports failure without stopping the
     * rest. An empty list reports failure. Forecast data is cleared after each write,
     * and the list is cleared at the end.
     */
    @Override   
      public void onSuccess(int id, ArrayList<WeatherInfo> arrayValues) {
          int i = 0;
          WeatherLog.d("SharpWidget","onSuccess id=="+id);
          if(arrayValues != null){
              WeatherLog.e("WeatherService", "size = " + arrayValues.size());
          }
          if (arrayValues.size() == 0) {
              // refresh all city failed
              UpdateStatus(false); 
          }
          WeatherInfo wi = null;
          // Each WeatherInfo gets its own batch, so an exception from one entry does not stop the
          // remaining entries.
          for (i = 0; i < arrayValues.size(); i++) {
                try {
                    wi = arrayValues.get(i);
                    insertOrUpdateDB(wi, mContentResolver);                
                } catch (RemoteException e) {
                    UpdateStatus(false);
                } catch (OperationApplicationException e) {
                    UpdateStatus(false);
                }finally{
                    // Runs after every entry, whether or not its write threw.
                    if(wi != null){
                        wi.clearForecastInfo();
                        wi = null;
                    }
                }            
          }
          if (arrayValues != null) {
              arrayValues.clear();
          }
    }
    /**
     * Chooses by number of forecast days. Below 1, failure is notified and nothing is written. At
     * exactly 4, writing needs a non-empty day-1 minimum, or the day-0 minimum if reading day 1
     * throws. Other counts are padded with day 0 and written: 1, 2 and 3 all become 4, and counts
     * above 4 gain one copy. A null English name writes nothing and reports nothing. Success sends
     * UpdateStatus(true), then the success URI.
     */
    private void insertOrUpdateDB(WeatherInfo weatherInfo,ContentResolver cr) throws RemoteException, OperationApplicationException {
        
        WeatherLog.e("WeatherService", "insertOrUpdateDB");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        
        if(weatherInfo != null){
            String city = weatherInfo.getmLocation().getmEngLocationName(); //english    
            WeatherLog.d("WeatherService", "city=" + city);
            if (city != null) {
                int count = weatherInfo.getWeatherForecastInfos().size();
                WeatherLog.e("WeatherService", "count=" + count);
                if(count <1){
                    mContentResolver.notifyChange(Weather.Conditions.CONDITION_URI_UPDATE_FAIL,null);
                    UpdateStatus(false);
                }else if(count == 4){
                    String strflag = null;
                    try {
                        strflag = weatherInfo.getWeatherForecastInfos().get(1).getmMinTemp();
                    } catch (Exception e) {
                        strflag = weatherInfo.getWeatherForecastInfos().get(0).getmMinTemp();
                        WeatherLog.e("WeatherService", "count=" + count);
                    }   
                    WeatherLog.e("WeatherService", "strflag==" + strflag);
                    if(strflag != null && !strflag.equals("")){
                        // Quotes in the name are doubled: "Val d'Or" becomes engName='Val d''Or'.
                        // The found id goes to doUpdateOrInsert, and insertConditions handles an
                        // id of -1 separately.
                        String selection = "engName" + "='" + city.replace("'", "''") +"'";
                        int id = CursorUtil.getCityId(Weather.SelectedCities.CONTENT_URI,mContentResolver,selection);
                        doUpdateOrInsert(weatherInfo,0,batch,id);                
                        // Operations run in list order, delete first, then the inserts; a
                        // RemoteException or OperationApplicationException propagates to
                        // onSuccess, which reports failure.
                        mContentResolver.applyBatch("com.melrolia.providers.weather", batch);
                        WeatherLog.d("WeatherService", "notify update success");
                        UpdateStatus(true);
                        mContentResolver.notifyChange(Weather.Conditions.CONDITION_URI_UPDATE_SUCCESS,null);
                    }else{
                        WeatherLog.d("WeatherService", "notify update fail");
                        UpdateStatus(false);
                        mContentResolver.notifyChange(Weather.Conditions.CONDITION_URI_UPDATE_FAIL,null);
                    }
                    
                }else{
                    // pad the forecast list with the first day
                    WeatherLog.d("WeatherService", "add some getWeatherForecastInfos count"+count);
                    if(1 == count){
                        // Each add appends a reference to the day-0 object itself, so padded days
                        // share one instance with day 0.
                        weatherInfo.getWeatherForecastInfos().add(weatherInfo.getWeatherForecastInfos().get(0));
                        weatherInfo.getWeatherForecastInfos().add(weatherInfo.getWeatherForecastInfos().get(0));
                        weatherInfo.getWeatherForecastInfos().add(weatherInfo.getWeatherForecastInfos().get(0));
                    }else if(2 == count){  
                        weatherInfo.getWeatherForecastInfos().add(weatherInfo.getWeatherForecastInfos().get(0));
                        weatherInfo.getWeatherForecastInfos().add(weatherInfo.getWeatherForecastInfos().get(0));
                    }else{
                        weatherInfo.getWeatherForecastInfos().add(weatherInfo.getWeatherForecastInfos().get(0));
                    }
                    // Same write steps as the four-day branch, without the minimum-temperature
                    // check.
                    String selection = "engName" + "='" + city.replace("'", "''") +"'";
                    int id = CursorUtil.getCityId(Weather.SelectedCities.CONTENT_URI,mContentResolver,selection);
                    doUpdateOrInsert(weatherInfo,0,batch,id);                
                    mContentResolver.applyBatch("com.melrolia.providers.weather", batch);
                    WeatherLog.d("WeatherService", "notify update success");
                    UpdateStatus(true);
                    mContentResolver.notifyChange(Weather.Conditions.CONDITION_URI_UPDATE_SUCCESS,null);
                }
                
            }
        }else{
            WeatherLog.d("WeatherService", "weatherinfo == null");
            // Sends status 10 directly instead of through UpdateStatus, which also clears all
            // three flags.
            UpdateStatusFeedback(10);
            mContentResolver.notifyChange(Weather.Conditions.CONDITION_URI_UPDATE_FAIL,null);
        }          
        if (batch != null) {
            batch.clear();
        }
    }
    
    /**
     * Appends condition rows to the batch. Day 0 merges current conditions with the first forecast
     * day; days 1 to n-1 come from the forecast alone. With id -1 the cityId is back-referenced to
     * batch operation ref; otherwise the cityId column is set to id. values is cleared before each
     * forecast row, so day-0-only fields such as currentDegree, windCondition and updateTime are
     * not carried into later rows.
     */
    private void insertConditions(WeatherInfo weatherInfo,ContentValues values,int ref ,ArrayList<ContentProviderOperation> batch,int id) {              
        // When Util.isHasGMS returns true, the condition is stored as received. Otherwise it is
        // stored as the localized text from getConditionText.
        if(Util.isHasGMS(mContext)){
            values.put("condition", weatherInfo.getWeatherCurrentInfo().getCondition());
        }else{
            values.put("condition", getConditionText(weatherInfo.getWeatherCurrentInfo().getCondition()));
        }  
        values.put("imgIcon", weatherInfo.getWeatherCurrentInfo().getIconURL());
        values.put("windCondition", weatherInfo.getWeatherCurrentInfo().getWindCondition());
        values.put("updateTime", Util.getUpdatedTime());
            if (weatherInfo.getWeatherForecastInfos().size() > 0) {
                                
                float minValue = 0.0f;
                float maxValue = 0.0f;
                float currentDegreeFloat = 0f;
                String minTemp = weatherInfo.getWeatherForecastInfos().get(0).getmMinTemp();
                String maxTemp = weatherInfo.getWeatherForecastInfos().get(0).getmMaxTemp();
                String strcurrentDegree = weatherInfo.getWeatherCurrentInfo().getmTemperature();
                WeatherLog.d("WeatherService", "insertConditions currentDegree = " + strcurrentDegree);
              
                String mSunrise = weatherInfo.getWeatherForecastInfos().get(0).getmSunrise();
                String mSunset = weatherInfo.getWeatherForecastInfos().get(0).getmSunset();
                values.put("lowDegree", minTemp);
                values.put("highDegree", maxTemp);
                values.put("sunrise", mSunrise);
                values.put("sunset", mSunset);                
                
                // without a current temperature, use the mean of the day's low and high
                if (strcurrentDegree != null) {
                    if (!strcurrentDegree.equals("")) {
                        WeatherLog.d("WeatherService", "insertConditions currentDegree 1= " + strcurrentDegree);
                        values.put("currentDegree", strcurrentDegree);
                    } else {
                        try {
                            minValue = Float.parseFloat(minTemp);
                            maxValue = Float.parseFloat(maxTemp);
                            // Example: "18" and "25" give 21.5, stored as "21.5". A non-numeric
                            // bound throws, and the row is stored without currentDegree.
                            currentDegreeFloat = (minValue + maxValue) / 2;
                            values.put("currentDegree",
                                    String.valueOf(currentDegreeFloat));
                            WeatherLog.d("WeatherService", "insertConditions currentDegree 2=="
                                    + String.valueOf(currentDegreeFloat));
                        } catch (Exception e) {
                            WeatherLog.e("WeatherService", e.getMessage());
                        }

                    }
                } else {
                    // Same mean as above; a null and an empty current temperature are treated
                    // alike.
                    try {
                        minValue = Float.parseFloat(minTemp);
                        maxValue = Float.parseFloat(maxTemp);
                        currentDegreeFloat = (minValue + maxValue) / 2;
                        WeatherLog.d("WeatherService", "insertConditions currentDegree 3=="
                                + String.valueOf(currentDegreeFloat));
                        values.put("currentDegree",
                                String.valueOf(currentDegreeFloat));

                    } catch (Exception e) {
                        WeatherLog.e("WeatherService", "Exception:" + e.getMessage());
                    }
                }
            }      
         
        values.put("dayIndex", 0);
        WeatherLog.v("WeatherService", "id==" + id);
        // With id -1, cityId is taken from the result of batch operation ref, filled in when the
        // batch is applied.
        if (id == -1) {
            batch.add(ContentProviderOperation.newInsert(Weather.Conditions.CONTENT_URI)
                    .withValues(values)
                    .withValueBackReference("cityId", ref)
                    .build());
        } else {
            values.put("cityId", id);
            batch.add(ContentProviderOperation.newInsert(Weather.Conditions.CONTENT_URI)
                    .withValues(values).build());
        }

        // The count includes padded copies, so a four-day list adds forecast rows for days 1 to 3.
        int count = weatherInfo.getWeatherForecastInfos().size();
        WeatherLog.v("WeatherService", "count=====" + count);
        for (int i = 1; i < count; i++) {
            values.clear();
            values.put("dayIndex", i);
            values.put("highDegree", weatherInfo.getWeatherForecastInfos().get(i).getmMaxTemp());
            
            if(Util.isHasGMS(mContext)){
                // Forecast conditions follow the same Util.isHasGMS rule as day 0.
                values.put("condition", weatherInfo.getWeatherForecastInfos().get(i).getmConditionInfo());
            }else{
                values.put("condition", getConditionText(weatherInfo.getWeatherForecastInfos().get(i).getmConditionInfo()));
            }      
            
            values.put("lowDegree", weatherInfo.getWeatherForecastInfos().get(i).getmMinTemp());
            values.put("sunrise", weatherInfo.getWeatherForecastInfos().get(i).getmSunrise());
            values.put("sunset", weatherInfo.getWeatherForecastInfos().get(i).getmSunset());
            values.put("imgIcon", weatherInfo.getWeatherForecastInfos().get(i).getmIconUri());
            WeatherLog.d("WeatherService", "id--->" + id + ",op==" + ref);
            if(id == -1){
                batch.add(ContentProviderOperation.newInsert(Weather.Conditions.CONTENT_URI)
                        .withValueBackReference("cityId", ref)
                        .withValues(values)
                        .build());
            }else{
                values.put("cityId", id);
                batch.add(ContentProviderOperation.newInsert(Weather.Conditions.CONTENT_URI)
                        .withValues(values).build());
            }
            
        }
    }
  
    /**
     * The batch starts with a delete of every Conditions row whose cityId matches id, for example
     * cityId='5', followed by the fresh inserts. Once applyBatch succeeds the city holds only the
     * new rows. ref 0 points at that delete, the first operation in the batch.
     */
    private void doUpdateOrInsert(WeatherInfo weatherInfo, int ref,
            ArrayList<ContentProviderOperation> batch, int id) {
        WeatherLog.v("WeatherService", "do update condtion");
        ContentValues values = new ContentValues();
        WeatherLog.d("WeatherService", "id="+id);
        batch.add(ContentProviderOperation.newDelete(Weather.Conditions.CONTENT_URI)
                .withSelection("cityId" + "='" + id + "'", null).build());
        insertConditions(weatherInfo, values, 0, batch, id);
    }
    
    
    @Override
    public void onException(int id) {
        // Fetch failures are only logged; no status is broadcast, so the flags stay set until a
        // later report.
        WeatherLog.d("WeatherService", "omException id=="+id);
    }

    /**
     * Parses whole hours, and any non-numeric text counts as 1. A value of 0 cancels both alarms
     * and is saved to setting "updateFre". A changed value replaces the schedule, and when it is
     * positive it is saved there too.
     */
    private void handleUpdateFreqenceForSetting(String str)
    {
        try {
            // Non-integer text such as "1.5" or "abc" throws and becomes 1.
            frequenceTime = Integer.parseInt(str);

        } catch (NumberFormatException e) {
            frequenceTime = 1;
        }
        // Zero cancels both alarms whatever the old value was; the comparison below then stores 0
        // in mUpdateFrequency without rescheduling.
        if(frequenceTime == 0){
            WeatherLog.d("WeatherService", "handleUpdateFreqenceForSetting(String str):delay_time == 0");
            alarmManager.cancel(mSender);
            alarmManager.cancel(mLocationSender);
            CursorUtil.updateSettingValue(mContentResolver, "0", "updateFre");
        }

        WeatherLog.d("WeatherService", mUpdateFrequency + ";" + frequenceTime);

                // Example with old value 2 and new "3": both alarms are cancelled,
                // mUpdateFrequency becomes 3, and new alarms fire first after 10,800,000 ms, then
                // every 10,740,000 ms. With old value 0 there is nothing to cancel. An unchanged
                // value leaves the schedule alone.
                if (mUpdateFrequency != frequenceTime) {
                    if (mUpdateFrequency != 0) {
                        WeatherLog.d("WeatherService", "handleUpdateFreqenceForSetting(String str):last_delay_time!=delay_time");
                        if(mUpdateFrequency != frequenceTime)
                        {
                            alarmManager.cancel(mSender);
                            alarmManager.cancel(mLocationSender);
                            
                        }
                    }
                    mUpdateFrequency = frequenceTime;
                       if (frequenceTime > 0) {
                        WeatherLog.d("WeatherService", "handleUpdateFreqenceForSetting(String str):delay_time>0:====" + frequenceTime);
                        Intent locationIntent = new Intent("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY").setClass(this, UpdateService.class);
                        Intent intent = new Intent("com.melrolia.action.REFRESH_ALL_CITY_WEATHER").setClass(this, UpdateService.class);
                        // Long arithmetic keeps large values correct: 1000 hours is 3,600,000,000
                        // ms, beyond int range.
                        long interval = (long)frequenceTime * 3600L * 1000L;
                        long startTime = System.currentTimeMillis() + interval;
                        mLocationSender = PendingIntent.getService(mContext, 0, locationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        mSender = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                        WeatherLog.d("WeatherService", "Update frequence is here Notice+end");
                        alarmManager.setRepeating(AlarmManager.RTC, startTime, interval-(1000L * 60), mLocationSender);
                        alarmManager.setRepeating(AlarmManager.RTC, startTime, interval-(1000L * 60), mSender);                        
                        ContentValues cv = new ContentValues();
                        cv.put("settingValue", frequenceTime);
                        // Stored as an integer under settingKey "updateFre", which onCreate later
                        // reads back and parses as a float.
                        mContentResolver.update(Weather.Settings.CONTENT_URI, cv, "settingKey" + "='"+"updateFre"+"'", null);
                    }
                }
            
    }
    /**
     * Renames the row marked isAuto '1', with the display name from Util.operateCityName and the
     * engName given, then stamps updateTime on the Conditions rows with cityId '1'. Any exception
     * is logged; if the first update throws, the second is skipped.
     */
    public static void updateCurrentCity(Context context,String mLocality,String engLocaltion,ContentResolver cr) {
        ContentValues values = new ContentValues();
        WeatherLog.d("WeatherService", "" + mLocality + "--city english name==" + engLocaltion);

        values.put("cityName", Util.operateCityName(context, mLocality));
        values.put("engName", engLocaltion);

        try {
             cr.update(Weather.SelectedCities.CONTENT_URI,
                     values, "isAuto" + " = " + "'1'", null);
             values.clear();
             values.put("updateTime", Util.getUpdatedTime());
             cr.update(Weather.Conditions.CONTENT_URI,values, "cityId" + "=" + "'1'", null);
         } catch (Exception e) {
             WeatherLog.e("WeatherService", "update database fail!");
         }

        values.clear();
    }
    
    /**
     * Does nothing for a null city. Otherwise it stores the city with latlng as its engName,
     * queues an immediate fetch for latlng (dropping a queued one carrying the same object), and
     * sends the registered client message 3 with "currentcityname" and "currentlatlong". A
     * RemoteException from a departed client is only logged.
     */
    public void onLocationComplete(String city,String latlng) {
            if (city != null) {
                WeatherLog.d("WeatherService", "city==" + city);
                updateCurrentCity(mContext, city, latlng,mContentResolver);
                if (latlng != null) {
                    Message msg = Message.obtain(mLocationHandler, MSG_LOCATION_RECEIVED, latlng);
                    mLocationHandler.removeMessages(MSG_LOCATION_RECEIVED, latlng);
                    mLocationHandler.sendMessage(msg);
                    
                }
                Bundle b = new Bundle();
                b.putString("currentcityname", city);
                b.putString("currentlatlong", latlng);
                try {
                    if(mClientMessenger != null){
                        mClientMessenger.send(Message.obtain(null, 3, 0, 0, b));
                        WeatherLog.d("WeatherService", "send messager");
                    }else{
                        WeatherLog.d("WeatherService", "mMessenger is null");
                    }
                } catch (RemoteException e) {
                    WeatherLog.e("WeatherService", "happened RemoteException");
                } 
                WeatherLog.d("WeatherService", "onLocationComplete = " + city + "latlong=" + latlng);
            }
    }

    /**
     * Picks one of two FihLocation implementations by Util.isHasGMS, assigns the field and returns
     * it; a constructor exception leaves null.
     */
    private FihLocation getBaseLocationServer(){
        try {
            if (Util.isHasGMS(mContext)) {
                WeatherLog.d("Location", "GMS Location");
                mFihLocation = new GoogleLocation(this,this);
            } else {
                WeatherLog.d("Location", "Baidu Location");
                mFihLocation = new BaiduLocation(this,this);
            }
        } catch (Exception e) {
            WeatherLog.d("WeatherService", "happen exception when initializing mFihLocation");
            mFihLocation = null;
        }
        
        return mFihLocation;
    }
    
    @Override
    public void onLocationedComplement(MyLocation location) {
        WeatherLog.d("WeatherService", "onLocationedComplement, mylocation=" + location);
        if (location!=null) {
            onLocationComplete(location.getCity(),location.getLatLong());
        }
    }

    @Override
    public void onLocationedFailed(String str) {
        
        // "NOT_READY" sends status 0, which also clears all flags.
        if (str.equals("NOT_READY")) {
            WeatherLog.d("WeatherService", "onLocationedFailed: NOT_READY=");
            UpdateStatusFeedback(0);

        }else{
            WeatherLog.d("WeatherService", "onLocationedFailed: isAutoSearchCurrentCity=" + WeatherIntentReceiver.isAutoSearchCurrentCity);
            // UpdateStatus(false) sends 10 and clears the flag before the restart, so a second
            // failure from the restarted provider does not restart it again.
            if(WeatherIntentReceiver.isAutoSearchCurrentCity){
                UpdateStatus(false);
                registLocation();
            }
            
        }
        
    }

    /**
     * Broadcasts UPDATE_STATUS with int extra "status", then clears all three flags, whichever
     * request the code belonged to.
     */
    public static void UpdateStatusFeedback(int status_code){
        Intent status_intent = new Intent("com.melrolia.action.UPDATE_STATUS");
        status_intent.putExtra("status", status_code);
        mContext.sendBroadcast(status_intent);    
        WeatherLog.d("WeatherService", "UpdateStatusFeedback -> send broadcast: " + "com.melrolia.action.UPDATE_STATUS" + ", [" + "status_code" + " = " + status_code + "]");
        
        WeatherIntentReceiver.isAutoSearchCurrentCity = false;
        WeatherIntentReceiver.isRefreshCurrentCity = false;
        WeatherIntentReceiver.isRefreshAllCityWeather = false;
    }
    
    /**
     * Maps flags to codes: auto search 11/10, current city 21/20, all cities 31/30. Each feedback
     * clears every flag, so at most one broadcast goes out per call, in order auto search, current
     * city, all cities. Example: current and all set with status true sends only 21. No flag set
     * sends nothing.
     */
    public static void UpdateStatus(boolean status){
        if (status) {
            if (WeatherIntentReceiver.isAutoSearchCurrentCity) {
                UpdateStatusFeedback(11);
            }
            if (WeatherIntentReceiver.isRefreshCurrentCity) {
                UpdateStatusFeedback(21);
            }
            if(WeatherIntentReceiver.isRefreshAllCityWeather){
                UpdateStatusFeedback(31);
            }
        } else {
            if (WeatherIntentReceiver.isAutoSearchCurrentCity) {
                UpdateStatusFeedback(10);
            }
            if (WeatherIntentReceiver.isRefreshCurrentCity) {
                UpdateStatusFeedback(20);
            }
            if(WeatherIntentReceiver.isRefreshAllCityWeather){
                UpdateStatusFeedback(30);
            }
        }
    }
    // maps a condition code to a localized condition text
    private String getConditionText(String cond) {
        String strCond = "";
        Resources mResource = mContext.getResources();
        WeatherLog.d("WeatherService", "updateservice getConditionText condition=" + cond);
        // A null or empty code gives an empty string.
        if (cond != null && !cond.equals("")) {
            // Default text for any code not matched below.
            strCond = mResource.getString(R.string.fih_weather_conditions_qing_txt);
            // Matching is on exact strings with leading zeros, so "7" falls to the default while
            // "07" gets the same text as "08". Several codes share one resource, for example "02"
            // and "13".
            if (cond.equalsIgnoreCase("13")
                    || cond.equalsIgnoreCase("14")
                    || cond.equalsIgnoreCase("39")
                    || cond.equalsIgnoreCase("40")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_xiaoyu_txt);
            } else if (cond.equalsIgnoreCase("23")
                    || cond.equalsIgnoreCase("44")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_zhongxue_txt);
            } else if (cond.equalsIgnoreCase("07")
                    || cond.equalsIgnoreCase("08")
                    || cond.equalsIgnoreCase("04")
                    || cond.equalsIgnoreCase("36")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_yin_txt);
            } else if (cond.equalsIgnoreCase("19")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_zhenxue_txt);
            } else if (cond.equalsIgnoreCase("11")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_qinwu_txt);
            } else if (cond.equalsIgnoreCase("37")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_mai_txt);
            } else if (cond.equalsIgnoreCase("24")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_bingbao_txt);
            } else if (cond.equalsIgnoreCase("02")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_xiaoyu_txt);
            } else if (cond.equalsIgnoreCase("06")
                    || cond.equalsIgnoreCase("38")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_duoyun_txt);
            } else if (cond.equalsIgnoreCase("35")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_duoyun_txt);
            } else if (cond.equalsIgnoreCase("18")
                    || cond.equalsIgnoreCase("26")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_zhongyu_txt);
            } else if (cond.equalsIgnoreCase("12")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_zhenyu_txt);
            } else if (cond.equalsIgnoreCase("25")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_yujiaxue_txt);
            } else if (cond.equalsIgnoreCase("22")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_daxue_txt);
            } else if (cond.equalsIgnoreCase("01")
                    || cond.equalsIgnoreCase("03")
                    || cond.equalsIgnoreCase("33")
                    || cond.equalsIgnoreCase("34")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_qing_txt);
            } else if (cond.equalsIgnoreCase("15")
                    || cond.equalsIgnoreCase("16")
                    || cond.equalsIgnoreCase("17")
                    || cond.equalsIgnoreCase("41")
                    || cond.equalsIgnoreCase("42")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_leizhenyu_txt);
            } else if (cond.equalsIgnoreCase("20")
                    || cond.equalsIgnoreCase("21")
                    || cond.equalsIgnoreCase("43")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_zhenxue_txt);
            } else if (cond.equalsIgnoreCase("31")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_yujiaxue_txt);
            } else if (cond.equalsIgnoreCase("30")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_qing_txt);            
            } else if (cond.equalsIgnoreCase("32")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_duoyun_txt);
            } else if (cond.equalsIgnoreCase("05")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_mai_txt);
            } else if (cond.equalsIgnoreCase("29")) {
                strCond = mResource.getString(R.string.fih_weather_conditions_yujiaxue_txt);
            }
            WeatherLog.d("WeatherService", "updateservice getConditionText sinaCondition=" + strCond);
        }
        return strCond;
    }
     
    /**
     * what 2 drops the registered client and 3 registers msg.replyTo; other codes go to Handler's
     * default handling.
     */
    class IncomingHandler extends Handler { // Handler of incoming messages from
                                            // clients.
        @Override
        public void handleMessage(Message msg) {
            
         switch (msg.what) {
        case 2:
            if (mClientMessenger != null) {
                mClientMessenger = null;
            }
            break;
        case 3:
            WeatherLog.d("Morgan", "mClientMessenger = msg.replyTo");
            // A new registration replaces the previous one, so one client at a time receives
            // location results.
            mClientMessenger = msg.replyTo;
            
            break;
        default:
            super.handleMessage(msg);
        }

        }
    }
}
