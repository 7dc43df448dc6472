/*
 * Lets a user pick one of six feedback categories, type text and submit it to a SOAP service.
 * onClick keeps one category selected and stores its index in tag, and the title bar's right
 * button checks the saved login flag before calling sendRequest. sendRequest builds the message
 * XML through settingHandler and sends it asynchronously, and the callback parses the reply back
 * into that same settingHandler to read its return code. isRequest stays set while a request is
 * pending, and during that time onClick ignores every tap.
 */
package com.belredor.baihui.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.SettingHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.ui.LoginActivity;
import com.belredor.baihui.utils.ParseXML;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class FeedbackActivity extends BaseActivity {
	
	private String methodName = "getAppMesssage";
	private String feedbackMethod = "SubmitFeedback";
	
	/**
	 * Indexed by tag, so tvs[tag] is the chosen category and valid tag values run from 0 to 5.
	 */
	private TextView[] tvs = new TextView[6];
	private  EditText etInput;
	private boolean isRequest;
	private SettingHandler settingHandler = new SettingHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setting_feekback_activity);
		tvTitle.setText("意见反馈");
		tvs[0] = (TextView) findViewById(R.id.tv_1);
		tvs[1] = (TextView) findViewById(R.id.tv_2);
		tvs[2] = (TextView) findViewById(R.id.tv_3);
		tvs[3] = (TextView) findViewById(R.id.tv_4);
		tvs[4] = (TextView) findViewById(R.id.tv_5);
		tvs[5] = (TextView) findViewById(R.id.tv_6);
		for (TextView tv : tvs) {
			tv.setOnClickListener(this);
		}
		etInput = (EditText) findViewById(R.id.setting_et_input);
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setText("完成");
		tvRight.setOnClickListener(this);
	}
	
	/**
	 * Only which == 0 adds a message property; the same which is passed to the request and checked
	 * again in onSuccess to choose how the reply is parsed.
	 */
	private void sendRequest(int which,String content) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			// The category is sent as an empty string when tag is -1, which means nothing was
			// picked; the user id falls back to an empty string if none is saved.
			soapObject.addProperty("message", settingHandler.buildXML(feedbackMethod
					, content
					, sp.getStringData("userId", "")
					, tag == -1 ? "" : tvs[tag].getText().toString()));
			break;
		default:
			break;
		}
		// Set before the call so that onClick drops taps until onSuccess or onFailure resets it.
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				if (t.object != null && t.object.getPropertyCount() != 0) {
					String result = t.object.getPropertyAsString(0);
					System.out.println("result->"+result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					if (which == 0) {
						try {
							ParseXML.parse(result, settingHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}	
						// Return code "0" means success and closes the screen; any other code
						// shows the server's returnMsg.
						if ("0".equals(settingHandler.baseModel.returnCode)) {
							Toast.makeText(activity, "意见反馈提交成功", Toast.LENGTH_SHORT).show();
							doFinish();
						}else{
							Toast.makeText(activity, settingHandler.baseModel.returnMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int which,Throwable throwable) {
				dismissLoading();
				//请求回来设置状态为false
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}
	
	int tag = -1;
	@Override
	public void onClick(View v) {
		// While a request is pending the whole handler is skipped, including the super.onClick
		// call at the end.
		if (!isRequest) {
			switch (v.getId()) {
			case R.id.title_view_tv_right:
				// If the user is not logged in, this opens the login screen with a slide-in
				// animation instead of submitting; the typed text stays in the field.
				if (sp.getBooleanData("login", false)) {
					String input = etInput.getText().toString().trim();
					if ("".equals(input)) {
						Toast.makeText(this, "请输入反馈", Toast.LENGTH_SHORT).show();
						return;
					}
					sendRequest(0, input);
				}else {
					Intent login = new Intent(this, LoginActivity.class);
					startActivity(login);
					this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.tv_1:
				// Single selection: the previously chosen category is cleared before the new one
				// is marked, e.g. tapping tv_3 after tv_1 deselects tvs[0] and sets tag to 2.
				if (tag !=-1) {
					tvs[tag].setSelected(false);
				}
				tag = 0;
				tvs[tag].setSelected(true);
				break;
			case R.id.tv_2:
				if (tag !=-1) {
					tvs[tag].setSelected(false);
				}
				tag = 1;
				tvs[tag].setSelected(true);
				break;
			case R.id.tv_3:
				if (tag !=-1) {
					tvs[tag].setSelected(false);
				}
				tag = 2;
				tvs[tag].setSelected(true);
				break;
			case R.id.tv_4:
				if (tag !=-1) {
					tvs[tag].setSelected(false);
				}
				tag = 3;
				tvs[tag].setSelected(true);
				break;
			case R.id.tv_5:
				if (tag !=-1) {
					tvs[tag].setSelected(false);
				}
				tag = 4;
				tvs[tag].setSelected(true);
				break;
			case R.id.tv_6:
				if (tag !=-1) {
					tvs[tag].setSelected(false);
				}
				tag = 5;
				tvs[tag].setSelected(true);
				break;
			}
			super.onClick(v);
		}
	}
}
