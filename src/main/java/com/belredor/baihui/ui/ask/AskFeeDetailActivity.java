/*
 * Shows one consultation: a header with the asker's pictures, details and state, plus a paged list
 * of replies. Every operation is a SOAP call to one service method, and an XML "message" built by
 * AskHandler or ReplyHandler says which operation to run. onCreate requests the first reply page
 * (which 0) and the main detail (which 3); the detail response fills the header through
 * showDataToView. Scrolling to the bottom loads more pages, the adapter asks to adopt a reply
 * through handler (which 1), and the owner's button closes the consultation (which 2). The shared
 * flags isRequest, page and isLast coordinate paging and adoption.
 */
package com.belredor.baihui.ui.ask;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.belredor.baihui.handler.AskHandler;
import com.belredor.baihui.handler.ReplyHandler;
import com.belredor.baihui.model.AskModel;
import com.belredor.baihui.model.ReplyModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.ui.me.MyAskReplyAdapter;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.view.CircleBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class AskFeeDetailActivity extends BaseActivity implements AbsListView.OnScrollListener, Handler.Callback {

	/**
	 * Every request calls this single service method; the operation itself is named inside the XML
	 * message.
	 */
	private String methodName = "getAppMesssage";

	private String detailMethod = "GetFreeConsultDetailInformation";
	private String replyMethod = "GetFreeConsultDetailList";
	private String adoptMethod = "FreeConsultAdopt";
	private String closeMethod = "FreeConsultCancel";

	private ListView lv;
	private Button btnSure;
	private TextView tvContent;// 描述
	private TextView tvName;
	private TextView tvSex;
	private TextView tvAge;
	private LinearLayout llImg;// 含有图片的布局
	private ImageView[] ivImgs = new ImageView[6];
	private TextView tvUse;
	private TextView tvKeep;

	private TextView tvTime;
	private TextView tvCount;
	private ImageView ivImg;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private MyAskReplyAdapter adapter;
	private Handler handler;
	private String userName;

	/**
	 * isRequest is set when a call starts and cleared in both callbacks; isLast stops further
	 * paging after an empty page.
	 */
	private boolean isRequest, isLast;
	/**
	 * Written in onScroll and read in onScrollStateChanged to decide whether to load the next
	 * page.
	 */
	boolean isBottom;

	/**
	 * askModel supplies mainId and userPic; model stays null until the detail request (which 3)
	 * succeeds.
	 */
	private AskModel askModel; // 传递过来的数据
	private AskModel model; // 请求的数据

	/**
	 * Index into list of the reply being adopted, taken from msg.arg1 in handleMessage and read
	 * again when the adopt response arrives.
	 */
	private int position;
	/**
	 * Last reply page requested, starting at 1.
	 */
	private int page;

	private AskHandler askHandler = new AskHandler();
	private ReplyHandler replyHandler = new ReplyHandler();
	public ArrayList<ReplyModel> list = new ArrayList<ReplyModel>();;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_ask_detail_activity);
		askModel = (AskModel) getIntent().getSerializableExtra("model");
		userName = sp.getStringData("userName", "");
		handler = new Handler(this);
		initOption();
		tvTitle.setText("咨询详情");
		lv = (ListView) findViewById(R.id.common_lv);
		btnSure = (Button) findViewById(R.id.btn_sure);
		// The header is inflated without a parent, which the lint suppression above covers.
		View head = activity.getLayoutInflater().inflate(R.layout.ask_fee_detail_head, null);

		ivImgs[0] = (ImageView) head.findViewById(R.id.iv_img1);
		ivImgs[1] = (ImageView) head.findViewById(R.id.iv_img2);
		ivImgs[2] = (ImageView) head.findViewById(R.id.iv_img3);
		ivImgs[3] = (ImageView) head.findViewById(R.id.iv_img4);
		ivImgs[4] = (ImageView) head.findViewById(R.id.iv_img5);
		ivImgs[5] = (ImageView) head.findViewById(R.id.iv_img6);

		llImg = (LinearLayout) head.findViewById(R.id.ll_img);
		ivImg = (ImageView) head.findViewById(R.id.iv_face);
		tvName = (TextView) head.findViewById(R.id.tv_name);
		tvSex = (TextView) head.findViewById(R.id.tv_sex);
		tvAge = (TextView) head.findViewById(R.id.tv_age);
		tvContent = (TextView) head.findViewById(R.id.tv_content);
		tvUse = (TextView) head.findViewById(R.id.tv_use);
		tvKeep = (TextView) head.findViewById(R.id.tv_keep);
		tvTime = (TextView) head.findViewById(R.id.tv_time);
		tvCount = (TextView) head.findViewById(R.id.tv_count);

		adapter = new MyAskReplyAdapter(this, list, handler, userName);

		// On older platform versions addHeaderView must come before setAdapter.
		lv.addHeaderView(head);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		// Both requests run at once and share isRequest, so whichever finishes first clears it.
		sendRequest(0, 1);
		sendRequest(3, 1);
	}

	private void showDataToView() {
		if (TextUtils.isEmpty(model.mainPic)) {
			llImg.setVisibility(View.GONE);
			findViewById(R.id.ll_img2).setVisibility(View.GONE);
		} else {
			// Pictures are a comma-separated list. Fewer than four fit the first row: "a,b" loads
			// slots 0 and 1, hides slot 2 and removes the second row. Four to six also use the
			// second row: five pictures fill slots 0-4 and hide slot 5.
			String[] pics = model.mainPic.split(",");
			if (pics.length < 4) {
				findViewById(R.id.ll_img2).setVisibility(View.GONE);
				for (int i = 0; i < pics.length; i++) {
					imageLoader.displayImage(pics[i], ivImgs[i]);
				}
				for (int i = pics.length; i < 3; i++) {
					ivImgs[i].setVisibility(View.INVISIBLE);
				}
			} else {
				for (int i = 0; i < pics.length; i++) {
					imageLoader.displayImage(pics[i], ivImgs[i]);
				}
				for (int i = pics.length; i < 6; i++) {
					ivImgs[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		// The avatar comes from the passed-in askModel, drawn with the circular options from
		// initOption.
		imageLoader.displayImage(askModel.userPic, ivImg, options);
		tvName.setText(model.userNickname);
		// "1" shows male; any other value shows female.
		if ("1".equals(model.mainGender)) {
			tvSex.setText("男");
		} else {
			tvSex.setText("女");
		}
		tvAge.setText(model.mainAge + "岁");
		tvContent.setText(model.mainDesc);
		tvUse.setText("用药情况：" + model.mainDrug);
		tvKeep.setText("病症持续时间：" + model.mainSymptomTime);
		tvTime.setText(model.mainCreateDate);
		tvCount.setText(model.detailCount);
		// Only a WAIT consultation gets a click listener. The owner, whose userName matches the
		// nickname, sees the close label; everyone else sees the answer label.
		if ("WAIT".equals(model.mainState)) {
			if (userName.equals(model.userNickname)) {
				btnSure.setText("关闭咨询");
			} else {
				btnSure.setText("我来回答");
			}
			btnSure.setOnClickListener(this);
		} else if ("ADOPT".equals(model.mainState)) {
			btnSure.setText("已采纳");
		} else {
			btnSure.setText("已关闭");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_sure:
			// Only the owner's click sends the close request; for other users only super.onClick
			// runs.
			if (userName.equals(model.userNickname)) {
				sendRequest(2, 0);
			}
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * which picks the operation: 0 loads reply page num, 1 adopts list[position], 2 closes, 3
	 * loads the detail. num is used only by 0.
	 */
	private void sendRequest(final int which, final int num) {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		switch (which) {
		case 0:
			// Replies are requested ten per page.
			soapObject.addProperty("message", replyHandler.buildXML(replyMethod, askModel.mainId, "10", num + ""));
			break;

		case 1:
			soapObject.addProperty("message", replyHandler.adoptOrCloseXML(adoptMethod, list.get(position).detailId));
			break;
		case 2:
			soapObject.addProperty("message", replyHandler.adoptOrCloseXML(closeMethod, askModel.mainId));
			break;
		case 3:
			soapObject.addProperty("message", askHandler.detailXML(detailMethod, askModel.mainId));
			break;

		default:
			break;
		}
		isRequest = true;
		showLoading();
		// which is passed through so the callbacks can tell which operation answered.
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {
			@Override
			public void onSuccess(SoapResult t) {
				dismissLoading();
				isRequest = false;
				// Property 0 carries the response XML as a string.
				if (t.object != null && t.object.getPropertyCount() != 0) {
					String result = t.object.getPropertyAsString(0);
					System.out.println("result->" + result);
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					if (which == 0) {// 获取回复
						// The handler's list holds only this page. Page 1 also clears the shown
						// list and resets page and isLast, so a refresh starts over.
						replyHandler.list.clear();
						if (num == 1) {
							list.clear();
							page = 1;
							isLast = false;
						}
						try {
							ParseXML.parse(result, replyHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A returnCode of "0" means success; anything else shows returnMsg.
						if (!"0".equals(replyHandler.baseModel.returnCode)) {
							Toast.makeText(activity, replyHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						} else {
							list.addAll(replyHandler.list);
						}
						// An empty page marks the end, so later scrolls stop requesting.
						if (replyHandler.list.size() == 0) {
							isLast = true;
						}
						adapter.notifyDataSetChanged();
					} else if (t.which == 3) { // 获取主信息
						try {
							ParseXML.parse(result, askHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(askHandler.baseModel.returnCode)) {
							model = askHandler.model;
							showDataToView();
						} else {
							Toast.makeText(activity, askHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
					} else {// 采纳或者关闭
						try {
							ParseXML.parse(result, replyHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("0".equals(replyHandler.baseModel.returnCode)) {
							String msg = "采纳成功";
							if (t.which == 2) {
								msg = "关闭成功";
								// After a successful close the state and label match what
								// showDataToView shows for a closed consultation, and clicks are
								// removed.
								model.mainState = "CANCEL";
								btnSure.setText("已关闭");
								btnSure.setOnClickListener(null);
							} else {
								// Marks the adopted reply so the adapter redraws it.
								list.get(position).adopt = true;
								adapter.notifyDataSetChanged();
							}
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, replyHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} else {// 数值为空
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					// An empty response on a later page steps page back and stops paging. For
					// example, empty page 3 leaves page at 2 with isLast true.
					if (which == 0 && page > 1) {
						isLast = true;
						page--;
					}
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				// Rolling page back lets the next scroll retry the same page.
				if (which == 0 && page > 1) {
					page--;
				}
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header view, so with the header plus 10 replies, bottom is
		// reached when first plus visible reaches 11.
		isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// page is raised before the request; onFailure and empty responses lower it again.
		if (isBottom && !isLast && !isRequest) {
			page++;
			sendRequest(0, page);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Adopt requests are ignored while another call is pending. what 0 means adopt and arg1 is
		// the reply index. Returning false leaves the message unhandled for further processing.
		if (!isRequest) {
			position = msg.arg1;
			switch (msg.what) {
			case 0:
				sendRequest(1, 0);
				break;

			default:
				break;
			}
		}
		return false;
	}

	private void initOption() {
		// Empty URIs show the default drawable, images are cached in memory and downsampled by
		// powers of two, and CircleBitmapDisplayer draws them.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.test_default).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new CircleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
	}
}
