/*
 * Shows reports as a two-level list in an ExpandableListView. onCreate fills the list with two
 * ReportModel groups, each holding two empty OrderModel entries, and builds MyReportAdapter over
 * it before the fragment's view exists. onContentCreate then inflates the layout and attaches the
 * adapter and the child-click listener. Tapping any child opens MyReportDetailActivity, and the
 * scroll callbacks track whether the end of the list is visible and advance a page counter.
 */
package com.belredor.baihui.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseFragment;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.OrderModel;
import com.belredor.baihui.model.ReportModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class MyReportCheckFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener {
	
	/**
	 * Host activity captured in onCreate and used as the Context for the adapter, toasts and the
	 * detail Intent.
	 */
	private Activity activity;
	private ExpandableListView lv;
	private MyReportAdapter adapter;

	private SPHelper sp;
	private List<ReportModel> list = new ArrayList<ReportModel>();
	/**
	 * isLast and isRequest gate page advancement in onScrollStateChanged; isRequest is true while
	 * a SOAP request is outstanding.
	 */
	private boolean isLast, isRequest;
	private int page;

	private String soapAction = Config.namesPace + "myOrders.action?";

	// 上下拉列表
	boolean isBottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity and adapter are set up in onCreate, before any view is created, so
		// onContentCreate can attach the adapter at once.
		activity = getActivity();
		
		testData();
		adapter = new MyReportAdapter(activity,list);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Adds two groups with two children each, so the adapter starts with four child rows.
	 */
	private void testData(){
		for(int i=0;i<2;i++){
			ReportModel model = new ReportModel();
			List<OrderModel> lst = new ArrayList<OrderModel>();
			lst.add(new OrderModel());
			lst.add(new OrderModel());
			model.list = lst;
			list.add(model);
		}
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.my_report_check_fragment);
		lv = (ExpandableListView) vgContainer.findViewById(R.id.common_lv);
		lv.setAdapter(adapter);
		lv.setOnChildClickListener(this);
		if(list.size() == 0 && !isRequest){
		}
	}

	private void sendRequest(final int which, final String no, final String pwd) {
		SoapObject soapObject = new SoapObject(Config.namesPace, "");
		soapObject.addProperty("UserName", no);
		soapObject.addProperty("PassWord", pwd);

		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, soapAction, new AjaxCallBack<SoapResult>() {

			@Override
			public void onSuccess(SoapResult soapResult) {
				dismissLoading();
				isRequest = false;
				if (soapResult.object == null) {
					return;
				}

				String result = soapResult.object.getPropertyAsString(0);
				System.out.println("result->" + result);
				if (result == null) {
					return;
				}
				if (result.contains("OK")) {
					sp.setStringData("truck_no", no);
					sp.setStringData("pwd", pwd);
					sp.setBooleanData("sys", true);
				} else {
					Toast.makeText(activity, "账号密码有误, 请检查系统设置", Toast.LENGTH_SHORT).show();
					return;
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
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// isBottom is true once the visible rows reach the end of the list: with 15 rows, 5 as the
		// first visible row and 10 rows visible, 5 + 10 >= 15.
		isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The page counter advances only when the end is visible, more pages may exist and no
		// request is pending.
		if (isBottom && !isLast && !isRequest) {
			page++;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Every child opens the same detail screen; the group and child positions are not passed
		// along, and returning true marks the click as handled.
		Intent bind = new Intent(activity, MyReportDetailActivity.class);
		startActivity(bind);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return true;
	}
}
