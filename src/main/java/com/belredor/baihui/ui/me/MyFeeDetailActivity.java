/*
 * Shows the fee items for an order. Three empty SubjectModel rows fill list before
 * MyFeeSubjectAdapter is built, and item taps do nothing. onScroll records whether the end of the
 * list is visible. When scrolling stops there, onScrollStateChanged advances page unless isLast or
 * isRequest is set.
 */
package com.belredor.baihui.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.SubjectModel;
import com.belredor.baihui.utils.SPHelper;

import java.util.ArrayList;

/**
 * 我的缴费--选费用
 */

public class MyFeeDetailActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * 方法名
     */
    private String listUrl = Config.namesPace + "/api/getNews.php";

    private ListView lv;

    private MyFeeSubjectAdapter adapter;
    private ArrayList<SubjectModel> list = new ArrayList<>();// 列表原始数据

    private SPHelper sp;
    private int page;// 请求页面标识
    private boolean isLast;// 是否是最后的页面
    private boolean isRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.my_fee_detail_activity);
        sp = SPHelper.make(getApplicationContext());

        tvTitle.setText("我的挂号");

        lv = (ListView) findViewById(R.id.common_lv);

        testData();
        adapter = new MyFeeSubjectAdapter(this, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    private void testData() {
        for (int i = 0; i < 3; i++) {
            list.add(new SubjectModel());
        }
    }


    boolean isBottom;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last item is on screen; with the first visible item at 5, 10 visible and
        // 15 total, 5 + 10 >= 15 holds.
        isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the page counter changes here; the list contents stay as they are.
        if (isBottom && !isLast && !isRequest) {
            page++;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
