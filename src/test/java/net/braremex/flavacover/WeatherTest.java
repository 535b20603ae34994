/*
 * Checks the chain from a location request to cached weather, and from cached weather to what the
 * cover shows. Each test starts with location permissions granted, the weather servers behind the
 * JVM proxy and a cache holding a rainy tag at 50 degrees, so a test can see those values replaced
 * or cleared. updateLocation plays one request through the receiver, the location manager and the
 * held AsyncTasks, and returns the broadcasts it caused.
 */
package net.braremex.flavacover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.braremex.flavacover.activity.CoverScreenActivity;
import net.braremex.flavacover.types.IconTagType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends Host {
	private LocationManager locationManager;

	@Before
	public void locationAndWeatherServers() throws Exception {
		startWeatherServer();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Address address = new Address(Locale.US);
		address.setLocality("Seoul");
		// SystemGeocoder returns this list whatever the coordinates, so every fix resolves to this
		// locality.
		SystemGeocoder.addresses.add(address);
		CacheManager cache = CacheManager.getInstance(app());
		cache.setWeatherTag(IconTagType.fromTag("RAINY").getFlag());
		cache.setWeatherTemp("50");
	}

	/** Asks for a location update as the cover does, the network provider giving the fix, if any. */
	private List<String> updateLocation(Location fix) {
		// Cleared first, so that the returned actions belong to this request only.
		shadowOf(app()).clearBroadcastIntents();
		// With no fix the network provider is off, which is what makes the request fail.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, fix != null);
		app().sendBroadcast(new Intent(AppEnv.ACTION_UPDATE_LOCATION));
		// Delivers the request broadcast, so the location listener is in place before the fix is
		// simulated.
		idle(0);
		if (fix != null) {
			shadowOf(locationManager).simulateLocation(fix);
		}
		// Advances the main looper's clock three seconds so that delayed steps of the request run;
		// runTasks then runs the weather fetch and posts its results.
		idle(3000);
		runTasks();
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			// The package prefix is dropped so that tests compare short action names.
			actions.add(sent.getAction().replace("net.braremex.flavacover.", ""));
		}
		return actions;
	}

	@Test
	public void locationUpdateCachesFixAndWeather() {
		List<String> sent = updateLocation(networkFix(37.57, 126.98));
		assertTrue(sent.toString(), sent.contains("LOCATION_UPDATED") && sent.contains("WEATHER_UPDATED"));
		CacheManager cache = CacheManager.getInstance(app());
		assertTrue(cache.isValidLocationCache());
		assertEquals(37.57, cache.getLocationCache().getLatitude(), 1e-9);
		// These values come from the weather servers' answer for this fix, and they replace the
		// rainy 50 set in the setup.
		assertEquals("32", cache.getWeatherCondition());
		assertEquals(IconTagType.fromTag("SUNNY").getFlag(), cache.getWeatherTag());
		assertEquals("75", cache.getWeatherTemp());
		assertEquals("Seoul", cache.getLocationLocality());
	}

	// each failure clears the weather and says so
	@Test
	public void failuresClearWeather() {
		CacheManager cache = CacheManager.getInstance(app());
		assertTrue(updateLocation(null).contains("LOCATION_UPDATE_FAILED"));
		assertNull(cache.getWeatherTemp());

		cache.setWeatherTemp("50");
		// With no active network the weather step fails while the fix itself is still cached, so
		// both broadcasts appear.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<String> sent = updateLocation(networkFix(37.57, 126.98));
		assertTrue(sent.contains("WEATHER_UPDATE_FAILED") && sent.contains("LOCATION_UPDATED"));
		assertNull(cache.getWeatherTemp());
	}

	@Test
	public void unknownPlaceOrConditionGivesNoWeather() {
		CacheManager cache = CacheManager.getInstance(app());
		assertTrue(updateLocation(networkFix(0, -30)).contains("WEATHER_UPDATE_FAILED"));
		assertNull(cache.getWeatherTemp());
		// The tag is reset to 0 along with the temperature, not left at rainy.
		assertEquals(0, cache.getWeatherTag());

		cache.setWeatherTemp("50");
		// Paris reports code 3200, which no weather type stands for
		assertTrue(updateLocation(networkFix(48.86, 2.35)).contains("WEATHER_UPDATE_FAILED"));
		assertNull(cache.getWeatherTemp());
	}

	@Test
	public void coverShowsCachedWeatherInChosenUnit() {
		CacheManager cache = CacheManager.getInstance(app());
		cache.setWeatherTag(IconTagType.fromTag("SUNNY").getFlag());
		cache.setWeatherTemp("75");
		cache.setLocationLocality("Seoul");
		ActivityController<CoverScreenActivity> cover = Robolectric.buildActivity(CoverScreenActivity.class).setup();
		TextView text = cover.get().findViewById(R.id.weather_info_text);
		ImageView icon = cover.get().findViewById(R.id.weather_condition_icon);
		// Fahrenheit is the default unit, so the cached 75 shows as it is, followed by the
		// locality.
		assertEquals("75\u00B0F Seoul", text.getText().toString());
		assertEquals(R.drawable.weather_type0_seq, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
		assertEquals(app().getColor(R.color.weather_type0_bg), ((ColorDrawable) ((android.view.View) icon.getParent()).getBackground()).getColor());

		FCoverPreference.getInstance(app()).setUseCelcius(true);
		cache.setWeatherTag(IconTagType.fromTag("STORMY").getFlag());
		app().sendBroadcast(new Intent(AppEnv.ACTION_WEATHER_UPDATED));
		idle(0);
		// Switching to Celsius converts the same cached 75: (75 − 32) × 5 / 9 is about 23.9, shown
		// as 24.
		assertEquals("24\u00B0C Seoul", text.getText().toString());
		assertEquals(R.drawable.weather_type4_seq, shadowOf(icon.getDrawable()).getCreatedFromResId());

		cache.setWeatherTemp(null);
		// Here the cache has no temperature, and the failure broadcast makes the cover show its
		// error text and icon.
		app().sendBroadcast(new Intent(AppEnv.ACTION_WEATHER_UPDATE_FAILED));
		idle(0);
		assertEquals("No weather information", text.getText().toString());
		assertEquals(R.drawable.weather_error_seq, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	// a stale fix makes the cover ask for a location; a fresh one does not
	@Test
	public void coverAsksForLocationWhenCacheIsStale() {
		// No location has been cached yet, so the first cover counts as stale.
		Robolectric.buildActivity(CoverScreenActivity.class).setup();
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> AppEnv.ACTION_UPDATE_LOCATION.equals(i.getAction())));

		// networkFix is one second old, so this cache counts as fresh and the second cover sends
		// no request.
		CacheManager.getInstance(app()).setLocationCache(networkFix(37.57, 126.98));
		shadowOf(app()).clearBroadcastIntents();
		Robolectric.buildActivity(CoverScreenActivity.class).setup();
		assertFalse(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> AppEnv.ACTION_UPDATE_LOCATION.equals(i.getAction())));
	}
}
