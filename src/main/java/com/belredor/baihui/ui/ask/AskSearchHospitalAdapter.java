/*
 * Shows hospital search results as list rows built from the reg_search_item layout, inflating only
 * when no recycled row is given and caching the five TextViews in a Holder kept as the row's tag.
 * Each row shows the hospital name, a grade label derived from hospitalLevel, and the prefixed
 * address and phone, while the degree field is hidden.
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
import com.belredor.baihui.model.HospitalModel;

import java.util.ArrayList;

public class AskSearchHospitalAdapter extends BaseAdapter {

	private ArrayList<HospitalModel> list;//返回的数据
	private LayoutInflater li;
	
	public AskSearchHospitalAdapter(Context context, ArrayList<HospitalModel> list) {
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
		Holder holder;
		// Inflates with a null parent, which the lint suppression above allows; the Holder then
		// saves the five lookups for every later reuse of this row.
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.reg_search_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDegree = (TextView) convertView.findViewById(R.id.tv_degree);
			holder.tvJob = (TextView) convertView.findViewById(R.id.tv_job);
			holder.tvBelong = (TextView) convertView.findViewById(R.id.tv_belong);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HospitalModel m = list.get(position);
		holder.tvName.setText(m.hospitalName);
		// "1" gives 一甲 and "2" gives 二甲; any other value, including null because equals is called
		// on the literal, falls through to 三甲.
		if("1".equals(m.hospitalLevel)) {
			holder.tvJob.setText("一甲");
		} else if("2".equals(m.hospitalLevel)) {
			holder.tvJob.setText("二甲");
		} else {
			holder.tvJob.setText("三甲");
		}
		// Set on every bind, so a recycled row never shows the degree field.
		holder.tvDegree.setVisibility(View.GONE);
		holder.tvBelong.setText("地址：" + m.hospitalAddr);
		holder.tvPhone.setText("电话：" + m.hospitalTel);
		
		return convertView;
	}

	static class Holder {
		private TextView tvName, tvDegree, tvJob, tvBelong, tvPhone;
	}
	
}
