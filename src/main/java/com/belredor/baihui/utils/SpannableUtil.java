/*
 * Recolors the characters of a TextView's current text with foreground color spans, using either a
 * fixed five-color pattern or one caller-given range.
 */
package com.belredor.baihui.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SpannableUtil {

	public static void setSpannable(TextView tv) {
		// Copies the text as a plain String, so any spans already on the TextView are dropped
		// before the new ones are applied.
		SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText()
				.toString());
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.WHITE);
		ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.BLUE);
		ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.GREEN);
		ForegroundColorSpan fcs4 = new ForegroundColorSpan(Color.YELLOW);
		// The indices 0 to 5 are fixed, so the text needs at least five characters or setSpan
		// throws; "Hello" gets H red, e white, l blue, l green and o yellow.
		ssb.setSpan(fcs, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(fcs1, 1, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ssb.setSpan(fcs2, 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(fcs3, 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(fcs4, 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
	}

	public static void setSpannable(int color, int start, int end, TextView tv) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText()
				.toString());
		ForegroundColorSpan fcs = new ForegroundColorSpan(color);
		// The end index is exclusive: color, 2, 5 applied to "Total" colors "tal".
		ssb.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
	}
}
