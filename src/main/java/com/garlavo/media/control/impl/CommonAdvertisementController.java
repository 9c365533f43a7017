/*
 * Binds an advertisement overlay to optional counter, total-remaining and current-remaining text
 * views and an optional stop button. Their ids come from layout attributes and are resolved after
 * inflation, or the views are set directly in code. On each state change reported by the base
 * class, the bound views get their text from a format object that is created lazily. A stop click
 * first goes to an optional listener that may consume it; otherwise the media is released.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.AdvertisementController;

public class CommonAdvertisementController extends AdvertisementController {

    /**
     * Lets the host intercept a stop request before the controller releases the media.
     */
    public interface OnStopListener {
        /**
         * @param controller the controller whose stop button was clicked.
         * @return {@code true} mean stop will be consumed, so the default stop event is skipped;
         * {@code false} mean stop will not consumed, so the advertisement controller
         * will stop using default stop event;
         */
        boolean onStop(CommonAdvertisementController controller);
    }

    /**
     * Each id field holds -1 when its attribute was not given, and onFinishInflate skips binding
     * for that id.
     */
    private int mStopId;
    private int mCounterId;
    private int mRemainingId;
    private int mCurrentRemainingId;

    private TextView mCounter;
    private TextView mRemaining;
    private TextView mCurrentRemaining;
    private AdvertisementController.AdvertisementFormat mAdvertisementFormat;
    private CommonAdvertisementController.OnStopListener mOnStopListener;

    public CommonAdvertisementController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * The ids are reset to -1 before the attributes are read, so a missing attribute keeps -1 as
     * its default.
     */
    private void initialize(Context context, AttributeSet attrs) {
        mStopId = -1;
        mCounterId = -1;
        mRemainingId = -1;
        mCurrentRemainingId = -1;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Default style attribute and resource are both 0, so only attributes from the layout
            // tag or its explicit style are read.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonAdvertisementController, 0, 0);
            mStopId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_stop, mStopId);
            mCounterId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_counter, mCounterId);
            mRemainingId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_remaining, mRemainingId);
            mCurrentRemainingId = a.getResourceId(R.styleable.M_CommonAdvertisementController_m_currentRemaining, mCurrentRemainingId);
            a.recycle();
        }
    }

    /**
     * Ids are resolved here rather than in the constructor because child views only exist once
     * inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mStopId != -1) {
            setStopButton(mStopId);
        }
        if (mCounterId != -1) {
            setCounter(mCounterId);
        }
        if (mRemainingId != -1) {
            setRemaining(mRemainingId);
        }
        if (mCurrentRemainingId != -1) {
            setCurrentRemaining(mCurrentRemainingId);
        }
    }

    @Override
    protected void onAdvertisementStateChanged(AdvertisementState state) {
        final AdvertisementFormat format = getFormat();
        if (mCounter != null) {
            // The state index is zero-based and is shifted for display; the second of three ads
            // gives index 2 and count 3, which the default format renders as "AD 2 : 3".
            final int index = state.getCurrentIndex() + 1;
            final int count = state.getCount();
            mCounter.setText(format.formatCounter(index, count));
        }
        if (mRemaining != null) {
            // The raw remaining value is passed through unchanged; converting it to displayed time
            // is left to the format.
            final long remaining = state.getRemaining();
            mRemaining.setText(format.formatRemaining(remaining));
        }
        if (mCurrentRemaining != null) {
            final long currentRemaining = state.getCurrentRemaining();
            mCurrentRemaining.setText(format.formatRemaining(currentRemaining));
        }
    }

    /**
     * Updates are only worth running when the base class allows them and at least one text view is
     * bound; a stop button alone needs no updates.
     */
    @Override
    protected boolean canUpdateAdvertisement() {
        return super.canUpdateAdvertisement() && //
            (mCounter != null || mRemaining != null || mCurrentRemaining != null);
    }

    public CommonAdvertisementController setStopButton(int id) {
        // findViewById may return null, and the View overload then leaves things unchanged.
        return setStopButton(findViewById(id));
    }

    public CommonAdvertisementController setStopButton(View stopButton) {
        if (stopButton != null) {
            // Setting a click listener replaces any listener the button already had.
            stopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop();
                }
            });
        }
        return this;
    }

    public CommonAdvertisementController setCounter(int id) {
        // findText returns null for a missing id or a view that is not a TextView, which clears
        // the counter binding.
        return setCounter(findText(id));
    }

    public CommonAdvertisementController setCounter(TextView counter) {
        // The field is assigned before startUpdateAdvertisement, so the new view is in place for
        // the next state callback.
        mCounter = counter;
        startUpdateAdvertisement();
        return this;
    }

    public CommonAdvertisementController setRemaining(int id) {
        return setRemaining(findText(id));
    }

    public CommonAdvertisementController setRemaining(TextView remaining) {
        mRemaining = remaining;
        startUpdateAdvertisement();
        return this;
    }

    public CommonAdvertisementController setCurrentRemaining(int id) {
        return setCurrentRemaining(findText(id));
    }

    public CommonAdvertisementController setCurrentRemaining(TextView currentRemaining) {
        mCurrentRemaining = currentRemaining;
        startUpdateAdvertisement();
        return this;
    }

    /**
     * Null is rejected here because getFormat only falls back to the default while no format has
     * been set.
     */
    public void setFormat(AdvertisementFormat format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mAdvertisementFormat = format;
    }

    public AdvertisementFormat getFormat() {
        // The default format is created on first use and then kept.
        if (mAdvertisementFormat == null) {
            mAdvertisementFormat = new CommonAdvertisementFormat();
        }
        return mAdvertisementFormat;
    }

    public void stop() {
        // If the listener returns true, the stop is consumed; if it returns false or no listener
        // is set, releaseMedia runs.
        if (!(mOnStopListener != null && mOnStopListener.onStop(this))) {
            releaseMedia();
        }
    }

    private TextView findText(int id) {
        final View view = findViewById(id);
        // Returns null for a missing id or a non-text view, so callers can treat both cases as
        // unbound.
        return view instanceof TextView ? (TextView) view : null;
    }

    public void setOnStopListener(CommonAdvertisementController.OnStopListener listener) {
        mOnStopListener = listener;
    }
}
