/*
 * Shows the static registration agreement layout under the inherited title bar.
 */
package com.belredor.baihui.ui;

import android.os.Bundle;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;

public class PrivacyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.privacy_activity);
		tvTitle.setText("注册协议");

	}
}
