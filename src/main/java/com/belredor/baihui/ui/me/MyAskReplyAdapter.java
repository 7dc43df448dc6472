/*
 * Binds ReplyModel items to reply rows and switches each row between a doctor form and a user form
 * by the item's tag. Avatars load through the shared ImageLoader singleton with circular display,
 * memory caching and a fallback drawable. Agree and ask taps are not handled here. They are sent
 * as Messages carrying the row position to the Handler given to the constructor, so the owner
 * decides what to do. The ask area shows only on replies whose nickname equals the username passed
 * in.
 */
package com.belredor.baihui.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belredor.baihui.R;
import com.belredor.baihui.model.ReplyModel;
import com.belredor.baihui.view.CircleBitmapDisplayer;

import java.util.ArrayList;

public class MyAskReplyAdapter extends BaseAdapter {
	
	private ArrayList<ReplyModel> list;
	private LayoutInflater li;
	/**
	 * Receives what 0 for agree taps and what 1 for ask taps, each with arg1 set to the row
	 * position.
	 */
	private Handler handler;
	/**
	 * Must be non-null, because getView calls equals on it for every row.
	 */
	private String username;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public MyAskReplyAdapter(Context context, ArrayList<ReplyModel> list, Handler handler, String username) {
		this.list = list;
		li = LayoutInflater.from(context);
		this.handler = handler;
		this.username = username;
		initOption();
	}

	private void initOption() {
		// IN_SAMPLE_POWER_OF_2 subsamples by powers of two when decoding, which saves memory over
		// exact scaling. Failed loads show test_default.
		options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.test_default)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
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
		// Returns the position boxed as an Integer, not the ReplyModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		
		if (view == null) {
			holder = new Holder();
			view = li.inflate(R.layout.my_ask_reply_item, null);
			holder.ivFace = (ImageView) view.findViewById(R.id.iv_face);
			holder.tvType = (TextView) view.findViewById(R.id.tv_type);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvDegree = (TextView) view.findViewById(R.id.tv_degree);
			holder.tvJob = (TextView) view.findViewById(R.id.tv_job);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvAgree = (TextView) view.findViewById(R.id.tv_agree);
			holder.tvAsk = (TextView) view.findViewById(R.id.tv_ask);
			holder.llAsk = (LinearLayout) view.findViewById(R.id.ll_ask);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		final ReplyModel model = list.get(position);
		
		// Calling equals on the constant sends a null tag to the user form instead of throwing.
		if ("DOCTOR".equals(model.tag)) {
			// Visibility is set in both branches because a recycled row may still carry the other
			// form's state.
			holder.tvDegree.setVisibility(View.VISIBLE);
			holder.tvJob.setVisibility(View.VISIBLE);
			holder.tvType.setText("医生回答");
			holder.tvDegree.setText(model.doctorRank);
			holder.tvJob.setText(model.deptName);
			imageLoader.displayImage(model.doctorPic, holder.ivFace, options);
			holder.tvName.setText(model.doctorName);
		} else {
			holder.tvDegree.setVisibility(View.GONE);
			holder.tvJob.setVisibility(View.GONE);
			holder.tvType.setText("网友回答");
			imageLoader.displayImage(model.userPic, holder.ivFace, options);
			holder.tvName.setText(model.userNickname);
		}
		holder.tvContent.setText(model.detailContent);
		holder.tvTime.setText(model.detailCreateDate);
		
		// Only replies whose nickname matches username show the ask area.
		if (username.equals(model.userNickname)) {
			holder.llAsk.setVisibility(View.VISIBLE);
		} else {
			holder.llAsk.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind, so a recycled row reports its current position, not
		// the one it was first built for.
		holder.tvAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// what keeps its default of 0, which marks an agree tap apart from ask taps (what
				// 1).
				Message msg = new Message();
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		
		holder.tvAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		
		return view;
	}
	
	static class Holder {
		private TextView tvType;
		private TextView tvName;
		private TextView tvDegree;
		private TextView tvJob;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvAgree;
		private TextView tvAsk;
		
		private LinearLayout llAsk;
		
		private ImageView ivFace;
	}

}
