/*
 * Shows a short, centered toast built from the toast_view layout with an icon and a message. The
 * overload taking a resource id resolves the string and delegates.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.app.digitalcity.R;

/**
 * 带图标的提示
 */
public class ToastUtils {

	public static void showToast(Context context, int message, int icon) {
		showToast(context, context.getString(message), icon);
	}

	public static void showToast(Context context, String message, int icon) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(icon);
		((TextView) view.findViewById(R.id.toast_text)).setText(message);
		// The Toast is created on the application context, while the layout is inflated with the
		// caller's context. Every call makes a new Toast.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
