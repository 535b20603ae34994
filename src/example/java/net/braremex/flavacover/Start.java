package net.braremex.flavacover;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import net.braremex.flavacover.activity.CoverScreenActivity;
import net.braremex.flavacover.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start: the app on its host, Robolectric, which here does the Android system's part and no
 * more. Run it with `mvn -Pstart test`; it prints what each screen shows and saves
 * target/settings.png and target/cover.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// Flava, the other app: its package entry, its provider and a few note photos
		Host.installFlava(47);
		Host.registerFlavaProvider();
		// One solid colour per photo file, photo0 to photo3, so the four slides can be told apart
		// in cover.png.
		int[] colors = { 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFFF9A825 };
		for (int i = 0; i < colors.length; i++) {
			Host.writeImage(AppEnv.IMAGE_PATH + "/photo" + i + ".png", colors[i]);
		}
		// Yahoo's weather servers, through the JVM's http proxy, and the geocoder
		Host.startWeatherServer();
		// The one address given to the geocoder; its locality is the place the weather box can
		// show after the temperature.
		Address address = new Address(Locale.US);
		address.setLocality("Seoul");
		Host.SystemGeocoder.addresses.add(address);

		// Granted up front, so none of the app's permission checks fails during the run.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
		LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		// Marks the network provider as enabled, so it counts as available when the cover asks for
		// a location.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		// the launcher opens the settings, and the user presses Start cover
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		show("settings", settings);
		Host.clickPreference(settings, "setting_start_cover");
		System.out.println("Start cover pressed: settings finishing=" + settings.isFinishing());

		// the system creates the service that was started, then the screen goes off
		Robolectric.buildService(FCoverService.class, shadowOf(app).getNextStartedService()).create();
		System.out.println("cover service running=" + FCoverService.isRunning());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Runs the main looper so the screen-off receiver has handled the broadcast before the
		// started activity is read.
		Host.idle(0);
		Intent coverIntent = shadowOf(app).getNextStartedActivity();
		System.out.println("screen off started " + coverIntent);
		// Built from the intent the service started, so the activity sees the same extras.
		CoverScreenActivity cover = Robolectric.buildActivity(CoverScreenActivity.class, coverIntent).setup().get();

		// the cover asked for a location: the network provider gives one
		shadowOf(locationManager).simulateLocation(Host.networkFix(37.5665, 126.978));

		// the main looper runs, while the weather task and the slideshow's loads run beside it
		for (int i = 0; i < 60; i++) {
			// Sleeping gives the background threads real time, and idle then runs what they posted
			// on the main looper. Sixty rounds of 200 ms take about 12 s of wall time.
			Thread.sleep(200);
			Host.idle(500);
		}
		show("cover", cover);
	}

	/**
	 * Needs a laid-out window, because createBitmap throws on a width or height of 0.
	 */
	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " screen ==");
		print(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file);
	}

	/**
	 * Visible text, depth first. A view that is not VISIBLE hides its whole subtree, and empty
	 * texts are skipped.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
