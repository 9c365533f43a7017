/*
 * Dialog with an optional title, a list fed by the caller's adapter, and an optional cancel-style
 * button, assembled by the nested Builder. The Builder only stores settings. create builds a new
 * dialog on each call and hides the title or the button when its resource id was never set.
 */
package com.welravio.app.digitalcity.widget.dialog;

import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

/**
 * 标题 + 选项列表 + 取消按钮的对话框
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);
	}

	public static class Builder {
		private final Context context;
		private int title;
		private ListAdapter adapter;
		private AdapterView.OnItemClickListener itemClickListener;
		private int negativeText;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			return this;
		}

		public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			this.itemClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CommonDialog create() {
			final CommonDialog dialog = new CommonDialog(context);
			TextView titleView = (TextView) dialog.findViewById(R.id.dialog_common_title);
			// Zero means no title was set, because resource ids are never 0.
			if (title != 0) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			ListView listView = (ListView) dialog.findViewById(R.id.dialog_common_list);
			listView.setAdapter(adapter);
			// The list's click listener does not dismiss the dialog; that is left to the listener.
			listView.setOnItemClickListener(itemClickListener);
			Button negative = (Button) dialog.findViewById(R.id.dialog_common_negative);
			if (negativeText != 0) {
				negative.setText(negativeText);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener receives the dialog and BUTTON_NEGATIVE. Nothing here
						// dismisses the dialog, so the listener must do so if needed. A button
						// with text but no listener does nothing when clicked.
						if (negativeListener != null) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else {
				negative.setVisibility(View.GONE);
			}
			return dialog;
		}
	}
}
