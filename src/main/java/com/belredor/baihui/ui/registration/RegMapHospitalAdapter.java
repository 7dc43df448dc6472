/*
 * Adds nothing to AskSearchHospitalAdapter; it only forwards the context and hospital list, so map
 * results render exactly like search results.
 */
package com.belredor.baihui.ui.registration;

import android.content.Context;

import com.belredor.baihui.model.HospitalModel;
import com.belredor.baihui.ui.ask.AskSearchHospitalAdapter;

import java.util.ArrayList;

/**
 * 地图搜索医院结果，与咨询搜索医院列表相同
 */
public class RegMapHospitalAdapter extends AskSearchHospitalAdapter {

	public RegMapHospitalAdapter(Context context, ArrayList<HospitalModel> list) {
		super(context, list);
	}

}
