/*
 * Shows the user's consultations as two swipeable pages, free consultations first and expert
 * consultations second, with an underline indicator tracking the current page. It reuses the
 * report screen's layout and relabels its two tab headers, and a tap on either header jumps
 * straight to that page.
 */
package com.belredor.baihui.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.common.MyFragmentAdapter;
import com.belredor.baihui.config.Config;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**我的咨询*/
public class MyAskActivity extends BaseActivity {
	
	private String soapAction;
	private List<Fragment> list;
	private MyFragmentAdapter adapter;
	private ViewPager vp;
	private UnderlinePageIndicator mIndicator;
	
	public MyAskActivity() {
		soapAction = Config.namesPace + "/api/yz.php";
		list = new ArrayList<Fragment>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_report_activity);
		tvTitle.setText("我的咨询");
		
		// Order matters: index 0 must be the free page and index 1 the expert page to match the
		// header ids handled in onClick.
		MyAskFeeFragment check = new MyAskFeeFragment();
		MyAskExpertFragment result = new MyAskExpertFragment();
		list.add(check);
		list.add(result);
		adapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(adapter);
		
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.home_vp_indicator);
		mIndicator.setViewPager(vp);
		mIndicator.setSelectedColor(getResources().getColor(R.color.color_base));
		mIndicator.setFades(false);
		
		TextView tv1 = (TextView) findViewById(R.id.tv_check);
		TextView tv2 = (TextView) findViewById(R.id.tv_result);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		
		tv1.setText("免费咨询");
		tv2.setText("专家咨询");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_result:
			// Passing false switches pages without the scroll animation.
			vp.setCurrentItem(1,false);
			break;
		case R.id.tv_check:
			vp.setCurrentItem(0,false);
			break;
		}
		super.onClick(v);
	}
	
}
