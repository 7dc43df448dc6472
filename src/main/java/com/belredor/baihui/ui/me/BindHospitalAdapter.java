/*
 * Shows each HospitalModel's hospitalName in the shared text row, passing no list to the parent
 * and overriding getCount and getText instead.
 */
package com.belredor.baihui.ui.me;

import android.content.Context;

import com.belredor.baihui.model.HospitalModel;

import java.util.ArrayList;

/**
 * 选择医院列表
 */
public class BindHospitalAdapter extends BindTypeAdapter {

	private ArrayList<HospitalModel> models;

	public BindHospitalAdapter(Context context, ArrayList<HospitalModel> list) {
		super(context, null);
		models = list;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	protected String getText(int position) {
		return models.get(position).hospitalName;
	}

}
