/*
 * Implements MediaControl by driving one NeuPlayer through an integer state machine. The states
 * are 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed and 6 error, and a
 * separate target state records what the client last asked for. Opening a request releases any
 * previous player, picks a decoder from the strategy and data source, configures a new player from
 * the configurator and prepares it asynchronously; MediaEventsListener receives the player's
 * events, and innerOnPrepared then moves to the target state. An optional advertisement can
 * intercept the open or prepared step, parking the flow in a waiting state that its stop callback
 * resumes. When a MediaConnection is enabled, the player wraps the connection's remote control
 * through WrappedAbstractPlayer instead of a local decoder. Session data such as the tracker,
 * first-open flags, decoder and cookies survives reopens and is cleared only by a final release.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.garlavo.media.R;
import com.garlavo.media.control.assist.ErrorBuilder;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.IDGenerator;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.AbstractPlayer;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.LibNeuPlayer;
import com.garlavo.media.core.NeuPlayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Internal media manager for MediaControl procedure.
 *
 */
class MediaPlayerManager implements MediaControl {

    /**
     * Log tag passed to every MediaLog call in this class.
     */
    public static final String TAG = "MediaPlayerManager";

    // advertisement waiting status for the internal state machine produce
    private static final int AD_WAITING_STATE_NONE = 0;
    /**
     * Set when an advertisement started during innerOpenMedia, so its stop callback reopens the
     * request.
     */
    private static final int AD_WAITING_STATE_OPEN = 1;
    /**
     * Set when an advertisement started during onPrepared, so its stop callback completes the
     * prepared step.
     */
    private static final int AD_WAITING_STATE_PREPARE = 2;

    // indicates that whether the library is loaded successfully.
    private static boolean sLibraryLoaded;

    // indicates that whether the library is initialized successfully.
    private static boolean sLibraryInitialized;

    /**
     * Supplies the per-manager id, used as the cookie manager key for this manager's players and
     * released again in cleanupPlayer.
     */
    private static final IDGenerator ID_GENERATOR = new IDGenerator();
    /**
     * Orders bitrates ascending, with a null entry counted as Integer.MIN_VALUE so it sorts first;
     * e.g. [800000, null, 300000] becomes [null, 300000, 800000].
     */
    private static final Comparator<DataType.IdBitrate> BITRATE_COMPARATOR = new Comparator<DataType.IdBitrate>() {
        @Override
        public int compare(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
            int l = lhs != null ? lhs.bitrate : Integer.MIN_VALUE;
            int r = rhs != null ? rhs.bitrate : Integer.MIN_VALUE;
            // Compares explicitly rather than returning l - r, which would overflow when one side
            // is Integer.MIN_VALUE.
            return l < r ? -1 : l == r ? 0 : 1;
        }
    };

    // id of the media manager
    private final int mId;
    // if the manager is hold in video mode
    private final boolean mVideo;

    /**
     * Single strategy object returned by getMediaStrategy and refreshed from the configurator on
     * each call, so every caller holds the same instance and sees later refreshes.
     */
    private final MediaStrategy mMediaStrategy = new MediaStrategy();

    // application context for interoperation
    private final Context mApplicationContext;

    // the callback for communicate with client
    private Callback mCallback;

    /**
     * Passed to each new player's setDataSource and printed by log; a change takes effect from the
     * next open.
     */
    private Map<String, String> mRequestHeaders;

    /**
     * Display target in video mode; null keeps isSurfaceEnabled false unless a media connection is
     * enabled.
     */
    private SurfaceHolder mSurfaceHolder;

    // the internal player
    private NeuPlayer mMediaPlayer;
    // current decoder: 0 unknown, 1 native hardware, 2 garlavo hardware, 3 garlavo software,
    // 4 remote connection
    private int mCurrentDecoder = 0;
    // current state machine status: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
    // 5 completed, 6 error
    private int mCurrentState;
    // target state manager want to achieve
    private int mTargetState;
    // current media request that we are working on
    private MediaRequest mMediaRequest;
    // indicates media has been opened in the current session
    private boolean mFirstOpened;
    // indicates media has been prepared in the current session
    private boolean mFirstPrepared;
    // indicates the reset callback is pending
    private boolean mReady;
    // indicates the release callback is pending
    private boolean mWaitingOnReleaseListener;
    // indicates media is enabled for playing or not
    private boolean mEnabled = true;
    // indicates initial media playing is requested or not
    private boolean mRequestedEnabled = true;
    // custom key redirect url
    private String mKeyRedirectUrl;
    // custom key redirect data
    private byte[] mKeyRedirectData;
    // the last media error reported by the player
    private final MediaError mMediaError = new MediaError();
    // indicates the last media error is invalid
    private boolean mMediaErrorDirty = true;
    // the client listeners
    private OnPreparedListener mOnPreparedListener;
    /**
     * Client listeners are read when their event arrives, so replacing one affects the next event
     * only.
     */
    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private OnCodecInformationReadyListener mOnCodecInformationReadyListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    /**
     * Notified only when setFullScreen actually changes the flag.
     */
    private OnFullScreenChangedListener mOnFullScreenChangedListener;
    // restart conditions: bit 1 for bitrate switching, bit 2 for audio stream switching
    private int mRestartConditions = 2;
    // bitrate strategy threshold
    private int mMinBandwidth = -1;
    /**
     * Ceiling in kbps, -1 for none. On the software decoder it is capped by the strategy threshold
     * before it reaches the player (see fixThreshold).
     */
    private int mMaxBandwidth = -1;
    // closed caption loaded status and default channel
    private boolean mClosedCaptionLoaded;
    /**
     * Set from the session default at open or by switchClosedCaption; getCurrentClosedCaption
     * reports it only after captions were detected.
     */
    private int mClosedCaptionChannel = 0;
    /**
     * Applied to every new player at open and to the running one by setClosedCaptionRender.
     */
    private ClosedCaptionRender mClosedCaptionRender;
    // seek to the position after prepared
    private Long mSeekWhenPrepared;
    // sdk screen on while playing
    private boolean mScreenOnWhilePlaying = true;
    // supported play in background
    private boolean mSupportPlayInBackground = false;
    // start time for tracking media preparing period
    private Long mStartPreparing;
    // delay for preparing when in advertisement situation
    private Long mPreparingDelay;
    // reusable buffer for building log messages
    private StringBuffer mStringBuffer;
    // indicates that whether the media is in debugging mode
    private boolean mDebugMode;
    // indicates that whether the player is full screen
    private boolean mFullScreen;
    // position check timer
    private final HandlerTimer mPositionTimer = new HandlerTimer() {
        // Called by the timer. It delivers one position to every registered wrapper and returns an
        // interval folded over all wrappers by chooseInterval, starting from -1. It returns -1
        // when no listener is registered or the player is not in a playback state.
        @Override
        protected long onUpdate() {
            // Recomputed on each call, so removing the last listener or leaving playback state
            // makes the update return -1.
            if (canUpdatePosition()) {
                // Read once so every listener in this pass gets the same value.
                final long position = getCurrentPosition();
                long interval = -1;
                // The copy-on-write set lets listeners be added or removed during this iteration
                // without a ConcurrentModificationException.
                for (PositionUpdateWrapper wrapper : mPositionUpdateWrappers) {
                    interval = chooseInterval(interval, wrapper.interval);
                    wrapper.listener.onPositionUpdate(position);
                }
                return interval;
            }
            return -1;
        }
    };
    // all declared position update listeners
    private final Set<PositionUpdateWrapper> mPositionUpdateWrappers =
            new CopyOnWriteArraySet<PositionUpdateWrapper>();
    // temporary media connection
    private MediaConnection mMediaConnection;
    /**
     * Reacts only to the current connection; events from a connection that was since replaced fail
     * the identity check and are ignored.
     */
    private final MediaConnection.OnConnectionChangedListener mOnConnectionChangedListener =
            new MediaConnection.OnConnectionChangedListener() {
                @Override
                public void onConnectionChanged(MediaConnection target) {
                    if (mMediaConnection == target) {
                        final boolean enabled = target.isEnabled();
                        final Callback callback = mCallback;
                        if (callback != null) {
                            callback.onConnectionChanged(target, enabled);
                        }
                        // Restarts at the current position whenever the connection became enabled.
                        // When it becomes disabled, the restart happens unless playback had
                        // completed (state 5), so a finished remote session does not start the
                        // media again.
                        if (enabled || mCurrentState != 5) {
                            innerRestartMedia(true, true);
                        }
                    }
                }
            };
    // created bitrates info
    private List<DataType.IdBitrate> mBitrates;
    // the created remote audio streams information
    private List<DataType.IdLanguage> mAudioStreams;
    // media configurator
    private MediaConfigurator mMediaConfigurator;
    // current advertisement mode: bit 1 on media open, bit 2 on media prepared
    private int mAdvertisementMode = 2;
    // advertisement start flag
    private boolean mAdvertisementStarted;
    // advertisement release flag
    private boolean mAdvertisementReleasing;
    // indicates advertisement has been completed or not
    private boolean mAdvertisementFirstCompleted;
    // advertisement waiting state flag
    private int mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
    /**
     * Marks that a live stream was reopened after a prepare-time advertisement, so onSeekCompleted
     * treats a seek completion as the prepared step instead of reporting a seek. innerReleaseMedia
     * clears it.
     */
    private boolean mAdvertisementWaitingLiveSeekCompetition;
    // runnable to be run when the advertisement stops
    private Runnable mAdvertisementRunnable;
    // maintained active advertisement
    private MediaAdvertisement mAdvertisement;
    /**
     * Receives advertisement lifecycle events. Start and stop toggle mAdvertisementStarted, which
     * pauses or re-enables content playback through innerSetMediaEnabled.
     */
    private final MediaAdvertisement.Callback mAdvertisementCallback = new MediaAdvertisement.Callback() {
        @Override
        public void onAdvertisementStart(MediaAdvertisement target) {
            // Disables content playback while the advertisement runs.
            setAdvertisementStarted(true);
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onAdvertisementStart(target);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement target) {
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onAdvertisementPrepared(target);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement target) {
            // Skipped while releaseAdvertisement is running, so a stop reported from
            // onMediaRelease neither reopens nor resumes the content being released.
            if (!mAdvertisementReleasing) {
                mAdvertisementFirstCompleted = true;
                // Read before stopAdvertisement, because setAdvertisementStarted(false) resets the
                // waiting state to none.
                final int waitingState = mAdvertisementWaitingState;
                stopAdvertisement(target);
                switch (waitingState) {
                    case AD_WAITING_STATE_OPEN:
                        MediaRequest request = mMediaRequest;
                        if (request != null) {
                            // Resumes the open step the advertisement interrupted, with isNewRef
                            // false so the session continues.
                            innerOpenMedia(request, false);
                        }
                        break;
                    case AD_WAITING_STATE_PREPARE:
                        NeuPlayer player = mMediaPlayer;
                        if (player != null) {
                            // A live stream's prepared player is not resumed directly: the flag
                            // read by onSeekCompleted is set, and the media is reopened with no
                            // seek position and without asking the restart listener.
                            if (player.isLive()) {
                                mAdvertisementWaitingLiveSeekCompetition = true;
                                innerRestartMedia(false, false);
                            } else {
                                // Completes the deferred prepared step using the prepare duration
                                // cached in onPrepared, or -1 when none was recorded.
                                Long milliseconds = mPreparingDelay;
                                innerOnPrepared(player, milliseconds != null ? milliseconds : -1);
                            }
                        }
                        break;
                }
            }
        }
    };
    // maintained media analytics
    private MediaAnalytics mMediaAnalytics;
    // maintained media tracker for the current session
    private MediaAnalytics.MediaTracker mMediaTracker;
    // mark that has the tracker be created
    private boolean mTrackerCreated;

    /**
     * In video mode, no player is created until a surface is bound or a connection is enabled, and
     * the screen stays on while playing by default.
     */
    static MediaPlayerManager newVideoInstance(Context context) {
        return new MediaPlayerManager(context, true);
    }

    /**
     * In audio mode the manager always counts as having a surface, and bindSurface and
     * unbindSurface throw.
     */
    static MediaPlayerManager newAudioInstance(Context context) {
        return new MediaPlayerManager(context, false);
    }

    /**
     * Creates a new player using the given context for initialize the internal garlavo player.
     */
    private MediaPlayerManager(Context context, boolean videoMode) {
        super();
        // Only the application context is stored. It is used for library loading, the license
        // lookup, default configurator creation and pausing system audio.
        final Context applicationContext = context.getApplicationContext();
        mId = ID_GENERATOR.next();
        mVideo = videoMode;
        // Screen-on-while-playing defaults to true for video and false for audio;
        // setScreenOnWhilePlaying overrides it.
        mScreenOnWhilePlaying = videoMode;

        mApplicationContext = applicationContext;
    }

    /**
     * Sets callback to be fired when neu video player processing media opening, media restart,
     * media error, etc.
     */
    void setCallback(Callback callback) {
        // Each use reads the callback into a local first, so it may be replaced or cleared between
        // events.
        mCallback = callback;
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        // Later opens and session setters use the new configurator; a running player keeps the
        // values it was given at open.
        mMediaConfigurator = configurator;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        // On first use, creates a default configurator matching the manager's mode and keeps it,
        // so session calls reach the same instance until setConfigurator replaces it.
        MediaConfigurator configurator = mMediaConfigurator;
        if (configurator == null) {
            final Context context = mApplicationContext;
            if (mVideo) {
                configurator = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(context);
            } else {
                configurator = MediaConfigurator.DefaultMediaConfigurator.newAudioInstance(context);
            }
            mMediaConfigurator = configurator;
        }
        return configurator;
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        // Resetting the decoder to 0 makes the next innerOpenMedia compute it from the new
        // strategy. The restart keeps the current position and skips the restart listener.
        getConfigurator().setMediaStrategy(strategy);
        mCurrentDecoder = 0;
        innerRestartMedia(true, false);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        final MediaStrategy strategy = mMediaStrategy;
        strategy.from(getConfigurator().getMediaStrategy());
        return strategy;
    }

    @Override
    public int getCurrentDecoder() {
        // 0 until an open computes a decoder; it returns to 0 after a final release or a strategy
        // change.
        return mCurrentDecoder;
    }

    /**
     * @return the internal player, or null if no player is active
     */
    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayer;
    }

    @Override
    public boolean isMediaEnabled() {
        // True only when playback was requested and no advertisement is running (see
        // innerSetMediaEnabled).
        return mEnabled;
    }

    /**
     * Sets the manager to paused or play status for controlling playback status.
     */
    @Override
    public void setMediaEnabled(boolean enabled) {
        // The request is kept separately from the effective flag, so it is applied again when an
        // advertisement stops.
        mRequestedEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mRequestHeaders = headers;
    }

    @Override
    public void setRequestTimeout(int connectTimeout, int readTimeout, int attemptCount) {
        // Applied to the current player only; the values are not kept for players created by later
        // opens.
        NeuPlayer player = mMediaPlayer;
        if (player != null) {
            player.setHttpTimeout(connectTimeout, readTimeout, attemptCount);
        }
    }

    @Override
    public void setKeyRedirect(String keyRedirectURL, String keyRedirectData) {
        // Converts the string with the platform default charset before normalizing.
        setKeyRedirect(keyRedirectURL,
                keyRedirectData != null ? keyRedirectData.getBytes() : null);
    }

    @Override
    public void setKeyRedirect(String keyRedirectURL, byte[] keyRedirectData) {
        // Normalizes the input: an empty URL counts as none, and the data is dropped when there is
        // no URL or the data is empty. E.g. ("", bytes) becomes (null, null), and (url, empty
        // array) becomes (url, null).
        if (keyRedirectURL != null && keyRedirectURL.length() == 0) {
            keyRedirectURL = null;
        }
        if (keyRedirectData != null && (keyRedirectURL == null || keyRedirectData.length == 0)) {
            keyRedirectData = null;
        }
        // Stored for later opens, which pass them on only when the URL is non-null.
        mKeyRedirectUrl = keyRedirectURL;
        mKeyRedirectData = keyRedirectData;
        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            player.setKeyRedirect(keyRedirectURL, keyRedirectData);
        }
    }

    /**
     * Sets the target to playing before opening, so innerOnPrepared starts playback. isNewRef true
     * begins a new configurator session and fully releases the previous one.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        // cache the target state
        mTargetState = 3;
        // inner open media with reset strategy
        innerOpenMedia(request, true);
    }

    /**
     * Restarts the current media which means to reload the current media for playing.
     */
    @Override
    public void restartMedia() {
        // Reopens from the start: seeking is false, so any pending seek is replaced by null, and
        // the restart listener may take the restart over.
        if (mMediaRequest != null) {
            innerRestartMedia(false, true);
        }
    }

    @Override
    public void resumeMedia() {
        // cache the current target state
        mTargetState = 3;
        // Without effective playback or a surface, only the target is recorded; innerOnPrepared,
        // innerSetMediaEnabled or bindSurface applies it later.
        if (mEnabled && isSurfaceEnabled()) {
            switch (mCurrentState) {
                case 1:
                case 3:
                    // already preparing or playing, do nothing
                    return;
                case 2:
                case 4:
                    // this player is prepared or paused, do resume logic
                    final NeuPlayer player = mMediaPlayer;
                    if (player != null) {
                        innerResumeMedia(player, true, true);
                        return;
                    }
                    break;
            }
            // Reached in the idle, completed and error states, or without a player. It reopens at
            // the pending or current position; after completion there is no position, so no seek
            // is applied.
            innerRestartMedia(true, true);
        }
    }

    @Override
    public void pauseMedia() {
        // cache the current target state
        mTargetState = 4;
        // Only a prepared or playing player is paused here. In other states the recorded target 4
        // makes innerOnPrepared pause once preparing ends.
        if (mEnabled && isSurfaceEnabled()) {
            final NeuPlayer player = mMediaPlayer;
            if (player != null) {
                switch (mCurrentState) {
                    case 2:
                    case 3:
                        innerPauseMedia(player, true, true);
                        break;
                }
            }
        }
    }

    /**
     * Stops and releases the current player, reset and clear the manager's internal status.
     */
    @Override
    public void releaseMedia() {
        // A final release ends the session: it fires any pending reset and release callbacks,
        // destroys the tracker, releases cookies and forgets the request. The target is cleared
        // after the release.
        innerReleaseMedia(true, false);
        mTargetState = 0;
    }

    @Override
    public void seekTo(long milliseconds) {
        // In a playback state the seek goes straight to the player and any pending seek is
        // dropped. Otherwise the position waits in mSeekWhenPrepared and is applied before
        // prepareAsync or in innerOnPrepared.
        if (isInPlaybackState()) {
            mSeekWhenPrepared = null;
            mMediaPlayer.seekTo(milliseconds);
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onSeek(milliseconds);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackSeek(milliseconds);
            }
        } else {
            mSeekWhenPrepared = milliseconds;
        }
    }

    @Override
    public void toLive() {
        // isLive already requires a player in a playback state.
        if (isLive()) {
            final NeuPlayer player = mMediaPlayer;
            if (player != null) {
                // A paused player is resumed first, so going live also restarts playback.
                if (mCurrentState == 4) {
                    resumeMedia();
                }
                player.goLive();
            }
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onSeekLive();
            }
        }
    }

    @Override
    public void mute(boolean mute) {
        if (mMediaPlayer != null) {
            mMediaPlayer.mute(mute);
        }
    }

    @Override
    public boolean isMute() {
        return mMediaPlayer != null ? mMediaPlayer.isMute() : false;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayer != null && mMediaPlayer.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mCurrentState == 5;
    }

    @Override
    public boolean isLive() {
        return isInPlaybackState() && mMediaPlayer.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaRequest;
    }

    @Override
    public int getDataSourceType() {
        // 2 live, 1 vod, 0 no source
        return mMediaPlayer != null ? (mMediaPlayer.isLive() ? 2 : 1) : 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        // Taken from the request rather than the player, so it is available before preparation
        // finishes.
        return mMediaRequest != null ? mMediaRequest.getDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 while idle, preparing, in error or without a player.
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayer != null ? mMediaPlayer.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayer != null ? mMediaPlayer.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayer != null ? mMediaPlayer.getBytesLoaded() : 0;
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        // Parses the player's multi-CDN byte string; returns null without a player or player
        // information.
        if (mMediaPlayer != null) {
            final DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
            if (info != null) {
                return MediaUtil.parseMultiCDNBytes(info.multiCDNBytes);
            }
        }
        return null;
    }

    @Override
    public String getMultiCDNBytesString() {
        if (mMediaPlayer != null) {
            final DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
            if (info != null) {
                return info.multiCDNBytes;
            }
        }
        return null;
    }

    /**
     * @return the last error reported by the internal player, or null if there is none for the
     * current session
     */
    @Override
    public MediaError getLastError() {
        return !mMediaErrorDirty ? mMediaError : null;
    }

    /**
     * @return the newest codec information, or null if no player is active
     */
    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayer != null ? mMediaPlayer.getInformations() : null;
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        // Bit value 1 forces a restart on bitrate switches and bit value 2 on audio stream
        // switches. The default 2 switches bitrates in place and restarts for audio streams.
        mRestartConditions = conditions;
    }

    @Override
    public boolean isMbr() {
        // True only with at least two bitrates; mBitrates is null when none remain after
        // filtering.
        return mBitrates != null && mBitrates.size() > 1;
    }

    /**
     * @return the bitrates included adaptive options, null only when there is no associated option
     * in the playlist
     */
    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mBitrates;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        final List<DataType.IdBitrate> bitrates = mBitrates;
        if (bitrates != null && mMediaPlayer != null) {
            // Matches the player's active bitrate id against the filtered list, so an id removed
            // by the software threshold yields null.
            final int id = mMediaPlayer.getBitrateId();
            for (DataType.IdBitrate bitrate : bitrates) {
                if (bitrate.id == id) {
                    return bitrate;
                }
            }
        }
        return null;
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        setDefaultBitrate(bandwidth);
    }

    @Override
    public void setDefaultBitrate(int bitrateKbps) {
        innerSetDefaultBandwidth(bitrateKbps, false);
    }

    @Override
    public int getBandwidth() {
        // Reports the player's download speed, or 0 without a player or player information.
        int bandwidth = 0;
        if (mMediaPlayer != null) {
            final DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
            if (info != null) {
                bandwidth = info.downloadSpeed;
            }
        }
        return bandwidth;
    }

    private void innerSetDefaultBandwidth(int bitrateKbps, boolean force) {
        // Negative values are clamped to 0. force uses the configurator's session setter,
        // otherwise its default setter; the next open reads the session bandwidth.
        bitrateKbps = Math.max(bitrateKbps, 0);
        if (force) {
            getConfigurator().setSessionDefaultBandwidth(bitrateKbps);
        } else {
            getConfigurator().setDefaultBandwidth(bitrateKbps);
        }
    }

    @Override
    public void setBandwidthRange(int floorBitrateKbps, int ceilingBitrateKbps) {
        // Values below -1 become -1, meaning no bound. E.g. (-5, 3000) with the software decoder
        // and a 1500 threshold is stored as (-1, 3000) and sent to the player as (-1, 1500).
        floorBitrateKbps = Math.max(floorBitrateKbps, -1);
        ceilingBitrateKbps = Math.max(ceilingBitrateKbps, -1);
        // Stored uncapped so the cap can be derived again at open for whichever decoder is then in
        // use.
        mMinBandwidth = floorBitrateKbps;
        mMaxBandwidth = ceilingBitrateKbps;
        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            final MediaStrategy strategy = getMediaStrategy();
            ceilingBitrateKbps = fixThreshold(strategy, mCurrentDecoder, ceilingBitrateKbps);
            player.setBandwidthRange(floorBitrateKbps, ceilingBitrateKbps);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (bitrate != null) {
            // Bitrates are in bits per second while the configurator takes kbps, e.g. 1200000
            // becomes 1200. It is stored for the session, so any restart keeps it.
            innerSetDefaultBandwidth(bitrate.bitrate / 1000, true);
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onBitrateSwitched(bitrate);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateSwitched(bitrate);
            }
            final NeuPlayer player = mMediaPlayer;
            // Switches in place unless bit value 1 of mRestartConditions is set or there is no
            // player. In that case media reopens at the current position without asking the
            // restart listener.
            if (player != null && (mRestartConditions & 1) == 0) {
                player.switchBitrate(bitrate.id);
            } else {
                innerRestartMedia(true, false);
            }
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mAudioStreams != null && mAudioStreams.size() > 1;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mAudioStreams;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        final List<DataType.IdLanguage> audioStreams = mAudioStreams;
        if (audioStreams != null && mMediaPlayer != null) {
            final int id = mMediaPlayer.getAudioStreamId();
            for (DataType.IdLanguage audioStream : audioStreams) {
                if (audioStream.id == id) {
                    return audioStream;
                }
            }
        }
        return null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String languageName) {
        innerSetDefaultLanguage(language, languageName, false);
    }

    /**
     * Null or empty values become empty strings before storage, so the configurator and player
     * never receive null from this path.
     */
    public void innerSetDefaultLanguage(String language, String languageName, boolean force) {
        if (TextUtils.isEmpty(language)) {
            language = "";
        }
        if (TextUtils.isEmpty(languageName)) {
            languageName = "";
        }
        if (force) {
            getConfigurator().setSessionDefaultLanguage(language, languageName);
        } else {
            getConfigurator().setDefaultLanguage(language, languageName);
        }
        // The running player gets the new default immediately; switchAudioStream still switches or
        // restarts explicitly afterwards.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDefaultLanguage(language, languageName);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage idLanguage) {
        if (idLanguage != null) {
            // Forces the session language so a reopen selects this stream.
            innerSetDefaultLanguage(idLanguage.language, idLanguage.name, true);
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onAudioStreamSwitched(idLanguage);
            }
            final NeuPlayer player = mMediaPlayer;
            // With the default conditions (2) this takes the restart branch and reopens at the
            // current position; only clearing bit value 2 switches in place.
            if (player != null
                    && (mRestartConditions & 2) == 0) {
                player.switchAudioStream(idLanguage.id);
            } else {
                innerRestartMedia(true, false);
            }
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mDebugMode;
    }

    /**
     * @return the player information, or null if no player or information is available
     */
    @Override
    public String getDebugInformation() {
        NeuPlayer player = mMediaPlayer;
        if (player != null) {
            DataType.PlayerInfo info = player.getPlayerInfo();
            if (info != null) {
                return info.toString();
            }
        }
        return null;
    }

    @Override
    public void switchDebugMode(boolean debug) {
        // Notifies only on an actual change.
        if (mDebugMode != debug) {
            mDebugMode = debug;

            final Callback callback = mCallback;
            if (callback != null) {
                callback.onDebugModeChanged(debug);
            }
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mClosedCaptionLoaded;
    }

    @Override
    public int getCurrentClosedCaption() {
        // 0 until captions were detected for the current player.
        return mClosedCaptionLoaded ? mClosedCaptionChannel : 0;
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        innerSetDefaultClosedCaption(channel, false);
    }

    public void innerSetDefaultClosedCaption(int channel, boolean force) {
        // Negative channels are clamped to 0.
        channel = Math.max(channel, 0);
        if (force) {
            getConfigurator().setSessionDefaultClosedCaption(channel);
        } else {
            getConfigurator().setDefaultClosedCaption(channel);
        }
    }

    @Override
    public void switchClosedCaption(int channel) {
        // The channel is stored for the session, remembered locally and applied to the running
        // player directly, without a restart.
        channel = Math.max(channel, 0);
        innerSetDefaultClosedCaption(channel, true);
        mClosedCaptionChannel = channel;
        final Callback callback = mCallback;
        if (callback != null) {
            callback.onClosedCaptionSwitched(channel);
        }
        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            player.selectClosedCaption(channel);
        }
    }

    /**
     * @return the video is playing in full screen status
     */
    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public void setFullScreen(boolean full) {
        // Only a real change reaches the listener.
        if (mFullScreen != full) {
            mFullScreen = full;
            final OnFullScreenChangedListener listener = mOnFullScreenChangedListener;
            if (listener != null) {
                listener.onFullScreenChanged(full);
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        mScreenOnWhilePlaying = on;
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(on);
        }
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    //---------------------------[VIDEO MANAGER API]---------------------------------
    /**
     * Sets whether the internal garlavo player will output the logs for debugging or not. Since the
     * debugging operation will print many logs, it can impact the performance.
     * <em>Warning:</em> please enable it only when you want to debug the media module, NEVER
     * enable when your app release to the end user.
     *
     * @param debugging a boolean, <em>true</em> if you like to enable it, <em>false</em>
     *                  otherwise.
     */
    static synchronized void setDebugging(boolean debugging) {
        // Before the library is loaded nothing is applied here; initPlayer then takes the level
        // from MediaLog.isDebugging() instead.
        if (sLibraryLoaded) {
            innerSetDebugging(debugging);
        }
    }

    /**
     * Sets the surface for video controlling, since the instance used to display the playback video
     * content. If a player exists it is attached to the surface and resumed when playing is
     * requested, otherwise the last request is opened again.
     *
     * @param surfaceHolder the external player surface
     * @throws UnsupportedOperationException is thrown, when you invoke this operation in audio mode
     */
    void bindSurface(SurfaceHolder surfaceHolder)
            throws UnsupportedOperationException, NullPointerException {
        if (!mVideo) {
            throw new UnsupportedOperationException(
                    "Method bindSurface(...) is not supported for audio.");
        }
        mSurfaceHolder = surfaceHolder;
        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            player.setDisplay(surfaceHolder);
            // Resumes only when the client wants playback, playback is enabled and the player has
            // finished preparing; otherwise attaching the display is enough.
            if (mTargetState == 3 && mEnabled && isInPlaybackState()) {
                innerResumeMedia(player, true, true);
            }
        } else {
            // use the last request to restart media
            final MediaRequest request = mMediaRequest;
            // Reopens with isNewRef false, keeping the session and any position that unbindSurface
            // remembered as a pending seek.
            if (request != null) {
                innerOpenMedia(request, false);
            }
        }
    }

    /**
     * Sets whether the manager should release the player when the external surface holder is
     * unbound for supporting playing in background=<em>true</em> or not=<em>false</em>.
     */
    void setSupportPlayInBackground(boolean support) {
        mSupportPlayInBackground = support;
    }

    /**
     * Unbinds the expired/destroyed surface. If the player is not kept and the manager cannot play
     * in background, the internal player is released and the current position is remembered,
     * otherwise the player is only detached from the surface.
     *
     * @param withSupportBackground <em>true</em> to keep the player and only detach the display
     * @throws UnsupportedOperationException when you use this in audio mode
     */
    void unbindSurface(boolean withSupportBackground) throws UnsupportedOperationException {
        if (!mVideo) {
            throw new UnsupportedOperationException(
                    "Method unbindSurface() is not supported for audio.");
        }
        final boolean surfaceEnabled = isSurfaceEnabled(); // cache the last enabled flag
        mSurfaceHolder = null;
        // Release path: the caller does not keep the player, a surface was in use and background
        // playback is off. With an enabled connection the remote session keeps running and nothing
        // is released.
        if (!withSupportBackground && surfaceEnabled && !mSupportPlayInBackground) {
            if (!isMediaConnectionEnabled()) {
                // The position is kept as a pending seek and the release is not final, so the
                // request and session survive until the next bindSurface.
                mSeekWhenPrepared = getSeekPositionAfterRestarted();
                innerReleaseMedia(false, false);
            }
        } else {
            // Otherwise the player stays alive: it is paused only when playing locally without
            // background support, then detached from the display.
            if (!isMediaConnectionEnabled() && !mSupportPlayInBackground
                    && mCurrentState == 3) {
                innerPauseMedia(mMediaPlayer, true, true);
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    }

    void setClosedCaptionRender(ClosedCaptionRender render) {
        // Stored so players created by later opens get the same render.
        mClosedCaptionRender = render;
        if (mMediaPlayer != null) {
            mMediaPlayer.setClosedCaptionRender(render);
        }
    }

    //---------------------------[INNER METHODS]---------------------------------
    private static void innerSetDebugging(boolean debugging) {
        // Passes one of two fixed levels to the native library.
        NeuPlayer.setLogLevel(debugging ? 255 : 6);
    }

    /**
     * Opens given video request and start initialize the internal player for media playback.
     *
     * @param request  the new request which you are willing to play over next time
     * @param isNewRef indicates that current media opening is referring to start a new developer
     *                 request or not, if the value is <em>true</em>, reset status to make app
     *                 creating new playing session.
     * @throws NullPointerException the media request cannot be <em>null</em>
     */
    private void innerOpenMedia(MediaRequest request, boolean isNewRef)
            throws NullPointerException {
        if (request == null) {
            throw new NullPointerException("Media request cannot be null.");
        }
        // A new reference starts a configurator session before anything reads session values.
        if (isNewRef) {
            getConfigurator().beginSession();
        }
        // Errors found before a player exists are collected here and reported after the preparing
        // callbacks, so clients see onPreparing before the error.
        ErrorBuilder errorBuilder = null;
        String dataSource = request.getDataSource();
        // data source can never be null
        if (dataSource == null) {
            errorBuilder = new ErrorBuilder();
            errorBuilder.set("Data source cannot be null.");
        }
        // reset the previous player
        innerReleaseMedia(isNewRef, true);
        // pause system audio
        MediaUtil.pauseAudio(mApplicationContext);
        // do open stuff
        mMediaRequest = request;
        // Preparing is set before the advertisement check, so an open waiting on an advertisement
        // counts as preparing and resumeMedia leaves it alone.
        mCurrentState = 1;
        // Only a new session takes the request's start position; reopens keep the pending seek set
        // by a restart or by unbindSurface.
        if (isNewRef) {
            mSeekWhenPrepared = request.getSeekWhenPrepared();
        }
        // process advertisement related operation
        if ((mAdvertisementMode & 1) != 0) {
            // with the first opened and not prepared status, advertisement should be available
            if (isAdvertisementAvailable(isNewRef)) {
                final MediaAdvertisement advertisement = mAdvertisement;
                if (advertisement != null) {
                    advertisement.onMediaOpen(request);
                    // If the advertisement started during onMediaOpen, player creation waits for
                    // its stop callback, which calls innerOpenMedia again with isNewRef false.
                    if (mAdvertisementStarted) {
                        mAdvertisementWaitingState = AD_WAITING_STATE_OPEN;
                        return;
                    }
                }
            }
        }
        // computing decoder type
        final MediaStrategy strategy = getMediaStrategy();
        // A decoder is computed only when none is set, so reopens in the same session reuse it;
        // e.g. a restart after a bitrate switch keeps decoder 3.
        int decoder = mCurrentDecoder;
        if (decoder == 0) {
            // After an earlier error the decoder stays 0, which log prints as unknown.
            if (errorBuilder == null) {
                try {
                    decoder = computeDecoder(strategy, dataSource, request.getContentType());
                } catch (URISyntaxException e) {
                    errorBuilder = new ErrorBuilder();
                    errorBuilder.set("Illegal data source: " + dataSource);
                }
            }
            setCurrentDecoder(decoder);
        }
        // The tracker, onOpen and trackOpen happen only on the first open of a session, until a
        // final release resets mFirstOpened.
        if (!mFirstOpened) {
            mFirstOpened = true;
            // create new tracker maintaining current player information
            createTracker();
            // notify the open event once per session
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onOpen(request);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackOpen();
            }
        }
        // indicates it opened now
        if (errorBuilder != null || isSurfaceEnabled()) {
            // An error is always reported. Without a surface in video mode, the request stays in
            // the preparing state with no player until bindSurface or a connection change reopens
            // it.
            log(request, strategy, decoder);
            // mark a reset callback as pending
            mReady = true;

            final Callback callback = mCallback;
            if (callback != null) {
                callback.onPreparing(request);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackPreparing();
            }
            if (errorBuilder != null) {
                innerOnError(errorBuilder.getMessage(), false);
            } else {
                // create and init new player
                final NeuPlayer player;
                try {
                    // A failed library load surfaces here as IllegalStateException and is reported
                    // as an error without a player.
                    player = createMediaPlayer(decoder);
                } catch (Exception e) {
                    innerOnError(getStringBuffer()
                            .append("Failed to create media player:\n").append(e.getMessage()), false);
                    return;
                }
                // Assigned before setup so that a failure below still finds and releases this
                // player through innerOnError.
                mMediaPlayer = player;
                bindListener(player, mMediaEventsListener);
                // process configurator
                final MediaConfigurator configurator = getConfigurator();
                final int thresholdMin = mMinBandwidth;
                // The ceiling and default bitrate are capped for the software decoder; e.g. a
                // session bandwidth of 3000 with threshold 1500 yields a default of 1500.
                final int thresholdMax = fixThreshold(strategy, decoder, mMaxBandwidth);
                final int defBitrate = fixBandwidth(strategy, configurator, decoder);
                final int defClosedCaption = configurator.getSessionClosedCaption();
                final String defLanguage = configurator.getSessionLanguage();
                final String defLanguageName = configurator.getSessionLanguageName();
                final String keyRedirectUrl = mKeyRedirectUrl;
                // The channel comes from the session so that getCurrentClosedCaption can report it
                // once captions are detected.
                mClosedCaptionChannel = defClosedCaption;
                player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
                player.setClosedCaptionRender(mClosedCaptionRender);
                if (mVideo && mSurfaceHolder != null) {
                    player.setDisplay(mSurfaceHolder);
                }
                try {
                    player.setDataSource(dataSource, mRequestHeaders);
                    // Cookies are keyed by the manager id and persist across reopens until
                    // cleanupPlayer on a final release.
                    player.setCookieManager(mId);
                    final MediaEncryption encryption = request.getMediaEncryption();
                    if (encryption != null) {
                        player.setKeyData(encryption.getData());
                    }
                    // A pending seek is handed to the player before prepareAsync and then cleared,
                    // so innerOnPrepared does not seek a second time.
                    if (mSeekWhenPrepared != null) {
                        player.seekTo(mSeekWhenPrepared);
                        mSeekWhenPrepared = null;
                    }
                    if (keyRedirectUrl != null) {
                        player.setKeyRedirect(keyRedirectUrl, mKeyRedirectData);
                    }
                    // A range is sent only when at least one bound is set; defaults of 0 or less
                    // are skipped in the same way.
                    if (thresholdMin > -1 || thresholdMax > -1) {
                        player.setBandwidthRange(thresholdMin, thresholdMax);
                    }
                    if (defBitrate > 0) {
                        player.setDefaultBitrate(defBitrate);
                    }
                    if (defClosedCaption > 0) {
                        player.selectClosedCaption(defClosedCaption);
                    }
                    if (defLanguage != null || defLanguageName != null) {
                        player.setDefaultLanguage(defLanguage, defLanguageName);
                    }
                    // Uptime captured just before preparing; onPrepared subtracts it to get the
                    // prepare duration.
                    mStartPreparing = SystemClock.uptimeMillis();
                    player.prepareAsync();
                } catch (Exception e) {
                    // Any setup exception is reported as a connection failure naming the data
                    // source, and innerOnError then releases the partly configured player.
                    innerOnError(getStringBuffer()
                            .append("Unable to connect: ").append(dataSource), false);
                }
            }
        }
    }

    /**
     * Builds a multi-line report of the request, headers, strategy and decoder, only when logging
     * is enabled. It fills the shared string buffer, which is cleared again by the next
     * getStringBuffer call.
     */
    private void log(MediaRequest request, MediaStrategy strategy, int decoder) {
        if (MediaLog.isLoggingEnabled()) {
            final StringBuffer builder = getStringBuffer();
            builder.append("Open media request:\n");
            request.toString(builder, "    ");
            builder.append("\n ");

            builder.append("\nPlayer information:\n");
            final String indentInner = "    ";
            builder.append(indentInner).append("id: '").append(mId).append("'\n");

            builder.append(indentInner).append("headers: {");
            if (mRequestHeaders != null && !mRequestHeaders.isEmpty()) {
                final String indentKey = indentInner != null ? "\n" + indentInner + "    " : "\n";
                for (Map.Entry<String, String> header : mRequestHeaders.entrySet()) {
                    builder.append(indentKey);
                    builder.append(header.getKey()).append(": ").append(header.getValue());
                }
            }
            builder.append("}\n");

            builder.append(indentInner).append("strategy: '");
            strategy.toString(builder);
            builder.append("'\n");
            builder.append(indentInner).append("decoder: '");
            // Decoder numbers map to the names listed with mCurrentDecoder; 0 appears when the
            // data source was missing or unparsable.
            switch (decoder) {
                case 3:
                    builder.append("garlavo_software");
                    break;
                case 2:
                    builder.append("garlavo_hardware");
                    break;
                case 1:
                    builder.append("native_hardware");
                    break;
                case 4:
                    builder.append("remote_connection");
                    break;
                default:
                    builder.append("unknown (illegal data source)");
                    break;
            }
            builder.append("'\n");
            builder.append(indentInner).append("version: '").append("6.0226");
            builder.append("'\n").append(indentInner).append("core_version: '")
                    .append("6.0629").append("'");
            MediaLog.i(TAG, builder);
        }
    }

    /**
     * Restarts local media with or without been notify by the registered
     * {@link OnRequestRestartListener}, in some situation(like bitrate switched, language
     * switched) the operation should not notify the application.
     *
     * @param seeking indicates that the current restarting should be seek to given or current
     *                position
     * @param notify  indicates that whether registered {@link OnRequestRestartListener} should
     *                notify or not
     */
    private void innerRestartMedia(boolean seeking, boolean notify) {
        Long milliSeconds = null;
        if (seeking) {
            // Prefers a pending seek, otherwise the current position in any playback state other
            // than completed; null means starting without a seek.
            milliSeconds = getSeekPositionAfterRestarted();
        }
        // The restart listener receives the chosen position and returns true to take over. The
        // manager reopens by itself only when notify is false, no listener is set, or the listener
        // declines.
        if (!notify || mOnRequestRestartListener == null
                || !mOnRequestRestartListener.onRequestRestart(milliSeconds)) {
            final MediaRequest request = mMediaRequest;
            if (request != null) {
                // Overwrites any pending seek, possibly with null.
                mSeekWhenPrepared = milliSeconds;
                innerOpenMedia(request, false);
            }
        }
    }

    /**
     * Resume the playback of the video content from the paused status, which should mapping to the
     * {@link #innerPauseMedia(NeuPlayer, boolean, boolean)} method. Does nothing while the surface
     * is not available.
     *
     * @param player the actual playback player
     */
    private void innerResumeMedia(NeuPlayer player, boolean notify, boolean startPlay) {
        if (isSurfaceEnabled()) {
            // State and position updates change even when startPlay is false; the remote status
            // handler uses that to mirror a remote resume without sending a command back.
            mCurrentState = 3;
            startUpdatePosition();
            if (!player.isPlaying() && startPlay) {
                player.start();
            }
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onResume(notify);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackResume(notify);
            }
        }
    }

    /**
     * Pause the playback of the given player from the content playback status, which should be
     * called after the player has been prepared.
     *
     * @param player the actual playback player
     */
    private void innerPauseMedia(NeuPlayer player, boolean notify, boolean pausePlay) {
        // Unlike resume there is no surface check. pausePlay false likewise mirrors a remote pause
        // without commanding the player.
        mCurrentState = 4;
        // Paused counts as a playback state, so the position timer starts here whenever listeners
        // exist.
        startUpdatePosition();
        if (player.isPlaying() && pausePlay) {
            player.pause();
        }
        final Callback callback = mCallback;
        if (callback != null) {
            callback.onPause(notify);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackPause(notify);
        }
    }

    /**
     * Internal method for setting the manager to be default status: fires the pending
     * <em>onReset</em> and <em>onRelease</em> callbacks, stops and releases the internal player
     * and clears the playback related status.
     *
     * @param finalMode ends the current session, also invoking {@link #cleanupPlayer(int)}
     * @param resetMode is the call trigger by {@link #innerOpenMedia(MediaRequest, boolean)}? The
     *                  flag is passed to the reset and release callbacks.
     */
    private void innerReleaseMedia(boolean finalMode, boolean resetMode) {
        // The reset callback fires once per opened player; mReady is set when innerOpenMedia
        // reaches the preparing callbacks.
        boolean ready = mReady;
        final NeuPlayer player = mMediaPlayer; // cache the last player
        if (ready) {
            mReady = false;
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onReset(resetMode);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackReset(resetMode);
            }
        }
        // onRelease fires on a final release if a player is ready now or an earlier non-final
        // release deferred it. E.g. open, then error (reset fires, release deferred), then
        // releaseMedia fires onRelease although nothing is ready.
        if (finalMode) {
            if (ready || mWaitingOnReleaseListener) {
                mWaitingOnReleaseListener = false;
                final Callback callback = mCallback;
                if (callback != null) {
                    callback.onRelease(resetMode);
                }
                if (isTrackingEnabled()) {
                    mMediaTracker.trackRelease(resetMode);
                }
                destroyTracker();
            }
        } else if (ready) {
            mWaitingOnReleaseListener = true;
        }
        // The state goes to idle before the player is stopped; innerOnError then overrides it with
        // 6.
        mCurrentState = 0;
        if (player != null) {
            player.stop();
            player.release();
            // Passing null detaches the shared events listener from the stopped player before the
            // reference is dropped.
            bindListener(player, null);
            mMediaPlayer = null;
        }
        mAdvertisementWaitingLiveSeekCompetition = false;
        // Any advertisement is stopped and told of the release. Its stop callback does not reopen
        // media, because releaseAdvertisement marks the release in progress.
        if (mAdvertisement != null) {
            releaseAdvertisement(mAdvertisement);
        }
        mClosedCaptionLoaded = false;

        // clean up the complex objects
        mStartPreparing = null;
        mPreparingDelay = null;
        mBitrates = null;
        mAudioStreams = null;
        // should cleanup the player cookies if necessary
        if (finalMode) {
            // Session data is cleared only on a final release; a non-final release keeps the
            // request, decoder, pending seek and first-open flags, so a reopen continues the
            // session.
            cleanupPlayer(mId);
            mFirstOpened = false;
            mFirstPrepared = false;
            setCurrentDecoder(0);
            mSeekWhenPrepared = null;
            mMediaRequest = null;
            mMediaErrorDirty = true;
            mAdvertisementFirstCompleted = false;
        }
        System.gc();
    }

    /**
     * Handles media error event by last media request, notifies external listener, releases the
     * player and sets the media state as <em>Error</em>.
     *
     * @param message     the detail error message for this media error
     * @param needRelease <em>true</em> if the error was reported by the internal player, which
     *                    makes it available through {@link #getLastError()}
     */
    private void innerOnError(CharSequence message, boolean needRelease) {
        // Only errors reported by the player (needRelease true) make mMediaError visible through
        // getLastError; errors raised during setup leave it hidden.
        mMediaErrorDirty = !needRelease;
        if (message != null && MediaLog.isLoggingEnabled()) {
            MediaLog.e(TAG, message);
        }
        // The listener sees the message before the player is released.
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(message);
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackError(needRelease);
        }
        innerReleaseMedia(false, false);
        // Both states become error after the release has set the state to idle, so a later
        // resumeMedia reopens rather than resumes.
        mTargetState = mCurrentState = 6;
    }

    /**
     * Final stage method which called when media prepared
     */
    private void innerOnPrepared(NeuPlayer player, long milliSeconds) {
        // Reached from onPrepared directly, or later from an advertisement stop or a live seek
        // completion with the cached prepare duration.
        mCurrentState = 2;
        startUpdatePosition();
        final OnPreparedListener preparedListener = mOnPreparedListener;
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        if (isTrackingEnabled()) {
            mMediaTracker.trackPrepared(milliSeconds);
        }
        // Handles seeks requested after prepareAsync began; earlier ones were already handed to
        // the player at open.
        if (mSeekWhenPrepared != null) {
            player.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = null;
        }
        if (mBitrates != null) {
            final Callback callback = mCallback;
            if (callback != null) {
                // Reports -1 as the current bitrate id when the session bandwidth is 0, otherwise
                // the player's active id.
                final int bitrate = getConfigurator().getSessionBandwidth() == 0 ? -1
                        : player.getBitrateId();
                callback.onBitrateLoaded(mBitrates, bitrate);
            }
        }
        // A caption detection that arrived before prepare was only recorded; it is reported here.
        if (mClosedCaptionLoaded) {
            innerOnClosedCaptionDetected();
        }
        final List<DataType.IdLanguage> audioStreams = mAudioStreams;
        if (audioStreams != null) {
            final Callback callback = mCallback;
            if (callback != null) {
                final int language = player.getAudioStreamId();
                callback.onAudioStreamLoaded(audioStreams, language);
            }
        }
        // When playback is not enabled, the player stays prepared; innerSetMediaEnabled applies
        // the target once it becomes enabled.
        if (mEnabled) {
            switch (mTargetState) {
                case 3:
                    innerResumeMedia(player, false, true);
                    break;
                case 4:
                    innerPauseMedia(player, false, true);
                    break;
            }
        }
    }

    private void innerOnClosedCaptionDetected() {
        final Callback callback = mCallback;
        if (callback != null) {
            callback.onClosedCaptionDetected(mClosedCaptionChannel);
        }
    }

    /**
     * Maintains the enabled status of the playback, which is enabled only when requested and no
     * advertisement is running. When it changes during playback the player is resumed or paused
     * accordingly, otherwise the state is applied once the player is prepared.
     */
    private void innerSetMediaEnabled() {
        final boolean result = mRequestedEnabled && !mAdvertisementStarted;
        // Acts only on a change. Outside a playback state the new value simply waits for
        // innerOnPrepared.
        if (mEnabled != result) {
            mEnabled = result;
            if (isInPlaybackState()) {
                if (result) {
                    if (mTargetState == 3) {
                        innerResumeMedia(mMediaPlayer, true, true);
                    }
                } else {
                    if (mCurrentState == 3) {
                        innerPauseMedia(mMediaPlayer, true, true);
                    }
                }
            }
        }
    }

    //---------------------------[UTILITY METHODS]---------------------------------
    private int fixBandwidth(MediaStrategy strategy, MediaConfigurator configurator, int decoder) {
        // Returns the session default bandwidth in kbps, 0 meaning none. On the software decoder a
        // value above a non-negative threshold is capped, e.g. 3000 with threshold 1500 gives
        // 1500.
        int fixedBandwidth = configurator.getSessionBandwidth();
        if (decoder == 3 && fixedBandwidth != 0) {
            int threshold = strategy.softwareBandwidthThreshold;
            if (threshold > -1 && fixedBandwidth > threshold) {
                fixedBandwidth = threshold;
            }
        }
        return fixedBandwidth;
    }

    /**
     * On the software decoder a threshold of -1 becomes the limit and a larger one is lowered to
     * it. E.g. with limit 1500: -1 becomes 1500, 2000 becomes 1500, and 1000 stays.
     */
    private int fixThreshold(MediaStrategy strategy, int decoder, int threshold) {
        if (decoder == 3) {
            int limit = strategy.softwareBandwidthThreshold;
            if (limit > -1) {
                threshold = threshold > -1 ? Math.min(threshold, limit) : limit;
            }
        }
        return threshold;
    }

    private boolean isSurfaceEnabled() {
        // Audio always counts as having a surface; video needs a bound holder or an enabled
        // connection.
        return !mVideo || mSurfaceHolder != null || isMediaConnectionEnabled();
    }

    /**
     * Creates the internal player for the given decoder, or a player wrapping the remote control
     * when the media connection is enabled.
     */
    private NeuPlayer createMediaPlayer(int decoder)
            throws IllegalStateException, NullPointerException, URISyntaxException {
        final Context context = mApplicationContext;
        // Loads and initializes the native library on first use; a failure aborts creation.
        if (!initPlayer(context)) {
            throw new IllegalStateException("Failed to init player library.");
        }
        final NeuPlayer player;
        if (!isMediaConnectionEnabled()) {
            // Decoder 2 maps to the automatic type and 1 to native; any other value falls to the
            // software type.
            switch (decoder) {
                case 2:
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoAuto);
                    break;
                case 1:
                    player = new NeuPlayer(DataType.PlayerType.Native);
                    break;
                default:
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoSoftware);
                    break;
            }
        } else {
            // With an enabled connection the decoder is ignored, and the player wraps the
            // connection's remote control for the current request.
            player = new NeuPlayer(new WrappedAbstractPlayer(
                    mMediaConnection.getRemoteControl(this, mMediaRequest)));
        }
        return player;
    }

    /**
     * Returns 4 when a connection is enabled. For HLS it returns the preferred decoder, keeping
     * native only on SDK levels inside the strategy range. For other sources it returns 2 for a
     * local MP4 unless native is preferred, and 1 otherwise.
     */
    private int computeDecoder(MediaStrategy strategy, String dataSource, String contentType)
            throws URISyntaxException {
        int decoder;
        if (isMediaConnectionEnabled()) {
            decoder = 4;
        } else {
            int type = strategy.preferredDecoder;
            // A malformed data source throws URISyntaxException, which innerOpenMedia reports as
            // an illegal data source.
            URI uri = new URI(dataSource);
            if (isM3u8DataSource(uri, contentType)) {
                boolean fallback = true;
                if (type == 1) {
                    // check if it should fallback from native to garlavo decoder
                    int version = Build.VERSION.SDK_INT;
                    // Example: preferred 1 on SDK 19 with a range of 21 to 28 falls back to 2; on
                    // SDK 24 it stays 1.
                    fallback = !(version <= strategy.maxHardwareDecoderSDK
                            && version >= strategy.minHardwareDecoderSDK);
                }
                if (fallback) {
                    // Fallback keeps the software decoder (3) and sends any other choice to the
                    // GarlaVo hardware decoder (2).
                    type = type == 3 ? 3 : 2;
                }
                decoder = type;
            } else {
                // E.g. a local MP4 with preferred 3 gets 2, while a remote MP4 gets 1 whatever is
                // preferred.
                if (MediaUtil.isLocalDataSource(uri) && isMP4DataSource(uri, contentType)
                        && type != 1) {
                    decoder = 2;
                } else {
                    decoder = 1;
                }
            }
        }
        return decoder;
    }

    private static boolean isMP4DataSource(URI uri, String contentType) {
        // An explicit content type decides alone and is compared case-insensitively; only without
        // one is the URI examined.
        return contentType != null ? "video/mp4".equalsIgnoreCase(contentType)
                : MediaUtil.isMP4DataSource(uri);
    }

    private static boolean isM3u8DataSource(URI uri, String contentType) {
        return contentType != null ? "application/x-mpegURL".equalsIgnoreCase(contentType)
                : MediaUtil.isM3u8DataSource(uri);
    }

    /**
     * Interop method for set the current playing decoder and triggers callback if necessary.
     *
     * @param decoder current decoder id
     */
    private void setCurrentDecoder(int decoder) {
        if (mCurrentDecoder != decoder) {
            mCurrentDecoder = decoder;
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onDecoderChanged(decoder);
            }
        }
    }

    /**
     * Static method for loading library and initializing package
     *
     * @see MediaPlayerManager
     */
    private static synchronized boolean initPlayer(Context context) {
        // Each stage is marked done only on success, so a failed load or init is tried again on
        // the next call. The method is synchronized, so concurrent managers load and initialize
        // one at a time.
        if (!sLibraryLoaded) {
            if (!LibNeuPlayer.loadLibrary(context)) {
                return false;
            }
            innerSetDebugging(MediaLog.isDebugging());
            sLibraryLoaded = true;
        }
        if (!sLibraryInitialized) {
            if (!NeuPlayer.init()) {
                return false;
            }
            // The license and the raw certificate resource are set once, right after init
            // succeeds.
            final String license = generateLicense(context);
            NeuPlayer.setLicense(license);
            NeuPlayer.initHttps(R.raw.cacert);
            sLibraryInitialized = true;
        }
        return true;
    }

    private static String generateLicense(Context context) {
        final String packageName = context.getPackageName();
        final Resources resources = context.getResources();
        // Looks up a raw resource named m_license in the app's own package; its trimmed text is
        // used when non-empty.
        final int id = resources.getIdentifier("m_license", "raw", packageName);
        String license;
        if (id != 0) {
            license = MediaUtil.readDataFromStream(resources.openRawResource(id));
            if (license != null) {
                license = license.trim();
                if (license.length() != 0) {
                    return license;
                }
            }
        }
        // Without such a resource, the value depends on the package prefix.
        if (packageName.startsWith("com.garlavo.")) {
            license = "YOUR_LICENSE_KEY";
        } else {
            license = "";
        }
        return license;
    }

    private static synchronized void cleanupPlayer(int playerId) {
        // Skipped unless the library was both loaded and initialized; setCookieManager is only
        // reached after both.
        if (sLibraryLoaded && sLibraryInitialized) {
            NeuPlayer.releaseCookieManager(playerId);
        }
    }

    /**
     * Figure out the current player status is in playback status or not.
     */
    private boolean isInPlaybackState() {
        // Prepared, playing, paused and completed count as playback states, and only while a
        // player exists.
        if (mMediaPlayer != null) {
            switch (mCurrentState) {
                case 0:
                case 1:
                case 6:
                    // non playback status: idle, preparing, error
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Figure out the playing position when the play will be restarted, a pending seek position
     * takes precedence.
     */
    private Long getSeekPositionAfterRestarted() {
        // Example: a pending seek of 30000 wins. Otherwise a playing player at 12000 gives 12000,
        // and completed, preparing or no player give null.
        if (mSeekWhenPrepared != null) {
            return mSeekWhenPrepared;
        } else {
            if (isInPlaybackState() && mCurrentState != 5) {
                return mMediaPlayer.getCurrentPosition();
            }
        }
        return null;
    }

    /**
     * Get the cached string buffer or renew string builder for print the logs.
     */
    private StringBuffer getStringBuffer() {
        // Returns the same buffer, emptied on every call, so its previous content is lost; callers
        // consume the result before anything calls this again.
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    private void startUpdatePosition() {
        // Called on state changes and when listeners are added; the timer starts only when
        // listeners exist and the player is in a playback state.
        if (canUpdatePosition()) {
            mPositionTimer.startUpdate();
        }
    }

    //--------------------------[LISTENER SETTER]------------------------------
    private boolean canUpdatePosition() {
        return mPositionUpdateWrappers.size() > 0 && isInPlaybackState();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        mOnID3DataStreamUpdateListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        mOnCodecInformationReadyListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        mOnRequestRestartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener)
            throws NullPointerException, IllegalArgumentException {
        // Uses a default interval of 500 ms.
        addOnPositionUpdateListener(listener, 500L);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval)
            throws NullPointerException, IllegalArgumentException {
        if (listener == null) {
            throw new NullPointerException("Listener must NOT be null.");
        }
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval must greater than 0.");
        }
        // The set compares wrappers by listener only, so adding a listener already present keeps
        // its first interval; e.g. adding L at 500 and then at 100 leaves 500.
        mPositionUpdateWrappers.add(new PositionUpdateWrapper(listener, interval));
        startUpdatePosition();
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (listener != null) {
            PositionUpdateWrapper identifier = null;
            // Finds the wrapper by listener identity and removes that exact element.
            for (PositionUpdateWrapper item : mPositionUpdateWrappers) {
                if (item != null && item.listener == listener) {
                    identifier = item;
                    break;
                }
            }
            if (identifier != null) {
                mPositionUpdateWrappers.remove(identifier);
            }
        }
    }

    //---------------------------[MEDIA CONNECTION API]---------------------------------
    @Override
    public void setMediaConnection(MediaConnection target) {
        if (mMediaConnection != target) {
            // The enabled states are read before the swap, so the transition can be detected.
            final boolean oldEnabled = isMediaConnectionEnabled(mMediaConnection);
            final boolean newEnabled = isMediaConnectionEnabled(target);
            if (mMediaConnection != null) {
                mMediaConnection.removeOnConnectionChangedListener(mOnConnectionChangedListener);
            }
            if (target != null) {
                target.addOnConnectionChangedListener(mOnConnectionChangedListener);
            }
            mMediaConnection = target;
            // Restarts with the current position when the new connection is enabled or the enabled
            // state changed. E.g. null to a disabled connection changes nothing, while enabled to
            // null restarts playback locally.
            if (newEnabled || oldEnabled != newEnabled) {
                final Callback callback = mCallback;
                if (callback != null) {
                    callback.onConnectionChanged(target, newEnabled);
                }
                innerRestartMedia(true, true);
            }
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return isMediaConnectionEnabled(mMediaConnection);
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaConnection;
    }

    private static boolean isMediaConnectionEnabled(MediaConnection target) {
        return target != null && target.isEnabled();
    }

    //---------------------------[EXTRA FEATURES API]---------------------------------
    @Override
    public boolean checkExtraFeatures(int flag) {
        // Tests the given bits against the player's extended flags; a wrapped remote player
        // reports the connection's extra features.
        return mMediaPlayer != null && (mMediaPlayer.getExtendFlags() & flag) != 0;
    }

    //---------------------------[ADVERTISEMENT MANAGE API]---------------------------------
    @Override
    public void setAdvertisementMode(int mode) {
        // Bit value 1 lets an advertisement intercept opening and bit value 2 the prepared step;
        // the default 2 uses only the prepared step.
        mAdvertisementMode = mode;
    }

    @Override
    public boolean isAdvertisementCompleted() {
        // Set when an advertisement stops outside a release, and cleared only by a final release.
        return mAdvertisementFirstCompleted;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mAdvertisement;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        // The old advertisement is stopped, released and unregistered before the new one registers
        // the shared callback.
        final MediaAdvertisement old = mAdvertisement;
        if (advertisement != old) {
            mAdvertisement = advertisement;
            if (old != null) {
                releaseAdvertisement(old);
                old.unregisterCallback();
            }
            if (advertisement != null) {
                advertisement.registerCallback(mAdvertisementCallback);
            }
        }
    }

    @Override
    public boolean openAdvertisement(Runnable onDone) {
        boolean started = false;
        final MediaAdvertisement advertisement = mAdvertisement;
        if (advertisement != null) {
            // Offers a standalone advertisement with no request. onDone runs at once if none
            // starts, otherwise when the advertisement stops through stopAdvertisement.
            advertisement.onMediaOpen(null);
            if (mAdvertisementStarted) {
                started = true;
            }
        }
        if (!started) {
            mAdvertisementRunnable = null;
            if (onDone != null) {
                onDone.run();
            }
        } else {
            mAdvertisementRunnable = onDone;
        }
        return started;
    }

    @Override
    public void resumeAdvertisement() {
        // Ignored unless an advertisement is running.
        if (mAdvertisementStarted) {
            final MediaAdvertisement advertisement = mAdvertisement;
            if (advertisement != null) {
                advertisement.resumeAdvertisement();
            }
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mAdvertisementStarted) {
            final MediaAdvertisement advertisement = mAdvertisement;
            if (advertisement != null) {
                advertisement.pauseAdvertisement();
            }
        }
    }

    private boolean isAdvertisementAvailable(boolean isNewSession) {
        // Available when the request allows advertisements (or there is no request) and no
        // connection is enabled. Either a new session must be starting or no advertisement may
        // have completed yet in this session.
        return (mMediaRequest == null || mMediaRequest.isAdvertisementEnabled())
                && !isMediaConnectionEnabled()
                && (isNewSession || !mAdvertisementFirstCompleted);
    }

    private boolean setAdvertisementStarted(boolean started) {
        boolean changed = false;
        // Stopping always clears the waiting state, even when the advertisement was already
        // stopped.
        if (!started) {
            mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
        }
        if (mAdvertisementStarted != started) {
            changed = true;
        }
        // A real change re-evaluates whether content may play, pausing or resuming it.
        if (changed) {
            mAdvertisementStarted = started;
            innerSetMediaEnabled();
        }
        return changed;
    }

    private void stopAdvertisement(MediaAdvertisement advertisement) {
        // The stop callback and the onDone runnable run only when the advertisement was running;
        // the runnable is cleared either way, so it runs at most once.
        if (setAdvertisementStarted(false)) {
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onAdvertisementStop(advertisement);
            }
            if (mAdvertisementRunnable != null) {
                mAdvertisementRunnable.run();
            }
        }
        mAdvertisementRunnable = null;
    }

    private void releaseAdvertisement(MediaAdvertisement advertisement) {
        stopAdvertisement(advertisement);
        // The flag makes onAdvertisementStop ignore stops reported during onMediaRelease; the
        // finally block resets it even if onMediaRelease throws.
        mAdvertisementReleasing = true;
        try {
            advertisement.onMediaRelease();
        } finally {
            mAdvertisementReleasing = false;
        }
    }

    //---------------------------[MEDIA ANALYTICS API]---------------------------------
    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        // The old tracker is destroyed before the analytics are replaced; a new one is created on
        // the next first open of a session.
        destroyTracker();
        mMediaAnalytics = analytics;
    }

    private void createTracker() {
        final MediaAnalytics analytics = mMediaAnalytics;
        if (analytics != null) {
            mTrackerCreated = true;
            mMediaTracker = analytics.createTracker(this);
        }
    }

    private void destroyTracker() {
        final MediaAnalytics analytics = mMediaAnalytics;
        // Only a tracker created by this manager is handed back to the analytics.
        if (analytics != null && mTrackerCreated) {
            analytics.destroyTracker(mMediaTracker);
        }
        mTrackerCreated = false;
        mMediaTracker = null;
    }

    private boolean isTrackingEnabled() {
        // Tracking is suspended while a connection is enabled, but the tracker is kept.
        return mMediaTracker != null && !isMediaConnectionEnabled();
    }

    /**
     * <em>Warning:</em> if you have added new listener for the {@link NeuPlayer} in the future,
     * just notice that this method should invoked them, otherwise the api will use the internal
     * implemented listener only.
     */
    private static void bindListener(NeuPlayer player, MediaEventsListener listener) {
        // The same listener receives every event type; innerReleaseMedia passes null to detach all
        // of them from a released player.
        player.setOnPreparedListener(listener);
        player.setOnBitrateChangedListener(listener);
        player.setOnClosedCaptionDetectedListener(listener);
        player.setOnCodecInformationListener(listener);
        player.setOnID3DataStreamListener(listener);
        player.setOnSeekCompletedListener(listener);
        player.setOnSeekRangeChangedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnBufferingStatusListener(listener);
        player.setOnBufferTimeListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
    }

    //---------------------------[INNER CLASSES]---------------------------------
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();

    /**
     * Single listener bound to each player, turning its events into state changes, client
     * callbacks and tracker calls.
     */
    private class MediaEventsListener implements NeuPlayer.OnBitrateChangedListener,
            NeuPlayer.OnBufferTimeListener, NeuPlayer.OnBufferingStatusListener,
            NeuPlayer.OnClosedCaptionDetectedListener, NeuPlayer.OnCodecInformationListener,
            NeuPlayer.OnCompletionListener, NeuPlayer.OnErrorListener,
            NeuPlayer.OnID3DataStreamListener, NeuPlayer.OnPreparedListener,
            NeuPlayer.OnSeekCompletedListener, NeuPlayer.OnSeekRangeChangedListener,
            NeuPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(NeuPlayer player) {
            Long milliseconds = mStartPreparing;
            // Prepare duration in ms since prepareAsync, or -1 when no start time was recorded.
            long start = milliseconds != null
                    ? SystemClock.uptimeMillis() - milliseconds : -1;

            if (MediaLog.isLoggingEnabled()) {
                MediaLog.i(TAG, getStringBuffer().append("Media prepared in ").append(start)
                        .append(" milliseconds."));
            }
            // Reads the earlier value before setting it, so the advertisement check treats only
            // the first prepare of a session as new.
            boolean firstPrepared = mFirstPrepared;
            mFirstPrepared = true;
            // get curr stream
            resetCurrentBitrates(player);
            resetCurrentAudioStreams(player);
            // handle advertisement before prepared after all internal operation over
            if ((mAdvertisementMode & 2) != 0) {
                // check the advertisement available flag and check advertisement object is exist
                if (isAdvertisementAvailable(!firstPrepared)) {
                    final MediaAdvertisement advertisement = mAdvertisement;
                    if (advertisement != null) {
                        // Live streams report -1 as their duration.
                        long duration = !player.isLive() ? player.getDuration() : -1;
                        advertisement.onMediaPrepared(mMediaRequest, duration);
                        // if the start action has been done, caches the prepare -> playing step
                        if (mAdvertisementStarted) {
                            // The prepare duration is cached for the deferred innerOnPrepared
                            // call.
                            mPreparingDelay = start;
                            mAdvertisementWaitingState = AD_WAITING_STATE_PREPARE;
                            return;
                        }
                    }
                }
            }
            innerOnPrepared(player, start);
        }

        private void resetCurrentBitrates(NeuPlayer player) {
            // Null or empty lists become null.
            List<DataType.IdBitrate> bitrates = player.getBitrates();
            if (bitrates == null || bitrates.isEmpty()) {
                bitrates = null;
            } else {
                // On the software decoder, entries above the threshold are dropped, along with
                // nulls. The threshold is in kbps and bitrates in bps, so threshold 1500 keeps
                // 800000 and drops 2000000.
                if (mCurrentDecoder == 3) {
                    int threshold = getMediaStrategy().softwareBandwidthThreshold;
                    if (threshold > -1) {
                        threshold *= 1000;
                        List<DataType.IdBitrate> stubs = null;
                        for (DataType.IdBitrate bitrate : bitrates) {
                            if (bitrate != null && bitrate.bitrate <= threshold) {
                                if (stubs == null) {
                                    stubs = new ArrayList<DataType.IdBitrate>();
                                }
                                stubs.add(bitrate);
                            }
                        }
                        bitrates = stubs;
                    }
                }
                // Sorted ascending and wrapped read-only; if nothing survived filtering the list
                // is null, so isMbr is false.
                if (bitrates != null && !bitrates.isEmpty()) {
                    Collections.sort(bitrates, BITRATE_COMPARATOR);
                    bitrates = Collections.unmodifiableList(bitrates);
                } else {
                    bitrates = null;
                }
            }
            mBitrates = bitrates;
        }

        private void resetCurrentAudioStreams(NeuPlayer player) {
            List<DataType.IdLanguage> audioStreams = player.getAudioStreams();
            if (audioStreams == null || audioStreams.isEmpty()) {
                audioStreams = null;
            } else {
                audioStreams = Collections.unmodifiableList(audioStreams);
            }
            mAudioStreams = audioStreams;
        }

        @Override
        public void onBitrateChanged(NeuPlayer mp, int bitrate) {
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onBitrateChanged(bitrate);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateChanged(bitrate);
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, boolean detected) {
            // Only the first positive detection per player counts. It is reported now if in a
            // playback state, otherwise in innerOnPrepared; release resets the flag.
            if (detected && !mClosedCaptionLoaded) {
                mClosedCaptionLoaded = true;
                if (isInPlaybackState()) {
                    innerOnClosedCaptionDetected();
                }
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, int closedCaption, boolean allUsable) {

        }

        @Override
        public void onID3DataStream(NeuPlayer player, long duration, long timeStamp, byte[] data, int length) {
            final OnID3DataStreamUpdateListener listener = mOnID3DataStreamUpdateListener;
            if (listener != null) {
                listener.onID3DataStreamUpdate(duration, timeStamp, data, length);
            }
        }

        @Override
        public void onCodecInformationReady(NeuPlayer player) {
            final Map<String, String> information = player.getInformations();
            final OnCodecInformationReadyListener listener = mOnCodecInformationReadyListener;
            if (listener != null) {
                listener.onCodecInformationReady(information);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackCodecInformationReady(information);
            }
        }

        @Override
        public void onSeekCompleted(NeuPlayer player) {
            // The live flag is consumed here: when set, the seek completion stands in for the
            // prepared step and no seek callback is sent.
            final boolean liveCompetition = mAdvertisementWaitingLiveSeekCompetition;
            mAdvertisementWaitingLiveSeekCompetition = false;
            if (liveCompetition) {
                Long milliseconds = mPreparingDelay;
                innerOnPrepared(player, milliseconds != null ? milliseconds : -1);
            } else {
                final Callback callback = mCallback;
                if (callback != null) {
                    callback.onSeekCompleted();
                }
                if (isTrackingEnabled()) {
                    mMediaTracker.trackSeekCompleted();
                }
            }
        }

        @Override
        public void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange newRange) {
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onSeekRangeChanged(newRange);
            }
        }

        @Override
        public void onVideoSizeChanged(NeuPlayer player, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, getStringBuffer()
                        .append("Video size changed: ").append(width).append(" * ").append(height));
            }
            // Zero sizes are logged but not forwarded.
            if (width != 0 && height != 0) {
                final Callback callback = mCallback;
                if (callback != null) {
                    callback.onVideoSizeChanged(width, height);
                }
            }
        }

        @Override
        public void onBufferingStatus(NeuPlayer player, boolean isBuffering) {
            if(MediaLog.isLoggingEnabled()) {
                if(isBuffering) {
                    MediaLog.i(TAG, "Start buffering....");
                }else{
                    MediaLog.i(TAG, "Stop buffering....");
                }
            }
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onBufferStateChanged(isBuffering);
            }
        }

        @Override
        public void onBufferTime(NeuPlayer player, long ms) {
            if(MediaLog.isLoggingEnabled()) {
                MediaLog.i(TAG, "BufferTime:"+ ms);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackOnBufferTime(ms);
            }
            final Callback callback = mCallback;
            if (callback != null) {
                callback.onBufferTime(ms);
            }
        }

        @Override
        public void onCompletion(NeuPlayer player) {
            // State and target both become completed. resumeMedia then reopens media, and
            // bindSurface does not resume.
            mCurrentState = 5;
            mTargetState = 5;
            startUpdatePosition();
            if (isTrackingEnabled()) {
                mMediaTracker.trackCompletion();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(NeuPlayer players, int err_class, int what, String extra) {
            // Fills the shared mMediaError (err_class into what, what into extra, extra into
            // message) and formats it into the string buffer. innerOnError with true then makes it
            // visible through getLastError.
            MediaError error = mMediaError;
            error.what = err_class;
            error.extra = what;
            error.message = extra;
            innerOnError(error.append(getStringBuffer()), true);
        }

        @Override
        public boolean onDownloadError(NeuPlayer players, DataType.DownloadError error) {
            // Download errors are only logged, and false is returned to the player.
            if (error != null && MediaLog.isLoggingEnabled()) {
                MediaLog.e(TAG, getStringBuffer()
                        .append("Download Error:")
                        .append("\n    ").append("m3u8 count: ").append(error.m3u8Count)
                        .append("\n    ").append("ts count: ").append(error.tsCount)
                        .append("\n    ").append("key count: ").append(error.keyCount)
                        .append("\n    ").append("description: ").append(error.description)
                );
            }
            return false;
        }
    }

    /**
     * Adapts a MediaConnection remote control to AbstractPlayer so NeuPlayer can drive it.
     * Commands go straight to the control, and control events are forwarded to the listeners
     * registered on this wrapper.
     */
    private class WrappedAbstractPlayer implements AbstractPlayer {

        private final MediaConnection.RemoteControl mRemoteControl;

        /**
         * Inside this class, the listener fields named like the manager's refer to this class's
         * own fields, which shadow the outer ones of the same names.
         */
        private final MediaConnection.RemoteControl.Callback mRemotePlayerCallback =
                new MediaConnection.RemoteControl.Callback() {

                    @Override
                    public void onPrepared(MediaConnection.RemoteControl control) {
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(WrappedAbstractPlayer.this);
                        }
                    }

                    @Override
                    public void onVideoSizeChanged(MediaConnection.RemoteControl control, int width, int height) {
                        if (mOnVideoSizeChangedListener != null) {
                            mOnVideoSizeChangedListener
                                    .onVideoSizeChanged(WrappedAbstractPlayer.this, width, height);
                        }
                    }

                    @Override
                    public void onCompletion(MediaConnection.RemoteControl control) {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(WrappedAbstractPlayer.this);
                        }
                    }

                    @Override
                    public void onBufferingUpdate(MediaConnection.RemoteControl control, int percent) {
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener
                                    .onBufferingUpdate(WrappedAbstractPlayer.this, percent);
                        }
                    }

                    @Override
                    public void onBufferStateChanged(MediaConnection.RemoteControl control, boolean isBuffering) {
                        if (mOnBufferingStatusListener != null) {
                            mOnBufferingStatusListener
                                    .onBufferingStatus(WrappedAbstractPlayer.this, isBuffering);
                        }
                    }

                    @Override
                    public void onSeekCompleted(MediaConnection.RemoteControl control) {
                        if (mOnSeekCompletedListener != null) {
                            mOnSeekCompletedListener.onSeekCompleted(WrappedAbstractPlayer.this);
                        }
                    }

                    @Override
                    public void onError(MediaConnection.RemoteControl control, int errClass, int what, String extra) {
                        if (mOnErrorListener != null) {
                            mOnErrorListener
                                    .onError(WrappedAbstractPlayer.this, errClass, what, extra);
                        }
                    }

                    @Override
                    public void onStatusUpdated(MediaConnection.RemoteControl control) {
                        // Mirrors a remote play or pause into the manager's state without sending
                        // a command back (startPlay and pausePlay are false).
                        final NeuPlayer player = mMediaPlayer;
                        if (player != null && !player.isStopped()) {
                            switch (mCurrentState) {
                                case 3:
                                    // A remote pause while playing becomes the new target. With
                                    // playback disabled only the target changes, and the status
                                    // callback below still fires.
                                    if (control.isPaused()) {
                                        mTargetState = 4;
                                        if (mEnabled) {
                                            innerPauseMedia(player, true, false);
                                            return;
                                        }
                                    }
                                    break;
                                case 4:
                                    if (control.isPlaying()) {
                                        mTargetState = 3;
                                        if (mEnabled) {
                                            innerResumeMedia(player, true, false);
                                            return;
                                        }
                                    }
                                    break;
                            }
                        }
                        // Reached whenever no state change was mirrored.
                        final MediaControl.Callback callback = mCallback;
                        if (callback != null) {
                            callback.onConnectionStatusUpdated();
                        }
                    }

                };

        WrappedAbstractPlayer(MediaConnection.RemoteControl remoteControl) {
            super();
            mRemoteControl = remoteControl;
            // Registers the callback at construction, so control events are forwarded as soon as
            // the control is wrapped.
            remoteControl.setCallback(mRemotePlayerCallback);
        }

        /**
         * Remote playback has no local surface, so display changes are ignored.
         */
        @Override
        public void setDisplay(SurfaceHolder holder) {
            // do nothing, it cannot support
        }

        @Override
        public void prepareAsync() {
            mRemoteControl.prepareAsync();
        }

        @Override
        public void start() {
            mRemoteControl.start();
        }

        @Override
        public void pause() {
            mRemoteControl.pause();
        }

        @Override
        public void stop() {
            mRemoteControl.stop();
        }

        @Override
        public void release() {
            mRemoteControl.release();
        }

        @Override
        public void seekTo(long milliseconds) {
            mRemoteControl.seekTo(milliseconds);
        }

        @Override
        public void setVolume(float left, float right) {
            mRemoteControl.setVolume(left, right);
        }

        @Override
        public int getVideoWidth() {
            return mRemoteControl.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mRemoteControl.getVideoHeight();
        }

        @Override
        public boolean isLive() {
            return mRemoteControl.isLive();
        }

        @Override
        public boolean isPlaying() {
            return mRemoteControl.isPlaying();
        }

        @Override
        public boolean isPaused() {
            return mRemoteControl.isPaused();
        }

        @Override
        public boolean isStopped() {
            return mRemoteControl.isStopped();
        }

        @Override
        public boolean isBuffering() {
            return mRemoteControl.isBuffering();
        }

        @Override
        public boolean canSeek() {
            return mRemoteControl.canSeek();
        }

        @Override
        public boolean canPreSeek() {
            return mRemoteControl.canPreSeek();
        }

        @Override
        public int getExtendFlags() {
            // Maps the control's extra features onto the extended flags read by
            // checkExtraFeatures.
            return mRemoteControl.getExtraFeatures();
        }

        @Override
        public long getDuration() {
            return mRemoteControl.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return mRemoteControl.getCurrentPosition();
        }

        private OnPreparedListener mOnPreparedListener;
        private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
        private OnCompletionListener mOnCompletionListener;
        private OnBufferingUpdateListener mOnBufferingUpdateListener;
        private OnBufferingStatusListener mOnBufferingStatusListener;
        private OnSeekCompletedListener mOnSeekCompletedListener;
        private OnErrorListener mOnErrorListener;

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            mOnPreparedListener = listener;
        }

        @Override
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
            mOnVideoSizeChangedListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            mOnCompletionListener = listener;
        }

        @Override
        public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
            mOnBufferingUpdateListener = listener;
        }

        @Override
        public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
            mOnBufferingStatusListener = listener;
        }

        @Override
        public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
            mOnSeekCompletedListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            mOnErrorListener = listener;
        }

    }

    /**
     * Pairs a listener with its update interval; hashing and equality use only the listener.
     */
    private static final class PositionUpdateWrapper {

        final long interval;
        final OnPositionUpdateListener listener;

        PositionUpdateWrapper(OnPositionUpdateListener listener, long interval) {
            super();
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            OnPositionUpdateListener target = null;
            if (object instanceof PositionUpdateWrapper) {
                target = ((PositionUpdateWrapper) object).listener;
            } else if (object instanceof OnPositionUpdateListener) {
                target = (OnPositionUpdateListener) object;
            }
            // Matches a wrapper's listener or a bare listener; the interval never takes part.
            return target != null && listener.equals(target);
        }
    }

}
