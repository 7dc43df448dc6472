/*
 * Measures the status bar height and the screen size from an activity's window and display,
 * caching each in a static field shared across the process.
 */
package com.belredor.baihui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

public class WidgetSizeUtil {
	
	private static int nScreenHigh = 0;
	private static int nScreenWidth = 0;
	private static int nStatusBarHigh = 0;
	

	public static int getStatusBarHigh(Activity act){		
		// Zero doubles as "not measured", so a result of 0, for example from a window not yet laid
		// out, is measured again on the next call.
		if (nStatusBarHigh == 0) {
			Rect frame = new Rect();
		    act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		    // The visible display frame starts below the status bar, so its top edge gives the bar
		    // height in pixels.
		    nStatusBarHigh = frame.top;
		}
		return nStatusBarHigh;
	}
	
	@SuppressLint("NewApi")
	public static int getScreenHigh(Activity act) {
		if (0 == nScreenHigh) {
			// API 13 and later fill a Point via getSize; older versions fall back to getHeight.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				act.getWindowManager().getDefaultDisplay().getSize(size);
				nScreenHigh = size.y;
			} else {
				nScreenHigh = act.getWindowManager().getDefaultDisplay().getHeight();
			}
		}
		return nScreenHigh;		
	}	

	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity act) {
		if (0 == nScreenWidth) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				act.getWindowManager().getDefaultDisplay().getSize(size);
				nScreenWidth = size.x;
			} else {
				nScreenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
			}
		}
		return nScreenWidth;
	}
}
