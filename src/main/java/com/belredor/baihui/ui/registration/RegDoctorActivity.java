/*
 * Lists the doctors of one department and hands the chosen doctor on to the detail screen.
 * onCreate reads the hospital and department from the intent, binds RegDoctorAdapter directly to
 * doctorHandler.list, and sends one SOAP request. The callback parses the reply into that same
 * list, so notifying the adapter is enough to show the rows. The title bar's right button opens
 * the search screen, and an OK result from the detail screen closes this screen with OK as well.
 */
package com.belredor.baihui.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.DoctorHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

/**
 * 预约挂号 医生列表
 * */
public class RegDoctorActivity extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private ListView lv;
	private RegDoctorAdapter adapter;

	/**
	 * Every call goes through the single SOAP method getAppMesssage; the query name doctorMethod
	 * travels inside the XML message.
	 */
	private String methodName = "getAppMesssage", doctorMethod = "GetDoctorInformation";
	private DoctorHandler doctorHandler = new DoctorHandler();

	/**
	 * Set by onScroll when the last visible row reaches the end of the list.
	 */
	boolean isBottom; // 是否到达底部
	private boolean isRequest, // 是否正在加载
			isLast;
	private String hospitalName, deptName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.reg_doctor_activity);
		lv = (ListView) findViewById(R.id.common_lv);
		hospitalName = getIntent().getStringExtra("hospitalName");
		deptName = getIntent().getStringExtra("deptName");
		// The adapter shares doctorHandler.list, so rows parsed later appear without any copying.
		adapter = new RegDoctorAdapter(this, hospitalName, deptName, doctorHandler.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		tvTitle.setText(deptName);
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setText("搜索");
		// Clicks on the right title button land in onClick below, which overrides BaseActivity's
		// handler.
		tvRight.setOnClickListener(this);

		String hospitalId = getIntent().getStringExtra("hospitalId");
		String id = getIntent().getStringExtra("id");
		sendRequest(0, hospitalId, id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_view_tv_right: // 搜索
			Intent search = new Intent(activity, RegSearchActivity.class);
			search.putExtra("cur_type", 2);
			// Search is started without a result request, so returning from it never closes this
			// screen.
			startActivity(search);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
		// Every click, the search button included, is also passed on to BaseActivity.onClick.
		super.onClick(v);
	}

	private void sendRequest(final int which, String hospitalId, String id) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			soapObject.addProperty("message", doctorHandler.buildXML(doctorMethod, hospitalId, id));
			break;
		}
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult response) {
				dismissLoading();
				if (response.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				} else if (response.object.getPropertyCount() == 0) {
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
				} else {
					// The first property carries the XML text returned by the service.
					String result = response.object.getPropertyAsString(0);
					System.out.println("result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					switch (which) {
					case 0:
						try {
							// Exceptions are only printed; the returnCode check then chooses
							// between refreshing and showing returnMsg.
							ParseXML.parse(result, doctorHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(doctorHandler.baseModel.returnCode)) {
							// The parsed doctors are already in the adapter's list, so only a
							// redraw is needed.
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(activity, doctorHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last visible row is the last row: first 10, 5 visible and 15 total give 15
		// >= 15. An empty list (0 + 0 >= 0) also counts as the bottom.
		isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isBottom && !isLast && !isRequest) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent detail = new Intent(activity, RegDoctorDetailActivity.class);
		// The whole DoctorModel goes into the intent, so it must be Serializable or Parcelable;
		// position indexes doctorHandler.list, which is the adapter's own list.
		detail.putExtra("model", doctorHandler.list.get(position));
		detail.putExtra("deptName", deptName);
		detail.putExtra("hospitalName", hospitalName);
		startActivityForResult(detail, 0);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the detail screen is passed up and this screen closes, so the
		// department screen above can close in turn.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
