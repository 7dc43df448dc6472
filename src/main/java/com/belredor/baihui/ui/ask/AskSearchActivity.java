/*
 * Searches hospitals, departments or doctors by keyword and shows the results in one ListView. The
 * kind is picked from a popup list whose selection lives in selectAdapter.type, starting from the
 * "type" intent extra; sendRequest builds the SOAP message with the matching handler, and the
 * callback parses into that handler and sets a new adapter. cur_type records which kind of result
 * the list holds, so onItemClick knows how to read a tapped row. onItemClick also takes the
 * popup's item clicks and tells the two lists apart by their view id.
 */
package com.belredor.baihui.ui.ask;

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
import com.belredor.baihui.handler.AskDoctorHandler;
import com.belredor.baihui.handler.DeptHandler;
import com.belredor.baihui.handler.HospitalHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.PopuWinUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class AskSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private EditText etSearch;
	private TextView tvSelect;
	private PopupWindow popupWindow;
	private RelativeLayout rlSearch;
	private AskSearchSelectAdapter selectAdapter;
	private ListView lv;
	private AskSearchHospitalAdapter hospitalAdapter;
	private AskSearchDeptAdapter deptAdapter;
	private AskSearchDoctorAdapter doctorAdapter;
	private String methodName = "getAppMesssage", hospitalMethod = "OcHospitalKeywordSearch",
			deptMethod = "OcDeptKeywordSearch",doctorMethod = "OcDoctorKeywordSearch";
	private AskDoctorHandler doctorHandler = new AskDoctorHandler();
	private DeptHandler deptHandler = new DeptHandler();
	private HospitalHandler hospitalHandler = new HospitalHandler();
	/**
	 * The order here fixes the type codes: 0 hospital, 1 department, 2 doctor, matching the cases
	 * in sendRequest and onItemClick.
	 */
	private String[] selectArray = { "医院", "科室", "医生" };
	private int cur_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.ask_search_activity);
		tvTitle.setText("查询专家");
		etSearch = (EditText) findViewById(R.id.et_search);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		tvSelect = (TextView) findViewById(R.id.tv_select);
		lv = (ListView) findViewById(R.id.common_lv);
		lv.setOnItemClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		tvSelect.setOnClickListener(this);
		selectAdapter = new AskSearchSelectAdapter(this, selectArray);
		// The "type" extra must be 0, 1 or 2, since it indexes selectArray directly; it defaults
		// to 0 (hospital).
		selectAdapter.type=getIntent().getIntExtra("type", 0);
		cur_type = selectAdapter.type;
		tvSelect.setText(selectArray[cur_type]);
		
		
	}

	private boolean isRequest;

	@Override
	public void onClick(View v) {
		// While a search is running, all clicks, including those handled by super.onClick, are
		// ignored.
		if (!isRequest) {
			switch (v.getId()) {

			case R.id.tv_search:
				String keyword = etSearch.getText().toString().trim();
				// An empty keyword after trimming returns before super.onClick is reached.
				if ("".equals(keyword)) {
					Toast.makeText(this, "请输入要搜索医院,医生，科室", Toast.LENGTH_SHORT).show();
					return;
				} else {
					sendRequest(selectAdapter.type, keyword);
				}
				break;
			case R.id.tv_select:
				// The popup is built once and reused; this activity is its item listener, so its
				// clicks arrive in onItemClick under popu_lv_select.
				if (popupWindow == null)
					popupWindow = new PopuWinUtil().listPopuWindow(this,
							selectAdapter, this);
				popupWindow.showAsDropDown(rlSearch);
				break;
			default:
				break;
			}
			super.onClick(v);
		}
	}

	private void sendRequest(final int which, String key) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		// The same SOAP method serves all three searches; only the XML message differs.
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

		default:
			break;
		}
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace
				+ methodName, new AjaxCallBack<SoapResult>() {

			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				// A null reply object and a reply with no properties get different messages; in
				// both cases the current results stay on screen.
				if (t.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				} else if (t.object.getPropertyCount() == 0) {
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
				} else {
					String result = t.object.getPropertyAsString(0);
					System.out.println("result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}

					if (which == 0) {
						// Each search replaces the old results: the handler list is cleared before
						// parsing, and a new adapter over it is set even when returnCode is not
						// "0".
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
						if (!"0".equals(hospitalHandler.baseModel.returnCode)) {
							Toast.makeText(activity,
									hospitalHandler.baseModel.returnMsg, Toast.LENGTH_SHORT)
									.show();
						}
						// cur_type changes only after a reply is parsed, so a tap is always read
						// against the list actually shown, even if the popup choice has since
						// changed.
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
									deptHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
						cur_type = 1;
						deptAdapter = new AskSearchDeptAdapter(activity,
								deptHandler.list, 0);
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
						if (!"0".equals(doctorHandler.baseModel.returnCode)) {
							Toast.makeText(activity,
									doctorHandler.baseModel.returnMsg, Toast.LENGTH_SHORT)
									.show();
						}
						cur_type = 2;
						doctorAdapter = new AskSearchDoctorAdapter(activity,
								doctorHandler.list, 0);
						lv.setAdapter(doctorAdapter);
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
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long arg3) {
		switch (parent.getId()) {
		case R.id.common_lv:
			switch (cur_type) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				Intent detail = new Intent(activity,AskExpertDetailActivity.class);
				// The result list has no header, so position maps straight to doctorHandler.list.
				detail.putExtra("model", doctorHandler.list.get(position));
				startActivity(detail);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			}

			break;
		case R.id.popu_lv_select:
			// The popup choice only takes effect on the next search; the current results and
			// cur_type are left unchanged.
			selectAdapter.type = position;
			selectAdapter.notifyDataSetChanged();
			tvSelect.setText(selectArray[position]);
			popupWindow.dismiss();
			break;

		}
	}

}
