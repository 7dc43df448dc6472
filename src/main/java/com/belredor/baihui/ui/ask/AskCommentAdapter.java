/*
 * Binds each CommentModel in the given list to a recycled ask_comment_item row, loading the
 * commenter's picture through the shared ImageLoader and filling nickname, date and content. The
 * list is kept by reference, so the adapter shows its current contents when notified.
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
import com.belredor.baihui.model.CommentModel;
import com.belredor.baihui.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 医生评价列表
 */
public class AskCommentAdapter extends BaseAdapter {

	private ArrayList<CommentModel> list;
	private LayoutInflater li;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AskCommentAdapter(Context context, ArrayList<CommentModel> list) {
		this.list = list;
		li = LayoutInflater.from(context);
		initOption();
	}

	private void initOption() {
		// Same display options as the consultation list: test_default for an empty or null
		// address, memory caching, power-of-two sampling and CircleBitmapDisplayer.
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
		// Gives back the position, not the CommentModel.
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
		// A row is inflated only when nothing is recycled; its Holder is kept in the tag for later
		// reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.ask_comment_item, null);
			holder.ivFace = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CommentModel model = list.get(position);
		// Called on every bind, including recycled rows, so the view gets the picture for the
		// current position.
		imageLoader.displayImage(model.userPic, holder.ivFace, options);
		holder.tvName.setText(model.userNickname);
		holder.tvTime.setText(model.date);
		holder.tvContent.setText(model.content);
		return convertView;
	}

	static class Holder {
		private ImageView ivFace;
		private TextView tvName, tvTime, tvContent;
	}

}
