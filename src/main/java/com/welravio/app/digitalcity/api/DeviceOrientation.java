/*
 * Reads a device-type integer from resources once and uses it to fix an activity's orientation:
 * portrait when the value is 0, sensor-driven otherwise. init must run before getInstance, which
 * throws IllegalStateException until then.
 */
package com.welravio.app.digitalcity.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.welravio.app.digitalcity.R;

public class DeviceOrientation {

	// =================
	// = 单例模式
	// =================

	private static DeviceOrientation instance;

	private DeviceOrientation(Context context) {
		deviceType = context.getApplicationContext().getResources()
				.getInteger(R.integer.d_current_device_type);
	}

	/**
	 * Later calls are ignored, so the first context given decides the device type for the rest of
	 * the process.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new DeviceOrientation(context);
		}
	}

	public static DeviceOrientation getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Please create an instance first.");
		}
		return instance;
	}

	// ==========
	// = 细节
	// ==========

	private final int deviceType;
	
	public boolean isPhone() {
		return deviceType == 0;
	}

	/**
	 * 根据机型限制屏幕方向
	 */
	public void applyOrientation(Activity context) {
		int o;
		if (isPhone()) {
			o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			o = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		context.setRequestedOrientation(o);
	}
}
