/*
 * Settings menu that opens the system-settings, feedback, about and help screens and handles
 * logging out. Logging out clears the saved login flag and opens LoginActivity with from=1. It
 * then finishes both this screen and the main activity through its static reference, so back
 * navigation does not return to the logged-in screens.
 */
package com.belredor.baihui.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.ui.LoginActivity;
import com.belredor.baihui.ui.MainActivity;
import com.belredor.baihui.utils.SPHelper;
import com.belredor.baihui.utils.VersionUtil;

public class SettingActivity extends BaseActivity {
	
	private TextView tvVersion;
	private TextView tvLogin;
	/**
	 * Own SPHelper instance, created in onCreate from the application context, which the logout
	 * cases write to.
	 */
	private SPHelper sp;
	private Dialog dialog;
	private boolean isRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setting_activity);
		sp = SPHelper.make(getApplicationContext());
		tvTitle.setText("设置");
		tvVersion = (TextView) findViewById(R.id.setting_tv_version);
		findViewById(R.id.setting_rl_version).setOnClickListener(this);
		findViewById(R.id.setting_tv_about).setOnClickListener(this);
		findViewById(R.id.setting_tv_feekback).setOnClickListener(this);
		findViewById(R.id.setting_tv_sysset).setOnClickListener(this);
		findViewById(R.id.setting_tv_help).setOnClickListener(this);
		tvLogin = (TextView) findViewById(R.id.setting_tv_out);
		tvLogin.setOnClickListener(this);
		tvVersion.setText("当前版本"+VersionUtil.getCurrentVersionName(this));
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dialog_tv_cancel:
			dialog.dismiss();
			break;
		// Confirm button of the logout dialog: dismisses the dialog, then runs the same logout
		// steps as setting_tv_out.
		case R.id.dialog_tv_sure:
			dialog.dismiss();
			sp.setBooleanData("login", false);
			Intent in = new Intent(this, LoginActivity.class);
			in.putExtra("from", 1);
			startActivity(in);
			finish();
			MainActivity.mainActivity.finish();
			break;
		case R.id.setting_rl_version:
			if (!isRequest) {
				isRequest = true;
			}
			break;
		case R.id.setting_tv_sysset:
			// Sysset and help pass from=1 and open without the slide animation that feedback and
			// about use.
			Intent sysset = new Intent(this, SysSetActivity.class);
			sysset.putExtra("from", 1);
			startActivity(sysset);
			break;
		case R.id.setting_tv_feekback:
			Intent feekback = new Intent(this, FeedbackActivity.class);
			startActivity(feekback);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.setting_tv_about:
			Intent about = new Intent(this, AboutUsActivity.class);
			startActivity(about);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.setting_tv_help:
			Intent help = new Intent(this, HelpActivity.class);
			help.putExtra("from", 1);
			startActivity(help);
			break;
		case R.id.setting_tv_out:
			// Logs out at once without a dialog; MainActivity.mainActivity must be set, because it
			// is finished directly.
			sp.setBooleanData("login", false);
			Intent out = new Intent(this, LoginActivity.class);
			out.putExtra("from", 1);
			startActivity(out);
			finish();
			MainActivity.mainActivity.finish();
			break;
		default:
			break;
		}
	}

}
