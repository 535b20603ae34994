/*
 * Wraps the default SharedPreferences for the cover settings: direct-call contact, first-run flag,
 * stop-cover flag and temperature unit. The direct-call photo is kept as a JPEG in the app's
 * private user_data folder rather than in preferences. A single lazily created instance keeps the
 * first context it was given. Each setter commits at once.
 */
package net.braremex.flavacover;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import net.braremex.flavacover.types.DirectCallProfile;
import net.braremex.flavacover.util.BitmapManager;

public class FCoverPreference {
	public static final String SETTING_VERSION = "setting_version";
	public static final String SETTING_WEBSITE = "setting_website";
	public static final String SETTING_START_FLAVA = "setting_start_flava";
	public static final String SETTING_INSTALL_FLAVA = "setting_install_flava";
	public static final String SETTING_UPDATE_FLAVA = "setting_update_flava";
	public static final String SETTING_DIRECT_CALL = "setting_direct_call";
	public static final String SETTING_DIRECT_CALL_NUMBER = "setting_direct_call_number";
	public static final String SETTING_DIRECT_CALL_NAME = "setting_direct_call_name";
	public static final String SETTING_IS_STARTCOVER = "setting_start_cover";
	public static final String SETTING_IS_STOPCOVER = "setting_stop_cover";
	public static final String SETTING_IS_CELCIUS = "setting_use_celcius";
	public static final String SETTING_IS_INITIALEXECUTION = "setting_initial_execution";
	
	static FCoverPreference instance;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	
	/**
	 * This is the context from the first getInstance call, which in FCoverApplication is the
	 * Application. It is used for the private folder, resources and locale.
	 */
	private Context context;
	
	private FCoverPreference(Context context) {
		this.context = context;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		editor = preferences.edit();
	}
	
	/**
	 * getDir creates the private user_data folder if it is missing. The result is <app
	 * dir>/user_data/direct_call_photo.jpg.
	 */
	private String getDirectCallPhotoPath() {
		return context.getDir(AppEnv.USER_DATA, Context.MODE_PRIVATE).getAbsolutePath() + "/"
				+ AppEnv.DIRECT_CALL_PHOTO_FILENAME;
	}
	
	private File getDirectCallPhotoFile() {
		return new File(getDirectCallPhotoPath());
	}
	
	public static FCoverPreference getInstance(Context context) {
		if (instance == null) {
			instance = new FCoverPreference(context);
		}
		return instance;
	}

	/**
	 * Returns a profile only when both the name and the number are stored, and null otherwise. The
	 * photo is optional and is loaded only if the file exists.
	 */
	public DirectCallProfile getDirectCallProfile() {
		final String name = preferences.getString(SETTING_DIRECT_CALL_NAME, null);
		final String number = preferences.getString(SETTING_DIRECT_CALL_NUMBER, null);
		
		DirectCallProfile profile = null;
		if (name != null) {
			if (number != null) {
				profile = new DirectCallProfile();
				profile.name = name;
				profile.number = number;
				if (getDirectCallPhotoFile().exists()) {
					profile.photo = BitmapManager.decodeFromFile(getDirectCallPhotoPath());
				}
			}
		}
		
		return profile;
	}
	
	public boolean isInitialExecution() {
		// Defaults to true until setInitialExecution(false) is committed.
		return preferences.getBoolean(SETTING_IS_INITIALEXECUTION, true);
	}
	
	public boolean isStopCover() {
		return preferences.getBoolean(SETTING_IS_STOPCOVER, false);
	}
	
	/*
	 *  default value depends on the locale language (US or not)
	 */
	public boolean isUseCelcius() {
		final Locale locale = context.getResources().getConfiguration().locale;
		
		// Compares only the language. en_US and en_GB both give "en", which equals Locale.US's
		// language, so the default is Fahrenheit (false). A ko_KR locale gives true. A stored
		// value always overrides this default.
		final boolean isCelciusDefault = !Locale.US.getLanguage().equals(locale.getLanguage());
		return preferences.getBoolean(SETTING_IS_CELCIUS, isCelciusDefault);
	}
	
	public void setDirectCallProfile(DirectCallProfile profile) {
		if (profile != null) {
			editor.putString(SETTING_DIRECT_CALL_NAME, profile.name);
			editor.putString(SETTING_DIRECT_CALL_NUMBER, profile.number);
			editor.commit();
			// When profile.photo is null, any existing photo file is neither replaced nor removed.
			if (profile.photo != null) {
				// The photo is cropped to the launch icon size before being
				// saved as JPEG at quality 100.
				Bitmap bitmap = BitmapManager.cropImage(profile.photo,
						context.getResources().getDimensionPixelSize(R.dimen.view_controlbox_launch_icon_size));
				if (bitmap != null) {
					try {
						// FileOutputStream overwrites any earlier photo at the same path.
						FileOutputStream out = new FileOutputStream(getDirectCallPhotoFile());
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {
			// Putting null removes the key, so getDirectCallProfile returns null afterward.
			editor.putString(SETTING_DIRECT_CALL_NAME, null);
			editor.putString(SETTING_DIRECT_CALL_NUMBER, null);
			editor.commit();
			File photo = getDirectCallPhotoFile();
			if (photo.exists()) {
				photo.delete();
			}
		}
	}
	
	public void setInitialExecution(boolean isInitialExecution) {
		editor.putBoolean(SETTING_IS_INITIALEXECUTION, isInitialExecution);
		editor.commit();
	}
	
	public void setStopCover(boolean isStopCover) {
		editor.putBoolean(SETTING_IS_STOPCOVER, isStopCover);
		editor.commit();
	}
	
	public void setUseCelcius(boolean isUseCelcius) {
		editor.putBoolean(SETTING_IS_CELCIUS, isUseCelcius);
		editor.commit();
	}
}
