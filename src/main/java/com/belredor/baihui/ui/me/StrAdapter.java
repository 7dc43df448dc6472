/*
 * Text list whose selected row is the public index field, starting at 0, which is returned to the
 * parent adapter through getSelect.
 */
package com.belredor.baihui.ui.me;

import android.content.Context;

import com.belredor.baihui.ui.ask.AskSearchSelectAdapter;

/**
 * 文字选择列表，index为选中项
 */
public class StrAdapter extends AskSearchSelectAdapter {

	public int index;

	public StrAdapter(Context context, String[] list) {
		super(context, list);
	}

	@Override
	protected int getSelect() {
		return index;
	}

}
