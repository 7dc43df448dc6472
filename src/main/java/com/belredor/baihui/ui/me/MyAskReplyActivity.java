/*
 * Shows the replies screen and routes taps. While no request is pending, clicks go first to the
 * base activity's handler, and a tap on tv_detail opens MyAskDetailActivity with a left-slide
 * transition. Scroll callbacks keep bottom-of-list and page-counter state in the same way as the
 * detail screen.
 */
package com.belredor.baihui.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.AskModel;
import com.belredor.baihui.utils.SPHelper;

import java.util.ArrayList;

public class MyAskReplyActivity extends BaseActivity implements AbsListView.OnScrollListener, Handler.Callback {
	
	private Handler handler;
	private ListView lv;
	boolean isBottom;
	private MyAskReplyAdapter adapter;
	private ArrayList<AskModel> list = new ArrayList<AskModel>();
	private SPHelper sp;
	private String userName;
	private int page;
	private boolean isLast;
	private boolean isRequest;
	private String listUrl = Config.namesPace + "/api/getNews.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_ask_reply_activity);
		
		
	}
	
	private void testData() {
		// Appends three empty AskModel items to list.
		for (int i = 0; i < 3; i++) {
			AskModel model = new AskModel();
			
			list.add(model);
		}
	}

	@Override
	public void onClick(View v) {
		// While a request is in flight every click is dropped, including those the base class
		// would handle.
		if (!isRequest) {
			super.onClick(v);
			switch (v.getId()) {
			case R.id.tv_detail:
				Intent bind = new Intent(activity, MyAskDetailActivity.class);
				startActivity(bind);
				// Overrides the default transition and must follow startActivity to take effect.
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first 2, visible 8 and total 10 reaches the end and sets the flag.
		isBottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isBottom && !isLast && !isRequest) {
			// Moves to the next page only at the bottom, before the last page, with nothing
			// pending.
			page++;
		}
	}

}
