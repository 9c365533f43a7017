/*
 * Runs a repeating callback on the looper of the thread that creates the instance. startUpdate
 * posts one message, the handler calls onUpdate, and a non-negative return value schedules the
 * next call after that many milliseconds, while a negative value ends the chain.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;

/**
 * 基于Handler实现的定时器基类<br>
 * 继承这个类并重写{@link #onUpdate()}方法, 即可构建一个简单的定时器.<br>
 * 这个定时器会在创建它的线程中被触发.<br>
 */
public abstract class HandlerTimer {

    public static final long INTERVAL_NONE = -1;

    private static final int MESSAGE = 1;

    /**
     * Picks the shorter of two intervals, where a negative value means none. For example (100, 40)
     * gives 40, (100, -1) gives 100, and (-1, 40) gives 40; two negatives return the second.
     */
    public static long chooseInterval(final long interval1, final long interval2) {
        return interval1 >= 0 ? (interval2 < 0 ? interval1 : Math.min(interval1, interval2)) : interval2;
    }

    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(final Message msg) {
            boolean result = true;
            switch (msg.what) {

            case MESSAGE: {
                final long interval = onUpdate();
                if (interval >= 0) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE, interval);
                }
                break;
            }

            default:
                result = false;
                break;
            }
            return result;
        }
    });

    public void startUpdate() {
        // Clearing first drops any pending tick, so two starts in a row leave one chain rather
        // than two.
        stopUpdate();
        mHandler.sendEmptyMessage(MESSAGE);
    }

    public void stopUpdate() {
        mHandler.removeMessages(MESSAGE);
    }

    /**
     * True only while a tick is queued; inside onUpdate the message is already being handled, so
     * this can report false there.
     */
    public boolean isUpdating() {
        return mHandler.hasMessages(MESSAGE);
    }

    protected abstract long onUpdate();
}
