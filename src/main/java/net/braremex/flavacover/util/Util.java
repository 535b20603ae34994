package net.braremex.flavacover.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

	/**
	 * The installed version code of the package, or -1 when it is not installed.
	 */
	public static int getInstalledAppVersionCode(Context context, String packageName) {
		try {
			// Flags 0 ask for no extra package details; only versionCode is read.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
