/*
 * Shows the cover's time line and date line. While attached, a receiver for the minute tick, time
 * changes and zone changes and an observer on the 12/24-hour setting are registered with this
 * view, and detaching unregisters both. Birthday mode replaces the date line with a greeting until
 * it is turned off.
 */
package net.braremex.flavacover.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.braremex.flavacover.FCoverApplication;
import net.braremex.flavacover.R;

/**
 * Time and date lines of the cover, kept current while the view is attached.
 */
public class DateTimeView extends LinearLayout {

	/**
	 * Handler() binds to the looper of the thread that builds the view, the main thread when
	 * inflated.
	 */
	public final Handler handler = new Handler();
	/**
	 * Shared by updateTime and updateDate; each resets it to the current time before formatting.
	 */
	Calendar calendar = Calendar.getInstance();

	private TextView timeText;
	private TextView dateText;
	private boolean isBirthdayMode = false;

	private TimeZoneReceiver timeZoneReceiver;
	private DateTimeObserver dateTimeObserver;

	public DateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.view_datetime, this);
		timeText = (TextView) findViewById(R.id.lockscreen_time_text);
		dateText = (TextView) findViewById(R.id.lockscreen_date_text);

		// The cast holds only when the application object is an FCoverApplication, which supplies
		// both fonts.
		FCoverApplication app = (FCoverApplication) context.getApplicationContext();
		timeText.setTypeface(app.fontLight);
		dateText.setTypeface(app.fontRegular);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		timeZoneReceiver = new TimeZoneReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		getContext().registerReceiver(timeZoneReceiver, filter);

		dateTimeObserver = new DateTimeObserver(this);
		getContext().getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.TIME_12_24), true, dateTimeObserver);

		// The first paint happens here because the system sends the minute tick only once each
		// minute.
		updateTime(false);
		updateDate(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(timeZoneReceiver);
		getContext().getContentResolver().unregisterContentObserver(dateTimeObserver);
		super.onDetachedFromWindow();
	}

	/**
	 * The time in the calendar's zone, 12 or 24-hour as the system setting says.
	 */
	public void updateTime(boolean isAnimated) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// At 21:05, "H:mm" gives 21:05 and "h:mm a" gives 9:05 PM.
		String format = DateFormat.is24HourFormat(getContext()) ? "H:mm" : "h:mm a";
		timeText.setText(DateFormat.format(format, calendar));
	}

	/**
	 * The date, or the birthday greeting in birthday mode.
	 */
	public void updateDate(boolean isAnimated) {
		if (isBirthdayMode) {
			dateText.setText(R.string.happy_birthday);
		} else {
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Full weekday name, then full month name, then the day number without a leading zero.
			dateText.setText(DateFormat.format("EEEE, MMMM d", calendar));
		}
	}

	public void setBirthdayMode(boolean isBirthdayMode) {
		this.isBirthdayMode = isBirthdayMode;
		// Redraws at once, so switching the mode needs no date change.
		updateDate(false);
	}
}
