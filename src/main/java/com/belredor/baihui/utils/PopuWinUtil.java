/*
 * Builds full-screen, focusable popup windows that show a caller-supplied adapter in a list and
 * send item taps to the caller's listener. The three factory methods differ only in the layout
 * they inflate and in whether tapping the popu_ll view dismisses the window. Each returns the
 * window unshown, so the caller must still display it.
 */
package com.belredor.baihui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belredor.baihui.R;

public class PopuWinUtil {
	public int select = 0;

	@SuppressLint("InflateParams")
	public PopupWindow listPopuWindow(Context cxt, BaseAdapter adapter,
			OnItemClickListener listener) {
		// Inflated with a null parent, so the root layout's own layout params are dropped and the
		// window size set below governs instead.
		View view = LayoutInflater.from(cxt).inflate(R.layout.popu_list, null);
		final PopupWindow popuWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popuWindow.setOutsideTouchable(true);
		ListView lv = (ListView) view.findViewById(R.id.popu_lv_select);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		// A non-null background is set because older platform versions only dismiss on outside
		// touch or back when one is present; being transparent, it keeps the layout's own look.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow.setBackgroundDrawable(cd);
		popuWindow.setFocusable(true);
		// Tapping popu_ll closes the window, while taps on list items go to the caller's listener.
		view.findViewById(R.id.popu_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
					}
				});
		return popuWindow;
	}

	@SuppressLint("InflateParams")
	public PopupWindow listPW(Context cxt, BaseAdapter adapter,
			OnItemClickListener listener) {
		// Same as listPopuWindow except that it inflates the popu_list_bg layout.
		View view = LayoutInflater.from(cxt).inflate(R.layout.popu_list_bg,
				null);
		final PopupWindow popuWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popuWindow.setOutsideTouchable(true);
		ListView lv = (ListView) view.findViewById(R.id.popu_lv_select);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow.setBackgroundDrawable(cd);
		popuWindow.setFocusable(true);
		view.findViewById(R.id.popu_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
					}
				});
		return popuWindow;
	}

	@SuppressLint("InflateParams")
	public PopupWindow listPwBg(Context cxt, BaseAdapter adapter,
			OnItemClickListener listener) {
		// Uses popu_list_bg_trans and, unlike the two methods above, attaches no tap-to-dismiss
		// handler to the layout.
		View view = LayoutInflater.from(cxt).inflate(
				R.layout.popu_list_bg_trans, null);
		final PopupWindow popuWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popuWindow.setOutsideTouchable(true);
		ListView lv = (ListView) view.findViewById(R.id.popu_lv_select);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow.setBackgroundDrawable(cd);
		popuWindow.setFocusable(true);
		return popuWindow;
	}
}
