package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Yahoo's YQL and weather servers, which are gone: a small HTTP server on 127.0.0.1
 * that answers the two requests WeatherFetcher makes from the places in places.csv beside it.
 * /v1/public/yql?q=...text="lat lon"... gives the woeid of the nearest place (none when no place
 * lies within MAX_DISTANCE degrees); /forecastrss?w=WOEID gives that place's yweather:condition,
 * or 404 for an unknown woeid. useAsProxy points the JVM's http proxy at it, so the app keeps its
 * Yahoo URLs.
 */
public class WeatherServer {
	static final double MAX_DISTANCE = 1.0;
	private static final Pattern TEXT = Pattern.compile("text=\"(\\S+) (\\S+)\"");
	private static final Pattern WOEID = Pattern.compile("(?:^|&)w=([^&]+)");

	private final HttpServer server;
	private final List<String[]> places = new ArrayList<String[]>();

	public WeatherServer() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				WeatherServer.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.startsWith("#")) {
				places.add(line.split(","));
			}
		}
		reader.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v1/public/yql", this::answerPlace);
		server.createContext("/forecastrss", this::answerForecast);
		server.start();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void answerPlace(HttpExchange exchange) throws IOException {
		String results = "";
		Matcher text = TEXT.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
		if (text.find()) {
			double latitude = Double.parseDouble(text.group(1));
			double longitude = Double.parseDouble(text.group(2));
			String[] nearest = null;
			double nearestDistance = MAX_DISTANCE;
			for (String[] place : places) {
				double distance = Math.hypot(Double.parseDouble(place[2]) - latitude,
						Double.parseDouble(place[3]) - longitude);
				if (distance <= nearestDistance) {
					nearest = place;
					nearestDistance = distance;
				}
			}
			if (nearest != null) {
				results = "<place><woeid>" + nearest[0] + "</woeid><name>" + nearest[1] + "</name></place>";
			}
		}
		send(exchange, 200, "<query><results>" + results + "</results></query>");
	}

	private void answerForecast(HttpExchange exchange) throws IOException {
		Matcher woeid = WOEID.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
		if (woeid.find()) {
			for (String[] place : places) {
				if (place[0].equals(woeid.group(1))) {
					send(exchange, 200, "<rss xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">"
							+ "<channel><title>" + place[1] + "</title><item><yweather:condition code=\""
							+ place[4] + "\" temp=\"" + place[5] + "\"/></item></channel></rss>");
					return;
				}
			}
		}
		send(exchange, 404, "unknown woeid");
	}

	private void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
