/*
 * Opens the cover activity and checks its clock, its drag-to-launch icons, its direct-call and
 * birthday displays, and that Back and Menu leave it up. drag and dragTo feed the drag pointer a
 * down, a move and an up event, and started activities are read back from the activity's shadow.
 * Files written under the app folder are deleted by Host after each test.
 */
package net.braremex.flavacover.activity;

import static net.braremex.flavacover.Host.app;
import static net.braremex.flavacover.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import net.braremex.flavacover.AppEnv;
import net.braremex.flavacover.FCoverPreference;
import net.braremex.flavacover.Host;
import net.braremex.flavacover.R;
import net.braremex.flavacover.types.DirectCallProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.FlavaProvider;

@RunWith(RobolectricTestRunner.class)
public class CoverScreenTest extends Host {

	private static CoverScreenActivity open() {
		CoverScreenActivity cover = Robolectric.buildActivity(CoverScreenActivity.class).setup().get();
		// Runs what setup posted to the main looper, so views are read only after that work has
		// happened.
		idle(0);
		return cover;
	}

	private static String text(CoverScreenActivity cover, int id) {
		return ((TextView) cover.findViewById(id)).getText().toString();
	}

	/** Drags the pointer onto the icon (or to where it would be) and lets it go. */
	private static void drag(CoverScreenActivity cover, float dx, float dy) {
		View pointer = cover.findViewById(R.id.drag_pointer);
		// Coordinates are relative to the pointer view, so the move to (dx, dy) shifts it by that
		// much from where it started.
		pointer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pointer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dx, dy, 0));
		pointer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, dx, dy, 0));
	}

	private static void dragTo(CoverScreenActivity cover, int iconId) {
		View pointer = cover.findViewById(R.id.drag_pointer);
		View icon = cover.findViewById(iconId);
		// Offsets the pointer so that its centre lands on the icon's centre. With the icon at left
		// 200, width 100 and the pointer at left 50, width 60, dx is 150 + 20 = 170, which moves
		// the pointer's centre from 80 to 250, the icon's centre.
		drag(cover, icon.getLeft() - pointer.getLeft() + (icon.getWidth() - pointer.getWidth()) / 2f,
				icon.getTop() - pointer.getTop() + (icon.getHeight() - pointer.getHeight()) / 2f);
	}

	private static void writeProfile(Calendar birthday) throws Exception {
		// Writes name, gender and birthday lines into the app folder under FlavaProvider's profile
		// file name, with the birthday in year-month-day form.
		FileWriter profile = new FileWriter(AppEnv.APP_PATH + "/" + FlavaProvider.PROFILE_FILE);
		profile.write("name=Mina\ngender=2\nbirthday=" + new SimpleDateFormat("yyyy-MM-dd").format(birthday.getTime()) + "\n");
		profile.close();
	}

	private static int pointerImage(CoverScreenActivity cover) {
		// Gives -1 when the pointer image was made from a bitmap rather than from a drawable
		// resource.
		return shadowOf(((ImageView) cover.findViewById(R.id.drag_pointer_image)).getDrawable()).getCreatedFromResId();
	}

	/** The view shows the clock as it was at some moment since the given time. */
	private static void assertShowsClock(String pattern, String shown, long since) {
		String then = DateFormat.format(pattern, since).toString();
		String now = DateFormat.format(pattern, System.currentTimeMillis()).toString();
		// Accepting either moment keeps the test passing when the minute turns between reading the
		// clock and checking it.
		assertTrue(shown + " is neither " + then + " nor " + now, shown.equals(then) || shown.equals(now));
	}

	@Test
	public void timeAndDateFollowClockZoneAndHourFormat() {
		TimeZone zone = TimeZone.getDefault();
		try {
			long since = System.currentTimeMillis();
			CoverScreenActivity cover = open();
			assertShowsClock("h:mm a", text(cover, R.id.lockscreen_time_text), since);
			assertShowsClock("EEEE, MMMM d", text(cover, R.id.lockscreen_date_text), since);

			// Picks a zone seven hours to the other side of the current raw offset, so the hour
			// shown must change; a zone with an offset of 0 or below gets GMT+07:00.
			TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() > 0 ? "GMT-07:00" : "GMT+07:00"));
			since = System.currentTimeMillis();
			app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			idle(0);
			assertShowsClock("h:mm a", text(cover, R.id.lockscreen_time_text), since);

			since = System.currentTimeMillis();
			Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
			// notifyChange tells content observers on the setting's URI, then idle lets the cover
			// redraw in 24-hour form.
			app().getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
			idle(0);
			assertShowsClock("H:mm", text(cover, R.id.lockscreen_time_text), since);
		} finally {
			// The default zone is JVM-wide, so it is restored even on failure, which keeps later
			// tests in their own zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void droppingPointerOnIconsLaunchesTheirActions() {
		Host.installFlava(47);
		CoverScreenActivity cover = open();
		// A drop away from any icon starts nothing and leaves the cover open.
		drag(cover, 30, -20);
		assertNull(shadowOf(cover).getNextStartedActivity());
		assertFalse(cover.isFinishing());
		dragTo(cover, R.id.launch_icon_unlock);
		assertNull(shadowOf(cover).getNextStartedActivity());
		assertTrue(cover.isFinishing());

		// A new cover is opened because the last one is finishing; the call, Flava and
		// simple-activity drops all go to this one, even after the call drop finishes it.
		cover = open();
		dragTo(cover, R.id.launch_icon_call);
		// Without a direct-call profile, the call icon only opens the dialer.
		assertEquals(Intent.ACTION_DIAL, shadowOf(cover).getNextStartedActivity().getAction());
		assertTrue(cover.isFinishing());
		dragTo(cover, R.id.launch_icon_flava);
		assertEquals(FLAVA + ".Main", shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		int[] icons = { R.id.launch_icon_text, R.id.launch_icon_voice, R.id.launch_icon_photo, R.id.launch_icon_place, R.id.launch_icon_video };
		String[] activities = { AppEnv.FLAVA_APP_SIMPLE_TEXT, AppEnv.FLAVA_APP_SIMPLE_VOICE, AppEnv.FLAVA_APP_SIMPLE_PHOTO,
				AppEnv.FLAVA_APP_SIMPLE_PLACE, AppEnv.FLAVA_APP_SIMPLE_VIDEO };
		for (int i = 0; i < icons.length; i++) {
			dragTo(cover, icons[i]);
			assertEquals(FLAVA + activities[i], shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void directCallContactIsOnCallIconAndCalled() {
		DirectCallProfile profile = new DirectCallProfile();
		profile.name = "Mina";
		profile.number = "010-1234-5678";
		profile.photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		FCoverPreference.getInstance(app()).setDirectCallProfile(profile);
		CoverScreenActivity cover = open();
		ImageView call = cover.findViewById(R.id.launch_icon_call);
		// -1 means the icon was drawn from the contact's bitmap, not from a resource.
		assertEquals(-1, shadowOf(call.getDrawable()).getCreatedFromResId());

		dragTo(cover, R.id.launch_icon_call);
		Intent dial = shadowOf(cover).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:010-1234-5678", dial.getDataString());
	}

	@Test
	public void birthdayGreetsAndOtherDaysShowProfilePhoto() throws Exception {
		Host.registerFlavaProvider();
		Calendar birthday = Calendar.getInstance();
		// Going thirty years back from today keeps the month and day, so the cover sees today as
		// the birthday.
		birthday.add(Calendar.YEAR, -30);
		writeProfile(birthday);
		CoverScreenActivity cover = open();
		assertEquals("Happy birthday!", text(cover, R.id.lockscreen_date_text));
		int image = pointerImage(cover);
		// Assumes the four event-day pointer images have consecutive resource ids, so any one of
		// them is accepted.
		assertTrue(image >= R.drawable.eventday_dragpointer_image00 && image <= R.drawable.eventday_dragpointer_image03);

		birthday.add(Calendar.DATE, 1);
		writeProfile(birthday);
		cover = open();
		assertNotEquals("Happy birthday!", text(cover, R.id.lockscreen_date_text));
		assertEquals(R.drawable.profile_dummy, pointerImage(cover));

		// Once a profile photo exists, the pointer shows it from a bitmap, hence -1.
		Host.writeImage(AppEnv.APP_PATH + "/" + FlavaProvider.PROFILE_PHOTO, 0xFF808000);
		cover = open();
		assertEquals(-1, pointerImage(cover));
	}

	@Test
	public void backAndMenuKeepCoverUp() {
		CoverScreenActivity cover = open();
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU }) {
			// Keys go both to the latest dialog and to the activity, so neither path may close the
			// cover.
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		idle(0);
		assertFalse(cover.isFinishing());
	}
}
