/*
 * Keeps one reusable centered toast that shows a progress bar and a percentage. Each showProgress
 * call updates it and shows it again.
 */
package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.app.digitalcity.R;

/**
 * 手势调节时显示音量(0-100)的提示
 */
public class VolumnToast {

	private final Toast toast;
	private final ProgressBar progressBar;
	private final TextView text;

	public VolumnToast(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_volumn, null);
		progressBar = (ProgressBar) view.findViewById(R.id.volumn_progress);
		text = (TextView) view.findViewById(R.id.volumn_text);
		toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	public void showProgress(float percent) {
		// Rounds, then clamps to 0..100: 104.6 becomes 100, -3 becomes 0 and 42.4 becomes 42.
		int value = Math.max(0, Math.min(100, Math.round(percent)));
		progressBar.setProgress(value);
		text.setText(value + "%");
		toast.show();
	}
}
