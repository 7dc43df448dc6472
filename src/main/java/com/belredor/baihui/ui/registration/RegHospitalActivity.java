/*
 * Lists hospitals fetched by one SOAP call and opens the department screen for a tapped row.
 * onCreate binds the adapter to hospitalHandler.list itself, then sendRequest(0) sends a message
 * built by the handler. On success the reply string is parsed into that same handler, so the
 * adapter only needs notifyDataSetChanged to show the new rows. A return code of "0" means
 * success; any other code shows the server's message. When the department screen ends with
 * RESULT_OK, this screen finishes too.
 */
package com.belredor.baihui.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.HospitalHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class RegHospitalActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ListView lv;
	private RegHospitalAdapter adapter;
	/**
	 * This SOAP operation name is used for every call; the operation actually wanted travels
	 * inside the XML message built from hospitalMethod.
	 */
	private String methodName = "getAppMesssage";
	private String hospitalMethod = "GetHospitalInformation";
	/**
	 * The handler owns the list that the adapter displays, plus baseModel with the return code and
	 * message of the last parse.
	 */
	private HospitalHandler hospitalHandler = new HospitalHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.reg_hospital_activity);
		tvTitle.setText("选择医院");
		lv = (ListView) findViewById(R.id.common_lv);
		// The adapter gets the handler's list instance, not a copy, so rows appear once parsing
		// fills that list and notifyDataSetChanged is called.
		adapter = new RegHospitalAdapter(this, hospitalHandler.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		sendRequest(0);
	}

	/**
	 * which selects the request kind. Only 0 adds a message property; any other value sends the
	 * bare SOAP object. The value is also handed to sendSoapRequest and comes back as onFailure's
	 * which argument.
	 */
	private void sendRequest(final int which) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			soapObject.addProperty("message", hospitalHandler.buildXML(hospitalMethod));
			break;
		}
		// isRequest is set before sending and cleared in both callbacks, so the scroll handler can
		// tell that a call is still outstanding.
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				if (t.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				} else {
					// A reply with no properties counts as no data; otherwise property 0 is taken
					// as the XML payload string.
					if (t.object.getPropertyCount() == 0) {
						Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
						return;
					}
					String result = t.object.getPropertyAsString(0);
					System.out.println("result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					switch (which) {
					case 0:
						// Parse exceptions are only printed and not rethrown, so execution always
						// goes on to the return-code check below.
						try {
							ParseXML.parse(result, hospitalHandler);// 解析
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(hospitalHandler.baseModel.returnCode)) {//请求正确
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(activity, hospitalHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		},which);
	}

	boolean isBottom;
	private boolean isLast;
	private boolean isRequest;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True once the last visible row reaches the end of the list, e.g. first 5 + visible 10 >=
		// total 15.
		isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isBottom && !isLast && !isRequest) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes hospitalHandler.list directly, the same list the adapter renders.
		// Request code 0 routes the answer to onActivityResult.
		Intent dept = new Intent(activity, RegDeptActivity.class);
		dept.putExtra("title", hospitalHandler.list.get(position).hospitalName);
		dept.putExtra("id", hospitalHandler.list.get(position).hospitalId);
		startActivityForResult(dept, 0);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the department screen also closes this screen, so the user goes back
		// past the hospital choice. Any other result leaves this screen open.
		if (resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
