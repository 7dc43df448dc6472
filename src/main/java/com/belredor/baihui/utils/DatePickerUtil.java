/*
 * Opens a date picker dialog in the light Holo theme, starting on today's date, and reports the
 * chosen date to the caller's listener.
 */
package com.belredor.baihui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;

import java.util.Calendar;

public class DatePickerUtil {
	
	public static void showDatePicker(Activity activity, DatePickerDialog.OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog date = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		date.show();
	}
}
