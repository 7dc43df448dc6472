/*
 * Shows the departments of one hospital as two linked lists: a left list of department groups and
 * a right list of the departments in the selected group. onCreate binds both lists and sends one
 * SOAP request with the hospital id from the intent. The callback parses the reply into
 * deptHandler, fills the right list with the first group's departments and the left list with one
 * entry per group. Clicking a group refilters the right list from deptHandler.list. Clicking a
 * department opens the doctor list, and an OK result from there closes this screen too.
 */
package com.belredor.baihui.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.DeptHandler;
import com.belredor.baihui.model.DeptModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

/**
 * 预约挂号科室列表
 * */
public class RegDeptActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * lvDept shows the group entries and lv the departments of the selected group, drawn by
	 * adapterDept and adapter.
	 */
	private ListView lv, lvDept;
	private RegDeptAdapter adapter, adapterDept;

	private String methodName = "getAppMesssage", deptMethod = "GetDeptInformation";
	private DeptHandler deptHandler = new DeptHandler();

	/**
	 * list is the subset of deptHandler.list for the selected group; listDept holds one DeptModel
	 * per group, the first row of each run of equal parentId.
	 */
	private ArrayList<DeptModel> list = new ArrayList<DeptModel>();
	private ArrayList<DeptModel> listDept = new ArrayList<DeptModel>();

	/**
	 * Index in listDept of the highlighted group, kept so the next group click can clear its
	 * select flag.
	 */
	private int select = 0;

	private String hospitalName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.reg_dept_activity);
		// The title extra is used both as the screen title and, later, as the hospitalName passed
		// to the doctor list.
		hospitalName = getIntent().getStringExtra("title");
		tvTitle.setText(hospitalName);

		lvDept = (ListView) findViewById(R.id.lv_dept);
		lv = (ListView) findViewById(R.id.common_lv);
		adapter = new RegDeptAdapter(this, list, 0);
		adapterDept = new RegDeptAdapter(this, listDept, 1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		lvDept.setAdapter(adapterDept);
		lvDept.setOnItemClickListener(this);

		String id = getIntent().getStringExtra("id");
		sendRequest(0, id);
	}

	private void sendRequest(final int which, String id) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			soapObject.addProperty("message", deptHandler.buildXML(deptMethod, id));
			break;
		}
		showLoading();
		// The SOAP action is the namespace plus the method name; which is handed back so the
		// callback can tell which request answered.
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult response) {
				dismissLoading();
				if (response.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				} else if (response.object.getPropertyCount() == 0) {
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
				} else {
					// The first property carries the XML text that deptHandler parses below.
					String result = response.object.getPropertyAsString(0);
					System.out.println("result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					switch (which) {
					case 0:
						try {
							// Parse exceptions are only printed; the returnCode check below then
							// decides what is shown.
							ParseXML.parse(result, deptHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(deptHandler.baseModel.returnCode)) {

							String parentId = "";
							// The first department seeds both lists: its parentId picks the group
							// shown on the right, and it becomes the first group entry. With no
							// departments, parentId stays empty and both lists stay empty.
							if (deptHandler.list.size() != 0) {
								parentId = deptHandler.list.get(0).parentId;
								listDept.add(deptHandler.list.get(0));
							}
							for (DeptModel model : deptHandler.list) {
								if (parentId.equals(model.parentId)) {
									list.add(model);
								}
							}
							adapter.notifyDataSetChanged();

							int size = deptHandler.list.size();
							// A group entry is added each time parentId differs from the previous
							// row, so groups must arrive contiguous: parentIds A,A,B,B,A give
							// three entries A,B,A. Row 0 is not added again because parentId
							// already matches it.
							for (int i = 0; i < size; i++) {
								DeptModel model = deptHandler.list.get(i);
								if (!parentId.equals(model.parentId)) {
									parentId = model.parentId;
									listDept.add(model);
								}
							}
							// The first group starts highlighted, matching select = 0.
							if (listDept.size() != 0) {
								listDept.get(0).select = true;
							}
							adapterDept.notifyDataSetChanged();
						} else {
							Toast.makeText(activity, deptHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.common_lv:
			Intent reg = new Intent(activity, RegDoctorActivity.class);
			reg.putExtra("hospitalId", list.get(position).hospitalId);
			reg.putExtra("hospitalName", hospitalName);
			reg.putExtra("id", list.get(position).deptId);
			reg.putExtra("deptName", list.get(position).deptName);
			// Only the result code is checked in onActivityResult, so request code 0 just marks
			// the call.
			startActivityForResult(reg, 0);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.lv_dept:
			// The old highlight is cleared before select moves, otherwise two groups would stay
			// marked.
			listDept.get(select).select = false;
			select = position;
			listDept.get(position).select = true;
			adapterDept.notifyDataSetChanged();

			// The right list is rebuilt from the full parsed list each time, not from its current
			// contents.
			String parentId = listDept.get(position).parentId;
			list.clear();
			for (DeptModel model : deptHandler.list) {
				if (parentId.equals(model.parentId)) {
					list.add(model);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the doctor screen means the booking flow finished, so this screen passes
		// OK to its caller and closes, unwinding the chain.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
