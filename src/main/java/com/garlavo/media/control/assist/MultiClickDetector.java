/*
 * Groups rapid clicks into one multi-click sequence. The first onClick starts the sequence, every
 * onClick reports a single click and restarts a timer of the platform double-tap timeout, and if
 * no click arrives within that time the sequence finishes. cancel ends a running sequence early
 * without the finish callback. Callbacks run on the looper of the thread that created the
 * instance.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

/**
 * 用于创建多连击手势
 * 使用方法
 * <li>创建多连击对象时实现其抽象方法</li><br>
 * <li>每次点击触发{@link #onClick(int)} 并透传点击中参数</li>
 */
public abstract class MultiClickDetector {

    private final static int TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private final static int MSG_TIMEOUT = 1;

    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(final Message msg) {
            boolean result = true;
            switch (msg.what) {
            case MSG_TIMEOUT: {
                mStarted = false;
                onFinishMultiClick();
                break;
            }

            default:
                result = false;
                break;
            }
            return result;
        }
    });

    private boolean mStarted;

    public final void onClick(final int id) {
        if (!mStarted) {
            mStarted = true;
            onStartMultiClick();
        }

        onSingleClick(id);

        final Handler h = mHandler;
        // Removing before posting keeps one pending timeout, so each click extends the window.
        h.removeMessages(MSG_TIMEOUT);
        h.sendMessageDelayed(h.obtainMessage(MSG_TIMEOUT), TIMEOUT);
    }

    public final void cancel() {
        if (mStarted) {
            mStarted = false;
            mHandler.removeMessages(MSG_TIMEOUT);
            onCancelMultiClick();
        }
    }

    protected abstract void onCancelMultiClick();

    protected abstract void onFinishMultiClick();

    protected abstract void onSingleClick(final int id);

    protected abstract void onStartMultiClick();
}
