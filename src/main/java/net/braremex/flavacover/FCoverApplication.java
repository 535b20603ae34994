/*
 * Prepares process-wide state at startup. It fills AppEnv.APP_NAME and APP_VERSION, loads two
 * Roboto typefaces from assets, records whether a secure lock screen is on, creates the
 * FCoverPreference singleton and configures Flurry. Its static helpers compare the live lock state
 * with the recorded isPatternLock and restart FCoverService when the two differ. Around the stop
 * and start, they set the service's keyguard re-enable flag.
 */
package net.braremex.flavacover;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Method;

import net.braremex.flavacover.util.Logger;

public class FCoverApplication extends Application {
	/**
	 * This is static, so the lock state recorded at startup is the baseline that
	 * isLockPatternChanged compares against, and updates.
	 */
	public static boolean isPatternLock = false;
	public Typeface fontRegular = null;
	public Typeface fontLight = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AppEnv.APP_NAME = getString(R.string.app_name);
		Logger.p("FCoverApplication AppName=" + AppEnv.APP_NAME);
		
		try {
			AppEnv.APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		fontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		fontLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		
		// Records the baseline here; every later change check compares against it.
		isPatternLock = isLockPattern(this);
		Logger.p("FCoverApplication isPatternLock=" + isPatternLock);

		// Creates the preference singleton early, with the Application as the context it keeps.
		FCoverPreference.getInstance(this);
		
		initFlurry();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Reads the version name again rather than reusing AppEnv.APP_VERSION. A lookup failure only
	 * prints the stack trace and skips the remaining settings.
	 */
	private void initFlurry() {
		try {
			String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			FlurryAgent.setVersionName(appVersion);
			FlurryAgent.setReportLocation(false);
			FlurryAgent.setLogEvents(true);
			FlurryAgent.setCaptureUncaughtExceptions(true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isLockPattern(Context context) {
		return isSecure(context);
	}
	
	// return true if locking pattern enabled setting had been changed
	public static boolean isLockPatternChanged(Context context) {
		boolean changed = true;
		
		// Example: the baseline is false and the lock is now on, so curStat is true. The method
		// stores true and returns true, and an immediate second call returns false.
		boolean curStat = isLockPattern(context);
		if (curStat == isPatternLock) { // not yet changed because of same status
			changed = false;
		} else {
			isPatternLock = curStat;
		}
		
		return changed;
	}
	
	public static boolean isSecure(Context context) {
		boolean result = false;
		try {
			// Uses reflection on an internal platform class. It calls the first public constructor
			// with the context. Any exception, such as a missing class or a different constructor
			// signature, leaves the result false.
			Class<?> cls = Class.forName("com.android.internal.widget.LockPatternUtils");
			Method method = cls.getMethod("isSecure");
			Object obj = cls.getConstructors()[0].newInstance(context);
			result =  (Boolean)method.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return result;
	}
	
	 /**
	  * Keyguard re-enable is turned off before stopping so the stop does not restore it, then
	  * turned back on for a new instance; the stopped one is torn down later and keeps it off.
	  */
	 public static void restartService(Context context) {
		 Logger.p("restartService");
		FCoverService stopped = FCoverService.getInstance();
		if (stopped != null) {
            stopped.reenableKeyguardOnDestroy(false);
		}
        context.stopService(new Intent(context, FCoverService.class));
        context.startService(new Intent(context, FCoverService.class));
		// startService returns before the new service is created, so getInstance may still give
		// the stopped instance or null here. The flag is turned back on only when a different
		// instance already exists.
		if (FCoverService.getInstance() != null && FCoverService.getInstance() != stopped) {
            FCoverService.getInstance().reenableKeyguardOnDestroy(true);
		}
    }
	 
	// return true if restarted
	public static boolean restartServiceIfNeeded(Context context) {
		boolean isRestarted = false;
		// A changed lock state has already been stored in isPatternLock by the check, so the next
		// call reports no change unless the state flips again.
		if (isLockPatternChanged(context)) {
			restartService(context);
			isRestarted = true;
		}
		return isRestarted;
	}
	
	public static void stopService(Context context) {
		if (FCoverService.getInstance() != null) {
            // Turns off keyguard re-enable before stopping, so the service does not restore the
            // keyguard as it is torn down.
            FCoverService.getInstance().reenableKeyguardOnDestroy(false);
		}
	    context.stopService(new Intent(context, FCoverService.class));
    }
	
	public void enableLockScreenService() {
		// Skips the start while the service reports itself as running.
		if (!FCoverService.isRunning()) {
			startService(new Intent(this, FCoverService.class));
		}
	}
}
