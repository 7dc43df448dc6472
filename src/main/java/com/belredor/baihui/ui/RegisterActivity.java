/*
 * Collects registration input: it validates the phone with PatternUtil and the password for length
 * and a matching confirmation, and requires tvAgree to be selected. It then opens BindCardActivity
 * with the phone and password for request code 1. It closes itself when that screen returns
 * RESULT_OK or when the stored "login" flag is set. tvAgree's selected state serves as the
 * agreement checkbox. sendRequest posts a "Register" SOAP call and shares the isRequest flag with
 * onClick.
 */
package com.belredor.baihui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.ui.me.BindCardActivity;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.PatternUtil;
import com.belredor.baihui.utils.SPHelper;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class RegisterActivity extends BaseActivity implements Handler.Callback {
	private EditText etPhone;
	private EditText etPwd;
	private EditText etAgain;
	private TextView tvAgree;

	private Handler handler;
	/**
	 * The tv_get branch validates the phone only when this is 0 or at least 60; the field starts
	 * at 0.
	 */
	private int second;

	private String methodName = "Register";

	private boolean isRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.register_activity);
		// Replaces the inherited sp with a store built from the application context.
		sp = SPHelper.make(getApplicationContext());
		// Uses this activity as the callback; onDestroy clears pending messages with what = 0.
		handler = new Handler(this);
		tvTitle.setText("注册");
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etAgain = (EditText) findViewById(R.id.et_again);
		tvAgree = (TextView) findViewById(R.id.tv_agree);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		findViewById(R.id.tv_rule).setOnClickListener(this);
		tvAgree.setOnClickListener(this);
	}

	/**
	 * The request carries an empty "message" property and the reply is parsed with a null handler.
	 * Beyond the null-reply and network toasts, no result reaches the UI.
	 */
	public void sendRequest(final int which, final String no, final String pwd) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		soapObject.addProperty("message", "");
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName,
				new AjaxCallBack<SoapResult>() {
					@Override
					public void onSuccess(SoapResult t) {
						dismissLoading();
						isRequest = false;
						if (t == null) {
							Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
						} else {
							String result = t.object.getPropertyAsString(0);
							System.out.println("result->" + result);
							if (result == null) {
								Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
								return;
							}
							try {
								ParseXML.parse(result, null);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int which, Throwable t) {
						dismissLoading();
						isRequest = false;
						Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
					}
				}, which);
	}

	@Override
	public void onClick(View v) {
		// Unlike LoginActivity, the base handler runs first for every click, before the switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sure:
			// While isRequest is true, the tap does nothing and falls to the break.
			if (!isRequest) {
				String phone = etPhone.getText().toString().trim();
				if ("".equals(phone)) {
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!PatternUtil.isPhone(phone)) {
					Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both passwords are trimmed before the checks, so "  abc12 " becomes "abc12",
				// length 5, and is rejected by the six-character rule.
				String pwd = etPwd.getText().toString().trim();
				String again = etAgain.getText().toString().trim();
				if ("".equals(pwd) || "".equals(again)) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (pwd.length() < 6) {
					Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!pwd.equals(again)) {
					Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				// The selected state is toggled only by the tv_agree case, so the agreement must
				// be tapped an odd number of times.
				if (!tvAgree.isSelected()) {
					Toast.makeText(this, "亲！你还没同意注册协议", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent bind = new Intent(this, BindCardActivity.class);
				bind.putExtra("phone", phone);
				bind.putExtra("pwd", pwd);
				// Request code 1 is matched in onActivityResult to close this screen on RESULT_OK.
				startActivityForResult(bind, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.tv_get:
			// With second at 0 or 60 and above, the phone is checked and a toast is shown if it is
			// invalid; for 1 to 59 the tap does nothing.
			if (second >= 60 || second <= 0) {
				if (isRequest) {
					return;
				}
				String input = etPhone.getText().toString().trim();
				if ("".equals(input)) {
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!PatternUtil.isPhone(input)) {
					Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			break;
		case R.id.tv_agree:
			if (tvAgree.isSelected()) {
				tvAgree.setSelected(false);
			} else {
				tvAgree.setSelected(true);
			}
			break;

		case R.id.tv_rule:
			Intent in = new Intent(this, PrivacyActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeMessages(0);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(" onActivityResult...." + sp.getBooleanData("login", false));
		// The login flag wins; otherwise only RESULT_OK from request 1 closes, and any other
		// result, such as Back, keeps the form open.
		if (sp.getBooleanData("login", false)) {
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
