package net.braremex.flavacover;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps each fix in the receiver's currentLocation when it is better than the one there.
 */
class LocationUpdateListener implements LocationListener {
	private final FCoverReceiver receiver;

	LocationUpdateListener(FCoverReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A fix the receiver does not judge better than the current one is dropped.
		if (receiver.isBetterLocation(location, receiver.currentLocation)) {
			receiver.currentLocation = location;
		}
	}

	/**
	 * Status and provider changes are ignored; only fixes are used.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
