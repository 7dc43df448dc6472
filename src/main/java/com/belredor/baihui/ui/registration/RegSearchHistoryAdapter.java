/*
 * Forwards the context and keyword strings unchanged to BindTypeAdapter, so history keywords are
 * drawn exactly as that adapter draws strings.
 */
package com.belredor.baihui.ui.registration;

import android.content.Context;

import com.belredor.baihui.ui.me.BindTypeAdapter;

import java.util.List;

/**
 * 搜索历史关键字
 */
public class RegSearchHistoryAdapter extends BindTypeAdapter {

	public RegSearchHistoryAdapter(Context context, List<String> list) {
		super(context, list);
	}

}
