/*
 * Runs the login screen, which the splash screen opens when the stored "login" flag is false.
 * onResume fills the phone and password fields from the preferences store. The login button sends
 * one SOAP request whose XML body comes from loginHandler, and the reply is parsed back into the
 * same handler. A return code of "0" saves the profile to preferences, sets "login", and moves on
 * to MainActivity. The isRequest flag is shared between onClick and the request callbacks, so only
 * one login request is in flight at a time.
 */
package com.belredor.baihui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.LoginHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class LoginActivity extends BaseActivity {
	private EditText etPhone;
	private EditText etPwd;

	/**
	 * Used both as the SOAP operation name and, appended to Config.namesPace, as the SOAP action
	 * string.
	 */
	private String methodName = "getAppMesssage";
	/**
	 * Set to true just before the request is sent and cleared in both onSuccess and onFailure;
	 * onClick ignores login taps while it is true.
	 */
	private boolean isRequest;

	/**
	 * Builds the outgoing XML and also receives the parsed reply, which is read through
	 * getLoginModel.
	 */
	private LoginHandler loginHandler = new LoginHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.login_activity);
		tvTitle.setText("登录");
		ivBack.setVisibility(View.INVISIBLE);
		etPhone = (EditText) findViewById(R.id.login_et_phone);
		etPwd = (EditText) findViewById(R.id.login_et_password);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
		findViewById(R.id.login_tv_register).setOnClickListener(this);
		findViewById(R.id.login_tv_forget).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Both remember flags default to true, so with no stored setting the fields are filled
		// from "phone" and "pwd", which sendRequest writes after a successful login.
		if (sp.getBooleanData("rememberPhone", true)) {
			String phone = sp.getStringData("phone", "");
			etPhone.setText(phone);
		}
		if (sp.getBooleanData("rememberPwd", true)) {
			String pwd = sp.getStringData("pwd", "");
			etPwd.setText(pwd);
		}
		super.onResume();
	}

	/**
	 * The which argument goes to sendSoapRequest as its last argument and is handed back to
	 * onFailure; the login button passes 0.
	 */
	private void sendRequest(final int which, final String no, final String pwd) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		String xmlStr = loginHandler.buildXML("CustomerLogin", "REGION", "REGION", no, pwd);
		soapObject.addProperty("message", xmlStr);
		// The flag is raised before the asynchronous send, so a second tap arriving before the
		// reply is dropped by onClick.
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
							// The reply's first property holds the XML string that is handed to
							// ParseXML.
							String result = t.object.getPropertyAsString(0);
							System.out.println("result->" + result);
							if (result == null) {
								Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
								return;
							}
							// Parse exceptions are only printed; control then reaches the
							// getLoginModel null check, which shows the parse-error toast if no
							// model was produced.
							try {
								ParseXML.parse(result, loginHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (loginHandler.getLoginModel() == null) {
								Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
							} else {
								// Only the return code "0" counts as success; any other code shows
								// the server's returnMsg and leaves the user on this screen.
								if ("0".equals(loginHandler.getLoginModel().returnCode)) {
									Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
									System.out.println("userId->"
											+ loginHandler.getLoginModel().userId);
									System.out.println("userName->"
											+ loginHandler.getLoginModel().userName);
									// Saves the values that were actually submitted (trimmed
									// phone, untrimmed password), so onResume refills them next
									// time.
									sp.setStringData("phone", no);
									sp.setStringData("pwd", pwd);
									sp.setStringData("userId", loginHandler.getLoginModel().userId);
									sp.setStringData("userName",
											loginHandler.getLoginModel().userName);
									sp.setStringData("nickname",
											loginHandler.getLoginModel().nickname);
									sp.setStringData("cardNo", loginHandler.getLoginModel().cardNo);
									sp.setStringData("state", loginHandler.getLoginModel().state);
									sp.setStringData("urlPic",
											loginHandler.getLoginModel().urlPic);
									sp.setStringData("userAge",
											loginHandler.getLoginModel().userAge);
									sp.setStringData("userGender",
											loginHandler.getLoginModel().userGender);
									sp.setStringData("userAddr",
											loginHandler.getLoginModel().userAddr);

									// SplashActivity and onActivityResult read this flag to skip
									// the login screen.
									sp.setBooleanData("login", true);
									Intent login = new Intent(activity, MainActivity.class);
									login.putExtra("from", 1);
									startActivity(login);
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
									// Finishing removes the login screen, so Back from
									// MainActivity does not return to it.
									finish();
								} else {
									Toast.makeText(activity, loginHandler.getLoginModel().returnMsg,
											Toast.LENGTH_SHORT).show();
								}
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
		switch (v.getId()) {
		case R.id.login_tv_register:
			Intent reg = new Intent(this, RegisterActivity.class);
			// Request code 0; onActivityResult closes this screen if registration leaves "login"
			// set.
			startActivityForResult(reg, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.login_tv_forget:
			String num = etPhone.getText().toString().trim();
			Intent forget = new Intent(this, CodeActivity.class);
			forget.putExtra("from", 1);
			// CodeActivity receives the trimmed phone, which may be empty, along with from = 1.
			forget.putExtra("phone", num);
			startActivity(forget);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.login_btn_login:
			// While a request is pending the tap returns at once and skips super.onClick.
			if (!isRequest) {
				String phone = etPhone.getText().toString().trim();
				String pwd = etPwd.getText().toString();
				// Only the phone is trimmed, so a password of "   " passes this check, while a
				// phone of "   " becomes "" and fails it.
				if ("".equals(phone) || "".equals(pwd)) {
					Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				sendRequest(0, phone, pwd);
				break;
			}
			// Only the register, forget and sending-login paths, plus any other view id, fall
			// through to super.onClick.
			return;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes on the stored flag alone, whatever the request code, result code or data.
		if (sp.getBooleanData("login", false)) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
