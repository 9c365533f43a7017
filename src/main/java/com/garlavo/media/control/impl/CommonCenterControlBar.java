/*
 * The bar accepts exactly one child, a CenterLayout, and that child scrolls the bar so a chosen
 * target view sits in the bar's middle. CenterLayout picks its target from the first added child
 * whose LinearLayout gravity is CENTER, and it clears the target when that child is removed. It
 * recomputes the scroll after every layout pass and on every target change. It keeps its own
 * hierarchy listener installed and forwards each event to a listener set by a caller.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * Common center control bar implementation.<br/>
 * Accepts a single {@link CenterLayout} child, which scrolls its parent so that its target view is centered.
 */
public class CommonCenterControlBar extends CommonControlBar {
    public CommonCenterControlBar(final Context context) {
        super(context);
    }

    public CommonCenterControlBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        // Validation runs before the superclass add, so a rejected child never enters the
        // hierarchy; ViewGroup's shorter addView overloads route to this one, so every add is
        // checked.
        onAddingView(child);

        super.addView(child, index, params);
    }

    private void onAddingView(final View view) throws IllegalStateException {
        // The count is checked first, so a second child throws even when it is a CenterLayout.
        if (getChildCount() > 0) {
            throw new IllegalStateException("Only supports one direct child");
        }

        if (!(view instanceof CenterLayout)) {
            throw new IllegalStateException("Child must be CenterLayout.");
        }
    }

    public static class CenterLayout extends LinearLayout {
        /**
         * Holds the caller's listener; the public setter is overridden to store it here rather
         * than replace the internal listener.
         */
        private OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;
        private OnHierarchyChangeListener mOnHierarchyChangeListener = new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(final View parent, final View child) {
                if (mOnHierarchyChangeListener_Stub != null) {
                    mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
                }

                // Only a child added while no target is set can become the target, and its gravity
                // must equal CENTER exactly (CENTER_HORIZONTAL alone does not match).
                if (mTarget == null) {
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    if (lp instanceof LinearLayout.LayoutParams) {
                        if (((LinearLayout.LayoutParams) lp).gravity == Gravity.CENTER) {
                            setTarget(child);
                        }
                    }
                }
            }

            @Override
            public void onChildViewRemoved(final View parent, final View child) {
                if (mOnHierarchyChangeListener_Stub != null) {
                    mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
                }

                // With no target, fix centers the whole layout instead.
                if (mTarget == child) {
                    setTarget(null);
                }
            }
        };
        private View mTarget;

        public CenterLayout(final Context context) {
            super(context);
            initialize(context);
        }

        public CenterLayout(final Context context, final AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        private void initialize(Context context) {
            // The super call installs the internal listener directly, bypassing the override below
            // that would only store it.
            super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        }

        @Override
        public void setOnHierarchyChangeListener(final OnHierarchyChangeListener listener) {
            mOnHierarchyChangeListener_Stub = listener;
        }

        @Override
        protected void onLayout(final boolean changed, final int l, final int t, final int r,
                final int b) {
            super.onLayout(changed, l, t, r, b);

            // Child positions are only valid after layout, so the scroll is recomputed here each
            // time.
            fix();
        }

        public void setTarget(final View target) {
            if (mTarget != target) {
                mTarget = target;

                fix();
            }
        }

        /**
         * Computes the span [a, b] of the target, or of the whole layout when there is none, in
         * the parent's coordinates, and scrolls the parent so the span's midpoint lands on the
         * parent's center. Example: layout left 0, target left 300 and width 100 give a=300 and
         * b=400; with a parent width of 200 the scroll is (400+300-200)/2 = 250, so the visible
         * range 250..450 is centered on 350. Nothing happens when the parent is not a View.
         */
        private void fix() {
            ViewParent parent = getParent();
            if (parent instanceof View) {
                View parent_view = (View) parent;
                int a;
                int b;
                View target = mTarget;
                if (getOrientation() == HORIZONTAL) {
                    if (target != null) {
                        a = getLeft() + target.getLeft();
                        b = a + target.getWidth();
                    } else {
                        a = getLeft();
                        b = getRight();
                    }

                    // Integer division truncates, and the result is not clamped, so it is negative
                    // when the span's midpoint is left of half the parent's width.
                    parent_view.scrollTo((b + a - parent_view.getWidth()) / 2, 0);
                } else {
                    if (target != null) {
                        a = getTop() + target.getTop();
                        b = a + target.getHeight();
                    } else {
                        a = getTop();
                        b = getBottom();
                    }

                    parent_view.scrollTo(0, (b + a - parent_view.getHeight()) / 2);
                }
            }
        }
    }
}
