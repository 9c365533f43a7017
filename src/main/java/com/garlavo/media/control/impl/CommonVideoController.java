/*
 * Builds an overlay view that sits above a bound video view and drives its control bars, seek
 * widgets, track selectors and tag-configured child views from playback callbacks. Most playback
 * callbacks end in refreshComponents. It rebuilds an int mask of state flags in onUpdateFlags,
 * pushes only the changed bits to views whose visible, checked or enabled tags depend on them, and
 * recomputes the shared SeekState that seek observers receive. Child views are registered as they
 * join the hierarchy, by the interfaces they implement and by their tags. Touches go to a gesture
 * detector that maps taps, double taps, pinches and scrolls to showing the bars, pause/resume,
 * full screen, seeking, volume and brightness. A Handler delays hiding the bars and coalesces
 * posted refreshes.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.FlagsManager;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.HierarchyScanner;
import com.garlavo.media.control.assist.MediaBrightnessManager;
import com.garlavo.media.control.assist.MediaGestureDetector;
import com.garlavo.media.control.assist.MediaVolumeManager;
import com.garlavo.media.control.assist.MultiClickDetector;
import com.garlavo.media.control.assist.TagsConfiguration;
import com.garlavo.media.control.assist.TagsParser;
import com.garlavo.media.core.DataType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonVideoController extends VideoController {
    public static final String TAG = "CommonVideoController";

    /**
     * Static, so one manager and one flag numbering are shared by every controller instance. The
     * FlagsPair objects built for tag conditions in the tags callback are given this same manager.
     */
    protected static final FlagsManager FLAGS = new FlagsManager();
    /**
     * The only flag taken without a name. onUpdateFlags always sets it, so it differs between the
     * old and new mask only on the first refresh. onRefreshComponents uses that difference to
     * treat every bit as changed.
     */
    protected static final int FLAG_INITIALIZED = FLAGS.next();

    /**
     * FLAG_TRUE is always set and FLAG_FALSE is always cleared in onUpdateFlags, so they act as
     * constant conditions.
     */
    protected static final int FLAG_TRUE = FLAGS.next("true");
    protected static final int FLAG_FALSE = FLAGS.next("false");
    protected static final int FLAG_IN_DEBUG_MODE = FLAGS.next("debug");
    protected static final int FLAG_IN_IDLE_STATE = FLAGS.next("idle");
    protected static final int FLAG_IN_LOADING_STATE = FLAGS.next("loading");
    protected static final int FLAG_IN_ERROR_STATE = FLAGS.next("error");
    protected static final int FLAG_IN_PLAYBACK_STATE = FLAGS.next("playback");
    protected static final int FLAG_IS_PLAYING = FLAGS.next("playing");
    protected static final int FLAG_IS_BUFFERING = FLAGS.next("buffering");
    protected static final int FLAG_IS_COMPLETED = FLAGS.next("completed");
    protected static final int FLAG_IS_LIVE = FLAGS.next("live");
    protected static final int FLAG_IS_MBR = FLAGS.next("multi_bitrate");
    protected static final int FLAG_IS_CC_DETECTED = FLAGS.next("has_cc");
    protected static final int FLAG_IS_MULTI_AUDIO = FLAGS.next("multi_audio");
    protected static final int FLAG_IS_FULLSCREEN = FLAGS.next("full");
    protected static final int FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS = FLAGS.next("support_full");
    protected static final int FLAG_IS_LANDSCAPE = FLAGS.next("land");
    protected static final int FLAG_IS_EXPANDED = FLAGS.next("expanded");
    protected static final int FLAG_IS_CONNECTION_ENABLED = FLAGS.next("connection");

    /**
     * Gesture bits for setSupportedGestures. GESTURE_ALL sets all eight low bits, which covers the
     * five bits defined here.
     */
    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_DOUBLE_CLICK_PAUSE = 1;
    public static final int GESTURE_PINCH_FULL_SCREEN = 1 << 1;
    public static final int GESTURE_SCROLL_HORIZONTAL_SEEK = 1 << 2;
    public static final int GESTURE_SCROLL_VERTICAL_VOLUME = 1 << 3;
    public static final int GESTURE_SCROLL_VERTICAL_BRIGHTNESS = 1 << 4;
    public static final int GESTURE_ALL = 0xFF;

    /**
     * Handler message codes. Each is removed before it is re-sent, so at most one of each is
     * pending.
     */
    private static final int MSG_HIDE_CONTROL_BAR = 1;
    private static final int MSG_REFRESH_COMPONENTS = 2;

    /**
     * Milliseconds before the bars auto-hide. setHideControlBarLater queues no hide message when
     * this is 0 or negative, so the bars then stay until hidden explicitly.
     */
    protected static final int DEFAULT_HIDE_CONTROL_BARS_DELAY = 3000; // 3 seconds.
    /**
     * Added or subtracted per rewind/forward click by the multi-click detector, in the same units
     * as the seek range.
     */
    protected static final int DEFAULT_FAST_FORWARD_REWIND_OFFSET = 10000; // 10 seconds.

    private VideoController.MediaTimeFormat mMediaTimeFormat;
    private VideoController.FullScreenSystemUiControlBar mFullScreenSystemUiControlBar;
    private CommonGesturePopupLayout mGestureVolumePopWindow;
    private CommonGesturePopupLayout mGestureBrightnessPopWindow;
    private CommonGesturePopupLayout mGestureFastSeekPopWindow;
    private CommonTextsEditor mTextsEditor;
    private OnRetryListener mOnRetryListener;
    private OnControllerTouchLinstener mControllerTouchLinstener;
    private OnControllerAdvertLinstener mControllerAdvertLinstener;
    private boolean mIsPlayAdvertment = false;
    private OnClickPlayButtonListener mOnClickPlayButtonListener;

    /**
     * Label handed to TagsParser.getViewTag to read a view's own tag string. It stays null unless
     * a tags configuration supplies one.
     */
    private String mViewTagsLabel;
    private int mHideControlBarsDelay;
    private int mUpdatePositionInterval;
    private int mFastForwardRewindOffset;
    private int mSupportedGestures;
    /**
     * True only while the bars are shown. showControlBar sets it only when at least one bar is
     * showable.
     */
    protected boolean mShowingControlBar;
    /**
     * True while any selector is open. setKeepControlBar ORs it in, so an open selector keeps the
     * bars on screen.
     */
    private boolean mSelecting;
    /**
     * The keep value last passed to setKeepControlBar. It is stored separately so that selecting,
     * connection changes and the connection setting can recompute the effective value from it.
     */
    private boolean mRequestedKeepControlBar;
    /**
     * Effective keep value. hideControlBar does nothing while it is true.
     */
    private boolean mComputedKeepControlBar;
    private boolean mKeepControlBarsWhenMediaConnectionEnabled;
    /**
     * Rebuilt from zero on every refresh by onUpdateFlags. It is compared by XOR with the previous
     * mask to find the changed bits.
     */
    private int mCurrentFlags;
    private boolean mSupportFullscreenControls;
    private boolean mDebugViewEnabled = false;

    /**
     * Installed on the bound video view in onBindVideoView, so touches that land on the video
     * surface also reach the gesture detector.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            return mMediaGestureDetector.onContainerTouchEvent(v, event);
        }
    };

    private MediaGestureDetector mMediaGestureDetector;
    /**
     * Turns detected gestures into controller actions. The one scroll helper is shared by
     * horizontal and vertical scrolls and is reset when either kind finishes.
     */
    private final MediaGestureDetector.OnMediaGestureListener mOnMediaGestureListener = new MediaGestureDetector.OnMediaGestureListener() {
        private final MediaGestureDetector.ScrollHelper mScrollHelper = new MediaGestureDetector.ScrollHelper();

        @Override
        public void onDebug() {
            // A debug gesture toggles debug mode only after setDebugViewEnabled(true).
            if (mDebugViewEnabled) {
                switchDebugMode(!isInDebugMode());
            }
        }

        @Override
        public boolean onClick() {
            if (mShowingControlBar) {
                hideControlBar();
            } else {
                showControlBar();
            }
            return true;
        }

        @Override
        public boolean onDoubleClick() {
            // Outside the playback state a double tap is consumed but does nothing. showControlBar
            // also restarts the auto-hide countdown.
            if (isInPlaybackState()) {
                togglePauseResume();
                showControlBar();
            }
            return true;
        }

        @Override
        public boolean onPinch(boolean out) {
            // setFullScreen receives the negation of out: true leaves full screen and false enters
            // it.
            setFullScreen(!out);
            return true;
        }

        // Share of the seek range covered by a scroll across the full view width. With a width of
        // 1000, a distanceX of 200 gives a delta of 0.02 for on-demand media and 0.1 for live
        // media.
        private static final float FACTOR_SCROLL_SEEK = 0.1F;
        private static final float FACTOR_SCROLL_SEEK_LIVE = 0.5F;

        @Override
        public void onScrollHorizontally(int action, int width, int distanceX) {
            if (isInPlaybackState()) {
                int videoWidth = CommonVideoController.this.getWidth();
                if (videoWidth > 0) {
                    DataType.SeekRange seekRange = getSeekRange();
                    // The drag starts from the percent currently held in the shared seek state, so
                    // repeated scroll events build on the percent already being previewed.
                    float scrollStartPercent = mSeekState.percent;
                    float scrollPercentDelta = (float) distanceX / videoWidth * (isLive() ? FACTOR_SCROLL_SEEK_LIVE : FACTOR_SCROLL_SEEK);
                    // The current offset from the range start goes to the popup together with the
                    // percent-derived position, so the popup can show both.
                    long newPosition = getCurrentPosition() - (seekRange != null ? seekRange.beginTime : 0);
                    mScrollHelper.scroll(width, scrollStartPercent, scrollPercentDelta);
                    long newPosition2 = (long) (mScrollHelper.getScrollPercent() * getDuration());
                    mGestureFastSeekPopWindow.notifyUiChanged(CommonVideoController.this, newPosition2, newPosition, isLive());
                    // Marks the seek state as dragging without seeking. Observers preview the
                    // target, and the actual seek happens in onFinishScrollHorizontally.
                    trackSeekGroupDragging(null, mScrollHelper.getScrollPercent());

                    // Passing false cancels any pending auto-hide, so the bars stay visible for
                    // the whole scroll.
                    showControlBar(false, true);
                }
            }
        }

        @Override
        public void onFinishScrollHorizontally(int action) {
            // The seek is committed only if the helper recorded a scroll. The helper is reset and
            // the popup dismissed in every case.
            if (mScrollHelper.isStarted()) {
                finishSeekGroupDragging(mScrollHelper.getScrollPercent());
            }
            mScrollHelper.reset();
            mGestureFastSeekPopWindow.dismissPopup();
        }

        // A scroll over the full view height moves the percent by 1.0. With a height of 800, a
        // distanceY of -200 gives a delta of +0.25.
        private static final float FACTOR_SCROLL_VOLUME = 1.0F;
        private static final float FACTOR_SCROLL_BRIGHTNESS = 1.0F;

        @Override
        public void onScrollVertically(int action, int height, int distanceY) {
            int videoHeight = getHeight();
            if (videoHeight > 0) {
                boolean supportVolume = (mSupportedGestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0;
                boolean supportBrightness = (mSupportedGestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0;
                // When both are supported, the action value tells which side of the view was scrolled.
                if (supportBrightness && (supportVolume == false || action != 1)) {
                    // With both gestures supported, action 1 adjusts volume, action 3 adjusts
                    // brightness, and any other action does nothing. With only brightness
                    // supported, every action adjusts brightness.
                    if (supportVolume == false || action == 3) {
                        MediaBrightnessManager brightnessManager = MediaBrightnessManager.getInstance();
                        float scrollStartPercent = brightnessManager.getBrightnessPercent();
                        float scrollPercentDelta = -distanceY * 1.0F / videoHeight * FACTOR_SCROLL_BRIGHTNESS;
                        mScrollHelper.scroll(-height, scrollStartPercent, scrollPercentDelta);
                        brightnessManager.setBrightness(getContext(), mScrollHelper.getScrollPercent());
                        mGestureBrightnessPopWindow.notifyUiChanged(CommonVideoController.this, mScrollHelper.getScrollPercent());
                    }
                } else {
                    MediaVolumeManager volumeManager = MediaVolumeManager.getInstance();
                    float scrollStartPercent = volumeManager.getVolumePercent();
                    float scrollPercentDelta = -distanceY * 1.0F / videoHeight * FACTOR_SCROLL_VOLUME;
                    mScrollHelper.scroll(-height, scrollStartPercent, scrollPercentDelta);
                    volumeManager.setVolumePercent(mScrollHelper.getScrollPercent(), false);

                    if (mControllerTouchLinstener != null) {
                        // The percent is clamped to [0, 1] before it is reported, and the volume
                        // is truncated. With a maximum of 15 and 0.5, the listener gets 7.
                        float volumePercent = Math.max(Math.min(mScrollHelper.getScrollPercent(), 1f), 0f);
                        int volume = (int) (volumeManager.getMaxVolume() * volumePercent);
                        mControllerTouchLinstener.onScrollVertically(volumePercent, volume);
                    }
                }
            }
        }

        @Override
        public void onFinishScrollVertically(int action) {
            // Both popups are dismissed because either one may have been shown by the scroll that
            // just ended.
            mScrollHelper.reset();
            mGestureVolumePopWindow.dismissPopup();
            mGestureBrightnessPopWindow.dismissPopup();
        }
    };

    private final ArrayList<VideoController.ControlBar> mControlBars = new ArrayList<>();
    /**
     * Mirrors the last requested hide-later state, so setHideControlBarLater touches the handler
     * only when the request changes.
     */
    private boolean mHideControlBarLater = false;
    /**
     * One mutable instance, updated in place and passed by reference to every observer.
     */
    private final VideoController.SeekState mSeekState = new VideoController.SeekState();
    /**
     * Copy-on-write, so an observer can add or remove observers from inside onStateChanged without
     * breaking the notification loop.
     */
    private final List<SeekStateObserver> mSeekStateObservers = new CopyOnWriteArrayList<>();
    private final SeekStateProvider.OnSeekStateChangeListener mOnSeekStateChangeListener = new SeekStateProvider.OnSeekStateChangeListener() {
        @Override
        public void onSeekStateChanged(SeekStateProvider provider, int action) {
            float percent = provider.getPercent();
            // Actions 1 and 2 preview the percent as a drag and action 0 commits a seek. Other
            // action values are ignored.
            switch (action) {
                case 1:
                case 2:
                    trackSeekGroupDragging(provider, percent);
                    break;
                case 0:
                    finishSeekGroupDragging(percent);
                    break;
            }
        }
    };

    private final ArrayList<VideoController.Selector> mSelectors = new ArrayList<>();
    /**
     * Reapplies the stored request so the effective keep value picks up the selecting change:
     * opening a selector pins the bars and closing it releases them.
     */
    private final VideoController.Selector.OnSelectorChangeListener mOnSelectorChangeListener = new VideoController.Selector.OnSelectorChangeListener() {
        @Override
        public void onStartSelecting(VideoController.Selector selector) {
            mSelecting = true;
            setKeepControlBar(mRequestedKeepControlBar);
        }

        @Override
        public void onFinishSelecting(VideoController.Selector selector) {
            mSelecting = false;
            setKeepControlBar(mRequestedKeepControlBar);
        }
    };
    private final VideoController.BitrateSelector.OnBitrateChangeListener mOnBitrateChangeListener = new VideoController.BitrateSelector.OnBitrateChangeListener() {
        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            switchBitrate(bitrate);
        }

        @Override
        public void onBandwidthRangeSelected(int minBandwidth, int maxBandwidth) {
            setBandwidthRange(minBandwidth, maxBandwidth);
        }
    };
    private final VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener mOnClosedCaptionChangeListener = new VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener() {
        @Override
        public void onClosedCaptionSelected(int index) {
            switchClosedCaption(index);
        }
    };
    private final VideoController.AudioStreamSelector.OnAudioStreamChangeListener mOnAudioStreamChangeListener = new VideoController.AudioStreamSelector.OnAudioStreamChangeListener() {

        @Override
        public void onAudioStreamSelected(DataType.IdLanguage language) {
            switchAudioStream(language);
        }
    };

    private final ArrayList<VideoController.DebugRender> mDebugRenders = new ArrayList<>();
    /**
     * Pushes debug text to every registered render. One string is computed per tick and shared.
     * onUpdate returns 1000 ms for the next tick or -1 once updating is no longer allowed.
     */
    private final HandlerTimer mDebugTimer = new HandlerTimer() {
        private static final long INTERVAL_DEBUG = 1000L;

        @Override
        protected long onUpdate() {
            if (!canUpdateDebugRenders()) {
                return -1L;
            }

            final String debugInformation = getDebugInformation();
            for (VideoController.DebugRender render : mDebugRenders) {
                render.setDebugInformation(debugInformation);
            }

            return INTERVAL_DEBUG;
        }
    };

    /**
     * Accumulates rewind/forward clicks into one seek. The first click of a burst captures the
     * current offset within the seek range, each click moves the offset and previews it, and the
     * end of the burst seeks once.
     */
    private final MultiClickDetector mFRMultiClickDetector = new MultiClickDetector() {
        private boolean mStarted;
        private long mOffset;
        private long mDuration;

        @Override
        protected void onStartMultiClick() {
            boolean started = false;

            // A burst is active only in playback with a seek range of positive length. Otherwise
            // mStarted stays false and every click of the burst is ignored.
            if (isInPlaybackState()) {
                DataType.SeekRange seekRange = getSeekRange();
                if (seekRange != null) {
                    long duration = seekRange.endTime - seekRange.beginTime;
                    if (duration > 0) {
                        started = true;
                        mOffset = getCurrentPosition() - seekRange.beginTime;
                        mDuration = duration;
                    }
                }
            }

            mStarted = started;
        }

        @Override
        protected void onSingleClick(int direction) {
            if (mStarted) {
                // The offset is clamped to [0, duration]. In a 0–60000 range at offset 55000, a
                // click of +10000 gives 60000, which is percent 1.0.
                mOffset = Math.min(Math.max(mOffset + direction, 0), mDuration);
                float percent = (float) mOffset / mDuration;
                trackSeekGroupDragging(null, percent);
            }
        }

        @Override
        protected void onFinishMultiClick() {
            if (mStarted) {
                // Clears mStarted before seeking, so clicks arriving after this burst start a new
                // one.
                onCancelMultiClick();
                float percent = (float) mOffset / mDuration;
                finishSeekGroupDragging(percent);
            }
        }

        @Override
        protected void onCancelMultiClick() {
            mStarted = false;
        }
    };

    /**
     * Shared listener for views passed to bindOnClickListener. Clicks go to the onClickBoundView
     * hook.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickBoundView(v);
        }
    };

    /**
     * Created without an explicit Looper, so messages run on the thread that constructs this view.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            int what = msg.what;
            switch (what) {
                case MSG_HIDE_CONTROL_BAR:
                    hideControlBar();
                    break;
                case MSG_REFRESH_COMPONENTS:
                    refreshComponents();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    });

    public CommonVideoController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @SuppressLint("InflateParams")
    private void initialize(Context context, AttributeSet attrs) {
        // Creates the volume and brightness singletons before any gesture calls getInstance on
        // them.
        MediaVolumeManager.createInstance(context);
        MediaBrightnessManager.createInstance(context, false);

        // Defaults are set before initStyleable, which uses them as fallbacks, so XML attributes
        // override them.
        mSupportFullscreenControls = true;
        mKeepControlBarsWhenMediaConnectionEnabled = true;
        mHideControlBarsDelay = DEFAULT_HIDE_CONTROL_BARS_DELAY;
        mUpdatePositionInterval = 500;
        mFastForwardRewindOffset = DEFAULT_FAST_FORWARD_REWIND_OFFSET;
        mSupportedGestures = GESTURE_ALL;

        initStyleable(context, attrs);

        // The volume and fast-seek popups share one gesture strategy. The brightness popup is
        // given none.
        CommonGesturePopupLayout.CommonGestureStrategy gestureStrategy = new CommonGesturePopupLayout.CommonGestureStrategy();
        mGestureVolumePopWindow = (CommonGesturePopupLayout) CommonPopupLayout.from(context, R.layout.m_gesture_popup_volume);
        mGestureVolumePopWindow.setGestureStrategy(gestureStrategy);
        mGestureBrightnessPopWindow = (CommonGesturePopupLayout) CommonPopupLayout.from(context, R.layout.m_gesture_popup_brightness);
        mGestureFastSeekPopWindow = (CommonGesturePopupLayout) CommonPopupLayout.from(context, R.layout.m_gesture_popup_fast_seek);
        mGestureFastSeekPopWindow.setGestureStrategy(gestureStrategy);

        mMediaGestureDetector = new MediaGestureDetector(context);
        mMediaGestureDetector.setOnGestureListener(mOnMediaGestureListener);
        // Must run after the detector exists, because it configures the detector from the gesture
        // bits.
        setSupportedGestures(mSupportedGestures);

        // Calls the superclass directly because this class's override only stores a secondary
        // listener, which the internal listener forwards to.
        super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonVideoController, 0, 0);
            mHideControlBarsDelay = a.getInt(R.styleable.M_CommonVideoController_m_hideControlBarsDelay, mHideControlBarsDelay);
            mUpdatePositionInterval = a.getInt(R.styleable.M_CommonVideoController_m_updatePositionInterval, mUpdatePositionInterval);
            mFastForwardRewindOffset = a.getInt(R.styleable.M_CommonVideoController_m_fastForwardRewindOffset, mFastForwardRewindOffset);
            mSupportedGestures = a.getInt(R.styleable.M_CommonVideoController_m_supportedGestures, mSupportedGestures);

            // -1 means the attribute is absent, so the tags configuration is loaded only when a
            // resource is named.
            int tagsResId = a.getResourceId(R.styleable.M_CommonVideoController_m_tagsConfig, -1);
            if (tagsResId != -1) {
                boolean cacheTagsConfig = a.getBoolean(R.styleable.M_CommonVideoController_m_cacheTagsConfig, false);
                // Load flags: 2 uses the cached configuration, 1 parses it again.
                initTags(context, tagsResId, cacheTagsConfig ? 2 : 1);
            }

            a.recycle();
        }
    }

    /**
     * A successful load replaces the whole built-in tag table. A null configuration leaves the
     * existing tags and label untouched.
     */
    private void initTags(Context context, int tagsResId, int flags) {
        TagsConfiguration tagsConfiguration = TagsConfiguration.load(context, tagsResId, flags);
        if (tagsConfiguration != null) {
            mViewTagsLabel = tagsConfiguration.getViewTagsLabel();
            mBuiltInTags = tagsConfiguration.getTags();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs a first refresh once children are inflated, so flags and seek state exist before
        // any playback event.
        refreshComponents();
    }

    public void refreshComponents() {
        // Drops any posted refresh because this call does the work now.
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        onRefreshComponents();
    }

    public void postRefreshComponents() {
        // Removing before sending coalesces bursts of posts into one refresh on the handler
        // thread.
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        mHandler.sendEmptyMessage(MSG_REFRESH_COMPONENTS);
    }

    public static CommonVideoController find(Activity activity) {
        return activity != null ? find(activity.getWindow().getDecorView()) : null;
    }

    /**
     * Depth-first search that tests the view itself first and returns the first match in child
     * order, or null when none is found.
     */
    public static CommonVideoController find(View view) {
        if (view != null) {
            if (view instanceof CommonVideoController) {
                return (CommonVideoController) view;
            }

            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                CommonVideoController controller;
                for (int i = 0, count = group.getChildCount(); i < count; i++) {
                    controller = find(group.getChildAt(i));
                    if (controller != null) {
                        return controller;
                    }
                }
            }
        }
        return null;
    }

    public void setSupportFullScreenControls(boolean supportFullScreen) {
        if (mSupportFullscreenControls != supportFullScreen) {
            mSupportFullscreenControls = supportFullScreen;
            refreshComponents();
        }
    }

    public void setKeepControlBarsWhenMediaConnectionEnabled(boolean keepControlBarsWhenMediaConnectionEnabled) {
        if (mKeepControlBarsWhenMediaConnectionEnabled != keepControlBarsWhenMediaConnectionEnabled) {
            mKeepControlBarsWhenMediaConnectionEnabled = keepControlBarsWhenMediaConnectionEnabled;
            // Recomputes the effective keep value, because connection-enabled state is part of it.
            setKeepControlBar(mRequestedKeepControlBar);
        }
    }

    public void setFastForwardRewindOffset(int offset) {
        if (offset > 0) {
            mFastForwardRewindOffset = offset;
        } else {
            throw new IllegalArgumentException("Offset must greater than 0.");
        }
    }

    /**
     * Vertical scrolling is enabled when either the volume bit or the brightness bit is set.
     * onScrollVertically later chooses between them.
     */
    public void setSupportedGestures(int gestures) {
        mSupportedGestures = gestures;

        MediaGestureDetector detector = mMediaGestureDetector;
        detector.setDoubleClickSupported((gestures & GESTURE_DOUBLE_CLICK_PAUSE) != 0);
        detector.setPinchSupported((gestures & GESTURE_PINCH_FULL_SCREEN) != 0);
        detector.setScrollHorizontallySupported((gestures & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);
        detector.setScrollVerticallySupported((gestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0 || (gestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0);
    }

    public void addSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures | gestures);
    }

    public void removeSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures & ~gestures);
    }

    public void setTimeFormat(VideoController.MediaTimeFormat format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mMediaTimeFormat = format;
    }

    public VideoController.MediaTimeFormat getTimeFormat() {
        // Lazily creates the default format, so this never returns null.
        if (mMediaTimeFormat == null) {
            mMediaTimeFormat = new CommonMediaTimeFormat();
        }
        return mMediaTimeFormat;
    }

    public void showLoading() {
        // Loading state.
        setControllerState(2);
    }

    public void showLoading(CharSequence text) {
        // The text is committed before the state changes, so views bound to the loading text
        // already show it when loading state takes effect.
        editTexts().setLoadingText(text).commit();
        showLoading();
    }

    public void showMessage() {
        // Idle (message) state.
        setControllerState(1);
    }

    public void showMessage(CharSequence text) {
        editTexts().setMessageText(text).commit();
        showMessage();
    }

    public void setDebugViewEnabled(boolean enabled) {
        mDebugViewEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the bars are shown, down and move cancel auto-hide and up and cancel restart it.
        // The result is forced to true, so this view keeps receiving the rest of each gesture
        // whatever its children return.
        mMediaGestureDetector.testDebug(this, event);

        if (mShowingControlBar) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    setHideControlBarLater(false);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setHideControlBarLater(true);
                    break;
            }
        }

        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return mMediaGestureDetector.onTouchEvent(this, event);
    }

    public void setVolumePercent(float percent) {
        MediaVolumeManager.getInstance().setVolumePercent(percent, false);
    }

    public float getVolumePercent() {
        return MediaVolumeManager.getInstance().getVolumePercent();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onBindVideoView(VideoView videoView) {
        super.onBindVideoView(videoView);
        videoView.setOnTouchListener(mOnTouchListener);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onUnbindVideoView() {
        // The video view is read before super.onUnbindVideoView so its touch listener can be
        // cleared while the reference is still available.
        VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setOnTouchListener(null);
        }

        super.onUnbindVideoView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshComponents();
    }

    @Override
    protected void onSeek(long time) {
        super.onSeek(time);
        refreshComponents();
    }

    @Override
    protected void onSeekLive() {
        super.onSeekLive();
        refreshComponents();
    }

    @Override
    protected void onSeekCompleted() {
        super.onSeekCompleted();
        refreshComponents();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        refreshComponents();
    }

    @Override
    protected void onReset(boolean failed) {
        super.onReset(failed);
        // Selectors are reset after the base reset, and no refresh is triggered here.
        for (VideoController.Selector selector : mSelectors) {
            selector.onReset();
        }
    }

    @Override
    protected void onPositionUpdate(long time) {
        // Position ticks only recompute the seek state; the flag mask is not rebuilt.
        updateSeekState(time);
    }

    @Override
    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bandwidth) {
        super.onBitrateLoaded(bitrates, bandwidth);
        for (VideoController.Selector selector : mSelectors) {
            if (selector instanceof VideoController.BitrateSelector) {
                ((VideoController.BitrateSelector) selector).onBitrateLoaded(bitrates, bandwidth);
            }
        }
        // Posted rather than run directly, so loads arriving together cause a single refresh.
        postRefreshComponents();
    }

    @Override
    protected void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreams, int currentStreamIndex) {
        super.onAudioStreamLoaded(audioStreams, currentStreamIndex);
        for (VideoController.Selector selector : mSelectors) {
            if (selector instanceof VideoController.AudioStreamSelector) {
                ((VideoController.AudioStreamSelector) selector).onAudioStreamsLoaded(audioStreams, currentStreamIndex);
            }
        }
        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionDetected(int count) {
        super.onClosedCaptionDetected(count);
        for (VideoController.Selector selector : mSelectors) {
            if (selector instanceof VideoController.ClosedCaptionSelector) {
                ((VideoController.ClosedCaptionSelector) selector).onClosedCaptionDetected(count);
            }
        }
        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionSwitched(int index) {
        super.onClosedCaptionSwitched(index);
        for (VideoController.Selector selector : mSelectors) {
            if (selector instanceof VideoController.ClosedCaptionSelector) {
                ((VideoController.ClosedCaptionSelector) selector).onClosedCaptionSwitched(index);
            }
        }
    }

    @Override
    protected void onDebugModeChanged(boolean debugMode) {
        super.onDebugModeChanged(debugMode);
        refreshComponents();

        if (debugMode) {
            // Only starts the timer. The timer stops itself once debug mode ends, because
            // canUpdateDebugRenders becomes false.
            startUpdateDebugRenders();
        }
    }

    @Override
    protected void onBufferStateChanged(boolean buffering) {
        super.onBufferStateChanged(buffering);
        refreshComponents();
    }

    @Override
    protected void onConnectionChanged(MediaConnection connection, boolean status) {
        super.onConnectionChanged(connection, status);
        // Connection state feeds the effective keep value, so it is recomputed before the refresh.
        setKeepControlBar(mRequestedKeepControlBar);
        refreshComponents();
    }

    @Override
    protected void onConnectionStatusUpdated() {
        super.onConnectionStatusUpdated();
        refreshComponents();
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        super.onFullScreenChanged(fullScreen);
        refreshComponents();
    }

    @Override
    protected void onFullScreenSystemUiEnabled() {
        super.onFullScreenSystemUiEnabled();

        // The system-UI bar is created once and registered as an ordinary control bar, so it shows
        // and hides with the rest. Later enables and disables only toggle whether it is supported.
        FullScreenSystemUiControlBar controlBar = mFullScreenSystemUiControlBar;
        if (controlBar == null) {
            controlBar = new FullScreenSystemUiControlBar(this);
            controlBar.setSupported(true);
            addControlBar(controlBar);
            mFullScreenSystemUiControlBar = controlBar;
        } else {
            controlBar.setSupported(true);
        }
    }

    @Override
    protected void onFullScreenSystemUiDisabled() {
        super.onFullScreenSystemUiDisabled();
        FullScreenSystemUiControlBar controlBar = mFullScreenSystemUiControlBar;
        if (controlBar != null) {
            controlBar.setSupported(false);
        }
    }

    @Override
    protected void onFullScreenSystemUiShown() {
        super.onFullScreenSystemUiShown();
        showControlBar();
    }

    @Override
    protected void onControllerStateChanged(int state) {
        super.onControllerStateChanged(state);
        refreshComponents();
    }

    @Override
    protected void onScreenOrientationChanged(boolean portrait) {
        super.onScreenOrientationChanged(portrait);
        refreshComponents();
    }

    protected void onClickBoundView(View view) {
        // Should be override by sub class.
    }

    protected void onRefreshComponents() {
        // Example: on the first refresh the previous mask is 0 and FLAG_INITIALIZED is now set, so
        // every bit is treated as changed and every tagged view is fully applied. After that, only
        // views whose conditions involve the XOR bits are updated.
        final int preFlags = mCurrentFlags;
        mCurrentFlags = 0;
        onUpdateFlags();
        final int curFlags = mCurrentFlags;

        int changedFlags = preFlags ^ curFlags;
        if ((changedFlags & FLAG_INITIALIZED) != 0) {
            changedFlags = -1;
        }

        if (changedFlags != 0) {
            for (Map.Entry<View, TagProperties> entry : mTagProperties.entrySet()) {
                final View view = entry.getKey();
                final TagProperties properties = entry.getValue();
                properties.setFlags(view, curFlags, changedFlags);
            }
        }

        {
            // The seek state's flags are copied from the fresh mask before updateSeekState runs,
            // because it branches on them.
            SeekState state = mSeekState;
            state.playback = getFlags(FLAG_IN_PLAYBACK_STATE);
            state.completed = getFlags(FLAG_IS_COMPLETED);
            state.live = getFlags(FLAG_IS_LIVE);
            updateSeekState(getCurrentPosition());
        }
    }

    public void addControlBar(VideoController.ControlBar controlBar) {
        if (controlBar != null) {
            mControlBars.add(controlBar);
            // A newly added bar is brought into line with the current shown state at once.
            if (!mShowingControlBar) {
                controlBar.hide(true);
            } else {
                controlBar.show(true);
            }
        }
    }

    public void removeControlBar(VideoController.ControlBar controlBar) {
        if (controlBar != null) {
            mControlBars.remove(controlBar);
        }
    }

    public List<VideoController.ControlBar> getControlBars() {
        return mControlBars;
    }

    public void setKeepControlBar(boolean keep) {
        mRequestedKeepControlBar = keep;

        // The effective keep value is the request OR an open selector OR the connection setting
        // combined with an enabled connection. Keeping shows the bars without a hide countdown,
        // and releasing starts the countdown only if the bars are shown.
        keep = keep || mSelecting || (mKeepControlBarsWhenMediaConnectionEnabled && isMediaConnectionEnabled());
        mComputedKeepControlBar = keep;
        if (keep) {
            showControlBar(false, true);
        } else if (mShowingControlBar) {
            setHideControlBarLater(true);
        }
    }

    public void showControlBar() {
        showControlBar(true, true);
    }

    protected void showControlBar(boolean delayHide, boolean animation) {
        // The delayHide argument sets the countdown even if the bars are already shown.
        setHideControlBarLater(delayHide);

        if (!mShowingControlBar) {
            showFromVideoView();

            boolean show = false;
            // If no bar is showable, nothing is shown and mShowingControlBar stays false. Once one
            // is showable, every bar is told to show.
            for (VideoController.ControlBar controlBar : mControlBars) {
                if (controlBar.isShowable()) {
                    show = true;
                    break;
                }
            }

            if (show) {
                mShowingControlBar = true;
                for (VideoController.ControlBar controlBar : mControlBars) {
                    controlBar.show(animation);
                }
            }
        }
    }

    public void hideControlBar() {
        hideControlBar(true);
    }

    protected void hideControlBar(boolean animation) {
        // Any pending hide is cancelled first. The bars stay when the effective keep value is
        // true.
        setHideControlBarLater(false);

        if (mShowingControlBar && !mComputedKeepControlBar) {
            mShowingControlBar = false;
            for (VideoController.ControlBar controlBar : mControlBars) {
                controlBar.hide(animation);
            }
        }
    }

    protected boolean canHideController() {
        // True only when no direct child is visible, including when there are no children.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return false;
            }
        }
        return true;
    }

    protected void setHideControlBarLater(boolean hideLater) {
        // A second call with true while already true does not restart the countdown. Restarting
        // relies on a false-then-true pair, such as the down and up events in dispatchTouchEvent.
        if (mHideControlBarLater != hideLater) {
            mHideControlBarLater = hideLater;
            mHandler.removeMessages(MSG_HIDE_CONTROL_BAR);

            if (hideLater) {
                int delay = mHideControlBarsDelay;
                if (delay > 0) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_CONTROL_BAR), delay);
                }
            }
        }
    }

    public void addSeekStateObserver(SeekStateObserver observer) {
        if (observer != null) {
            // The observer gets the current state before it joins the list, so it never starts
            // with stale values.
            observer.onStateChanged(mSeekState);
            mSeekStateObservers.add(observer);
        }
    }

    public void removeSeekStateObserver(SeekStateObserver observer) {
        if (observer != null) {
            mSeekStateObservers.remove(observer);
        }
    }

    public void addSeekStateProvider(SeekStateProvider provider) {
        if (provider != null) {
            // Providers are not stored. Removing one sets its listener to null whatever listener
            // it held.
            provider.setOnSeekStateChangeListener(mOnSeekStateChangeListener);
        }
    }

    public void removeSeekStateProvider(SeekStateProvider provider) {
        if (provider != null) {
            provider.setOnSeekStateChangeListener(null);
        }
    }

    public void notifySeekStateChanged() {
        final SeekState state = mSeekState;
        for (SeekStateObserver observer : mSeekStateObservers) {
            observer.onStateChanged(state);
        }
    }

    /**
     * Example for on-demand media: range 0–60000 at position 15000 gives offset 15000 and percent
     * 0.25. For live media at 45000, the offset is -15000, measured from the end, and the percent
     * is 1 + (-0.25) = 0.75.
     */
    private void updateSeekState(long position) {
        final MediaTimeFormat format = getTimeFormat();
        final VideoController.SeekState state = mSeekState;
        // Outside playback, only the three strings are reset to formatNone and observers are
        // notified. Numeric fields keep their old values.
        if (!state.playback) {
            CharSequence text = format.formatNone();
            state.durationString = text;
            state.positionString = text;
            state.mediaPositionString = text;
            notifySeekStateChanged();
            return;
        }

        final DataType.SeekRange range = getSeekRange();
        final boolean live = state.live;
        final long beginTime = range != null ? range.beginTime : 0L;
        state.beginTime = beginTime;
        final long endTime = range != null ? range.endTime : 0L;
        state.endTime = endTime;
        final long duration = state.duration = endTime - beginTime;

        if (duration > 0L) {
            state.available = true;
            state.durationString = format.formatDuration(duration, live);

            long offset;
            long mediaOffset;
            float percent;
            if (!state.completed) {
                if (live) {
                    offset = position - endTime;
                    mediaOffset = offset;
                    percent = 1f + (float) offset / duration;
                } else {
                    offset = position - beginTime;
                    mediaOffset = offset;
                    percent = (float) offset / duration;
                }
            } else {
                // A completed stream is pinned to the end: percent 1, position endTime, and offset
                // equal to the duration, or 0 for live.
                offset = live ? 0L : duration;
                mediaOffset = offset;
                percent = 1f;
                position = endTime;
            }

            CharSequence positionString = format.formatPosition(offset, live);
            // The media fields always hold the real playback values. position, offset and
            // positionString follow the drag instead while state.dragging is set.
            state.mediaPosition = position;
            state.mediaOffset = mediaOffset;
            state.mediaPositionString = positionString;
            if (state.dragging) {
                long dragOffset = (long) (state.percent * duration);
                // Live offsets are shown as negative values counting back from the live edge, so
                // for live streams the drag offset is measured back from the end of the range.
                mediaOffset = live ? dragOffset - duration : dragOffset;
                // With a 0–60000 range and a drag percent of 0.5, the position becomes 30000. The
                // shown offset is 30000, or -30000 for live.
                position = beginTime + dragOffset;
                positionString = format.formatPosition(mediaOffset, live);
            } else {
                state.percent = percent;
            }
            state.position = position;
            state.offset = mediaOffset;
            state.positionString = positionString;
        } else {
            // With no positive-length range, the percent is fixed at 1 and offsets are measured
            // from the range start, or from 0 when there is no range. Position text is shown only
            // if checkExtraFeatures(1) is true.
            long mediaOffset = position - beginTime;
            state.available = false;
            state.mediaPosition = position;
            state.position = position;
            state.mediaOffset = mediaOffset;
            state.offset = mediaOffset;
            state.mediaPercent = 1f;
            state.percent = 1f;
            state.durationString = format.formatDuration(duration, live);
            CharSequence positionString = checkExtraFeatures(1) ? format.formatPosition(mediaOffset, false) : format.formatNone();
            state.mediaPositionString = positionString;
            state.positionString = positionString;
        }
        notifySeekStateChanged();
    }

    public void trackSeekGroupDragging(VideoController.SeekStateProvider provider, float percent) {
        // Records a preview without seeking. draggedFrom tells observers which provider is
        // dragging; it is null for gestures and rewind/forward.
        final SeekState state = mSeekState;
        state.percent = percent;
        state.dragging = true;
        state.draggedFrom = provider;
        updateSeekState(getCurrentPosition());
    }

    public void finishSeekGroupDragging(float percent) {
        final SeekState state = mSeekState;
        state.percent = percent;
        state.dragging = false;
        state.draggedFrom = null;

        // Example: range 10000–70000 at percent 0.5 seeks to 40000. With no range the seek state
        // is not recomputed here, and with a range of zero length it is recomputed without
        // seeking.
        final DataType.SeekRange range = getSeekRange();
        if (range != null) {
            final long beginTime = range.beginTime;
            final long duration = range.endTime - beginTime;
            if (duration > 0) {
                seekTo((long) (percent * duration) + beginTime);
            }

            updateSeekState(getCurrentPosition());
        }
    }

    public void addSelector(VideoController.Selector selector) {
        if (selector != null) {
            // A selector can implement several selector interfaces, so each applicable listener is
            // attached independently.
            selector.setOnSelectorChangeListener(mOnSelectorChangeListener);
            if (selector instanceof VideoController.BitrateSelector) {
                ((VideoController.BitrateSelector) selector).setOnBitrateChangeListener(mOnBitrateChangeListener);
            }
            if (selector instanceof VideoController.ClosedCaptionSelector) {
                ((VideoController.ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(mOnClosedCaptionChangeListener);
            }
            if (selector instanceof VideoController.AudioStreamSelector) {
                ((VideoController.AudioStreamSelector) selector).setOnAudioStreamChangeListener(mOnAudioStreamChangeListener);
            }
            mSelectors.add(selector);
        }
    }

    public void removeSelector(VideoController.Selector selector) {
        if (selector != null) {
            selector.setOnSelectorChangeListener(null);
            if (selector instanceof VideoController.BitrateSelector) {
                ((VideoController.BitrateSelector) selector).setOnBitrateChangeListener(null);
            }
            if (selector instanceof VideoController.ClosedCaptionSelector) {
                ((VideoController.ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(null);
            }
            if (selector instanceof VideoController.AudioStreamSelector) {
                ((VideoController.AudioStreamSelector) selector).setOnAudioStreamChangeListener(null);
            }

            mSelectors.remove(selector);
        }
    }

    public void addDebugRender(VideoController.DebugRender render) {
        if (render != null) {
            mDebugRenders.add(render);
            // Starts the debug timer if debug rendering is allowed. It stays idle otherwise until
            // debug mode is switched on.
            startUpdateDebugRenders();
        }
    }

    public void removeDebugRender(VideoController.DebugRender render) {
        if (render != null) {
            mDebugRenders.remove(render);
        }
    }

    private void startUpdateDebugRenders() {
        if (canUpdateDebugRenders()) {
            // The isUpdating check prevents starting a second timer run while one is active.
            if (!mDebugTimer.isUpdating()) {
                mDebugTimer.startUpdate();
            }
        }
    }

    private boolean canUpdateDebugRenders() {
        return mDebugViewEnabled && isInDebugMode() && !mDebugRenders.isEmpty();
    }

    /**
     * Registers each view reported by the scanner by every interface it implements, then parses
     * its tags.
     */
    private final HierarchyScanner mHierarchyScanner = new HierarchyScanner() {

        @Override
        public void onDescendantViewAdded(View child) {
            if (child instanceof VideoController.ControlBar) {
                addControlBar((VideoController.ControlBar) child);
            }

            if (child instanceof VideoController.Selector) {
                addSelector((VideoController.Selector) child);
            }

            if (child instanceof VideoController.SeekStateObserver) {
                addSeekStateObserver((VideoController.SeekStateObserver) child);
            }

            if (child instanceof VideoController.SeekStateProvider) {
                addSeekStateProvider((VideoController.SeekStateProvider) child);
            }

            if (child instanceof VideoController.DebugRender) {
                addDebugRender((VideoController.DebugRender) child);
            }

            // Built-in tags are parsed before the view's own tag. For visible, checked, enabled
            // and onclick, a later detection overwrites an earlier one, so the view's tag wins on
            // the same name.
            TagsParser.parse(child, getBuiltInTag(child.getId()), mTagsCallback);
            TagsParser.parse(child, TagsParser.getViewTag(child, mViewTagsLabel), mTagsCallback);

            // Once a refresh has run, a new view gets the full current mask with every bit marked
            // changed. Before that, the first refresh applies it. The lookup creates an empty
            // entry if none exists.
            if (getFlags(FLAG_INITIALIZED)) {
                TagProperties properties = getTagProperties(child);
                if (properties != null) {
                    properties.setFlags(child, mCurrentFlags, -1);
                }
            }
        }

        @Override
        public void onDescendantViewRemoved(View child) {
            if (child instanceof VideoController.ControlBar) {
                removeControlBar((VideoController.ControlBar) child);
            }

            if (child instanceof VideoController.Selector) {
                removeSelector((VideoController.Selector) child);
            }

            if (child instanceof VideoController.SeekStateObserver) {
                removeSeekStateObserver((VideoController.SeekStateObserver) child);
            }

            if (child instanceof VideoController.SeekStateProvider) {
                removeSeekStateProvider((VideoController.SeekStateProvider) child);
            }

            if (child instanceof VideoController.DebugRender) {
                removeDebugRender((VideoController.DebugRender) child);
            }

            unbindText(child);

            removeTagProperties(child);
        }
    };

    /**
     * Installed by initialize through super. Every hierarchy change goes to the scanner first and
     * then to any listener stored by setOnHierarchyChangeListener.
     */
    private OnHierarchyChangeListener mOnHierarchyChangeListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            mHierarchyScanner.onChildViewAdded(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            mHierarchyScanner.onChildViewRemoved(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
            }
        }
    };

    public void togglePauseResume() {
        // Decides from isPlaying at the moment of the click, and reports the action taken to the
        // play-button listener after it.
        if (isPlaying()) {
            pauseMedia();
            if (mOnClickPlayButtonListener != null) {
                mOnClickPlayButtonListener.onClickToPause();
            }
        } else {
            resumeMedia();
            if (mOnClickPlayButtonListener != null) {
                mOnClickPlayButtonListener.onClickToResum();
            }
        }
    }

    public void toggleFullscreen() {
        setFullScreen(!isFullScreen());
    }

    public boolean back() {
        // Returns true only when full screen was left, so a caller can treat the back press as
        // consumed.
        boolean isFullscreen = isFullScreen();
        if (isFullscreen) {
            // exit full screen.
            setFullScreen(false);
        }
        return isFullscreen;
    }

    public void retry() {
        OnRetryListener listener = mOnRetryListener;
        // A listener returning true handles the retry itself. Without a listener, or when it
        // returns false, playback is resumed.
        if (listener == null || !listener.onRetry(this)) {
            resumeMedia();
        }
    }

    public void rewind() {
        // Clicks go through the multi-click detector, so rapid presses add up, for example three
        // forwards make +30000, before a single seek.
        mFRMultiClickDetector.onClick(-mFastForwardRewindOffset);
    }

    public void forward() {
        mFRMultiClickDetector.onClick(mFastForwardRewindOffset);
    }

    protected final void bindOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Maps a view id to its tag string. initTags may replace the map, and both accessors tolerate
     * a null table.
     */
    private SparseArray<String> mBuiltInTags = new SparseArray<>();

    protected final void addBuiltInTag(int viewId, String tags) {
        SparseArray<String> tagsStorage = mBuiltInTags;
        if (tagsStorage == null) {
            tagsStorage = new SparseArray<>();
            mBuiltInTags = tagsStorage;
        }
        tagsStorage.put(viewId, tags);
    }

    protected final String getBuiltInTag(int viewId) {
        SparseArray<String> tagsStorage = mBuiltInTags;
        // Views without an id never match a built-in tag.
        return viewId != View.NO_ID && tagsStorage != null ? tagsStorage.get(viewId) : null;
    }

    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;

    /**
     * Let CommonVideoController control the OnHierarchyChangeListener itself,
     * use {@link #setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener)}
     * only if you want to create another OnHierarchyChangeListener.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        mOnHierarchyChangeListener_Stub = listener;
    }

    /**
     * The editor is created once through the overridable factory. Each call returns it in editing
     * mode, and views change only on commit.
     */
    public CommonTextsEditor editTexts() {
        CommonTextsEditor editor = mTextsEditor;
        if (editor == null) {
            editor = createTextsEditor();
            mTextsEditor = editor;
        }
        return editor.edit();
    }

    protected CommonTextsEditor createTextsEditor() {
        return new CommonTextsEditor();
    }

    /**
     * Maps a trimmed text key to the views that display it. commit and bindText read it.
     */
    private final Map<String, Set<View>> mTexts = new HashMap<>();

    protected void bindText(View view, String text) {
        if (text != null) {
            // Keys are trimmed and empty keys ignored, matching how CommonTextsEditor.setText
            // normalizes its keys.
            text = text.trim();
            if (text.length() != 0) {
                Map<String, Set<View>> texts = mTexts;
                Set<View> views = texts.get(text);
                if (views == null) {
                    views = new HashSet<>();
                    texts.put(text, views);
                }

                views.add(view);

                // A view bound after a value was committed shows that value at once. Without an
                // editor or value it waits for the next commit.
                CommonTextsEditor editor = mTextsEditor;
                if (editor != null) {
                    CharSequence textValue = editor.getText(text);
                    if (textValue != null) {
                        setText(view, textValue);
                    }
                }
            }
        }
    }

    protected void unbindText(View view) {
        if (view != null) {
            Map<String, Set<View>> texts = mTexts;

            // The key of an emptied set is removed after the loop, because removing from the map
            // while iterating its entry set would break the iteration.
            String targetKey = null;
            for (Map.Entry<String, Set<View>> entry : texts.entrySet()) {
                Set<View> views = entry.getValue();
                boolean removed = views.remove(view);

                targetKey = removed && views.isEmpty() ? entry.getKey() : targetKey;
            }

            if (targetKey != null) {
                texts.remove(targetKey);
            }
        }
    }

    protected void bindClickFunction(View view, String function) {
        if (view != null) {
            // Each view gets its own listener that calls a method on this controller by name when
            // clicked.
            view.setOnClickListener(new OnFunctionClickListener(this, function));
        }
    }

    /**
     * Finds a public no-argument method by name on the target's runtime class, including inherited
     * ones, and invokes it. Any failure, such as an unknown name or an exception thrown by the
     * method, is caught and only logged.
     */
    public static class OnFunctionClickListener implements View.OnClickListener {
        private final Object mTarget;
        private final String mFunction;

        public OnFunctionClickListener(Object target, String function) {
            mTarget = target;
            mFunction = function;
        }

        @Override
        public void onClick(View v) {
            Object target = mTarget;

            String function = generateFunction(mFunction);
            try {
                Method method = target.getClass().getMethod(function);
                method.invoke(target);
            } catch (Exception e) {
                if (MediaLog.isLoggingEnabled()) {
                    MediaLog.e(TAG, "Failed to execute function: " + function);
                }
            }
        }

        /**
         * Strips everything from the last '(' and trims the rest, so "togglePauseResume()" becomes
         * "togglePauseResume". Arguments written in the tag are discarded.
         */
        private static String generateFunction(String origin) {
            String function;
            int startBracket = origin.lastIndexOf('(');
            if (startBracket != -1) {
                function = origin.substring(0, startBracket);
            } else {
                function = origin;
            }
            return function.trim();
        }
    }

    protected void setFlags(int flags, boolean enable) {
        int current = mCurrentFlags;
        // Sets or clears every bit of flags at once, leaving the other bits unchanged.
        mCurrentFlags = enable ? current | flags : current & ~flags;
    }

    protected boolean getFlags(int flags) {
        return (mCurrentFlags & flags) != 0;
    }

    /**
     * Runs after mCurrentFlags has been zeroed, so any flag not set true here stays clear. An
     * override can call super and then set further flags of its own.
     */
    protected void onUpdateFlags() {
        final int controllerState = getControllerState();
        final boolean inDebugMode = isInDebugMode();
        // Controller states: 1 idle, 2 loading, 4 error, 8 playback.
        final boolean inIdleState = controllerState == 1;
        final boolean inLoadingState = controllerState == 2;
        final boolean inErrorState = controllerState == 4;
        final boolean inPlaybackState = controllerState == 8;
        final boolean isPlaying = isPlaying();
        final boolean isBuffering = isBuffering();
        final boolean isCompleted = isCompleted();
        final boolean isLive = isLive();
        final boolean isMBR = isMbr();
        final boolean isCCDetected = hasClosedCaption();
        final boolean isMultiAudio = isMultiAudioStreams();
        final boolean isFullScreen = isFullScreen();
        final boolean isSupportFullScreenControls = mSupportFullscreenControls;
        final boolean isLandscape = isLandscape();
        // Expanded requires both full screen and landscape.
        final boolean isExpanded = isFullScreen && isLandscape;
        final boolean isConnectionEnabled = isMediaConnectionEnabled();

        setFlags(FLAG_INITIALIZED, true);
        setFlags(FLAG_TRUE, true);
        setFlags(FLAG_FALSE, false);
        setFlags(FLAG_IN_DEBUG_MODE, inDebugMode);
        setFlags(FLAG_IN_IDLE_STATE, inIdleState);
        setFlags(FLAG_IN_LOADING_STATE, inLoadingState);
        setFlags(FLAG_IN_ERROR_STATE, inErrorState);
        setFlags(FLAG_IN_PLAYBACK_STATE, inPlaybackState);
        setFlags(FLAG_IS_PLAYING, isPlaying);
        setFlags(FLAG_IS_BUFFERING, isBuffering);
        setFlags(FLAG_IS_COMPLETED, isCompleted);
        setFlags(FLAG_IS_LIVE, isLive);
        setFlags(FLAG_IS_MBR, isMBR);
        setFlags(FLAG_IS_CC_DETECTED, isCCDetected);
        setFlags(FLAG_IS_MULTI_AUDIO, isMultiAudio);
        setFlags(FLAG_IS_FULLSCREEN, isFullScreen);
        setFlags(FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS, isSupportFullScreenControls);
        setFlags(FLAG_IS_LANDSCAPE, isLandscape);
        setFlags(FLAG_IS_EXPANDED, isExpanded);
        setFlags(FLAG_IS_CONNECTION_ENABLED, isConnectionEnabled);
    }

    /**
     * String-valued tag entries bind click functions or texts, and flag-valued entries become
     * visibility, checked or enabled conditions. Names not listed are ignored.
     */
    private final TagsParser.Callback mTagsCallback = new TagsParser.Callback() {

        @Override
        public void onDetected(View view, String name, String value) {
            if ("onclick".equals(name)) {
                bindClickFunction(view, value);
            } else if ("text".equals(name)) {
                bindText(view, value);
            }
        }

        @Override
        public void onDetected(View view, String name, TagsParser.TagsValue value) {
            if ("visible".equals(name)) {
                getTagProperties(view).visible = new FlagsManager.FlagsPair(FLAGS, value);
            } else if ("checked".equals(name)) {
                getTagProperties(view).checked = new FlagsManager.FlagsPair(FLAGS, value);
            } else if ("enabled".equals(name)) {
                getTagProperties(view).enabled = new FlagsManager.FlagsPair(FLAGS, value);
            }
        }

        @Override
        public void onParseFailed(String name, String value, String tag) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.e(TAG, String.format("Failed to parse %s '%s' in tag '%s'", name, value, tag));
            }
        }
    };

    /**
     * Weak keys let a view's entry disappear once the view is no longer referenced. Removal from
     * the hierarchy also deletes it explicitly.
     */
    private final Map<View, TagProperties> mTagProperties = new WeakHashMap<>();

    private TagProperties getTagProperties(View view) {
        return getTagProperties(view, true);
    }

    private TagProperties getTagProperties(View view, boolean create) {
        TagProperties properties = mTagProperties.get(view);
        if (create && properties == null) {
            properties = new TagProperties();
            mTagProperties.put(view, properties);
        }
        return properties;
    }

    private void removeTagProperties(View view) {
        mTagProperties.remove(view);
    }

    /**
     * Holds up to three conditions for one view. Each is applied only when changed reports that
     * the changed bits concern it, and its value comes from matches on the full mask.
     */
    private static class TagProperties {
        FlagsManager.FlagsPair visible;
        FlagsManager.FlagsPair checked;
        FlagsManager.FlagsPair enabled;

        void setFlags(View view, int flags, int changedFlags) {
            if (visible != null && visible.changed(changedFlags)) {
                VideoController.setVisible(view, visible.matches(flags));
            }
            if (checked != null && checked.changed(changedFlags)) {
                VideoController.setChecked(view, checked.matches(flags));
            }
            if (enabled != null && enabled.changed(changedFlags)) {
                VideoController.setEnabled(view, enabled.matches(flags));
            }
        }
    }

    /**
     * Inner class so commit can reach the controller's text bindings. Calls go edit, any number of
     * setText calls, then commit. Values are kept after commit for views bound later.
     */
    public class CommonTextsEditor {
        /**
         * Null values are stored as NONE, so commit, which skips null entries, still pushes the
         * cleared text.
         */
        private static final String NONE = "";

        protected CommonTextsEditor() {
        }

        public static final String KEY_TITLE_TEXT = "${titleText}";
        public static final String KEY_DESCRIPTION_TEXT = "${descriptionText}";
        public static final String KEY_ERROR_TEXT = "${errorText}";
        public static final String KEY_LOADING_TEXT = "${loadingText}";
        public static final String KEY_MESSAGE_TEXT = "${messageText}";
        public static final String KEY_CONNECTION_TEXT = "${connectionText}";

        private final Map<String, CharSequence> mMap = new HashMap<>();
        private final Set<String> mChanges = new HashSet<>();
        private boolean mEditing = false;

        public CommonTextsEditor edit() {
            mEditing = true;
            return this;
        }

        /**
         * Pushes only keys changed since the last commit, then clears the change set. A changed
         * key with no bound views is simply skipped.
         */
        public void commit() {
            mEditing = false;

            final Set<String> changes = mChanges;
            if (!changes.isEmpty()) {
                final Map<String, CharSequence> map = mMap;
                final Map<String, Set<View>> texts = mTexts;
                for (String key : changes) {
                    final CharSequence text = map.get(key);
                    if (text != null) {
                        final Set<View> views = texts.get(key);
                        if (views != null) {
                            for (View view : views) {
                                CommonVideoController.setText(view, text);
                            }
                        }
                    }
                }
                changes.clear();
            }
        }

        public CommonTextsEditor setText(String key, CharSequence value) {
            // Requires edit() first, which editTexts does, so a commit ends editing until the next
            // edit.
            if (!mEditing) {
                throw new IllegalStateException("Please call edit() first.");
            }

            if (key != null) {
                key = key.trim();
                if (key.length() != 0) {
                    if (value == null) {
                        value = NONE;
                    }
                    // Change detection compares references: putting the same instance again is not
                    // a change, but an equal, distinct CharSequence is.
                    CharSequence oldValue = mMap.put(key, value);
                    if (oldValue != value) {
                        mChanges.add(key);
                    }
                }
            }

            return this;
        }

        public CharSequence getText(String key) {
            return mMap.get(key);
        }

        public CommonTextsEditor setTitleText(CharSequence titleText) {
            return setText(KEY_TITLE_TEXT, titleText);
        }

        public CommonTextsEditor setDescriptionText(CharSequence descriptionText) {
            return setText(KEY_DESCRIPTION_TEXT, descriptionText);
        }

        public CommonTextsEditor setErrorText(CharSequence errorText) {
            return setText(KEY_ERROR_TEXT, errorText);
        }

        public CommonTextsEditor setLoadingText(CharSequence loadingText) {
            return setText(KEY_LOADING_TEXT, loadingText);
        }

        public CommonTextsEditor setMessageText(CharSequence messageText) {
            return setText(KEY_MESSAGE_TEXT, messageText);
        }

        public CommonTextsEditor setConnectionText(CharSequence connectionText) {
            return setText(KEY_CONNECTION_TEXT, connectionText);
        }
    }

    /**
     * Return true to take over the retry; false lets retry resume playback.
     */
    public interface OnRetryListener {
        boolean onRetry(CommonVideoController controller);
    }

    /**
     * Receives the clamped volume percent and the truncated integer volume on every vertical
     * volume scroll.
     */
    public interface OnControllerTouchLinstener {
        void onScrollVertically(float percent, int volume);
    }

    public interface OnControllerAdvertLinstener {
        void onClickAdvert();
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public void setOnControllerTouchLinstener(OnControllerTouchLinstener listener) {
        mControllerTouchLinstener = listener;
    }

    public void setOnControllerAdvertLinstener(OnControllerAdvertLinstener listener) {
        mControllerAdvertLinstener = listener;
    }

    public boolean ismIsPlayAdvertment() {
        return mIsPlayAdvertment;
    }

    public void setmIsPlayAdvertment(boolean mIsPlayAdvertment) {
        this.mIsPlayAdvertment = mIsPlayAdvertment;
    }

    /**
     * Told after togglePauseResume pauses or resumes the media.
     */
    public interface OnClickPlayButtonListener {
        void onClickToPause();
        void onClickToResum();
    }

    public void setOnClickPlayButtonListener(OnClickPlayButtonListener listener) {
        mOnClickPlayButtonListener = listener;
    }
}
