/*
 * Wraps a VideoView in a FrameLayout base class: it forwards the MediaControl calls to the bound
 * view and turns player events into overridable hooks plus a small controller state machine. A
 * subclass calls onBindVideoView, which installs a callback wrapper, one listener object for seven
 * event types, full-screen system UI callbacks and a position listener on the view. Events then
 * reach hooks such as onOpen, onPrepared and onError, which call setControllerState, and that
 * fires onControllerStateChanged only when the state really changes. The guarded delegators drop
 * setter calls and return null, 0 or false while no view is bound. Static helpers push visibility,
 * checked, enabled and text values into views, deferring to the Decider interfaces when a view
 * implements them, and VirtualControlBar tracks show/hide state for bars that are not Views.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no media player itself; the media work is done by mVideoView, and this class adds event
 * fan-out, controller state and orientation tracking on top.
 */
@SuppressWarnings("unused")
public class VideoController extends FrameLayout implements MediaControl {

    /**
     * The four states are distinct bit values, but the code only ever stores one of them at a time
     * and compares them with equality, never with masks.
     */
    public static final int CONTROLLER_STATE_IDLE = 1;
    public static final int CONTROLLER_STATE_LOADING = 2;
    public static final int CONTROLLER_STATE_ERROR = 4;
    public static final int CONTROLLER_STATE_PLAYBACK = 8;

    /**
     * A single instance serves as the prepared, ID3, codec, completion, error, restart and
     * full-screen listener of the bound view; bindListener installs it and clears it again with
     * null.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();
    /**
     * Every override calls the WrappedCallback super implementation first, so the Callback passed
     * to setCallback is handled there, and then runs this controller's matching hook. Decoder,
     * seek-range, bitrate-changed and video-size events go only to super and have no controller
     * hook.
     */
    private final WrappedCallback mCallback = new WrappedCallback() {
        @Override
        public void onDecoderChanged(int decoder) {
            super.onDecoderChanged(decoder);
        }

        @Override
        public void onOpen(MediaRequest request) {
            super.onOpen(request);
            // Opening a request puts the controller back to IDLE through the onOpen hook, before
            // any preparing event moves it to LOADING.
            VideoController.this.onOpen(request);
        }

        @Override
        public void onPreparing(MediaRequest request) {
            super.onPreparing(request);
            VideoController.this.onPreparing(request);
        }

        @Override
        public void onResume(boolean fromUser) {
            super.onResume(fromUser);
            // The fromUser flag is dropped here; the resume and pause hooks take no arguments, so
            // subclasses cannot tell user actions from automatic ones.
            VideoController.this.onResume();
        }

        @Override
        public void onPause(boolean fromUser) {
            super.onPause(fromUser);
            VideoController.this.onPause();
        }

        @Override
        public void onSeek(long position) {
            super.onSeek(position);
            VideoController.this.onSeek(position);
        }

        @Override
        public void onSeekLive() {
            super.onSeekLive();
            VideoController.this.onSeekLive();
        }

        @Override
        public void onSeekCompleted() {
            super.onSeekCompleted();
            VideoController.this.onSeekCompleted();
        }

        @Deprecated
        @Override
        public void onSeekRangeChanged(DataType.SeekRange range) {
            // Marked deprecated, so it only reaches the wrapped callback; no controller hook
            // exists for seek range changes.
            super.onSeekRangeChanged(range);
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int defaultBitrateId) {
            super.onBitrateLoaded(bitrates, defaultBitrateId);
            VideoController.this.onBitrateLoaded(bitrates, defaultBitrateId);
        }

        @Deprecated
        @Override
        public void onBitrateChanged(int bitrate) {
            // Also marked deprecated; subclasses learn about bitrate changes through
            // onBitrateSwitched instead.
            super.onBitrateChanged(bitrate);
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            super.onBitrateSwitched(bitrate);
            VideoController.this.onBitrateSwitched(bitrate);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int defaultStreamId) {
            super.onAudioStreamLoaded(streams, defaultStreamId);
            VideoController.this.onAudioStreamLoaded(streams, defaultStreamId);
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream) {
            super.onAudioStreamSwitched(stream);
            VideoController.this.onAudioStreamSwitched(stream);
        }

        @Override
        public void onClosedCaptionDetected(int closedCaption) {
            super.onClosedCaptionDetected(closedCaption);
            VideoController.this.onClosedCaptionDetected(closedCaption);
        }

        @Override
        public void onClosedCaptionSwitched(int closedCaption) {
            super.onClosedCaptionSwitched(closedCaption);
            VideoController.this.onClosedCaptionSwitched(closedCaption);
        }

        @Override
        public void onDebugModeChanged(boolean enabled) {
            super.onDebugModeChanged(enabled);
            VideoController.this.onDebugModeChanged(enabled);
        }

        @Override
        public void onBufferStateChanged(boolean buffering) {
            super.onBufferStateChanged(buffering);
            VideoController.this.onBufferStateChanged(buffering);
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            // Video size changes stop at the wrapped callback; subclasses can read the size with
            // getVideoWidth and getVideoHeight.
            super.onVideoSizeChanged(videoWidth, videoHeight);
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean available) {
            super.onConnectionChanged(connection, available);
            VideoController.this.onConnectionChanged(connection, available);
        }

        @Override
        public void onConnectionStatusUpdated() {
            super.onConnectionStatusUpdated();
            VideoController.this.onConnectionStatusUpdated();
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            super.onAdvertisementStart(advertisement);
            // The advertisement object is not passed on; the three advertisement hooks only juggle
            // controller state.
            VideoController.this.onAdvertisementStart();
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            super.onAdvertisementPrepared(advertisement);
            VideoController.this.onAdvertisementPrepared();
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            super.onAdvertisementStop(advertisement);
            VideoController.this.onAdvertisementStop();
        }

        @Override
        public void onReset(boolean user) {
            super.onReset(user);
            VideoController.this.onReset(user);
        }

        @Override
        public void onRelease(boolean user) {
            super.onRelease(user);
            VideoController.this.onRelease(user);
        }
    };
    /**
     * Relays the four full-screen system UI events to same-named hooks; it is added on bind and
     * removed on unbind, so hooks only fire while a view is bound.
     */
    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallbacks() {
        @Override
        public void onFullScreenSystemUiEnabled() {
            VideoController.this.onFullScreenSystemUiEnabled();
        }

        @Override
        public void onFullScreenSystemUiDisabled() {
            VideoController.this.onFullScreenSystemUiDisabled();
        }

        @Override
        public void onFullScreenSystemUiShown() {
            VideoController.this.onFullScreenSystemUiShown();
        }

        @Override
        public void onFullScreenSystemUiHidden() {
            VideoController.this.onFullScreenSystemUiHidden();
        }
    };
    /**
     * Holds a Configuration.ORIENTATION_* value; it is 0 until initialize records the orientation
     * of the current configuration.
     */
    private int mScreenOrientation;
    /**
     * Null before onBindVideoView and after onUnbindVideoView; the guarded delegators test it on
     * each call, so it may change between calls.
     */
    protected VideoView mVideoView;
    /**
     * Position update period in milliseconds; it is read when a view is bound, so a change made
     * while unbound takes effect at the next bind.
     */
    private long mUpdatePositionInterval = 500L;
    /**
     * Normally equal to the current state, because setControllerState writes both. During an
     * advertisement onAdvertisementStart sets it back to the state held before the ad, and
     * onAdvertisementPrepared or onAdvertisementStop restore the current state from it.
     */
    private int mTargetControllerState;
    private int mCurrentControllerState;
    /**
     * The outside listeners are held here instead of on the view, because the view's own slots are
     * taken by mMediaEventsListener, which calls the controller hook first and then these.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private OnCodecInformationReadyListener mOnCodecInformationReadyListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;
    /**
     * Registered on bind with the mUpdatePositionInterval period; each tick reaches the
     * onPositionUpdate hook.
     */
    private final OnPositionUpdateListener mOnPositionUpdateListener = new OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(long position) {
            VideoController.this.onPositionUpdate(position);
        }
    };

    /**
     * The constructors are protected, so only subclasses or this package create controllers; every
     * constructor ends in initialize.
     */
    protected VideoController(Context context) {
        super(context);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Passes force true, so the orientation is recorded without calling onScreenOrientationChanged
     * from inside a constructor.
     */
    private void initialize(Context context) {
        mCurrentControllerState = mTargetControllerState = CONTROLLER_STATE_IDLE;
        setScreenOrientation(getResources().getConfiguration().orientation, true);
    }

    /**
     * A configuration change that keeps the same orientation, for example a keyboard change,
     * leaves the field unchanged and fires no hook.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * Fires the hook only on a real change and only when not forced. Going from portrait (1) to
     * landscape (2) stores 2 and calls onScreenOrientationChanged(true); going back stores 1 and
     * calls it with false.
     */
    private void setScreenOrientation(int orientation, boolean force) {
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!force) {
                final boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                onScreenOrientationChanged(landscape);
            }
        }
    }

    /**
     * A configurator set while no view is bound is dropped, not kept for a later bind;
     * getConfigurator then returns null.
     */
    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        if (mVideoView != null) {
            mVideoView.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mVideoView != null ? mVideoView.getConfigurator() : null;
    }

    @Override
    public void setMediaStrategy(MediaStrategy mediaStrategy) {
        if (mVideoView != null) {
            mVideoView.setMediaStrategy(mediaStrategy);
        }
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mVideoView != null ? mVideoView.getMediaStrategy() : null;
    }

    /**
     * Returns 0 when unbound, so callers cannot tell "no view" from a decoder whose value is 0.
     */
    @Override
    public int getCurrentDecoder() {
        return mVideoView != null ? mVideoView.getCurrentDecoder() : 0;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mVideoView != null ? mVideoView.getRawPlayer() : null;
    }

    @Override
    public boolean isMediaEnabled() {
        return mVideoView != null && mVideoView.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        if (mVideoView != null) {
            mVideoView.setMediaEnabled(enabled);
        }
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        if (mVideoView != null) {
            mVideoView.setRequestHeaders(headers);
        }
    }

    @Override
    public void setRequestTimeout(int connection, int readTimeOut, int writeTimeOut) {
        if (mVideoView != null) {
            mVideoView.setRequestTimeout(connection, readTimeOut, writeTimeOut);
        }
    }

    @Override
    public void setKeyRedirect(String originURL, String redirectURL) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(originURL,redirectURL);
        }
    }

    @Override
    public void setKeyRedirect(String originURL, byte[] keyData) {
        if (mVideoView != null) {
            mVideoView.setKeyRedirect(originURL,keyData);
        }
    }

    /**
     * With no view bound the request is ignored and nothing is thrown; the declared exceptions can
     * only come from the bound view's openMedia.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.openMedia(request);
        }
    }

    @Override
    public void restartMedia() {
        if (mVideoView != null) {
            mVideoView.restartMedia();
        }
    }

    @Override
    public void resumeMedia() {
        if (mVideoView != null) {
            mVideoView.resumeMedia();
        }
    }

    @Override
    public void pauseMedia() {
        if (mVideoView != null) {
            mVideoView.pauseMedia();
        }
    }

    @Override
    public void releaseMedia() {
        if (mVideoView != null) {
            mVideoView.releaseMedia();
        }
    }

    @Override
    public void seekTo(long position) {
        if (mVideoView != null) {
            mVideoView.seekTo(position);
        }
    }

    @Override
    public void toLive() {
        if (mVideoView != null) {
            mVideoView.toLive();
        }
    }

    @Override
    public void mute(boolean on) {
        if (mVideoView != null) {
            mVideoView.mute(on);
        }
    }

    /**
     * Reports false, not muted, while no view is bound.
     */
    @Override
    public boolean isMute() {
        if (mVideoView != null) {
            return mVideoView.isMute();
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mVideoView != null && mVideoView.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mVideoView != null && mVideoView.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mVideoView != null && mVideoView.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mVideoView != null ? mVideoView.getMediaRequest() : null;
    }

    @Override
    public int getDataSourceType() {
        return mVideoView != null ? mVideoView.getDataSourceType() : 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mVideoView != null ? mVideoView.getSuggestedDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mVideoView != null ? mVideoView.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mVideoView != null ? mVideoView.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mVideoView != null ? mVideoView.getBytesLoaded() : 0L;
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return mVideoView != null ? mVideoView.getMultiCDNBytes() : null;
    }

    @Override
    public String getMultiCDNBytesString() {
        return mVideoView != null ? mVideoView.getMultiCDNBytesString() : null;
    }

    @Override
    public MediaError getLastError() {
        return mVideoView != null ? mVideoView.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mVideoView != null ? mVideoView.getCodecInformation() : null;
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        //noinspection deprecation
        if (mVideoView != null) {
            // Marked deprecated; it still forwards the conditions unchanged when a view is bound.
            mVideoView.setRestartConditions(conditions);
        }
    }

    @Override
    public boolean isMbr() {
        return mVideoView != null && mVideoView.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mVideoView != null ? mVideoView.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mVideoView != null ? mVideoView.getCurrentBitrate() : null;
    }

    @Override
    public void setDefaultBandwidth(int max) {
        // Alias kept for the interface: the value is passed on as setDefaultBitrate's kbps
        // maximum.
        setDefaultBitrate(max);
    }

    @Override
    public void setDefaultBitrate(int maxKbps) {
        if (mVideoView != null) {
            mVideoView.setDefaultBitrate(maxKbps);
        }
    }

    @Override
    public int getBandwidth() {
        // Falls back to BANDWIDTH_AUTO, which is 0, while no view is bound.
        return mVideoView != null ? mVideoView.getBandwidth() : BitrateSelector.BANDWIDTH_AUTO;
    }

    @Override
    public void setBandwidthRange(int min, int max) {
        if (mVideoView != null) {
            mVideoView.setBandwidthRange(min, max);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (mVideoView != null) {
            mVideoView.switchBitrate(bitrate);
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mVideoView != null && mVideoView.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mVideoView != null ? mVideoView.getAudioStreams() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mVideoView != null ? mVideoView.getCurrentAudioStream() : null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        // The single-argument form passes a null format, leaving the format choice to the bound
        // view.
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String format) {
        if (mVideoView != null) {
            mVideoView.setDefaultLanguage(language, format);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        if (mVideoView != null) {
            mVideoView.switchAudioStream(stream);
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mVideoView != null && mVideoView.isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        return mVideoView != null ? mVideoView.getDebugInformation() : null;
    }

    @Override
    public void switchDebugMode(boolean enabled) {
        if (mVideoView != null) {
            mVideoView.switchDebugMode(enabled);
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mVideoView != null && mVideoView.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mVideoView != null ? mVideoView.getCurrentClosedCaption() : 0;
    }

    @Override
    public void setDefaultClosedCaption(int closedCaption) {
        if (mVideoView != null) {
            mVideoView.setDefaultClosedCaption(closedCaption);
        }
    }

    @Override
    public void switchClosedCaption(int closedCaption) {
        if (mVideoView != null) {
            mVideoView.switchClosedCaption(closedCaption);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mVideoView != null && mVideoView.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
        if (mVideoView != null) {
            mVideoView.setFullScreen(fullscreen);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean keepOn) {
        if (mVideoView != null) {
            mVideoView.setScreenOnWhilePlaying(keepOn);
        }
    }

    /**
     * Reads mVideoView without a null test, so call it only while a view is bound; the same holds
     * for getVideoHeight.
     */
    @Override
    public int getVideoWidth() {
        return mVideoView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mVideoView.getVideoHeight();
    }

    /**
     * Installs all four hookups before storing the field. Call onUnbindVideoView before binding a
     * different view, because unbind only detaches the view held in mVideoView.
     */
    protected void onBindVideoView(VideoView videoView) {
        videoView.setCallback(mCallback);
        bindListener(videoView, mMediaEventsListener);
        videoView.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        videoView.addOnPositionUpdateListener(mOnPositionUpdateListener, getUpdatePositionInterval());
        mVideoView = videoView;
    }

    /**
     * Clears the callback, the seven listeners, the UI callbacks and the position listener on the
     * old view, then nulls the field; calling it twice is harmless because the second call finds
     * the field null.
     */
    protected void onUnbindVideoView() {
        if (mVideoView != null) {
            mVideoView.setCallback(null);
            bindListener(mVideoView, null);
            mVideoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            mVideoView.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }
        mVideoView = null;
    }

    /**
     * onOpen, onPreparing, onPrepared, onError and onRelease move the state (IDLE, LOADING,
     * PLAYBACK, ERROR, IDLE); subclasses that override them must call super to keep the state in
     * step.
     */
    protected void onOpen(MediaRequest request) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onPreparing(MediaRequest request) {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    protected void onPrepared() {
        setControllerState(CONTROLLER_STATE_PLAYBACK);
    }

    /**
     * Empty hooks below this point are extension points; overriding them has no effect on
     * controller state.
     */
    @SuppressWarnings("EmptyMethod")
    protected void onResume() {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onPause() {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onSeek(long position) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onSeekLive() {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onSeekCompleted() {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onCompletion() {
    }

    /**
     * The message is not used here; it reaches the outside OnErrorListener through
     * MediaEventsListener right after this hook.
     */
    protected void onError(CharSequence e) {
        setControllerState(CONTROLLER_STATE_ERROR);
    }

    /**
     * Unlike onRelease, a reset leaves the controller state as it is.
     */
    @SuppressWarnings("EmptyMethod")
    protected void onReset(boolean user) {
    }

    /**
     * Release returns to IDLE whether the user or the player caused it.
     */
    protected void onRelease(boolean user) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    @SuppressWarnings("EmptyMethod")
    protected void onID3DataStreamUpdate(long position, long dataSize, byte[] data, int dataType) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onCodecInformationReady(Map<String, String> codecInformation) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int defaultBitrateId) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onBitrateSwitched(DataType.IdBitrate bitrate) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int defaultLang) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onAudioStreamSwitched(DataType.IdLanguage stream) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onClosedCaptionDetected(int closedCaption) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onClosedCaptionSwitched(int closedCaption) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onDebugModeChanged(boolean enable) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onBufferStateChanged(boolean buffering) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onConnectionStatusUpdated() {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onPositionUpdate(long position) {
    }

    /**
     * Example: in PLAYBACK (8), setControllerState(LOADING) makes both fields 2 and fires the
     * hook; the finally block then sets only the target back to 8, and it does so even if the
     * state hook throws. onAdvertisementPrepared or onAdvertisementStop later call
     * setControllerState(8).
     */
    protected void onAdvertisementStart() {
        // Show loading while the ad starts, but remember the previous state so it is restored afterwards.
        final int originControllerState = mCurrentControllerState;
        try {
            setControllerState(CONTROLLER_STATE_LOADING);
        } finally {
            mTargetControllerState = originControllerState;
        }
    }

    protected void onAdvertisementPrepared() {
        // If another event such as onError set a state during the ad, setControllerState already
        // overwrote the target, so the newer state is kept, not the pre-ad one.
        setControllerState(mTargetControllerState);
    }

    protected void onAdvertisementStop() {
        setControllerState(mTargetControllerState);
    }

    @SuppressWarnings({"EmptyMethod", "unused"})
    protected void onConnectionChanged(MediaConnection connection, boolean available) {
    }

    /**
     * Runs before any outside OnFullScreenChangedListener sees the change.
     */
    protected void onFullScreenChanged(boolean fullscreen) {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onFullScreenSystemUiEnabled() {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onFullScreenSystemUiDisabled() {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onFullScreenSystemUiShown() {
    }

    @SuppressWarnings("EmptyMethod")
    protected void onFullScreenSystemUiHidden() {
    }

    /**
     * Called only when the current state really changes, with one of the four CONTROLLER_STATE
     * values; calling setControllerState twice with the same value fires it once.
     */
    protected void onControllerStateChanged(int state) {
    }

    /**
     * Fired only from onConfigurationChanged, never for the orientation recorded at construction.
     */
    protected void onScreenOrientationChanged(boolean landscape) {
    }

    /**
     * Convenience forms that build a MediaRequest from the URL, with or without a format, and go
     * through openMedia(MediaRequest), so they are also ignored while unbound.
     */
    public void openMedia(String url) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(url));
    }

    public void openMedia(String url, int format) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(url, format));
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoView != null ? mVideoView.getClosedCaptionConfigurator() : null;
    }

    public void setSupportScrolling(boolean support) {
        if (mVideoView != null) {
            mVideoView.setSupportScrolling(support);
        }
    }

    public void setFullScreenOrientation(int orientation) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOrientation(orientation);
        }
    }

    public void setFullScreenOnLandscape(boolean enabled) {
        if (mVideoView != null) {
            mVideoView.setFullScreenOnLandscape(enabled);
        }
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiSupported(supported);
        }
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mVideoView != null && mVideoView.isFullScreenSystemUiEnabled();
    }

    /**
     * Final, so the show/hide path used by FullScreenSystemUiControlBar cannot be changed by
     * subclasses.
     */
    public final void setFullScreenSystemUiShown(boolean shown) {
        if (mVideoView != null) {
            mVideoView.setFullScreenSystemUiShown(shown);
        }
    }

    /**
     * The state queries below read only mCurrentControllerState, never the target, so during an ad
     * they report LOADING.
     */
    public final boolean isVideoViewAvailable() {
        return mVideoView != null;
    }

    public final VideoView getVideoView() {
        return mVideoView;
    }

    public final int getControllerState() {
        return mCurrentControllerState;
    }

    public final boolean isInPlaybackState() {
        return mCurrentControllerState == CONTROLLER_STATE_PLAYBACK;
    }

    public final boolean isInLoadingState() {
        return mCurrentControllerState == CONTROLLER_STATE_LOADING;
    }

    public final boolean isInErrorState() {
        return mCurrentControllerState == CONTROLLER_STATE_ERROR;
    }

    public final boolean isInIdleState() {
        return mCurrentControllerState == CONTROLLER_STATE_IDLE;
    }

    public final boolean isLandscape() {
        return mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Always writes the target, even when the current state is unchanged; onAdvertisementStart
     * relies on restoring the target after this call.
     */
    protected final void setControllerState(int controllerState) {
        mTargetControllerState = controllerState;
        if (mCurrentControllerState != controllerState) {
            mCurrentControllerState = controllerState;
            onControllerStateChanged(controllerState);
        }
    }

    /**
     * Asks the bound view to show or hide this controller; without a view nothing happens.
     */
    protected final void showFromVideoView() {
        if (mVideoView != null) {
            mVideoView.showVideoController();
        }
    }

    protected final void hideFromVideoView() {
        if (mVideoView != null) {
            mVideoView.hideVideoController();
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        // Listener setters only store the reference; MediaEventsListener reads it at event time,
        // and null turns that notification off.
        mOnPreparedListener = l;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l) {
        mOnID3DataStreamUpdateListener = l;
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l) {
        mOnCodecInformationReadyListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l) {
        mOnRequestRestartListener = l;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l) {
        mOnFullScreenChangedListener = l;
    }

    public void setCallback(Callback callback) {
        // Hands the outside Callback to the WrappedCallback instance, which the bound view calls;
        // it works whether or not a view is bound.
        mCallback.setCallback(callback);
    }

    /**
     * Sets the same object for all seven listener types, so one call with null detaches all of
     * them.
     */
    private static void bindListener(MediaControl mediaControl, MediaEventsListener listener) {
        mediaControl.setOnPreparedListener(listener);
        mediaControl.setOnID3DataStreamUpdateListener(listener);
        mediaControl.setOnCodecInformationReadyListener(listener);
        mediaControl.setOnCompletionListener(listener);
        mediaControl.setOnErrorListener(listener);
        mediaControl.setOnRequestRestartListener(listener);
        mediaControl.setOnFullScreenChangedListener(listener);
    }

    public long getUpdatePositionInterval() {
        return mUpdatePositionInterval;
    }

    /**
     * Stores the period and re-adds the listener with it. While unbound the add does nothing, but
     * the stored value is used by the next onBindVideoView.
     */
    public void setUpdatePositionInterval(int interval) {
        mUpdatePositionInterval = interval;
        addOnPositionUpdateListener(mOnPositionUpdateListener, interval);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {
        // Unlike the interval setting, a listener added while no view is bound is not remembered
        // for later.
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(listener);
        }
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long intervalMs) throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) {
            mVideoView.addOnPositionUpdateListener(listener, intervalMs);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (mVideoView != null) {
            mVideoView.removeOnPositionUpdateListener(listener);
        }
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        if (mVideoView != null) {
            mVideoView.setMediaConnection(connection);
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mVideoView != null && mVideoView.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mVideoView != null ? mVideoView.getMediaConnection() : null;
    }

    @Override
    public boolean checkExtraFeatures(int features) {
        return mVideoView != null && mVideoView.checkExtraFeatures(features);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        if (mVideoView != null) {
            mVideoView.setAdvertisementMode(mode);
        }
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mVideoView != null && mVideoView.isAdvertisementCompleted();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mVideoView != null ? mVideoView.getAdvertisement() : null;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        if (mVideoView != null) {
            mVideoView.setAdvertisement(advertisement);
        }
    }

    @Override
    public boolean openAdvertisement(Runnable nonAdAction) {
        // Returns false while unbound, and nonAdAction is not run in that case.
        return mVideoView != null && mVideoView.openAdvertisement(nonAdAction);
    }

    @Override
    public void resumeAdvertisement() {
        if (mVideoView != null) {
            mVideoView.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mVideoView != null) {
            mVideoView.pauseAdvertisement();
        }
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        if (mVideoView != null) {
            mVideoView.setMediaAnalytics(mediaAnalytics);
        }
    }

    /**
     * Depth-first search that includes the root itself. Example: a root with id 5 and a child with
     * id 5 gives [root, child]. It returns null, not an empty list, when nothing matches or the
     * root is null.
     */
    public static final List<View> findViews(View rootView, int id) {
        return rootView != null ? findViews(rootView, id, null) : null;
    }

    /**
     * The list is created on the first match and passed down and back up the recursion, so
     * siblings append to the same list in child order.
     */
    private static List<View> findViews(View rootView, int id, List<View> results) {
        if (rootView.getId() == id) {
            if (results == null) {
                results = new ArrayList<>();
            }
            results.add(rootView);
        }

        if (rootView instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) rootView;
            for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
                results = findViews(viewGroup.getChildAt(i), id, results);
            }
        }

        return results;
    }

    /**
     * A VisibleDecider receives only the request and decides itself; other views get VISIBLE or
     * GONE, never INVISIBLE. A null view falls through to setVisibility, which ignores it.
     */
    public static final void setVisible(View view, boolean visible) {
        if (view instanceof VisibleDecider) {
            ((VisibleDecider) view).setRequestedVisible(visible);
        } else {
            setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    public static final void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Precedence is CheckedDecider, then Checkable, then a drawable level of 1 for checked or 0
     * for unchecked.
     */
    public static final void setChecked(View view, boolean checked) {
        if (view != null) {
            if (view instanceof CheckedDecider) {
                ((CheckedDecider) view).setRequestedChecked(checked);
            } else if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            } else {
                setDrawableLevel(view, checked);
            }
        }
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            // An EnabledDecider chooses how to apply the request; other views get the plain View
            // enabled flag.
            if (view instanceof EnabledDecider) {
                ((EnabledDecider) view).setRequestedEnabled(enabled);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setDrawableLevel(View view, boolean on) {
        setDrawableLevel(view, on ? 1 : 0);
    }

    /**
     * An ImageView changes the level of its image drawable, any other view the level of its
     * background; a view without that drawable is left as it is. Drawables can pick a look by
     * level, for example through a level-list.
     */
    public static void setDrawableLevel(View view, int level) {
        if (view != null) {
            Drawable background;
            if (view instanceof ImageView) {
                background = ((ImageView) view).getDrawable();
            } else {
                background = view.getBackground();
            }
            if (background != null) {
                background.setLevel(level);
            }
        }
    }

    public static final void setText(View view, CharSequence text) {
        if (view != null) {
            // Views that are neither a TextDecider nor a TextView are silently ignored.
            if (view instanceof TextDecider) {
                ((TextDecider) view).setRequestedText(text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }


    /**
     * The four Decider interfaces let a custom view take a requested value and decide itself how,
     * or whether, to apply it, in place of the direct change the static helpers would make.
     */
    public interface VisibleDecider {

        void setRequestedVisible(boolean visible);
    }


    public interface CheckedDecider {

        void setRequestedChecked(boolean checked);
    }


    public interface EnabledDecider {

        void setRequestedEnabled(boolean enabled);
    }


    public interface TextDecider {

        void setRequestedText(CharSequence text);
    }


    /**
     * Extends VisibleDecider, so setVisible on a bar only records the request. Whether the bar
     * really appears also depends on isSupported and on show and hide.
     */
    public interface ControlBar extends VisibleDecider {

        boolean isSupported();

        void setSupported(boolean supported);

        boolean isShowable();

        void show(boolean animate);

        void hide(boolean animate);
    }


    /**
     * Each handler runs the controller's hook first and then the outside listener, so subclass
     * state is up to date when outside code is told.
     */
    private class MediaEventsListener implements OnPreparedListener, OnID3DataStreamUpdateListener,
            OnCodecInformationReadyListener, OnCompletionListener, OnErrorListener,
            OnRequestRestartListener, OnFullScreenChangedListener {

        @Override
        public void onPrepared() {
            VideoController.this.onPrepared();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        }

        @Override
        public void onID3DataStreamUpdate(long position, long dataSize, byte[] data, int dataType) {
            VideoController.this.onID3DataStreamUpdate(position, dataSize, data, dataType);
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(position, dataSize, data, dataType);
            }
        }

        @Override
        public void onCodecInformationReady(Map<String, String> codecInformation) {
            VideoController.this.onCodecInformationReady(codecInformation);
            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(codecInformation);
            }
        }

        @Override
        public void onCompletion() {
            VideoController.this.onCompletion();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(CharSequence e) {
            VideoController.this.onError(e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(e);
            }
        }

        @Override
        public boolean onRequestRestart(Long seek) {
            // There is no controller hook for restart requests; with no outside listener the
            // answer is false. The seek value is a boxed Long and is passed on as received.
            return mOnRequestRestartListener != null && mOnRequestRestartListener.onRequestRestart(seek);
        }

        @Override
        public void onFullScreenChanged(boolean fullscreen) {
            VideoController.this.onFullScreenChanged(fullscreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullscreen);
            }
        }
    }


    /**
     * Tracks a bar that need not be a View. It is showable when supported and requested visible,
     * mShowing records the last show or hide, and mFirst makes the first show or hide always run
     * while earlier showable changes fire no callback.
     */
    public static abstract class VirtualControlBar implements ControlBar {

        private boolean mSupported;

        private boolean mRequestedVisible;

        private boolean mShowing;

        private boolean mFirst = true;

        private boolean mShowingAnimation;

        public VirtualControlBar() {
            // Runs while mFirst is true, so a new bar starts supported and requested visible
            // without calling onShowableChanged.
            updateState(true, true);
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
        public void setSupported(boolean supported) {
            if (mSupported != supported) {
                updateState(supported, mRequestedVisible);
            }
        }

        @Override
        public void setRequestedVisible(boolean visible) {
            if (mRequestedVisible != visible) {
                updateState(mSupported, visible);
            }
        }

        /**
         * The animate flag is kept so a later onShowableChanged can repeat it. Example:
         * setSupported(false), then show(true) sets mShowing but skips onShow; setSupported(true)
         * then calls onShow(true).
         */
        @Override
        public void show(boolean animate) {
            mShowingAnimation = animate;
            if (mFirst || !mShowing) {
                mFirst = false;
                mShowing = true;
                if (isShowable()) {
                    onShow(animate);
                }
            }
        }

        /**
         * Unlike show, it calls onHide even when the bar is not showable, since hiding is always
         * allowed.
         */
        @Override
        public void hide(boolean animate) {
            final boolean first = mFirst;
            if (first || mShowing) {
                mFirst = false;
                mShowing = false;
                // The very first hide is never animated.
                onHide(animate && !first);
            }
        }

        protected void onShow(boolean animate) {
        }

        protected void onHide(boolean animate) {
        }

        /**
         * Becoming unshowable hides without animation whatever mShowing says; becoming showable
         * shows again only if the last call was show.
         */
        protected void onShowableChanged(boolean showable) {
            if (showable) {
                if (mShowing) {
                    onShow(mShowingAnimation);
                }
            } else {
                onHide(false);
            }
        }

        /**
         * Compares showability before and after the update. Example: supported and visible, then
         * setRequestedVisible(false) turns true into false and calls onShowableChanged(false),
         * unless no show or hide has run yet.
         */
        private void updateState(boolean supported, boolean requestedVisible) {
            final boolean showable = isShowable();
            mSupported = supported;
            mRequestedVisible = requestedVisible;
            final boolean showableChanged = isShowable();
            if (showableChanged != showable && !mFirst) {
                onShowableChanged(showableChanged);
            }
        }
    }


    public interface MediaTimeFormat {

        CharSequence formatNone();

        CharSequence formatDuration(long seconds, boolean live);

        CharSequence formatPosition(long seconds, boolean live);
    }


    /**
     * Public mutable fields filled by the producer and handed to SeekStateObserver.onStateChanged;
     * nothing here checks that they agree with each other.
     */
    public static class SeekState {

        public long position;

        public CharSequence positionString;

        public long duration;

        public CharSequence durationString;

        public boolean available;

        public boolean playback;

        public boolean live;

        public boolean completed;

        public float percent;

        public long beginTime;

        public long endTime;

        public long offset;

        public float mediaPercent;

        public long mediaPosition;

        public CharSequence mediaPositionString;

        public long mediaOffset;

        public boolean dragging;

        public SeekStateProvider draggedFrom;
    }


    /**
     * The STATE values 0, 1 and 2 are what a provider passes as state to
     * OnSeekStateChangeListener.
     */
    public interface SeekStateProvider {

        int STATE_UP = 0;

        int STATE_DOWN = 1;

        int STATE_MOVE = 2;

        float getPercent();

        void setOnSeekStateChangeListener(OnSeekStateChangeListener l);

        interface OnSeekStateChangeListener {

            void onSeekStateChanged(SeekStateProvider seekStateProvider, int state);
        }
    }


    public interface SeekStateObserver {

        void onStateChanged(SeekState state);
    }


    @SuppressWarnings("UnusedParameters")
    public interface Selector {

        void setOnSelectorChangeListener(OnSelectorChangeListener l);

        void onReset();

        interface OnSelectorChangeListener {

            void onStartSelecting(Selector selector);

            void onFinishSelecting(Selector selector);
        }
    }


    /**
     * BITRATE_AUTO is the same object as MediaControl.BITRATE_AUTO, and BANDWIDTH_AUTO (0) is also
     * the value getBandwidth reports while no view is bound.
     */
    @SuppressWarnings("UnusedParameters")
    public interface BitrateSelector extends Selector {

        int BITRATE_ID_AUTO = -1;

        DataType.IdBitrate BITRATE_AUTO = MediaControl.BITRATE_AUTO;

        int BANDWIDTH_AUTO = 0;

        int BANDWIDTH_NO_LIMIT = -1;

        void setOnBitrateChangeListener(OnBitrateChangeListener l);

        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int defaultBitrateId);

        interface OnBitrateChangeListener {

            void onBitrateSelected(DataType.IdBitrate bitrate);

            void onBandwidthRangeSelected(int minBandwidth, int maxBandwidth);
        }
    }


    @SuppressWarnings("UnusedParameters")
    public interface ClosedCaptionSelector extends Selector {

        void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener l);

        void onClosedCaptionDetected(int closedCaption);

        void onClosedCaptionSwitched(int closedCaption);

        interface OnClosedCaptionChangeListener {

            void onClosedCaptionSelected(int closedCaption);
        }
    }


    @SuppressWarnings("UnusedParameters")
    public interface AudioStreamSelector extends Selector {

        void setOnAudioStreamChangeListener(OnAudioStreamChangeListener l);

        void onAudioStreamsLoaded(List<DataType.IdLanguage> streams, int defaultStreamId);

        interface OnAudioStreamChangeListener {

            void onAudioStreamSelected(DataType.IdLanguage stream);
        }
    }


    @SuppressWarnings("unused")
    public interface DebugRender {

        void setDebugInformation(String debugInformation);
    }


    /**
     * Maps show and hide to the controller's system UI call and ignores animate; because
     * VirtualControlBar filters the calls, the system UI is only shown while the bar is showable.
     */
    public static class FullScreenSystemUiControlBar extends VirtualControlBar {

        private final VideoController mController;

        public FullScreenSystemUiControlBar(VideoController controller) {
            mController = controller;
        }

        @Override
        public void onShow(boolean animate) {
            mController.setFullScreenSystemUiShown(true);
        }

        @Override
        public void onHide(boolean animate) {
            mController.setFullScreenSystemUiShown(false);
        }
    }
}
