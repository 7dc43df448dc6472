/*
 * Resets a forgotten password in two SOAP steps: a code request (which 0) and a reset request
 * (which 1). Both go through the shared SoapRequest, using the operation in methodName and an XML
 * message built by pwdHandler. A 60-second resend countdown lives in second. handler ticks it once
 * a second through handleMessage, and it is persisted as codeTime in seconds so that it survives
 * reopening the screen. isRequest blocks new sends while one is pending.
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
import com.belredor.baihui.handler.UpdatePwdHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.PatternUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

/**
 * 忘记密码
 * 
 */
public class CodeActivity extends BaseActivity implements Handler.Callback {

	private String methodName = "getAppMesssage";

	private String codeMethod = "ResetPassword";

	private String pwdMethod = "ResetPassword";

	private EditText etPhone;

	private EditText etCode;

	private EditText etPwd;

	private EditText etAgain;

	private TextView tvReSend;

	private Handler handler;

	/**
	 * Countdown in seconds; a new code request is refused only while this is between 1 and 59.
	 */
	private int second;

	private boolean isRequest;

	private UpdatePwdHandler pwdHandler = new UpdatePwdHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addContentView(R.layout.code_activity);

		handler = new Handler(this);

		tvTitle.setText("忘记密码");

		etPhone = (EditText) findViewById(R.id.et_phone);

		etCode = (EditText) findViewById(R.id.et_code);

		etPwd = (EditText) findViewById(R.id.et_pwd);

		etAgain = (EditText) findViewById(R.id.et_again);

		tvReSend = (TextView) findViewById(R.id.tv_get);

		etPhone.setText(getIntent().getStringExtra("phone"));

		findViewById(R.id.btn_sure).setOnClickListener(this);

		tvReSend.setOnClickListener(this);

		int codeTime = sp.getIntData("codeTime", 0);

		// Remaining time is measured from the stored send moment: a code sent 15 seconds ago gives
		// 60 - 15 = 45, while a codeTime of 0 gives a value far below zero.
		second = 60 - ((int) (System.currentTimeMillis() / 1000L) - codeTime);

		// Restores the last received code into the handler, or an empty string if none was saved.
		pwdHandler.code = sp.getStringData("code", "");

		// The countdown resumes only when 1 to 59 seconds are left; otherwise the button shows its
		// idle text.
		if (codeTime == 0 || second > 59 || second <= 0) {
			tvReSend.setText("获取验证码");
		} else {
			tvReSend.setText("重新发送(" + second + ")");
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * @param which
	 *            0 -- 发送验证码 1 -- 重设密码
	 */
	private void sendRequest(int which, final String no, final String pwd) {
		final SoapObject soapObject = new SoapObject(Config.namesPace,
				methodName);
		switch (which) {
		case 0:
			// The code request uses the same operation name as the reset, with an empty code and
			// password.
			soapObject.addProperty("message", pwdHandler.updateXML(codeMethod, no, "", ""));
			break;
		case 1:
			soapObject.addProperty("message", pwdHandler.updateXML(pwdMethod,
					no, etCode.getText().toString().trim(), pwd));
			break;
		default:
			break;
		}
		// Set before sending and cleared in both callbacks, so clicks made while a request is
		// pending are ignored.
		isRequest = true;
		showLoading();
		// The SOAP action is the namespace plus methodName; which is passed through so the
		// callbacks know which step answered.
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName,
				new AjaxCallBack<SoapResult>() {
					@Override
					public void onSuccess(SoapResult t) {
						dismissLoading();
						isRequest = false;
						if (t == null) {
							Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
						} else {

							// The reply XML is read as the first property of the response body.
							String result = t.object.getPropertyAsString(0);
							
							System.out.println("result->"+result);

							// 解析错误
							if (result == null) {
								Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT)
										.show();
								return;
							}

							if (t.which == 0) {

								// If parsing throws, the trace is printed and the check below runs
								// on whatever pwdHandler.baseModel then holds.
								try {
									ParseXML.parse(result, pwdHandler);
								} catch (ParserConfigurationException e) {
									e.printStackTrace();
								} catch (SAXException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								// returnCode "0" means success: the phone and code are saved, the
								// countdown restarts at 60, and the send time is stored in seconds
								// for onCreate to read.
								if ("0".equals(pwdHandler.baseModel.returnCode)) {
									sp.setStringData("phone", no);
									sp.setStringData("code", pwdHandler.code);
									second = 60;
									tvReSend.setText("重新发送(" + second + ")");
									handler.sendEmptyMessageDelayed(0, 1000);
									sp.setIntData("codeTime",
											(int) (System.currentTimeMillis() / 1000L));
									Toast.makeText(activity, "验证码获取成功！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(activity,
											pwdHandler.baseModel.returnMsg,
											Toast.LENGTH_SHORT).show();
								}

							} else {

								try {
									ParseXML.parse(result, pwdHandler);
								} catch (ParserConfigurationException e) {
									e.printStackTrace();
								} catch (SAXException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								if ("0".equals(pwdHandler.baseModel.returnCode)) {
									// A finished reset clears the countdown and the saved code,
									// and stores the new password.
									sp.setIntData("codeTime", 0);
									sp.setStringData("code", "");
									sp.setStringData("pwd", pwd);
									Toast.makeText(activity, "重置密码成功！",
											Toast.LENGTH_SHORT).show();
									doFinish();
								} else {
									Toast.makeText(activity,
											pwdHandler.baseModel.returnMsg,
											Toast.LENGTH_SHORT).show();
								}

							}
						}
					}

					@Override
					public void onFailure(int which, Throwable t) {
						dismissLoading();
						isRequest = false;
						Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT)
								.show();
					}
				}, which);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sure:// 确定
			// Checks run in order and stop at the first failure: the phone is present and valid,
			// the code is present, both passwords are present, the password has at least 6
			// characters after trimming, and both entries are equal.
			if(!isRequest){
				String phone = etPhone.getText().toString().trim();

				if ("".equals(phone)) {
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
					break;
				}

				if (!PatternUtil.isPhone(phone)) {
					Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
					break;
				}

				String codestr = etCode.getText().toString().trim();

				if ("".equals(codestr)) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}

				String pwd = etPwd.getText().toString().trim();

				String again = etAgain.getText().toString().trim();

				if ("".equals(pwd) || "".equals(again)) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}

				if (pwd.length() < 6) {
					Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
					break;
				}

				if (!pwd.equals(again)) {
					Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				sendRequest(1, phone, pwd);
			}
			
			break;
		case R.id.tv_get:// 获取验证码

			// While 1 to 59 seconds remain, the click does nothing.
			if (second < 60 && second > 0) {
				break;
			}

			if(!isRequest){
				String input = etPhone.getText().toString().trim();

				if ("".equals(input)) {
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
					break;
				}

				if (!PatternUtil.isPhone(input)) {
					Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
					break;
				}

				sendRequest(0, input, null);
			}

			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Trace: at 1, the tick shows 0 and schedules one more tick; the next tick, at 0, clears
		// codeTime, restores the idle text and stops.
		if (second > 0) {
			second--;
			tvReSend.setText("重新发送(" + second + ")");
			// Removing first keeps at most one tick pending.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			sp.setIntData("codeTime", 0);
			tvReSend.setText("获取验证码");
			handler.removeMessages(0);
		}
		// Returning false lets the Handler run its own handleMessage as well.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Drops pending ticks so that handleMessage does not run after the screen is destroyed.
		if (handler != null)
			handler.removeMessages(0);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(" onActivityResult...."+sp.getBooleanData("login", false));
		// A stored login flag closes this screen directly; otherwise only RESULT_OK for request 1
		// finishes it, through doFinish.
		if(sp.getBooleanData("login", false)){
			finish();
		}else{
			if (requestCode == 1 && resultCode == RESULT_OK) {
				doFinish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
