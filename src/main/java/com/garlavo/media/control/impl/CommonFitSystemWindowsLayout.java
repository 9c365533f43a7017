/*
 * Frame layout that fits system windows. While its nearest VideoView ancestor has full-screen
 * system UI enabled, it pads itself by the system insets without consuming them. It registers
 * callbacks on that VideoView while attached to track the enabled state, and clears its padding
 * when full-screen UI is turned off. The public setPadding is a no-op, so padding only changes
 * through super.setPadding.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.compat.SystemUiCompat;

public class CommonFitSystemWindowsLayout extends FrameLayout {
    private boolean mFullScreenSystemUiEnabled;
    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallbacks() {
        @Override
        public void onFullScreenSystemUiEnabled() {
            mFullScreenSystemUiEnabled = true;
        }

        @Override
        public void onFullScreenSystemUiDisabled() {
            mFullScreenSystemUiEnabled = false;

            // Clear padding which caused by full screen mode.
            CommonFitSystemWindowsLayout.super.setPadding(0, 0, 0, 0);
        }

        @Override
        public void onFullScreenSystemUiShown() {
        }

        @Override
        public void onFullScreenSystemUiHidden() {
        }
    };

    public CommonFitSystemWindowsLayout(final Context context) {
        super(context);
        initialize(context);
    }

    public CommonFitSystemWindowsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CommonFitSystemWindowsLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        SystemUiCompat.setFitsSystemWindows(this, true);
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        // Ignored; padding is only applied from the system window insets.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reset first, so with no VideoView ancestor the full-screen handling stays off.
        mFullScreenSystemUiEnabled = false;

        final VideoView videoView = findAncestralVideoView(this);
        if (videoView != null) {
            videoView.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            // Reads the current state, since the callbacks only report later changes.
            mFullScreenSystemUiEnabled = videoView.isFullScreenSystemUiEnabled();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mFullScreenSystemUiEnabled = false;

        // The ancestor is looked up again here, and the callbacks are removed from whichever
        // VideoView is found now.
        final VideoView videoView = findAncestralVideoView(this);
        if (videoView != null) {
            videoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        }
    }

    @Override
    protected boolean fitSystemWindows(final Rect insets) {
        if (mFullScreenSystemUiEnabled) {
            super.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            // Don't consume the insets.
            return false;
        } else {
            return super.fitSystemWindows(insets);
        }
    }

    /**
     * Walks up recursively, testing the view itself first, and returns null at the first parent
     * that is not a ViewGroup.
     */
    private static VideoView findAncestralVideoView(final View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }

        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            return findAncestralVideoView((ViewGroup) parent);
        }

        return null;
    }
}
