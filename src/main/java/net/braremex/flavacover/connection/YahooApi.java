/*
 * Entry point for weather data. A lazily created shared instance owns one WeatherFetcher and
 * passes live lookups to it, while getRandomWeatherData builds fixed sample records without any
 * network access. WeatherData is the plain record both paths return; its constructor either starts
 * empty or copies another record.
 */
package net.braremex.flavacover.connection;

import android.content.Context;
import android.location.Location;

import net.braremex.flavacover.types.IconTagType;

public class YahooApi {
    /**
     * Set on the first getInstance call and reused afterwards.
     */
    static YahooApi instance;
    WeatherFetcher fetcher;

    public static class WeatherData {
        final YahooApi api;
        public String conditionCode;
        public String temp;
        public long weatherTag;
        public String locality;

        /**
         * Fields are reset first and then copied only when copyFrom is given; api always comes
         * from the argument, never from copyFrom.
         */
        public WeatherData(YahooApi api, WeatherData copyFrom) {
            this.api = api;

            conditionCode = null;
            temp = null;
            weatherTag = 0;
            locality = null;

            if (copyFrom != null) {
                conditionCode = copyFrom.conditionCode;
                temp = copyFrom.temp;
                weatherTag = copyFrom.weatherTag;
                locality = copyFrom.locality;
            }
        }
    }

    public YahooApi(Context context) {
        fetcher = new WeatherFetcher(this, context);
    }

    /**
     * The context from the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static YahooApi getInstance(Context context) {
        if (instance == null) {

            instance = new YahooApi(context);
        }
        return instance;
    }

    // Fixed sample weather for indices 0-4; any other index yields empty data
    public WeatherData getRandomWeatherData(int value) {
        WeatherData weatherData = new WeatherData(this, null);

        switch (value) {
            case 0:
                // The sample codes agree with WeatherFetcher's table, where "30" is also filed
                // under SUNNY.
                weatherData.conditionCode = "30";
                weatherData.temp = "87";
                weatherData.weatherTag = IconTagType.fromTag("SUNNY").getFlag();
                weatherData.locality = "Seoul";
                break;

            case 1:
                weatherData.conditionCode = "19";
                weatherData.temp = "80";
                weatherData.weatherTag = IconTagType.fromTag("CLOUDY").getFlag();
                weatherData.locality = "Tokyo";
                break;

            case 2:
                weatherData.conditionCode = "1";
                weatherData.temp = "75";
                weatherData.weatherTag = IconTagType.fromTag("RAINY").getFlag();
                weatherData.locality = "San Francisco";
                break;

            case 3:
                weatherData.conditionCode = "7";
                weatherData.temp = "23";
                weatherData.weatherTag = IconTagType.fromTag("SNOWY").getFlag();
                weatherData.locality = "Istanbul";
                break;

            case 4:
                weatherData.conditionCode = "3";
                weatherData.temp = "62";
                weatherData.weatherTag = IconTagType.fromTag("STORMY").getFlag();
                weatherData.locality = "Beijing";
                break;

            default:
                weatherData.conditionCode = null;
                weatherData.temp = null;
                weatherData.weatherTag = 0;
                weatherData.locality = null;
                break;
        }

        return weatherData;
    }

    /**
     * Returns whatever loadWeather gives, including null for a null location or any failed step.
     */
    public WeatherData getWeatherCode(Location location) {
        return fetcher.loadWeather(location);
    }
}
