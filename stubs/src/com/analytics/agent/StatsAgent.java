// Plain stand-in for the StatsAgent analytics SDK: page and session events are not recorded.
package com.analytics.agent;

import android.content.Context;

public class StatsAgent {
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
