/*
 * Shows the record upload screen, setting only its layout and title. It carries the same paging
 * state as the list screens. onScroll records whether the last item is visible, and
 * onScrollStateChanged increments page there unless isLast or isRequest is set.
 */
package com.belredor.baihui.ui.me;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.utils.SPHelper;

/**
 * 上传病历
 */

public class MyFileAddActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * 方法名
     */
    private String listUrl = Config.namesPace + "/api/getNews.php";

    private TextView tvTips;

    private SPHelper sp;
    private int page;// 请求页面标识
    private boolean isLast;// 是否是最后的页面
    private boolean isRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.my_file_add_activity);
        sp = SPHelper.make(getApplicationContext());

        tvTitle.setText("上传病历");
    }


    boolean isBottom;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last item is visible; e.g. first 0, 4 visible and 4 total gives 0 + 4 >=
        // 4.
        isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only page changes; isLast and isRequest are read here but never set in this class.
        if (isBottom && !isLast && !isRequest) {
            page++;
        }
    }

}
