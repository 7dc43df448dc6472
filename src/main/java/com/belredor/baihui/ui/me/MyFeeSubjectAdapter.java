/*
 * Binds each SubjectModel to a row with its subject name and fee. The name is colored color_base
 * when select is true and color_999999 when it is false. This adapter never changes select; the
 * code that owns the list sets it and then refreshes.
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
import com.belredor.baihui.model.SubjectModel;

import java.util.ArrayList;

/**
 * 费用项目列表，选中项高亮
 */
public class MyFeeSubjectAdapter extends BaseAdapter {

	private ArrayList<SubjectModel> list;
	private LayoutInflater li;
	/**
	 * Looked up once here, so binding a row needs no resource lookups.
	 */
	private int colorBase, color99;

	public MyFeeSubjectAdapter(Context context, ArrayList<SubjectModel> list) {
		this.list = list;
		li = LayoutInflater.from(context);
		colorBase = context.getResources().getColor(R.color.color_base);
		color99 = context.getResources().getColor(R.color.color_999999);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SubjectModel.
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
			convertView = li.inflate(R.layout.my_fee_subject_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvFee = (TextView) convertView.findViewById(R.id.tv_fee);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SubjectModel model = list.get(position);
		holder.tvName.setText(model.subject);
		// Set on every bind so recycled rows never keep a stale highlight.
		holder.tvName.setTextColor(model.select ? colorBase : color99);
		holder.tvFee.setText(model.fee);
		return convertView;
	}

	static class Holder {
		private TextView tvName, tvFee;
	}

}
