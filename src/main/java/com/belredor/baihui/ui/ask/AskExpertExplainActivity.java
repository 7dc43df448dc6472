/*
 * Lays out a screen with a text view and a confirm button under a fixed title, and keeps its own
 * SPHelper built from the application context.
 */
package com.belredor.baihui.ui.ask;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.utils.SPHelper;

public class AskExpertExplainActivity extends BaseActivity {
	private Button btnSure;
	private TextView tvText;
	private String listUrl = Config.namesPace + "/api/getNews.php";

	private boolean isRequest;
	private SPHelper sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.ask_expert_explain_activity);
		sp = SPHelper.make(getApplicationContext());

		tvTitle.setText("咨询说明");
		tvText = (TextView) findViewById(R.id.tv_text);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (isRequest)
			return;
		switch (v.getId()) {
		// The confirm button has no action of its own here; the click falls through to
		// BaseActivity.onClick.
		case R.id.btn_sure:
			
			break;

		default:
			break;
		}
		super.onClick(v);
	}

}
