/*
 * Popup shown during a gesture that shows either a fraction, applied to a seek bar, or a scroll
 * position with a total, shown as time texts. Child views are looked up once after inflation by
 * ids read from attributes; a missing id leaves its view null, and null views are skipped. A
 * pluggable GestureStrategy decides the checked state of the checkable parent. Each
 * notifyUiChanged call updates the views and shows the popup at the target only if it is not
 * already showing.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * Gesture popup layout that updates a seek bar, position texts and a checkable parent,
 * looked up by the ids given in its attributes.
 *
 * @see com.garlavo.media.control.impl.CommonPopupLayout
 * @see com.garlavo.media.control.impl.CommonGesturePopupLayout.GestureStrategy
 */
public class CommonGesturePopupLayout extends CommonPopupLayout {
    private static final VideoController.MediaTimeFormat sMediaTimeFormat = new CommonMediaTimeFormat();

    private int mCheckableParent;
    private int mSeekBarId;
    private int mScrollPositionId;
    private int mCurrentPositionId;

    private Checkable mParent;
    private ProgressBar mSeekBar;
    private TextView mScrollPosition;
    private TextView mStartPosition;

    private GestureStrategy mGestureStrategy;

    public CommonGesturePopupLayout(final Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonGesturePopupLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // -1 is View.NO_ID, for which findViewById returns null.
        mSeekBar = (ProgressBar) findViewById(mSeekBarId);
        mScrollPosition = (TextView) findViewById(mScrollPositionId);
        mStartPosition = (TextView) findViewById(mCurrentPositionId);
        mParent = (Checkable) findViewById(mCheckableParent);
    }

    public void setGestureStrategy(GestureStrategy strategy) {
        mGestureStrategy = strategy;
    }

    public void notifyUiChanged(View target, float percent) {
        setProgress(percent);

        if (!isShowingPopup()) {
            // Shown only on the first update; later updates just refresh the contents.
            setTargetByScreen().showPopup(target);
        }
    }

    public void notifyUiChanged(View target, long scrollPosition, long totalPosition, boolean negative) {
        setScrollPosition(scrollPosition, totalPosition, negative);

        if (!isShowingPopup()) {
            setTargetByScreen().showPopup(target);
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.M_GesturePopupLayout, 0, 0);
            mCheckableParent = ta.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCheckableParentId, -1);
            mSeekBarId = ta.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureSeekBarId, -1);
            mScrollPositionId = ta.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureScrollPositionId, -1);
            mCurrentPositionId = ta.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCurrentPositionId, -1);
            ta.recycle();
        } else {
            mCheckableParent = -1;
            mSeekBarId = -1;
            mScrollPositionId = -1;
            mCurrentPositionId = -1;
        }
    }

    private void setProgress(float percent) {
        // Without a seek bar the fraction is truncated directly, so 0.5 becomes 0; with a bar
        // whose max is 100, 0.5 becomes 50.
        int progress = (int) percent;

        // Adjust gesture progress based on its max.
        ProgressBar seekBar = mSeekBar;
        if (seekBar != null) {
            progress = (int) (seekBar.getMax() * percent);

            seekBar.setProgress(progress);
        }

        GestureStrategy strategy = mGestureStrategy;
        if (strategy != null) {
            strategy.onScrollChanged(mParent, progress);
        }
    }

    private void setScrollPosition(long scrollPosition, long totalPosition, boolean negative) {
        GestureStrategy strategy = mGestureStrategy;
        if (strategy != null) {
            strategy.onScrollChanged(mParent, scrollPosition, totalPosition);
        }

        TextView tvPosition = mScrollPosition;
        if (tvPosition != null) {
            // When negative, the position is negated and flagged before formatting; the start text
            // shows 0 in that case and the total otherwise.
            tvPosition.setText(sMediaTimeFormat.formatPosition(negative ? -scrollPosition : scrollPosition, negative));
        }

        tvPosition = mStartPosition;
        if (tvPosition != null) {
            tvPosition.setText(sMediaTimeFormat.formatPosition(negative ? 0 : totalPosition, false));
        }
    }

    public interface GestureStrategy {
        void onScrollChanged(Checkable parent, int progress);

        void onScrollChanged(Checkable parent, long scrollPosition, long totalPosition);
    }

    public static class CommonGestureStrategy implements GestureStrategy {
        @Override
        public void onScrollChanged(Checkable parent, int progress) {
            // Checked whenever progress is above zero.
            parent.setChecked(progress > 0);
        }

        @Override
        public void onScrollChanged(Checkable parent, long scrollPosition, long totalPosition) {
            // Checked once the scroll reaches or passes the total; for example 60000 against 60000
            // is checked.
            parent.setChecked(scrollPosition >= totalPosition);
        }
    }
}
