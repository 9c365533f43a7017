/*
 * Static logging front end that sends messages to a pluggable MediaLogger only when one is set and
 * reports itself enabled. A separate debugging flag is kept here and also passed on to
 * MediaPlayerManager. Every static method is synchronized on the class, so swapping the logger and
 * logging a message cannot interleave.
 */
package com.garlavo.media.control;

import android.util.Log;

public class MediaLog {

    /**
     * Null means logging is off, and i, d and e then do nothing.
     */
    private static MediaLogger sLogger;
    private static boolean sDebugging;

    private MediaLog() {
    }

    public static synchronized void setLogger(MediaLogger logger) {
        sLogger = logger;
    }

    /**
     * The flag is forwarded to MediaPlayerManager while the class lock is held.
     */
    public static synchronized void setDebugging(boolean debugging) {
        sDebugging = debugging;
        MediaPlayerManager.setDebugging(debugging);
    }

    public static synchronized boolean isDebugging() {
        return sDebugging;
    }

    public static synchronized boolean isLoggingEnabled() {
        return sLogger != null && sLogger.isEnabled();
    }

    /**
     * msg.toString() runs only when logging is enabled, so a null msg throws NullPointerException
     * only in that case.
     */
    public static synchronized void i(String tag, CharSequence msg) {
        if (isLoggingEnabled()) {
            sLogger.i(tag, msg.toString());
        }
    }

    public static synchronized void d(String tag, CharSequence msg) {
        if (isLoggingEnabled()) {
            sLogger.d(tag, msg.toString());
        }
    }

    public static synchronized void e(String tag, CharSequence msg) {
        if (isLoggingEnabled()) {
            sLogger.e(tag, msg.toString());
        }
    }

    public interface MediaLogger {
        boolean isEnabled();

        void i(String tag, CharSequence msg);

        void d(String tag, CharSequence msg);

        void e(String tag, CharSequence msg);
    }

    /**
     * Always enabled; a tag given to the constructor overrides the tag of each call, so one built
     * with "Player" logs i("Seek", m) under "Player", while a null tag keeps the tag of each call.
     */
    public static class DefaultMediaLogger implements MediaLogger {

        private final String mTag;

        public DefaultMediaLogger(String tag) {
            mTag = tag;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void i(String tag, CharSequence msg) {
            Log.i(mTag != null ? mTag : tag, msg.toString());
        }

        @Override
        public void d(String tag, CharSequence msg) {
            Log.d(mTag != null ? mTag : tag, msg.toString());
        }

        @Override
        public void e(String tag, CharSequence msg) {
            Log.e(mTag != null ? mTag : tag, msg.toString());
        }
    }
}
