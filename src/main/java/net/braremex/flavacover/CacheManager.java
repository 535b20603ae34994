/*
 * Keeps the last location fix, its locality and the weather values in a private SharedPreferences
 * file named "LocationCache", through one lazily created instance. Each setter commits at once, so
 * a later getter, even on a new instance, reads the value. Latitude and longitude are stored as
 * strings and parsed back as doubles. When they are missing, they read as
 * AppEnv.DEFAULT_LOCATION_POINT (360). isValidLocationCache compares the stored fix time with the
 * tracking term.
 */
package net.braremex.flavacover;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

public class CacheManager {
	static CacheManager instance;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private static final String LOCATION_LATITUDE_KEY = "location_latitude";
	private static final String LOCATION_LOCALITY_KEY = "location_locality";
	private static final String LOCATION_LONGITUDE_KEY = "location_longitude";
	private static final String LOCATION_TIMESTAMP_KEY = "location_timestamp";
	
	private static final String WEATHER_CONDITION_KEY = "weather_condition";
	private static final String WEATHER_TAG_KEY = "weather_tag";
	private static final String WEATHER_TEMP_KEY = "weather_temp";
	
	private CacheManager(Context context) {
		// Uses the application context, so the singleton holds no reference to the caller's own
		// context.
		preferences = context.getApplicationContext().getSharedPreferences("LocationCache", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * The first call creates the instance. Later calls ignore their context argument and return
	 * that same instance.
	 */
	public static CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}
	
	public Location getLocationCache() {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		// When no fix has been cached, the default "360" parses to 360.0. That is outside the
		// valid latitude and longitude ranges, which marks the location as absent. The provider is
		// always reported as network, whatever the original fix came from.
		location.setLatitude(Double.parseDouble(preferences.getString(LOCATION_LATITUDE_KEY, String.valueOf(AppEnv.DEFAULT_LOCATION_POINT))));
		location.setLongitude(Double.parseDouble(preferences.getString(LOCATION_LONGITUDE_KEY, String.valueOf(AppEnv.DEFAULT_LOCATION_POINT))));
		
		return location;
	}
	
	public String getLocationLocality() {
		return preferences.getString(LOCATION_LOCALITY_KEY, null);
	}
	
	public String getWeatherCondition() {
		return preferences.getString(WEATHER_CONDITION_KEY, null);
	}
	
	public long getWeatherTag() {
		return preferences.getLong(WEATHER_TAG_KEY, 0);
	}
	
	public String getWeatherTemp() {
		return preferences.getString(WEATHER_TEMP_KEY, null);
	}
	
	public boolean isValidLocationCache() {
		long now = System.currentTimeMillis();
		// With no stored timestamp the default is now, so timeDelta is 0 and the method returns
		// false. Example: a fix 120000 ms old gives 120000 < 300000, which is true. A fix 6
		// minutes old (360000) gives false.
		long timestamp = preferences.getLong(LOCATION_TIMESTAMP_KEY, now);
		long timeDelta = now - timestamp;
		return (timeDelta < AppEnv.LOCATION_TRACKING_TERM) && timeDelta !=0;
	}
	
	public void setLocationCache(Location location) {
		// Stores the fix's own time from getTime(), not the time of saving. The cache can
		// therefore be stale as soon as it is written if the fix was already old.
		editor.putLong(LOCATION_TIMESTAMP_KEY, location.getTime());
		editor.putString(LOCATION_LATITUDE_KEY, location.getLatitude()+"");
		editor.putString(LOCATION_LONGITUDE_KEY, location.getLongitude() + "");
		editor.commit();
	}
	
	public void setLocationLocality(String locality) {
		editor.putString(LOCATION_LOCALITY_KEY, locality);
		editor.commit();
	}
	
	public void setWeatherCondition(String condition) {
		editor.putString(WEATHER_CONDITION_KEY, condition);
		editor.commit();
	}
	
	public void setWeatherTag(long tag) {
		editor.putLong(WEATHER_TAG_KEY, tag);
		editor.commit();
	}
	
	public void setWeatherTemp(String temp) {
		editor.putString(WEATHER_TEMP_KEY, temp);
		editor.commit();
	}
}
