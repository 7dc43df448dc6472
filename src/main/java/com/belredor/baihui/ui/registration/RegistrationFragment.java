/*
 * Home-tab fragment for booking appointments: it shows up to three nearby hospitals, the user's
 * most recent appointment, and shortcuts to search, map, the user's bookings, followed items and
 * help. All data comes through sendRequest, which wraps a handler-built XML message in one SOAP
 * call tagged with a request code (0, 1 or 2). The reply is parsed into the matching handler, and
 * the views are updated from that handler's model or list. Nearby hospitals are paged with the
 * stored coordinates and an index that "换一批" advances; the last appointment is reloaded on every
 * resume. The shared isRequest flag makes onClick ignore taps while a request is in flight.
 */
package com.belredor.baihui.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseFragment;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.HospitalHandler;
import com.belredor.baihui.handler.OrderHandler;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.ui.me.MyAttentionActivity;
import com.belredor.baihui.ui.me.MyRegActivity;
import com.belredor.baihui.ui.me.MyRegDetailActivity;
import com.belredor.baihui.ui.setting.HelpActivity;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.SPHelper;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

// 首页-预约挂号
public class RegistrationFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Every request calls this one SOAP method; the operation actually wanted is named by one of
	 * the three strings below, placed inside the XML message.
	 */
	private String methodName = "getAppMesssage";
	private String nearlMethod = "GetNearHospitalReportList";
	private String hospitalMethod = "GetHospitalInformation";
	private String lastReg = "GetRegOrderInfo003";
	private SPHelper sp;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private OrderHandler orderHandler = new OrderHandler();
	private HospitalHandler nearHandler = new HospitalHandler();
	private HospitalHandler hospitalHandler = new HospitalHandler();
	/**
	 * Three tile slots, filled in order from the first three entries of nearHandler.list; slot i
	 * stays in step with list index i in onClick and showHospital.
	 */
	private ImageView[] ivImgs = new ImageView[3];
	private TextView[] tvNames = new TextView[3];
	/**
	 * Latitude and longitude kept as text because nearbyHospitalXML takes them as strings.
	 */
	private String x, y;
	/**
	 * Page number of the nearby-hospital batch, starting at 1 and sent as a string in request 2.
	 */
	private int index = 1;
	private int lightYellow, color99;
	private TextView tvAppointment;
	private LinearLayout llAppointment;
	/**
	 * Set before each request is sent and cleared in both callbacks; while true, every tap is
	 * ignored.
	 */
	private boolean isRequest;
	private TextView tvTime, tvName, tvHopital, tvDept, tvDoctor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = SPHelper.make(activity.getApplicationContext());
		// Falls back to fixed coordinates when no "lat"/"lng" has been saved, then converts the
		// float to its decimal text.
		x = sp.getFloatData("lat", 22.387224f) + "";
		y = sp.getFloatData("lng", 113.54462f) + "";
		// Colours are resolved once so the appointment text can switch between the highlighted and
		// grey states without further lookups.
		lightYellow = activity.getResources().getColor(R.color.color_light_yellow);
		color99 = activity.getResources().getColor(R.color.color_999999);
		initOption();
	}

	// 初始化配置
	private void initOption() {
		// Shows a default drawable when a hospital has no picture URI, caches decoded images in
		// memory, and downsamples by powers of two to limit memory use.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.test_default)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		addContentView(R.layout.reg_fragment);
		// These lookups come after addContentView(R.layout.reg_fragment), so they search the newly
		// added layout; tv_appointment gets no listener here and is only made clickable once an
		// appointment is found.
		ivImgs[0] = (ImageView) vgContainer.findViewById(R.id.iv_img1);
		ivImgs[1] = (ImageView) vgContainer.findViewById(R.id.iv_img2);
		ivImgs[2] = (ImageView) vgContainer.findViewById(R.id.iv_img3);
		tvNames[0] = (TextView) vgContainer.findViewById(R.id.tv_name1);
		tvNames[1] = (TextView) vgContainer.findViewById(R.id.tv_name2);
		tvNames[2] = (TextView) vgContainer.findViewById(R.id.tv_name3);
		tvAppointment = (TextView) vgContainer.findViewById(R.id.tv_appointment);
		llAppointment = (LinearLayout) vgContainer
				.findViewById(R.id.ll_appointment);
		tvTime = (TextView) vgContainer.findViewById(R.id.tv_time);
		tvName = (TextView) vgContainer.findViewById(R.id.tv_people);
		tvHopital = (TextView) vgContainer.findViewById(R.id.tv_hospital);
		tvDept = (TextView) vgContainer.findViewById(R.id.tv_dept);
		tvDoctor = (TextView) vgContainer.findViewById(R.id.tv_doctor);
		for (ImageView iv : ivImgs) {
			iv.setOnClickListener(this);
		}
		vgContainer.findViewById(R.id.ll_search).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_search).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_map).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_change).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_reg).setOnClickListener(this);
		vgContainer.findViewById(R.id.rl_my_reg).setOnClickListener(this);
		vgContainer.findViewById(R.id.rl_my_attention).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_fee).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_report).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_file).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_num).setOnClickListener(this);
		// Hospital info and the first nearby page are requested only while the hospital list is
		// still empty and no request is pending, so recreating the view later does not reload
		// them.
		if (hospitalHandler.list.size() == 0 && !isRequest) {
			sendRequest(0);
			// Both requests are sent one after another, and each sets the same isRequest flag;
			// only request 0 shows the loading indicator.
			sendRequest(2);// 刷新附近医院
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, including the first, so the appointment card reflects bookings or
		// cancellations made in other screens.
		sendRequest(1);// 刷新上次的预约
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (isRequest) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_search:
		case R.id.tv_search:// 跳转医院搜索
			Intent myIntent = new Intent(activity,
					RegSearchHistoryActivity.class);
			myIntent.putExtra("cur_type", 2);
			startActivity(myIntent);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.tv_reg:// 预约挂号
			Intent regIntent = new Intent(activity, RegHospitalActivity.class);
			startActivity(regIntent);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.tv_map:// 跳转地图导航
			Intent mapIntent = new Intent(activity, RegMapActivity.class);
			startActivity(mapIntent);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.tv_change:// 换一批
			// A non-empty last batch moves on to the next page; an empty one restarts at page 1.
			// For example, index 2 returned three hospitals, so the tap requests page 3; if page 3
			// comes back empty, the next tap requests page 1.
			if (nearHandler.list.size() != 0) {
				index++;
			} else {// 上一批为空，从第一批重来
				index = 1;
			}
			sendRequest(2);
			break;
		case R.id.iv_img1:// 附近医院科室
			// Each tile opens only if the list holds that many hospitals (at least one, more than
			// one, more than two), which keeps get(i) within bounds.
			if (nearHandler.list.size() != 0) {
				Intent img1 = new Intent(activity, RegDeptActivity.class);
				img1.putExtra("title", nearHandler.list.get(0).hospitalName);
				img1.putExtra("id", nearHandler.list.get(0).hospitalId);
				startActivity(img1);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.iv_img2:
			if (nearHandler.list.size() > 1) {
				Intent img2 = new Intent(activity, RegDeptActivity.class);
				img2.putExtra("title", nearHandler.list.get(1).hospitalName);
				img2.putExtra("id", nearHandler.list.get(1).hospitalId);
				startActivity(img2);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.iv_img3:
			if (nearHandler.list.size() > 2) {
				Intent img3 = new Intent(activity, RegDeptActivity.class);
				img3.putExtra("title", nearHandler.list.get(2).hospitalName);
				img3.putExtra("id", nearHandler.list.get(2).hospitalId);
				startActivity(img3);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.rl_my_reg:// 我的预约
			Intent my_reg = new Intent(activity, MyRegActivity.class);
			startActivity(my_reg);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_my_attention:// 关注
			Intent attention = new Intent(activity, MyAttentionActivity.class);
			startActivity(attention);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.tv_appointment:// 查看预约详情
			// Opens only after a successful appointment reply has filled orderNo, and passes the
			// whole order model with "from" set to 1.
			if (orderHandler.model.orderNo != null) {
				Intent bind = new Intent(activity, MyRegDetailActivity.class);
				bind.putExtra("model", orderHandler.model);
				bind.putExtra("from", 1);
				// Request code 0 is used when starting the detail screen for a result.
				startActivityForResult(bind, 0);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.tv_fee:
			// These three entries only show the same "under construction" toast.
			Toast.makeText(activity, "亲！该功能正在建设中，敬请期待", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.tv_report:
			Toast.makeText(activity, "亲！该功能正在建设中，敬请期待", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.tv_file:
			Toast.makeText(activity, "亲！该功能正在建设中，敬请期待", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.tv_num:// 帮助中心
			Intent helpIntent = new Intent(activity, HelpActivity.class);
			startActivity(helpIntent);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

	private void sendRequest(int which) {// 0 医院  1上次预约 2：附近医院
		// Whatever the request code, the message text is the only property added, and it is set by
		// the switch below.
		SoapObject object = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			// Only the hospital-info request shows the loading indicator, but both callbacks
			// dismiss it, whatever the request was.
			showLoading();
			object.addProperty("message",
					hospitalHandler.buildXML(hospitalMethod));
			break;
		case 1:
			// Looks up the last order by the phone number saved in preferences; an empty string is
			// sent if none was stored.
			object.addProperty("message", orderHandler.buildXML(lastReg, null,
					null, sp.getStringData("phone", "")));
			break;
		case 2:
			object.addProperty("message", nearHandler.nearbyHospitalXML(
					nearlMethod, x, y, index + "", null));
			break;
		}
		// The flag is set after the message is built, just before the call is sent, so taps are
		// blocked until a callback clears it.
		isRequest = true;
		SoapRequest.sq.sendSoapRequest(object, Config.namesPace + methodName,
				new AjaxCallBack<SoapResult>() {
					@Override
					public void onSuccess(SoapResult t) {
						dismissLoading();
						isRequest = false;
						// An absent response or one with no properties counts as "no data", and no
						// handler or view is touched.
						if (t.object == null || t.object.getPropertyCount() == 0) {
							Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						
						// The first property holds the XML returned by the server, and it is
						// logged with its request code.
						String result = t.object.getPropertyAsString(0);
						System.out.println(t.which + "-result->" + result);
						if (result == null) {
							Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// Replies are routed by t.which, using the same codes 0, 1 and 2 as the
						// request.
						if (t.which == 0) {
							try {
								ParseXML.parse(result, hospitalHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// A return code of "0" means success; any other code shows the
							// server's returnMsg instead.
							if ("0".equals(hospitalHandler.baseModel.returnCode)) {
								showHospital();
							} else {
								Toast.makeText(
										activity,
										hospitalHandler.baseModel.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
						} else if (t.which == 1) {
							try {
								ParseXML.parse(result, orderHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// On success, the card is filled from orderHandler.model and the
							// header becomes a clickable "查看详情" link in light yellow.
							if ("0".equals(orderHandler.baseModel.returnCode)) {
								tvAppointment.setText("查看详情");
								tvAppointment.setTextColor(lightYellow);
								tvAppointment
										.setOnClickListener(RegistrationFragment.this);
								llAppointment.setVisibility(View.VISIBLE);
								tvTime.setText(orderHandler.model.wordDate);
								tvName.setText(orderHandler.model.patientName);
								tvHopital.setText(orderHandler.model.hospitalName);
								tvDept.setText(orderHandler.model.deptName);
								tvDoctor.setText(orderHandler.model.doctorName);
							} else {
								// With no appointment, the header turns grey, its click listener
								// is removed and the card is hidden, so an old order can no longer
								// be opened.
								tvAppointment.setTextColor(color99);
								tvAppointment.setText("暂无任何预约");
								tvAppointment.setOnClickListener(null);
								llAppointment.setVisibility(View.GONE);
							}
						} else {
							// Clearing first leaves the list with only the new batch, so an empty
							// page leaves it empty, which "换一批" checks to restart at page 1.
							nearHandler.list.clear();
							try {
								ParseXML.parse(result, nearHandler);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if ("0".equals(nearHandler.baseModel.returnCode)) {
								// An empty but successful page still calls showHospital, which
								// then hides all three tiles.
								if (nearHandler.list.size() == 0) {
									Toast.makeText(activity, "你附近暂无医院信息",
											Toast.LENGTH_SHORT).show();
								}
								showHospital();
							} else {
								Toast.makeText(activity,
										nearHandler.baseModel.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int which, Throwable throwable) {
						// A network failure releases the flag and the loader just as a success
						// does, so the screen stays usable.
						dismissLoading();
						isRequest = false;
						Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT)
								.show();
					}
				}, which);
	}

	private void showHospital() {
		// Renders the first three nearby hospitals into the tiles and hides any slot that has no
		// hospital.
		int size = nearHandler.list.size();
		// Both bounds are needed: size caps the loop for short lists, and 3 caps it at the array
		// length.
		for (int i = 0; i < size && i < 3; i++) {
			imageLoader.displayImage(nearHandler.list.get(i).hospitalPic,
					ivImgs[i], options);
			tvNames[i].setText(nearHandler.list.get(i).hospitalName);
			ivImgs[i].setVisibility(View.VISIBLE);
			tvNames[i].setVisibility(View.VISIBLE);
		}
		// Starts where the list ends, e.g. a size of 1 hides slots 1 and 2; a size of 3 or more
		// skips the loop. INVISIBLE keeps the empty slots' space in the layout.
		for (int i = size; i < 3; i++) {
			ivImgs[i].setVisibility(View.INVISIBLE);
			tvNames[i].setVisibility(View.INVISIBLE);
		}
	}
}
