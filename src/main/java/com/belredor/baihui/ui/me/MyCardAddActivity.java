/*
 * Collects a patient card entry (card type, hospital for hospital cards, card number, name and
 * sex) and submits it through a SOAP call. On success it returns the entered card number, name and
 * type id to the caller. onCreate wires the clicks, fills the form from an optional "model" extra
 * (which hides the submit button) and fetches the hospital list straight away. Both the hospital
 * fetch and the add go through sendRequest, which dispatches the reply by its which code.
 * isRequest is set while a call is pending so onClick ignores taps, and onItemClick serves both
 * picker dialogs.
 */
package com.belredor.baihui.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.CardHandler;
import com.belredor.baihui.handler.HospitalHandler;
import com.belredor.baihui.model.CardModel;
import com.belredor.baihui.model.HospitalModel;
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

public class MyCardAddActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Every request calls this one service method; the real operation name (addMethod or
	 * hospitalMethod) travels inside the XML message.
	 */
	private String methodName = "getAppMesssage";
	private String addMethod = "AddCard";
	private String hospitalMethod = "GetHospitalInformation";
	private int from;
	private CardHandler cardHandler = new CardHandler();
	private HospitalHandler hospitalHandler = new HospitalHandler();

	private TextView tvType;
	private String carTypeId;
	private ArrayList<String> typeList = new ArrayList<String>();
	private BaseAdapter typeAdapter;
	private Dialog typeDialog;

	private BaseAdapter hospitalAdapter;
	private Dialog hospitalDialog;
	private String hospitalId;
	/**
	 * Type ids sent to the server, index-aligned with the labels built in initData. Position 2
	 * ("3") is the hospital card, the only type that shows the hospital row.
	 */
	private String[] carTypes = new String[] { "1", "2", "3", "9" };

	private TextView tvHospital;
	private LinearLayout llHospital;
	private TextView tvMan;
	private TextView tvWoman;
	private TextView tvOwer;
	private EditText etCard;
	private EditText etName;
	private CardModel model;
	/**
	 * Holds "1" or "2"; it starts at "1" to match tvMan being preselected in onCreate.
	 */
	String sex = "1";
	/**
	 * True from dispatch until onSuccess or onFailure runs.
	 */
	private boolean isRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_card_add_activity);
		model = (CardModel) getIntent().getSerializableExtra("model");
		from = getIntent().getIntExtra("from", 0);
		tvTitle.setText("添加就诊人");
		tvType = (TextView) findViewById(R.id.tv_type);
		llHospital = (LinearLayout) findViewById(R.id.ll_hospital);
		tvHospital = (TextView) findViewById(R.id.tv_hospital);
		tvMan = (TextView) findViewById(R.id.tv_man);
		tvWoman = (TextView) findViewById(R.id.tv_woman);
		tvOwer = (TextView) findViewById(R.id.tv_ower);
		etCard = (EditText) findViewById(R.id.et_card);
		etName = (EditText) findViewById(R.id.et_name);
		tvType.setOnClickListener(this);
		tvHospital.setOnClickListener(this);
		tvMan.setOnClickListener(this);
		tvWoman.setOnClickListener(this);
		tvOwer.setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		// The default selection matches the initial sex value "1".
		tvMan.setSelected(true);
		showDataToView();
		// Fetching hospitals up front lets a prefilled hospitalId be resolved to a name, and lets
		// the picker open on the first tap.
		sendRequest(0);
	}

	/**
	 * Any cardType other than "1", "2" or "3" is labelled as an ID card, for example "9" or null.
	 * Any sex other than "1" becomes "2". Hiding the submit button means a passed card cannot be
	 * submitted from this screen.
	 */
	private void showDataToView() {
		if (model != null) {
			carTypeId = model.cardType;
			if ("1".equals(model.cardType)) {
				tvType.setText("社保卡");
				llHospital.setVisibility(View.GONE);
			} else if ("2".equals(model.cardType)) {
				tvType.setText("市民卡");
				llHospital.setVisibility(View.GONE);
			} else if ("3".equals(model.cardType)) {
				tvType.setText("医院诊疗卡");
				llHospital.setVisibility(View.VISIBLE);
			} else {
				tvType.setText("身份证");
				llHospital.setVisibility(View.GONE);
			}
			hospitalId = model.hospitalId;
			etCard.setText(model.cardId);
			etName.setText(model.ownerName);
			sex = model.ownerSex;
			if ("1".equals(sex)) {
				sex = "1";
				tvMan.setSelected(true);
				tvWoman.setSelected(false);
			} else {
				sex = "2";
				tvWoman.setSelected(true);
				tvMan.setSelected(false);
			}
			findViewById(R.id.btn_sure).setVisibility(View.GONE);
		}
	}

	/**
	 * Appends the four labels. It runs only while typeDialog is null, so typeList is filled once
	 * and holds no duplicates.
	 */
	private void initData() {
		String[] data = new String[] { "社保卡", "市民卡", "医院医疗卡", "身份证" };
		for (String s : data) {
			typeList.add(s);
		}
	}

	/**
	 * @param which
	 *            0：获取医院列表，1：添加就诊人
	 */
	private void sendRequest(int which) {
		// which 0 asks for the hospital list. which 1 adds a card built from the trimmed form
		// text, hospitalId, carTypeId, sex and the stored phone.
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			soapObject.addProperty("message", hospitalHandler.buildXML(hospitalMethod));
			break;
		case 1:
			soapObject.addProperty(
					"message",
					cardHandler.addCardXML(addMethod, hospitalId, etCard.getText().toString().trim(), carTypeId,
							etName.getText().toString().trim(), sex, sp.getStringData("phone", "")));
			break;
		}
		// This is set before the async call so that onClick rejects taps until a callback clears
		// it.
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {

			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				// A missing or empty SOAP body is reported as no data, and parsing is skipped.
				if (t.object == null || t.object.getPropertyCount() == 0) {
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
				} else {
					String result = t.object.getPropertyAsString(0);
					System.out.println("result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					if (which == 0) {
						try {
							// Parse errors are only printed; the returnCode check below then reads
							// whatever state the handler holds.
							ParseXML.parse(result, hospitalHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// If a hospitalId was prefilled, its name is looked up in the fetched
						// list. With no match, the label is left unchanged.
						if ("0".equals(hospitalHandler.baseModel.returnCode)) {
							if (!TextUtils.isEmpty(hospitalId)) {
								for (HospitalModel m : hospitalHandler.list) {
									if (hospitalId.equals(m.hospitalId)) {
										tvHospital.setText(m.hospitalName);
									}
								}
							}
						} else {
							Toast.makeText(activity, hospitalHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
					} else {
						try {
							ParseXML.parse(result, cardHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(cardHandler.baseModel.returnCode)) {
							Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
							// The caller receives the trimmed card number, name and type id;
							// hospitalId and sex are not returned.
							Intent in = new Intent();
							in.putExtra("cardId", etCard.getText().toString().trim());
							in.putExtra("name", etName.getText().toString().trim());
							in.putExtra("cardType", carTypeId);
							setResult(RESULT_OK, in);
							doFinish();
						} else {
							Toast.makeText(activity, cardHandler.baseModel.returnMsg, Toast.LENGTH_LONG).show();
						}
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
		// While a request is in flight, taps are dropped before the base class sees them.
		if (isRequest) {
			return;
		}
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_type:
			if (typeDialog == null) {
				initData();
				typeAdapter = new BindTypeAdapter(this, typeList);
				typeDialog = new DialogUtil().typeDialog(this, this, typeAdapter);
			}
			typeDialog.show();
			break;
		case R.id.btn_sure:
			// Validation relies on the label placeholders: tvType still showing its placeholder
			// means no type was picked. The hospital check applies only while the hospital row is
			// visible, that is, for the hospital card type.
			String type = tvType.getText().toString();
			if ("请选择".equals(type)) {
				Toast.makeText(activity, "请选择医疗卡类型", Toast.LENGTH_SHORT).show();
				return;
			}
			if (llHospital.getVisibility() == View.VISIBLE) {
				String hospital = tvHospital.getText().toString();
				if ("请选择所属医院".equals(hospital)) {
					Toast.makeText(activity, "请选择所属医院", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			String card = etCard.getText().toString().trim();
			if ("".equals(card)) {
				Toast.makeText(activity, "请填写卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			String name = etName.getText().toString().trim();
			if ("".equals(name)) {
				Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			sendRequest(1);
			break;
		case R.id.tv_hospital:
			// While the list is empty (the first fetch failed or has not returned), this tap
			// fetches again instead of opening the picker, so the user must tap once more after it
			// loads.
			if (hospitalHandler.list.size() == 0) {
				sendRequest(0);
				return;
			}
			// The adapter is built once over the handler's list.
			if (hospitalDialog == null) {
				hospitalAdapter = new BindHospitalAdapter(this, hospitalHandler.list);
				hospitalDialog = new DialogUtil().typeDialog(this, this, hospitalAdapter);
			}
			hospitalDialog.show();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both dialogs share this listener. The dialog that is showing decides whether position
		// indexes carTypes and typeList or the hospital list.
		if (typeDialog != null && typeDialog.isShowing()) {
			typeDialog.dismiss();
			carTypeId = carTypes[position];
			tvType.setText(typeList.get(position));
			// Picking any type but position 2 hides the hospital row, and hospitalId keeps its
			// last value.
			if (position != 2) {
				llHospital.setVisibility(View.GONE);
			} else {
				llHospital.setVisibility(View.VISIBLE);
			}
		} else if (hospitalDialog != null && hospitalDialog.isShowing()) {
			hospitalDialog.dismiss();
			hospitalId = hospitalHandler.list.get(position).hospitalId;
			tvHospital.setText(hospitalHandler.list.get(position).hospitalName);
		}
	}
}
