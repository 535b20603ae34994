/*
 * Handles time and time zone broadcasts by refreshing a weakly held DateTimeView through that
 * view's handler. The application context is kept so that, once the view has been collected, the
 * receiver can unregister itself.
 */
package net.braremex.flavacover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 时间与时区发生变化的监听
 */
class TimeZoneReceiver extends BroadcastReceiver {

	private WeakReference<DateTimeView> viewRef;
	private Context appContext;
	
	public TimeZoneReceiver(DateTimeView view) {
		viewRef = new WeakReference<DateTimeView>(view);
		appContext = view.getContext().getApplicationContext();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only a time zone change replaces the calendar; any other action reuses the existing one.
		final boolean isTimeZoneChanged = intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED);
		
		final DateTimeView view = viewRef.get();
		if (view != null) {
			// The refresh is posted to the view's handler, so the calendar and display change on
			// that handler's thread rather than inside onReceive.
			view.handler.post(new Runnable() {
				public void run() {
					// a new time zone needs a fresh calendar
					if (isTimeZoneChanged) {
						view.calendar = Calendar.getInstance();
					}
					view.updateTime(false);
					view.updateDate(false);
				}
			});
		} else {
			try { appContext.unregisterReceiver(this); }
			catch (RuntimeException e) { e.printStackTrace(); }
		}
	}
}
