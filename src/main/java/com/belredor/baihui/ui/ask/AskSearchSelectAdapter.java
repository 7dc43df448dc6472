/*
 * Lists fixed strings in common_text_item rows, coloring the row whose position equals getSelect
 * with the base color and all others with the grey color.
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

/**
 * 文字选择列表，选中项高亮
 */
public class AskSearchSelectAdapter extends BaseAdapter {

	private String[] list;
	private LayoutInflater li;
	private int colorBase, color99;
	/**
	 * Set by the caller; the change shows after the adapter is notified, and a value outside the
	 * list highlights nothing.
	 */
	public int type; // 选中项

	public AskSearchSelectAdapter(Context context, String[] list) {
		this.list = list;
		li = LayoutInflater.from(context);
		colorBase = context.getResources().getColor(R.color.color_base);
		color99 = context.getResources().getColor(R.color.color_999999);
	}

	/**
	 * 选中项位置
	 */
	protected int getSelect() {
		// Subclasses can override this to choose the highlight another way; getView calls it for
		// every row.
		return type;
	}

	@Override
	public int getCount() {
		return list.length;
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
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.common_text_item, null);
			holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvText.setText(list[position]);
		// Setting the color on every bind keeps recycled rows from keeping an old highlight.
		holder.tvText.setTextColor(position == getSelect() ? colorBase : color99);
		return convertView;
	}

	static class Holder {
		private TextView tvText;
	}

}
