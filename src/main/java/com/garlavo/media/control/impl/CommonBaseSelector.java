/*
 * Base for selectors that work as a checkable button which opens a PopupWindow. A click shows the
 * popup and, only if it appears, sets the checked state and notifies the listener. Dismissal
 * clears the checked state and sends the finish callback, so the checked state follows whether the
 * popup is showing. The checked state is passed to every Checkable child and added to the drawable
 * state. Popup content comes from a layout resource, a given view, or createPopupContent on first
 * show; an orientation change dismisses the popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public abstract class CommonBaseSelector extends LinearLayout implements Checkable, VideoController.Selector {

    /**
     * Marker telling showPopup to use the selector's own width; any width that is not positive has
     * the same effect.
     */
    private static final int MATCH_TARGET = -1;
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private int mButtonId;
    private int mPopupWidth;
    private int mPopupContentResource;
    private int mScreenOrientation;
    private boolean mChecked;

    private View mButton;
    private PopupWindow mPopupWindow;
    private View mPopupContent;
    private VideoController.Selector.OnSelectorChangeListener mOnSelectorChangeListener;

    /**
     * Nothing is checked or reported when showPopup has no content to show.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showPopup(mPopupWindow)) {
                setChecked(true);
                if(mOnSelectorChangeListener != null) {
                    mOnSelectorChangeListener.onStartSelecting(CommonBaseSelector.this);
                }
            }
        }
    };

    /**
     * Runs on every dismissal, whether from an outside touch or from dismissPopup, so the checked
     * state always resets.
     */
    private final PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setChecked(false);
            if(mOnSelectorChangeListener != null) {
                mOnSelectorChangeListener.onFinishSelecting(CommonBaseSelector.this);
            }
        }
    };

    public CommonBaseSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button id is resolved only after inflation; the selector itself is the fallback when
        // the id is absent or not found.
        if (mButtonId != -1) {
            mButton = findViewById(mButtonId);
        }
        if (mButton == null) {
            mButton = this;
        }
        // The selector itself keeps the click listener set in initialize, so when a child button
        // is found, both the child and the selector open the popup.
        mButton.setOnClickListener(mOnClickListener);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup must exist before initStyleable, because the popup setters it calls use
        // mPopupWindow.
        mPopupWindow = createPopup(context, mOnDismissListener);
        mButtonId = -1;
        mPopupWidth = MATCH_TARGET;
        mButton = this;
        initStyleable(context, attrs);
        mButton.setOnClickListener(mOnClickListener);
        // Force records the starting orientation without the callback, so nothing is dismissed
        // during construction.
        setScreenOrientation(getResources().getConfiguration().orientation, true);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonBaseSelector, 0, 0);
            mButtonId = a.getResourceId(R.styleable.M_CommonBaseSelector_m_buttonId, mButtonId);
            // Read in pixels; when the attribute is absent, the width stays at MATCH_TARGET.
            mPopupWidth = a.getDimensionPixelSize(R.styleable.M_CommonBaseSelector_m_popupWindowWidth, mPopupWidth);
            final int popupAnimationStyle = a.getResourceId(R.styleable.M_CommonBaseSelector_m_popupAnimationStyle, -1);
            if (popupAnimationStyle != -1) {
                setPopupAnimationStyle(popupAnimationStyle);
            }
            final Drawable popupBackground = a.getDrawable(R.styleable.M_CommonBaseSelector_m_popupBackground);
            if (popupBackground != null) {
                setPopupBackground(popupBackground);
            }
            final int popupContentLayout = a.getResourceId(R.styleable.M_CommonBaseSelector_m_popupContentLayout, -1);
            if (popupContentLayout != -1) {
                // Goes through the resource overload, which compares the id against
                // mPopupContentResource (0 at first) and inflates the layout.
                setPopupContent(popupContentLayout);
            }
            a.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child added later starts with the current checked state instead of waiting for the
        // next change.
        onAddingView(child);
        super.addView(child, index, params);
    }

    private void onAddingView(View child) throws IllegalStateException {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(mChecked);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation(newConfig.orientation, false);
    }

    private void setScreenOrientation(int orientation, boolean force) {
        // Only a real change is stored, and the callback is suppressed when force is set.
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!force) {
                onScreenOrientationChanged(mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    protected void onScreenOrientationChanged(boolean isLandscape) {
        // The popup position was computed from the layout when it was shown, so it is closed
        // rather than left misplaced.
        dismissPopup();
    }

    @Override
    public void setChecked(boolean checked) {
        // Repeated calls with the same value skip the drawable refresh and the child loop.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(mChecked);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserve one extra slot for the checked state
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setOnSelectorChangeListener(VideoController.Selector.OnSelectorChangeListener listener) {
        mOnSelectorChangeListener = listener;
    }

    public View getButton() {
        return mButton;
    }

    public void setPopupContent(int layout) {
        if (mPopupContentResource != layout) {
            mPopupContentResource = layout;
            // Layout 0 clears the content, and setting the same resource again does nothing.
            if (layout != 0) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                onPopupContentChanged(inflater.inflate(layout, null));
            } else {
                onPopupContentChanged(null);
            }
        }
    }

    public void setPopupAnimationStyle(int animationStyle) {
        mPopupWindow.setAnimationStyle(animationStyle);
    }

    public void setPopupBackground(Drawable background) {
        mPopupWindow.setBackgroundDrawable(background);
    }

    public void setPopupContent(View content) {
        if (mPopupContent != content) {
            // The remembered resource is cleared, so a later call with the previous layout id
            // inflates it again.
            mPopupContentResource = 0;
            onPopupContentChanged(content);
        }
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    protected void onPopupContentChanged(View newContent) {
        mPopupContent = newContent;
        mPopupWindow.setContentView(newContent);
    }

    protected PopupWindow createPopup(Context context, PopupWindow.OnDismissListener listener) {
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(listener);
        return popupWindow;
    }

    protected boolean showPopup(PopupWindow popupWindow) {
        View content = mPopupContent;
        if (content == null) {
            // Content is built lazily on the first show when none was set; if it is still null,
            // the click has no effect.
            if ((content = createPopupContent()) != null) {
                onPopupContentChanged(content);
            }
        }
        if (content == null) {
            return false;
        }
        // A width of 0 or MATCH_TARGET uses the selector's current width; a positive attribute
        // value is used as given.
        final int popupWidth = mPopupWidth > 0 ? mPopupWidth : getWidth();
        popupWindow.setWidth(popupWidth);
        final int[] location = new int[2];
        getLocationOnScreen(location);
        // With BOTTOM gravity the y offset is measured up from the bottom, so the popup's bottom
        // edge sits at the selector's top edge and it opens upward, left-aligned with the
        // selector.
        popupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, location[0], getRootView().getHeight() - location[1]);
        return true;
    }

    protected void dismissPopup() {
        final PopupWindow popupWindow = mPopupWindow;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Default supplies no content; subclasses override this to build the popup on demand.
     */
    protected View createPopupContent() {
        return null;
    }
}
