/*
 * Fetches weather data and city-search results over HTTP and parses the XML replies with SAX.
 * parserApi builds a request from a location string and streams the reply into AccuInnerHandler,
 * then returns the WeatherInfo that handler filled. The location is sent as a latitude/longitude
 * pair when the selected-cities provider reports it as auto-located, and as a URL-encoded name
 * otherwise. queryForZip sends a city search and lets FindCityHandler fill four parallel lists
 * kept on this object, which callers read through the getters after the call. Those lists are
 * shared mutable state, cleared when each search reply starts parsing, so results last only until
 * the next search.
 */
package com.melrolia.weatherservice.util;

import android.content.Context;
import android.util.Log;

import com.melrolia.weatherservice.service.Weather;
import com.melrolia.weatherservice.service.WeatherCurrentInfo;
import com.melrolia.weatherservice.service.WeatherForecastInfo;
import com.melrolia.weatherservice.service.WeatherInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AccuWeatherHandler implements ParseWeatherAble {
	private Context mContext = null;
	
	/**
	 * City search results: entry i of each of the four lists comes from the same XML element, and
	 * a missing or empty attribute is stored as the string "null" so the lists stay equal in
	 * length.
	 */
	private ArrayList<String> mCityNameList=new ArrayList<String>();
	private ArrayList<String> mCoutryList=new ArrayList<String>();
	
	private ArrayList<String> mCityIdList=new ArrayList<String>();
	private	ArrayList<String> mAdminAreaList=new ArrayList<String>();
	
	public AccuWeatherHandler(Context c){
		mContext = c;
	}
	/**
	 * The getters hand out the live lists themselves, so their contents change whenever
	 * queryForZip runs again.
	 */
	public ArrayList<String> getmCityNameList() {
		return mCityNameList;
	}
	public ArrayList<String> getmCoutryList() {
		return mCoutryList;
	}
	public ArrayList<String> getmCityIdList() {
		return mCityIdList;
	}
	public ArrayList<String> getmAdminAreaList() {
		return mAdminAreaList;
	}
	public String getWeatherAPI() {
		return "http://foxconnih.accu-weather.com/widget/foxconnih/weather-data.asp?";
	}

	// Keeps the parser from resolving external entities declared in the response.
	private static void disableExternalEntities(XMLReader xmlReader) {
		// Each feature is set in its own try, so a parser that rejects the first feature still
		// gets the second one switched off.
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
	}

	@Override
	public WeatherInfo parserApi(String location)  {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		
		// Quotes are doubled so the name stays one SQL string literal, e.g. O'Hare becomes engName
		// = 'O''Hare'.
		String selection = "engName = '"+ location.replace("'","''") + "'";
		// This flag decides whether location is read as coordinates or as a place name.
		boolean isAutoLocation = CursorUtil.isAutoLocation(Weather.SelectedCities.CONTENT_URI, mContext.getContentResolver(),selection); 
		WeatherLog.e("WeatherCityChooseActivity", "isAuto" + isAutoLocation);
		AccuInnerHandler myHandler = new AccuInnerHandler();
		String url = "";
		String[] geo;
		
		if(isAutoLocation){
			WeatherLog.d("WeatherCityChooseActivity", "parserApi(String location)=" + location);
			// Auto locations are expected as "lat,lon"; for "25.03,121.56" the query becomes
			// slat=25.03&slon=121.56.
			geo =  location.split(",");
			try{
				url = getWeatherAPI()+"slat="+geo[0] + "&slon="+geo[1];	
			}
			catch(ArrayIndexOutOfBoundsException ex){
				WeatherLog.d("WeatherCityChooseActivity", "parserApi(ArrayIndexOutOfBoundsException)=" + geo[0]);
				WeatherLog.d("WeatherCityChooseActivity", "parserApi(String city)" + geo[0]);
				url = getWeatherAPI()+"location="+geo[0];
			}
		}
		else{
			String city =  "";
			try{
				// UTF-8 is always supported in Java; if encoding did fail, city would stay empty
				// and the request would carry an empty location.
				city = URLEncoder.encode(location,"utf-8");
			}
			catch(UnsupportedEncodingException ex){
				ex.printStackTrace();
			}
			url = getWeatherAPI()+"location="+city;
			WeatherLog.d("WeatherCityChooseActivity", "parserApi(String city)" + city);
		}
		// The result is taken before parsing because it is the same object the handler fills, so
		// it is returned holding whatever was parsed, or nothing, when the request or parse fails.
		WeatherInfo rst = myHandler.getWeatherInfo();
		rst.getmLocation().setmEngLocationName(location);
		try {
			// Only spaces are escaped here; this matters for the unencoded coordinate and fallback
			// paths, since URLEncoder already turns spaces into '+'.
			String tempString = url.replace(" ", "%20");
			URL reqURL = new URL(tempString);
			WeatherLog.e("WeatherCityChooseActivity", "$$$$$$$$"+reqURL);
			
			connection = (HttpURLConnection) reqURL.openConnection();
			connection.setConnectTimeout(10000);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// AccuInnerHandler matches elements on localName, which a SAX parser reliably fills
			// only when it is namespace aware.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(myHandler);
			inputStream = connection.getInputStream();
			InputSource is = new InputSource(inputStream);
			// Tells the parser to read the byte stream as UTF-8.
			is.setEncoding("utf-8");
			xmlReader.parse(is);

			WeatherLog.e("WeatherCityChooseActivity", "$$$$$$$$"+"parse(stream)");

		} catch (ParserConfigurationException e) {
			WeatherLog.e("WeatherCityChooseActivity", "ParserConfigurationException" + e.getMessage());

		} catch (SAXException e) {
			WeatherLog.e("WeatherCityChooseActivity", "SAXException:" +e.getMessage());

		} catch (IOException e) {
			WeatherLog.e("WeatherCityChooseActivity", "IOException : " +e.getMessage());

		} finally {
			// The connection is released and the stream closed on every path, including after a
			// parse error.
			if (connection != null) {
				connection.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				  e.printStackTrace();
				}
			}
		}
		
		return rst;
	}
	
	@Override
	public boolean queryForZip(String city) {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		boolean isExistCity = false;
		FindCityHandler findCityHandler = new FindCityHandler();
		WeatherLog.d("WeatherCityChooseActivity", "queryForZip(String city)" + city);
		String url = null;
		// Names made only of English characters go out unencoded; any spaces are turned into %20
		// below.
		if(Util.isAllEnglishCharacter(city)){
			url = "http://foxconnih.accu-weather.com/widget/foxconnih/city-find.asp?location="+city;
		}
		else{
			String cityName = "";
			try{
				cityName = URLEncoder.encode(city, "utf-8");
				// Only the country codes cn, tw and hk (any case) add a langid parameter; every
				// other locale sends the plain query.
				String lang = Util.getLocaleCountry(mContext);
				WeatherLog.d("WeatherCityChooseActivity", "queryForZip(city)" + cityName);
				WeatherLog.d("WeatherCityChooseActivity", "queryForZip(city)" + lang);
				if(lang.equalsIgnoreCase("cn")){
					url = "http://foxconnih.accu-weather.com/widget/foxconnih/city-find.asp?location="+cityName+"&langid=13";
				}
				else if(lang.equalsIgnoreCase("tw")){
					url = "http://foxconnih.accu-weather.com/widget/foxconnih/city-find.asp?location="+cityName+"&langid=14";
				}
				else if(lang.equalsIgnoreCase("hk")){
					url = "http://foxconnih.accu-weather.com/widget/foxconnih/city-find.asp?location="+cityName+"&langid=12";
				}
				else{
					url = "http://foxconnih.accu-weather.com/widget/foxconnih/city-find.asp?location="+cityName;
					WeatherLog.d("WeatherCityChooseActivity", "queryForZip(uriString)=" + url);
				}
			}
			catch(UnsupportedEncodingException ex){
				ex.printStackTrace();
			}
		}
		// url is null only when encoding threw, in which case the search is sent with an empty
		// location.
		if(null == url)
		{
			url = "http://foxconnih.accu-weather.com/widget/foxconnih/city-find.asp?location=";
		}
		
		try {
			String tempString = url.replace(" ", "%20");
			WeatherLog.d("WeatherCityChooseActivity", "queryForZip(tempString)=" + tempString);
			URL reqURL = new URL(tempString);
			WeatherLog.d("WeatherCityChooseActivity", "$$$$$$$$"+reqURL);
			
			connection = (HttpURLConnection) reqURL.openConnection();
			connection.setConnectTimeout(10000);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(findCityHandler);
			WeatherLog.d("WeatherCityChooseActivity", "get Input stream");
			inputStream = connection.getInputStream();
			WeatherLog.d("WeatherCityChooseActivity", "parse api");
			InputSource is = new InputSource(inputStream);
			is.setEncoding("utf-8");
			xmlReader.parse(is);
			// The result depends on FindCityHandler having refilled mCityNameList. If the request
			// fails before parsing starts, this line is skipped, false is returned, and the lists
			// keep the previous search's results.
			int size = mCityNameList.size();
			if(size>0)
			{
				isExistCity = true;
			}
			else
			{
				isExistCity = false;
			}
			WeatherLog.d("WeatherCityChooseActivity", "has city ?=="+isExistCity);

		} catch (ParserConfigurationException e) {
			WeatherLog.e("WeatherCityChooseActivity", "ParserConfigurationException" + e.getMessage());

		} catch (SAXException e) {
			WeatherLog.e("WeatherCityChooseActivity", "SAXException" +e.getMessage());

		} catch (IOException e) {
			WeatherLog.e("WeatherCityChooseActivity", "IOException  " +e.getMessage());

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				  e.printStackTrace();
				}
			}
		}
		return isExistCity;
	
	}
	/**
	 * Collects city search results into the outer object's lists, one entry per element that
	 * carries any of the city, country, location or adminArea attributes, whatever the element's
	 * name.
	 */
	class FindCityHandler extends DefaultHandler
	{
		@Override
		public void startDocument() throws SAXException {
			// Clearing at document start keeps each reply's results from mixing with those of
			// earlier searches.
			mAdminAreaList.clear();
			
			mCityIdList.clear();

			mCityNameList.clear();

			mCoutryList.clear();
			super.startDocument();
		}
	    
	    @Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
	    
	    @Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
	    	
			WeatherLog.d("WeatherCityChooseActivity","localName=" +localName +";qName="+qName);
			
			String city = attributes.getValue("city");
			String country = attributes.getValue("country");
			String cityId = attributes.getValue("location");
			String adminArea = attributes.getValue("adminArea");
			// Elements with none of the four attributes add nothing, so no all-"null" rows appear.
			if(city==null&&country==null&&cityId==null&&adminArea==null)
			{
				return;
			}
			
			// For an element with city="Paris" country="France" location="123" and no adminArea,
			// the lists gain "Paris", "France", "123" and "null".
			if(city != null && !city.equals(""))
			{
				WeatherLog.d("WeatherCityChooseActivity", "city=="+city);
				mCityNameList.add(city);
			}
			else
			{
				WeatherLog.d("WeatherCityChooseActivity", "city=="+ city);
				mCityNameList.add("null");
			}
			if(country != null && !country.equals(""))
			{
				mCoutryList.add(country);
				WeatherLog.d("WeatherCityChooseActivity", "country=="+ country);
			}
			else
			{
				mCoutryList.add("null");
				WeatherLog.d("WeatherCityChooseActivity", "country=="+ country);
			}
			if(cityId != null && !cityId.equals(""))
			{
				mCityIdList.add(cityId);
				WeatherLog.d("WeatherCityChooseActivity", "cityId=="+ cityId);
			}
			else
			{
				mCityIdList.add("null");
				WeatherLog.d("WeatherCityChooseActivity", "cityId=="+ cityId);
			}
			if(adminArea != null && !adminArea.equals(""))
			{
				mAdminAreaList.add(adminArea);
				WeatherLog.d("WeatherCityChooseActivity", "adminArea=="+ adminArea);
			}
			else
			{
				mAdminAreaList.add("null");
				WeatherLog.d("WeatherCityChooseActivity", "adminArea=="+ adminArea);
			}

			super.startElement(uri, localName, qName, attributes);
		}
	    
	    @Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
		}
	    
	    @Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			
			super.characters(ch, start, length);
		}
	}

	/**
	 * Turns the weather reply into a WeatherInfo, using flags set and cleared on start and end
	 * tags to know which section the current text belongs to.
	 */
	class AccuInnerHandler extends DefaultHandler {
	
		private boolean mIsLocalNode = false;
		private boolean mIsCurrentNode = false;
		private boolean mIsForecastNode = false;
		private boolean mIsDayNode = false;
		private boolean mIsForecastFirstUrlNode = false;
		/**
		 * Name of the most recently started element; it is not cleared on end tags, so text after
		 * an end tag is still matched to it. The trim checks below drop such whitespace-only text.
		 */
		private String mQname = null;
		/**
		 * mStrBuf collects url text for the current-conditions and first forecast urls, and
		 * mStringBuffer does the same for each day's url. SAX may deliver one element's text in
		 * several characters calls, so the text is appended and the joined string stored again
		 * each time.
		 */
		StringBuffer mStrBuf = new StringBuffer();
		StringBuffer mStringBuffer = new StringBuffer();
		private WeatherInfo weatherInfo = new WeatherInfo();

		/**
		 * weatherInfo is set at construction and never set to null in this class, so every call
		 * returns the same instance that parsing fills.
		 */
		public WeatherInfo getWeatherInfo(){
			if(weatherInfo == null){
				weatherInfo = new WeatherInfo();
				
			}
			return weatherInfo;
			
		}

		@Override
		public void startDocument() throws SAXException {
			WeatherLog.i("WeatherCityChooseActivity", "parsing document begin");
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			WeatherLog.i("WeatherCityChooseActivity", "parsing document end");
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			mQname = qName;
			if (localName.equals("local")) {
				mIsLocalNode = true;
			} else if (localName.equals("currentconditions")) {
				// Each currentconditions element replaces the current-info object, so the later
				// fields of that section land in a fresh one.
				weatherInfo.setweatherCurrentInfo(new WeatherCurrentInfo());
				mIsCurrentNode = true;
				WeatherLog.d("WeatherCityChooseActivity","currentconditions== true");
				mStrBuf.setLength(0);
			} else if (localName.equals("forecast")) {
				// The first-url flag stays true from the forecast tag until the first day tag, so
				// only a url that comes before any day is taken as the forecast icon.
				mIsForecastFirstUrlNode = true;
				mIsForecastNode = true;
				mStrBuf.setLength(0);
			} else if (localName.equals("day")) {

				// Each day appends a new forecast entry, and the day fields below are written
				// through getLastWeatherForecastInfo.
				weatherInfo.getWeatherForecastInfos().add(new WeatherForecastInfo());
				mIsDayNode = true;
				mIsForecastFirstUrlNode = false;
				mStrBuf.setLength(0);
				mStringBuffer.setLength(0);
				WeatherLog.d("WeatherCityChooseActivity","enter day note" + mStrBuf.length());

			} else if (localName.equals("daytime")) {
				mStrBuf.setLength(0);
			}

			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (localName.equals("local")) {
				WeatherLog.d("WeatherCityChooseActivity","local== false");
				mIsLocalNode = false;
			} else if (localName.equals("currentconditions")) {
				mStrBuf.setLength(0);
				mIsCurrentNode = false;
				WeatherLog.d("WeatherCityChooseActivity","currentconditions== false");
			} else if (localName.equals("forecast")) {
				mIsForecastNode = false;
				WeatherLog.d("WeatherCityChooseActivity","forecast== false");
			} else if (localName.equals("day")) {
				// Resetting the day buffer here keeps one day's url text from running into the
				// next day's.
				mIsDayNode = false;
				mStrBuf.setLength(0);
				mStringBuffer.setLength(0);
				WeatherLog.d("WeatherCityChooseActivity","exist day note" + mStrBuf.length());
			} else if (localName.equals("daytime")) {
			}
			super.endElement(uri, localName, qName);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			
			String value = new String(ch, start, length);
			
			if (mIsLocalNode) {
				// Text inside a cityId element under local is stored as the woeid with a prefix,
				// e.g. 12345 becomes cityId:12345.
				if (mQname.equals("cityId")) {
					// city Id
				if (value != null && !value.trim().equals("")){
					Log.d("WeatherCityChooseActivity", "cityid value=="+value);

					weatherInfo.getmLocation().setmWoeid("cityId:"+value);
					}
				}
			}
			// The current and forecast checks are independent if blocks, so text is tested against
			// both sections whenever both flags are set.
			if (mIsCurrentNode) {
			    WeatherLog.d("WeatherCityChooseActivity","mQName=="+mQname);

				// The icon code, not a text description, is what is stored as the current
				// condition.
				if (mQname.equals("weathericon")) {
					if (value != null && !value.trim().equals("")){
						Log.d("WeatherCityChooseActivity", "weather txt value=="+value);
						weatherInfo.getWeatherCurrentInfo().setCondition(value);	
					}
				} else if (mQname.equals("temperature")) {
					 Log.d("WeatherCityChooseActivity", "ACCU server weather temperature value=="+value);
					if (value != null && !value.trim().equals("")){
						weatherInfo.getWeatherCurrentInfo().setmTemperature(value);
					}
				} else if (mQname.equals("url")) {
					if (value != null && !value.trim().equals("")){
						mStrBuf.append(value);
						weatherInfo.getWeatherCurrentInfo().setmCityAccuLogoUrl(mStrBuf.toString());
						}
				} else if (mQname.equals("winddirection")) {
					if (value != null && !value.trim().equals("")){
						weatherInfo.getWeatherCurrentInfo().setWindCondition(value);
					}
				}

			}
			if (mIsForecastNode) {

				// This url goes into the current-info object, written only while the first-url
				// flag is still set.
				if (mQname.equals("url")) {
					if (value != null && !value.trim().equals("")&& mIsForecastFirstUrlNode){
						mStrBuf.append(value);
						weatherInfo.getWeatherCurrentInfo().setIconURL(mStrBuf.toString());					
					}
				}
				
				// Day fields are only captured between a day's start and end tags; the icon code
				// is stored as that day's condition.
				if (mIsDayNode) {
					if (mQname.equals("url")) {
						if (value != null && !value.trim().equals("")){
						mStringBuffer.append(value);
						weatherInfo.getLastWeatherForecastInfo().setmIconUri(mStringBuffer.toString());
						}
					} else if (mQname.equals("daycode")) {
						if (value != null && !value.trim().equals("")){
						weatherInfo.getLastWeatherForecastInfo().setmDayOfWeek(value);
						}
					} else if (mQname.equals("sunrise")) {
						if (value != null && !value.trim().equals("")){
						weatherInfo.getLastWeatherForecastInfo().setmSunrise(value);
						}
					} else if (mQname.equals("sunset")) {
						if (value != null && !value.trim().equals("")){
						weatherInfo.getLastWeatherForecastInfo().setmSunset(value);
						}
					} else if (mQname.equals("weathericon")) {
						if (value != null && !value.trim().equals("")){
							weatherInfo.getLastWeatherForecastInfo().setmConditionInfo(value);
						}
					 } else if (mQname.equals("hightemperature")) {
						if (value != null && !value.trim().equals("")){
							WeatherLog.d("WeatherCityChooseActivity", "##### hightemperature :" +value);
							weatherInfo.getLastWeatherForecastInfo().setmMaxTemp(value);
						}
					} else if (mQname.equals("lowtemperature")) {
						if (value != null && !value.trim().equals("")){
							 WeatherLog.d("WeatherCityChooseActivity", "##### lowtemperature :" +value);
							weatherInfo.getLastWeatherForecastInfo().setmMinTemp(value);
						}
					}
				}
			}
		
		
			super.characters(ch, start, length);
		}


	}
}
