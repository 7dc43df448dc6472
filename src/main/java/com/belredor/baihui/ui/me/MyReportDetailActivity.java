/*
 * Shows a report's detail as a ListView of SubjectModel rows through MyFeeSubjectAdapter. onCreate
 * sets the layout and title, obtains the SPHelper, fills the list with three empty SubjectModel
 * entries and then attaches the adapter.
 */
package com.belredor.baihui.ui.me;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.SubjectModel;
import com.belredor.baihui.utils.SPHelper;

import java.util.ArrayList;

public class MyReportDetailActivity extends BaseActivity implements AbsListView.OnScrollListener{

	private SPHelper sp;
	private ArrayList<SubjectModel> list = new ArrayList<SubjectModel>();
	private ListView lv;
	private boolean isLast, isRequest;
	private int page;
	
	private MyFeeSubjectAdapter adapter;
	private String listUrl = Config.namesPace+ "/api/getNews.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_file_detail_activity);
		sp = SPHelper.make(getApplicationContext());
		tvTitle.setText("报告详情");
		
		// The list is filled before the adapter is created, so the adapter starts with three rows.
		testData();
		
		lv = (ListView) findViewById(R.id.common_lv);
		adapter = new MyFeeSubjectAdapter(this,list);
		lv.setAdapter(adapter);
	}
	
	private void testData() {
		for (int i = 0; i < 3; i++) {
			list.add(new SubjectModel());
		}
	}
	
	boolean isBottom;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// isBottom turns true once the last visible row reaches the end: when all three rows fit
		// on screen, 0 + 3 >= 3.
		isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// page advances only at the bottom, and only while more pages may exist and no request is
		// pending.
		if (isBottom && !isLast && !isRequest) {
			page++;
			
		}
	}
}
