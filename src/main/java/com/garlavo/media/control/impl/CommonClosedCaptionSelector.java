/*
 * Shows closed-caption channels as a list through CommonListSelector and tracks the player's
 * caption state. The player callbacks (reset, detected, switched) all go through
 * resetClosedCaption, which stores availability and channel and refreshes the selection only when
 * one of them changed. A user click instead sets the selection and reports the chosen channel to
 * the listener. Names start from a built-in five-entry array and can be replaced by the
 * m_closedCaptionNames attribute or setClosedCaptionNames; list positions equal channel numbers
 * unless a subclass overrides findPosition and findChannel.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * Common closed caption selector implementation.<br/>
 * The drawable level follows the selection and starts from 0:<br/>
 * 0: OFF<br/>
 * 1: CC1<br/>
 * ...<br/>
 * {@link CommonListSelector} provides the visual presentation.<br/><br/>
 * {@link #onReset()}, {@link #onClosedCaptionDetected(int)} and {@link #onClosedCaptionSwitched(int)}
 * won't notify {@link VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener}.
 */
public class CommonClosedCaptionSelector extends CommonListSelector implements VideoController.ClosedCaptionSelector {
    private static final CharSequence[] DEFAULT_CLOSED_CAPTIONS_NAMES = {"OFF", "CC1", "CC2", "DTV CC1", "DTV CC2"};
    /**
     * While false, getCount reports zero, so the list is empty whatever the names are.
     */
    private boolean mHasClosedCaption;
    private int mChannel;
    private CharSequence[] mClosedCaptionNames;
    private OnClosedCaptionChangeListener mOnClosedCaptionChangeListener;

    public CommonClosedCaptionSelector(final Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonClosedCaptionSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        // Default closed caption names.
        mClosedCaptionNames = DEFAULT_CLOSED_CAPTIONS_NAMES;

        // Styleable
        initStyleable(context, attrs);
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.M_CommonClosedCaptionSelector, 0, 0);
            // Null when the attribute is absent, in which case the defaults stay.
            CharSequence[] names = ta.getTextArray(R.styleable.M_CommonClosedCaptionSelector_m_closedCaptionNames);
            if (names != null) {
                mClosedCaptionNames = names;
            }
            ta.recycle();
        }
    }

    @Override
    public void onReset() {
        // Keeps the current channel but marks captions unavailable.
        resetClosedCaption(false, mChannel);
    }

    @Override
    public void onClosedCaptionDetected(final int channel) {
        resetClosedCaption(true, channel);
    }

    @Override
    public void onClosedCaptionSwitched(final int channel) {
        // Keeps the current availability and only moves the channel.
        resetClosedCaption(mHasClosedCaption, channel);
    }

    @Override
    public void setOnClosedCaptionChangeListener(final OnClosedCaptionChangeListener listener) {
        mOnClosedCaptionChangeListener = listener;
    }

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();

        // A selection below zero is clamped so the drawable shows level 0.
        int at = Math.max(getSelection(), 0);
        VideoController.setDrawableLevel(getButton(), at);
    }

    @Override
    protected int getCount() {
        return mHasClosedCaption ? mClosedCaptionNames.length : 0;
    }

    @Override
    protected CharSequence getTitle(final int at) {
        final int channel = findChannel(at);
        // findChannel(at) must be a valid index into the names array.
        return mClosedCaptionNames[channel];
    }

    @Override
    protected CharSequence getDescription(final int at) {
        return null;
    }

    @Override
    protected void onItemClick(final int at) {
        super.onItemClick(at);

        // The selection is stored before notifying, so onDataSetChanged sets the drawable level
        // from the new position.
        setSelection(at);
        notifyDataSetChanged();

        if (mHasClosedCaption) {
            final int channel = findChannel(at);
            // When captions are available, a listener must already be set before any click.
            mOnClosedCaptionChangeListener.onClosedCaptionSelected(channel);
        }
    }

    public void setClosedCaptionNames(final CharSequence[] names) throws NullPointerException {
        if (names == null) {
            throw new NullPointerException("Names cannot be null.");
        } else {
            mClosedCaptionNames = names;
            notifyDataSetChanged();
        }
    }

    protected void resetClosedCaption(final boolean hasClosedCaption, final int channel) {
        // Either an availability or a channel difference counts as a change; repeating the same
        // state does nothing.
        boolean changed = mHasClosedCaption != hasClosedCaption;
        mHasClosedCaption = hasClosedCaption;

        if (mChannel != channel) {
            mChannel = channel;
            changed = true;
        }

        if (changed) {
            final int selection = findPosition(channel);
            setSelection(selection);

            notifyDataSetChanged();
        }
    }

    /**
     * Subclasses overriding this must override findChannel as its inverse.
     */
    protected int findPosition(final int channel) {
        // Positions map one-to-one to channels.
        return channel;
    }

    protected int findChannel(final int selection) {
        // Positions map one-to-one to channels.
        return selection;
    }
}
