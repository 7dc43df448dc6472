/*
 * Hosts a ViewPager of attention pages under an underline indicator, with the title and tab label
 * set in code. The pager gets a single MyAttentionFragment, and taps on tv_1 or tv_2 jump it to
 * page 0 or 1.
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
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends BaseActivity {
	
	private List<Fragment> list = new ArrayList<Fragment>();
	private ViewPager vp;
	private UnderlinePageIndicator mIndicator;
	private MyFragmentAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_attention_activity);
		
		tvTitle.setText("我的关注");
		
		MyAttentionFragment reg = new MyAttentionFragment(1);
		list.add(reg);
		
		// The adapter serves the fragments from list in order, so index 0 is the fragment added
		// above.
		adapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(adapter);
		
		mIndicator = (UnderlinePageIndicator)findViewById(R.id.home_vp_indicator);
        // Linking the indicator to the pager makes the underline follow page changes.
        mIndicator.setViewPager(vp);
        mIndicator.setSelectedColor(getResources().getColor(R.color.color_base));
        // With fading off, the underline stays shown instead of fading out after a scroll.
        mIndicator.setFades(false);
		
        TextView tv1 = (TextView) findViewById(R.id.tv_1);
        tv1.setOnClickListener(this);
        tv1.setText("挂号医生");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_1:
			// Passing false jumps straight to the page without a smooth scroll.
			vp.setCurrentItem(0, false);
			break;
			
		case R.id.tv_2:
			vp.setCurrentItem(1, false);
			break;

		default:
			break;
		}
		// Runs after the switch, so base-class click handling still applies to every view, tabs
		// included.
		super.onClick(v);
	}

}
