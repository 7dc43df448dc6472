/*
 * Shows strings in recycled common_text_item rows; getView asks getText for each row's text, so
 * subclasses can pass a null list and supply their own getCount and getText.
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

import java.util.List;

/**
 * 文字列表
 */
public class BindTypeAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater li;

	public BindTypeAdapter(Context context, List<String> list) {
		this.list = list;
		li = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string.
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
		// Inflated only without a recycled row; the Holder in the tag keeps the TextView lookup.
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.common_text_item, null);
			holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvText.setText(getText(position));
		return convertView;
	}

	/**
	 * Default source of row text; subclasses that pass no list must override it along with
	 * getCount.
	 */
	protected String getText(int position) {
		return list.get(position);
	}

	static class Holder {
		private TextView tvText;
	}

}
