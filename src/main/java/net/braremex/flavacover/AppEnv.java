/*
 * Holds the constants the app shares: component names in a companion package, content URIs under
 * one provider authority, broadcast action strings, SharedPreferences names, timing terms and
 * storage folder paths. Only APP_NAME, APP_VERSION and WEATHER_DEMO_CURRUNT_IDX are mutable.
 * FCoverApplication.onCreate fills APP_NAME and APP_VERSION at process start. The storage paths
 * are worked out once, when the class is first loaded.
 */
package net.braremex.flavacover;

import android.net.Uri;
import android.os.Environment;

public class AppEnv {
	
	public static final String FLAVA_APP_PACKAGE_NAME 		= "net.braremex.flava";
	/**
	 * Each suffix begins with a dot, so appending it to FLAVA_APP_PACKAGE_NAME gives a dotted
	 * class name such as net.braremex.flava.app.widget.SimpleTextWriter.
	 */
	public static final String FLAVA_APP_SIMPLE_TEXT 		= ".app.widget.SimpleTextWriter";
	public static final String FLAVA_APP_SIMPLE_VOICE 		= ".app.widget.SimpleVoiceRecorder";
	public static final String FLAVA_APP_SIMPLE_PHOTO 		= ".app.widget.InvisibleCamera";
	public static final String FLAVA_APP_SIMPLE_PLACE 		= ".app.widget.SimpleLocationSelecter";
	public static final String FLAVA_APP_SIMPLE_VIDEO 		= ".app.widget.InvisibleVideo";
	public static final int FLAVA_APP_MIN_VERSION_CODE 	= 47;
	public static final String FLAVA_PROVIDER_AUTHORITY = "net.braremex.flava.cover";
	public static final Uri PROFILE_IMAGE_CONTENT_URI = 
			Uri.parse("content://" + FLAVA_PROVIDER_AUTHORITY + "/profile");
	
	public static final Uri SERENDIPITY_DATA_CONTENT_URI = 
			Uri.parse("content://" + FLAVA_PROVIDER_AUTHORITY + "/serendipity");
	
	public static final String APP_WEBSITE = "https://www.coverapp.example";
	public static final String PATH_APP_NAME = "flava";
	private static final String PROVIDER_FOLDER_NAME = "braremex";
	public static final String FLAVA_APP_PREFERENCE = "flava_preference";
	
	public static final String FLAVA_APP_CACHE_PREFERENCE = "cache";
	public static final String FLAVA_APP_USERPROFILE_PREFERENCE = "net.braremex.flava.types.FlavaUserProfile";
	
	private static final String IMAGE_FOLDER_NAME = "image";
	public static final String SHAREDPREPERENCE_NAME = "net.braremex.flavacover";
	/**
	 * Copies BuildConfig.DEBUG, which is false in this build.
	 */
	public static final boolean IS_DEBUG_MODE = BuildConfig.DEBUG;
	public static final String ACTION_LOCATION_UPDATED = "net.braremex.flavacover.LOCATION_UPDATED";
	public static final String ACTION_LOCATION_UPDATE_FAILED = "net.braremex.flavacover.LOCATION_UPDATE_FAILED";
	public static final String ACTION_UPDATE_LOCATION = "net.braremex.flavacover.UPDATE_LOCATION";
	public static final String ACTION_WEATHER_UPDATED = "net.braremex.flavacover.WEATHER_UPDATED";
	public static final String ACTION_WEATHER_UPDATE_FAILED = "net.braremex.flavacover.WEATHER_UPDATE_FAILED";
	public static final String ACTION_DIRECT_CALL_CONFIG_UPDATED = 
			"net.braremex.flavacover.DIRECTCALL_CONFIG_UPDATED";
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	public static final String USER_DATA = "user_data";
	public static final String DIRECT_CALL_PHOTO_FILENAME = "direct_call_photo.jpg";
	public static final String DIVIDER = "|";
	/**
	 * String.split takes a regular expression, in which a bare "|" is an alternation of two empty
	 * patterns that matches between every character. The split form therefore escapes it, while
	 * DIVIDER stays literal for joining.
	 */
	public static final String DIVIDER_FOR_SPLIT = "\\|";
	
	public static final int SERENDIPITY_NOTE_MAX_COUNT = 50;
	public static final int SERENDIPITY_SLIDE_MAX_COUNT = 10;
	public static final int SERENDIPITY_SET_DISTANCE = 5;
	/**
	 * 10 * 60 * 1000 = 600000, that is ten minutes in milliseconds.
	 */
	public static final int SERENDIPITY_REFRESH_TERM = 10 * 60 * 1000;
	/**
	 * 5 * 60 * 1000 = 300000 ms. CacheManager.isValidLocationCache treats a cached fix older than
	 * this as stale.
	 */
	public static final int LOCATION_TRACKING_TERM = 5 * 60 * 1000;
	public static final int SERENDIPITY_PHOTO_QUALITY = 3;
	public static final boolean SERENDIPITY_USE_ORIGINAL = true; 
	
	public static final int DELAY_FOR_UI_THREAD_MIN 	= 100;
	public static final int DELAY_FOR_UI_THREAD_MIDDLE	= 300;
	public static final int DELAY_FOR_UI_THREAD_SECOND 	= 1000;
	/**
	 * HIGH (600) is smaller than SECOND (1000), so the names do not follow the values in order.
	 */
	public static final int DELAY_FOR_UI_THREAD_HIGH 	= 600;
	
	public static final boolean IS_WEATHER_DEMO_MODE = false;
	/**
	 * This is not final, so its value is shared, changeable state.
	 */
	public static int WEATHER_DEMO_CURRUNT_IDX = 0;
	/*
	 * DEFAULT_LOCATION_POINT is just address point.
	 * java.lang.Double.parseDouble("360") = 360;
	 * 360 is a invalid degree for location point.
	 * We can see it as a FLAG!
	 */
	public static final int DEFAULT_LOCATION_POINT = 360;
	public static final String APP_BUILD_NUMBER = "7271";

	// Path Finder
	private static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * The leading "." makes this a hidden folder, e.g. <storage>/.braremex/flava/image, while the
	 * PUBLIC_ paths omit it.
	 */
	public static final String PROVIDER_PATH = EXTERNAL_STORAGE_PATH + "/." 
			+ AppEnv.PROVIDER_FOLDER_NAME; 
	/**
	 * Builds <storage>/.braremex/flava, and IMAGE_PATH appends /image to it.
	 */
	public static final String APP_PATH = PROVIDER_PATH + "/" + AppEnv.PATH_APP_NAME;
	public static final String IMAGE_PATH = APP_PATH + "/" + IMAGE_FOLDER_NAME;
	
	public static final String PUBLIC_PROVIDER_PATH = EXTERNAL_STORAGE_PATH + "/" 
			+ AppEnv.PROVIDER_FOLDER_NAME; 
	/**
	 * Builds the same layout without the dot, for example <storage>/braremex/flava/image.
	 */
	public static final String PUBLIC_APP_PATH = PUBLIC_PROVIDER_PATH + "/" + AppEnv.PATH_APP_NAME;
	public static final String PUBLIC_IMAGE_PATH = PUBLIC_APP_PATH + "/" + IMAGE_FOLDER_NAME;
	
	/**
	 * Both start empty. APP_VERSION stays empty if the package lookup in
	 * FCoverApplication.onCreate throws.
	 */
	public static String APP_NAME= "";
	public static String APP_VERSION= "";
	
	
}
