/*
 * Reads the app's own version name from the package manager, giving an empty string when the
 * package cannot be found.
 */
package com.belredor.baihui.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

	/**
	 * 当前版本名，取不到返回 ""
	 */
	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
