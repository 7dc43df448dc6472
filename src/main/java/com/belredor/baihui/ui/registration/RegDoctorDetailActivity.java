/*
 * Shows one doctor's details, a strip of the next seven days, and the bookable slots for the
 * selected day, and lets the user follow or unfollow the doctor. Doctor data arrives either from
 * an OrderModel (fast path) or a DoctorModel extra. Every server call goes through sendRequest,
 * and the integer "which" travels with the request so onSuccess can route the reply. The schedule
 * reply fills doctorWorkHandler.list, which both initWorkViewColor and showWorkData filter by
 * date. Choosing a slot opens RegSureActivity, and a RESULT_OK from it closes this screen with
 * RESULT_OK as well.
 */
package com.belredor.baihui.ui.registration;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belredor.baihui.handler.DoctorWorkHandler;
import com.belredor.baihui.model.DoctorModel;
import com.belredor.baihui.model.DoctorWorkModel;
import com.belredor.baihui.model.OrderModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.DialogUtil;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.TimeUtil;
import com.belredor.baihui.view.CircleBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

/**
 * Also handles clicks for the follow button, the date cells, the scroll arrow, the title back icon
 * and the buttons of the "no schedule" dialog.
 */
public class RegDoctorDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Every SOAP call uses this single operation; the names below are only placed inside the XML
	 * message to choose the server action.
	 */
	private String methodName = "getAppMesssage";
	private String workMethod = "GetWordInformation";
	private String judgeMethod = "JudgeAttentionDoctor";
	private String attentionMethod = "SaveAttentionDoctor";
	private String cancelMethod = "CancelAttentionDoctor";

	private ImageView ivImg;
	private TextView tvDegree, tvName, tvJob, tvFee, tvAtten, tvHospital,tvLen;
	private ListView lv;
	private DoctorModel model;
	private LinearLayout llDate;
	private HorizontalScrollView svDate;
	private RegDoctorDateAdapter adapter;
	private Dialog sureDialog;
	private boolean isAtten;// 是否为已关注
	private boolean isRequest;// 是否正在请求网络
	private boolean fast;// 是否为快速挂号

	/**
	 * tv, workDate, workDateText and workColors are parallel arrays with one entry per day. Index
	 * 0 is tomorrow and index 6 is seven days ahead.
	 */
	private TextView[] tv = new TextView[7];
	private ArrayList<DoctorWorkModel> list = new ArrayList<DoctorWorkModel>();

	private AskDoctorHandler doctorHandler = new AskDoctorHandler();
	private DoctorWorkHandler doctorWorkHandler = new DoctorWorkHandler();

	private String[] workDate = new String[7];
	private String[] workDateText = new String[7];
	/**
	 * tag is the index of the highlighted day and starts at 0. colorBase marks days that have
	 * slots and color99 marks days without any.
	 */
	private int tag, colorBase, color99;
	private int[] workColors = new int[7];
	private String deptName,hospitalName;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Both branches send request 0 (schedule) and request 1 (follow state) and show the doctor
	 * header. The fast branch builds the model field by field from the order; the other branch
	 * takes the passed DoctorModel and forces its deptName to the intent value.
	 */
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.reg_doctor_detail_activity);
		initOption();
		colorBase = getResources().getColor(R.color.color_base);
		color99 = getResources().getColor(R.color.color_999999);

		tvTitle.setText("医生详情");
		deptName = getIntent().getStringExtra("deptName");

		ivImg = (ImageView) findViewById(R.id.iv_face);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvDegree = (TextView) findViewById(R.id.tv_degree);
		tvJob = (TextView) findViewById(R.id.tv_job);
		tvLen = (TextView) findViewById(R.id.tv_job_len);
		tvAtten = (TextView) findViewById(R.id.tv_attention);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		tvHospital = (TextView) findViewById(R.id.tv_hospital);
		tvAtten.setOnClickListener(this);

		findViewById(R.id.tv_next).setOnClickListener(this);
		svDate = (HorizontalScrollView) findViewById(R.id.sv_date);
		adapter = new RegDoctorDateAdapter(this, list);
		llDate = (LinearLayout) findViewById(R.id.ll_date);
		lv = (ListView) findViewById(R.id.common_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		Intent in = getIntent();
		fast = in.getBooleanExtra("fast", false);
		if (fast) {
			model = new DoctorModel();
			OrderModel orderModel = (OrderModel) in
					.getSerializableExtra("orderModel");
			deptName = orderModel.deptName;
			hospitalName = orderModel.hospitalName;

			model.doctorId = orderModel.doctorId;
			model.doctorName = orderModel.doctorName;
			model.deptId = orderModel.deptId;
			model.deptName = orderModel.deptName;
			model.hospitalId = orderModel.hospitalId;
			model.hospitalName = orderModel.hospitalName;
			// A single space still counts as blank after trim(), so showDataToView hides the title
			// view for fast bookings.
			model.doctorRank=" ";// 快速挂号没有职称信息
			// An empty URL makes the image loader show the doctor_default drawable set in
			// initOption.
			model.urlPic="";// 快速挂号没有头像
			showDataToView();
			// 获取医生排班
			sendRequest(0, model.hospitalId, model.doctorId);
			// 判断医生是否为关注
			sendRequest(1, model.hospitalId, model.doctorId);
		} else {
			model = (DoctorModel) getIntent().getSerializableExtra("model");
			model.deptName= deptName;
			hospitalName = getIntent().getStringExtra("hospitalName");
			// 获取医生排班
			sendRequest(0, model.hospitalId, model.doctorId);
			// 判断医生是否为关注
			sendRequest(1, model.hospitalId, model.doctorId);
			showDataToView();
		}

		// initWorkViewColor and showWorkData, which the schedule reply calls, read tv[] and
		// workDateText. These two calls fill those arrays, so they must have run before that reply
		// is handled.
		initWorkDate();
		initWorkView();
	}

	// 初始化后7天模型数据
	private void initWorkDate() {
		// Offsets use int arithmetic. The largest value is 86,400,000 × 7 = 604,800,000 ms, which
		// is below Integer.MAX_VALUE, so it cannot overflow.
		for (int i = 0; i < workDate.length; i++) {
			long time = 24 * 3600 * 1000 * (i + 1);
			workDate[i] = TimeUtil.getTimeForFormat("yyyy/MM/dd", System
					.currentTimeMillis() + time);
			// The dash format must match DoctorWorkModel.workDate exactly, because matching uses
			// String.equals. The slash format is used only for display and for the weekday lookup.
			workDateText[i] = TimeUtil.getTimeForFormat("yyyy-MM-dd", System
					.currentTimeMillis() + time);
			// Every day starts grey until a schedule reply recolours it.
			workColors[i] = color99;
		}
	}

	// 初始化日期控件
	@SuppressLint("InflateParams")
	private void initWorkView() {
		for (int i = 0; i < workDate.length; i++) {
			View v = getLayoutInflater()
					.inflate(R.layout.reg_doctor_arrange_date, null);
			tv[i] = (TextView) v.findViewById(R.id.tv_date);
			String week = TimeUtil.dayForWeek("yyyy/MM/dd", workDate[i]);
			// For a yyyy/MM/dd string, substring(5) drops the four-digit year and its slash,
			// leaving MM/dd to show above the weekday.
			String monthDay = workDate[i].substring(5);
			tv[i].setText(monthDay + "\n" + week);
			tv[i].setOnClickListener(this);
			// The tag stores the day index, which onClick casts back to Integer and passes to
			// showWorkData.
			tv[i].setTag(i);
			llDate.addView(v);
		}
	}

	// 更新滚动日期控件
	@SuppressLint("InflateParams")
	private void initWorkViewColor() {
		// A day is coloured colorBase when at least one schedule entry has the same workDate, and
		// color99 otherwise. This matches the test showWorkData uses to choose the highlight
		// shape.
		for (int i = 0; i < workDateText.length; i++) {
			String date = workDateText[i];
			ArrayList<DoctorWorkModel> lst = new ArrayList<DoctorWorkModel>();
			System.out.println("initWorkViewColor date --- >" + date);
			for (DoctorWorkModel model : doctorWorkHandler.list) {
				if (date.equals(model.workDate)) {
					lst.add(model);
				}
			}
			if (lst.size() != 0) {
				workColors[i] = colorBase;
			} else {
				workColors[i] = color99;
			}
		}
		for (int i = 0; i < tv.length; i++) {
			System.out.println(i + "--" + "workColors[i]-->" + workColors[i]);
			tv[i].setTextColor(workColors[i]);
		}
	}

	/**
	 * Fills the header from model, deptName and hospitalName. It runs again whenever a doctor-info
	 * reply replaces model.
	 */
	private void showDataToView() {
		imageLoader.displayImage(model.urlPic, ivImg, options);
		tvName.setText(model.doctorName);
		//没有获得职称信息，隐藏职称信息
		if (model.doctorRank==null||"".equals(model.doctorRank.trim())) {
			tvDegree.setVisibility(View.GONE);
		} else {
			tvDegree.setVisibility(View.VISIBLE);
		}

		tvDegree.setText(model.doctorRank);
		if (!fast) {
			// In the normal path, a department name longer than 5 characters goes into tvLen and
			// tvJob is hidden; shorter names go into tvJob. The fast path always writes tvJob and
			// leaves visibility unchanged.
			if (deptName!= null && deptName.length() > 5) {
				tvJob.setVisibility(View.GONE);
				tvLen.setVisibility(View.VISIBLE);
				tvLen.setText(deptName);
			} else {
				tvJob.setVisibility(View.VISIBLE);
				tvLen.setVisibility(View.GONE);
				tvJob.setText(deptName);
			}
		} else {
			tvJob.setText(deptName);
		}

		tvHospital.setText(hospitalName);
		// The fee text is fixed and not taken from the model.
		tvFee.setText("￥8");
	}

	private void initOption() {
		// Images are not cached in memory, are downsampled by powers of two, and are drawn as
		// circles.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.doctor_default)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onClick(View v) {
		// R.id.tv_date is shared by all seven inflated date cells, so the tag, not the id, tells
		// them apart.
		switch (v.getId()) {
		case R.id.dialog_tv_sure:
			sureDialog.dismiss();
			doFinish();
			break;
		case R.id.dialog_tv_cancel:
			sureDialog.dismiss();
			break;
		case R.id.tv_date:
			int index = (Integer) v.getTag();
			showWorkData(index);
			break;
		case R.id.tv_attention:
			// While any request is in flight, isRequest ignores taps. The current isAtten chooses
			// between request 2 (follow) and request 3 (unfollow).
			if (!isRequest) {
				if (!isAtten) {
					sendRequest(2, model.hospitalId, model.doctorId);
				} else {
					sendRequest(3, model.hospitalId, model.doctorId);
				}
			}
			break;
		case R.id.tv_next:
			// Scrolls the date strip to its right end so the later days come into view.
			this.svDate.fullScroll(View.FOCUS_RIGHT);
			break;
		case R.id.title_view_iv_left:
			doFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the adapter's rows with the slots for day index and moves the highlight there. If
	 * the day has no slots, one entry with nullData = true is added, so the list still shows a
	 * row.
	 */
	@SuppressLint("InflateParams")
	private void showWorkData(int index) {
		System.out.println("doctorWorkHandler.list-->" + doctorWorkHandler.list.size());
		ArrayList<DoctorWorkModel> lst = new ArrayList<DoctorWorkModel>();
		String date = workDateText[index];
		System.out.println(index + "--date --- >" + date);
		for (DoctorWorkModel model : doctorWorkHandler.list) {
			if (date.equals(model.workDate)) {
				lst.add(model);
			}
		}
		// 当天没有排班时显示一条空数据
		list.clear();
		if (lst.size() == 0) {
			DoctorWorkModel m = new DoctorWorkModel();
			m.nullData = true;
			lst.add(m);
		}
		list.addAll(lst);
		adapter.notifyDataSetChanged();

		// 恢复默认
		if (workColors[tag] == colorBase) {
			tv[tag].setTextColor(colorBase);
		} else {
			tv[tag].setTextColor(color99);
		}
		tv[tag].setBackgroundResource(0);
		// 改变选择状态
		tag = index;
		// For example, when tag is 0 and the user taps index 3, which has slots, tv[0] loses its
		// background and gets its plain colour back, and tv[3] gets oval_base_shape with white
		// text. A day without slots gets oval_99_shape instead.
		if (workColors[tag] == colorBase) {
			tv[tag].setBackgroundResource(R.drawable.oval_base_shape);
			tv[tag].setTextColor(Color.WHITE);
		} else {
			tv[tag].setBackgroundResource(R.drawable.oval_99_shape);
			tv[tag].setTextColor(Color.WHITE);
		}

	}

	/**
	 * Builds the "message" property for request code which: 0 schedule, 1 query follow state, 2
	 * follow, 3 unfollow. Codes 0, 1 and 3 use hid and did; code 2 uses model and hospitalName.
	 * The user id comes from shared preferences and defaults to "".
	 */
	private void sendRequest(int which, String hid, String did) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			soapObject.addProperty("message",
					doctorWorkHandler.buildXML(workMethod, hid, did));
			break;
		case 1:
			soapObject.addProperty(
					"message",
					doctorWorkHandler.judgeOrCancelXML(judgeMethod, hid, did,
							sp.getStringData("userId", "")));
			break;
		case 2:
			soapObject.addProperty("message", doctorWorkHandler.addXML(attentionMethod, model,hospitalName, sp.getStringData("userId", ""),"GH"));
			break;
		case 3:
			soapObject.addProperty(
					"message",
					doctorWorkHandler.judgeOrCancelXML(cancelMethod, hid, did,
							sp.getStringData("userId", "")));
			break;

		default:
			break;
		}

		// isRequest is set by every request and cleared by whichever reply or failure comes back.
		// It only gates the follow button.
		isRequest = true;
		showLoading();
		// The same which value is passed as the last argument and read back as t.which in
		// onSuccess and as which in onFailure.
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace
				+ methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				// A null object gives an error toast. An empty property list is handled only for
				// the schedule request; for other codes nothing happens beyond hiding the loader.
				if (t.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				} else if (t.object.getPropertyCount() == 0) {
					//当服务返回数据为空时
					if (t.which == 0) {
						//此医生近期没有排班
						if (sureDialog == null) {
							// The dialog is built once and reused. Its buttons call this
							// activity's onClick, where "sure" dismisses it and finishes the
							// screen.
							sureDialog = new DialogUtil().sureDialog(activity,
									"该医生近期没有排班，看看科室其他医生吧", "", RegDoctorDetailActivity.this);
						}
						sureDialog.show();
						// allNull is handed to the adapter before the list is refreshed.
						// showWorkData(0) then selects tomorrow, which shows its single
						// placeholder row.
						adapter.allNull = true;	
					initWorkViewColor();
					showWorkData(0);
					}
				} else {
					String result = t.object.getPropertyAsString(0);
					System.out.println(t.which + "-result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					if (t.which == 0) {// 医生排班数据
						try {
							ParseXML.parse(result, doctorWorkHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A returnCode of "0" means the schedule was read. An empty list still
						// shows the dialog, but the strip is coloured and day 0 is selected either
						// way.
						if ("0".equals(doctorWorkHandler.baseModel.returnCode)) {
							// 成功获取，但是近期没有排班
							if (doctorWorkHandler.list.size() == 0) {
								
								if (sureDialog == null) {
									sureDialog = new DialogUtil().sureDialog(
											activity, "该医生近期没有排班，看看科室其他医生吧", "",
											RegDoctorDetailActivity.this);
								}
								sureDialog.show();
								adapter.allNull = true;
							}
							initWorkViewColor();
							showWorkData(0);
						} else {
							Toast.makeText(activity,
									doctorWorkHandler.baseModel.returnMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else if (t.which == 1) {// 判断是否为关注
						try {
							ParseXML.parse(result, doctorWorkHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// For the follow-state query, "0" means not followed and "-1" means
						// already followed. Any other code shows the server's returnMsg.
						if ("0".equals(doctorWorkHandler.baseModel.returnCode)) {
							isAtten = false;
							tvAtten.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.reg_attention_q, 0, 0);
							tvAtten.setText("未关注");
						} else if ("-1"
								.equals(doctorWorkHandler.baseModel.returnCode)) {
							isAtten = true;
							tvAtten.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.reg_attention_p, 0, 0);
							tvAtten.setText("已关注");
						} else {
							Toast.makeText(activity,
									doctorWorkHandler.baseModel.returnMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else if (t.which == 2) {// 加关注
						try {
							ParseXML.parse(result, doctorWorkHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// After following succeeds, isAtten flips to true, so the next tap sends
						// request 3.
						if ("0".equals(doctorWorkHandler.baseModel.returnCode)) {
							isAtten = true;
							tvAtten.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.reg_attention_p, 0, 0);
							tvAtten.setText("已关注");
							Toast.makeText(activity, "添加关注成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity,
									doctorWorkHandler.baseModel.returnMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else if (t.which == 3) {// 取消关注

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
							isAtten = false;
							tvAtten.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.reg_attention_q, 0, 0);
							tvAtten.setText("未关注");
							Toast.makeText(activity, "取消关注成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity,
									doctorWorkHandler.baseModel.returnMsg,
									Toast.LENGTH_SHORT).show();
						}
					} else {// 获取医生信息
						// Any code other than 0 to 3 is treated as a doctor-info reply. It is
						// parsed with doctorHandler, and its model replaces the current one while
						// keeping the local deptName.
						try {
							ParseXML.parse(result, doctorHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(doctorHandler.baseModel.returnCode)) {
							model = doctorHandler.model;
							model.deptName = deptName;
							showDataToView();
						} else {
							Toast.makeText(activity,
									doctorHandler.baseModel.returnMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				// Failures only clear the loader and the busy flag. The date strip and list keep
				// their earlier state.
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}

		}, which);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(position + "--" + list.size());
		// Clicks at position list.size() are ignored. Any other row passes its DoctorWorkModel,
		// including a nullData placeholder, to RegSureActivity.
		if (position != list.size()) {
			System.out.println("position->" + position);
			Intent sure = new Intent(activity, RegSureActivity.class);
			sure.putExtra("hospitalName", hospitalName);
			sure.putExtra("model", list.get(position));
			startActivityForResult(sure, 0);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed booking closes this screen and passes RESULT_OK on to the caller. Other
		// result codes leave the screen open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
