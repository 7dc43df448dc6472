/*
 * Shows doctor search results as list rows, each filled from one DoctorModel. getView inflates the
 * ask_search_item layout only when no recycled row is given, keeps its five TextViews in a Holder
 * stored as the row's tag, and on every call rebinds them from list.get(position). The type chosen
 * at construction decides which model field fills the last line.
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
import com.belredor.baihui.model.DoctorModel;

import java.util.ArrayList;

public class AskSearchDoctorAdapter extends BaseAdapter {

	private ArrayList<DoctorModel> list; // 返回的数据
	private LayoutInflater li;
	/**
	 * Fixed per adapter; any value other than 0, for example 1, makes rows show doctorDesc instead
	 * of doctorAttr.
	 */
	private int type; // 0显示doctorAttr，其他显示doctorDesc

	public AskSearchDoctorAdapter(Context context, ArrayList<DoctorModel> list,
			int type) {
		// Holds the caller's list reference, so the row count follows that list's current size.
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
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row reuses
		// the Holder kept in its tag.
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
		DoctorModel m = list.get(position);
		holder.tvName.setText(m.doctorName);
		holder.tvDegree.setText(m.doctorRank);
		holder.tvJob.setText(m.deptName);

		// Both branches set the same hospital line and differ only in the field after the "擅长："
		// prefix.
		if (type == 0) {
			holder.tvBelong.setText("所在：" + m.hospitalName);
			holder.tvPhone.setText("擅长：" + m.doctorAttr);
		} else {
			holder.tvBelong.setText("所在：" + m.hospitalName);
			holder.tvPhone.setText("擅长：" + m.doctorDesc);
		}

		return convertView;
	}

	static class Holder {
		private TextView tvName, tvDegree, tvJob, tvBelong, tvPhone;
	}

}
