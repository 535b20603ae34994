/*
 * Refreshes a DateTimeView's time and date when observed content changes. The view is held only
 * weakly, so the observer cannot keep it alive, and the first change after the view is collected
 * unregisters the observer itself.
 */
package net.braremex.flavacover.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 对时间设置变化作出监听
 */
class DateTimeObserver extends ContentObserver {
	
	private Context context;
	
	private WeakReference<DateTimeView> viewRef;
	
	public DateTimeObserver(DateTimeView view) {
		// The no-argument Handler binds callbacks to the constructing thread's looper, so this
		// must be built on a thread that has one.
		super(new Handler());
		viewRef = new WeakReference<DateTimeView>(view);
		context = view.getContext();
	}
	
	@Override public void onChange(boolean selfChange) {
		DateTimeView view = viewRef.get();
		if (view != null) {
			view.updateTime(false);
			view.updateDate(false);
		} else {
			try { context.getContentResolver().unregisterContentObserver(this); }
			catch (RuntimeException e) { e.printStackTrace(); }
		}
	}
	
}
