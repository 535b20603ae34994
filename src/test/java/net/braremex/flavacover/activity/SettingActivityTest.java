/*
 * Opens the settings screen and checks how its entries, dialogs and started services follow
 * Flava's install state and the stored preferences. Host.installFlava sets the installed version;
 * the tests treat 46 as out of date and 47 as current. entries lists the screen's preference keys,
 * and clicks go through Host.clickPreference on the list view. Started and stopped services and
 * activities are read back from the shadows in the order they were queued, so a test drains the
 * start made on opening before it checks its own.
 */
package net.braremex.flavacover.activity;

import static net.braremex.flavacover.Host.app;
import static net.braremex.flavacover.Host.clickPreference;
import static net.braremex.flavacover.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;

import java.io.File;

import net.braremex.flavacover.FCoverPreference;
import net.braremex.flavacover.FCoverService;
import net.braremex.flavacover.Host;
import net.braremex.flavacover.types.DirectCallProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends Host {

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String entries(SettingActivity activity) {
		PreferenceScreen screen = activity.getPreferenceScreen();
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			// Keys lose their setting_ prefix and are joined by spaces, so one string compares the
			// order of the whole screen.
			keys.append(screen.getPreference(i).getKey().replace("setting_", "")).append(' ');
		}
		return keys.toString().trim();
	}

	private static boolean stopCover() {
		return FCoverPreference.getInstance(app()).isStopCover();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles so that work posted by the button has run before the caller checks preferences or
		// summaries.
		idle(0);
	}

	private static Intent nextStartedService() {
		return shadowOf(app()).getNextStartedService();
	}

	/**
	 * Overloads Host.app() to build a resolve entry that names a package's Main activity, for
	 * registering a handler for an intent.
	 */
	private static ResolveInfo app(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		return info;
	}

	@Test
	public void entriesAndInstallDialogFollowFlavasState() {
		SettingActivity missing = open();
		assertEquals("install_flava use_celcius direct_call website version", entries(missing));
		assertEquals("1.0 (7271)", missing.findPreference("setting_version").getSummary());
		// With Flava missing, the stop flag is set, yet the service is still started.
		assertTrue(stopCover());
		assertEquals(FCoverService.class.getName(), nextStartedService().getComponent().getClassName());
		// The install dialog comes with a delay: none shows right after opening, and it appears
		// once the looper has run 300 milliseconds.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(300);
		assertEquals("Install Flava", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		Host.installFlava(46);
		SettingActivity old = open();
		assertEquals("update_flava use_celcius direct_call website version", entries(old));
		idle(300);
		assertEquals("Update Flava", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		Host.installFlava(47);
		// Kept so that the check below can prove that opening with a current Flava shows no new
		// dialog.
		AlertDialog lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		SettingActivity recent = open();
		assertEquals("start_cover stop_cover start_flava use_celcius direct_call website version", entries(recent));
		idle(300);
		assertSame(lastDialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	// a running service is stopped when Flava goes missing
	@Test
	public void runningServiceStopsWhenFlavaIsMissing() {
		// The service is running when the screen opens, so with Flava missing it is stopped and
		// not started again.
		Robolectric.buildService(FCoverService.class).create();
		open();
		assertEquals(FCoverService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertNull(nextStartedService());
	}

	@Test
	public void startCoverRestartsServiceAndOpensCover() {
		Host.installFlava(47);
		FCoverPreference.getInstance(app()).setStopCover(true);
		SettingActivity activity = open();
		// Drains the start made when the screen opened, so the next start seen comes from the
		// click.
		nextStartedService();

		clickPreference(activity, "setting_start_cover");
		assertFalse(stopCover());
		// Start cover stops the running service and starts it again, then opens the cover and
		// closes the settings screen.
		assertNotNull(shadowOf(app()).getNextStoppedService());
		assertNotNull(nextStartedService());
		assertEquals(CoverScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stopCoverStopsServiceAndUncheckingRestartsIt() {
		Host.installFlava(47);
		SettingActivity activity = open();
		nextStartedService();

		clickPreference(activity, "setting_stop_cover");
		assertTrue(FCoverPreference.getInstance(app()).isStopCover());
		assertNotNull(shadowOf(app()).getNextStoppedService());
		assertNull(nextStartedService());
		// Creating the service while the stop flag is set leaves it not running and with no
		// screen-off receiver registered.
		Robolectric.buildService(FCoverService.class).create();
		assertFalse(FCoverService.isRunning());
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

		// A second click unchecks stop cover, which clears the flag and starts the service again.
		clickPreference(activity, "setting_stop_cover");
		assertFalse(FCoverPreference.getInstance(app()).isStopCover());
		assertNotNull(nextStartedService());
	}

	@Test
	public void temperatureUnitIsSavedOnOkOnly() {
		SettingActivity activity = open();
		assertEquals("\u00B0F", activity.findPreference("setting_use_celcius").getSummary());

		clickPreference(activity, "setting_use_celcius");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is Celsius; OK saves it and updates the summary.
		shadowOf(dialog).clickOnItem(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(FCoverPreference.getInstance(app()).isUseCelcius());
		assertEquals("\u00B0C", activity.findPreference("setting_use_celcius").getSummary());

		clickPreference(activity, "setting_use_celcius");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing Fahrenheit and then Cancel keeps the saved Celsius and its summary.
		shadowOf(dialog).clickOnItem(0);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(FCoverPreference.getInstance(app()).isUseCelcius());
		assertEquals("\u00B0C", activity.findPreference("setting_use_celcius").getSummary());
	}

	@Test
	public void pickedContactIsSavedThenRemoved() throws Exception {
		// Contacts come from ContactsProvider under the contacts authority, the photo is a file
		// URI into the cache folder, and addPhone returns the URI that the picker hands back.
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		File photo = new File(app().getCacheDir(), "mina.png");
		Host.writeImage(photo.getPath(), 0xFF00FF00);
		Uri picked = contacts.addPhone("Mina", "010-1234-5678", Uri.fromFile(photo).toString());
		SettingActivity activity = open();

		clickPreference(activity, "setting_direct_call");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Feeds the pick intent's result back to the activity, as the contacts picker would.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		DirectCallProfile profile = FCoverPreference.getInstance(app()).getDirectCallProfile();
		assertEquals("Mina", profile.name);
		assertEquals("010-1234-5678", profile.number);
		assertNotNull(profile.photo);
		assertEquals("Mina", activity.findPreference("setting_direct_call").getSummary());

		clickPreference(activity, "setting_direct_call");
		// With a contact saved, the click shows a dialog whose item 1 removes the profile and
		// brings back the prompt summary.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(FCoverPreference.getInstance(app()).getDirectCallProfile());
		assertEquals("Pick a contact to call from the cover", activity.findPreference("setting_direct_call").getSummary());
	}

	@Test
	public void websiteOpensInBrowser() {
		SettingActivity activity = open();
		clickPreference(activity, "setting_website");
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://www.sample-site.example", browse.getDataString());
	}

	@Test
	public void flavaStorePageOrWebPage() {
		// With activity checking on, an intent starts only if something resolves it, so the
		// handlers that are registered decide the target.
		shadowOf(app()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=net.braremex.flava"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, app("com.android.browser"));
		SettingActivity activity = open();
		clickPreference(activity, "setting_install_flava");
		// Only the web link resolves, to the browser, so installing goes to the store's web page.
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.braremex.flava"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, app("com.android.vending"));
		Host.installFlava(46);
		activity = open();
		idle(300);
		// Once the store app resolves its own link, OK in the update dialog opens the store page
		// there.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(market.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void startFlavaLaunchesFlava() {
		Host.installFlava(47);
		SettingActivity activity = open();
		clickPreference(activity, "setting_start_flava");
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals("net.braremex.flava.Main", launch.getComponent().getClassName());
		// The launch intent carries FLAG_ACTIVITY_NEW_TASK, and the settings screen finishes after
		// starting Flava.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertTrue(activity.isFinishing());
	}
}
