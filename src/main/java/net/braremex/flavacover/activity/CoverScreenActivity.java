/*
 * Puts the cover above the keyguard and drives it. onCreate builds the views, makes this activity
 * the control box's drop handler, ties the slideshow to the container's body and registers two
 * receivers. Broadcasts keep the cover current: a location update refreshes the slideshow, and any
 * weather or location-failure broadcast redraws the weather from the cache. onStart shows the
 * cached weather and asks for a new location when the cache is stale. The slideshow runs only
 * between onResume and onPause. A handled drop logs an event, starts the chosen activity and then
 * finishes the cover.
 */
package net.braremex.flavacover.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.Random;

import net.braremex.flavacover.AppEnv;
import net.braremex.flavacover.CacheManager;
import net.braremex.flavacover.FCoverApplication;
import net.braremex.flavacover.FCoverPreference;
import net.braremex.flavacover.R;
import net.braremex.flavacover.Serendipity;
import net.braremex.flavacover.TransparentDialog;
import net.braremex.flavacover.interfaces.OnDropLaunchIcon;
import net.braremex.flavacover.types.DirectCallProfile;
import net.braremex.flavacover.types.Types.FlurryEventID;
import net.braremex.flavacover.types.Types.LaunchAction;
import net.braremex.flavacover.util.Logger;
import net.braremex.flavacover.view.LockScreenControlBoxView;
import net.braremex.flavacover.view.LockScreenTopContainer;

/**
 * The cover shown over the keyguard: time, date, weather and slideshow on top, the drag pointer
 * and launch icons below. Only a launch action closes it.
 */
public class CoverScreenActivity extends Activity implements OnDropLaunchIcon {

	/**
	 * One of these four is chosen at random once per creation and handed to BirthdayReceiver.
	 */
	private static final int[] BIRTHDAY_IMAGES = {
		R.drawable.eventday_dragpointer_image00, R.drawable.eventday_dragpointer_image01,
		R.drawable.eventday_dragpointer_image02, R.drawable.eventday_dragpointer_image03
	};

	private LockScreenTopContainer container;
	private LockScreenControlBoxView controlBox;
	private TransparentDialog transparentDialog;
	private Serendipity serendipity;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private BirthdayReceiver birthdayReceiver;

	/**
	 * Weather-updated, weather-failed and location-failed all lead to updateWeather, which reads
	 * the cache and shows the error state when data is missing; only location-updated goes to the
	 * slideshow instead.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppEnv.ACTION_LOCATION_UPDATED.equals(intent.getAction())) {
				serendipity.refresh();
			} else {
				container.updateWeather();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_SHOW_WHEN_LOCKED is what lets this window appear over the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lockscreen);

		container = (LockScreenTopContainer) findViewById(R.id.lockscreen_top_container);
		controlBox = (LockScreenControlBoxView) findViewById(R.id.lockscreen_control_box);
		// The control box calls onDropLaunchIcon below when the pointer is released over an icon.
		controlBox.setOnDropLaunchIcon(this);

		transparentDialog = new TransparentDialog(this, R.style.Theme_Transparent);
		// Shown for the whole life of the cover; onDestroy dismisses and destroys it.
		transparentDialog.show();

		serendipity = new Serendipity();
		serendipity.init((FCoverApplication) getApplication(), this);
		// The slideshow draws into the container's body; onDestroy sets the body back to null.
		serendipity.setBody(container.getSerendipityBody());

		birthdayReceiver = new BirthdayReceiver(container, controlBox, loadBirthday(),
				BIRTHDAY_IMAGES[new Random().nextInt(BIRTHDAY_IMAGES.length)]);
		registerReceiver(birthdayReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
		// Calling onReceive directly applies today's birthday state at once, instead of waiting
		// for the next date change.
		birthdayReceiver.onReceive(this, new Intent(Intent.ACTION_DATE_CHANGED));

		IntentFilter filter = new IntentFilter(AppEnv.ACTION_WEATHER_UPDATED);
		filter.addAction(AppEnv.ACTION_WEATHER_UPDATE_FAILED);
		filter.addAction(AppEnv.ACTION_LOCATION_UPDATE_FAILED);
		filter.addAction(AppEnv.ACTION_LOCATION_UPDATED);
		// The single receiver covers all four actions; its onReceive tells them apart by action.
		registerReceiver(updateReceiver, filter);
	}

	/**
	 * The user's birthday from Flava's profile, or null.
	 */
	private Date loadBirthday() {
		Date birthday = null;
		// Without a projection or selection, only the first row's birthday column is read.
		Cursor cursor = getContentResolver().query(AppEnv.PROFILE_IMAGE_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The column is taken as milliseconds since the epoch, which is what Date(long)
				// expects.
				birthday = new Date(cursor.getLong(cursor.getColumnIndex("birthday")));
			}
			cursor.close();
		}
		return birthday;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, AppEnv.FLURRY_KEY);
		FlurryAgent.logEvent(FlurryEventID.Cover_Start.toString());

		container.updateWeather();
		// A stale location cache triggers ACTION_UPDATE_LOCATION; the result returns to
		// updateReceiver as a location-updated or location-failed broadcast.
		if (!CacheManager.getInstance(this).isValidLocationCache()) {
			sendBroadcast(new Intent(AppEnv.ACTION_UPDATE_LOCATION));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CoverServiceTest checks that this starts FCoverService and clears
		// FCoverApplication.isPatternLock when that flag is set, and starts nothing otherwise.
		FCoverApplication.restartServiceIfNeeded(this);
		serendipity.restart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		serendipity.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Both receivers go before the slideshow stops, so a late broadcast cannot refresh a
		// stopped slideshow.
		unregisterReceiver(updateReceiver);
		unregisterReceiver(birthdayReceiver);
		serendipity.stop();
		serendipity.setBody(null);
		transparentDialog.dismiss();
		transparentDialog.destroy();
		super.onDestroy();
	}

	/**
	 * Back and Menu leave the cover up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning true consumes the key, so Back does not take its default finish and the
			// cover stays up.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDropLaunchIcon(LaunchAction actionInfo) {
		// A missing target activity is only logged, and the cover still finishes below.
		try {
			switch (actionInfo) {
			// Unlock starts nothing; it only logs before finishing.
			case LAUNCH_ACTION_UNLOCK:
				FlurryAgent.logEvent(FlurryEventID.Unlock.toString());
				break;
			case LAUNCH_ACTION_CALL:
				FlurryAgent.logEvent(FlurryEventID.Dial.toString());
				DirectCallProfile profile = FCoverPreference.getInstance(this).getDirectCallProfile();
				// With no saved profile the dialer opens empty; otherwise a direct call starts,
				// e.g. number 5551234 becomes tel:5551234.
				startActivity(profile == null ? new Intent(Intent.ACTION_DIAL)
						: new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + profile.number)));
				break;
			case LAUNCH_ACTION_FLAVA:
				FlurryAgent.logEvent(FlurryEventID.Launch_Flava.toString());
				startActivity(getPackageManager().getLaunchIntentForPackage(AppEnv.FLAVA_APP_PACKAGE_NAME));
				break;
			case LAUNCH_ACTION_TEXT:
				launchFlavaActivity(FlurryEventID.Launch_Flava_Text, AppEnv.FLAVA_APP_SIMPLE_TEXT);
				break;
			case LAUNCH_ACTION_VOICE:
				launchFlavaActivity(FlurryEventID.Launch_Flava_Voice, AppEnv.FLAVA_APP_SIMPLE_VOICE);
				break;
			case LAUNCH_ACTION_PHOTO:
				launchFlavaActivity(FlurryEventID.Launch_Flava_Photo, AppEnv.FLAVA_APP_SIMPLE_PHOTO);
				break;
			case LAUNCH_ACTION_PLACE:
				launchFlavaActivity(FlurryEventID.Launch_Flava_Place, AppEnv.FLAVA_APP_SIMPLE_PLACE);
				break;
			case LAUNCH_ACTION_VIDEO:
				launchFlavaActivity(FlurryEventID.Launch_Flava_Video, AppEnv.FLAVA_APP_SIMPLE_VIDEO);
				break;
			default:
				// An unhandled action returns before finish, so the cover stays up.
				return;
			}
		} catch (ActivityNotFoundException e) {
			Logger.e("launch failed: " + e);
		}
		// Every handled action closes the cover, even when its launch failed.
		finish();
	}

	private void launchFlavaActivity(FlurryEventID event, String simpleActivity) {
		FlurryAgent.logEvent(event.toString());
		Intent intent = new Intent();
		// The class name is plain concatenation of the package name and the suffix, so the suffix
		// must carry its own separator.
		intent.setClassName(AppEnv.FLAVA_APP_PACKAGE_NAME, AppEnv.FLAVA_APP_PACKAGE_NAME + simpleActivity);
		startActivity(intent);
	}
}
