/*
 * Formats media times as h:mm:ss text using one reusable StringBuilder and a Formatter pinned to
 * Locale.US, with placeholder text for missing and live values and a one-entry cache for the last
 * duration.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.VideoController;

import java.util.Formatter;
import java.util.Locale;

public class CommonMediaTimeFormat implements VideoController.MediaTimeFormat {

    private final StringBuilder mStringBuilder;
    private final Formatter mFormatter;

    private long mLastDuration;
    private String mLastDurationResult;


    public CommonMediaTimeFormat() {
        StringBuilder sb = new StringBuilder();
        mStringBuilder = sb;
        mFormatter = new Formatter(sb, Locale.US);
    }

    @Override
    public CharSequence formatNone() {
        return "--:--:--";
    }

    @Override
    public CharSequence formatDuration(long duration, boolean live) {
        CharSequence result;
        if (live) {
            result = "LIVE";
        } else if (duration <= 0) {
            result = formatNone();
        } else {
            // Caches only the most recent duration, so repeated calls with the same value return
            // the same String without formatting again.
            if (mLastDurationResult == null || mLastDuration != duration) {
                result = format(duration, false);
                mLastDuration = duration;
                mLastDurationResult = (String) result;
            } else {
                result = mLastDurationResult;
            }
        }
        return result;
    }

    @Override
    public CharSequence formatPosition(long position, boolean live) {
        // For live streams, positions after zero are clamped to 0, and the live flag adds a
        // leading minus.
        if (live && position > 0) {
            position = 0;
        }
        return format(position, live);
    }

    private String format(long position, boolean live) {
        // Rounds to the nearest second and drops the sign: 3,725,400 ms gives 3725 s, shown as
        // 1:02:05, and 1,499 ms gives 0:00:01.
        int totalSeconds = (int) ((Math.abs(position) + 500) / 1000);
        int hour = totalSeconds / 3600;
        int minute = totalSeconds / 60 % 60;
        int second = totalSeconds % 60;
        StringBuilder sb = mStringBuilder;
        sb.setLength(0);
        if (live) {
            sb.append("-");
        }
        mFormatter.format("%d:%02d:%02d", hour, minute, second);
        return sb.toString();
    }

}
