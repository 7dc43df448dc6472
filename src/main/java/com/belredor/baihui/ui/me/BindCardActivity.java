/*
 * Lets a user bind a medical card and register in one screen. On creation it requests the hospital
 * list; the user then picks a card type and, for the hospital card, a hospital from two dialogs
 * that share one item-click handler, enters card number, real name and gender, and submits.
 * sendRequest wraps either request in a SOAP call to the same service method and parses the reply
 * into the matching handler. A successful registration stores the account fields in preferences,
 * returns RESULT_OK and closes the screen, and isRequest blocks every click while a call is in
 * flight.
 */
package com.belredor.baihui.ui.me;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.HospitalHandler;
import com.belredor.baihui.handler.RegisterHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.DialogUtil;
import com.belredor.baihui.utils.ParseXML;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

/**绑定医疗卡并注册*/
public class BindCardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Every SOAP call goes to this one method; the real operation name travels inside the
	 * "message" XML built by a handler.
	 */
	private String methodName = "getAppMesssage";
	private String registerMethod = "Register";
	private String hospitalMethod = "GetHospitalInformation";

	private TextView tvType; // 类型: 1社保卡 2市民卡 3医院医疗卡 9身份证
	private TextView tvHospital, tvMan, tvWoman;
	private LinearLayout llHospital, ll;
	private EditText etCard, etName;
	
	private Dialog typeDialog, hospitalDialog;
	
	private BaseAdapter typeAdapter, hospitalAdapter;
	
	private RegisterHandler registerHandler = new RegisterHandler();
	private HospitalHandler hospitalHandler = new HospitalHandler();
	
	private ArrayList<String> typeList = new ArrayList<String>();
	/**
	 * Parallel to the labels added in initData: positions 0 to 3 map to the codes listed on
	 * tvType, so picking 医院医疗卡 at position 2 sends "3".
	 */
	private String[] carTypes = new String[] {"1","2","3","9"};
	private boolean isRequest;
	private String hospitalId, carTypeId;
	/**
	 * Gender code sent with registration: "1" for the man option, "2" for woman; it starts at "1"
	 * to match tvMan being preselected.
	 */
	String sex = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.me_bind_activity);
		
		tvTitle.setText("");
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setOnClickListener(this);
		tvRight.setText("取消注册");
		
		tvType = (TextView) findViewById(R.id.tv_type);
		llHospital = (LinearLayout) findViewById(R.id.ll_hospital);
		ll = (LinearLayout) findViewById(R.id.ll);
		tvHospital = (TextView) findViewById(R.id.tv_hospital);
		tvMan = (TextView) findViewById(R.id.tv_man);
		tvWoman = (TextView) findViewById(R.id.tv_woman);
		etCard = (EditText) findViewById(R.id.et_card);
		etName = (EditText) findViewById(R.id.et_name);
		
		tvType.setOnClickListener(this);
		tvHospital.setOnClickListener(this);
		ll.setOnClickListener(this);
		tvMan.setOnClickListener(this);
		tvWoman.setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		tvMan.setSelected(true);
		
		// Fetched up front so the hospital dialog can open at once; if this yields nothing,
		// tapping the hospital field requests again.
		sendRequest(0);
	}
	
	/**
	 * Appends on each call, so it runs only once, from the branch that first creates typeDialog.
	 */
	private void initData() {
		String[] data = {"社保卡","市民卡","医院医疗卡","身份证"};
		for(String s : data) {
			typeList.add(s);
		}
	}
	
	private void sendRequest(int which) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0: // 获取医院
			soapObject.addProperty("message", hospitalHandler.buildXML(hospitalMethod));
			break;
		case 1: // 注册
			// Card number and name are trimmed here just as in the submit checks; phone and
			// password come from the intent that started this screen.
			soapObject.addProperty("message", registerHandler.buildXML(registerMethod, hospitalId, etCard.getText().toString().trim(), 
					carTypeId, etName.getText().toString().trim(), sex, getIntent().getStringExtra("phone"), etName.getText().toString().trim(), 
					getIntent().getStringExtra("pwd")));
			break;
		}
		// Set before the call so onClick ignores taps until onSuccess or onFailure clears it.
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				if(t.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
					return ;
				}
				String result = t.object.getPropertyAsString(0);
				System.out.println("result->" + result);
				if (result == null) {
					Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
					return;
				}
				// t.which picks the parser: 0 reads the hospital list into hospitalHandler, any
				// other value reads the registration reply into registerHandler.
				if (t.which == 0) {
					try {
						ParseXML.parse(result, hospitalHandler);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// A returnCode of "0" means success; anything else shows the server's message.
					if(!"0".equals(hospitalHandler.baseModel.returnCode)) {
						Toast.makeText(activity, hospitalHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
					}
				} else {
					try {
						ParseXML.parse(result, registerHandler);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if ("0".equals(registerHandler.baseModel.returnCode)) {
						Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
						// These saved values are what other screens read later, for example
						// MeFragment shows userName.
						sp.setStringData("phone", getIntent().getStringExtra("phone"));
						sp.setStringData("pwd", getIntent().getStringExtra("pwd"));
						sp.setStringData("userName", etName.getText().toString().trim());
						sp.setStringData("userGender", sex);
						setResult(RESULT_OK);
						doFinish();
					} else {
						Toast.makeText(activity, registerHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		if(isRequest) {
			return ;
		}
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_view_tv_right: // 取消注册
			// Cancelling also reports RESULT_OK, so the caller gets the same result code as after
			// a successful registration.
			setResult(RESULT_OK);
			doFinish();
			break;
		case R.id.tv_type:
			if(typeDialog == null) {
				initData();
				typeAdapter = new BindTypeAdapter(this, typeList);
				typeDialog = new DialogUtil().typeDialog(this, this, typeAdapter);
			}
			typeDialog.show();
			break;
		case R.id.tv_hospital: // 获取医院
			// An empty list means no hospitals have arrived yet, so this tap refetches instead of
			// opening an empty dialog.
			if(hospitalHandler.list.size() == 0) {
				sendRequest(0);
				break;
			}
			// The dialog and adapter are built once, around hospitalHandler.list, on the first tap
			// after that list has entries.
			if(hospitalDialog == null) {
				hospitalAdapter = new BindHospitalAdapter(this, hospitalHandler.list);
				hospitalDialog = new DialogUtil().typeDialog(this, this, hospitalAdapter);
			}
			hospitalDialog.show();
			break;
		case R.id.btn_sure:
			// Submission needs a chosen type (label no longer the placeholder), a hospital only
			// while its row is visible, and a non-blank card and name; the first missing item
			// stops with a toast.
			String type = tvType.getText().toString();
			if("请选择".equals(type)) {
				Toast.makeText(activity, "请选择医疗卡类型", Toast.LENGTH_SHORT).show();
				break;
			}
			if(llHospital.getVisibility() == View.VISIBLE) {
				String hospital = tvHospital.getText().toString();
				if("请选择所属医院".equals(hospital)) {
					Toast.makeText(activity, "请选择所属医院", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			String card = etCard.getText().toString().trim();
			if("".equals(card)) {
				Toast.makeText(activity, "请填写卡号", Toast.LENGTH_SHORT).show();
				break;
			}
			String name = etName.getText().toString().trim();
			if("".equals(name)) {
				Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			sendRequest(1);
			break;
		// Tapping the background hides the keyboard opened for the name field.
		case R.id.ll:
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
			break;
		case R.id.tv_man:
			sex = "1";
			tvMan.setSelected(true);
			tvWoman.setSelected(false);
			break;
		case R.id.tv_woman:
			sex = "2";
			tvMan.setSelected(false);
			tvWoman.setSelected(true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Both dialogs use this listener, so whichever one is showing tells what list the position
		// refers to.
		if(typeDialog != null && typeDialog.isShowing()) {
			typeDialog.dismiss();
			carTypeId = carTypes[position];
			tvType.setText(typeList.get(position));
			// Only the hospital card type needs a hospital; for the others the row is hidden and
			// skipped in validation, while a hospitalId picked earlier stays set.
			if(position != 2) {
				llHospital.setVisibility(View.GONE);
			} else {
				llHospital.setVisibility(View.VISIBLE);
			}
		} else if(hospitalDialog != null && hospitalDialog.isShowing()) {
			hospitalDialog.dismiss();
			hospitalId = hospitalHandler.list.get(position).hospitalId;
			tvHospital.setText(hospitalHandler.list.get(position).hospitalName);
		}
	}
	
}
