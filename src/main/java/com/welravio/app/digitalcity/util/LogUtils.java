/*
 * Sends debug and error messages to the Android log under the one shared tag DigitalCity.
 */
package com.welravio.app.digitalcity.util;

import android.util.Log;

/**
 * 调试日志工具类
 * 
 */
public class LogUtils {
    public static void logDebug(String info) {
        Log.d("DigitalCity", info);
    }

    public static void logError(String info) {
        Log.e("DigitalCity", info);
    }

}
