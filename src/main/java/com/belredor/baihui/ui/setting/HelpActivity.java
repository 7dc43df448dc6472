/*
 * Shows the static help_activity layout inside the base activity frame and sets the title; it
 * loads no data and handles no input.
 */
package com.belredor.baihui.ui.setting;

import android.os.Bundle;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;

public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.help_activity);
		tvTitle.setText("帮助中心");
	}

}
