/*
 * Feeds a two-level expandable list. Each ReportModel is a group headed by its date, and the
 * OrderModels in its list field are that group's children. Groups and children use different
 * layouts and separate holder classes. ExpandableListView passes each method only recycled views
 * of its own kind, so the casts to CHolder and GHolder hold. Counts are read live from the list,
 * so callers change the list and then notify the adapter.
 */
package com.belredor.baihui.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.model.OrderModel;
import com.belredor.baihui.model.ReportModel;

import java.util.List;

/**
 * 我的报告，按日期分组
 */
public class MyReportAdapter extends BaseExpandableListAdapter {

	private LayoutInflater li;
	private List<ReportModel> list;

	public MyReportAdapter(Context context, List<ReportModel> list) {
		li = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the OrderModel itself, whereas getChildId gives only the child's position within
		// its group.
		return list.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View cv, ViewGroup parent) {
		CHolder holder;
		if (cv == null) {
			holder = new CHolder();
			// Shares the order row layout; here tv_name carries the doctor's name and tv_time
			// carries wordDate.
			cv = li.inflate(R.layout.my_order_item, null);
			holder.tvHospital = (TextView) cv.findViewById(R.id.tv_hospital);
			holder.tvTime = (TextView) cv.findViewById(R.id.tv_time);
			holder.tvDept = (TextView) cv.findViewById(R.id.tv_dept);
			holder.tvDoctor = (TextView) cv.findViewById(R.id.tv_name);
			cv.setTag(holder);
		} else {
			holder = (CHolder) cv.getTag();
		}

		OrderModel model = list.get(groupPosition).list.get(childPosition);
		holder.tvHospital.setText(model.hospitalName);
		holder.tvTime.setText(model.wordDate);
		holder.tvDept.setText(model.deptName);
		holder.tvDoctor.setText(model.doctorName);

		return cv;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		GHolder holder;
		if (view == null) {
			holder = new GHolder();
			view = li.inflate(R.layout.my_report_group, null);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			view.setTag(holder);
		} else {
			holder = (GHolder) view.getTag();
		}

		holder.tvDate.setText(list.get(groupPosition).date);

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions within their own level, so the same child id appears in different
		// groups.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the list's child click events to reach a listener.
		return true;
	}

	static class CHolder {
		private TextView tvHospital, tvTime, tvDept, tvDoctor;
	}

	static class GHolder {
		private TextView tvDate;
	}

}
