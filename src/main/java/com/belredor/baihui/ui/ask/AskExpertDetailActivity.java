/*
 * Shows one doctor's detail page. It reads a DoctorModel from the launching Intent, puts a header
 * of doctor fields above a ListView of comments, and fires requests through sendRequest. Every
 * request sends an XML message built by one of three handler objects through the single
 * getAppMesssage SOAP call, and passes the request kind along as which. The callback parses the
 * reply into that same handler and updates the header, the comment list or the follow button.
 * Following or unfollowing is followed by a fresh follow-state query, so isAtten and the button
 * track the server's answer.
 */
package com.belredor.baihui.ui.ask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.AskDoctorHandler;
import com.belredor.baihui.handler.CommentHandler;
import com.belredor.baihui.handler.DoctorWorkHandler;
import com.belredor.baihui.model.DoctorModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.view.CircleBitmapDisplayer;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class AskExpertDetailActivity extends BaseActivity {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private ImageView ivFace;
	private TextView tvName, tvDegree, tvDept, tvHospital, tvGoodAt, tvDetail,
			tvAskNum, tvAttentionNum, tvAgreeNum;
	private TextView tvAtten;

	/**
	 * Comes from the "model" extra of the launching Intent; onCreate reads its fields at once, so
	 * the Intent must carry it.
	 */
	private DoctorModel model;

	private ListView lv;
	private AskCommentAdapter adapter;

	/**
	 * isRequest is set before each call and cleared in both callbacks; isAtten holds the last
	 * follow-state reply and decides whether a click sends add (3) or cancel (4).
	 */
	private boolean isRequest, isAtten;

	/**
	 * The one SOAP operation every request goes through; the names below are only passed to the
	 * handlers to build the XML message.
	 */
	private String methodName = "getAppMesssage";
	private String detailMethod = "GetOcDoctorDetail";
	private String commentMethod = "GetOcEvaluationList";
	private String judgeMethod = "JudgeAttentionDoctor";
	private String attentionMethod = "SaveAttentionDoctor";
	private String cancelMethod = "CancelAttentionDoctor";

	/**
	 * Each handler both builds outgoing XML and holds the parsed reply; the adapter shares
	 * commentHandler.list, so parsing into it and then calling notifyDataSetChanged refreshes the
	 * list.
	 */
	private CommentHandler commentHandler = new CommentHandler();
	private DoctorWorkHandler doctorWorkHandler = new DoctorWorkHandler();
	private AskDoctorHandler doctorHandler = new AskDoctorHandler();

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.ask_expert_detail_activity);

		model = (DoctorModel) getIntent().getSerializableExtra("model");
		System.out.println(model.doctorId + " -- " + model.hospitalId + " -- "
				+ model.hospitalName);
		initOption();

		tvTitle.setText("专家详情");
		View head = getLayoutInflater().inflate(
				R.layout.ask_expert_detail_head, null);
		ivFace = (ImageView) head.findViewById(R.id.iv_face);
		tvName = (TextView) head.findViewById(R.id.tv_name);
		tvDegree = (TextView) head.findViewById(R.id.tv_degree);
		tvDept = (TextView) head.findViewById(R.id.tv_job);
		tvHospital = (TextView) head.findViewById(R.id.tv_hospital);
		tvGoodAt = (TextView) head.findViewById(R.id.tv_good_at);
		tvDetail = (TextView) head.findViewById(R.id.tv_detail);
		tvAskNum = (TextView) head.findViewById(R.id.tv_ask_num);
		tvAttentionNum = (TextView) head.findViewById(R.id.tv_attention_num);
		tvAgreeNum = (TextView) head.findViewById(R.id.tv_agree_num);
		tvAtten = (TextView) head.findViewById(R.id.tv_attention);
		head.findViewById(R.id.tv_sure).setVisibility(View.GONE);
		tvAtten.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.common_lv);
		// The header is added before setAdapter so the doctor block scrolls with the comments as
		// list item zero.
		lv.addHeaderView(head);
		adapter = new AskCommentAdapter(this, commentHandler.list);
		lv.setAdapter(adapter);

		// Uses the photo URL passed in; a null or empty one shows the default drawable set in
		// initOption.
		imageLoader.displayImage(model.doctorPic, ivFace, options);

		// Comments (0), detail (1) and follow state (2) are requested back to back and each is
		// handled on its own in the callback.
		sendRequest(0);
		sendRequest(1);
		sendRequest(2);
	}

	private void initOption() {
		// Images skip the memory cache, decode at power-of-two sample sizes and are drawn through
		// CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.test_default)
				.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer())
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	private void showDataToView(DoctorModel doctorModel) {
		// A null model leaves the header texts as they were.
		if (doctorModel != null) {
			tvName.setText(doctorModel.doctorName);
			tvDegree.setText(doctorModel.doctorRank);
			tvDept.setText(doctorModel.deptName);
			tvHospital.setText(doctorModel.hospitalName);
			tvGoodAt.setText(doctorModel.doctorAttr);
			tvDetail.setText(doctorModel.doctorDesc);
			tvAskNum.setText(doctorModel.consultNum);
			tvAttentionNum.setText(doctorModel.attentionNum);
			tvAgreeNum.setText(doctorModel.adoptNum);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while any request is pending, so repeated taps on the follow button
		// do not stack requests.
		if (isRequest)
			return;
		switch (v.getId()) {
		case R.id.tv_attention:
			if (!isRequest) {
				// Not followed sends add (3); already followed sends cancel (4).
				if (!isAtten)
					sendRequest(3);
				else
					sendRequest(4);
			}
			break;
		case R.id.tv_sure:
			Intent explain = new Intent(activity,
					AskFeeActivity.class);
			explain.putExtra("doctorId", model.doctorId);
			startActivity(explain);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * which picks the message: 0 comments, 1 detail, 2 follow query, 3 add follow, 4 cancel
	 * follow. It is also handed to sendSoapRequest, which hands it back to the callbacks. Any
	 * other value sends the call with no message property.
	 */
	private void sendRequest(final int which) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);

		switch (which) {
		case 0:
			soapObject.addProperty("message",
					commentHandler.buildXML(commentMethod, model.doctorId));
			break;
		case 1:
			soapObject.addProperty("message",
					doctorHandler.detailXML(detailMethod, model.doctorId));
			break;
		case 2:
			soapObject.addProperty("message", doctorWorkHandler.judgeOrCancelXML(
					judgeMethod, model.hospitalId, model.doctorId,
					sp.getStringData("userId", "")));
			break;
		case 3:
			soapObject.addProperty("message", doctorWorkHandler.addXML(
					attentionMethod, model, model.hospitalName,
					sp.getStringData("userId", ""), "ZX"));
			break;
		case 4:
			soapObject.addProperty("message", doctorWorkHandler.judgeOrCancelXML(
					cancelMethod, model.hospitalId, model.doctorId,
					sp.getStringData("userId", "")));
			break;
		default:
			break;
		}

		// The flag and loading dialog are set before sending and undone in both onSuccess and
		// onFailure.
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName,
				new AjaxCallBack<SoapResult>() {
					@Override
					public void onSuccess(SoapResult t) {
						dismissLoading();
						isRequest = false;
						// A missing SOAP object or one with no properties ends here with a toast;
						// otherwise the payload is the first property read as a string.
						if (t.object == null || t.object.getPropertyCount() == 0) {
							Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
							return;
						}
						String result = t.object.getPropertyAsString(0);
						System.out.println("result->" + result);
						if (result == null) {
							Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
							return;
						}
						// Each branch parses into the handler that built its request; parse
						// exceptions are only printed, and a returnCode other than "0" shows
						// returnMsg.
						if (which == 0) {// 评论
							try {
								ParseXML.parse(result, commentHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							if (!"0".equals(commentHandler.baseModel.returnCode)) {
								Toast.makeText(activity,
										commentHandler.baseModel.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
							adapter.notifyDataSetChanged();
						} else if (which == 1) {// 专家详情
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
										doctorHandler.baseModel.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
							showDataToView(doctorHandler.model);
						} else if (t.which == 2) {// 获取是否关注的返回
							try {
								ParseXML.parse(result, doctorWorkHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// For the follow query, "0" means not followed and "-1" means
							// followed; each sets isAtten and swaps the button icon and text,
							// while any other code just toasts returnMsg.
							if ("0".equals(doctorWorkHandler.baseModel.returnCode)) {
								isAtten = false;
								tvAtten.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.reg_attention_q, 0, 0);
								tvAtten.setText("未关注");
							} else if ("-1"
									.equals(doctorWorkHandler.baseModel.returnCode)) {
								isAtten = true;
								tvAtten.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.reg_attention_p, 0, 0);
								tvAtten.setText("已关注");
							} else {
								Toast.makeText(activity,
										doctorWorkHandler.baseModel.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
						} else if (t.which == 3) { // 添加关注
							try {
								ParseXML.parse(result, doctorWorkHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// On success the follow state is fetched again with which 2 rather
							// than flipped here, so the button shows what the server now holds.
							if ("0".equals(doctorWorkHandler.baseModel.returnCode)) {
								Toast.makeText(activity, "添加关注成功",
										Toast.LENGTH_SHORT).show();
								sendRequest(2);
							} else {
								Toast.makeText(activity,
										doctorWorkHandler.baseModel.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
						} else if (t.which == 4) { // 取消关注
							try {
								ParseXML.parse(result, doctorWorkHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							if ("0".equals(doctorWorkHandler.baseModel.returnCode)) {
								Toast.makeText(activity, "取消关注成功",
										Toast.LENGTH_SHORT).show();
								sendRequest(2);
							} else {
								Toast.makeText(activity,
										doctorWorkHandler.baseModel.returnMsg,
										Toast.LENGTH_SHORT).show();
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

}
