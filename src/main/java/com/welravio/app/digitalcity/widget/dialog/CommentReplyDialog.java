/*
 * Bottom-anchored, full-width input dialog that shows the soft keyboard when it opens. The send
 * button hands the typed text to an optional OnReplyListener.
 */
package com.welravio.app.digitalcity.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.welravio.app.digitalcity.R;

/**
 * 底部弹出的评论/回复输入框, 发送后清空并关闭
 */
public class CommentReplyDialog extends Dialog {

	public interface OnReplyListener {
		void onReply(String content);
	}

	private final EditText input;
	private OnReplyListener listener;

	public CommentReplyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_comment_reply);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		input = (EditText) findViewById(R.id.dialog_comment_input);
		findViewById(R.id.dialog_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before the field is cleared, so the listener still gets it.
				// Empty text is passed on as well, and the next opening starts blank.
				String content = input.getText().toString();
				dismiss();
				input.setText("");
				if (listener != null) {
					listener.onReply(content);
				}
			}
		});
	}

	public void setOnReplyListener(OnReplyListener listener) {
		this.listener = listener;
	}

	/**
	 * Changes only the hint; any text already typed stays.
	 */
	public void setReplyHint(String hint) {
		input.setHint(hint);
	}
}
