/*
 * The "me" tab shows the user's display name, patient name and avatar from stored preferences and
 * opens one activity per menu entry. onCreate prepares the preferences helper and image options
 * before onContentCreate binds views, and onResume refreshes the header each time the tab comes
 * back into view, so changes saved by other screens show up. Each click starts the matching screen
 * with the same left-push animation.
 */
package com.belredor.baihui.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseFragment;
import com.belredor.baihui.ui.setting.SettingActivity;
import com.belredor.baihui.utils.SPHelper;
import com.belredor.baihui.view.CircleBitmapDisplayer;

/**我*/
public class MeFragment extends BaseFragment implements View.OnClickListener {
	
	private ImageView ivFace;
	private TextView tvName, tvPeople, tvReg;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private SPHelper sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = SPHelper.make(activity.getApplicationContext());
		initOption();
	}
	
	private void initOption() {
		// Avatars are cached in memory, downsampled by powers of two, drawn as circles, and fall
		// back to person_default when the URI is empty.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.person_default)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer())
				.build();
		imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	protected void onContentCreate(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.me_fragment);
		
		ivFace = (ImageView) vgContainer.findViewById(R.id.iv_face);
		tvName = (TextView) vgContainer.findViewById(R.id.tv_name);
		tvPeople = (TextView) vgContainer.findViewById(R.id.tv_people);
		tvReg = (TextView) vgContainer.findViewById(R.id.tv_my_reg);
		ivFace.setOnClickListener(this);
		tvName.setOnClickListener(this);
		vgContainer.findViewById(R.id.people).setOnClickListener(this);
		tvPeople.setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_my_file).setOnClickListener(this);
		vgContainer.findViewById(R.id.rl_my_reg).setOnClickListener(this);
		tvReg.setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_my_fee).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_my_report).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_my_ask).setOnClickListener(this);
		vgContainer.findViewById(R.id.rl_my_attention).setOnClickListener(this);
		vgContainer.findViewById(R.id.tv_my_setting).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		// Name precedence: a nickname wins; if it is empty or the text "null", userName is used,
		// and if that is null or "null" the name is blank. For example, an empty nickname with
		// userName "A" shows "A".
		String name = sp.getStringData("nickname", "");
		if(TextUtils.isEmpty(name) || "null".equals(name)) {
			name = sp.getStringData("userName", "");
			if(name == null || "null".equals(name)) {
				name = "";
			}
		}
		tvName.setText(name);
		// The patient line always uses userName, the value saved at registration, after the "(本人)"
		// prefix.
		tvPeople.setText("(本人)" + sp.getStringData("userName", ""));
		// Loads the avatar only when a URL is stored; with none, the image view keeps whatever it
		// already showed.
		if(!"".equals(sp.getStringData("urlPic", ""))) {
			imageLoader.displayImage(sp.getStringData("urlPic", ""), ivFace, options);
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and name share one target, as do the patient row and its label and the
		// registration row and its label, so tapping either part behaves alike.
		case R.id.iv_face: case R.id.tv_name: // 我的资料
			Intent data = new Intent(activity, MyDataActivity.class);
			startActivity(data);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.people: case R.id.tv_people: // 就诊人信息
			Intent people = new Intent(activity, MyCardActivity.class);
			startActivity(people);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_my_file: // 我的档案
			Intent file = new Intent(activity, MyFileActivity.class);
			startActivity(file);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_my_reg: case R.id.tv_my_reg: // 我的挂号
			Intent reg = new Intent(activity, MyRegActivity.class);
			startActivity(reg);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_my_fee: // 我的缴费
			Intent fee = new Intent(activity, MyFeeActivity.class);
			startActivity(fee);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_my_report: // 我的报告
			Intent report = new Intent(activity, MyReportActivity.class);
			startActivity(report);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_my_ask: // 我的咨询
			Intent ask = new Intent(activity, MyAskActivity.class);
			startActivity(ask);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_my_attention: // 我的关注
			Intent attention = new Intent(activity, MyAttentionActivity.class);
			startActivity(attention);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_my_setting: // 设置
			Intent setting = new Intent(activity, SettingActivity.class);
			startActivity(setting);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
}
