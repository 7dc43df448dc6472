/*
 * Binds each AskModel in the given list to a recycled ask_item row: the asker's picture goes
 * through the shared ImageLoader, and nickname, state, description, department, creation date and
 * reply count go to text views. The list is held by reference, so changes to it show after the
 * adapter is notified.
 */
package com.belredor.baihui.ui.ask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.model.AskModel;
import com.belredor.baihui.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 免费咨询列表
 */
public class AskAdapter extends BaseAdapter {

	private ArrayList<AskModel> list;
	private LayoutInflater li;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AskAdapter(Context context, ArrayList<AskModel> list) {
		this.list = list;
		li = LayoutInflater.from(context);
		initOption();
	}

	private void initOption() {
		// An empty or null picture address shows the test_default drawable; images are cached in
		// memory, downsampled by powers of two, and drawn through CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.test_default)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer())
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the model; callers read the model from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are inflated only when no recycled row is offered; the Holder in the tag saves
		// repeated findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.ask_item, null);
			holder.ivFace = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvDept = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AskModel model = list.get(position);
		imageLoader.displayImage(model.userPic, holder.ivFace, options);
		holder.tvName.setText(model.userNickname);
		// Only WAIT and ADOPT have their own labels; any other state, including null, shows the
		// closed label.
		if ("WAIT".equals(model.mainState)) {
			holder.tvStatus.setText("待解答");
		} else if ("ADOPT".equals(model.mainState)) {
			holder.tvStatus.setText("已采纳");
		} else {
			holder.tvStatus.setText("已关闭");
		}
		holder.tvContent.setText(model.mainDesc);
		holder.tvDept.setText(model.deptName);
		holder.tvTime.setText(model.mainCreateDate);
		// detailCount is a String, so it is shown as text, not treated as a resource id.
		holder.tvCount.setText(model.detailCount);
		return convertView;
	}

	static class Holder {
		private ImageView ivFace;
		private TextView tvName, tvStatus, tvContent, tvDept, tvTime, tvCount;
	}

}
