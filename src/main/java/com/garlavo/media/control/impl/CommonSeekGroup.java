/*
 * Binds a SeekBar and two TextViews to seek state from the video controller and reports user drags
 * back. The views are found among its children after inflation or are set directly. onStateChanged
 * pushes each SeekState into the held views. A private SeekBar listener turns touch tracking into
 * codes 1, 2 and 0 for the one registered OnSeekStateChangeListener. Views that are themselves
 * SeekStateObservers are not held, and a SeekBar that is itself a SeekStateProvider gets no
 * listener here.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonSeekGroup extends RelativeLayout implements VideoController.SeekStateObserver, VideoController.SeekStateProvider
{
	private TextView mDuration;

	private TextView mPosition;

	private SeekBar mSeekBar;

	private VideoController.SeekStateProvider.OnSeekStateChangeListener mOnSeekStateChangeListener;

	private int mDurationId;

	private int mPositionId;

	private int mSeekBarId;
	/**
	 * When true, the position label always shows positionString; when false, mediaPositionString
	 * is shown while dragging.
	 */
	private boolean mUseSeekPosition;

	public CommonSeekGroup(Context context)
	{
		super(context);
		initialize(context, null);
	}

	public CommonSeekGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context, attrs);
	}

	/**
	 * Ids start at -1 so getResourceId keeps them when an attribute is absent, and onFinishInflate
	 * skips any view still at -1.
	 */
	private void initialize(Context context, AttributeSet attrs){
		mUseSeekPosition = true;
		mSeekBarId = -1;
		mPositionId = -1;
		mDurationId = -1;

		initStyleable(context, attrs);
	}

	private void initStyleable(Context context, AttributeSet attrs)
	{
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekGroup, 0, 0);
			mSeekBarId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_seekBarId, mSeekBarId);
			mDurationId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_durationId, mDurationId);
			mPositionId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_positionId, mPositionId);

			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate()
	{
		// Runs after the children are inflated, so findViewById can resolve the ids read from XML.
		super.onFinishInflate();

		if(mSeekBarId != -1) {
			setSeekBar((SeekBar)findViewById(mSeekBarId));
		}

		if(mDurationId != -1) {
			setDuration((TextView)findViewById(mDurationId));
		}

		if(mPositionId != -1) {
			setPosition((TextView)findViewById(mPositionId));
		}
	}

	@Override
	public float getPercent()
	{
		if (mSeekBar != null)
		{
			// Float division gives the filled fraction of the bar, e.g. progress 30 of max 100
			// returns 0.3.
			return (float) mSeekBar.getProgress() / mSeekBar.getMax();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void setOnSeekStateChangeListener(VideoController.SeekStateProvider.OnSeekStateChangeListener listener)
	{
		mOnSeekStateChangeListener = listener;
	}

	@Override
	public void onStateChanged(VideoController.SeekState state)
	{
		boolean enable = state.available;
		
		if (mDuration != null)
		{
			mDuration.setEnabled(enable);
			mDuration.setText(state.durationString);
		}

		if (mPosition != null)
		{
			mPosition.setEnabled(enable);

			if(!mUseSeekPosition && state.dragging){
				mPosition.setText(state.mediaPositionString);
			}else {
				mPosition.setText(state.positionString);
			}
		}

		if (mSeekBar != null)
		{
			mSeekBar.setEnabled(enable);

			if(enable){
				// Maps the percent onto the bar's range, e.g. max 1000 and percent 0.256 give
				// progress 256; these programmatic changes arrive with fromUser false and so send
				// no drag events.
				mSeekBar.setProgress((int) (mSeekBar.getMax() * state.percent));
			} else {
				// While unavailable, the bar is pinned full for live state and empty otherwise.
				mSeekBar.setProgress(state.live ? mSeekBar.getMax() : 0);
			}
		}
	}

	public void setUseSeekPosition(boolean enable) {
		mUseSeekPosition = enable;
	}

	public void setSeekBar(SeekBar seekBar)
	{
		// Only a changed bar is rewired, and the old one loses this listener first so it no longer
		// reports drags.
		if(mSeekBar != seekBar) {
			if(mSeekBar != null) {
				mSeekBar.setOnSeekBarChangeListener(null);
			}

			if(seekBar != null && !(seekBar instanceof VideoController.SeekStateProvider)) {
				seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
			}

			// A bar that observes state itself is not updated by onStateChanged, though it may
			// still have received the listener above.
			if(seekBar instanceof VideoController.SeekStateObserver) {
				mSeekBar = null;
			}else{
				mSeekBar = seekBar;
			}
		}
	}

	public void setDuration(TextView duration)
	{
		// Same rule as setSeekBar: a label that observes state itself is left out of
		// onStateChanged.
		if(duration instanceof VideoController.SeekStateObserver) {
			mDuration = null;
		}else {
			mDuration = duration;
		}
	}

	public void setPosition(TextView position)
	{
		if(position instanceof VideoController.SeekStateObserver) {
			mPosition = null;
		}else {
			mPosition = position;
		}
	}

	private void notifyDraggingStateChanged(int state)
	{
		if (mOnSeekStateChangeListener != null)
		{
			mOnSeekStateChangeListener.onSeekStateChanged(this, state);
		}
	}

	// Seek states: 0 = stop dragging, 1 = start dragging, 2 = dragging
	private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (fromUser)
			{
				notifyDraggingStateChanged(2);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			notifyDraggingStateChanged(1);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			notifyDraggingStateChanged(0);
		}
	};
}
