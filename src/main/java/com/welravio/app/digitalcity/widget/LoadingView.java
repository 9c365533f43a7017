/*
 * Overlay that inflates view_loading into itself and switches between hidden, loading, empty and
 * error states through setStatus.
 */
package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

/**
 * 盖在内容上的加载状态: 0 内容(隐藏), 1 加载中, 2 无内容, 3 网络错误
 */
public class LoadingView extends FrameLayout {

	private final View progress;
	private final TextView text;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_loading, this);
		progress = findViewById(R.id.loading_progress);
		text = (TextView) findViewById(R.id.loading_text);
	}

	public void setStatus(int status) {
		// Status 0 hides the whole overlay. Any other value shows it, and only 1 shows the
		// spinner.
		setVisibility(status == 0 ? View.GONE : View.VISIBLE);
		progress.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
		// Values outside 1 to 3 leave the text as it was. So 4 shows the overlay with the previous
		// message and no spinner.
		if (status == 1) {
			text.setText(R.string.loading_status_loading);
		} else if (status == 2) {
			text.setText(R.string.loading_status_empty);
		} else if (status == 3) {
			text.setText(R.string.loading_status_error);
		}
	}
}
