/*
 * Shows the splash layout, and after 1800 ms routes to MainActivity if the stored "login" flag is
 * true, otherwise to LoginActivity, then finishes. While it waits, it requests a location and
 * writes each non-null fix to preferences. It uses the same keys as MainActivity but does not
 * remove its listener on the first fix. onDestroy cancels the pending message and removes the
 * listener, so nothing runs after the splash is gone.
 */
package com.belredor.baihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.belredor.baihui.R;
import com.belredor.baihui.utils.LocalUtil;
import com.belredor.baihui.utils.SPHelper;

public class SplashActivity extends Activity implements Handler.Callback {
	private Handler handler;
	private LocalUtil localUtil;
	private MyLocationListener mLocationListener;

	private SPHelper sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		sp = SPHelper.make(getApplicationContext());
		handler = new Handler(this);
		// Message what = 0 is the only case handleMessage acts on.
		handler.sendEmptyMessageDelayed(0, 1800);

		mLocationListener = new MyLocationListener();
		localUtil = new LocalUtil(this, mLocationListener);
		localUtil.startLocal();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			if (sp.getBooleanData("login", false)) {
				Intent in = new Intent(this, MainActivity.class);
				startActivity(in);
				finish();
			} else {
				Intent in = new Intent(this, LoginActivity.class);
				startActivity(in);
				finish();
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message stops navigation from starting if the splash is destroyed
		// before 1800 ms pass.
		handler.removeMessages(0);
		localUtil.removeLocal(mLocationListener);
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix overwrites the previous values, because the listener stays registered
			// until onDestroy.
			if (location != null) {
				System.out.println(location.getLatitude() + " -ll- " + location.getLongitude());
				System.out.println("location->" + location.getAddrStr());

				sp.setFloatData("lat", (float) location.getLatitude());
				sp.setFloatData("lng", (float) location.getLongitude());
				sp.setFloatData("b_radius", location.getRadius());
				sp.setStringData("b_province", location.getProvince());
				sp.setStringData("b_city", location.getCity());
				sp.setStringData("b_zone", location.getDistrict());
				sp.setStringData("b_building", location.getBuildingName());
				sp.setStringData("b_street", location.getStreet());
				sp.setStringData("b_addr", location.getAddrStr());
			}
		}
	}
}
