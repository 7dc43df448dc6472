/*
 * Adapts the activity's shared SparseArray of order lists to an expandable list. Each key is a
 * group whose header shows a fixed label and its count from groupNum, and each OrderModel becomes
 * a child row with status, short date, doctor, department and hospital. Rows are reused through
 * holder objects stored as the view tag. The adapter reads the array it was given, so the activity
 * fills those lists and sets groupNum before calling notifyDataSetChanged.
 */
package com.belredor.baihui.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belredor.baihui.R;
import com.belredor.baihui.model.OrderModel;

import java.util.ArrayList;

public class MyRegAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater li;
	/**
	 * Labels and counts are indexed by group position, so sarr can hold at most four keys, one per
	 * label.
	 */
	private String[] groupStr = {"未就诊", "已就诊", "已取消", "已爽约"};
	/**
	 * Public and written by the activity; headers show these values, not getChildrenCount.
	 */
	public int[] groupNum = new int[4];
	private SparseArray<ArrayList<OrderModel>> sarr;
	
	public MyRegAdapter(Context context, SparseArray<ArrayList<OrderModel>> sarr) {
		li = LayoutInflater.from(context);
		this.sarr = sarr;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return sarr.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CHolder holder;
		if (convertView == null) {
			holder = new CHolder();
			convertView = li.inflate(R.layout.my_reg_child, null);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvDoctor = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDegree = (TextView) convertView.findViewById(R.id.tv_degree);
			holder.tvDept = (TextView) convertView.findViewById(R.id.tv_job);
			holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			
			convertView.setTag(holder);
		}else {
			holder = (CHolder) convertView.getTag();
		}
		
		OrderModel model = sarr.get(groupPosition).get(childPosition);
		
		// CANCEL and WAIT each get their own label; every other state, including PAID and WATCH,
		// shares the third label.
		if ("CANCEL".equals(model.orderState)) {
			holder.tvStatus.setText("已关闭");
		}else if ("WAIT".equals(model.orderState)) {
			holder.tvStatus.setText("待支付");
		}else {
			holder.tvStatus.setText("支付成功");
		}
		
		// For a value longer than 10 characters, characters 5 to 9 are shown, so YYYY-MM-DD hh:mm
		// gives MM-DD; shorter or null values are shown as they are and tvDate is cleared.
		if (model.wordDate != null && model.wordDate.length() > 10) {
			String date = model.wordDate.substring(5, 10);
			holder.tvTime.setText(date);
		}else {
			holder.tvTime.setText(model.wordDate);
			holder.tvDate.setText("");
		}
		
		holder.tvDoctor.setText(model.doctorName);
		// The degree field is always hidden in this list.
		holder.tvDegree.setVisibility(View.GONE);
		holder.tvDept.setText(model.deptName);
		holder.tvHospital.setText(model.hospitalName);
		
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GHolder holder;
		if (convertView == null) {
			holder = new GHolder();
			convertView = li.inflate(R.layout.my_reg_group, null);
			holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		}else {
			holder = (GHolder) convertView.getTag();
		}
		
		String model = groupStr[groupPosition];
		
		holder.tvText.setText(model + " (" + groupNum[groupPosition] + ")");
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return sarr.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sarr.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return sarr.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	
	static class CHolder{
		
		private TextView tvStatus, tvTime, tvDate, tvDoctor, tvDegree, tvDept, tvHospital;
		
	}
	
	static class GHolder{
		
		private TextView tvText;
		
	}
	
}
