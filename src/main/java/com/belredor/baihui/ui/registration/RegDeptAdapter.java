/*
 * Binds DeptModel rows into a single-text layout in one of two modes set by type. Mode 0 shows the
 * department name. Any other value shows the parent department name and colors it by selection.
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
import com.belredor.baihui.model.DeptModel;

import java.util.ArrayList;

/**
 * 科室列表
 */
public class RegDeptAdapter extends BaseAdapter {

	private ArrayList<DeptModel> list;
	private LayoutInflater li;
	private int type; // 0 科室，1 左侧上级科室（选中项高亮）
	private int colorBase, color99;

	public RegDeptAdapter(Context context, ArrayList<DeptModel> list, int type) {
		this.list = list;
		li = LayoutInflater.from(context);
		this.type = type;
		colorBase = context.getResources().getColor(R.color.color_base);
		color99 = context.getResources().getColor(R.color.color_999999);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the DeptModel.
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
			convertView = li.inflate(R.layout.common_text_item, null);
			holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DeptModel model = list.get(position);
		// In mode 0 no text color is set, so rows keep the layout's own color.
		if (type == 0) {
			holder.tvText.setText(model.deptName);
		} else {
			holder.tvText.setText(model.parentName);
			// Colored on every bind, so a recycled row never keeps an old highlight. For example,
			// the model with select true gets color_base and all the others get color_999999.
			holder.tvText.setTextColor(model.select ? colorBase : color99);
		}
		return convertView;
	}

	static class Holder {
		private TextView tvText;
	}

}
