/*
 * Shows each ImgModel's bitmap in a recycled ask_img_item cell and reveals the add label only on
 * the entry whose path is the marker "index".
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
import com.belredor.baihui.model.ImgModel;

import java.util.ArrayList;

/**
 * 咨询图片，最后一项为添加图片
 */
public class AskImgAdapter extends BaseAdapter {

	private ArrayList<ImgModel> list;
	private LayoutInflater li;

	public AskImgAdapter(Context context, ArrayList<ImgModel> list) {
		this.list = list;
		li = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; the caller looks up the ImgModel itself.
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
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.ask_img_item, null);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both the bitmap and the label visibility are set on every bind, so a recycled cell never
		// keeps the previous entry's image or label state.
		holder.ivImg.setImageBitmap(list.get(position).bm);
		// Example: an entry with path "index" shows the label, while any other path, including
		// null, hides it.
		holder.tvAdd.setVisibility("index".equals(list.get(position).path) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class Holder {
		private ImageView ivImg;
		private TextView tvAdd;
	}

}
