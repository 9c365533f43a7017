/*
 * Turns raw touch events on a view into media gestures: a two-finger pinch, single and double
 * taps, and horizontal or vertical drags that start inside a border inset. Through the separate
 * testDebug entry, a five-second hold in the top-right corner fires a debug callback. Each event
 * first goes to handleTouchEvent, a small state machine that tracks pinching and ends scrolls on
 * up or cancel. Only when that does not consume the event is it passed to a framework
 * GestureDetector, whose listener classifies taps and starts scrolls. The shared mState links the
 * two, so a pinch blocks scrolling and the other way round, and the view size is refreshed on
 * every event.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 视频手势 支持下面手势<br>
 * <li>单击</li> <li>双击</li><br>
 * <li>左右滑动</li> <li>上下滑动</li><br>
 * <li>双指缩放</li><br>
 * <li>调试显示</li><br>
 * 使用方法
 * <li>创建MediaGestureDetector并设置上下文</li><br>
 * <li>为MediaGestureDetector设置回调{@link com.garlavo.media.control.assist.MediaGestureDetector.OnMediaGestureListener}</li><br>
 * <li>处理onTouch事件 使用{@link #onTouchEvent(View, MotionEvent)}或{@link #onContainerTouchEvent(View, MotionEvent)}</li>
 */
public class MediaGestureDetector {

    /**
     * Area under the finger at touch down, from computeTouchArea; UNKNOWN covers the border
     * strips.
     */
    public static final int TOUCH_AREA_UNKNOWN = 0;
    public static final int TOUCH_AREA_LEFT = 1;
    public static final int TOUCH_AREA_MIDDLE = 2;
    public static final int TOUCH_AREA_RIGHT = 3;

    public static final float DEFAULT_SCROLL_BORDER = 20f;//滑动手势生效范围
    public static final float DEFAULT_MIN_DEBUG_DISTANCE_DP = 80f;//右上触发调试范围
    public static final float DEFAULT_MIN_PINCH_DISTANCE_DP = 150f;//触发缩放最小距离
    /**
     * Used as a divisor: 2 makes each side half of the inner width, so the middle area is only the
     * exact midpoint, while 3 gives left, middle and right thirds.
     */
    public static final int DEFAULT_SIDE_GESTURE_DISTANCE = 2;//点击手势侧边点击识别为2等分
    private static final long DEBUG_TIMEOUT = 5000;

    public interface OnMediaGestureListener {

        /**
         * 触发手势缩放
         *
         * @param scaleSmall true缩小 false放大
         */
        boolean onPinch(boolean scaleSmall);

        void onDebug();

        boolean onClick();

        boolean onDoubleClick();

        /**
         * 水平滑动
         *
         * @param touchArea 滑动起始位置
         * @param diff      本次move 移动的距离
         * @param total     累计移动距离
         */
        void onScrollHorizontally(int touchArea, int diff, int total);


        /**
         * 垂直滑动
         *
         * @param touchArea 滑动起始位置
         * @param diff      本次move 移动的距离
         * @param total     累计移动距离
         */
        void onScrollVertically(int touchArea, int diff, int total);

        /**
         * 结束横向滑动
         *
         * @param total 滑动的总距离
         */
        void onFinishScrollHorizontally(int total);

        /**
         * 结束纵向滑动
         *
         * @param total 滑动的总距离
         */
        void onFinishScrollVertically(int total);
    }

    private final float mDensity;
    private float mMinDebugDistance;
    /**
     * Holds a squared length, because computePinchDistance skips the square root; 150dp at density
     * 2 is 300px, stored as 90000.
     */
    private float mMinPinchDistance;
    private float mScrollBorder;
    /**
     * Fraction of the inner width given to each side area, the reciprocal of the side divisor.
     */
    private float mSideGestureDistance;
    private OnMediaGestureListener mListener;
    private final GestureDetector mGestureDetector;
    private int mWidth, mHeight;
    /**
     * True when the current touch went down inside the border inset; onScroll ignores drags
     * otherwise, and up or cancel clears it.
     */
    private boolean mScrollDown;
    /**
     * Set by a corner press; cleared when the delayed MSG_DEBUG fires.
     */
    private boolean mTestingDebug;
    /**
     * Latest total offset along the scroll axis, reported again to the finish callbacks on up or
     * cancel.
     */
    private int mScrollOffset;

    private boolean mPinchSupported = true;
    private boolean mDoubleClickSupported = true;
    private boolean mScrollHorizontallySupported = true;
    private boolean mScrollVerticallySupported = true;

    public void setPinchSupported(final boolean mPinchSupported) {
        this.mPinchSupported = mPinchSupported;
    }

    public void setDoubleClickSupported(final boolean mDoubleClickSupported) {
        this.mDoubleClickSupported = mDoubleClickSupported;
    }

    public void setScrollHorizontallySupported(final boolean mScrollHorizontallySupported) {
        this.mScrollHorizontallySupported = mScrollHorizontallySupported;
    }

    public void setScrollVerticallySupported(final boolean mScrollVerticallySupported) {
        this.mScrollVerticallySupported = mScrollVerticallySupported;
    }

    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(final Message msg) {
            boolean result = true;
            switch (msg.what) {
                // Fires DEBUG_TIMEOUT ms after a corner press unless an up, a cancel or a move out
                // of the corner removed it first.
                case MSG_DEBUG: {
                    mTestingDebug = false;
                    if (mListener != null) {
                        mListener.onDebug();
                    }
                    break;
                }
                default:
                    result = false;
                    break;
            }
            return result;
        }
    });

    private final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Captured at touch down and at the first scroll step, then reused for every later scroll
        // event of the same gesture.
        private int mTouchArea = TOUCH_AREA_UNKNOWN;
        private float mStartScrollPosition;

        @Override
        public boolean onDown(final MotionEvent e) {
            final float left = mScrollBorder;
            final float right = mWidth - mScrollBorder;
            final float top = mScrollBorder;
            final float bottom = mHeight - mScrollBorder;

            final float x = e.getX();
            final float y = e.getY();
            // With width 1080, height 1920 and a 40px border, a down at x 20 fails this test and
            // the whole gesture scrolls nothing.
            mScrollDown = x >= left && x < right && y >= top && y < bottom;
            mTouchArea = computeTouchArea(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            // With double tap on, the click waits for onSingleTapConfirmed so the first tap of a
            // double tap is not reported; with it off, the click fires right at tap up.
            return !mDoubleClickSupported &&  mListener != null && mListener.onClick();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return mDoubleClickSupported && mListener != null && mListener.onClick();
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            return mDoubleClickSupported && mListener != null && mListener.onDoubleClick();
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
            boolean consume = false;
            if (mScrollDown) {//只有按下位置在范围内才处理
                if (mState == STATE_IDEL) {
                    // The axis is chosen once, from the first scroll step, and a tie goes
                    // horizontal. If the chosen axis is disabled the state stays idle, and the
                    // next step chooses again.
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        if (mScrollHorizontallySupported) {
                            // Taken from the down event e1, so totals measure from where the
                            // finger first touched.
                            mStartScrollPosition = e1.getX();
                            mState = STATE_SCROLLING_HORIZONTALLY;
                        }
                    } else {
                        if (mScrollVerticallySupported) {
                            mStartScrollPosition = e1.getY();
                            mState = STATE_SCROLLING_VERTICALLY;
                        }
                    }
                }

                final int scrollOffset;
                switch (mState) {
                    case STATE_SCROLLING_HORIZONTALLY:
                        scrollOffset = computeScrollOffset(e2.getX());
                        if (mListener != null) {
                            // distanceX is previous minus current, so it is negated to point in
                            // screen direction and then truncated; a 3.7px move to the right
                            // reports 3.
                            mListener.onScrollHorizontally(mTouchArea, (int) -distanceX, scrollOffset);
                        }
                        consume = true;
                        break;

                    case STATE_SCROLLING_VERTICALLY:
                        scrollOffset = computeScrollOffset(e2.getY());
                        if (mListener != null) {
                            mListener.onScrollVertically(mTouchArea, (int) -distanceY, scrollOffset);
                        }
                        consume = true;
                        break;

                }
            }
            return consume;
        }

        private int computeScrollOffset(final float x) {
            // Also stores the total in mScrollOffset for the finish callback.
            return mScrollOffset = (int) (x - mStartScrollPosition);
        }

        private int computeTouchArea(final MotionEvent e) {
            final float x = e.getX();
            // With width 1000, border 50 and divisor 3, the inner width of 900 gives 300px areas:
            // x 200 is LEFT, 500 is MIDDLE, 800 is RIGHT and 30 is UNKNOWN.
            final float validAreaWidth = (mWidth - 2.f * mScrollBorder) * mSideGestureDistance;
            return (x > mScrollBorder && x < mScrollBorder + validAreaWidth) ? TOUCH_AREA_LEFT :
                    (x >= mScrollBorder + validAreaWidth && x <= mWidth - mScrollBorder - validAreaWidth) ? TOUCH_AREA_MIDDLE :
                            (x > mWidth - mScrollBorder - validAreaWidth&&x < mWidth - mScrollBorder) ? TOUCH_AREA_RIGHT :
                                    TOUCH_AREA_UNKNOWN;
        }
    };

    public MediaGestureDetector(final Context context) {
        this(context, null);
    }

    public MediaGestureDetector(final Context context, final OnMediaGestureListener listener) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);

        // The DP setters multiply by mDensity, so the density must be set before them.
        setOnGestureListener(listener);
        setScrollBorderDP(DEFAULT_SCROLL_BORDER);
        setMinDebugDistanceDP(DEFAULT_MIN_DEBUG_DISTANCE_DP);
        setMinPinchDistanceDP(DEFAULT_MIN_PINCH_DISTANCE_DP);
        setSideGestureDistance(DEFAULT_SIDE_GESTURE_DISTANCE);
    }

    public void setOnGestureListener(final OnMediaGestureListener listener) {
        mListener = listener;
    }

    public void setScrollBorderDP(final float border) {
        setScrollBorderPX(border * mDensity);
    }

    public void setScrollBorderPX(final float border) {
        mScrollBorder = border;
    }

    public void setMinDebugDistanceDP(final float distance) {
        setMinDebugDistancePX(distance * mDensity);
    }

    public void setMinDebugDistancePX(final float distance) {
        mMinDebugDistance = distance;
    }

    public void setMinPinchDistanceDP(final float distance) {
        setMinPinchDistancePX(distance * mDensity);
    }

    public void setMinPinchDistancePX(final float distance) {
        if (distance > 0) {
            // Stored squared so it compares directly with computePinchDistance results; zero or
            // less removes the threshold.
            mMinPinchDistance = computePinchDistance(distance, distance);
        } else {
            mMinPinchDistance = 0;
        }
    }

    public void setSideGestureDistance(final int sideGestureDistance)
    {
        // The integer divisor becomes a fraction: 2 gives 0.5, and 3 gives about 0.333.
        mSideGestureDistance = 1.0f/sideGestureDistance;
    }

    /**
     * Separate from onTouchEvent, so the caller must feed events here for the corner hold. It
     * reads getAction unmasked, so secondary-pointer actions match no case.
     */
    public void testDebug(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (checkTestingDebug(view, motionEvent)) {
                    mTestingDebug = true;
                    mHandler.removeMessages(MSG_DEBUG);
                    // Re-posting after the removal restarts the five-second countdown on each new
                    // corner press.
                    mHandler.sendEmptyMessageDelayed(MSG_DEBUG, DEBUG_TIMEOUT);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTestingDebug) {
                    mHandler.removeMessages(MSG_DEBUG);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTestingDebug && !checkTestingDebug(view, motionEvent)) {
                    mHandler.removeMessages(MSG_DEBUG);
                }
                break;
        }
    }

    /**
     * Always returns true so the view keeps getting the rest of the gesture; a pinch move that
     * onPinch consumes is kept from the GestureDetector.
     */
    public boolean onTouchEvent(final View view, final MotionEvent motionEvent) {
        updateSize(view);

        // 1. 双指缩放
        if (!handleTouchEvent(motionEvent)) {
            // 2. 其它
            mGestureDetector.onTouchEvent(motionEvent);

        }
        return true;
    }

    /**
     * Same path as onTouchEvent; both refresh the size from the given view.
     */
    public boolean onContainerTouchEvent(final View view, final MotionEvent motionEvent) {
        updateSize(view);
        if (!handleTouchEvent(motionEvent)) {
            // 2. 其它
            mGestureDetector.onTouchEvent(motionEvent);

        }
        return true;
    }

    private void updateSize(final View view) {
        if (view == null) {
            // A null view zeroes the size, so the inset test in onDown fails and no scroll starts.
            mHeight = mWidth = 0;
        } else {
            mWidth = view.getWidth();
            mHeight = view.getHeight();
        }
    }

    private boolean handleTouchEvent(final MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture: the finish callback gets the last total offset, then the state
                // returns to idle, also after a pinch.
                mScrollDown = false;
                if (mListener != null) {
                    switch (mState) {
                        case STATE_SCROLLING_HORIZONTALLY:
                            mListener.onFinishScrollHorizontally(mScrollOffset);
                            break;
                        case STATE_SCROLLING_VERTICALLY:
                            mListener.onFinishScrollVertically(mScrollOffset);
                            break;
                    }
                }
                mState = STATE_IDEL;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only from idle, so a scroll in progress never
                // turns into a pinch.
                if (mState == STATE_IDEL && mPinchSupported) {
                    mStartPinchDistance = computePinchDistance(motionEvent);
                    mState = STATE_PINCHING;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the finger going up, so going from two fingers to one
                // ends the pinch, while going from three to two keeps it.
                if (mState == STATE_PINCHING && motionEvent.getPointerCount() <= 2) {
                    mState = STATE_IDEL;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_PINCHING) {
                    float distance = computePinchDistance(motionEvent);
                    // A negative value means fewer than two pointers remain, which ends the pinch.
                    if (distance >= 0) {
                        distance -= mStartPinchDistance;
                        if (Math.abs(distance) > mMinPinchDistance && mListener != null) {
                            // Compares squared lengths: a start of 10000 (100px apart) and a
                            // current 40000 (200px) give +30000, and if that beats the threshold
                            // onPinch(false) asks to enlarge. A true result keeps this move from
                            // the GestureDetector.
                            if (mListener.onPinch(distance < 0)) {
                                return true;
                            }
                        }
                    } else {
                        mState = STATE_IDEL;
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }

    private static float computePinchDistance(final MotionEvent motionEvent) {
        return motionEvent.getPointerCount() >= 2 ?
                computePinchDistance(motionEvent.getX(0) - motionEvent.getX(1), motionEvent.getY(0) - motionEvent.getY(1)) :
                -1;
    }

    private static float computePinchDistance(final float x, final float y) {
        // Returns the squared length, with no square root; callers only compare squared values.
        return x * x + y * y;
    }

    private boolean checkTestingDebug(final View view, final MotionEvent motionEvent) {
        final float gap = mMinDebugDistance;
        // Shifts x so the corner square starts at 0: with width 1080 and gap 160, x 1000 becomes
        // 80 and is inside, while x 900 becomes -20 and is outside.
        final float x = motionEvent.getX() - view.getWidth() + gap;
        final float y = motionEvent.getY();
        return x >= 0 && x < gap && y >= 0 && y < gap;
    }

    private static final int MSG_DEBUG = 1;

    private static final int STATE_IDEL = 0;
    private static final int STATE_PINCHING = 1;
    private static final int STATE_SCROLLING_HORIZONTALLY = 2;
    private static final int STATE_SCROLLING_VERTICALLY = 3;
    /**
     * Shared by handleTouchEvent and the gesture listener; a pinch or a scroll axis can start only
     * from idle.
     */
    private int mState = STATE_IDEL;

    /**
     * Squared finger distance when the pinch began; each move is measured against it, not against
     * the previous move.
     */
    private float mStartPinchDistance;

    /**
     * Simple to use mScrollOffset holder.
     */
    public static final class ScrollHelper {

        private float mStartValue;
        private float mStartTotalOffset;
        private float mCurrentTotalOffset;

        private boolean mStarted;

        /**
         * Re-anchors on the first call after reset, or when pushing past an end: a negative offset
         * with the value at 0, or a positive offset with the value at 1. Anchoring at the edge
         * makes a reversal respond at once instead of first undoing the overshoot.
         */
        public void scroll(final int offset, final float currentValue, final float totalOffset) {
            mCurrentTotalOffset = totalOffset;
            // 未开始或已滑到边界时重新记录起点
            if (!mStarted || (offset < 0 && currentValue <= 0.f) || (offset > 0 && currentValue >= 1.f)) {
                mStarted = true;
                mStartValue = currentValue;
                mStartTotalOffset = mCurrentTotalOffset;
            }
        }

        public float getScrollPercent() {
            // Start value plus the movement since anchoring: anchored at 0.4 with total 0.1, a
            // current total of 0.35 gives 0.65. fix snaps values within 0.001 of an end to exactly
            // 0 or 1 and clamps anything beyond.
            return fix(mStartValue + mCurrentTotalOffset - mStartTotalOffset);
        }

        /**
         * Call this method after {@link #reset()} is called.
         *
         * @return if scrolling is started after this {@link #reset()}.
         */
        public boolean isStarted() {
            return mStarted;
        }

        public void reset() {
            mStarted = false;
        }

        private static float fix(final float value) {
            return value < 0.001f ? 0.f : (value > 0.999f ? 1.f : value);
        }
    }
}
