/*
 * Combines two inputs, supported and requested-visible, into "showable", and keeps a separate
 * showing flag set by show and hide. The bar is made VISIBLE only when it is both showing and
 * showable. Changing either input calls onShowableChanged, which replays show with the stored
 * animation flag or forces an unanimated hide. The hide animation's end callback sets GONE only
 * while the bar is still not showing, and tryClearAnimation blocks that callback while it cancels
 * a running animation. mFirst lets the first show or hide run whatever the showing flag says, and
 * suppresses reactions to showable changes before that.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * Control bar that maintains its showing state. Call
 * {@link #show(boolean)} or {@link #hide(boolean)} instead of {@link android.view.View#setVisibility(int)}.
 */
public class CommonControlBar extends LinearLayout implements VideoController.ControlBar {
    /**
     * True only while tryClearAnimation is running clearAnimation.
     */
    private boolean mTempBlockAnimationEndListener;

    /**
     * True until the first show or hide.
     */
    private boolean mFirst;
    private boolean mSupported;
    private boolean mRequestedVisible;
    private boolean mShowingAnimation;
    private boolean mShowing;

    private Animation mShowAnimation;
    private Animation mHideAnimation;

    public CommonControlBar(final Context context) {
        super(context);

        initialize(context, null);
    }

    public CommonControlBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs) {
        // Reset control bar state.
        mFirst = true;
        mSupported = true;
        mRequestedVisible = true;

        // Styleable
        initStyleable(context, attrs);

        // Setup default settings.
        setClickable(true);
        setAnimationCacheEnabled(false);

        // Apply the state.
        updateState(mSupported, mRequestedVisible);
    }

    private void initStyleable(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.M_CommonControlBar, 0, 0);
            mSupported = ta.getBoolean(R.styleable.M_CommonControlBar_m_supported, mSupported);
            // -1 marks the attribute as absent.
            int animation = ta.getResourceId(R.styleable.M_CommonControlBar_m_showAnimation, -1);
            if (animation != -1) {
                setShowAnimation(animation);
            }
            animation = ta.getResourceId(R.styleable.M_CommonControlBar_m_hideAnimation, -1);
            if (animation != -1) {
                setHideAnimation(animation);
            }
            ta.recycle();
        }
    }

    @Override
    public boolean isSupported() {
        return mSupported;
    }

    @Override
    public boolean isShowable() {
        return mSupported && mRequestedVisible;
    }

    @Override
    public void setSupported(final boolean supported) {
        if (mSupported != supported) {
            updateState(supported, mRequestedVisible);
        }
    }

    @Override
    public void setRequestedVisible(final boolean visible) {
        if (mRequestedVisible != visible) {
            updateState(mSupported, visible);
        }
    }

    @Override
    public void show(final boolean animation) {
        // Always remember the animation setting, it is reused when the showable state changes.
        mShowingAnimation = animation;

        // Only first time or rollback state.
        if (mFirst || !mShowing) {
            mFirst = false;
            mShowing = true;

            // mShowing becomes true even when not showable, so a later change to showable shows
            // the bar with the stored animation flag.
            if (isShowable()) {
                onShow(animation);
            }
        }
    }

    @Override
    public void hide(final boolean animation) {
        // Only first time or rollback state.
        boolean first = mFirst;
        // Repeated hides are ignored unless this is the first call.
        if (first || mShowing) {
            mFirst = false;
            mShowing = false;

            // Skip animation for the first hide.
            onHide(animation && !first);
        }
    }

    public void setShowAnimation(int id) {
        setShowAnimation(AnimationUtils.loadAnimation(getContext(), id));
    }

    public void setShowAnimation(Animation animation) {
        mShowAnimation = animation;
    }

    public void setHideAnimation(int id) {
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), id));
    }

    public void setHideAnimation(Animation animation) {
        mHideAnimation = animation;
        if (animation != null) {
            // Only the hide animation needs the end callback, since that is where GONE is set.
            animation.setAnimationListener(mHideAnimationListener);
        }
    }

    protected void onShow(boolean animate) {
        tryClearAnimation();
        setVisibility(VISIBLE);
        tryStartAnimation(mShowAnimation, animate);
    }

    protected void onHide(boolean animate) {
        tryClearAnimation();
        // GONE is set at once when the bar is not showable or no animation starts; otherwise the
        // end callback sets it.
        if (!isShowable() || !tryStartAnimation(mHideAnimation, animate)) {
            setVisibility(GONE);
        }
    }

    protected void onShowableChanged(boolean showable) {
        if (showable) {
            if (mShowing) {
                onShow(mShowingAnimation);
            }
        } else {
            // mShowing is left as it was, so the bar returns if it becomes showable again.
            onHide(false);
        }
    }

    private void updateState(final boolean supported, final boolean requestedVisible) {
        // Taken before the assignment to detect a transition. Example: supported stays true and
        // requested-visible goes from false to true, so showable goes from false to true and the
        // bar is shown if mShowing is set.
        boolean showable = isShowable();

        mSupported = supported;
        mRequestedVisible = requestedVisible;

        boolean showable1 = isShowable();
        if (showable1 != showable && !mFirst) {
            onShowableChanged(showable1);
        }
    }

    private boolean tryStartAnimation(final Animation animation, final boolean startAnimation) {
        if (startAnimation && animation != null) {
            // Reset animation for restart capability.
            animation.reset();
            startAnimation(animation);
            return true;
        }
        return false;
    }

    private void tryClearAnimation() {
        // Block the hide animation end callback while clearing,
        // so it can't hide a control bar that is expected to show.
        mTempBlockAnimationEndListener = true;
        try {
            clearAnimation();
        } finally {
            mTempBlockAnimationEndListener = false;
        }
    }

    private final Animation.AnimationListener mHideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // Skips GONE when a show has happened since the hide began, or while an animation is
            // being cleared.
            if (!mTempBlockAnimationEndListener && !mShowing) {
                setVisibility(GONE);
            }
        }
    };
}
