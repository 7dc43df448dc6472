/*
 * Sets up a detail screen with a fixed title and gets the preferences helper, then tracks list
 * scrolling for paging. onScroll records whether the end of the list is visible, and
 * onScrollStateChanged advances page only when that end is reached and neither isLast nor
 * isRequest is set.
 */
package com.belredor.baihui.ui.me;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.utils.SPHelper;

public class MyFileDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {
	
	private TextView tvTips;
	private String listUrl = Config.namesPace + "/api/getNews.php";
	private SPHelper sp;
	private boolean isLast;
	private int page;
	boolean isBottom;
	private boolean isRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_file_detail_activity);
		
		sp = SPHelper.make(getApplicationContext());
		
		tvTitle.setText("病历详情");
		

		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With first 10, visible 5 and total 15, the sum reaches the total, so the end counts as
		// visible.
		this.isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isBottom && !isLast && !isRequest) {
			page++;
		}
	}

}
