/*
 * Shows the system settings screen with push, ring and shake rows, each wired to this activity's
 * click handler.
 */
package com.belredor.baihui.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.utils.SPHelper;

public class SysSetActivity extends BaseActivity {

	private TextView tvPush;
	private TextView tvRing;
	private TextView tvShake;
	private SPHelper sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setting_sys_activity);
		sp = SPHelper.make(getApplicationContext());
		tvTitle.setText("设置");
		tvPush = (TextView) findViewById(R.id.setting_tv_push);
		tvRing = (TextView) findViewById(R.id.setting_tv_ring);
		tvShake = (TextView) findViewById(R.id.setting_tv_shake);
		tvPush.setOnClickListener(this);
		tvRing.setOnClickListener(this);
		tvShake.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The switch has only a default branch, so a tap on any row reaches just the base class's
		// onClick above and changes no stored setting here.
		switch (v.getId()) {
			
			default:
				break;
		}
	}

}
