package net.braremex.flavacover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reached by FCoverService's restart alarm; starts the service again.
 */
public class RestartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the service is already running this creates no second instance; it only delivers
		// another start.
		context.startService(new Intent(context, FCoverService.class));
	}
}
