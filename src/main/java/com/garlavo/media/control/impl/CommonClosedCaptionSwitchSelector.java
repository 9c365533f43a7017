/*
 * Image button that switches captions between off (channel 0) and channel 1. A click while
 * captions are available asks the listener for the other channel and then updates its own state.
 * Player callbacks store availability and channel, and the checked look is applied through
 * VideoController.setChecked. The internal click listener is installed once, and a caller's
 * listener is chained after it.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.garlavo.media.control.VideoController;

/**
 * Simple closed caption selector as switch button. <br/>
 * This implementation will NOT notify
 * {@link VideoController.Selector.OnSelectorChangeListener}.
 */
public class CommonClosedCaptionSwitchSelector extends ImageButton implements VideoController.ClosedCaptionSelector {
    private View.OnClickListener mClickListener_Stub;
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (mHasClosedCaption) {
                OnClosedCaptionChangeListener listener = mOnClosedCaptionChangeListener;
                if (listener != null) {
                    // Checked (channel above 0) requests 0, unchecked requests 1; for example
                    // channel 2 is checked, so a click requests 0.
                    int channel = isChecked() ? 0 : 1;
                    listener.onClosedCaptionSelected(channel);

                    // Update state
                    resetClosedCaption(true, channel);
                }
            }

            // The caller's listener runs for every click, even when captions are unavailable.
            OnClickListener temp = mClickListener_Stub;
            if (temp != null) {
                temp.onClick(v);
            }
        }
    };

    private boolean mHasClosedCaption;
    private int mChannel;

    private OnClosedCaptionChangeListener mOnClosedCaptionChangeListener;

    public CommonClosedCaptionSwitchSelector(final Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonClosedCaptionSwitchSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        // Set default click listener.
        super.setOnClickListener(mOnClickListener);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Stored instead of replacing the internal listener installed at construction.
        mClickListener_Stub = listener;
    }

    /**
     * Left empty, so selector change events are never raised.
     */
    @Override
    public void setOnSelectorChangeListener(final OnSelectorChangeListener listener) {
    }

    @Override
    public void setOnClosedCaptionChangeListener(final OnClosedCaptionChangeListener listener) {
        mOnClosedCaptionChangeListener = listener;
    }

    @Override
    public void onReset() {
        resetClosedCaption(false, mChannel);
    }

    @Override
    public void onClosedCaptionDetected(final int channel) {
        resetClosedCaption(true, channel);
    }

    @Override
    public void onClosedCaptionSwitched(final int channel) {
        resetClosedCaption(mHasClosedCaption, channel);
    }

    protected void resetClosedCaption(final boolean hasClosedCaption, final int channel) {
        mHasClosedCaption = hasClosedCaption;
        mChannel = channel;

        // The checked state is reapplied on every call, whether or not anything changed.
        VideoController.setChecked(this, isChecked());
    }

    protected boolean isChecked() {
        return mChannel > 0;
    }
}
