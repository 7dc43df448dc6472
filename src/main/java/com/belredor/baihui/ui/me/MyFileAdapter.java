/*
 * Binds each FileModel to a row built from the my_order_item layout, filling in hospital, time,
 * department and subject. Rows are recycled through a Holder stored as the view tag.
 */
package com.belredor.baihui.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.model.FileModel;

import java.util.ArrayList;

/**
 * 我的病历列表
 */
public class MyFileAdapter extends BaseAdapter {

	private ArrayList<FileModel> list;
	private LayoutInflater li;

	public MyFileAdapter(Context context, ArrayList<FileModel> list) {
		this.list = list;
		li = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the FileModel at that position.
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
		// Only a null convertView inflates a new row; otherwise the cached holder is cast back,
		// which relies on every recycled view coming from this adapter.
		if (convertView == null) {
			holder = new Holder();
			// Shares the order row layout, so its tv_name view is reused here for the record's
			// subject.
			convertView = li.inflate(R.layout.my_order_item, null);
			holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvDept = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.tvSubject = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		FileModel model = list.get(position);
		holder.tvHospital.setText(model.hospital);
		holder.tvTime.setText(model.time);
		holder.tvDept.setText(model.dept);
		holder.tvSubject.setText(model.subject);
		return convertView;
	}

	static class Holder {
		private TextView tvHospital, tvTime, tvDept, tvSubject;
	}

}
