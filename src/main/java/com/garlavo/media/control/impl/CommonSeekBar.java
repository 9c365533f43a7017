/*
 * Mirrors incoming seek states on a SeekBar, reports the user's drags, and shows a popup beside
 * the thumb while a drag is in progress. onStateChanged sets the enabled flag, progress and
 * dragging flag. The internal change listener turns touches into dragging states 1, 2 and 0 for
 * the seek-state listener and then forwards them to any listener set through
 * setOnSeekBarChangeListener. Layout, configuration, visibility, offset and state changes all run
 * updatePopupState, which places the popup when isPopupShowable holds and dismisses it otherwise.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonSeekBar extends SeekBar implements VideoController.SeekStateObserver, VideoController.SeekStateProvider {

    /**
     * Scratch buffers shared by every instance; their values are only meaningful within one
     * updatePopup call.
     */
    private static final Rect TEMP_RECT = new Rect();
    /**
     * Unspecified with size 0 lets the popup content measure at its natural size.
     */
    private static final int MEASURE_SPEC = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    private static final int[] TEMP_LOCATION = new int[2];

    private OnSeekStateChangeListener mOnSeekStateChangeListener;

    private boolean mDragging;

    private OnSeekBarChangeListener mDelegateOnSeekBarChangeListener;
    private Drawable mThumb;

    private PopupWindow mPopup;
    private View mPopupContent;
    private int mPopupContentResource;
    private int mOffsetX;
    private int mOffsetY;

    public CommonSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup is created before attributes are read because setPopupContent, reached from
        // initStyleable, sets the popup's content view.
        mPopup = createPopup(context);
        mOffsetX = 0;
        mOffsetY = 0;

        initStyleable(context, attrs);

        // Registers the internal listener with the superclass directly; the overridden
        // setOnSeekBarChangeListener only stores a delegate, so callers never replace it.
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekBar, 0, 0);
            mOffsetX = a.getDimensionPixelSize(R.styleable.M_CommonSeekBar_m_popupOffsetX, mOffsetX);
            mOffsetY = a.getDimensionPixelSize(R.styleable.M_CommonSeekBar_m_popupOffsetY, mOffsetY);

            int layoutId = a.getResourceId(R.styleable.M_CommonSeekBar_m_popupContentLayout, -1);
            if (layoutId != -1) {
                setPopupContent(layoutId);
            }

            a.recycle();
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        // Kept so getAvailableWidth can subtract the thumb's intrinsic width.
        mThumb = thumb;
        super.setThumb(thumb);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mDelegateOnSeekBarChangeListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updatePopupState();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePopupState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updatePopupState();
    }

    @Override
    public float getPercent() {
        int max = getMax();
        int progress = getProgress();
        // Fraction of the track filled, e.g. progress 250 of max 1000 gives 0.25.
        return (float) progress / max;
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener l) {
        mOnSeekStateChangeListener = l;
    }

    @Override
    public void onStateChanged(VideoController.SeekState state) {
        boolean enabled = state.available;
        mDragging = state.dragging;
        setEnabled(enabled);
        if (enabled) {
            float percent = state.percent;
            int max = getMax();
            // Truncates toward zero: max 1000 and percent 0.4567 give progress 456. When the state
            // is unavailable, the bar is disabled and pinned to the end for live streams and to
            // the start otherwise.
            int progress = (int) (max * percent);
            setProgress(progress);
        } else {
            setProgress(state.live ? getMax() : 0);
        }
        updatePopupState();
    }

    public boolean isPopupShowable() {
        // The popup shows only during a drag reported by the last seek state, with content set and
        // the bar shown on screen.
        return mDragging && mPopupContent != null && isShown();
    }

    public void setPopupOffset(int offsetX, int offsetY) {
        if (mOffsetX != offsetX || mOffsetY != offsetY) {
            mOffsetX = offsetX;
            mOffsetY = offsetY;
            updatePopupState();
        }
    }

    /**
     * Resource 0 clears the content, and repeating the current id does nothing; inflating with a
     * null parent returns the layout's root view unattached.
     */
    public void setPopupContent(int popupContentResource) {
        if (mPopupContentResource != popupContentResource) {
            mPopupContentResource = popupContentResource;
            if (popupContentResource != 0) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                onPopupContentChanged(inflater.inflate(popupContentResource, null));
            } else {
                onPopupContentChanged(null);
            }
        }
    }

    public void setPopupContent(View popupContent) {
        if (mPopupContent != popupContent) {
            // Resetting the resource id lets a later setPopupContent(int) with the previous id
            // inflate again.
            mPopupContentResource = 0;
            onPopupContentChanged(popupContent);
        }
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    protected PopupWindow createPopup(Context context) {
        PopupWindow popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(false);
        return popup;
    }

    /**
     * Overrides need to call super, which stores the content and hands it to the popup.
     */
    protected void onPopupContentChanged(View popupContent) {
        mPopupContent = popupContent;
        mPopup.setContentView(mPopupContent);
    }

    protected void updatePopup() {
        getLocationOnScreen(TEMP_LOCATION);
        getWindowVisibleDisplayFrame(TEMP_RECT);
        int rootHeight = getRootView().getHeight();
        int y = TEMP_LOCATION[1];
        // With bottom gravity the y offset is measured up from the bottom: root height 1920 and a
        // bar top at 1700 give 220 plus mOffsetY, placing the popup above the bar.
        int yOffset = mOffsetY + (rootHeight - y);
        int originX = TEMP_LOCATION[0] + getProgressX();
        int xOffset;
        int popupWidth;
        View popupContent = mPopupContent;
        // 判断绝对屏幕位置, 判断是位于左侧还是右侧.
        if (originX > (TEMP_RECT.left + TEMP_RECT.right) / 2) {
            VideoController.setChecked(popupContent, false);
            // 位于右侧的话, 需要调整x坐标.
            // 因为popup的高宽可能变化, 所以需要先指定一个参数, 然后measure一下, 以获取当前的实际高宽.
            popupContent.measure(MEASURE_SPEC, MEASURE_SPEC);
            // Example: origin 900 in a frame from 0 to 1080 lies right of 540; a popup 200 wide
            // with mOffsetX 16 gives xOffset -216, so popupX is 684 and the popup ends left of the
            // thumb.
            popupWidth = popupContent.getMeasuredWidth();
            xOffset = -(popupWidth + mOffsetX);
        } else {
            // On the left side no measurement is needed because the popup extends rightward from
            // originX plus the offset.
            VideoController.setChecked(popupContent, true);
            // 位于左侧, 可以直接应用偏移.
            xOffset = mOffsetX;
        }
        int popupX = originX + xOffset;
        final PopupWindow popup = mPopup;
        // A popup that is already showing is moved in place with its current size rather than
        // shown again.
        if (popup.isShowing()) {
            popup.update(popupX, yOffset, popup.getWidth(), popup.getHeight());
        } else {
            popup.showAtLocation(this, Gravity.LEFT | Gravity.BOTTOM, popupX, yOffset);
        }
    }


    protected final void updatePopupState() {
        if (isPopupShowable()) {
            updatePopup();
        } else {
            if (mPopup.isShowing()) {
                mPopup.dismiss();
            }
        }
    }

    private int getProgressX() {
        // Example: padding 16 and an available width of 552 put 50% progress at 16 + 276 = 292
        // pixels from the bar's left edge.
        return getAvailableLeft() + (int) (getPercent() * getAvailableWidth());
    }

    private int getAvailableLeft() {
        return getPaddingLeft();
    }

    private int getAvailableWidth() {
        // Example: width 600, thumb offset 8, paddings 16 and 16 and a thumb 32 wide give 600 + 16
        // - 32 - 32 = 552.
        return getWidth() + getThumbOffset() * 2 - (getPaddingLeft() + getPaddingRight()) - (mThumb != null ? mThumb.getIntrinsicWidth() : 0);
    }

    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The popup is repositioned first so it follows the thumb before listeners run; only
            // user changes report dragging state 2.
            updatePopupState();
            if (fromUser) {
                notifyDraggingStateChanged(2);
            }
            OnSeekBarChangeListener l = mDelegateOnSeekBarChangeListener;
            if (l != null) {
                l.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(1);
            OnSeekBarChangeListener l = mDelegateOnSeekBarChangeListener;
            if (l != null) {
                l.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(0);
            OnSeekBarChangeListener l = mDelegateOnSeekBarChangeListener;
            if (l != null) {
                l.onStopTrackingTouch(seekBar);
            }
        }
    };

    private void notifyDraggingStateChanged(int state) {
        OnSeekStateChangeListener l = mOnSeekStateChangeListener;
        if (l != null) {
            l.onSeekStateChanged(this, state);
        }
    }
}
