/*
 * Checks how WeatherFetcher parses Yahoo-style XML and that bad input gives null or an exception.
 * Robolectric supplies the application for Host.app(), and each parse call reads its XML from a
 * local file, so no server is needed.
 */
package net.braremex.flavacover.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileWriter;

import net.braremex.flavacover.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {

	/**
	 * Writes the XML to a new temporary file and returns its file: URI, which parseWoeid and
	 * parseForecast accept as the address to read.
	 */
	private static String url(String xml) throws Exception {
		File file = File.createTempFile("yahoo", ".xml");
		FileWriter writer = new FileWriter(file);
		writer.write(xml);
		writer.close();
		return file.toURI().toString();
	}

	@Test
	public void firstWoeidAndFirstConditionCount() throws Exception {
		WeatherFetcher fetcher = new YahooApi(Host.app()).fetcher;
		assertEquals("2487956", fetcher.parseWoeid(url(
				"<query><results><place><woeid>2487956</woeid></place><place><woeid>1</woeid></place></results></query>")));
		// A results element with no place gives an empty string, not null.
		assertEquals("", fetcher.parseWoeid(url("<query><results/></query>")));

		// Of two conditions only the first counts, so the code is 11 and the temperature 58.
		YahooApi.WeatherData data = fetcher.parseForecast(url("<rss><item><yweather:condition code=\"11\" temp=\"58\"/>"
				+ "<yweather:condition code=\"32\" temp=\"75\"/></item></rss>"));
		assertEquals("11", data.conditionCode);
		assertEquals("58", data.temp);
		// An item with no condition still gives a WeatherData, but its conditionCode is null.
		assertNull(fetcher.parseForecast(url("<rss><item/></rss>")).conditionCode);
	}

	@Test
	public void badAnswersGiveNoWeather() throws Exception {
		Host.startWeatherServer();
		WeatherFetcher fetcher = new YahooApi(Host.app()).fetcher;
		assertNull(fetcher.fetchForecast("1"));
		assertNull(fetcher.loadWeather(null));
		// An unclosed item makes the parse fail with an XmlPullParserException instead of
		// returning null.
		assertThrows(XmlPullParserException.class, () -> fetcher.parseForecast(url("<rss><item></rss>")));
	}
}
