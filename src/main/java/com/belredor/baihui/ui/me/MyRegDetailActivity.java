/*
 * Shows one registration order passed in through the Intent and lets the user act on it according
 * to its state. onCreate reads the OrderModel and an optional patient name, binds the views, then
 * calls showDataToView, which fills them and decides what the single action button does. A click
 * on that button either sends a cancel request over SOAP or opens RegDoctorDetailActivity for a
 * quick follow-up visit. onClick and the request callbacks share the isRequest flag, so only one
 * cancel request runs at a time.
 */
package com.belredor.baihui.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.OrderHandler;
import com.belredor.baihui.model.OrderModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.ui.registration.RegDoctorDetailActivity;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.TimeUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

/**
 * 预约详情
 */
public class MyRegDetailActivity extends BaseActivity {
	
	/**
	 * Name passed by the caller; when it is non-empty it wins over both names stored in the model.
	 */
	private String patientName;
	private TextView tvName,tvHopital,tvDept,tvDoctor;
	private TextView tvDate,tvTime, tvPayDate,tvPayTime,tvFeeText;
	
	private TextView tvFee;
	private Button btnQuick,btnSure;
	
	/**
	 * Order shown on this screen, read from the Intent extra "model"; showDataToView dereferences
	 * it directly, so the caller must supply it.
	 */
	private OrderModel model;
	
	private String methodName = "getAppMesssage";
	private String cancelrMethod = "CancelOrder";
	private OrderHandler orderHandler = new OrderHandler();
	
	/**
	 * Set when a cancel request is sent and cleared in either callback; while it is true, onClick
	 * ignores every click.
	 */
	private boolean isRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_reg_detail_activity);
		
		model = (OrderModel) getIntent().getSerializableExtra("model");
		patientName = getIntent().getStringExtra("patientName");
		
		tvTitle.setText("我的挂号");
		
		tvName = (TextView) findViewById(R.id.tv_people);
		tvHopital = (TextView) findViewById(R.id.tv_hospital);
		tvDept = (TextView) findViewById(R.id.tv_dept);
		tvDoctor = (TextView) findViewById(R.id.tv_doctor);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvPayDate = (TextView) findViewById(R.id.tv_fee_date);
		tvPayTime = (TextView) findViewById(R.id.tv_fee_time);
		tvFeeText = (TextView) findViewById(R.id.fee_date);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		
		btnQuick = (Button) findViewById(R.id.btn_quick);
		btnSure = (Button) findViewById(R.id.btn_sure);
		
		showDataToView();
	}
	
	private void showDataToView(){
		
		// Name priority is the patientName extra, then model.patientName, then model.ownerName
		// when the model's patient name is empty.
		if(!TextUtils.isEmpty(patientName)) {
			tvName.setText(patientName);
		}else if(TextUtils.isEmpty(model.patientName)){
			tvName.setText(model.ownerName);
		}else {
			tvName.setText(model.patientName);
		}
		tvHopital.setText(model.hospitalName);
		tvDept.setText(model.deptName);
		tvDoctor.setText(model.doctorName);
		System.out.println("model->"+model.wordDate);
		if (model.wordDate != null) {
			// wordDate starts with a yyyy-MM-dd date and may carry a time after it. For a value of
			// the form "yyyy-MM-dd HH:mm" (16 characters) the first ten characters go to the date
			// view, and the rest, " HH:mm" trimmed to "HH:mm", is appended after the text from
			// TimeUtil.dayForWeek.
			if(model.wordDate.length()>10){
				String date = model.wordDate.substring(0, 10);
				String time = model.wordDate.substring(10).trim();
				tvDate.setText(date);
				tvTime.setText(TimeUtil.dayForWeek("yyyy-MM-dd", date) +" " + time);
			}else{
				tvDate.setText(model.wordDate);
				tvTime.setText(TimeUtil.dayForWeek("yyyy-MM-dd", model.wordDate));
			}
		} else {
			// A missing work date is replaced by "" in the model itself, so later reads of
			// model.wordDate see an empty string rather than null.
			model.wordDate = "";
			tvDate.setText(model.wordDate);
			tvTime.setText(" ");
		}
		
		// The literal text "null" counts as a missing payment time; here the time part is not
		// trimmed, so its leading space stays.
		if (model.payTime != null && !"null".equals(model.payTime)) {
			if(model.payTime.length()>10){
				String paydate = model.payTime.substring(0, 10);
				String paytime = model.payTime.substring(10);
				tvPayDate.setText(paydate);
				tvPayTime.setText(TimeUtil.dayForWeek("yyyy-MM-dd", paydate) + " " + paytime);
			}else{
				tvPayDate.setText(model.payTime);
				tvPayTime.setText(TimeUtil.dayForWeek("yyyy-MM-dd", model.payTime));
			}
			
		} else {
			// Without a payment time the row is relabelled as the order time and shows orderTime,
			// split the same way; this branch expects orderTime to be set.
			tvFeeText.setText("下单时间");
			if(model.orderTime.length() > 10){
				String paydate = model.orderTime.substring(0, 10);
				String paytime = model.orderTime.substring(10);
				tvPayDate.setText(paydate);
				tvPayTime.setText(TimeUtil.dayForWeek("yyyy-MM-dd", paydate) + " " + paytime);
			}else{
				tvPayDate.setText(model.orderTime);
				tvPayTime.setText(TimeUtil.dayForWeek("yyyy-MM-dd", model.orderTime));
			}
			
		}
		
		tvFee.setText("￥"+model.orderAmount);
		
		// btnSure carries the only action on this screen.
		btnQuick.setVisibility(View.GONE);
		
		// WAIT and PAID orders can be cancelled and WATCH orders offer a quick follow-up. Any
		// other state hides the button and attaches no listener.
		if("WAIT".equals(model.orderState) || "PAID".equals(model.orderState)) {
			btnSure.setText("取消订单");
			btnSure.setOnClickListener(this);
		}else if ("WATCH".equals(model.orderState)) {
			btnSure.setText("快速复诊");
			btnSure.setOnClickListener(this);
		} else {
			btnSure.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Drops clicks while a cancel request is pending, including clicks that would otherwise
		// reach the base class.
		if(isRequest)return;
		switch (v.getId()) {
		case R.id.btn_sure:
			// The state is checked again because the same button id serves both actions.
			if ("WAIT".equals(model.orderState) || "PAID".equals(model.orderState)) {
				sendRequest(0);
			} else if ("WATCH".equals(model.orderState)) {// 复诊
				
				// Passes the order and fast=true to RegDoctorDetailActivity under request code 0.
				Intent detail=new Intent(activity, RegDoctorDetailActivity.class);
				detail.putExtra("orderModel", model);
				detail.putExtra("fast", true);
				startActivityForResult(detail, 0);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		}
		
		super.onClick(v);
	}
	
	/**
	 * which selects the request body and travels with the request, so it comes back in
	 * SoapResult.which. Case 0, the only one, builds a cancel message through
	 * OrderHandler.cancelXML from the CancelOrder method name, the hospital id and the order
	 * number. The SOAP action is the namespace followed by methodName.
	 */
	private void sendRequest(final int which) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			soapObject.addProperty("message", orderHandler.cancelXML(cancelrMethod, model.hospitalId, model.orderNo));
			break;
		}

		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			
			@Override
			public void onSuccess(SoapResult soapResult) {
				dismissLoading();
				isRequest = false;
				// The reply must carry at least one property; the first one holds the XML answer.
				if (soapResult.object == null || soapResult.object.getPropertyCount() == 0) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
					return;
				}

				String result = soapResult.object.getPropertyAsString(0);
				System.out.println("result->"+result);
				if (result == null) {
					Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
					return;
				}
				if (soapResult.which == 0) {
					try {
						// Parsing fills orderHandler.baseModel; parse errors are only printed, and
						// the return code is read afterwards in every case.
						ParseXML.parse(result, orderHandler);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A return code of "0" means the cancel succeeded; any other code shows the
					// server's own message.
					if (!"0".equals(orderHandler.baseModel.returnCode)) {
						Toast.makeText(activity, orderHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						
					} else {
						Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show();
						// On success the shared Config.refresh flag is raised. The button is
						// relabelled and its listener removed, so the order cannot be cancelled
						// twice from this screen.
						Config.refresh = true;
						btnSure.setText("已关闭");
						btnSure.setOnClickListener(null);
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				// Both callbacks clear isRequest, so the button responds again after a network
				// failure.
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

}
