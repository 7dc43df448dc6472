/*
 * Draws the schedule rows for one doctor: each DoctorWorkModel shows a time range and a count. A
 * row marked nullData shows a placeholder message instead, whose wording depends on the public
 * allNull flag set by the caller.
 */
package com.belredor.baihui.ui.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.model.DoctorWorkModel;

import java.util.ArrayList;

public class RegDoctorDateAdapter extends BaseAdapter {
	private LayoutInflater li;

	/**
	 * When true, placeholder rows say the doctor has no upcoming schedule and suggest other
	 * doctors in the department; when false, they say there is none today and suggest other dates.
	 */
	public boolean allNull;

	private ArrayList<DoctorWorkModel> list;

	public RegDoctorDateAdapter(Context context, ArrayList<DoctorWorkModel> list) {
		this.list = list;
		li = LayoutInflater.from(context);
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.reg_doctor_date_item, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvNull = (TextView) convertView.findViewById(R.id.tv_null);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DoctorWorkModel model = list.get(position);
		if (model.nullData) {
			// Texts are cleared and tvNull is toggled in both branches, so a reused row never
			// keeps the previous row's content.
			holder.tvTime.setText("");
			holder.tvNum.setText("");
			holder.tvNull.setVisibility(View.VISIBLE);
			if (allNull) {
				holder.tvNull.setText("该医生近期没有排班，看看科室其他医生吧");
			} else {
				holder.tvNull.setText("医生今天没有排班，看看其他日期吧～");
			}
		} else {
			// The range is joined with a hyphen, so a start of 08:00 and an end of 12:00 show as
			// 08:00-12:00.
			holder.tvTime.setText(model.startTime + "-" + model.endTime);
			holder.tvNum.setText(model.orderCount);
			holder.tvNull.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class Holder {
		private TextView tvTime, tvNum, tvNull;
	}
}
