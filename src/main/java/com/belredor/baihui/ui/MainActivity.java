/*
 * Hosts the three main tabs and swaps fragments into fragment_container_rl when a radio button in
 * main_rg is checked; the registration tab is shown first. At startup it requests a location. It
 * writes the first non-null fix to preferences under the same keys SplashActivity uses, then
 * removes its listener. Back must be pressed twice within one second to exit. The static
 * mainActivity field is set to the current instance in onCreate.
 */
package com.belredor.baihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.belredor.baihui.R;
import com.belredor.baihui.ui.ask.AskFragment;
import com.belredor.baihui.ui.me.MeFragment;
import com.belredor.baihui.ui.registration.RegistrationFragment;
import com.belredor.baihui.utils.LocalUtil;
import com.belredor.baihui.utils.SPHelper;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity {
	/**
	 * replaceFragment looks fragments up by these tags, so each tag must stay unique to one tab.
	 */
	private static final String TAG_ASK = "genre";
	private static final String TAG_ME = "come";
	private static final String TAG_MAIN = "reception";

	private RegistrationFragment registrationFragment;
	private AskFragment askFragment;
	private MeFragment meFragment;

	private RadioGroup mainRg;
	private long lastTimePressed = 0;

	private MyLocationListener mLocationListener;
	private LocalUtil localUtil;
	private SPHelper sp;
	public static Activity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		mainActivity = this;
		sp = SPHelper.make(getApplicationContext());

		registrationFragment = new RegistrationFragment();
		askFragment = new AskFragment();
		meFragment = new MeFragment();

		// The first tab goes through the same add path as a tab switch, so it also gets a
		// back-stack entry.
		replaceFragment(registrationFragment, TAG_MAIN);

		mainRg = (RadioGroup) findViewById(R.id.main_rg);
		mainRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_rb_tab1:
					replaceFragment(registrationFragment, TAG_MAIN);
					break;
				case R.id.main_rb_tab2:
					replaceFragment(askFragment, TAG_ASK);
					break;
				case R.id.main_rb_tab3:
					replaceFragment(meFragment, TAG_ME);
					break;
				}
			}
		});

		mLocationListener = new MyLocationListener();
		localUtil = new LocalUtil(this, mLocationListener);
		// The listener is removed either when the first fix arrives or in onDestroy.
		localUtil.startLocal();
	}

	@Override
	protected void onDestroy() {
		localUtil.removeLocal(mLocationListener);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 5000 ms stores the time; a press at 5800 ms (800 < 1000) finishes,
		// while one at 6200 ms (1200) shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastTimePressed < 1000) {
			finish();
		} else {
			lastTimePressed = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * If the manager already holds a fragment under the tag, that instance is reused and no
	 * back-stack entry is added. Otherwise the passed fragment is used and the transaction is
	 * pushed onto the back stack under the tag.
	 */
	private void replaceFragment(final Fragment fragment, final String tag) {
		boolean isAdd = true;
		Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (tempFragment == null) {
			tempFragment = fragment;
			isAdd = false;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container_rl, tempFragment, tag);
		if (!isAdd) {
			transaction.addToBackStack(tag);
		}
		// Commits even after the activity state is saved instead of throwing; the transaction may
		// then be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Removing the listener first keeps only this fix; latitude and longitude are narrowed
			// from double to float for storage.
			if (location != null) {
				localUtil.removeLocal(mLocationListener);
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
