/*
 * Feeds an ExpandableListView from a list of MyAskModel groups, each holding its AskModel children
 * in its own public list field. Group and child counts and lookups all read straight through to
 * the list passed to the constructor, so the adapter shares that list with its caller. Row views
 * are inflated once and reused through small holder objects kept in each view's tag.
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
import com.belredor.baihui.model.AskModel;
import com.belredor.baihui.model.MyAskModel;

import java.util.List;

public class MyAskAdapter extends BaseExpandableListAdapter {

	private LayoutInflater li;
	/**
	 * Shared with the creating fragment, so changes made there are seen here without copying.
	 */
	private List<MyAskModel> list;
	
	public MyAskAdapter(Context context, List<MyAskModel> list) {
		li = LayoutInflater.from(context);
		this.list = list;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Index lookups throw IndexOutOfBoundsException for positions outside the group or its
		// children.
		return list.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, so an id names a slot, not a particular item.
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View cv, ViewGroup parent) {
		CHolder holder = null;
		// A null convertView means nothing can be recycled, so the row is inflated and its text
		// views are cached in a holder so later binds skip findViewById.
		if (cv == null) {
			holder = new CHolder();
			// Inflated without a parent, so attributes on the layout root that depend on a parent
			// are not applied.
			cv = li.inflate(R.layout.my_ask_child, null);
			holder.tvTime = (TextView) cv.findViewById(R.id.tv_time);
			holder.tvTitle = (TextView) cv.findViewById(R.id.tv_name);
			holder.tvDoctor = (TextView) cv.findViewById(R.id.tv_doctor);
			holder.tvDegree = (TextView) cv.findViewById(R.id.tv_degree);
			cv.setTag(holder);
		} else {
			// A recycled child row carries the CHolder set when it was first inflated above.
			holder = (CHolder) cv.getTag();
		}
		
		AskModel model = list.get(groupPosition).list.get(childPosition);
		
		return cv;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		GHolder holder = null;
		
		// Uses the same recycle pattern as child rows, with a GHolder in the tag.
		if (view == null) {
			holder = new GHolder();
			view = li.inflate(R.layout.my_ask_group, null);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.vLine = view.findViewById(R.id.v_line);
			view.setTag(holder);
		} else {
			holder = (GHolder) view.getTag();
		}
		
		MyAskModel model = list.get(groupPosition);
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children of a group are counted from that group's own list, so a group with an empty
		// list shows no children.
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
	
	static class CHolder {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvDoctor;
		private TextView tvDegree;
	}
	
	static class GHolder {
		private TextView tvDate;
		private View vLine;
	}

}
