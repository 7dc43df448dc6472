/*
 * Sets a password in one of two modes chosen by the "from" extra. Mode 0 shows registration labels
 * and any other value shows change-password labels. The button checks that both trimmed fields are
 * non-empty and equal, and shows a toast on failure.
 */
package com.belredor.baihui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPwd;
	private EditText etAgain;

	private int from;
	private boolean isRequest;

	private Button btn;

	private String forgetUrl = Config.namesPace + "api/updatepassword.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setpwd_activity);
		// Without the extra, from is 0 and the registration labels are used.
		from = getIntent().getIntExtra("from", 0);
		btn = (Button) findViewById(R.id.setpwd_btn_send);
		if (from == 0) {
			btn.setText("注册");
			tvTitle.setText("注册");
		} else {
			btn.setText("确定");
			tvTitle.setText("修改密码");
		}

		etPwd = (EditText) findViewById(R.id.setpwd_et_pwd);
		etAgain = (EditText) findViewById(R.id.setpwd_et_again);

		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setpwd_btn_send:
			if (!isRequest) {
				// Trimming means a field of only spaces counts as empty.
				String pwd = etPwd.getText().toString().trim();
				String again = etAgain.getText().toString().trim();
				if ("".equals(pwd) || "".equals(again)) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!pwd.equals(again)) {
					Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					return;
				}

			}
			break;
		}
	}
}
