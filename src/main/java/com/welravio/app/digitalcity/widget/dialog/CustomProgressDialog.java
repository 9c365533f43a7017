/*
 * Untitled dialog with a spinner and a message that can be changed while it shows. Touches outside
 * the dialog do not cancel it.
 */
package com.welravio.app.digitalcity.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

/**
 * 上传进度对话框: 转圈 + 可更新的文字
 */
public class CustomProgressDialog extends Dialog {

	private final TextView message;

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_progress);
		setCanceledOnTouchOutside(false);
		message = (TextView) findViewById(R.id.dialog_progress_message);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setWidth(int width) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Takes a width in pixels or a LayoutParams constant such as MATCH_PARENT, and writes it
		// back to the window attributes at once.
		lp.width = width;
		getWindow().setAttributes(lp);
	}
}
