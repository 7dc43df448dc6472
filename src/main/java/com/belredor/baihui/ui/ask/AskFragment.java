/*
 * Shows the consult screen: a header strip with up to three online doctors at a time, and below it
 * a paged list of free consult questions that loads more as the user scrolls to the bottom.
 * onResume starts two SOAP calls through sendRequest; which 0 fills askDoctorHandler.list and the
 * header, and which 1 appends a page to list and refreshes the adapter. The fields index, page,
 * isRequest and isLast are shared between the click, scroll and callback code. The header views
 * must be built in onCreate before onContentCreate attaches them to the ListView.
 */
package com.belredor.baihui.ui.ask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseFragment;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.AskDoctorHandler;
import com.belredor.baihui.handler.AskHandler;
import com.belredor.baihui.model.AskModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class AskFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView lv;
	private AskAdapter adapter;

	private View head;
	private TextView tvTotal;
	/**
	 * Three header slots; showDoctor fills slot k with doctor index + k, and onClick maps each
	 * slot's views back to the same offset.
	 */
	private ImageView[] ivImgs = new ImageView[3];
	private TextView[] tvNames = new TextView[3];
	private TextView[] tvDepts = new TextView[3];

	/**
	 * Every call goes through the one SOAP method in methodName; the other names are sent inside
	 * the XML message to choose the real server operation.
	 */
	private String methodName = "getAppMesssage", onlineMethod = "GetOnlineOcDoctorList";
	private AskHandler askHandler = new AskHandler();
	private String askMethod = "GetFreeConsultList";

	/**
	 * Consult questions shown by adapter; pages from the server are appended here and cleared only
	 * when page 1 is loaded again.
	 */
	public ArrayList<AskModel> list = new ArrayList<AskModel>();
	private AskDoctorHandler askDoctorHandler = new AskDoctorHandler();

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOption();
		adapter = new AskAdapter(activity, list);
		// The header is inflated here, not in onContentCreate, so the same view and its listeners
		// survive when the content view is rebuilt.
		head = activity.getLayoutInflater().inflate(R.layout.ask_head, null);
		tvTotal = (TextView) head.findViewById(R.id.tv_map);
		head.findViewById(R.id.tv_change).setOnClickListener(this);
		head.findViewById(R.id.tv_fee).setOnClickListener(this);
		head.findViewById(R.id.tv_expert).setOnClickListener(this);
		ivImgs[0] = (ImageView) head.findViewById(R.id.iv_img1);
		ivImgs[1] = (ImageView) head.findViewById(R.id.iv_img2);
		ivImgs[2] = (ImageView) head.findViewById(R.id.iv_img3);
		tvNames[0] = (TextView) head.findViewById(R.id.tv_name1);
		tvNames[1] = (TextView) head.findViewById(R.id.tv_name2);
		tvNames[2] = (TextView) head.findViewById(R.id.tv_name3);
		tvDepts[0] = (TextView) head.findViewById(R.id.tv_dept1);
		tvDepts[1] = (TextView) head.findViewById(R.id.tv_dept2);
		tvDepts[2] = (TextView) head.findViewById(R.id.tv_dept3);
		for (int i = 0; i < ivImgs.length; i++) {
			ivImgs[i].setOnClickListener(this);
			tvNames[i].setOnClickListener(this);
			tvDepts[i].setOnClickListener(this);
		}
		
	}

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Images fall back to test_default when the doctor has no picture URI, are cached in memory
	 * and are downsampled by powers of two to save memory.
	 */
	private void initOption() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.test_default)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.ask_fragment);
		lv = (ListView) vgContainer.findViewById(R.id.common_lv);
		// The header is added before setAdapter, which older ListView versions require; it then
		// takes list position 0.
		lv.addHeaderView(head);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		vgContainer.findViewById(R.id.tv_search).setOnClickListener(this);
	}

	private boolean isRequest;

	/**
	 * Requests are made only for data not yet loaded, so coming back to the fragment does not
	 * reload. isRequest is checked once, so both requests can start together.
	 */
	@Override
	public void onResume() {
		if (!isRequest) {
			if (askDoctorHandler.list.size() == 0)
				sendRequest(0, 0);
			if (list.size() == 0)
				sendRequest(1, 1);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fee:
			Intent fee = new Intent(activity, AskFeeActivity.class);
			startActivity(fee);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.iv_img1:
		case R.id.tv_name1:
		case R.id.tv_dept1:
			// An empty doctor list means the header slots hold nothing to open yet.
			if (askDoctorHandler.list.size() != 0) {
				Intent img1 = new Intent(activity, AskExpertDetailActivity.class);
				img1.putExtra("model", askDoctorHandler.list.get(index));
				startActivity(img1);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			break;
		case R.id.iv_img2:
		case R.id.tv_name2:
		case R.id.tv_dept2:
			if (askDoctorHandler.list.size() != 0) {
				Intent img2 = new Intent(activity, AskExpertDetailActivity.class);
				// Slot 2 shows doctor index + 1; showDoctor hides this slot when that doctor does
				// not exist.
				img2.putExtra("model", askDoctorHandler.list.get(index + 1));
				startActivity(img2);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			break;
		case R.id.iv_img3:
		case R.id.tv_name3:
		case R.id.tv_dept3:
			if (askDoctorHandler.list.size() != 0) {
				Intent img3 = new Intent(activity, AskExpertDetailActivity.class);
				img3.putExtra("model", askDoctorHandler.list.get(index + 2));
				startActivity(img3);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			break;
		case R.id.tv_search:
			Intent search = new Intent(activity, AskSearchActivity.class);
			startActivity(search);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// Pages through the online doctors three at a time and wraps to the start. With 7 doctors
		// index goes 0, 3, 6, then 9 is at least 7, so it becomes 0.
		case R.id.tv_change:
			if (askDoctorHandler.list.size() != 0) {
				index += 3;
				if (index >= askDoctorHandler.list.size())
					index = 0;
				showDoctor();
			}
			break;
		case R.id.tv_expert:
			Toast.makeText(activity, "亲！该功能正在建设中，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * which selects the request (0 = online doctors, 1 = consult questions), and the transport
	 * hands it back in the result so the callback knows what it parsed. num is the page number for
	 * which 1, sent as text.
	 */
	private void sendRequest(final int which, int num) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			soapObject.addProperty("message",
					askDoctorHandler.buildXML(onlineMethod));
			break;
		case 1:
			soapObject.addProperty("message",
					askHandler.buildXML(askMethod, "10", "" + num));
			break;
		default:
			break;
		}
		// isRequest blocks scroll paging while any request is in flight; whichever response comes
		// back first clears it.
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace
				+ methodName, new AjaxCallBack<SoapResult>() {

			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				// An empty reply for the question list means there are no more pages, and the page
				// counter is stepped back so the failed page is not counted.
				if (t.object == null || t.object.getPropertyCount() == 0) {
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					if (t.which == 1)
						isLast = true;
					if (t.which == 1 && page > 1)
						page--;
					return;
				} else {
					String result = t.object.getPropertyAsString(0);
					System.out.println(t.which + "-result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					if (t.which == 0) {
						try {
							// Parse errors are only printed; returnCode is still checked
							// afterwards, so a partly parsed reply is judged by whatever the
							// handler filled in.
							ParseXML.parse(result, askDoctorHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(askDoctorHandler.baseModel.returnCode)) {
							// A fresh doctor list always starts the header at its first three
							// doctors.
							index = 0;
							showDoctor();
							tvTotal.setText("当前" + askDoctorHandler.list.size()
									+ "名医生在线");
						} else {
							Toast.makeText(activity,
									askDoctorHandler.baseModel.returnMsg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						// askHandler.list holds only the page just parsed, so its size below tells
						// whether this page was empty.
						askHandler.list.clear();
						// Page 1 means a full reload: earlier pages are dropped and paging starts
						// over.
						if (num == 1) {
							list.clear();
							page = 1;
							isLast = false;
						}
						try {
							ParseXML.parse(result, askHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (!"0".equals(askHandler.baseModel.returnCode)) {
							Toast.makeText(activity,
									askHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						} else {
							// Rows are appended only when returnCode is "0"; otherwise the server
							// message is shown and list is left as it was.
							list.addAll(askHandler.list);
						}
						if (askHandler.list.size() == 0)
							isLast = true;
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable t) {
				// Undoes the page++ from onScrollStateChanged so the same page is asked for again
				// on the next scroll. Page 1 is never undone because it is requested with a
				// literal 1.
				if (which == 1 && page > 1)
					page--;
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	private int index;
	private int page;

	/**
	 * Fills slots 0..2 from doctors index..index+2 and hides the slots past the end of the list.
	 * With 7 doctors and index 6, only slot 0 is filled and slots 1 and 2 become invisible but
	 * keep their layout space.
	 */
	private void showDoctor() {
		int size = askDoctorHandler.list.size();
		int k = 0;
		for (int i = index; i < size && i < index + 3; i++, k++) {
			imageLoader.displayImage(askDoctorHandler.list.get(i).doctorPic,
					ivImgs[k], options);
			tvNames[k].setText(askDoctorHandler.list.get(i).doctorName);
			tvDepts[k].setText(askDoctorHandler.list.get(i).deptName);
			ivImgs[k].setVisibility(View.VISIBLE);
			tvNames[k].setVisibility(View.VISIBLE);
			tvDepts[k].setVisibility(View.VISIBLE);
		}
		for (int i = k; i < 3; i++) {
			ivImgs[i].setVisibility(View.INVISIBLE);
			tvNames[i].setVisibility(View.INVISIBLE);
			tvDepts[i].setVisibility(View.INVISIBLE);
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Position 0 is the header; the rest are shifted by one, so position 3 opens list item 2.
		if(position!=0){
		Intent fee = new Intent(activity, AskFeeDetailActivity.class);
		fee.putExtra("model", list.get(position-1));
		startActivity(fee);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}

	boolean isBottom;
	private boolean isLast;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header counts in totalItemCount, so with 1 header and 10 rows, first visible 5 and 6
		// visible gives 11 >= 11 and the list is at the bottom.
		isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// Any scroll state change while at the bottom asks for the next page, unless the last page
		// is reached or a request is already running.
		if (isBottom && !isLast) {
			if (!isRequest) {
				page++;
				sendRequest(1, page);
			}
		}
	}
}
