/*
 * Shows each BigDeptModel's bigDeptName in the shared text row; it passes no list to the parent
 * and instead overrides both getCount and getText.
 */
package com.belredor.baihui.ui.ask;

import android.content.Context;

import com.belredor.baihui.model.BigDeptModel;
import com.belredor.baihui.ui.me.BindTypeAdapter;

import java.util.ArrayList;

/**
 * 选择科室列表
 */
public class AskBigDeptAdapter extends BindTypeAdapter {

	private ArrayList<BigDeptModel> models;

	public AskBigDeptAdapter(Context context, ArrayList<BigDeptModel> list) {
		super(context, null);
		models = list;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	protected String getText(int position) {
		return models.get(position).bigDeptName;
	}

}
