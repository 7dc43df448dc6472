/*
 * Lists the user's fee orders. On create, five empty OrderModel rows are put into list and shown
 * through MyFeeAdapter, and tapping any row opens MyFeeDetailActivity with a left-push animation.
 * sendRequest posts a user name and password to the yz.php SOAP action. When the reply contains
 * "OK", it saves both values together with the sys flag in SPHelper. isRequest makes onClick
 * ignore taps while a call runs.
 */
package com.belredor.baihui.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.model.OrderModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.SPHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * 我的缴费
 */

public class MyFeeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 方法名
     */
    private String soapAction = Config.namesPace + "/api/yz.php";

    private ListView lv;
    private ArrayList<OrderModel> list = new ArrayList<>();// 列表原始数据

    private MyFeeAdapter adapter;

    private SPHelper sp;
    private int page;// 请求页面标识
    private boolean isLast;// 是否是最后的页面
    private boolean isRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.my_file_activity);
        sp = SPHelper.make(getApplicationContext());

        tvTitle.setText("我的缴费");

        // list must be filled before the adapter is created here, so the adapter starts with five
        // rows.
        testData();

        lv = (ListView) findViewById(R.id.common_lv);

        adapter = new MyFeeAdapter(this, list);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);


    }

    /**
     * Adds five default-constructed OrderModel entries; each produces one list row.
     */
    private void testData() {
        for (int i = 0; i < 5; i++) {
            list.add(new OrderModel());
        }
    }

    /**
     * webservice请求
     *
     * @param which 请求标识
     */
    private void sendRequest(int which, final String no, final String pwd) {
        // The SOAP object has an empty method name; the call is routed by soapAction alone.
        SoapObject soapObject = new SoapObject(Config.namesPace, "");
        soapObject.addProperty("UserName", no);
        soapObject.addProperty("PassWord", pwd);
        isRequest = true;
        showLoading();
        SoapRequest.sq.sendSoapRequest(soapObject, soapAction, new AjaxCallBack<SoapResult>() {

            @Override
            public void onSuccess(SoapResult t) {
                dismissLoading();
                isRequest = false;
                // A null result does nothing. Any text containing "OK" counts as success, so the
                // credentials are cached under truck_no and pwd and sys is set to true; any other
                // text shows a toast.
                if (t.object != null) {
                    String result = t.object.getPropertyAsString(0);
                    System.out.println("result->" + result);
                    if (result == null) {

                    } else if (result.contains("OK")) {
                        sp.setStringData("truck_no", no);
                        sp.setStringData("pwd", pwd);
                        sp.setBooleanData("sys", true);
                    } else {
                        Toast.makeText(activity, "账号密码有误, 请检查系统设置", Toast.LENGTH_SHORT).show();
                    }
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
        // The right title button's case is empty, so only super.onClick acts here, and only while
        // no request is running.
        if (!isRequest) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.title_view_tv_right:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position and id are not used; every row opens the same detail screen with no extras.
        Intent bind = new Intent(this, MyFeeDetailActivity.class);
        startActivity(bind);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
