/*
 * Builds three ready-made dialogs on one base. create returns a title-less Dialog holding the
 * given layout. Each public method then wires that layout's views to the caller's listener and
 * shows the dialog before returning it. The returned Dialog is what the listener uses to dismiss
 * it.
 */
package com.belredor.baihui.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.baihui.R;

/**
 * 常用对话框，创建后即显示；点击交给调用者处理（包括关闭）
 */
public class DialogUtil {

	/**
	 * 列表选择框：标题 tv_type，列表 common_lv
	 */
	public Dialog typeDialog(Context context, AdapterView.OnItemClickListener listener, BaseAdapter adapter) {
		Dialog dialog = create(context, R.layout.dialog_type);
		ListView lv = (ListView) dialog.findViewById(R.id.common_lv);
		lv.setAdapter(adapter);
		// Clicked positions are those of the passed adapter.
		lv.setOnItemClickListener(listener);
		dialog.show();
		return dialog;
	}

	/**
	 * 确认框：message 为内容，cancelText 为空时取消按钮显示“取消”
	 */
	public Dialog sureDialog(Context context, String message, String cancelText, View.OnClickListener listener) {
		Dialog dialog = create(context, R.layout.dialog_sure);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_tv_title);
		TextView tvSure = (TextView) dialog.findViewById(R.id.dialog_tv_sure);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.dialog_tv_cancel);
		// The message goes into the dialog_tv_title view; the dialog has no separate body text.
		tvTitle.setText(message);
		tvSure.setText("确定");
		tvCancel.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
		tvSure.setOnClickListener(listener);
		// Both buttons share one listener, which must tell them apart by v.getId() against
		// dialog_tv_sure and dialog_tv_cancel.
		tvCancel.setOnClickListener(listener);
		dialog.show();
		return dialog;
	}

	/**
	 * 选图框：拍照、从相册选择、取消
	 */
	public Dialog picDialog(Context context, View.OnClickListener listener) {
		Dialog dialog = create(context, R.layout.dialog_pic);
		dialog.findViewById(R.id.dialog_public_tv_camera).setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_public_tv_album).setOnClickListener(listener);
		// Same pattern: the three choices share one listener and are told apart by view id.
		dialog.findViewById(R.id.dialog_public_tv_cancel).setOnClickListener(listener);
		dialog.show();
		return dialog;
	}

	private Dialog create(Context context, int layoutResId) {
		Dialog dialog = new Dialog(context);
		// This must run before setContentView, because Android rejects window features requested
		// after content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutResId);
		return dialog;
	}
}
