/*
 * Shows the static about-us screen: fills the base activity's content area with its layout and
 * sets the title text.
 */
package com.belredor.baihui.ui.setting;

import android.os.Bundle;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;

public class AboutUsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setting_about_us_activity);
		tvTitle.setText("关于我们");
	}

}
