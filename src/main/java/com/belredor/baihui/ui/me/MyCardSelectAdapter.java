/*
 * Binds each CardModel to a row that shows the owner name and card id. The name is tinted
 * color_base when select is set and color_999999 otherwise. Rows are recycled through a Holder
 * kept in the view's tag.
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
import com.belredor.baihui.model.CardModel;

import java.util.ArrayList;

/**
 * 就诊人列表，选中项高亮
 */
public class MyCardSelectAdapter extends BaseAdapter {

	private ArrayList<CardModel> list;
	private LayoutInflater li;
	/**
	 * Resolved once in the constructor, so getView only chooses between two ints.
	 */
	private int colorBase, color99;

	public MyCardSelectAdapter(Context context, ArrayList<CardModel> list) {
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
		// Returns the position boxed as an Integer, not the CardModel; MyCardActivity reads the
		// list itself.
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
			convertView = li.inflate(R.layout.my_card_select_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CardModel model = list.get(position);
		holder.tvName.setText(model.ownerName);
		// The color is set on every bind, so a recycled row never keeps the previous card's
		// highlight.
		holder.tvName.setTextColor(model.select ? colorBase : color99);
		holder.tvNumber.setText(model.cardId);
		return convertView;
	}

	static class Holder {
		private TextView tvName, tvNumber;
	}

}
