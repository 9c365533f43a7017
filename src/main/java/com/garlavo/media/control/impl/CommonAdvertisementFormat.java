/*
 * Formats the advertisement counter and remaining time as text for the advertisement controller.
 * Both outputs go through one Formatter that writes into a reused StringBuilder using Locale.US.
 * Each call clears the builder and returns a String copy, so an earlier result is not changed by
 * later calls.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.AdvertisementController;

import java.util.Formatter;
import java.util.Locale;

public class CommonAdvertisementFormat implements AdvertisementController.AdvertisementFormat {

    /**
     * Returned when there is at most one ad, so a single ad shows no counter text.
     */
    private static final CharSequence COUNTER_NONE = "";

    private final StringBuilder mStringBuilder;
    private final Formatter mFormatter;
    private String mCounterFormat;
    private String mRemainingFormat;

    public CommonAdvertisementFormat() {
        // Defaults give counter text such as "AD 2 : 3" and remaining text such as ":05".
        this("AD %d : %d", ":%02d");
    }

    public CommonAdvertisementFormat(String counterFormat, String remainingFormat) {
        mStringBuilder = new StringBuilder();
        // A fixed Locale.US keeps digit rendering the same whatever the device locale is.
        mFormatter = new Formatter(mStringBuilder, Locale.US);
        setCounterFormat(counterFormat);
        setRemainingFormat(remainingFormat);
    }

    public void setCounterFormat(String format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mCounterFormat = format;
    }

    public void setRemainingFormat(String format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mRemainingFormat = format;
    }

    @Override
    public CharSequence formatCounter(int currentIndex, int count) {
        // Count 1 gives COUNTER_NONE; count 3 with index 2 gives "AD 2 : 3".
        return count > 1 ? format(mCounterFormat, currentIndex, count) : COUNTER_NONE;
    }

    @Override
    public CharSequence formatRemaining(long remaining) {
        // Adding 500 before the integer division rounds milliseconds to the nearest second: 2499
        // gives 2999/1000 = 2, and 2500 gives 3000/1000 = 3, which renders as ":03".
        final int time = (int) (Math.abs(500 + remaining) / 1000);
        return format(mRemainingFormat, time);
    }

    private CharSequence format(String format, Object... args) {
        final StringBuilder builder = mStringBuilder;
        // The builder is cleared first; otherwise the Formatter would append to the previous
        // result.
        builder.setLength(0);
        mFormatter.format(format, args);
        return builder.toString();
    }
}
