/*
 * Runs a keyword search over hospitals, departments or doctors and lists the results, each of
 * which opens its registration screen. onCreate reads the search type and keyword from the
 * starting intent and fires the first request. Later searches come from the search button, using
 * the type picked in a dropdown popup. sendRequest has the handler for that type build an XML
 * message and sends it as one SOAP call; on success it parses the reply into that handler's list
 * and binds a new adapter. cur_type records which handler's list is on screen so item clicks read
 * the matching list, and isRequest drops clicks while a call is pending.
 */
package com.belredor.baihui.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.db.DBManager;
import com.belredor.baihui.handler.AskDoctorHandler;
import com.belredor.baihui.handler.DeptHandler;
import com.belredor.baihui.handler.HospitalHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.ui.ask.AskSearchDeptAdapter;
import com.belredor.baihui.ui.ask.AskSearchDoctorAdapter;
import com.belredor.baihui.ui.ask.AskSearchHospitalAdapter;
import com.belredor.baihui.ui.ask.AskSearchSelectAdapter;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.PopuWinUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class RegSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private EditText etSearch; // 搜索框
	private TextView tvSelect; // 问诊分类
	private RelativeLayout rlSearch; // 父容器，锚点
	private PopupWindow popupWindow;
	private AskSearchSelectAdapter selectAdapter;
	private ListView lv;

	private AskSearchHospitalAdapter hospitalAdapter;
	private AskSearchDeptAdapter deptAdapter;
	private AskSearchDoctorAdapter doctorAdapter;
	private String key;

	/**
	 * Outer SOAP method used for every search; the specific operation name below is passed into
	 * the message XML built by the handler.
	 */
	private String methodName = "getAppMesssage"; // 方法名
	private String hospitalMethod = "GetNearHospitalKeywordSearch"; // 具体方法名1
	private String deptMethod = "GetALLDeptInfo"; // 具体方法名2
	private String doctorMethod = "GetKeyDoctor"; // 具体方法名3

	/**
	 * The index into this array is the search type used throughout: 0 hospital, 1 department, 2
	 * doctor, matching the branches in sendRequest and onItemClick.
	 */
	private String[] selectArray = { "医院", "科室", "医生" };

	// handler
	private AskDoctorHandler doctorHandler = new AskDoctorHandler();
	/**
	 * Each handler builds its request XML and also serves as the parse target, keeping parsed rows
	 * in list and the reply status in baseModel; these lists persist after the request and feed
	 * onItemClick.
	 */
	private DeptHandler deptHandler = new DeptHandler();
	private HospitalHandler hospitalHandler = new HospitalHandler();

	/**
	 * True from sending a request until its success or failure callback.
	 */
	private boolean isRequest;
	private DBManager dbman;
	/**
	 * Type whose results are currently listed; it is set only after a reply is parsed, so it can
	 * differ from selectAdapter.type once the dropdown changes but before the next search.
	 */
	private int cur_type = 0; // 当前搜索类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.reg_search_activity);

		// 数据库管理
		dbman = new DBManager(this);

		tvTitle.setText("搜索");
		etSearch = (EditText) findViewById(R.id.et_search);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		tvSelect = (TextView) findViewById(R.id.tv_select);
		lv = (ListView) findViewById(R.id.common_lv);

		// 事件监听初始化
		lv.setOnItemClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		tvSelect.setOnClickListener(this);

		// 适配器初始化
		selectAdapter = new AskSearchSelectAdapter(this, selectArray);
		// Defaults to 0 (hospital) when the intent has no type; the value indexes selectArray
		// directly, so it must be 0 to 2.
		selectAdapter.type = getIntent().getIntExtra("cur_type", 0);
		cur_type = selectAdapter.type;
		tvSelect.setText(selectArray[selectAdapter.type]);
		key = getIntent().getStringExtra("key");
		etSearch.setText(key);
		// Searches at once on open with the keyword from the intent.
		sendRequest(selectAdapter.type, key);
	}

	@Override
	public void onClick(View v) {
		// While a request is pending, every click is dropped, including the base class handling at
		// the end.
		if (isRequest) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_search:
			String search = etSearch.getText().toString().trim();
			if ("".equals(search)) {
				Toast.makeText(this, "请输入要搜索医院，医生，科室", Toast.LENGTH_SHORT).show();
				return;
			}
			// The keyword is recorded in the history database under the dropdown's type before the
			// request is sent.
			dbman.addMenu(search, selectAdapter.type, "");
			sendRequest(selectAdapter.type, search);
			break;
		case R.id.tv_select:
			if (popupWindow == null) {
				// Built once and reused; this activity is its item listener, so a type pick
				// arrives in onItemClick.
				popupWindow = new PopuWinUtil().listPopuWindow(this,
						selectAdapter, this);
			}
			popupWindow.showAsDropDown(rlSearch);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * which picks the handler and message here and later the parse branch; a value outside 0 to 2
	 * sends the SOAP object with no message property.
	 */
	private void sendRequest(int which, String key) {

		// 初始化soap + setProperty
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		System.out.println("soapObject-->" + soapObject.toString());
		switch (which) {
		case 0:
			soapObject.addProperty("message",
					hospitalHandler.buildSearchXML(hospitalMethod, key));
			break;
		case 1:
			soapObject.addProperty("message",
					deptHandler.buildSearchXML(deptMethod, key));
			break;
		case 2:
			soapObject.addProperty("message",
					doctorHandler.buildSearchXML(doctorMethod, key));
			break;
		}

		// 显示加载框
		isRequest = true;
		showLoading();

		// The SOAP action is the namespace followed by the outer method name; which is also handed
		// to the request helper.
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace
				+ methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult soapResult) {
				dismissLoading();
				isRequest = false;

				// A reply with no body object, no properties or a null first property only shows a
				// message; the old results and cur_type stay as they were.
				if (soapResult.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				} else {
					if (soapResult.object.getPropertyCount() == 0) {
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					} else {
						// The first property carries the XML string the handlers parse.
						String result = soapResult.object.getPropertyAsString(0);

						System.out.println("result->" + result);

						if (result == null) {
							Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
							return;
						}

						if (which == 0) {
							// Cleared before parsing so rows from an earlier search of this type
							// do not remain.
							hospitalHandler.list.clear();
							try {
								ParseXML.parse(result, hospitalHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// A non-zero return code only shows the server message; the list is
							// still bound, possibly empty. Parse exceptions are only printed, so
							// this path runs with whatever was parsed.
							if (!"0"
									.equals(hospitalHandler.baseModel.returnCode)) {
								Toast.makeText(activity,
										hospitalHandler.baseModel.returnMsg, Toast.LENGTH_SHORT)
										.show();
							}

							// cur_type changes together with the adapter, so onItemClick reads the
							// same list the view shows.
							cur_type = 0;
							hospitalAdapter = new AskSearchHospitalAdapter(
									activity, hospitalHandler.list);
							lv.setAdapter(hospitalAdapter);
						} else if (which == 1) {
							deptHandler.list.clear();
							try {
								ParseXML.parse(result, deptHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							if (!"0".equals(deptHandler.baseModel.returnCode)) {
								Toast.makeText(activity,
										deptHandler.baseModel.returnMsg, Toast.LENGTH_SHORT)
										.show();
							}

							cur_type = 1;
							deptAdapter = new AskSearchDeptAdapter(activity,
									deptHandler.list, 1);
							lv.setAdapter(deptAdapter);
						} else if (which == 2) {
							doctorHandler.list.clear();
							try {
								ParseXML.parse(result, doctorHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							if (!"0"
									.equals(doctorHandler.baseModel.returnCode)) {
								Toast.makeText(activity,
										doctorHandler.baseModel.returnMsg, Toast.LENGTH_SHORT)
										.show();
							}

							cur_type = 2;
							doctorAdapter = new AskSearchDoctorAdapter(
									activity, doctorHandler.list, 1);
							lv.setAdapter(doctorAdapter);
						}
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable error) {
				dismissLoading();
				isRequest = false;

				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both the results list and the popup list report here, told apart by the parent view id.
		switch (parent.getId()) {
		case R.id.common_lv:
			// Rows map one to one onto the list of the handler named by cur_type; for example,
			// type 1 row 3 reads deptHandler.list.get(3).
			if (cur_type == 0) {
				Intent dept = new Intent(activity, RegDeptActivity.class);
				dept.putExtra("title", hospitalHandler.list.get(position).hospitalName);
				dept.putExtra("id", hospitalHandler.list.get(position).hospitalId);
				startActivity(dept);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (cur_type == 1) {
				Intent reg = new Intent(activity, RegDoctorActivity.class);
				reg.putExtra("hospitalId", deptHandler.list.get(position).hospitalId);
				reg.putExtra("hospitalName", deptHandler.list.get(position).hospitalName);
				reg.putExtra("id", deptHandler.list.get(position).deptId);
				reg.putExtra("deptName", deptHandler.list.get(position).deptName);
				startActivity(reg);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (cur_type == 2) {
				Intent detail = new Intent(activity,RegDoctorDetailActivity.class);
				// The whole doctor model goes in as an extra, so its class must be Serializable or
				// Parcelable for putExtra to accept it.
				detail.putExtra("model", doctorHandler.list.get(position));
				detail.putExtra("deptName", doctorHandler.list.get(position).deptName);
				detail.putExtra("hospitalName", doctorHandler.list.get(position).hospitalName);
				startActivity(detail);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.popu_lv_select:
			// Picking a type here only updates the dropdown and label; cur_type and the shown
			// results change on the next search.
			selectAdapter.type = position;
			selectAdapter.notifyDataSetChanged();

			tvSelect.setText(selectArray[position]);
			popupWindow.dismiss();
			break;
		}
	}
}
