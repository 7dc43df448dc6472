/*
 * Shows the user's followed doctors as a list and opens a doctor's detail screen on tap. Each time
 * the fragment resumes it sends one SOAP request that wraps a GetAttentionDoctorList message for
 * the stored userId. It parses the XML reply into doctorHandler and copies into list only the
 * doctors whose type matches this tab: GH when the type argument is 1, ZX otherwise. list is the
 * same ArrayList object given to the adapter, so it is refilled in place and the adapter is then
 * notified.
 */
package com.belredor.baihui.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseFragment;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.DoctorHandler;
import com.belredor.baihui.model.DoctorModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.ui.ask.AskSearchDoctorAdapter;
import com.belredor.baihui.ui.registration.RegDoctorDetailActivity;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.SPHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

// 我的关注：type 1 挂号医生(GH)，其他为咨询医生(ZX)
public class MyAttentionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Outer SOAP operation; namespace plus this name form the SOAPAction, while attentionMethod
	 * travels inside the message string.
	 */
	private String methodName = "getAppMesssage";
	private String attentionMethod = "GetAttentionDoctorList";
	private DoctorHandler doctorHandler = new DoctorHandler();
	private ArrayList<DoctorModel> list = new ArrayList<DoctorModel>();
	private AskSearchDoctorAdapter adapter;
	private SPHelper sp;

	public MyAttentionFragment() {
	}

	/**
	 * Stores type in the arguments bundle, which sendRequest reads on each successful reply to
	 * choose GH or ZX.
	 */
	public MyAttentionFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = SPHelper.make(activity.getApplicationContext());
		adapter = new AskSearchDoctorAdapter(activity, list, 1);
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.reg_doctor_activity);
		ListView lv = (ListView) vgContainer.findViewById(R.id.common_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		// Requesting on every resume reloads the list after the user returns from the detail
		// screen.
		sendRequest();
		super.onResume();
	}

	private void sendRequest() {
		SoapObject object = new SoapObject(Config.namesPace, methodName);
		object.addProperty("message", doctorHandler.attentionXML(attentionMethod, sp.getStringData("userId", "")));
		showLoading();
		SoapRequest.sq.sendSoapRequest(object, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				// A null or empty reply only shows a toast and leaves the current list as it was.
				if (t.object == null || t.object.getPropertyCount() == 0) {
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					return;
				}
				// Emptied before parsing so the filter loop below reads only what this reply adds.
				doctorHandler.list.clear();
				try {
					ParseXML.parse(t.object.getPropertyAsString(0), doctorHandler);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The literal comes first, so a null returnCode falls to the error toast instead
				// of throwing.
				if ("0".equals(doctorHandler.baseModel.returnCode)) {
					String type = getArguments().getInt("type") == 1 ? "GH" : "ZX";
					// Refilled in place because the adapter holds this same list object.
					list.clear();
					for (DoctorModel m : doctorHandler.list) {
						if (type.equals(m.type)) {
							list.add(m);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(activity, doctorHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the filtered list, which is exactly what the adapter shows.
		DoctorModel model = list.get(position);
		Intent detail = new Intent(activity, RegDoctorDetailActivity.class);
		detail.putExtra("model", model);
		detail.putExtra("deptName", model.deptName);
		detail.putExtra("hospitalName", model.hospitalName);
		startActivity(detail);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
