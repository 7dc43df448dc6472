/*
 * Shows short or long toasts near the top of the screen. One live toast per duration is kept in a
 * static field, so each new call first cancels the previous toast of that duration.
 */
package com.belredor.baihui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Held statically, so it keeps a reference to the context it was created with until a later
	 * call replaces it.
	 */
	private static Toast shortToast;
	private static Toast longToast;

	/**
	 * 显示一个短时间的Toast
	 * 
	 * @param context
	 * @param strId Toast中的文字资源
	 */
	public static void showToastShort(Context context, int strId) {		
		// Cancelled before validation, so even a call that is rejected below hides the toast still
		// on screen.
		if (shortToast != null) {
			shortToast.cancel();
		}
		// Resource id 0 is never a valid resource, so it is treated as nothing to show.
		if (!checkContext(context) || strId == 0) {
			return;
		}
		shortToast = Toast.makeText(context, strId,
				Toast.LENGTH_SHORT);
		// Anchored to the top and shifted 100 pixels down from the top edge.
		shortToast.setGravity(Gravity.TOP, 0, 100);
		try {
			shortToast.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示一个短时间的Toast
	 * 
	 * @param context
	 * @param str Toast中的文字
	 */
	public static void showToastShort(Context context, String str) {
		if (shortToast != null) {
			shortToast.cancel();
		}
		if (!checkContext(context) || str == null || "".equals(str)
				|| str.length() == 0) {
			return;
		}
		shortToast = Toast.makeText(context, str == null ? "" : str,
				Toast.LENGTH_SHORT);
		shortToast.setGravity(Gravity.TOP, 0, 100);
		shortToast.show();
	}

	/**
	 * 显示一个长时间的Toast
	 * 
	 * @param context
	 * @param strId Toast中的文字资源
	 */
	public static void showToastLong(Context context, int strId) {
		if (longToast != null) {
			longToast.cancel();
		}
		if (!checkContext(context) || strId == 0) {
			return;
		}
		longToast = Toast.makeText(context, strId,
				Toast.LENGTH_LONG);
		longToast.setGravity(Gravity.TOP, 0, 100);
		try {
			longToast.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示一个长时间的Toast
	 * 
	 * @param context
	 * @param str Toast中的文字
	 */
	public static void showToastLong(Context context, String str) {
		if (longToast != null) {
			longToast.cancel();
		}
		if (!checkContext(context) || str == null || "".equals(str)
				|| str.length() == 0) {
			return;
		}
		longToast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		longToast.setGravity(Gravity.TOP, 0, 100);
		longToast.show();
	}

	/**
	 * Rejects a null context and any Activity that is finishing; every other Context, such as an
	 * application context, passes.
	 */
	private static boolean checkContext(Context context) {
		if (context != null) {
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
