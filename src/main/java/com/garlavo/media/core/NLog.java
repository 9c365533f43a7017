/*
 * Sends every message through one filter. The message level must share a bit with the mask set by
 * setLevel, and those bits then choose Android's error, warning or debug output, with error taking
 * precedence over warning.
 */
package com.garlavo.media.core;

import android.util.Log;

/**
 * NLog.java
 * <p/>
 * log of the player core; a message is written only when its level (DataType.LogLevel_*) is set.
 */
public class NLog {
    public static final String TAG = "NeuPlayer";

    private static int sLevel = DataType.LogLevel_All;

    private NLog() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void log(int level, String msg) {
        log(TAG, level, msg);
    }

    public static void log(String tag, int level, String msg) {
        // The test is a bitwise AND, so a mask of 0 silences all logging, and a message passes
        // when any one of its bits is in the mask.
        if ((sLevel & level) == 0) return;
        if ((level & DataType.LogLevel_Error) != 0) {
            Log.e(tag, msg);
        } else if ((level & DataType.LogLevel_Warning) != 0) {
            Log.w(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        log(tag, DataType.LogLevel_Debug, msg);
    }

    public static void w(String tag, String msg) {
        log(tag, DataType.LogLevel_Warning, msg);
    }

    public static void exception(Throwable e) {
        log(TAG, DataType.LogLevel_Error, Log.getStackTraceString(e));
    }
}
