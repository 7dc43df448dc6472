/*
 * Binds department search results to the shared ask_search_item row layout, showing only the
 * department name and its hospital and hiding the degree, job and phone fields that other searches
 * use. Rows are reused through a Holder stored in the view tag, and the list passed to the
 * constructor is read on each call, not copied.
 */
package com.belredor.baihui.ui.ask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.model.DeptModel;

import java.util.ArrayList;

public class AskSearchDeptAdapter extends BaseAdapter {

	private ArrayList<DeptModel> list;
	private LayoutInflater li;
	private int type;

	/**
	 * list is kept by reference, so rows reflect any later changes to it once notifyDataSetChanged
	 * is called.
	 */
	public AskSearchDeptAdapter(Context context, ArrayList<DeptModel> list,
			int type) {
		this.list = list;
		li = LayoutInflater.from(context);
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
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
		// A new row is inflated and its views looked up once; recycled rows take the cached Holder
		// from their tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.ask_search_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDegree = (TextView) convertView
					.findViewById(R.id.tv_degree);
			holder.tvJob = (TextView) convertView.findViewById(R.id.tv_job);
			holder.tvBelong = (TextView) convertView
					.findViewById(R.id.tv_belong);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DeptModel model = list.get(position);
		holder.tvName.setText(model.deptName);
		// These fields are hidden on every bind, so a reused row never shows them for a
		// department.
		holder.tvDegree.setVisibility(View.GONE);
		holder.tvJob.setVisibility(View.GONE);
		holder.tvPhone.setVisibility(View.GONE);
		if (type == 0)
			holder.tvBelong.setText("所在:" + model.hospitalName);
		else
			holder.tvBelong.setText("所在:" + model.hospitalName);

		return convertView;
	}

	static class Holder {
		private TextView tvName;
		private TextView tvDegree;
		private TextView tvJob;
		private TextView tvBelong;
		private TextView tvPhone;
	}

}
