package com.belredor.baihui.utils;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

public class DatePickerUtil {
	
	public static void showDatePicker(Activity activity, DatePickerDialog.OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog date = new DatePickerDialog(activity, 3, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		date.show();
	}
}
