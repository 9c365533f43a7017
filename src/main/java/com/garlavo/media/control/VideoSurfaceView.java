/*
 * A focusable SurfaceView for video that sizes itself through the shared video measurer when one
 * is set, and logs its size changes. With scrolling support on and the view attached, each scroll
 * in the view tree asks the parent to recompute its transparent region for this surface. The
 * scroll listener is registered on attach or when support is enabled, and removed on detach or
 * when it is disabled. A flag keeps it from being added twice.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

final class VideoSurfaceView extends SurfaceView {

    final static String TAG = "VideoSurfaceView";

    /**
     * Reused for log messages; getStringBuffer empties it before each use.
     */
    private StringBuffer mStringBuffer;

    private boolean mOnScrollChangedListenerAdded;

    private boolean mAttached;

    private boolean mSupportScrolling;

    private VideoView.VideoMeasure mVideoMeasure;

    private final ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (!mAttached || !mSupportScrolling) {
                return;
            }

            ViewParent parent = getParent();
            if (parent != null) {
                // SurfaceView shows through a transparent region of the window, so asking the
                // parent again after a scroll lets that region follow the surface's new position.
                parent.requestTransparentRegion(VideoSurfaceView.this);
            }
        }
    };

    public VideoSurfaceView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mSupportScrolling) {
            addOnScrollChangedListener();
        }

        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed whether or not scrolling is supported. Its own flag makes the
        // removal a no-op when the listener was never added.
        mAttached = false;
        removeOnScrollChangedListener();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        VideoView.VideoMeasure videoMeasure = mVideoMeasure;
        if (videoMeasure != null) {
            videoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(videoMeasure.getMeasuredWidth(), videoMeasure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (MediaLog.isLoggingEnabled()) {
            MediaLog.d(TAG, getStringBuffer().append("Surface view size changed: ").append(w).append(" * ").append(h));
        }
    }

    void setSupportScrolling(boolean enable) {
        // Only a real change does anything, and the observer is touched only while attached. A
        // detached view picks up the new value in onAttachedToWindow.
        if (mSupportScrolling != enable) {
            mSupportScrolling = enable;
            if (mAttached) {
                if (enable) {
                    addOnScrollChangedListener();
                } else {
                    removeOnScrollChangedListener();
                }
            }
        }
    }

    void setVideoMeasure(VideoView.VideoMeasure measurer) {
        mVideoMeasure = measurer;
    }

    private StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }

        return mStringBuffer;
    }

    /**
     * The flag keeps the listener registered at most once.
     */
    private void addOnScrollChangedListener() {
        if (!mOnScrollChangedListenerAdded) {
            mOnScrollChangedListenerAdded = true;
            getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    private void removeOnScrollChangedListener() {
        if (mOnScrollChangedListenerAdded) {
            mOnScrollChangedListenerAdded = false;
            getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }
}
