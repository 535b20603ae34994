/*
 * Fetches weather for one location in the background through YahooApi. Then, on the UI thread, it
 * either stores the condition, tag, temperature and locality in CacheManager and broadcasts
 * ACTION_WEATHER_UPDATED, or clears the weather cache and broadcasts the failure action.
 */
package net.braremex.flavacover;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import net.braremex.flavacover.connection.YahooApi;
import net.braremex.flavacover.connection.YahooApi.WeatherData;

class WeatherTask extends AsyncTask<Location, Void, WeatherData> {
    final FCoverReceiver receiver;

    WeatherTask(FCoverReceiver receiver){this.receiver = receiver;}

    /**
     * Only the first location is used, so execute must be given at least one.
     */
    protected WeatherData fetchWeather(Location... params) {
        return YahooApi.getInstance(receiver.context).getWeatherCode(params[0]);
    }

    protected void handleWeather(WeatherData result) {
        super.onPostExecute(result);

        // A null result is treated as a failed fetch.
        if (result != null) {
            CacheManager.getInstance(receiver.context).setWeatherCondition(result.conditionCode);
            CacheManager.getInstance(receiver.context).setWeatherTag(result.weatherTag);
            CacheManager.getInstance(receiver.context).setWeatherTemp(result.temp);
            CacheManager.getInstance(receiver.context).setLocationLocality(result.locality);
            receiver.context.sendBroadcast(new Intent(AppEnv.ACTION_WEATHER_UPDATED));
        } else {
            receiver.clearWeatherCache();
            receiver.context.sendBroadcast(new Intent(AppEnv.ACTION_WEATHER_UPDATE_FAILED));
        }
    }

    @Override
    protected WeatherData doInBackground(Location... params) {
        return fetchWeather(params);
    }

    @Override
    protected void onPostExecute(WeatherData result) {
        handleWeather(result);
    }
}
