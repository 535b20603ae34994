package net.braremex.flavacover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.FlavaProvider;
import standin.WeatherServer;

/**
 * The Android system's part for the tests and the start: Flava's package and folder, the geocoder,
 * the weather servers, and what Robolectric's class loader keeps between tests.
 */
public class Host {
	public static final String FLAVA = AppEnv.FLAVA_APP_PACKAGE_NAME;
	/**
	 * Made once and kept for every later test in the class loader; useAsProxy runs on each call so
	 * every test points the proxy at it again.
	 */
	private static WeatherServer weatherServer;
	private static PausedExecutorService tasks;

	/** The phone's geocoder, for the Geocoder objects the app makes itself. */
	@Implements(Geocoder.class)
	public static class SystemGeocoder {
		/**
		 * Shared by every Geocoder the app makes, whatever the coordinates or maxResults; emptied
		 * after each test, so an empty list means no place is found.
		 */
		public static final List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The list itself goes back, so the app sees what a test adds even after the lookup.
			return addresses;
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** AsyncTasks wait for runTasks, as a device's background thread would take its time. */
	@Before
	public void holdTasks() {
		// A fresh executor each test, so AsyncTasks queued by an earlier test never run in this
		// one.
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** The app's singletons outlive a test in Robolectric's class loader: each test starts without them. */
	@After
	public void forgetSingletons() throws Exception {
		FCoverPreference.instance = null;
		CacheManager.instance = null;
		FCoverApplication.isPatternLock = false;
		// These fields are set by reflection; a renamed field throws NoSuchFieldException after
		// the test body and fails that test.
		setStatic(FCoverService.class, "instance", null);
		setStatic(FCoverReceiver.class, "requestingLocation", false);
		// Looked up by name, so a rename of this class shows only at run time.
		setStatic(Class.forName("net.braremex.flavacover.connection.YahooApi"), "instance", null);
		SystemGeocoder.addresses.clear();
		// Goes last and takes images and profile files with it; registerFlavaProvider makes the
		// image folder again.
		deleteAll(new File(AppEnv.APP_PATH));
	}

	/**
	 * Only fields declared on cls itself, not inherited ones; the null target is for a static
	 * field.
	 */
	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Reads a field declared on the object's own class; a field of a superclass throws
	 * NoSuchFieldException.
	 */
	public static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Children go before their folder, since File.delete fails on a non-empty directory; a missing
	 * path gives null children and a false delete, with no error.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** Flava's package entry with a launcher activity. */
	public static void installFlava(int versionCode) {
		PackageInfo flava = new PackageInfo();
		flava.packageName = FLAVA;
		flava.versionCode = versionCode;
		ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
		packageManager.installPackage(flava);
		// The launcher activity is FLAVA + ".Main", the class name the tests expect to be started.
		ComponentName main = new ComponentName(FLAVA, FLAVA + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// IfNotPresent lets a test install again with another versionCode without adding the
		// activity twice.
		packageManager.addActivityIfNotPresent(main);
		packageManager.addIntentFilterForActivity(main, launcher);
	}

	/** Flava's cover provider, over an empty folder of Flava's. */
	public static void registerFlavaProvider() {
		Robolectric.setupContentProvider(FlavaProvider.class, AppEnv.FLAVA_PROVIDER_AUTHORITY);
		// writeImage writes into this folder, so it must exist before any image is written.
		new File(AppEnv.IMAGE_PATH).mkdirs();
	}

	public static void writeImage(String path, int color) throws IOException {
		// A solid fill at 64x48, so any pixel, such as (1,1), tells which image is shown. PNG is
		// lossless, so the colour reads back unchanged, and the quality of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A network provider's fix, a second old. */
	public static Location networkFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Accuracy of 20 metres; the wall time and the elapsed realtime are both set, so an age
		// check on either clock finds the fix a second old or less.
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis() - 1000);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** The weather servers, reached through the JVM's http proxy. */
	public static synchronized void startWeatherServer() throws IOException {
		if (weatherServer == null) {
			weatherServer = new WeatherServer();
		}
		weatherServer.useAsProxy();
	}

	/**
	 * Rows are matched by identity with the Preference object; an unknown key clicks nothing and
	 * throws nothing. The click handler gets a null view.
	 */
	public static void clickPreference(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, 0);
			}
		}
	}

	/**
	 * Moves the paused main looper's clock on by millis and runs what falls due; idle(0) runs only
	 * what is due now, such as a broadcast just sent.
	 */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the AsyncTasks started so far, then the main looper, which their results come through. */
	public static void runTasks() {
		// AsyncTasks that the looper's messages start here wait for the next call.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
