/*
 * Makes the status bar translucent so the window draws beneath it. Optionally it fills that area
 * with a colored bar inserted at the top of a root LinearLayout.
 */
package com.welravio.app.digitalcity.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 沉浸式状态栏
 */
public class StatusBarUtil {

	/**
	 * 状态栏透明, 并在root顶部加一条状态栏高度的color色块
	 */
	public static void setStatusBarColor(Activity activity, LinearLayout root, int color) {
		apply(activity);
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The height comes from the platform's status_bar_height dimension. If that resource is
		// not found, the bar is 0 pixels tall.
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		View bar = new View(activity);
		bar.setBackgroundColor(color);
		root.addView(bar, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * 状态栏透明, 内容延伸到状态栏下
	 */
	public static void apply(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
