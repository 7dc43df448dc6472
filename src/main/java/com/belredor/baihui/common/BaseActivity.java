/*
 * Gives every screen a shared frame: a title bar whose back icon finishes the activity, and a
 * content area below it that subclasses fill through addContentView after calling super.onCreate.
 * It also owns one lazily created loading dialog that is dismissed on destroy.
 */
package com.belredor.baihui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.utils.SPHelper;

/**
 * 页面基类：标题栏（返回、标题、右侧按钮）+ 内容区
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected TextView tvTitle;
	protected ImageView ivBack;
	protected SPHelper sp;
	protected Activity activity;

	private FrameLayout flContent;
	private ProgressDialog loadingDialog;

	public BaseActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		sp = SPHelper.make(getApplicationContext());
		setContentView(R.layout.base_activity);
		tvTitle = (TextView) findViewById(R.id.title_view_tv_title);
		ivBack = (ImageView) findViewById(R.id.title_view_iv_left);
		ivBack.setOnClickListener(this);
		flContent = (FrameLayout) findViewById(R.id.base_content);
	}

	/**
	 * 把页面布局放进标题栏下面的内容区
	 */
	public void addContentView(int layoutResId) {
		// Requires onCreate to have run first, since flContent is set there; attaching to
		// flContent puts the inflated layout under the title bar.
		getLayoutInflater().inflate(layoutResId, flContent, true);
	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载中...");
		}
		// Skipped while the activity is finishing, so no dialog window is opened for a closing
		// screen; the dialog object is kept for later calls.
		if (!isFinishing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy so the dialog's window is not left attached to a destroyed
		// activity.
		dismissLoading();
		super.onDestroy();
	}

	/**
	 * Hook for the back icon; subclasses can override it to run steps before finishing.
	 */
	public void doFinish() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_view_iv_left:
			doFinish();
			break;
		default:
			break;
		}
	}
}
