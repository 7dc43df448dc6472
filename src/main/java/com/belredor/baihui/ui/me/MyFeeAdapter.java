/*
 * Binds each OrderModel to a fee row showing hospital, amount, department and one time value,
 * reusing rows through a Holder stored as the view tag.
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
import com.belredor.baihui.model.OrderModel;

import java.util.ArrayList;

/**
 * 我的缴费列表
 */
public class MyFeeAdapter extends BaseAdapter {

	private ArrayList<OrderModel> list;
	private LayoutInflater li;

	public MyFeeAdapter(Context context, ArrayList<OrderModel> list) {
		this.list = list;
		li = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position as an Integer rather than the OrderModel.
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
		// A new row is inflated only when no recycled view is offered; the holder caches its four
		// TextViews so later binds skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.my_fee_item, null);
			holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.tvFee = (TextView) convertView.findViewById(R.id.tv_fee);
			holder.tvDept = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		OrderModel model = list.get(position);
		holder.tvHospital.setText(model.hospitalName);
		holder.tvFee.setText(model.orderAmount);
		holder.tvDept.setText(model.deptName);
		// Pay time wins when present; an order with a null payTime shows its order time instead. A
		// non-null but empty payTime is still used and shows as blank text.
		if (model.payTime != null) {
			holder.tvTime.setText(model.payTime);
		} else {
			holder.tvTime.setText(model.orderTime);
		}
		return convertView;
	}

	static class Holder {
		private TextView tvHospital, tvFee, tvDept, tvTime;
	}

}
