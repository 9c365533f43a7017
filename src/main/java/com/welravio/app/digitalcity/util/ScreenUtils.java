/*
 * Static lookups of device and display facts: the Android ID, the screen width in pixels, the
 * display density, and whether external storage is mounted. It also holds one global flag.
 */
package com.welravio.app.digitalcity.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

/**
 * 屏幕与设备信息
 */
public class ScreenUtils {

	/** 禁止使用移动网络(设置页) */
	public static boolean mobileDataBlocked;

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Density is the dp-to-pixel factor: at 2.0, 10 dp spans 20 pixels.
	 */
	public static float getScale(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
