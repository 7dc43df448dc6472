/*
 * Base for fragments: each onCreateView builds a fresh FrameLayout, lets the subclass fill it in
 * onContentCreate, usually by addContentView, and returns it as the fragment's view. It keeps the
 * attaching activity for inflating and for a lazily created loading dialog.
 */
package com.belredor.baihui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 碎片基类：onCreateView 返回 vgContainer，子类在 onContentCreate 里填内容
 */
public abstract class BaseFragment extends Fragment {

	protected Activity activity;
	protected ViewGroup vgContainer;

	private ProgressDialog loadingDialog;

	public BaseFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because onCreateView, addContentView and showLoading all use it as their
		// Context.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vgContainer = new FrameLayout(activity);
		onContentCreate(inflater, container, savedInstanceState);
		return vgContainer;
	}

	protected abstract void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 把页面布局放进 vgContainer
	 */
	public void addContentView(int layoutResId) {
		// Only valid from onContentCreate onward, when vgContainer exists.
		LayoutInflater.from(activity).inflate(layoutResId, vgContainer, true);
	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(activity);
			loadingDialog.setMessage("加载中...");
		}
		if (!activity.isFinishing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
