/*
 * Confirms an appointment order for one doctor's work slot and submits it to a SOAP service. The
 * slot arrives as a serialized model in the launching Intent and is shown read-only. The patient
 * card is picked or added in other screens, and their results fill cardId, name and cardType. The
 * submit button builds an XML message from these fields, sends it, and parses the reply into the
 * handler. The reply either opens the appointment list and finishes, or shows an error dialog
 * whose confirm button routes by errorType.
 */
package com.belredor.baihui.ui.registration;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.SubmitHandler;
import com.belredor.baihui.model.DoctorWorkModel;
import com.belredor.baihui.model.PayModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.ui.me.BindTypeAdapter;
import com.belredor.baihui.ui.me.MyCardActivity;
import com.belredor.baihui.ui.me.MyCardAddActivity;
import com.belredor.baihui.ui.me.MyRegActivity;
import com.belredor.baihui.utils.DialogUtil;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.SPHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class RegSureActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Read-only labels filled once in onCreate from the model and the "hospitalName" extra.
	 */
	private TextView tvHospital,tvDept,tvDoctor,tvFee,tvDate,tvTime;
	
	/**
	 * Holds the chosen patient's name; it is set only from card-screen results, and an empty value
	 * blocks submission.
	 */
	private EditText tvName;
	//提醒
	private TextView tvNotice;
	
	/**
	 * Each dialog is built on first use and reused afterwards.
	 */
	private Dialog noticeDialog,payDialog,errorDialog;
	
	private DoctorWorkModel model;
	
	/**
	 * Every request is sent under this SOAP method; submitMethod is only passed into the XML
	 * message body.
	 */
	private String methodName = "getAppMesssage";
	private String submitMethod = "SubmitOrder";
	/**
	 * Builds the outgoing XML and, as the parse target, holds the reply in baseModel.
	 */
	private SubmitHandler handler = new SubmitHandler();
	
	
	private RegSurePayAdapter adapter;
	private ArrayList<PayModel> list = new ArrayList<PayModel>();
	private ArrayList<String> typeList = new ArrayList<String>(); 
	
	
	private String telephone;
	private TextView tvError;
	/**
	 * Empty until a card screen returns a result; sent with the order as the patient card.
	 */
	private String cardId ="";
	private String cardType;
	private String name;
	/**
	 * True while a request is in flight; onClick ignores every click until a callback clears it.
	 */
	private boolean isRequest;
	
	
	/**0:仅提示错误信息，
	 * 1:添加就诊人卡，2：选择就诊人卡**/
	private int errorType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.reg_sure_activity);
		
		// sp is read later in this method for the stored phone number, so it must be created
		// first.
		sp = SPHelper.make(getApplicationContext());
		model = (DoctorWorkModel) getIntent().getSerializableExtra("model");
		
		tvTitle.setText("确认订单");
		tvHospital = (TextView) findViewById(R.id.tv_hospital);
		tvDept = (TextView) findViewById(R.id.tv_dept);
		tvDoctor = (TextView) findViewById(R.id.tv_doctor);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTime = (TextView) findViewById(R.id.tv_time);
		
		tvName = (EditText) findViewById(R.id.tv_name);
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		
		tvHospital.setText(getIntent().getStringExtra("hospitalName"));
		tvDept.setText(model.deptName);
		tvDoctor.setText(model.doctorName);
		// price is in hundredths, so "1500" becomes 15.0 and shows as "￥15.0"; an unparsable price
		// leaves fee at 0.
		float fee = 0;
		try {
			fee =  Float.valueOf(model.price)/100;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("fee-->"+fee);
		tvFee.setText("￥"+fee);
		tvDate.setText(model.workDate);
		tvTime.setText(model.week+" "+model.startTime+"-"+model.endTime);
		
		
		// These views route to this activity's onClick, which switches on the view id.
		tvNotice.setOnClickListener(this);
		tvName.setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		
		// Sent with every order; empty when no phone was stored.
		telephone = sp.getStringData("phone", "");
	}
	
	@Override
	public void onClick(View v) {
		if(!isRequest){
			switch (v.getId()) {
			case R.id.tv_name:
				// Request code 0 marks a pick from the card list; onActivityResult reads the
				// chosen card from it.
				Intent reg = new Intent(activity,MyCardActivity.class);
				reg.putExtra("cardId", cardId);
				reg.putExtra("from", 1);
				startActivityForResult(reg, 0);
				activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.tv_notice:
				// initData runs only on the first open, so the two reminder options are added to
				// typeList once.
				if (noticeDialog == null) {
					initData();
					BindTypeAdapter  noticeAdapter = new BindTypeAdapter(this,typeList);
					noticeDialog = new DialogUtil().typeDialog(this, this, noticeAdapter);
				}
		
				noticeDialog.show();
				break;
			case R.id.btn_sure:
				String name = tvName.getText().toString();
				// A blank patient name stops here, before any request or loading indicator.
				if("".equals(name)){
					Toast.makeText(activity, "请选择就诊人", Toast.LENGTH_SHORT).show();
					return ;
				}
				sendRequest(0);
				break;
			case R.id.dialog_tv_cancel:
				errorDialog.dismiss();
				break;
			// The confirm button acts on errorType, set from the last failed reply: 1 opens the
			// add-card screen, 2 the card list, 0 only closes the dialog.
			case R.id.dialog_tv_sure:
				errorDialog.dismiss();
				System.out.println("errorType-->"+errorType);
				if(errorType == 1){
					Intent add = new Intent(this,MyCardAddActivity.class);
					add.putExtra("from", 1);
					startActivityForResult(add, 1);
					activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else if(errorType == 2){
					Intent card = new Intent(activity,MyCardActivity.class);
					card.putExtra("cardId", cardId);
					card.putExtra("from", 1);
					startActivityForResult(card, 0);
					activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				
				
				break;
			default:
				break;
			}
			super.onClick(v);
		}
	}
	
	
	/**
	 * Fills the option list for the reminder dialog.
	 */
	private void initData() {
		String[] noticestr = new String[]{"提前一天","提前两个小时"};
		for(String s : noticestr){
			typeList.add(s);
		}
		
	}
	
	/**
	 * Only which == 0 adds the order message; other values send the request with no properties and
	 * skip reply parsing.
	 */
	private void sendRequest(int which){
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			soapObject.addProperty("message", handler.buildXML(submitMethod,getIntent().getStringExtra("hospitalName"),model,cardId,cardType,tvName.getText().toString(),telephone));
			break;
		default:
			break;
		}
		// Set before sending so clicks are ignored until onSuccess or onFailure resets it.
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace+methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				// A missing or empty reply body is reported without parsing and leaves state
				// unchanged.
				if(t.object == null || t.object.getPropertyCount() ==0){
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				}else{
					String result = t.object.getPropertyAsString(0);
					System.out.println("result->"+result);
					if(result == null){
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					if(which == 0){
						try {
							// Parsing fills handler.baseModel, whose returnCode decides the branch
							// below.
							ParseXML.parse(result, handler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Return code "0" means the order was accepted; the list screen opens with
						// from = 2 and this screen finishes with RESULT_OK.
						if("0".equals(handler.baseModel.returnCode)){
							Toast.makeText(activity, "预约提交成功", Toast.LENGTH_SHORT).show();
							Intent reg = new Intent(activity,MyRegActivity.class);
							reg.putExtra("from", 2);
							reg.putExtra("patientName", name);
							startActivity(reg);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							setResult(RESULT_OK);
							finish();
						}else{
							// The dialog is created with the first error message; later errors
							// reuse it and only change its title text.
							if(errorDialog == null){
								errorDialog = new DialogUtil().sureDialog(RegSureActivity.this, handler.baseModel.returnMsg, "", RegSureActivity.this);
								tvError = (TextView) errorDialog.findViewById(R.id.dialog_tv_title);
							}
							// Codes matched by substring: S00001 to S00003 offer adding a card,
							// S00004 to S00006 offer picking another card, any other code just
							// shows returnMsg.
							if(handler.baseModel.returnCode.contains("S00001") || handler.baseModel.returnCode.contains("S00002") || handler.baseModel.returnCode.contains("S00003")){
								tvError.setText("该诊疗卡不属于当前挂号的医院，您是否要添加新卡？");
								errorType = 1;
							}else if(handler.baseModel.returnCode.contains("S00004") || handler.baseModel.returnCode.contains("S00005") || handler.baseModel.returnCode.contains("S00006")){
								tvError.setText("该卡还未在该医院登记，您是否选择其他类型的卡？");
								errorType = 2;
							}else{
								tvError.setText(handler.baseModel.returnMsg);
								errorType =0;
							}
							
							errorDialog.show();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A click while the reminder dialog is showing only closes it; any other click moves the
		// selection mark in list to the clicked row.
		if(noticeDialog != null && noticeDialog.isShowing()){
			noticeDialog.dismiss();
		}else{
			list.get(select).select = false;
			select = position;
			list.get(select).select = true;
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Index into list of the currently marked entry.
	 */
	int select= 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes carry the card in the same three extras, so a picked card and a newly
		// added one update the form the same way.
		if(requestCode == 0 && resultCode == RESULT_OK){
			cardId = data.getStringExtra("cardId");
			name = data.getStringExtra("name");
			cardType = data.getStringExtra("cardType");
			tvName.setText(name);
		}else if(requestCode == 1 && resultCode == RESULT_OK){
			cardId = data.getStringExtra("cardId");
			name = data.getStringExtra("name");
			cardType = data.getStringExtra("cardType");
			tvName.setText(name);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
