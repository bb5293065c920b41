/*
 * Stand-in for the AccuWeather widget server (city-find.asp and weather-data.asp under
 * /widget/foxconnih/), which can't be had here. It answers from cities.txt beside it, on
 * 127.0.0.1 at the port of the JVM's http.proxyPort; http.proxyHost 127.0.0.1 points the code's
 * own URLs at it, so no run leaves this machine.
 */
package widgetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves every reply from rows of cities.txt, which are read once when the server starts, so a
 * city's current conditions and forecast days are fixed values that come back the same on each
 * request, unlike a live weather service.
 */
public class WidgetServer {
	private static final String PATH = "/widget/foxconnih/";
	// columns of cities.txt
	private static final int ID = 0, ENG = 1, CN = 2, ADMIN = 3, COUNTRY = 4, LAT = 5, LNG = 6,
			TEMPERATURE = 7, ICON = 8, WIND = 9, DAYS = 10;
	private static HttpServer sServer;
	private static final List<String[]> sCities = new ArrayList<String[]>();

	/** Starts the server once a JVM; a port already bound is a server started before. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				WidgetServer.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					sCities.add(line.split("\\|", -1));
				}
			}
		}
		try {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		} catch (BindException e) {
			return;
		}
		sServer.createContext(PATH + "city-find.asp", exchange -> answer(exchange, findCities(query(exchange))));
		sServer.createContext(PATH + "weather-data.asp", exchange -> answer(exchange, weatherData(query(exchange))));
		sServer.start();
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<adc_database>\n" + body + "</adc_database>\n")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Every city whose English or Chinese name holds the location; Chinese names for langid 12 to 14. */
	static String findCities(Map<String, String> query) {
		String name = query.getOrDefault("location", "").toLowerCase(Locale.ROOT);
		boolean chinese = List.of("12", "13", "14").contains(query.getOrDefault("langid", ""));
		StringBuilder xml = new StringBuilder("<citylist>\n");
		for (String[] city : sCities) {
			if (city[ENG].toLowerCase(Locale.ROOT).contains(name) || city[CN].contains(name)) {
				xml.append("<location city=\"").append(escape(chinese ? city[CN] : city[ENG]))
						.append("\" adminArea=\"").append(escape(city[ADMIN]))
						.append("\" country=\"").append(escape(city[COUNTRY]))
						.append("\" location=\"").append(city[ID]).append("\"/>\n");
			}
		}
		return xml.append("</citylist>\n").toString();
	}

	/** The city named by id or name, or the one nearest to slat/slon; an unknown one gets no forecast. */
	static String weatherData(Map<String, String> query) {
		String[] found = null;
		if (query.containsKey("slat") && query.containsKey("slon")) {
			double lat = Double.parseDouble(query.get("slat"));
			double lng = Double.parseDouble(query.get("slon"));
			double best = Double.MAX_VALUE;
			for (String[] city : sCities) {
				double dLat = Double.parseDouble(city[LAT]) - lat;
				double dLng = (Double.parseDouble(city[LNG]) - lng) * Math.cos(Math.toRadians(lat));
				if (dLat * dLat + dLng * dLng < best) {
					best = dLat * dLat + dLng * dLng;
					found = city;
				}
			}
		} else {
			String location = query.getOrDefault("location", "");
			for (String[] city : sCities) {
				if (found == null && (city[ID].equals(location) || city[ENG].equalsIgnoreCase(location)
						|| city[CN].equals(location))) {
					found = city;
				}
			}
		}
		if (found == null) {
			return "<failure>Invalid location</failure>\n";
		}
		String page = "http://foxconnih.accu-weather.com" + PATH + "weather-data.asp?location=" + found[ID];
		StringBuilder xml = new StringBuilder()
				.append("<local><city>").append(escape(found[ENG])).append("</city><cityId>").append(found[ID])
				.append("</cityId></local>\n<currentconditions><url>").append(escape(page))
				.append("</url><temperature>").append(found[TEMPERATURE])
				.append("</temperature><weathericon>").append(found[ICON])
				.append("</weathericon><winddirection>").append(found[WIND])
				.append("</winddirection></currentconditions>\n<forecast><url>").append(escape(page + "&day=0"))
				.append("</url>\n");
		String[] days = found[DAYS].split(";");
		for (int i = 0; i < days.length; i++) {
			String[] day = days[i].split(",");
			xml.append("<day number=\"").append(i + 1).append("\"><url>").append(escape(page + "&day=" + (i + 1)))
					.append("</url><daycode>").append(day[0]).append("</daycode><sunrise>").append(day[1])
					.append("</sunrise><sunset>").append(day[2]).append("</sunset><daytime><weathericon>").append(day[3])
					.append("</weathericon><hightemperature>").append(day[4])
					.append("</hightemperature><lowtemperature>").append(day[5])
					.append("</lowtemperature></daytime></day>\n");
		}
		return xml.append("</forecast>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
