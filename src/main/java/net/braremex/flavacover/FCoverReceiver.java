/*
 * Handles three broadcasts. Boot completion starts FCoverService. Screen off launches the cover
 * screen through FCoverRunner, but only while no call is active. The location-update action
 * registers network and GPS listeners and posts a delayed WeakReceiverRunnable.
 * publishBestLocation then stops the listeners and falls back to last-known fixes if none arrived.
 * It caches the fix, starts WeatherTask when there is connectivity, and broadcasts success or
 * failure. Each onReceive rebuilds all components. Only the static requestingLocation flag carries
 * over between receiver instances, and it keeps location requests from overlapping.
 */
package net.braremex.flavacover;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import net.braremex.flavacover.util.ConnectionStatus;
import net.braremex.flavacover.util.Logger;

public class FCoverReceiver extends BroadcastReceiver {
	// value for determining if two locations are too far apart in time 
	private static final int LOCATION_TIME_WINDOW_MS = 2 * 60 * 1000; // 2 minutes
	
	private FCoverRunner coverRunner;
	private TelephonyManager telephonyManager;
	private boolean equalsNullSafe(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}
	
	Context context;
	
	/**
	 * Static, so it survives across receiver instances. It is set once a provider block runs
	 * without throwing, and publishBestLocation clears it on every path.
	 */
	private static boolean requestingLocation = false;
	/**
	 * Reset to null at the start of each request. When it is still null, publishBestLocation looks
	 * for last-known fixes instead.
	 */
	Location currentLocation;
	
	private LocationManager locationManager;
	private LocationUpdateListener networkListener;
	private LocationUpdateListener gpsListener;
	
	private Handler handler = null;
	
	private void initComponents(Context context) {
		this.context = context;
		// Uses the main looper, so both the cover runner and the delayed location step run on the
		// main thread.
		handler = new Handler(context.getMainLooper());
		coverRunner = new FCoverRunner(context);
		networkListener = new LocationUpdateListener(this);
		gpsListener = new LocationUpdateListener(this);
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	
	private void requestLocation() {
		if (!requestingLocation) {
			Logger.p("requestLocationUpdate");
			this.currentLocation = null;
			
			try {
				// The flag is set after the enabled check, not inside it. So even with both
				// providers disabled the flag becomes true and the delayed step is still posted.
				if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
				requestingLocation = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
				requestingLocation = true;
			} catch (Exception e) {
				e.printStackTrace();
			}      
			if (requestingLocation) {
				// Waits 3000 ms before the WeakReceiverRunnable, which wraps this receiver, runs
				// on the main thread.
				handler.postDelayed(new WeakReceiverRunnable(this), 3000);
			}
		}
	}

	/**
	 * Clears all weather fields and the locality, so views reading the cache show nothing stale
	 * after a failure.
	 */
	final void clearWeatherCache() {
		CacheManager.getInstance(context).setWeatherCondition(null);
		CacheManager.getInstance(context).setWeatherTag(0);
		CacheManager.getInstance(context).setWeatherTemp(null);
		CacheManager.getInstance(context).setLocationLocality(null);
	}
	
	final void publishBestLocation() {
		// Unregisters both listeners first, so no further callback can change currentLocation
		// while it is being chosen.
		locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(gpsListener);
		// if no location has been received from the listeners,
		// get the last known location from a provider and check validate on isBetterLocation
		
		if (currentLocation == null) {
			Location tempLocation = null;
			try {
				tempLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// With currentLocation null, isBetterLocation returns true at once, so the network
				// fix is taken even if it is null. Example: if the network fix is non-null and GPS
				// has none, isBetterLocation(null, net) throws when it calls getTime on null. That
				// exception is caught, and the network fix is kept.
				if (isBetterLocation(tempLocation, currentLocation)) {
					currentLocation = tempLocation;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				tempLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (isBetterLocation(tempLocation, currentLocation)) {
					currentLocation = tempLocation;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// This repeats the GPS last-known lookup when both earlier attempts left no fix.
			if (currentLocation == null) {
				try {
					tempLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (isBetterLocation(tempLocation, currentLocation)) {
						currentLocation = tempLocation;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Without any fix, weather is cleared and a failure is broadcast. The flag is reset,
			// and no LOCATION_UPDATED is sent.
			if (currentLocation == null) {
				// lack of location so can't update weather
				clearWeatherCache();
				context.sendBroadcast(new Intent(
						AppEnv.ACTION_LOCATION_UPDATE_FAILED));
				requestingLocation = false;
				return;
			}
		}
		CacheManager.getInstance(context).setLocationCache(currentLocation);
		Logger.p("location cached : " + currentLocation);
		Logger.p("updateLocation currentBestLocation=" + currentLocation);
		
		// LOCATION_UPDATED is broadcast in both branches. Only the weather step depends on
		// connectivity.
		if (ConnectionStatus.isConnectivity(context)) {
			WeatherTask weatherTask = new WeatherTask(this);
			weatherTask.execute(currentLocation);
		} else {
			clearWeatherCache();
			context.sendBroadcast(new Intent(
					AppEnv.ACTION_WEATHER_UPDATE_FAILED));
		}
		
		context.sendBroadcast(new Intent(AppEnv.ACTION_LOCATION_UPDATED));
		requestingLocation = false;
	}
	
	/**
	 * Fixes more than two minutes newer win and those more than two minutes older lose. Otherwise
	 * accuracy decides, where a larger getAccuracy value means a worse fix. Example: a fix one
	 * minute newer at 50 m against 20 m gives accuracyDelta 30, which is less accurate. It still
	 * wins if it comes from the same provider, since 30 is not above 200, and it loses if the
	 * provider differs.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }
	 
	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > LOCATION_TIME_WINDOW_MS;
	    boolean isSignificantlyOlder = timeDelta < -LOCATION_TIME_WINDOW_MS;
	    boolean isNewer = timeDelta > 0;
	 
	    // A fix more than LOCATION_TIME_WINDOW_MS newer is used;
	    // one more than LOCATION_TIME_WINDOW_MS older is rejected.
	    if (isSignificantlyNewer) {
	        return true;
	    } else if (isSignificantlyOlder) {
	        return false;
	    }
	 
	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	 
	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = 
	    		equalsNullSafe(location.getProvider(), currentBestLocation.getProvider());
	 
	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}
	 
	
	public void onReceive(Context context, Intent intent) {
		Logger.p("FCoverReceiver onReceive action=" + intent.getAction());
		
		// Rebuilds the handler, listeners and runner for every broadcast, so nothing from an
		// earlier receiver instance is reused except the static flag.
		initComponents(context);
		
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				ComponentName comp = new ComponentName(context.getPackageName(), 
	            		FCoverService.class.getName());
	            context.startService(new Intent().setComponent(comp));
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// The cover is launched only when the phone is idle, never while ringing or during a
			// call.
			int state = telephonyManager.getCallState();
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				// Posting at the front of the queue runs the launch ahead of other pending
				// main-thread messages.
				handler.postAtFrontOfQueue(coverRunner);
			}
		}
		else if(AppEnv.ACTION_UPDATE_LOCATION.equals(action)) {
			Logger.p("onReceive: ACTION_UPDATE_LOCATION");
			requestLocation();
		}
	}
}
