/*
 * Wraps a PopupWindow whose content view is this layout and places it next to a target rectangle
 * on screen: the parent view's bounds, a stored region or point, or the padded visible screen.
 * showPopup does the work in order. prepareTarget fixes the target and the padded screen, and
 * preparePopup resolves the size. preparePosition then fills a preferred and an alternative
 * Position per axis, measures the content when needed, and swaps to the alternative when the
 * preferred side lacks room. The result becomes a gravity plus x/y offsets for
 * PopupWindow.showAtLocation or update. Settings come from chained setters or XML attributes, and
 * listeners report dismissal, position and orientation changes.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garlavo.media.R;

import java.lang.ref.WeakReference;

/**
 * A custom way tries to simplify popup window usages. It can define position
 * and size of it's host popup window through it's attribute from layout xml
 * or java code parameter setting.
 */
public class CommonPopupLayout extends FrameLayout {

  /**
   * Passed as the default to getResourceId, so an unset animation-style attribute can be told
   * apart from a given one and skipped.
   */
  public static final int RES_NONE = -1;

  /**
   * Inflates with no root, so the root's XML layout params are not applied. The root view is then
   * cast unchecked to the caller's type; a root of another type fails with ClassCastException.
   */
  public static <T extends CommonPopupLayout> T from(
      final Context context, final int id) {
    return (T) LayoutInflater.from(context).inflate(id, null);
  }

  /**
   * Called from onDismiss after the window has closed and the parent reference has been dropped;
   * not called for the internal dismiss that showPopup performs before a re-show.
   */
  public interface OnDismissListener {
    void onDismiss(CommonPopupLayout popup);
  }

  /**
   * Receives the gravity and offsets computed by each showPopup before the window is shown or
   * updated. x is measured from the right edge when gravity holds RIGHT, and y from the bottom
   * when it holds BOTTOM.
   */
  public interface OnPositionChangeListener {
    void onPositionChanged(int x, int y, int gravity);
  }

  /**
   * fromEvent is true when the change arrived through onConfigurationChanged and false when
   * showPopup noticed it; only an orientation change triggers this.
   */
  public interface OnConfigurationChangeListener {
    void onConfigurationChanged(Configuration configuration, boolean fromEvent);
  }

  public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
  public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

  /**
   * PARENT recomputes the target from the parent view's screen bounds on every show. REGION keeps
   * the rectangle given to setTargetByRegion or setTargetByPoint. SCREEN uses the visible display
   * frame minus the screen padding.
   */
  public static final int TARGET_MODE_PARENT = 0;
  public static final int TARGET_MODE_REGION = 1;
  public static final int TARGET_MODE_SCREEN = 2;

  /**
   * Zero for the maximal width, height or list item count means no limit; the setters clamp
   * negative values up to it.
   */
  public static final int MAXIMAL_NO_LIMIT = 0;

  /**
   * Chooses what onConfigurationChanged does to a showing popup when orientation changes: nothing,
   * re-place it, or close it.
   */
  public static final int ADJUST_CONFIG_CHANGES_NONE = 0;
  public static final int ADJUST_CONFIG_CHANGES_UPDATE = 1;
  public static final int ADJUST_CONFIG_CHANGES_DISMISS = 2;

  /**
   * In the popup bits, ALIGN_AUTO lets the popup grow from the anchor toward whichever side fits.
   * In the target bits, it anchors on the target edge facing the preferred direction, so the popup
   * sits beside the target.
   */
  public static final int ALIGN_AUTO = 0x00;

  /**
   * Popup alignment uses the low two bits and picks which edge of the popup sits on the anchor.
   * MIDDLE equals START | END, so it equals the mask and centres the popup on the anchor.
   */
  public static final int ALIGN_POPUP_START = 0x01;
  public static final int ALIGN_POPUP_END = 0x02;
  public static final int ALIGN_POPUP_MIDDLE = 0x03;
  public static final int MASK_ALIGN_POPUP = ALIGN_POPUP_START
      | ALIGN_POPUP_END;

  /**
   * Target alignment uses bits 4 and 5 and picks which point of the target is the anchor. A value
   * combines one of each: ALIGN_TARGET_END | ALIGN_POPUP_START (0x21) puts the popup's start edge
   * on the target's end edge.
   */
  public static final int ALIGN_TARGET_START = 0x10;
  public static final int ALIGN_TARGET_END = 0x20;
  public static final int ALIGN_TARGET_MIDDLE = 0x30;
  public static final int MASK_ALIGN_TARGET = ALIGN_TARGET_START
      | ALIGN_TARGET_END;

  /**
   * The align setters mask with this (0x33), dropping any other bits.
   */
  public static final int MASK_ALIGN = MASK_ALIGN_POPUP | MASK_ALIGN_TARGET;

  /**
   * The preferred direction tells which way the popup grows from the anchor. START grows toward
   * left or top, END toward right or bottom, and AUTO toward the side of the target with more room
   * in the padded screen.
   */
  public static final int DIRECTION_AUTO = 0x00;
  public static final int DIRECTION_START = 0x01;
  public static final int DIRECTION_END = 0x02;

  /**
   * Selects which axes feed the background drawable's level in getBackgroundLevel.
   */
  public static final int UPDATE_BG_LEVEL_NONE = 0x00;
  public static final int UPDATE_BG_LEVEL_HORIZONTALLY = 0x01;
  public static final int UPDATE_BG_LEVEL_VERTICALLY = 0x02;
  public static final int UPDATE_BG_LEVEL_BOTH = UPDATE_BG_LEVEL_HORIZONTALLY
      | UPDATE_BG_LEVEL_VERTICALLY;

  /**
   * The result is 0, 0x10, 0x20 or 0x30, matching the cases of the target alignment switches.
   */
  public static int getTargetAlign(final int pAlign) {
    return pAlign & MASK_ALIGN_TARGET;
  }

  /**
   * The result is 0, 1, 2 or 3, matching the cases of the popup alignment switches.
   */
  public static int getPopupAlign(final int pAlign) {
    return pAlign & MASK_ALIGN_POPUP;
  }

  /**
   * Anchor rectangle in screen coordinates. It is refilled on each show in PARENT and SCREEN modes
   * and kept as set in REGION mode.
   */
  private final Rect mTarget = new Rect();
  private int mTargetMode = TARGET_MODE_PARENT;

  /**
   * Insets taken off the visible display frame to form mClippedScreen, the area whose free space
   * decides placement.
   */
  private final Rect mScreenPadding = new Rect();

  /**
   * Subtracted from the anchor coordinate before mirroring for RIGHT or BOTTOM gravity, so a
   * positive offset moves the popup left or up in either gravity.
   */
  private int mOffsetX;
  private int mOffsetY;

  /**
   * Requested size: a pixel size, MATCH_PARENT for the target's size, or WRAP_CONTENT for the
   * measured size.
   */
  private int mPopupWidth = WRAP_CONTENT;
  private int mPopupHeight = WRAP_CONTENT;

  private int mMaximalWidth = MAXIMAL_NO_LIMIT;
  private int mMaximalHeight = MAXIMAL_NO_LIMIT;

  private int mHorizontalAlign = ALIGN_AUTO;
  private int mVerticalAlign = ALIGN_AUTO;

  private int mHorizontalPreferredDirection = DIRECTION_END;
  private int mVerticalPreferredDirection = DIRECTION_END;

  private int mMaximalListItems = MAXIMAL_NO_LIMIT;

  /**
   * Masked to UPDATE_BG_LEVEL_BOTH; zero keeps the background level at 0.
   */
  private int mUpdateBackgroundLevel;

  private int mAdjustConfigChanges = ADJUST_CONFIG_CHANGES_NONE;

  /**
   * Last orientation seen. It starts at 0, so the first showPopup with a defined orientation
   * reports a change to the listener.
   */
  private int mOrientationConfiguration;
  private boolean mModal;

  /**
   * A shared transparent placeholder, created lazily for a modal popup without a background.
   * Identity checks against it tell a substituted background from one the caller set.
   */
  private Drawable mTransparentBackground;
  /**
   * Background and animation style of a fresh PopupWindow, captured before attributes change them
   * so the setDefault methods can restore them.
   */
  private final Drawable mDefaultBackground;
  private final int mDefaultAnimationStyle;
  /**
   * True only while showPopup dismisses the window to re-show it, so that dismissal does not reach
   * onDismiss.
   */
  private boolean mBlockDismissing;
  private final PopupWindow mPopup;
  /**
   * Parent of the current showing, held weakly so the popup does not keep it reachable. It is null
   * before the first show and after a real dismissal.
   */
  private WeakReference<View> mParentReference;

  /**
   * Two candidate placements per axis; preparePreferred swaps an axis into the preferred one when
   * that side lacks room.
   */
  private final Position mPreferredPosition = new Position();
  private final Position mAlternativePosition = new Position();

  /**
   * Results of the last prepare: the size with MATCH_PARENT resolved and maxima applied, plus
   * gravity and offsets ready for showAtLocation.
   */
  private int mWidth;
  private int mHeight;
  private int mGravity;
  private int mPositionX;
  private int mPositionY;
  /**
   * Whether the alternative side may be used for an axis. The alignment steps set these, and
   * prepareMeasureSize narrows them.
   */
  private boolean mAlterableX;
  private boolean mAlterableY;
  /**
   * Set for ALIGN_POPUP_MIDDLE; the position is then shifted back by half the computed size.
   */
  private boolean mMiddleX;
  private boolean mMiddleY;

  /**
   * Size used for fit checks and centring. It is the measured size for WRAP_CONTENT when a measure
   * ran, otherwise mWidth and mHeight.
   */
  private int mComputedWidth;
  private int mComputedHeight;

  /**
   * preparePosition resets these from the settings on each pass, and AUTO is resolved into them at
   * most once per pass.
   */
  private int mComputedHorizontalPreferredDirection;
  private int mComputedVerticalPreferredDirection;

  /**
   * Scratch buffers reused on every show: the parent location, the visible display frame, and that
   * frame minus the screen padding.
   */
  private final int[] mLocation = new int[2];
  private final Rect mOriginalScreen = new Rect();
  private final Rect mClippedScreen = new Rect();

  private OnDismissListener mOnDismissListener;
  private OnPositionChangeListener mOnPositionChangeListener;
  private OnConfigurationChangeListener mOnConfigurationChangeListener;

  public CommonPopupLayout(final Context context) {
    this(context, null);
  }

  /**
   * mPopup must be assigned before initialize, because the attribute setters it calls change the
   * popup window.
   */
  public CommonPopupLayout(
      final Context context, final AttributeSet attrs) {
    super(context, attrs);
    final PopupWindow popup = createPopup(context);
    mDefaultAnimationStyle = popup.getAnimationStyle();
    mDefaultBackground = popup.getBackground();
    mPopup = popup;
    initialize(context, attrs);
  }

  private static PopupWindow createPopup(final Context context) {
    final PopupWindow popup = new PopupWindow(context);
    return popup;
  }

  private void initialize(
      final Context context, final AttributeSet attrs) {
    final PopupWindow popup = mPopup;
    // The window shows this layout itself, so the children declared in XML are the popup content.
    popup.setContentView(this);
    // The internal dismiss in showPopup sets mBlockDismissing, so a re-show does not look like a
    // close to listeners.
    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        if (!mBlockDismissing) {
          CommonPopupLayout.this.onDismiss();
        }
      }
    });
    initStyleable(context, attrs);
  }

  private void initStyleable(
      final Context context, final AttributeSet attrs) {
    // Without attributes every default stays. Each read falls back to the current field value, so
    // an absent attribute keeps its default.
    if (attrs != null) {
      final TypedArray a =
          context.obtainStyledAttributes(attrs, R.styleable.M_CommonPopupLayout,
              0, 0);

      // Modal is applied before the background, so setPopupBackground below sees the final modal
      // flag and substitutes transparency if needed.
      setModal(a.getBoolean(R.styleable.M_CommonPopupLayout_m_modal, mModal));
      // The XML attributes set screen padding symmetrically per axis; setScreenPadding in code can
      // set each side.
      setHorizontalScreenPadding(a.getDimensionPixelSize(
          R.styleable.M_CommonPopupLayout_m_horizontalScreenPadding, 0));
      setVerticalScreenPadding(a.getDimensionPixelSize(
          R.styleable.M_CommonPopupLayout_m_verticalScreenPadding, 0));

      setOffsetX(a.getDimensionPixelSize(
          R.styleable.M_CommonPopupLayout_m_offsetX, mOffsetX));
      setOffsetY(a.getDimensionPixelSize(
          R.styleable.M_CommonPopupLayout_m_offsetY, mOffsetY));

      // getLayoutDimension accepts match_parent and wrap_content as well as sizes, unlike the
      // maximal sizes, which are read with getDimensionPixelSize.
      setPopupWidth(a.getLayoutDimension(
          R.styleable.M_CommonPopupLayout_m_popupWidth, mPopupWidth));
      setPopupHeight(a.getLayoutDimension(
          R.styleable.M_CommonPopupLayout_m_popupHeight, mPopupHeight));

      setMaximalWidth(a.getDimensionPixelSize(
          R.styleable.M_CommonPopupLayout_m_maxWidth, mMaximalWidth));
      setMaximalHeight(a.getDimensionPixelSize(
          R.styleable.M_CommonPopupLayout_m_maxHeight, mMaximalHeight));

      setHorizontalAlign(a.getInt(
          R.styleable.M_CommonPopupLayout_m_horizontalAlign, mHorizontalAlign));
      setVerticalAlign(a.getInt(
          R.styleable.M_CommonPopupLayout_m_verticalAlign, mVerticalAlign));

      setHorizontalPreferredDirection(a.getInt(
          R.styleable.M_CommonPopupLayout_m_horizontalPreferredDirection,
          mHorizontalPreferredDirection));
      setVerticalPreferredDirection(a.getInt(
          R.styleable.M_CommonPopupLayout_m_verticalPreferredDirection,
          mVerticalPreferredDirection));

      setMaximalListItems(a.getInt(
          R.styleable.M_CommonPopupLayout_m_maxListItems, mMaximalListItems));

      // Background and animation style are replaced only when given; otherwise the PopupWindow
      // defaults remain.
      final Drawable popupBackground = a
          .getDrawable(R.styleable.M_CommonPopupLayout_m_popupBackground);
      if (popupBackground != null) {
        setPopupBackground(popupBackground);
      }
      final int popupAnimationStyle =
          a.getResourceId(R.styleable.M_CommonPopupLayout_m_popupAnimationStyle,
              RES_NONE);
      if (popupAnimationStyle != RES_NONE) {
        setPopupAnimationStyle(popupAnimationStyle);
      }

      setUpdateBackgroundLevel(a.getInt(
          R.styleable.M_CommonPopupLayout_m_updateBackgroundLevel,
          mUpdateBackgroundLevel));

      setAdjustConfigChanges(a.getInt(
          R.styleable.M_CommonPopupLayout_m_adjustConfigChanges,
          mAdjustConfigChanges));

      // Returns the TypedArray to its pool; it must not be read afterwards.
      a.recycle();
    }
  }

  /**
   * Runs for real dismissals only. Dropping the parent makes updatePopup return false and turns
   * the next showPopup into a fresh show; an override that skips super leaves the reference set.
   */
  protected void onDismiss() {
    mParentReference = null;
    final OnDismissListener listener = mOnDismissListener;
    if (listener != null) {
      listener.onDismiss(this);
    }
  }

  /**
   * Only an orientation change counts, and other configuration changes leave the popup alone.
   * ADJUST_CONFIG_CHANGES_NONE, or any other value, falls through the switch and does nothing.
   */
  @Override
  protected void onConfigurationChanged(
      final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (setConfiguration(newConfig, true)) {
      if (isShowingPopup()) {
        switch (mAdjustConfigChanges) {
        case ADJUST_CONFIG_CHANGES_UPDATE:
          updatePopup();
          break;
        case ADJUST_CONFIG_CHANGES_DISMISS:
          dismissPopup();
          break;
        }
      }
    }
  }

  /**
   * Returns whether the orientation differs from the stored one, storing the new value and
   * notifying the listener before returning.
   */
  private boolean setConfiguration(
      final Configuration configuration,
      final boolean fromEvent) {
    boolean changed = false;
    if (mOrientationConfiguration != configuration.orientation) {
      mOrientationConfiguration = configuration.orientation;
      changed = true;
    }
    if (changed) {
      final OnConfigurationChangeListener listener =
          mOnConfigurationChangeListener;
      if (listener != null) {
        listener.onConfigurationChanged(configuration, fromEvent);
      }
    }
    return changed;
  }

  public void showPopup(final View parent) {
    showPopup(parent, false);
  }

  /**
   * Computes placement against parent, reports it, and sets the background level. It then either
   * updates the showing window in place or shows it anew. parent must be non-null, because its
   * display frame and screen location feed the placement.
   */
  public void showPopup(final View parent, final boolean force) {
    // Refreshes the stored orientation, so a later onConfigurationChanged compares against the
    // orientation this show used.
    setConfiguration(getResources().getConfiguration(), false);

    // Captured before prepare overwrites mGravity, so a gravity change can be detected below.
    final int previousGravity = mGravity;

    prepare(parent);

    final int x = mPositionX;
    final int y = mPositionY;
    final int width = mWidth;
    final int height = mHeight;
    final int gravity = mGravity;

    final OnPositionChangeListener positionListener =
        mOnPositionChangeListener;
    if (positionListener != null) {
      positionListener.onPositionChanged(x, y, gravity);
    }

    final PopupWindow popup = mPopup;
    final Drawable background = popup.getBackground();
    // Set on every show, so a drawable that varies by level follows the sides chosen for this
    // placement.
    if (background != null) {
      background.setLevel(getBackgroundLevel(gravity));
    }

    if (popup.isShowing()) {
      final WeakReference<View> previousParentReference = mParentReference;
      // PopupWindow.update keeps the gravity and parent given to showAtLocation, so a change in
      // either forces a dismiss and a new show. The flag keeps that dismiss from reaching
      // onDismiss and its listener.
      if ((gravity != previousGravity) || (previousParentReference == null)
          || (previousParentReference.get() != parent)) {
        mBlockDismissing = true;
        try {
          popup.dismiss();
        } finally {
          mBlockDismissing = false;
        }
      } else {
        // Same gravity and parent: the window is moved and resized in place, with force passed
        // through, and mParentReference already holds this parent.
        popup.update(x, y, width, height, force);
        return;
      }
    }

    // Width and height may still be WRAP_CONTENT here, which PopupWindow accepts as a layout size.
    mParentReference = new WeakReference<View>(parent);
    popup.setWidth(width);
    popup.setHeight(height);
    popup.showAtLocation(parent, gravity, x, y);
  }

  public boolean updatePopup() {
    return updatePopup(false);
  }

  /**
   * Re-runs placement against the remembered parent. It returns false, changing nothing, when the
   * popup is not showing or the parent has been collected.
   */
  public boolean updatePopup(final boolean force) {
    boolean shown = false;
    if (isShowingPopup()) {
      final View parent = getCurrentParent();
      if (parent != null) {
        showPopup(parent, force);
        shown = true;
      }
    }
    return shown;
  }

  /**
   * Reaches onDismiss through the window's dismiss listener, since mBlockDismissing is false
   * outside showPopup.
   */
  public void dismissPopup() {
    mPopup.dismiss();
  }

  public boolean isShowingPopup() {
    return mPopup.isShowing();
  }

  /**
   * Null before any show, after a real dismissal, or once the parent view has been garbage
   * collected.
   */
  public View getCurrentParent() {
    final WeakReference<View> reference = mParentReference;
    return reference != null ? reference.get() : null;
  }

  /**
   * These return values from the last showPopup. x and y follow the gravity: they are measured
   * from the right or bottom edge when gravity holds RIGHT or BOTTOM.
   */
  public int getCurrentWidth() {
    return mWidth;
  }

  public int getCurrentHeight() {
    return mHeight;
  }

  public int getCurrentGravity() {
    return mGravity;
  }

  public int getCurrentX() {
    return mPositionX;
  }

  public int getCurrentY() {
    return mPositionY;
  }

  public final PopupWindow getPopup() {
    return mPopup;
  }

  /**
   * Returns the first direct child that is a ListView, or null when there is none. Nested lists
   * are not searched, so the list must sit directly in this layout.
   */
  public ListView getList() {
    for (int i = 0, size = getChildCount(); i < size; i++) {
      final View child = getChildAt(i);
      if (child instanceof ListView) {
        return (ListView) child;
      }
    }
    return null;
  }

  /**
   * Does nothing when getList finds no list.
   */
  public void setListAdapter(final ListAdapter adapter) {
    final ListView list = getList();
    if (list != null) {
      list.setAdapter(adapter);
    }
  }

  public ListAdapter getListAdapter() {
    final ListView list = getList();
    return list != null ? list.getAdapter() : null;
  }

  /**
   * Acts only on a change. A modal popup is focusable. A modal popup without its own background
   * gets the transparent placeholder, and a non-modal one has the placeholder turned back into
   * null.
   */
  public CommonPopupLayout setModal(final boolean modal) {
    if (mModal != modal) {
      mModal = modal;
      final PopupWindow popup = mPopup;
      popup.setFocusable(modal);
      final Drawable popupBackground = popup.getBackground();
      final Drawable computedBackground =
          getPopupBackground(modal, popupBackground);
      // Skips the window call when the computed drawable is the one already set.
      if (computedBackground != popupBackground) {
        popup.setBackgroundDrawable(computedBackground);
      }
    }
    return this;
  }

  public boolean isModal() {
    return mModal;
  }

  /**
   * The target is then read from the parent view at each show.
   */
  public CommonPopupLayout setTargetByParent() {
    mTargetMode = TARGET_MODE_PARENT;
    return this;
  }

  public CommonPopupLayout setTargetByScreen() {
    mTargetMode = TARGET_MODE_SCREEN;
    return this;
  }

  public CommonPopupLayout setTargetByPoint(final Point point) {
    return setTargetByPoint(point.x, point.y);
  }

  /**
   * A point is a zero-size region, so target ALIGN_AUTO alone does not allow switching sides;
   * popup ALIGN_AUTO still does.
   */
  public CommonPopupLayout setTargetByPoint(
      final int x, final int y) {
    return setTargetByRegion(x, y, x, y);
  }

  /**
   * The coordinates are compared with screen locations and the visible display frame, so they are
   * screen coordinates. The region stays until another target setter is called.
   */
  public CommonPopupLayout setTargetByRegion(
      final int left, final int top,
      final int right, final int bottom) {
    mTargetMode = TARGET_MODE_REGION;
    mTarget.set(left, top, right, bottom);
    return this;
  }

  public CommonPopupLayout setTargetByRegion(final Rect rect) {
    mTargetMode = TARGET_MODE_REGION;
    mTarget.set(rect);
    return this;
  }

  public int getTargetMode() {
    return mTargetMode;
  }

  /**
   * Returns the live rectangle, not a copy. Changing it changes a REGION target, and PARENT and
   * SCREEN modes overwrite it on the next show.
   */
  public Rect getTarget() {
    return mTarget;
  }

  public CommonPopupLayout setScreenPadding(
      final int left, final int top,
      final int right, final int bottom) {
    mScreenPadding.set(left, top, right, bottom);
    return this;
  }

  public CommonPopupLayout setScreenPadding(final Rect padding) {
    mScreenPadding.set(padding);
    return this;
  }

  public CommonPopupLayout setHorizontalScreenPadding(final int padding) {
    mScreenPadding.left = padding;
    mScreenPadding.right = padding;
    return this;
  }

  public CommonPopupLayout setHorizontalScreenPaddingResource(
      final int res) {
    setHorizontalScreenPadding(getResources().getDimensionPixelSize(res));
    return this;
  }

  public CommonPopupLayout setVerticalScreenPadding(final int padding) {
    mScreenPadding.top = padding;
    mScreenPadding.bottom = padding;
    return this;
  }

  public CommonPopupLayout setVerticalScreenPaddingResource(
      final int res) {
    setVerticalScreenPadding(getResources().getDimensionPixelSize(res));
    return this;
  }

  /**
   * Returns the live rectangle, as getTarget does; changes apply at the next show.
   */
  public Rect getScreenPadding() {
    return mScreenPadding;
  }

  public CommonPopupLayout setOffsetX(final int offset) {
    mOffsetX = offset;
    return this;
  }

  public CommonPopupLayout setOffsetResourceX(final int res) {
    setOffsetX(getResources().getDimensionPixelSize(res));
    return this;
  }

  public int getOffsetX() {
    return mOffsetX;
  }

  public CommonPopupLayout setOffsetY(final int offset) {
    mOffsetY = offset;
    return this;
  }

  public CommonPopupLayout setOffsetResourceY(final int res) {
    setOffsetY(getResources().getDimensionPixelSize(res));
    return this;
  }

  public int getOffsetY() {
    return mOffsetY;
  }

  /**
   * MATCH_PARENT takes the target's width, not the screen's. The Resource variant only yields
   * pixel sizes.
   */
  public CommonPopupLayout setPopupWidth(final int width) {
    mPopupWidth = width;
    return this;
  }

  public CommonPopupLayout setPopupWidthResource(final int res) {
    setPopupWidth(getResources().getDimensionPixelSize(res));
    return this;
  }

  public int getPopupWidth() {
    return mPopupWidth;
  }

  public CommonPopupLayout setPopupHeight(final int height) {
    mPopupHeight = height;
    return this;
  }

  public CommonPopupLayout setPopupHeightResource(final int res) {
    setPopupHeight(getResources().getDimensionPixelSize(res));
    return this;
  }

  public int getPopupHeight() {
    return mPopupHeight;
  }

  /**
   * Negative input is clamped to 0, meaning no limit. The limit applies after MATCH_PARENT is
   * resolved and also feeds the side-switch check.
   */
  public CommonPopupLayout setMaximalWidth(final int width) {
    mMaximalWidth = Math.max(width, MAXIMAL_NO_LIMIT);
    return this;
  }

  public CommonPopupLayout setMaximalWidthResource(final int res) {
    setMaximalWidth(getResources().getDimensionPixelSize(res));
    return this;
  }

  public int getMaximalWidth() {
    return mMaximalWidth;
  }

  public CommonPopupLayout setMaximalHeight(final int height) {
    mMaximalHeight = Math.max(height, MAXIMAL_NO_LIMIT);
    return this;
  }

  public CommonPopupLayout setMaximalHeightResource(final int res) {
    setMaximalHeight(getResources().getDimensionPixelSize(res));
    return this;
  }

  public int getMaximalHeight() {
    return mMaximalHeight;
  }

  /**
   * Both the target and popup bits are kept. This axis reads START as left and END as right.
   */
  public CommonPopupLayout setHorizontalAlign(final int align) {
    mHorizontalAlign = align & MASK_ALIGN;
    return this;
  }

  public int getHorizontalAlign() {
    return mHorizontalAlign;
  }

  public CommonPopupLayout setVerticalAlign(final int align) {
    mVerticalAlign = align & MASK_ALIGN;
    return this;
  }

  public int getVerticalAlign() {
    return mVerticalAlign;
  }

  public CommonPopupLayout setHorizontalPreferredDirection(final int direction) {
    mHorizontalPreferredDirection = direction;
    return this;
  }

  public int getHorizontalPreferredDirection() {
    return mHorizontalPreferredDirection;
  }

  /**
   * AUTO lets computeVerticalPreferredDirection pick the side with more room at each show.
   */
  public CommonPopupLayout setVerticalPreferredDirection(final int direction) {
    mVerticalPreferredDirection = direction;
    return this;
  }

  public int getVerticalPreferredDirection() {
    return mVerticalPreferredDirection;
  }

  /**
   * Clamped like the maximal sizes; 0 means no limit.
   */
  public CommonPopupLayout setMaximalListItems(final int items) {
    mMaximalListItems = Math.max(items, MAXIMAL_NO_LIMIT);
    return this;
  }

  public CommonPopupLayout setMaximalListItemsResource(final int res) {
    setMaximalListItems(getResources().getInteger(res));
    return this;
  }

  public int getMaximalListItems() {
    return mMaximalListItems;
  }

  /**
   * You can set {@code null} as popup background to avoid setting event
   * outside the popup that is touched to dismiss the popup window.
   * <p>
   * If the background is not set but the popup window is modal, the popup
   * background will be transparent.
   * 
   * @param background
   *          The Background of the popup window.
   * @return This
   */
  public CommonPopupLayout setPopupBackground(final Drawable background) {
    mPopup.setBackgroundDrawable(getPopupBackground(mModal, background));
    return this;
  }

  /**
   * Restores the background captured in the constructor, still passing it through the modal
   * substitution.
   */
  public CommonPopupLayout setDefaultPopupBackground() {
    setPopupBackground(mDefaultBackground);
    return this;
  }

  /**
   * A resource id of 0 clears the background.
   */
  public CommonPopupLayout setPopupBackgroundResource(final int res) {
    setPopupBackground(res != 0 ? getResources()
        .getDrawable(res) : null);
    return this;
  }

  /**
   * Reports null when the transparent placeholder is in place, so callers see the background they
   * set rather than the substitute.
   */
  public Drawable getPopupBackground() {
    final Drawable popupBackground = mPopup.getBackground();
    return popupBackground == mTransparentBackground ? null : popupBackground;
  }

  public Drawable getDefaultPopupBackground() {
    return mDefaultBackground;
  }

  /**
   * When modal, a null background becomes the shared transparent placeholder, created on first
   * need. When not modal, the placeholder turns back into null and any other drawable passes
   * through unchanged.
   */
  private Drawable getPopupBackground(
      final boolean modal,
      final Drawable background) {
    Drawable computedBackground;
    if (modal) {
      if (background == null) {
        computedBackground = mTransparentBackground;
        if (computedBackground == null) {
          computedBackground = new ColorDrawable(Color.TRANSPARENT);
          mTransparentBackground = computedBackground;
        }
      } else {
        computedBackground = background;
      }
    } else {
      computedBackground = background == mTransparentBackground ? null
          : background;
    }
    return computedBackground;
  }

  public CommonPopupLayout setPopupAnimationStyle(
      final int resId) {
    mPopup.setAnimationStyle(resId);
    return this;
  }

  /**
   * Restores the style captured from the fresh PopupWindow in the constructor.
   */
  public CommonPopupLayout setDefaultPopupAnimationStyle() {
    setPopupAnimationStyle(mDefaultAnimationStyle);
    return this;
  }

  public int getPopupAnimationStyle() {
    return mPopup.getAnimationStyle();
  }

  public int getDefaultPopupAnimationStyle() {
    return mDefaultAnimationStyle;
  }

  /**
   * Other bits are dropped by masking with UPDATE_BG_LEVEL_BOTH (0x03).
   */
  public CommonPopupLayout setUpdateBackgroundLevel(final int level) {
    mUpdateBackgroundLevel = level & UPDATE_BG_LEVEL_BOTH;
    return this;
  }

  public int getUpdateBackgroundLevel() {
    return mUpdateBackgroundLevel;
  }

  // Bit 1 (when both are enabled) marks right alignment, bit 0 marks bottom.
  public int getBackgroundLevel(final int gravity) {
    // With both axes enabled, gravity RIGHT | BOTTOM makes the horizontal test give 1, the shift
    // make 2 and the bottom bit make 3. LEFT | BOTTOM gives 1 and RIGHT | TOP gives 2. With only
    // one axis enabled, the result is 0 or 1.
    int level = 0;
    final int updateLevel = mUpdateBackgroundLevel;
    if (((updateLevel & UPDATE_BG_LEVEL_HORIZONTALLY) != 0)
        && ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)) {
      level = 1;
    }
    if ((updateLevel & UPDATE_BG_LEVEL_VERTICALLY) != 0) {
      level <<= 1;
      if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
        level |= 1;
      }
    }
    return level;
  }

  /**
   * Read only in onConfigurationChanged, and only while the popup is showing.
   */
  public CommonPopupLayout setAdjustConfigChanges(final int adjust) {
    mAdjustConfigChanges = adjust;
    return this;
  }

  public int getAdjustConfigChanges() {
    return mAdjustConfigChanges;
  }

  public CommonPopupLayout setOnDismissListener(
      final OnDismissListener listener) {
    mOnDismissListener = listener;
    return this;
  }

  public CommonPopupLayout setOnPositionChangeListener(
      final OnPositionChangeListener listener) {
    mOnPositionChangeListener = listener;
    return this;
  }

  public CommonPopupLayout setOnConfigurationChangeListener(
      final OnConfigurationChangeListener listener) {
    mOnConfigurationChangeListener = listener;
    return this;
  }

  /**
   * The target step comes first, because the size and placement steps read mTarget and
   * mClippedScreen.
   */
  private void prepare(final View parent) {
    prepareTarget(parent);
    preparePopup();
  }

  private void prepareTarget(final View parent) {
    // The visible display frame excludes system decorations such as the status bar; the screen
    // padding then shrinks it on each side.
    parent.getWindowVisibleDisplayFrame(mOriginalScreen);
    mClippedScreen.left = mOriginalScreen.left + mScreenPadding.left;
    mClippedScreen.top = mOriginalScreen.top + mScreenPadding.top;
    mClippedScreen.right = mOriginalScreen.right - mScreenPadding.right;
    mClippedScreen.bottom = mOriginalScreen.bottom - mScreenPadding.bottom;
    // REGION mode has no case, so the stored rectangle is used as set.
    switch (mTargetMode) {
    case TARGET_MODE_PARENT:
      // Screen location plus the view size gives the parent's bounds in screen coordinates, the
      // same space as the display frame.
      parent.getLocationOnScreen(mLocation);
      final int x = mLocation[0];
      final int y = mLocation[1];
      final int width = parent.getWidth();
      final int height = parent.getHeight();
      mTarget.set(x, y, x + width, y + height);
      break;
    case TARGET_MODE_SCREEN:
      mTarget.set(mClippedScreen);
      break;
    }
  }

  private void preparePopup() {
    // MATCH_PARENT with a 300 px wide target and a 200 px maximum gives 200. WRAP_CONTENT (-2)
    // survives the clamp because Math.min(-2, 200) is -2, and is sized later by measuring.
    int width = mWidth = mPopupWidth;
    if (width == MATCH_PARENT) {
      width = mWidth = mTarget.width();
    }
    if (mMaximalWidth > 0) {
      width = mWidth = Math.min(width, mMaximalWidth);
    }

    int height = mHeight = mPopupHeight;
    if (height == MATCH_PARENT) {
      height = mHeight = mTarget.height();
    }
    if (mMaximalHeight > 0) {
      height = mHeight = Math.min(height, mMaximalHeight);
    }

    preparePosition();
  }

  /**
   * Order matters. Target alignment sets each axis's anchor and direction, popup alignment turns
   * the direction into a gravity, measuring needs both, and the swap needs the measured size.
   */
  private void preparePosition() {
    // Reset on each pass, because the alignment steps set these only in some cases.
    mMiddleX = false;
    mMiddleY = false;
    mAlterableX = false;
    mAlterableY = false;
    mComputedHorizontalPreferredDirection = mHorizontalPreferredDirection;
    mComputedVerticalPreferredDirection = mVerticalPreferredDirection;

    prepareHorizontalTargetPosition();
    prepareVerticalTargetPosition();
    prepareHorizontalPopupPosition();
    prepareVerticalPopupPosition();

    prepareMeasureSize();
    preparePreferred();

    // Gravity holds one horizontal and one vertical value, such as LEFT | TOP.
    mGravity = mPreferredPosition.mGravityX | mPreferredPosition.mGravityY;
    mPositionX = mPreferredPosition.mTargetX - mOffsetX;
    mPositionY = mPreferredPosition.mTargetY - mOffsetY;

    // With RIGHT gravity, showAtLocation measures x from the right edge, so the anchor is mirrored
    // against the unpadded visible frame. A frame right of 1080, an anchor of 900 and no offset
    // give x = 180, which puts the popup's right edge at 900.
    if (mPreferredPosition.mGravityX == Gravity.RIGHT) {
      mPositionX = mOriginalScreen.right - mPositionX;
    }
    if (mPreferredPosition.mGravityY == Gravity.BOTTOM) {
      mPositionY = mOriginalScreen.bottom - mPositionY;
    }

    // Centred popups use LEFT or TOP gravity, so shifting back by half the computed size puts the
    // centre on the anchor. An anchor of 500 and a width of 200 give x = 400.
    if (mMiddleX) {
      mPositionX -= mComputedWidth / 2;
    }
    if (mMiddleY) {
      mPositionY -= mComputedHeight / 2;
    }
  }

  /**
   * ALIGN_AUTO anchors on the target edge facing the preferred direction and uses the opposite
   * edge as the alternative, so the popup sits beside the target on either side. Fixed target
   * alignments use one anchor for both positions and set only the directions.
   */
  private void prepareHorizontalTargetPosition() {
    switch (getTargetAlign(mHorizontalAlign)) {
    case ALIGN_AUTO:
      // A zero-width target offers no second edge, so this allows switching only when the target
      // has width; popup ALIGN_AUTO may still allow it.
      mAlterableX = mTarget.width() != 0;
      if (computeHorizontalPreferredDirection() == DIRECTION_START) {
        mPreferredPosition.mTargetX = mTarget.left;
        mAlternativePosition.mTargetX = mTarget.right;
        mPreferredPosition.mHorizontalDirection = DIRECTION_START;
        mAlternativePosition.mHorizontalDirection = DIRECTION_END;
      } else {
        mPreferredPosition.mTargetX = mTarget.right;
        mAlternativePosition.mTargetX = mTarget.left;
        mPreferredPosition.mHorizontalDirection = DIRECTION_END;
        mAlternativePosition.mHorizontalDirection = DIRECTION_START;
      }
      break;
    case ALIGN_TARGET_START:
      mPreferredPosition.mTargetX = mTarget.left;
      mAlternativePosition.mTargetX = mTarget.left;
      mPreferredPosition.mHorizontalDirection = DIRECTION_START;
      mAlternativePosition.mHorizontalDirection = DIRECTION_END;
      break;
    case ALIGN_TARGET_END:
      mPreferredPosition.mTargetX = mTarget.right;
      mAlternativePosition.mTargetX = mTarget.right;
      mPreferredPosition.mHorizontalDirection = DIRECTION_END;
      mAlternativePosition.mHorizontalDirection = DIRECTION_START;
      break;
    case ALIGN_TARGET_MIDDLE:
      // Integer division truncates: a target from 101 to 200 gives 150.
      final int middle = (mTarget.left + mTarget.right) / 2;
      mPreferredPosition.mTargetX = middle;
      mAlternativePosition.mTargetX = middle;
      if (computeHorizontalPreferredDirection() == DIRECTION_START) {
        mPreferredPosition.mHorizontalDirection = DIRECTION_START;
        mAlternativePosition.mHorizontalDirection = DIRECTION_END;
      } else {
        mPreferredPosition.mHorizontalDirection = DIRECTION_END;
        mAlternativePosition.mHorizontalDirection = DIRECTION_START;
      }
      break;
    }
  }

  /**
   * Works like the horizontal step, with top for start and bottom for end.
   */
  private void prepareVerticalTargetPosition() {
    switch (getTargetAlign(mVerticalAlign)) {
    case ALIGN_AUTO:
      mAlterableY = mTarget.height() != 0;
      if (computeVerticalPreferredDirection() == DIRECTION_START) {
        mPreferredPosition.mTargetY = mTarget.top;
        mAlternativePosition.mTargetY = mTarget.bottom;
        mPreferredPosition.mVerticalDirection = DIRECTION_START;
        mAlternativePosition.mVerticalDirection = DIRECTION_END;
      } else {
        mPreferredPosition.mTargetY = mTarget.bottom;
        mAlternativePosition.mTargetY = mTarget.top;
        mPreferredPosition.mVerticalDirection = DIRECTION_END;
        mAlternativePosition.mVerticalDirection = DIRECTION_START;
      }
      break;
    case ALIGN_TARGET_START:
      mPreferredPosition.mTargetY = mTarget.top;
      mAlternativePosition.mTargetY = mTarget.top;
      mPreferredPosition.mVerticalDirection = DIRECTION_START;
      mAlternativePosition.mVerticalDirection = DIRECTION_END;
      break;
    case ALIGN_TARGET_END:
      mPreferredPosition.mTargetY = mTarget.bottom;
      mAlternativePosition.mTargetY = mTarget.bottom;
      mPreferredPosition.mVerticalDirection = DIRECTION_END;
      mAlternativePosition.mVerticalDirection = DIRECTION_START;
      break;
    case ALIGN_TARGET_MIDDLE:
      final int middle = (mTarget.top + mTarget.bottom) / 2;
      mPreferredPosition.mTargetY = middle;
      mAlternativePosition.mTargetY = middle;
      if (computeVerticalPreferredDirection() == DIRECTION_START) {
        mPreferredPosition.mVerticalDirection = DIRECTION_START;
        mAlternativePosition.mVerticalDirection = DIRECTION_END;
      } else {
        mPreferredPosition.mVerticalDirection = DIRECTION_END;
        mAlternativePosition.mVerticalDirection = DIRECTION_START;
      }
      break;
    }
  }

  /**
   * Runs after the target step because ALIGN_AUTO reads the direction that step chose. Growth
   * toward start puts the popup's right edge on the anchor (RIGHT), and growth toward end puts its
   * left edge there (LEFT). Fixed popup alignments give both positions the same gravity, so a swap
   * can change only the anchor.
   */
  private void prepareHorizontalPopupPosition() {
    switch (getPopupAlign(mHorizontalAlign)) {
    case ALIGN_AUTO:
      // Set unconditionally, so popup ALIGN_AUTO allows switching even for a zero-size target.
      mAlterableX = true;
      if (mPreferredPosition.mHorizontalDirection == DIRECTION_START) {
        mPreferredPosition.mGravityX = Gravity.RIGHT;
        mAlternativePosition.mGravityX = Gravity.LEFT;
      } else {
        mPreferredPosition.mGravityX = Gravity.LEFT;
        mAlternativePosition.mGravityX = Gravity.RIGHT;
      }
      break;
    case ALIGN_POPUP_START:
      mPreferredPosition.mGravityX = Gravity.LEFT;
      mAlternativePosition.mGravityX = Gravity.LEFT;
      break;
    case ALIGN_POPUP_END:
      mPreferredPosition.mGravityX = Gravity.RIGHT;
      mAlternativePosition.mGravityX = Gravity.RIGHT;
      break;
    case ALIGN_POPUP_MIDDLE:
      // Uses LEFT gravity with a later shift by half the width, so space is still measured
      // rightward from the anchor.
      mMiddleX = true;
      mPreferredPosition.mGravityX = Gravity.LEFT;
      mAlternativePosition.mGravityX = Gravity.LEFT;
      break;
    }
  }

  /**
   * Mirrors the horizontal step: growth toward start gets BOTTOM gravity, growth toward end gets
   * TOP.
   */
  private void prepareVerticalPopupPosition() {
    switch (getPopupAlign(mVerticalAlign)) {
    case ALIGN_AUTO:
      mAlterableY = true;
      if (mPreferredPosition.mVerticalDirection == DIRECTION_START) {
        mPreferredPosition.mGravityY = Gravity.BOTTOM;
        mAlternativePosition.mGravityY = Gravity.TOP;
      } else {
        mPreferredPosition.mGravityY = Gravity.TOP;
        mAlternativePosition.mGravityY = Gravity.BOTTOM;
      }
      break;
    case ALIGN_POPUP_START:
      mPreferredPosition.mGravityY = Gravity.TOP;
      mAlternativePosition.mGravityY = Gravity.TOP;
      break;
    case ALIGN_POPUP_END:
      mPreferredPosition.mGravityY = Gravity.BOTTOM;
      mAlternativePosition.mGravityY = Gravity.BOTTOM;
      break;
    case ALIGN_POPUP_MIDDLE:
      mMiddleY = true;
      mPreferredPosition.mGravityY = Gravity.TOP;
      mAlternativePosition.mGravityY = Gravity.TOP;
      break;
    }
  }

  /**
   * Take a clipped screen from 0 to 1080, a target from 700 to 900, and everything AUTO with END
   * preferred. The preferred space is 1080 − 900 = 180 and the alternative space is 700 − 0 = 700,
   * so the alternative stays an option and content is measured AT_MOST 700. A measured width of
   * 400 exceeds 180, so preparePreferred swaps to the left side.
   */
  private void prepareMeasureSize() {
    // A measure is needed when centring or when the alternative side is in play, and it only
    // matters for a WRAP_CONTENT dimension.
    boolean measured = mMiddleX || mMiddleY;
    mComputedWidth = mWidth;
    mComputedHeight = mHeight;

    prepareAvailableWidth(mPreferredPosition);
    prepareAvailableHeight(mPreferredPosition);

    int width = mPreferredPosition.mAvailableWidth;
    int height = mPreferredPosition.mAvailableHeight;

    if (mAlterableX) {
      // A maximum that fits in the preferred space rules out switching, because the popup can
      // never exceed it there. The alternative is then kept only if it offers strictly more space,
      // which becomes the measure bound.
      mAlterableX = (mMaximalWidth <= 0) || (mMaximalWidth > width);
      if (mAlterableX) {
        prepareAvailableWidth(mAlternativePosition);
        mAlterableX = width < mAlternativePosition.mAvailableWidth;
        if (mAlterableX) {
          measured = true;
          width = mAlternativePosition.mAvailableWidth;
        }
      }
    }

    if (mAlterableY) {
      mAlterableY = (mMaximalHeight <= 0) || (mMaximalHeight > height);
      if (mAlterableY) {
        prepareAvailableHeight(mAlternativePosition);
        mAlterableY = height < mAlternativePosition.mAvailableHeight;
        if (mAlterableY) {
          measured = true;
          height = mAlternativePosition.mAvailableHeight;
        }
      }
    }

    // A fixed dimension is measured EXACTLY at its size and a WRAP_CONTENT one AT_MOST the
    // available space; only WRAP_CONTENT dimensions take the measured result.
    if (measured && ((mWidth == WRAP_CONTENT) || (mHeight == WRAP_CONTENT))) {
      // The available space counts one side of the anchor while a centred popup spans both sides,
      // so the bound is doubled.
      if (mMiddleX) {
        width *= 2;
      }
      if (mMiddleY) {
        height *= 2;
      }
      final int widthSpec = computeMeasureSpec(mWidth, width);
      final int heightSpec = computeMeasureSpec(mHeight, height);
      measure(widthSpec, heightSpec);
      if (mWidth == WRAP_CONTENT) {
        mComputedWidth = getMeasuredWidth();
      }
      if (mHeight == WRAP_CONTENT) {
        mComputedHeight = getMeasuredHeight();
      }
    }
  }

  /**
   * WRAP_CONTENT becomes AT_MOST max. Any other value is an exact pixel size, because MATCH_PARENT
   * was already resolved in preparePopup.
   */
  private int computeMeasureSpec(final int param, final int max) {
    int measureSpec;
    if (param == WRAP_CONTENT) {
      measureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
    } else {
      measureSpec = MeasureSpec.makeMeasureSpec(param, MeasureSpec.EXACTLY);
    }
    return measureSpec;
  }

  /**
   * An axis is swapped only when switching is allowed and the computed size does not fit the
   * preferred space. The old preferred values move into the alternative, so each axis is decided
   * independently and nothing is lost.
   */
  private void preparePreferred() {
    if (mAlterableX && (mPreferredPosition.mAvailableWidth < mComputedWidth)) {
      final int targetX = mPreferredPosition.mTargetX;
      final int gravityX = mPreferredPosition.mGravityX;
      final int availableWidth = mPreferredPosition.mAvailableWidth;
      final int horizontalDirection =
          mPreferredPosition.mHorizontalDirection;

      mPreferredPosition.mTargetX = mAlternativePosition.mTargetX;
      mPreferredPosition.mGravityX = mAlternativePosition.mGravityX;
      mPreferredPosition.mAvailableWidth =
          mAlternativePosition.mAvailableWidth;
      mPreferredPosition.mHorizontalDirection =
          mAlternativePosition.mHorizontalDirection;

      mAlternativePosition.mTargetX = targetX;
      mAlternativePosition.mGravityX = gravityX;
      mAlternativePosition.mAvailableWidth = availableWidth;
      mAlternativePosition.mHorizontalDirection = horizontalDirection;
    }
    if (mAlterableY && (mPreferredPosition.mAvailableHeight < mComputedHeight)) {
      final int targetY = mPreferredPosition.mTargetY;
      final int gravityY = mPreferredPosition.mGravityY;
      final int availableHeight = mPreferredPosition.mAvailableHeight;
      final int verticalDirection = mPreferredPosition.mVerticalDirection;

      mPreferredPosition.mTargetY = mAlternativePosition.mTargetY;
      mPreferredPosition.mGravityY = mAlternativePosition.mGravityY;
      mPreferredPosition.mAvailableHeight =
          mAlternativePosition.mAvailableHeight;
      mPreferredPosition.mVerticalDirection =
          mAlternativePosition.mVerticalDirection;

      mAlternativePosition.mTargetY = targetY;
      mAlternativePosition.mGravityY = gravityY;
      mAlternativePosition.mAvailableHeight = availableHeight;
      mAlternativePosition.mVerticalDirection = verticalDirection;
    }
  }

  /**
   * LEFT gravity grows rightward, so the space runs from the anchor to the padded right edge;
   * RIGHT gravity grows leftward to the padded left edge. The result is negative when the anchor
   * lies outside the padded screen.
   */
  private void prepareAvailableWidth(final Position position) {
    if (position.mGravityX == Gravity.LEFT) {
      position.mAvailableWidth = mClippedScreen.right - position.mTargetX;
    } else {
      position.mAvailableWidth = position.mTargetX - mClippedScreen.left;
    }
  }

  /**
   * TOP gravity grows downward to the padded bottom edge, and BOTTOM gravity grows upward to the
   * padded top edge.
   */
  private void prepareAvailableHeight(final Position position) {
    if (position.mGravityY == Gravity.TOP) {
      position.mAvailableHeight = mClippedScreen.bottom - position.mTargetY;
    } else {
      position.mAvailableHeight = position.mTargetY - mClippedScreen.top;
    }
  }

  /**
   * AUTO picks the side with more room between the target and the padded screen edges, and a tie
   * goes to END. A target from 100 to 300 on a 0 to 1080 screen gives 100 against 780, so END. The
   * result is cached for this pass.
   */
  private int computeHorizontalPreferredDirection() {
    int preferredDirection = mComputedHorizontalPreferredDirection;
    if (preferredDirection == DIRECTION_AUTO) {
      preferredDirection =
          ((mTarget.left - mClippedScreen.left) > (mClippedScreen.right - mTarget.right)) ? DIRECTION_START
              : DIRECTION_END;
      mComputedHorizontalPreferredDirection = preferredDirection;
    }
    return preferredDirection;
  }

  /**
   * Compares the room above the target with the room below it, and a tie goes to END (downward).
   */
  private int computeVerticalPreferredDirection() {
    int preferredDirection = mComputedVerticalPreferredDirection;
    if (preferredDirection == DIRECTION_AUTO) {
      preferredDirection =
          ((mTarget.top - mClippedScreen.top) > (mClippedScreen.bottom - mTarget.bottom)) ? DIRECTION_START
              : DIRECTION_END;
      mComputedVerticalPreferredDirection = preferredDirection;
    }
    return preferredDirection;
  }

  /**
   * One candidate placement: the anchor coordinates, the gravity per axis, the space available
   * from the anchor in the growth direction, and the growth directions.
   */
  private static class Position {
    int mTargetX;
    int mTargetY;
    int mGravityX;
    int mGravityY;
    int mAvailableWidth;
    int mAvailableHeight;
    int mHorizontalDirection;
    int mVerticalDirection;

    Position() {
      super();
    }
  }
}
