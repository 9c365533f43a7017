/*
 * A FrameLayout that hosts video playback. It forwards nearly every MediaControl call to a
 * MediaPlayerManager created in its constructor. It stacks a surface view, a closed-caption
 * drawer, an optional video controller, an advertisement view and an advertisement controller as
 * children. Player events arrive through a wrapped callback: it rebuilds the surface view when the
 * decoder changes, resizes the surface view and caption drawer through one shared VideoMeasure
 * when the video size or ad state changes, and shows or hides the ad and caption views. Whether
 * media is enabled is recomputed from the caller's request, the screen state and the media
 * connection. With full screen on landscape turned on, a rotation observer that runs only while
 * the view is attached and shown drives full-screen switching, and each full-screen change goes to
 * a FullScreenManager that fans system UI events out to registered callbacks.
 */
package com.garlavo.media.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullScreenManager;
import com.garlavo.media.control.assist.ScreenRotationManager;
import com.garlavo.media.control.assist.ScreenStateManager;
import com.garlavo.media.control.compat.SurfaceCompat;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Children are ordered back to front. The surface view is always inserted at index 0, below the
 * caption drawer added in initialize. Controllers and advertisement views are appended at the end,
 * so they draw on top of both.
 */
public class VideoView extends FrameLayout implements MediaControl {

    public static final String TAG = "VideoView";

    /**
     * Marks a decoder for which setupSurfaceView builds no surface view at all. It lies outside
     * the SurfaceHolder type constants it is compared with there.
     */
    private static final int SURFACE_TYPE_NONE = -1;

    /**
     * Tells createSurfaceView to leave the holder's pixel format unchanged. It is only ever
     * compared and never passed to setFormat.
     */
    private static final int SURFACE_FORMAT_NONE = -3;

    /**
     * States passed to refreshAdvertisement, one for each advertisement callback. Each state
     * selects how the advertisement view is sized, coloured and shown.
     */
    private static final int AD_STATE_STARTED = 0;

    private static final int AD_STATE_PREPARED = 1;

    private static final int AD_STATE_STOPPED = 2;

    /**
     * Set by onFullScreenChanged when full screen is switched while the device is not yet in the
     * matching orientation. Until that orientation is reported, onScreenRotationChanged only
     * clears this wait and does not toggle full screen.
     */
    private static final int WAITING_SCREEN_ROTATION_NONE = 0;

    private static final int WAITING_SCREEN_ROTATION_LANDSCAPE = 1;

    private static final int WAITING_SCREEN_ROTATION_PORTRAIT = 2;

    private MediaPlayerManager mMediaPlayerManager;

    private VideoSurfaceView mVideoSurfaceView;

    private VideoMeasure mVideoMeasure;

    private VideoClosedCaptionDrawer mVideoClosedCaptionDrawer;
    /**
     * The caller's own wish from setMediaEnabled. innerSetMediaEnabled combines it with the screen
     * and connection state, so true here does not by itself enable media.
     */
    private boolean mRequestedMediaEnabled;
    /**
     * Read only in createSurfaceView, so a change affects only surface views created afterwards.
     */
    private boolean mSurfaceViewSecure = true;
    /**
     * Registered from attach until detach. Each screen on or off change is stored and media
     * enablement is recomputed with the new state.
     */
    private final ScreenStateManager.ScreenStateReceiver mScreenStateReceiver = new ScreenStateManager.ScreenStateReceiver() {
        @Override
        public void onScreenStateChanged(boolean screenOn) {
            mScreenOn = screenOn;
            innerSetMediaEnabled();
        }
    };
    /**
     * Last known screen state. It is read fresh on attach because changes made while detached are
     * not received.
     */
    private boolean mScreenOn;
    private boolean mAttached;
    /**
     * Guards registration, so repeated attach calls register the receiver once and detach
     * unregisters only what was registered.
     */
    private boolean mScreenStateReceiverRegistered;
    /**
     * When true, a rotation observer runs while the view is attached and shown, and rotation
     * reports drive full screen.
     */
    private boolean mFullScreenOnLandscape;
    /**
     * Copy-on-write, so callbacks can be added or removed during a dispatch loop without
     * disturbing it. Being a set, the same callbacks object added twice still gets each event
     * once.
     */
    private final Set<FullScreenSystemUiCallbacks> mFullScreenSystemUiCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Relays each system UI event from the full-screen manager to every registered callbacks
     * object.
     */
    private final FullScreenManager mFullScreenManager = new FullScreenManager(this) {
        @Override
        protected void onFullScreenSystemUiEnabled() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiEnabled();
            }
        }

        @Override
        protected void onFullScreenSystemUiDisabled() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiDisabled();
            }
        }

        @Override
        protected void onFullScreenSystemUiShown() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiShown();
            }
        }

        @Override
        protected void onFullScreenSystemUiHidden() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiHidden();
            }
        }
    };
    private RotationObserver mScreenRotationObserver;
    // -1: rotation not known yet
    private int mScreenRotation = -1;
    /**
     * One of the WAITING_SCREEN_ROTATION_* values.
     */
    private int mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;
    /**
     * The caller's listener. The manager's own full-screen listener slot holds
     * MediaEventsListener, which calls this one after the view has handled the change.
     */
    private OnFullScreenChangedListener mOnFullScreenChangedListener;
    /**
     * Reused for log messages; see getStringBuffer.
     */
    private StringBuffer mStringBuffer;
    /**
     * Kept so each newly created surface view gets the same setting as the current one.
     */
    private boolean mSupportScrolling;
    /**
     * Applied to surface views created after it is set, whether by a decoder change or by
     * rebuildSurfaceView.
     */
    private boolean mZorderMediaOverlay;
    private VideoController mVideoController;
    /**
     * Updates this view's children for each player event before the super call passes the event on
     * to the wrapped callback.
     */
    private final MediaControl.WrappedCallback mMediaCallback = new MediaControl.WrappedCallback() {
        @Override
        public void onDecoderChanged(int type) {
            // Rebuilt before the event is passed on, so the wrapped callback already sees the
            // surface view for the new decoder.
            setupSurfaceView(type, mZorderMediaOverlay);
            super.onDecoderChanged(type);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // On API level 10 and below, decoders 2 and 3 also need the holder's buffer fixed to
            // the video size. Other decoders, and newer releases, only remeasure.
            boolean fixed = false;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                switch (mMediaPlayerManager.getCurrentDecoder()) {
                    case 2:
                    case 3:
                        fixed = true;
                        break;
                }
            }
            setVideoSize(width, height, fixed);
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean enabled) {
            innerSetMediaEnabled();
            super.onConnectionChanged(connection, enabled);
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            // Shrinks the surface view and caption drawer to one pixel while the advertisement
            // plays. refreshAdvertisement handles the ad view itself.
            setAdvertisementStarted(true);
            refreshAdvertisement(advertisement, AD_STATE_STARTED);
            // Read into a local once because setAdvertisementController can replace the field.
            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                // The ad controller stays hidden when the advertisement starts. It is shown only
                // once the advertisement is prepared.
                controller.setVisibility(View.GONE);
            }
            super.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            refreshAdvertisement(advertisement, AD_STATE_PREPARED);
            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                // The advertisement is bound before the controller is made visible, so the
                // controller never shows without one.
                controller.onBindAdvertisement(advertisement);
                controller.setVisibility(View.VISIBLE);
            }
            super.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            // Restores the surface view and caption drawer to match-parent, centered layout.
            setAdvertisementStarted(false);
            refreshAdvertisement(advertisement, AD_STATE_STOPPED);
            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.onUnbindAdvertisement();
                controller.setVisibility(View.GONE);
            }
            super.onAdvertisementStop(advertisement);
        }

        @Override
        public void onRelease(boolean forRestart) {
            // A zero size clears VideoMeasure, so the surface view is measured from its spec alone
            // until a new size arrives. The caption drawer stays hidden until
            // onClosedCaptionDetected shows it again.
            setVideoSize(0, 0, false);
            mVideoClosedCaptionDrawer.setVisibility(View.GONE);
            super.onRelease(forRestart);
        }

        @Override
        public void onClosedCaptionDetected(int traceNo) {
            mVideoClosedCaptionDrawer.setVisibility(View.VISIBLE);
            super.onClosedCaptionDetected(traceNo);
        }

        private void setVideoSize(int width, int height, boolean needFixed) {
            // True only when the size differs from the stored one, so repeating an identical size
            // causes no layout pass.
            if (mVideoMeasure.setVideoSize(width, height)) {
                if (needFixed) {
                    VideoSurfaceView youView = mVideoSurfaceView;
                    if (youView != null) {
                        SurfaceHolder holder = youView.getHolder();
                        if (holder != null) {
                            holder.setFixedSize(width, height);
                        }
                    }
                }
                // Layout params are left alone here; only the ad state changes them, so a size
                // change just remeasures and redraws.
                refreshLayout(false, true);
            }
        }

        private void setAdvertisementStarted(boolean started) {
            // When started, layout params become one pixel at the bottom right; when stopped,
            // match parent and centered. For example, started true calls refreshLayout(true,
            // false).
            if (mVideoMeasure.setAdvertisementStarted(started)) {
                refreshLayout(true, !started);
            }
        }

        // Treats the surface view and caption drawer alike. The surface view is null when the
        // current decoder has none, and then only the drawer is refreshed.
        private void refreshLayout(boolean forLayoutParams, boolean fullSize) {
            VideoSurfaceView videoView = mVideoSurfaceView;
            if (videoView != null) {
                if (forLayoutParams) {
                    hackLayoutParams(videoView, fullSize);
                }
                videoView.requestLayout();
                videoView.invalidate();
            }
            VideoClosedCaptionDrawer ccDrawer = mVideoClosedCaptionDrawer;
            if (ccDrawer != null) {
                if (forLayoutParams) {
                    hackLayoutParams(ccDrawer, fullSize);
                }
                ccDrawer.requestLayout();
                ccDrawer.invalidate();
            }
        }
    };
    private AdvertisementController mAdvertisementController;
    /**
     * Binds the player to a surface holder when the surface is created and unbinds it when the
     * surface is destroyed. It is added to each new surface view's holder and removed from the old
     * one in setupSurfaceView.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface created.");
            }
            mMediaPlayerManager.bindSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                // Only logs the new size; the surface binding is left as it is.
                MediaLog.d(TAG, getStringBuffer()
                        .append("Surface fixed size changed: ")
                        .append(width)
                        .append(" * ")
                        .append(height)
                        .append("."));
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface destroyed.");
            }
            // Passes false here, whereas rebuildSurfaceView passes true when it discards the
            // surface view on purpose.
            mMediaPlayerManager.unbindSurface(false);
        }
    };

    public VideoView(Context context) {
        super(context);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Shared by all constructors. VideoMeasure must exist before the caption drawer is created,
     * because the drawer takes it in createClosedCaption.
     */
    private void initialize(Context context) {
        mRequestedMediaEnabled = true;
        // Must run before onAttachedToWindow, which calls getInstance.
        ScreenStateManager.createInstance(context);
        mVideoMeasure = new VideoMeasure();
        MediaPlayerManager mediaManager = mMediaPlayerManager = MediaPlayerManager.newVideoInstance(context);
        // Takes the manager's full-screen listener slot. Callers' listeners are kept separately;
        // see setOnFullScreenChangedListener.
        bindListener(mediaManager, new MediaEventsListener());
        mMediaPlayerManager.setCallback(mMediaCallback);
        // Forces black unless an opaque background is already set, so the area the aspect-fit
        // surface leaves uncovered is black.
        if (getBackground() == null || !isOpaque()) {
            setBackgroundColor(Color.BLACK);
        }
        // Created at index 0 here. Surface views later inserted at index 0 end up beneath it.
        VideoClosedCaptionDrawer ccDrawer = mVideoClosedCaptionDrawer = createClosedCaption(context, 0);
        mediaManager.setClosedCaptionRender(ccDrawer.getRender());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) throws IllegalStateException {
        if (child instanceof VideoController) {
            if (mVideoController != null) {
                throw new IllegalStateException("Controller is already set.");
            }
            setVideoController((VideoController) child);
        } else if (child instanceof MediaAdvertisement) {
            if (getAdvertisement() != null) {
                throw new IllegalStateException("Advertisement is already set.");
            }
            setAdvertisement((MediaAdvertisement) child);
        } else if (child instanceof AdvertisementController) {
            if (mAdvertisementController != null) {
                throw new IllegalStateException("AD Controller is already set.");
            }
            setAdvertisementController((AdvertisementController) child);
        } else {
            super.addView(child, index, params);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always reports the touch as consumed so it does not fall through to views behind the
        // player. super still runs its default handling first.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before updateRotationObserver, which enables the observer only while attached.
        mAttached = true;
        if (getParent() != null) {
        }
        ScreenStateManager sm = ScreenStateManager.getInstance();
        mScreenOn = sm.isScreenOn(true);
        innerSetMediaEnabled();
        if (!mScreenStateReceiverRegistered) {
            sm.registerScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = true;
        }
        updateRotationObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so that updateRotationObserver below disables the observer.
        mAttached = false;
        super.onDetachedFromWindow();
        if (mScreenStateReceiverRegistered) {
            ScreenStateManager.getInstance().unregisterScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = false;
        }
        updateRotationObserver();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown is checked there, so hiding this view or an ancestor stops the rotation observer
        // and showing it again restarts it.
        updateRotationObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        mFullScreenManager.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaPlayerManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        mMediaPlayerManager.setMediaStrategy(strategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mMediaPlayerManager.getMediaStrategy();
    }

    @Override
    public int getCurrentDecoder() {
        return mMediaPlayerManager.getCurrentDecoder();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getRawPlayer();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mMediaPlayerManager.setOnPreparedListener(listener);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(listener);
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        mMediaPlayerManager.setOnCodecInformationReadyListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayerManager.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayerManager.setOnErrorListener(listener);
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        mMediaPlayerManager.setOnRequestRestartListener(listener);
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        // Stored here rather than on the manager, whose slot holds MediaEventsListener; that
        // listener calls this one after the view has handled the change.
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(listener, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        mMediaPlayerManager.removeOnPositionUpdateListener(listener);
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        mMediaPlayerManager.setMediaConnection(connection);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mMediaPlayerManager.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaPlayerManager.getMediaConnection();
    }

    @Override
    public boolean checkExtraFeatures(int features) {
        return mMediaPlayerManager.checkExtraFeatures(features);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mMediaPlayerManager.setAdvertisementMode(mode);
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mMediaPlayerManager.isAdvertisementCompleted();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mMediaPlayerManager.getAdvertisement();
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        // Passing the current instance again does nothing. Otherwise the manager is updated first,
        // the old view is removed if it is a View, and the new one is added with full-size params.
        // refreshAdvertisement with the stopped state leaves it GONE until the advertisement is
        // prepared or starts.
        MediaAdvertisement current = getAdvertisement();
        if (current != advertisement) {
            mMediaPlayerManager.setAdvertisement(advertisement);
            if (current instanceof View) {
                removeView((View) current);
            }
            if (advertisement instanceof View) {
                View view = (View) advertisement;
                FrameLayout.LayoutParams params = generateLayoutParams();
                view.setLayoutParams(params);
                refreshAdvertisement(advertisement, AD_STATE_STOPPED);
                // Goes through super.addView so the routing in addView is not re-entered.
                super.addView(view, -1, params);
            }
        }
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        // Stores the request only. The value actually applied also depends on the screen and
        // connection state.
        mRequestedMediaEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public boolean isMediaEnabled() {
        return mMediaPlayerManager.isMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mMediaPlayerManager.setRequestHeaders(headers);
    }

    @Override
    public void setRequestTimeout(int connectTimeoutMs, int readTimeoutMs, int retryTimeoutMs) {
        mMediaPlayerManager.setRequestTimeout(connectTimeoutMs, readTimeoutMs, retryTimeoutMs);
    }

    @Override
    public void setKeyRedirect(String keyId, String redirect) {
        mMediaPlayerManager.setKeyRedirect(keyId, redirect);
    }

    @Override
    public void setKeyRedirect(String keyId, byte[] redirect) {
        mMediaPlayerManager.setKeyRedirect(keyId, redirect);
    }

    @Override
    public void openMedia(MediaRequest mediaRequest) throws NullPointerException {
        mMediaPlayerManager.openMedia(mediaRequest);
    }

    @Override
    public void restartMedia() {
        mMediaPlayerManager.restartMedia();
    }

    @Override
    public boolean openAdvertisement(Runnable completeAction) {
        return mMediaPlayerManager.openAdvertisement(completeAction);
    }

    @Override
    public void resumeAdvertisement() {
        mMediaPlayerManager.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        mMediaPlayerManager.pauseAdvertisement();
    }

    @Override
    public void resumeMedia() {
        mMediaPlayerManager.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        mMediaPlayerManager.pauseMedia();
    }

    @Override
    public void releaseMedia() {
        mMediaPlayerManager.releaseMedia();
    }

    @Override
    public void seekTo(long timeMs) {
        mMediaPlayerManager.seekTo(timeMs);
    }

    @Override
    public void toLive() {
        mMediaPlayerManager.toLive();
    }

    @Override
    public void mute(boolean mute) {
        mMediaPlayerManager.mute(mute);
    }

    @Override
    public boolean isMute() {
        return mMediaPlayerManager.isMute();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    @Override
    public int getDataSourceType() {
        return mMediaPlayerManager.getDataSourceType();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getSuggestedDataSourceType();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getDuration();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return mMediaPlayerManager.getMultiCDNBytes();
    }

    @Override
    public String getMultiCDNBytesString() {
        return mMediaPlayerManager.getMultiCDNBytesString();
    }

    @Override
    public MediaError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayerManager.getCodecInformation();
    }

    @Override
    @Deprecated
    public void setRestartConditions(int restartConditions) {
        mMediaPlayerManager.setRestartConditions(restartConditions);
    }

    @Override
    public boolean isMbr() {
        return mMediaPlayerManager.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    @Override
    public void setDefaultBandwidth(int defaultBandwidth) {
        // Same as setDefaultBitrate.
        setDefaultBitrate(defaultBandwidth);
    }

    @Override
    public void setDefaultBitrate(int defaultBitrate) {
        mMediaPlayerManager.setDefaultBitrate(defaultBitrate);
    }

    @Override
    public int getBandwidth() {
        return mMediaPlayerManager.getBandwidth();
    }

    @Override
    public void setBandwidthRange(int minimum, int maximum) {
        mMediaPlayerManager.setBandwidthRange(minimum, maximum);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        mMediaPlayerManager.switchBitrate(bitrate);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    @Override
    public void setDefaultLanguage(String language) {
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String variants) {
        mMediaPlayerManager.setDefaultLanguage(language, variants);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage idLanguage) {
        mMediaPlayerManager.switchAudioStream(idLanguage);
    }

    @Override
    public boolean isInDebugMode() {
        return mMediaPlayerManager.isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        return mMediaPlayerManager.getDebugInformation();
    }

    @Override
    public void switchDebugMode(boolean debugMode) {
        mMediaPlayerManager.switchDebugMode(debugMode);
    }

    @Override
    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getCurrentClosedCaption();
    }

    @Override
    public void setDefaultClosedCaption(int closedTrace) {
        mMediaPlayerManager.setDefaultClosedCaption(closedTrace);
    }

    @Override
    public void switchClosedCaption(int closedTrace) {
        mMediaPlayerManager.switchClosedCaption(closedTrace);
    }

    @Override
    public boolean isFullScreen() {
        return mMediaPlayerManager.isFullScreen();
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        this.mMediaPlayerManager.setMediaAnalytics(analytics);
    }

    /**
     * Runs when the manager reports a full-screen change, before the caller's listener. With full
     * screen on landscape, it records which orientation must still be reached. Entering full
     * screen at rotation -1 or 1 waits for landscape; leaving it at any rotation other than 1
     * waits for portrait. Until that arrives, rotation reports only clear the wait instead of
     * switching full screen back. The system UI is switched in every case.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
        if (mFullScreenOnLandscape) {
            if (fullScreen) {
                switch (mScreenRotation) {
                    case -1:
                    case 1:
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_LANDSCAPE;
                        break;
                }
            } else {
                switch (mScreenRotation) {
                    case 1:
                        break;
                    default:
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_PORTRAIT;
                        break;
                }
            }
        }
        mFullScreenManager.setFullScreen(fullScreen);
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // The manager owns the full-screen state. onFullScreenChanged runs only when the manager
        // reports a change through the listener set in initialize.
        mMediaPlayerManager.setFullScreen(fullScreen);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        mMediaPlayerManager.setScreenOnWhilePlaying(on);
    }

    public void setSupportPlayInBackground(boolean support) {
        MediaPlayerManager player = mMediaPlayerManager;
        if (player != null) {
            player.setSupportPlayInBackground(support);
        }
    }

    public void openMedia(String videoUrl) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(videoUrl));
    }

    public void openMedia(String videoUrl, int surfaceOverlayType) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(videoUrl, surfaceOverlayType));
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoClosedCaptionDrawer.getConfiguration();
    }

    public void setSupportScrolling(boolean supportScrolling) {
        // Kept for surface views created later, and applied to the current one if there is one.
        mSupportScrolling = supportScrolling;
        VideoSurfaceView youView = mVideoSurfaceView;
        if (youView != null) {
            youView.setSupportScrolling(supportScrolling);
        }
    }

    /**
     * @param surfaceOverlay whether the {@link VideoSurfaceView} created next is placed
     *                       as a media overlay above another surface in the window.
     */
    public void setZOrderMediaOverlay(boolean surfaceOverlay) {
        mZorderMediaOverlay = surfaceOverlay;
    }

    public boolean isZorderMediaOverlay() {
        return mZorderMediaOverlay;
    }

    /**
     * Indicate whether the surface is secure or not.
     * <p>Applied to newly created surface views from API 17 on.
     *
     * @param secure is this surface secure.
     *               The default value is <code>true</code>.
     * @see #setZOrderMediaOverlay(boolean)
     */
    public void setSurfaceViewSecure(boolean secure) {
        mSurfaceViewSecure = secure;
    }

    /**
     * Releases the current surface and creates a new surface view for the current decoder.
     *
     * @param overlay the same as the param of {@link #setZOrderMediaOverlay(boolean)}.
     */
    public void rebuildSurfaceView(boolean overlay) {
        // Unbinds the player from the current surface first, passing true. It then records the
        // overlay choice so later decoder changes keep it, and builds the view for the current
        // decoder.
        mMediaPlayerManager.unbindSurface(true);
        setZOrderMediaOverlay(overlay);
        setupSurfaceView(getCurrentDecoder(), overlay);
    }

    void setCallback(Callback callback) {
        mMediaCallback.setCallback(callback);
    }

    public void setVideoController(VideoController controller) {
        VideoController old = mVideoController;
        // The field is updated before the old controller is detached and the new one attached.
        // attachVideoController uses super.addView because addView would throw once the field is
        // set.
        if (old != controller) {
            mVideoController = controller;
            if (old != null) {
                // The old controller is told it is unbound before it leaves the hierarchy. The new
                // one is bound before it is added.
                old.onUnbindVideoView();
                detachVideoController(old);
            }
            if (controller != null) {
                controller.onBindVideoView(this);
                attachVideoController(controller);
            }
        }
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    protected void showVideoController() {
        VideoController controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(View.VISIBLE);
        }
    }

    protected void hideVideoController() {
        VideoController controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses may override this pair to change where the controller lives. setVideoController
     * always calls them in detach-then-attach order.
     */
    protected void detachVideoController(VideoController controller) {
        removeView(controller);
    }

    protected void attachVideoController(VideoController controller) {
        // The controller's own params are replaced with full-size centered ones.
        FrameLayout.LayoutParams params = generateLayoutParams();
        controller.setLayoutParams(params);
        super.addView(controller, -1, params);
    }

    /**
     * Enable fullscreen in landscape orientation as default.
     *
     * @param fullScreenOnLandscape {@code true} stands for enabling.<p>Default is {@code false}.
     */
    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        mFullScreenOnLandscape = fullScreenOnLandscape;
        // Starts or stops the rotation observer at once to match the new setting.
        updateRotationObserver();
    }

    public void setFullScreenOrientation(int requestedOrientation) {
        mFullScreenManager.setFullScreenOrientation(requestedOrientation);
    }

    public void setFullScreenSystemUiSupported(boolean fullScreenSystemUiSupported) {
        mFullScreenManager.setFullScreenSystemUiSupported(fullScreenSystemUiSupported);
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenManager.isFullScreenSystemUiEnabled();
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        mFullScreenManager.setFullScreenSystemUiShown(shown);
    }

    public void addFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        // Null is ignored rather than stored.
        if (callbacks != null) {
            mFullScreenSystemUiCallbacks.add(callbacks);
        }
    }

    public void removeFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        if (callbacks != null) {
            mFullScreenSystemUiCallbacks.remove(callbacks);
        }
    }

    public void setAdvertisementController(AdvertisementController controller) {
        // Unlike the other setters, this keeps the controller's own params when they are already
        // FrameLayout params, so gravity and margins from XML survive. The controller starts GONE
        // and is shown by onAdvertisementPrepared.
        AdvertisementController current = mAdvertisementController;
        if (current != controller) {
            mAdvertisementController = controller;
            if (current != null) {
                current.onUnbindPlayer();
                removeView(current);
            }
            if (controller != null) {
                controller.setVisibility(View.GONE);
                controller.onBindPlayer(this);
                ViewGroup.LayoutParams params = controller.getLayoutParams();
                if (!(params instanceof FrameLayout.LayoutParams)) {
                    params = generateLayoutParams();
                    controller.setLayoutParams(params);
                }
                super.addView(controller, -1, params);
            }
        }
    }

    public AdvertisementController getAdvertisementController() {
        return mAdvertisementController;
    }

    private void innerSetMediaEnabled() {
        // Example: requested true, screen off and connection not enabled gives false; turning the
        // screen on or enabling the connection makes it true. A false request always gives false.
        boolean enabled = mRequestedMediaEnabled && (mScreenOn || isMediaConnectionEnabled());
        mMediaPlayerManager.setMediaEnabled(enabled);
    }

    // Maps the decoder type to the surface type and pixel format of the surface view.
    private void setupSurfaceView(int decoder, boolean surfaceOverlay) {
        Context context = getContext();
        int surfaceType;
        int surfaceFormat;
        // Decoders 1 and 4 get a push-buffer surface with the default format. Decoders 2 and 3 get
        // a normal surface in RGBA_8888. Any other value gets no surface view.
        switch (decoder) {
            case 1:
            case 4:
                surfaceType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
                surfaceFormat = SURFACE_FORMAT_NONE;
                break;
            case 2:
            case 3:
                surfaceType = SurfaceHolder.SURFACE_TYPE_NORMAL;
                surfaceFormat = generateSurfaceFormat(context);
                break;
            default:
                surfaceType = SURFACE_TYPE_NONE;
                surfaceFormat = SURFACE_FORMAT_NONE;
                break;
        }
        // The old view is removed and its callback detached before a new one is built. Without
        // that, the old holder could still bind or unbind the player.
        VideoSurfaceView oldView = mVideoSurfaceView;
        if (oldView != null) {
            removeView(oldView);
            oldView.getHolder().removeCallback(mSurfaceCallback);
            mVideoSurfaceView = null;
        }
        // With no surface view, mVideoSurfaceView stays null and the code that touches it skips
        // its work.
        if (surfaceType != SURFACE_TYPE_NONE) {
            mVideoSurfaceView = createSurfaceView(context, surfaceType, surfaceFormat, surfaceOverlay);
        }
    }

    private VideoSurfaceView createSurfaceView(Context context, int type, int format, boolean surfaceOverlay) {
        VideoSurfaceView videoView = new VideoSurfaceView(context);
        // setSecure exists from API 17; on older releases the setting has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setSecure(mSurfaceViewSecure);
        }
        LayoutParams params = generateLayoutParams();
        videoView.setLayoutParams(params);
        // Uses the same VideoMeasure as the caption drawer, so both size themselves from one video
        // size and ad state.
        videoView.setVideoMeasure(mVideoMeasure);
        videoView.setSupportScrolling(mSupportScrolling);
        SurfaceHolder holder = videoView.getHolder();
        // The surface type is set only where SurfaceCompat reports that it is needed.
        if (SurfaceCompat.isNeedSurfaceType()) {
            SurfaceCompat.setSurfaceType(holder, type);
        }
        if (format != SURFACE_FORMAT_NONE) {
            holder.setFormat(format);
        }
        // The callback is added before the view joins the hierarchy, so surfaceCreated for this
        // view is not missed.
        holder.addCallback(mSurfaceCallback);
        if (surfaceOverlay) {
            videoView.setZOrderMediaOverlay(true);
        }
        // Index 0 keeps the surface beneath the caption drawer and any controllers.
        super.addView(videoView, 0, params);
        return videoView;
    }

    private VideoClosedCaptionDrawer createClosedCaption(Context context, int index) {
        VideoClosedCaptionDrawer ccDrawer = new VideoClosedCaptionDrawer(context);
        ccDrawer.setVideoMeasure(mVideoMeasure);
        LayoutParams params = generateLayoutParams();
        ccDrawer.setLayoutParams(params);
        super.addView(ccDrawer, index, params);
        return ccDrawer;
    }

    /**
     * STARTED shrinks the ad view to one pixel in the bottom-right corner with a transparent
     * background. PREPARED makes it fill the player on black. STOPPED hides it. Advertisements
     * that are not Views are ignored.
     */
    private void refreshAdvertisement(MediaAdvertisement advertisement, int state) {
        if (advertisement instanceof View) {
            View view = (View) advertisement;
            switch (state) {
                case AD_STATE_STARTED:
                    hackLayoutParams(view, false);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setVisibility(View.VISIBLE);
                    view.requestLayout();
                    break;
                case AD_STATE_PREPARED:
                    view.setBackgroundColor(Color.BLACK);
                    hackLayoutParams(view, true);
                    view.setVisibility(View.VISIBLE);
                    view.requestLayout();
                    break;
                case AD_STATE_STOPPED:
                    view.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private static int generateSurfaceFormat(Context context) {
        return PixelFormat.RGBA_8888;
    }

    /**
     * Returns the one shared buffer, emptied. Each call clears whatever a previous caller built,
     * so a result must be used before the next call.
     */
    private StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    @SuppressLint("RtlHardcoded")
    private static void hackLayoutParams(View view, boolean fullScreen) {
        // Acts only on FrameLayout params and leaves a null view or other params alone. Fields are
        // changed in place without requesting layout, so callers must request it. fullScreen true
        // gives match parent, centered; false gives a 1x1 box at the bottom right.
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof LayoutParams) {
                int gravity;
                int size;
                if (fullScreen) {
                    size = LayoutParams.MATCH_PARENT;
                    gravity = Gravity.CENTER;
                } else {
                    size = 1;
                    gravity = Gravity.RIGHT | Gravity.BOTTOM;
                }
                params.width = size;
                params.height = size;
                ((LayoutParams) params).gravity = gravity;
            }
        }
    }

    /**
     * A new instance on every call, so no two children share one params object.
     */
    private static FrameLayout.LayoutParams generateLayoutParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
    }

    private void updateRotationObserver() {
        // Reset to unknown on every call, so a full-screen change made before the observer reports
        // again treats the rotation as unknown.
        mScreenRotation = -1;
        RotationObserver observer = mScreenRotationObserver;
        // Created lazily and reused. It runs only while all three conditions hold.
        if (mFullScreenOnLandscape && mAttached && isShown()) {
            if (observer == null) {
                observer = mScreenRotationObserver = new RotationObserver(this);
            }
            observer.enable();
        } else if (observer != null) {
            observer.disable();
        }
    }

    /**
     * Called by RotationObserver. Any rotation other than 1 counts as full screen. Example: after
     * entering full screen at rotation 1, the wait is landscape; another report of 1 keeps the
     * wait, and a later report of a value other than 1 clears it without calling setFullScreen.
     * With no wait, a report other than 1 calls setFullScreen(true).
     */
    void onScreenRotationChanged(int rotation) {
        this.mScreenRotation = rotation;
        boolean fullScreen = rotation != 1;
        int waitingRotation = mWaitingScreenRotation;
        if (waitingRotation != WAITING_SCREEN_ROTATION_NONE) {
            if (fullScreen) {
                if (waitingRotation == WAITING_SCREEN_ROTATION_LANDSCAPE) {
                    waitingRotation = WAITING_SCREEN_ROTATION_NONE;
                }
            } else {
                if (waitingRotation == WAITING_SCREEN_ROTATION_PORTRAIT) {
                    waitingRotation = WAITING_SCREEN_ROTATION_NONE;
                }
            }
            // The wait clears only when the awaited orientation is reported; any other report
            // leaves it. No full-screen call is made either way.
            if (waitingRotation == WAITING_SCREEN_ROTATION_NONE) {
                this.mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;
            }
        } else {
            setFullScreen(fullScreen);
        }
    }

    private static void bindListener(MediaControl control, MediaEventsListener listener) {
        control.setOnFullScreenChangedListener(listener);
    }

    public interface FullScreenSystemUiCallbacks {

        void onFullScreenSystemUiEnabled();

        void onFullScreenSystemUiDisabled();

        void onFullScreenSystemUiShown();

        void onFullScreenSystemUiHidden();
    }

    /**
     * Handles the manager's full-screen change for this view first, then passes it to the caller's
     * listener if one is set.
     */
    private class MediaEventsListener implements OnFullScreenChangedListener {

        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoView.this.onFullScreenChanged(fullScreen);

            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    /**
     * Static and holding the view weakly, so a running observer does not keep the view reachable.
     * Reports that arrive after the view is collected are dropped.
     */
    private static class RotationObserver extends ScreenRotationManager.ScreenRotationObserver {

        private final WeakReference<VideoView> mReference;

        RotationObserver(VideoView videoView) {
            super(videoView.getContext());
            mReference = new WeakReference<>(videoView);
        }

        @Override
        public void onScreenRotationChanged(int rotation) {
            VideoView view = mReference.get();
            if (view != null) {
                view.onScreenRotationChanged(rotation);
            }
        }
    }

    /**
     * Size state shared by the surface view and caption drawer. The setters mark it dirty, and
     * measure recomputes only when it is dirty or the measure specs have changed. The getters
     * return the last result.
     */
    static final class VideoMeasure {

        private int mVideoWidth;
        private int mVideoHeight;
        private boolean mAdvertisementStarted;
        private int mMeasuredWidth;
        private int mMeasuredHeight;

        private boolean mDirty;
        private int mWidthMeasureSpec;
        private int mHeightMeasureSpec;

        /**
         * Example: setting 640x360 twice returns true and then false.
         */
        boolean setVideoSize(int width, int height) {
            boolean dirty = false;
            if (mVideoWidth != width || mVideoHeight != height) {
                mVideoWidth = width;
                mVideoHeight = height;
                mDirty = dirty = true;
            }
            return dirty;
        }

        boolean setAdvertisementStarted(boolean started) {
            boolean dirty = false;
            if (mAdvertisementStarted != started) {
                mAdvertisementStarted = started;
                mDirty = dirty = true;
            }
            return dirty;
        }

        void measure(int widthMeasureSpec, int heightMeasureSpec) {
            boolean dirty = mDirty;
            // The dirty flag is consumed on every call. When it was clear and the specs match the
            // last ones, the previous measured size is kept.
            mDirty = false;
            if (!dirty) {
                dirty = widthMeasureSpec != mWidthMeasureSpec
                        || heightMeasureSpec != mHeightMeasureSpec;
            }
            if (dirty) {
                mWidthMeasureSpec = widthMeasureSpec;
                mHeightMeasureSpec = heightMeasureSpec;

                int width;
                int height;

                // While an advertisement plays, the size is fixed at 1x1 whatever the specs say.
                if (mAdvertisementStarted) {
                    width = height = 1;
                } else {
                    width = mVideoWidth;
                    height = mVideoHeight;

                    // getDefaultSize returns the video size for an UNSPECIFIED spec and the spec
                    // size otherwise.
                    width = getDefaultSize(width, widthMeasureSpec);
                    height = getDefaultSize(height, heightMeasureSpec);
                    // Fits the video's aspect ratio inside the available box by cross-multiplying,
                    // with integer division truncating the result. Example: video 1920x1080 in a
                    // 1000x1000 box gives 1920*1000 > 1000*1080, so height becomes 1000*1080/1920
                    // = 562 and width stays 1000. A zero video dimension skips fitting and keeps
                    // the spec-derived size.
                    if (mVideoWidth > 0 && mVideoHeight > 0) {
                        final int widthSpec = width;
                        final int heightSpec = height;
                        final int videoWidth = mVideoWidth;
                        final int videoHeight = mVideoHeight;
                        if (videoWidth * heightSpec < widthSpec * videoHeight) {
                            width = heightSpec * videoWidth / videoHeight;
                        } else if (videoWidth * heightSpec > widthSpec * videoHeight) {
                            height = widthSpec * videoHeight / videoWidth;
                        }
                    }
                }
                mMeasuredWidth = width;
                mMeasuredHeight = height;
            }
        }

        int getMeasuredWidth() {
            return mMeasuredWidth;
        }

        int getMeasuredHeight() {
            return mMeasuredHeight;
        }
    }
}
