/*
 * Looks up current weather for an Android Location in two network steps and one local step.
 * loadWeather first calls queryWoeid, which builds a YQL query from the coordinates and uses
 * parseWoeid to take the first woeid text from the XML reply. fetchForecast then reads the
 * forecast feed for that woeid through parseForecast, keeping the code and temp of the first
 * yweather:condition element. The conditionNames table, built once in the constructor, turns the
 * condition code into one of five names whose IconTagType flag is stored, and getLocality adds a
 * place name from the platform Geocoder. Each failing step returns null instead of throwing, so
 * callers see a single null for every kind of failure.
 */
package net.braremex.flavacover.connection;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import net.braremex.flavacover.types.IconTagType;
import net.braremex.flavacover.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class WeatherFetcher {

    public static final String FORECAST_URL = "http://weather.yahooapis.com/forecastrss";
    public static final String YQL_ENDPOINT = "http://query.yahooapis.com/v1/public/yql";
    public static final String PLACE_TYPE_CODE = "09";
    /**
     * Handed to every WeatherData created here, including the copy that loadWeather returns.
     */
    final YahooApi yahooApi;
    /**
     * Only used to build the Geocoder in getLocality.
     */
    private Context context;

    /**
     * Every condition code from "0" to "47" is put into exactly one of five groups. Keys are
     * strings because the parser hands back attribute text.
     */
    public WeatherFetcher(YahooApi yahooApi, Context context) {
        this.yahooApi = yahooApi;

        this.conditionNames = new HashMap<String, String>();
        this.context = context;
        // Sunny
        conditionNames.put("23", "SUNNY");
        conditionNames.put("24", "SUNNY");
        conditionNames.put("25", "SUNNY");
        conditionNames.put("29", "SUNNY");
        conditionNames.put("30", "SUNNY");
        conditionNames.put("31", "SUNNY");
        conditionNames.put("32", "SUNNY");
        conditionNames.put("33", "SUNNY");
        conditionNames.put("34", "SUNNY");
        conditionNames.put("36", "SUNNY");
        conditionNames.put("44", "SUNNY");

        // Cloudy
        conditionNames.put("0", "CLOUDY");
        conditionNames.put("19", "CLOUDY");
        conditionNames.put("20", "CLOUDY");
        conditionNames.put("21", "CLOUDY");
        conditionNames.put("22", "CLOUDY");
        conditionNames.put("26", "CLOUDY");
        conditionNames.put("27", "CLOUDY");
        conditionNames.put("28", "CLOUDY");

        // Rainy
        conditionNames.put("1", "RAINY");
        conditionNames.put("2", "RAINY");
        conditionNames.put("5", "RAINY");
        conditionNames.put("6", "RAINY");
        conditionNames.put("8", "RAINY");
        conditionNames.put("9", "RAINY");
        conditionNames.put("10", "RAINY");
        conditionNames.put("11", "RAINY");
        conditionNames.put("12", "RAINY");
        conditionNames.put("35", "RAINY");
        conditionNames.put("40", "RAINY");
        conditionNames.put("45", "RAINY");
        conditionNames.put("47", "RAINY");

        // Snowy
        conditionNames.put("7", "SNOWY");
        conditionNames.put("13", "SNOWY");
        conditionNames.put("14", "SNOWY");
        conditionNames.put("15", "SNOWY");
        conditionNames.put("16", "SNOWY");
        conditionNames.put("17", "SNOWY");
        conditionNames.put("18", "SNOWY");
        conditionNames.put("41", "SNOWY");
        conditionNames.put("42", "SNOWY");
        conditionNames.put("43", "SNOWY");
        conditionNames.put("46", "SNOWY");

        // Stormy
        conditionNames.put("3", "STORMY");
        conditionNames.put("4", "STORMY");
        conditionNames.put("37", "STORMY");
        conditionNames.put("38", "STORMY");
        conditionNames.put("39", "STORMY");
    }

    /**
     * Returns null when the location is null, no woeid comes back, the forecast fails, the code is
     * missing or empty, or the code is not in the table. Example: a condition code of "30" maps to
     * SUNNY, whose flag becomes weatherTag, while temp keeps the feed's text unchanged.
     */
    public YahooApi.WeatherData loadWeather(Location location) {
        if (location == null) {
            Logger.p("can't find wheather. cause by location is null");
            return null;
        }

        // queryWoeid catches its own errors and then returns its initial empty value, which is why
        // both null and empty are rejected below.
        String woeid = queryWoeid(location);

        if (woeid == null || woeid.equals("")) {
            return null;
        }

        YahooApi.WeatherData weatherData = fetchForecast(woeid);

        if (weatherData == null) {
            return null;
        }

        Logger.p("YahooWeather WOEID="+woeid);
        Logger.p("YahooWeather ConditionCode="+weatherData.conditionCode);
        Logger.p("YahooWeather Temp="+weatherData.temp);

        if (weatherData.conditionCode == null || weatherData.conditionCode.equals("")) {
             return null;
        }

        String conditionName = conditionNames.get(weatherData.conditionCode);

        if (conditionName == null) {
            return null;
        }

        // Reached only after the table lookup succeeded, so fromTag always receives one of the
        // five group names.
        weatherData.weatherTag = IconTagType.fromTag(conditionName).getFlag();
        // Can be null when geocoding fails; the weather is still returned in that case.
        weatherData.locality = getLocality(location);

        Logger.p("YahooWeather WeatherTag="+weatherData.weatherTag);
        Logger.p("YahooWeather Locality="+weatherData.locality);

        // Returns a fresh copy rather than the parsed object; the copy constructor carries over
        // all four fields.
        return new YahooApi.WeatherData(yahooApi, weatherData);
    }

    /**
     * Any exception from the network or the XML parser is swallowed here and becomes null.
     */
    public YahooApi.WeatherData fetchForecast(String woeid) {

        String url = FORECAST_URL + "?w=" + woeid;

        YahooApi.WeatherData weatherData = null;

        try {
            weatherData = parseForecast(url);
        } catch (Exception e) {
            Logger.p("NO WEATHER CODE");
            return null;
        }

        return weatherData;
    }

    /**
     * Asks the Geocoder for at most one address. An IOException, a null list or an empty list all
     * give null, and a result with no locality falls back to its country name, which may itself be
     * null.
     */
    public String getLocality(Location location) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> list = null;
        String locality = null;
        try {
            list = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);

            if (list == null) {
                return locality;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return locality;
        }

        if (list.size() > 0) {
            locality = list.get(0).getLocality();
            if (locality == null) {
                locality = list.get(0).getCountryName();
            }
        }
        return locality;
    }

    /**
     * Only the text event that directly follows a woeid start tag is taken, because checkWoeid is
     * cleared on every text event. The first such text wins and later woeid elements are only
     * counted. If none is found the initial empty value is returned, and the finally block closes
     * the stream even when parsing throws.
     */
    public String parseWoeid(String urlStr) throws IOException, XmlPullParserException {
        URL url = new URL(urlStr);

        String woeid = new String();

        boolean checkWoeid = false;

        XmlPullParserFactory factory =XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        InputStream in = url.openStream();
        try {
            parser.setInput(in, null);
            int event_type = parser.getEventType();
            int woeid_count = 0;

            while (event_type != XmlPullParser.END_DOCUMENT) {
                switch (event_type) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("woeid")) {
                            checkWoeid = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (checkWoeid == true) {
                            if (woeid_count == 0) {
                                woeid = parser.getText();
                            }
                            woeid_count++;
                        }
                        checkWoeid = false;
                        break;
                }
                event_type = parser.next();
            }
        } finally {
            in.close();
        }

        return woeid;
    }

    /**
     * Embeds the latitude and longitude as decimal text in a percent-encoded YQL query that asks
     * for XML. Errors are logged, and the method then returns its initial empty value.
     */
    public String queryWoeid(Location location) {
        String woeid = new String();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        try {
            String url = YQL_ENDPOINT +
                    "?q=SELECT%20*%20FROM%20geo.places%20WHERE%20text%3D%22" +
                    latitude + "%20" + longitude + "%22%20AND%20placeTypeName.code%20%3D%209" +
                    "&format=xml";
            Logger.p("YQL URL="+url);

            woeid = parseWoeid(url);
        } catch (Exception e) {
            Logger.p("NO WOEID INFO");
        }
        return woeid;
    }

    /**
     * Starts from empty WeatherData, so if no yweather:condition element appears, conditionCode
     * and temp both stay null and loadWeather rejects the result. The element is matched by its
     * literal name including the prefix, and only its first occurrence sets the two attributes.
     */
    public YahooApi.WeatherData parseForecast(String urlStr) throws IOException, XmlPullParserException {
        YahooApi.WeatherData weatherData = new YahooApi.WeatherData(yahooApi, null);

        URL url = new URL(urlStr);

        Logger.p("Yahoo Weather URL="+urlStr);

        XmlPullParserFactory factory =XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        InputStream in = url.openStream();
        try {
            parser.setInput(in, null);
            int event_type = parser.getEventType();
            int weather_count = 0;

            while(event_type != XmlPullParser.END_DOCUMENT) {
                switch(event_type) {
                    case XmlPullParser.START_TAG:
                        if(parser.getName().equals("yweather:condition")) {
                            if (weather_count == 0) {
                                weatherData.conditionCode = parser.getAttributeValue(null, "code");
                                weatherData.temp = parser.getAttributeValue(null, "temp");
                            }
                            weather_count++;
                        }
                        break;
                    default:
                        break;
                }
                event_type = parser.next();
            }
        } finally {
            in.close();
        }

        return weatherData;
    }

    /**
     * Read-only after the constructor; it maps condition code text to a group name.
     */
    private HashMap<String, String> conditionNames;

}
