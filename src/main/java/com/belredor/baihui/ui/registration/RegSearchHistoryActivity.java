/*
 * Shows the saved search keywords for the chosen type and hands a new or picked keyword to
 * RegSearchActivity. On create it passes each type's queryAll result to deleteLineWithoutLast and
 * sets up the history list with a footer row. onResume and the type dropdown reload historyList
 * from the database for cur_type and show the footer only when entries exist. Tapping the footer
 * clears that type's history; tapping a row or the search button opens the results screen with the
 * keyword and cur_type.
 */
package com.belredor.baihui.ui.registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.db.DBManager;
import com.belredor.baihui.ui.ask.AskSearchSelectAdapter;
import com.belredor.baihui.utils.PopuWinUtil;

import java.util.ArrayList;
import java.util.List;

public class RegSearchHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private EditText etSearch;
	private TextView tvSelect; // 问诊分类
	private RelativeLayout rlSearch; // 父容器，锚点
	private PopupWindow popupWindow;
	private AskSearchSelectAdapter selectAdapter;
	private ListView lv;
	/**
	 * Footer row after the history items; its list position equals historyList.size(), which
	 * onItemClick uses to detect a tap on it.
	 */
	private View footView;
	
	private List<String> historyList = new ArrayList<String>();
	private RegSearchHistoryAdapter historyAdapter;
	
	private String[] selectArray = {"医院","科室","医生"};
	private boolean isRequest;
	private DBManager dbman;
	private int cur_type = 0; // 当前搜索类型

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.reg_search_history_activity);
		
		//数据库管理
		dbman = new DBManager(this);
		// Runs for types 0, 1 and 2, the same indexes used by selectArray.
		dbman.deleteLineWithoutLast(dbman.queryAll(0));
		dbman.deleteLineWithoutLast(dbman.queryAll(1));
		dbman.deleteLineWithoutLast(dbman.queryAll(2));
		
		tvTitle.setText("搜索");
		etSearch = (EditText) findViewById(R.id.et_search);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		tvSelect = (TextView) findViewById(R.id.tv_select);
		footView = getLayoutInflater().inflate(R.layout.reg_search_history_foot, null);
		lv = (ListView) findViewById(R.id.common_lv);

		// 事件监听初始化
		lv.setOnItemClickListener(this);
		lv.setFooterDividersEnabled(false);
		findViewById(R.id.tv_search).setOnClickListener(this);
		tvSelect.setOnClickListener(this);

		// 适配器初始化
		historyAdapter = new RegSearchHistoryAdapter(this, historyList);
		// The footer is added before any history is loaded; onResume removes it again when the
		// stored list turns out empty.
		lv.addFooterView(footView);
		lv.setAdapter(historyAdapter);
		
		// 适配器初始化
		selectAdapter = new AskSearchSelectAdapter(this, selectArray);
		// Defaults to 0 (hospital) when the intent carries no type.
		selectAdapter.type = getIntent().getIntExtra("cur_type", 0);
		cur_type = selectAdapter.type;
		tvSelect.setText(selectArray[selectAdapter.type]);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//集合刷新 + 适配器刷新
		List<String> lst = dbman.queryList(cur_type);
		historyList.clear();
		historyList.addAll(lst);
		historyAdapter.notifyDataSetChanged();
		
		//无历史记录时隐藏底部视图，有则显示
		if (historyList.size() == 0) {
			// The footer-count checks keep at most one footer; for example, going from no entries
			// to one adds it back.
			if (lv.getFooterViewsCount()>0) {
				lv.removeFooterView(footView);
			}
		} else {
			if (lv.getFooterViewsCount()==0) {
				lv.addFooterView(footView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (isRequest) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_search:
			String search = etSearch.getText().toString().trim();
			if ("".equals(search)) {
				Toast.makeText(this, "请输入要搜索医院，医生，科室", Toast.LENGTH_SHORT).show();
				return;
			}
			// Saved under cur_type, which here always matches the dropdown because picking a type
			// updates both.
			dbman.addMenu(search, cur_type,"");
			Intent s = new Intent(activity,RegSearchActivity.class);
			s.putExtra("key", search);
			s.putExtra("cur_type", cur_type);
			startActivity(s);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_select:
			if (popupWindow == null) {
				popupWindow = new PopuWinUtil().listPopuWindow(this,
						selectAdapter, this);
			}
			popupWindow.showAsDropDown(rlSearch);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.common_lv:
			// With n history rows the footer sits at position n; for example, 3 rows put it at 3.
			// Tapping it deletes every stored keyword of cur_type and hides the footer.
			if (position==historyList.size()) {
				System.out.println("cur_type->" + cur_type);
				dbman.deleteAll(cur_type);
				historyList.clear();
				lv.removeFooterView(footView);
				historyAdapter.notifyDataSetChanged();
			}else{
				Intent s = new Intent(activity,RegSearchActivity.class);
				s.putExtra("key", historyList.get(position));
				s.putExtra("cur_type", cur_type);
				startActivity(s);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.popu_lv_select:
			selectAdapter.type = position;
			// Unlike the results screen, picking a type here switches cur_type at once and reloads
			// that type's history.
			cur_type = position;
			selectAdapter.notifyDataSetChanged();
			tvSelect.setText(selectArray[position]);
			
			popupWindow.dismiss();
			
			List<String> lst = dbman.queryList(position);
			historyList.clear();
			historyList.addAll(lst);
			historyAdapter.notifyDataSetChanged();
			
			//无历史记录时隐藏底部视图，有则显示
			if (historyList.size() == 0) {
				if (lv.getFooterViewsCount()>0) {
					lv.removeFooterView(footView);
				}
			} else {
				if (lv.getFooterViewsCount()==0) {
					lv.addFooterView(footView);
				}
			}			
			
			break;
		}
	}
	
}
