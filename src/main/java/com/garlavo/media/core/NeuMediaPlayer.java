/*
 * Wraps a native playback engine behind a MediaPlayer-style API: each call is forwarded through a
 * native context handle, while PCM audio and, when the engine asks for it, hardware video decoding
 * run in Java players that pull samples back from the engine through the listener callbacks.
 * Native events arrive in onEventHandler and are posted, with their key/value parameters, to a
 * Handler. There, EventHandlerRunnable updates shared state (video size, seek range, player info,
 * end-of-stream flags) and calls whichever listener is registered. Callers set listeners and a
 * data source, then call prepareAsync, wait for the prepared callback, and only then start;
 * release ends use of the instance.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback target of both Java renderers, so their sample reads, position queries and
 * end-of-stream reports are routed back into the native engine or into the completion logic below.
 */
public class NeuMediaPlayer extends LibNeuPlayer implements
        NeuAudioPlayer.OnNeuAudioPlayerListener,
        NeuVideoPlayer.OnNeuVideoPlayerListener {
    public static final String TAG = "NeuMediaPlayer";

    /**
     * Handle to the native engine, passed as the first argument of every jni call; it is created
     * in the constructor and reset to zero by release.
     */
    private long mNativeContext = 0;
    /**
     * Created lazily only when the engine reports that an external video decoder is in use; while
     * it is null, video size and frame data come from the native side instead.
     */
    private NeuVideoPlayer mVideoPlayer = null;
    // stereo, 16 bit, 44100 Hz PCM
    private NeuAudioPlayer mAudioPlayer = new NeuAudioPlayer(2, 16, 44100);
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the player; every posted event and most listener calls therefore run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private Surface mSurface = null;

    private OnPreparedListener mPreparedListener = null;
    private OnBufferingUpdateListener mBufferingUpdateListener = null;
    private OnErrorListener mErrorListener = null;
    private OnBitrateChangedListener mBitrateChangedListener = null;
    private OnSeekRangeChangedListener mSeekRangeChangedListener = null;
    private OnSeekCompleteListener mSeekCompleteListener = null;
    private OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;
    private OnClosedCaptionTextListener mClosedCaptionTextListener = null;
    private OnVideoSizeChangedListener mVideoSizeChangedListener = null;
    private OnCompletionListener mCompletionListener = null;
    private OnID3DataStreamListener mID3DataStreamListener = null;
    private NeuPlayer.OnUnKnownTagListener mUnKnownTagListener = null;
    private OnSubtitleStreamDataListener mSubtitleStreamDataListener = null;
    private OnBufferTimeListener mBufferTimeListener = null;
    private OnCodecInformationListener mCodecInformationListener = null;
    private OnRenderListener mRenderListener = null;

    /**
     * A single instance is refilled and returned by getSeekRange and by the seek-range event, so
     * callers holding the returned object see later updates.
     */
    private DataType.SeekRange mSeekRange = new DataType.SeekRange(0, 0);
    /**
     * Set only after prepareAsync succeeds and cleared by stop; setDisplay and setSurface rebuild
     * the Java video player only while it is true.
     */
    private boolean mIsPrepared = false;
    /**
     * Filled from native in getVideoSize when there is no Java video player, otherwise only by the
     * size-changed event.
     */
    private DataType.VideoSize mVideoSize = new DataType.VideoSize(0, 0);
    private boolean mIsPlaying = false;
    private DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();
    private double mPlaybackSpeed = 1.0;
    private Map<String, String> mInformations = new LinkedHashMap<String, String>();
    /**
     * Completion fires only once both flags are true; seekTo clears them, and an audio-only stream
     * or a missing Java video player sets the video flag ahead of time so audio end alone
     * completes.
     */
    private boolean mAudioPlayerEOS = false;
    private boolean mVideoPlayerEOS = false;
    private boolean mMediaHasAudioOnly = false;

    /**
     * The native context must exist before any other call, because every method forwards it; the
     * audio player's listener is set here so its PCM reads reach the engine.
     */
    public NeuMediaPlayer() {
        mNativeContext = createContext();

        mAudioPlayer.setListener(this);

        LibNeuPlayer.enableLogType(393228, false);

        mVideoPlayer = null;
    }


    /**
     * Does not create a video player; it clears any existing one and, on API 16 and later with
     * Java video enabled, tells the engine which codecs are supported, after which the engine may
     * request the Java player through the external-decoder event.
     */
    public void createJavaPlayer() {
        mVideoPlayer = null;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                && (LibNeuPlayer.isJavaVideoPlayerEnabled())) {
            jni_setSupportedCodecs(mNativeContext, LibNeuPlayer.getSupportedCodecs());
        }
    }

    /**
     * Refreshes the four library version entries on each call and returns the live map itself,
     * which also holds any codec entries added by the codec-information event; LinkedHashMap keeps
     * them in insertion order.
     */
    public Map<String, String> getInformations() {
        mInformations.put("np_version", jni_getLibraryVersion("neuplayer"));
        mInformations.put("cf_version", jni_getLibraryVersion("colorformat"));
        mInformations.put("pl_version", jni_getLibraryVersion("platform"));
        mInformations.put("ff_version", jni_getLibraryVersion("ffmpeg"));

        return mInformations;
    }

    public void setDecodeMode(int mode) {
        jni_setDecodeMode(mNativeContext, mode);
    }

    public void setCookieManager(int cookieManager) {
        jni_setCookieManager(mNativeContext, cookieManager);
    }

    public static void releaseCookieManager(int cookieManager) {
        jni_releaseCookieManager(cookieManager);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
        mSeekRangeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnClosedCaptionTextListener(OnClosedCaptionTextListener listener) {
        mClosedCaptionTextListener = listener;
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
        mID3DataStreamListener = listener;
    }

    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener) {
        mUnKnownTagListener = listener;
    }

    public void setSubtitleStreamDataListener(OnSubtitleStreamDataListener listener) {
        mSubtitleStreamDataListener = listener;
    }

    public void setOnBufferTimeListener(OnBufferTimeListener listener) {
        mBufferTimeListener = listener;
    }

    public void setOnCodecInformationListener(OnCodecInformationListener listener) {
        mCodecInformationListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnRenderListener(OnRenderListener listener) {
        mRenderListener = listener;
    }

    public void setHttpTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        jni_setHttpTimeout(mNativeContext, connectTimeout, readTimeout, writeTimeout);
    }

    public void setHttpProxy(int proxyMode, String proxyAddress, String proxyBypass) {
        jni_setHttpProxy(mNativeContext, proxyMode, proxyAddress, proxyBypass);
    }

    public void setDataSource(String path) {
        setDataSource(path, null);
    }

    public void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path, DataType.SourceType.HLS, headers);
    }

    /**
     * Headers are cleared first so that headers from an earlier source do not carry over; a null
     * map just leaves none set.
     */
    public void setDataSource(String path, DataType.SourceType type, Map<String, String> headers) {
        jni_removeHttpHeaders(mNativeContext);

        if (headers != null) {
            for (String key : headers.keySet()) {
                jni_setHttpHeader(mNativeContext, key, headers.get(key));
            }
        }

        int mediaType;
        // Each source type is mapped to an integer media kind for the engine; MP4, OTHER and any
        // unmatched type all map to 5.
        if (type == DataType.SourceType.OFFLINE_MP4) {
            mediaType = 1;
            if (path.startsWith("file://")) {
                path = path.substring(6);
            }
        } else if (type == DataType.SourceType.HLS) {
            mediaType = 2;
        } else if (type == DataType.SourceType.DASH) {
            mediaType = 3;
        } else if (type == DataType.SourceType.RTMP) {
            mediaType = 4;
        } else if (type == DataType.SourceType.MP4) {
            mediaType = 5;
        } else if (type == DataType.SourceType.OTHER) {
            mediaType = 5;
        } else {
            NLog.log(4, "NeuMediaPlayer::setDataSource, fix MIME type here");
            mediaType = 5;
        }

        jni_setDataSource(mNativeContext, path, mediaType);
    }

    /**
     * A null key set is ignored, and any key data already given to the engine is left in place.
     */
    public void setKeyData(DataType.KeyData keyData) {
        if (keyData != null) {
            jni_setKeyData(mNativeContext, keyData.privateKey, keyData.decryptKey);
        }
    }

    /**
     * Pushes the new surface to the engine and, if prepared with a Java video player, stops that
     * player and re-initialises it on the new surface, resuming it when playing; with a null
     * holder the video player is left stopped.
     */
    public void setDisplay(SurfaceHolder sh) {
        mSurface = (sh != null) ? sh.getSurface() : null;
        jni_setVideoSurface(mNativeContext, mSurface);
        if ((mIsPrepared) && (mVideoPlayer != null)) {
            mVideoPlayer.stop();
            if (mSurface != null) {
                initVideoPlayer();
                if (isPlaying()) {
                    mVideoPlayer.play();
                }
            }
        }
    }

    /**
     * Same rebuild sequence as setDisplay, but takes the Surface directly.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        jni_setVideoSurface(mNativeContext, mSurface);
        if ((mIsPrepared) && (mVideoPlayer != null)) {
            mVideoPlayer.stop();
            if (mSurface != null) {
                initVideoPlayer();
                if (isPlaying()) {
                    mVideoPlayer.play();
                }
            }
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Nothing implemented here.
    }

    public void setHandleRender(boolean handleRender) {
        jni_setHandleRender(mNativeContext, handleRender);
    }

    public void setPreciseSeek(boolean preciseSeek) {
        jni_setPreciseSeek(mNativeContext, preciseSeek);
    }

    /**
     * Audio is initialised first; if that fails, the error listener gets type 4, code 11, the
     * engine is not prepared and mIsPrepared stays false, so nothing else happens until the next
     * attempt.
     */
    public void prepareAsync() {
        if (!mAudioPlayer.init()) {
            if (mErrorListener != null) {
                int err = 11;
                mErrorListener.onError(this, 4, err, "Audio init failed.");
            }
        } else {
            // These format values must match the ones the audio player was built with, since the
            // engine produces PCM in this format for jni_readPCMAudioSample.
            jni_setAudioFormat(mNativeContext, 2, 16, 44100);

            // video
            if (inModelBlacklist()) {
                jni_setDecodeMode(mNativeContext, 2);
            }

            // Preparation completes asynchronously; the prepared listener is called later from the
            // handler when the engine posts the matching event.
            jni_prepare(mNativeContext);

            mIsPrepared = true;
        }
    }

    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        jni_setBandwidthRange(mNativeContext, minBandwidth, maxBandwidth);
    }

    public void setDefaultBitrate(int bitrate) {
        jni_setDefaultBitrate(mNativeContext, bitrate);
    }

    public void setDefaultLanguage(String videoLanguage, String subtitleLanguage) {
        jni_setDefaultLanguage(mNativeContext, videoLanguage, subtitleLanguage);
    }

    public boolean hasClosedCaption() {
        return jni_hasClosedCaption(mNativeContext);
    }

    public void selectClosedCaption(int chan) {
        jni_selectClosedCaption(mNativeContext, chan);
    }

    public int closedCaptionChannel() {
        return jni_closedCaptionChannel(mNativeContext);
    }

    /**
     * While a Java video player exists, the cached size from the size-changed event is returned
     * without asking the engine; either way the same shared object is returned.
     */
    public DataType.VideoSize getVideoSize() {
        if (mVideoPlayer == null) {
            super.getVideoSize(mNativeContext, mVideoSize);
        }
        return mVideoSize;
    }

    /**
     * The engine reports positions in units a thousand times finer than this API: 5,250,000
     * becomes 5250, and any negative native value becomes -1.
     */
    public long getCurrentPosition() {
        long position = jni_getCurrentPosition(mNativeContext);
        return (position >= 0) ? (position / 1000) : -1;
    }

    public long getDuration() {
        return jni_getDuration(mNativeContext);
    }

    public DataType.SeekRange getSeekRange() {
        getSeekRange(mNativeContext, mSeekRange);
        return mSeekRange;
    }

    public List<DataType.IdBitrate> getBitrates() {
        return super.getBitrates(mNativeContext);
    }

    public int getBitrateId() {
        return jni_getBitrateId(mNativeContext);
    }

    public void switchBitrate(int bitrateId) {
        jni_switchBitrate(mNativeContext, bitrateId);
    }

    public void switchAudioStream(int streamId) {
        jni_switchAudioStream(mNativeContext, streamId);
    }

    public void switchSubtitleStream(int streamId) {
        jni_switchSubtitleStream(mNativeContext, streamId);
    }

    public void addSubtitleStream(String url, String language, String name) {
        jni_addSubtitleStream(mNativeContext, url, language, name);
    }

    public int getAudioStreamId() {
        return jni_getAudioStreamId(mNativeContext);
    }

    public int getSubtitleStreamId() {
        return jni_getSubtitleStreamId(mNativeContext);
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return super.getAudioStreams(mNativeContext);
    }

    public List<DataType.IdLanguage> getSubtitleStreams() {
        return super.getSubtitleStreams(mNativeContext);
    }

    /**
     * Volume is applied only to the Java audio player; the engine itself is not told.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        mAudioPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setKeyRedirect(String path, byte[] key) {
        jni_setKeyRedirect(mNativeContext, path, key);
    }

    public boolean isLive() {
        return jni_isLive(mNativeContext);
    }

    public boolean isMbr() {
        return jni_isMbr(mNativeContext);
    }

    /**
     * The flag is set before anything else so that a seek completing later restarts playback; the
     * Java renderers start before the engine is told to play.
     */
    public void start() {
        mIsPlaying = true;

        mAudioPlayer.play();
        if (mVideoPlayer != null) {
            mVideoPlayer.play();
        }

        jni_play(mNativeContext);
    }

    /**
     * Also clears mIsPrepared, so after stop a surface change no longer rebuilds the video player
     * and prepareAsync is needed again.
     */
    public void stop() {
        mIsPlaying = false;
        mIsPrepared = false;

        mAudioPlayer.stop();
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }

        jni_stop(mNativeContext);
    }

    public void pause() {
        mIsPlaying = false;

        mAudioPlayer.pause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }

        jni_pause(mNativeContext);
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Both state queries read the audio player, not mIsPlaying, so they follow the audio
     * renderer's own state.
     */
    public boolean isPaused() {
        return mAudioPlayer.isPaused();
    }

    public boolean isStopped() {
        return mAudioPlayer.isStopped();
    }

    /**
     * The end-of-stream flags are reset under the player's lock so that a late EOS callback cannot
     * complete a seek that has just begun; for audio-only media the video flag is preset to true.
     */
    public void seekTo(long position) {
        synchronized (this) {
            if (mMediaHasAudioOnly) {
                mVideoPlayerEOS = true;
            } else {
                mVideoPlayerEOS = false;
            }

            mAudioPlayerEOS = false;
        }

        // The audio player is stopped and re-initialised to drop buffered samples; if that fails,
        // an error is reported and no seek is sent to the engine.
        mAudioPlayer.stop();
        if (!mAudioPlayer.init()) {
            if (mErrorListener != null) {
                mErrorListener.onError(this, 4,
                        11, "Audio init failed.");
            }
        } else {
            if (mVideoPlayer != null) {
                mVideoPlayer.stop();
                initVideoPlayer();
            }

            // The position is scaled by 1000 into engine units, the inverse of getCurrentPosition,
            // so seekTo(5250) sends 5,250,000.
            jni_seekTo(mNativeContext, 1000 * position);
        }
    }

    /**
     * Does nothing without a surface; callers must have ensured mVideoPlayer is non-null, and a
     * failed init is reported as type 4, code 23.
     */
    private void initVideoPlayer() {
        if (mSurface != null) {
            mVideoPlayer.setSurface(mSurface);
            if (!mVideoPlayer.init()) {
                if (mErrorListener != null) {
                    mErrorListener.onError(this, 4,
                            23, "Video init failed.");
                }
            }
        }
    }

    /**
     * The value is always stored and returned by getPlaybackSpeed, but it reaches the audio player
     * only when positive; zero or a negative speed leaves the previous audio speed in effect.
     */
    public void setPlaybackSpeed(double playbackSpeed) {
        mPlaybackSpeed = playbackSpeed;
        if (mPlaybackSpeed > 0) {
            mAudioPlayer.setPlaybackSpeed(mPlaybackSpeed);
        }
    }

    public double getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    /**
     * Stops the renderers before closing and destroying the engine; afterwards the context is
     * zero, so the instance must not be used again.
     */
    public void release() {
        stop();
        closeContext(mNativeContext);

        jni_destroy(mNativeContext);
        mNativeContext = 0;
    }

    /**
     * Fills the shared info object from the engine, then overrides the size, frame counts and
     * codec name with Java video player values when that player is in use.
     */
    public DataType.PlayerInfo getPlayerInfo() {
        jni_getPlayerInfo(mNativeContext, mPlayerInfo);

        if (mVideoPlayer != null) {
            mPlayerInfo.videoWidth = mVideoSize.width;
            mPlayerInfo.videoHeight = mVideoSize.height;
            mPlayerInfo.displayFrameCount = mVideoPlayer.getDisplayFrameCount();
            mPlayerInfo.dropFrameCount = mVideoPlayer.getDropFrameCount();
            mPlayerInfo.videoCodec = "MediaCodec";
        }

        return mPlayerInfo;
    }

    /**
     * The engine writes width and height into param and returns ARGB pixels; the array must hold
     * at least width times height values for createBitmap, and null is returned when no frame is
     * available.
     */
    public Bitmap getDisplayFrame() {
        int[] param = new int[2];
        int[] rgb32 = jni_getDisplayFrame(mNativeContext, param);
        if (rgb32 != null) {
            return Bitmap.createBitmap(rgb32, param[0], param[1], Bitmap.Config.ARGB_8888);
        } else {
            return null;
        }
    }

    /**
     * Called from the external-decoder event: any current video player is stopped; when requested,
     * one is created if needed and initialised on the current surface. With useExternal false the
     * instance is kept, so mVideoPlayer stays non-null.
     */
    private void onEventExternalPlayer(boolean useExternal) {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }

        if (useExternal) {
            if (mVideoPlayer == null) {
                mVideoPlayer = new NeuVideoPlayer();
                mVideoPlayer.setListener(this);
            }

            initVideoPlayer();
        }
    }

    /**
     * Called by the engine with an event code and its parameters. Closed-caption text that carries
     * a DTS is passed straight to the listener on the calling thread, with the DTS divided by
     * 1000. If no text listener is set or the DTS is empty, the same event falls through to the
     * handler, where it is treated as caption detection.
     */
    protected void onEventHandler(int EventType, ArrayList<DataType.KeyValue> Params) {
        boolean isHandled = false;

        // Closed caption text is delivered directly; everything else goes through the handler.
        switch (EventType) {
            case 393228:
                if (mClosedCaptionTextListener != null) {
                    String dts = Util.findKeyValue(Params, "ClosedCaptionDTS");
                    if (!dts.isEmpty()) {
                        isHandled = true;
                        int channelNumber = Util.String2int(Util.findKeyValue(Params, "ClosedCaptionChannel"));
                        long dtsMsec = Util.String2long(Util.findKeyValue(Params, "ClosedCaptionDTS")) / 1000;
                        mClosedCaptionTextListener.onClosedCaptionText(this, channelNumber, dtsMsec, Util.findKeyValue(Params, "ClosedCaptionText"));
                    }
                }
                break;
        }

        // Every event not consumed above is posted, so listener calls keep their arrival order on
        // the handler thread.
        if (!isHandled) {
            mHandler.post(new EventHandlerRunnable(this, EventType, Params));
        }
    }

    /**
     * The audio player's playing position is fed to the engine, which uses it as the clock for
     * position queries and video timing.
     */
    public void onNeuAudioPlayerUpdatePosition(long playingPositionInUsec, long updateTimeInMsec) {
        jni_updatePlayerPosition(mNativeContext, playingPositionInUsec, updateTimeInMsec);
    }

    /**
     * The audio player pulls PCM here; the engine fills the buffer, and its return value goes back
     * unchanged to the audio player.
     */
    public int onNeuAudioPlayerReadAudioSample(byte[] audioSampleBuffer) {
        return jni_readPCMAudioSample(mNativeContext, audioSampleBuffer);
    }

    /**
     * Sets this side's flag under the lock and raises the completion event only if video has
     * already ended, so whichever renderer finishes second triggers completion once.
     */
    public void onAudioPlayerEOS() {
        boolean isCompleted = false;
        synchronized (this) {
            mAudioPlayerEOS = true;
            if (mVideoPlayerEOS && mAudioPlayerEOS) {
                isCompleted = true;
            }
        }

        if (isCompleted) {
            ArrayList<DataType.KeyValue> keyValues = null;
            onEventHandler(393250, keyValues);
        }
    }

    /**
     * Mirror of onAudioPlayerEOS for the video renderer; both paths post the same completion event
     * with null parameters.
     */
    public void onVideoPlayerEOS() {
        boolean isCompleted = false;
        synchronized (this) {
            mVideoPlayerEOS = true;
            if (mVideoPlayerEOS && mAudioPlayerEOS) {
                isCompleted = true;
            }
        }

        if (isCompleted) {
            ArrayList<DataType.KeyValue> keyValues = null;
            onEventHandler(393250, keyValues);
        }
    }


    /**
     * Frames rendered by the engine itself go to the render listener on the engine's calling
     * thread, not through the handler.
     */
    protected void onVideoRenderHandler(long timestamp, int width, int height, int fmt, int[] rgb32) {
        if (mRenderListener != null) {
            mRenderListener.onVideoRender(this, timestamp, width, height, fmt, rgb32);
        }
    }

    protected void onAudioRenderHandler(long timestamp, int format, int size, byte[] content) {
        if (mRenderListener != null) {
            mRenderListener.onAudioRender(this, timestamp, format, size, content);
        }
    }

    /**
     * The Java video decoder asks the engine to fill the decoder buffer at this index; the result
     * is returned to the decoder unchanged.
     */
    public int onNeuVideoPlayerReadVideoSample(int bufferIndex) {
        return jni_readVideoSample(mNativeContext, bufferIndex);
    }

    public long onNeuVideoPlayerGetPlayingPosition() {
        return jni_getPlayingPosition(mNativeContext);
    }

    /**
     * Sizes found by the Java decoder are posted as the same event the engine uses, so mVideoSize
     * and the listener are updated on the handler thread either way.
     */
    public void onNeuVideoPlayerVideoSizeChanged(int width, int height) {
        ArrayList<DataType.KeyValue> keyValues = new ArrayList<DataType.KeyValue>();
        keyValues.add(new DataType.KeyValue("width", String.valueOf(width)));
        keyValues.add(new DataType.KeyValue("height", String.valueOf(height)));
        mHandler.post(new EventHandlerRunnable(this, 393224, keyValues));
    }

    /**
     * Compressed video samples are forwarded only when a Java video player exists; the codec
     * configuration arguments are not passed on.
     */
    protected void onVideoSampleHandler(int trackId, int codecId, long pts, long dts, int width,
                                        int height, boolean keyFrame, byte[] data, int dataLen, byte[] configData, int configLen) {
        if (mVideoPlayer != null) {
            mVideoPlayer.pushStreamSample(trackId, codecId, pts, dts, width, height,
                    keyFrame, data, dataLen);
        }
    }

    protected void onAudioSampleHandler(int trackId, int codecId, long dts, byte[] data, int length,
                                        byte[] config, int configLength) {
    }

    /**
     * The timestamps are divided by 1000 into this API's units before the subtitle listener is
     * called on the engine's calling thread.
     */
    protected void onSubtitleRenderHandler(int trackId, int codecId, long dts, long pts, int width,
                                           int height, int channel, int format, byte[] bData, int length) {
        if (mSubtitleStreamDataListener != null) {
            mSubtitleStreamDataListener.onSubtitleStreamData(this, trackId, codecId, dts / 1000, pts / 1000, width, height, channel, format, bData, length);
        }
    }

    /**
     * Tells the engine that the Java decoder has shown its first frame.
     */
    public void onNeuVideoPlayerFirstFrameDisplayed() {
        jni_setVideoFirstFrameDisplayed(mNativeContext);
    }

    /**
     * Decoder errors are posted as the same event the engine uses for errors, so the error
     * listener is always called on the handler thread.
     */
    public void onNeuVideoPlayerError(int errorCode, String errorDetail) {
        ArrayList<DataType.KeyValue> keyValues = new ArrayList<DataType.KeyValue>();
        keyValues.add(new DataType.KeyValue("errorCode", String.valueOf(errorCode)));
        keyValues.add(new DataType.KeyValue("detail", errorDetail));
        mHandler.post(new EventHandlerRunnable(this, 454655, keyValues));
    }

    /**
     * Carries one event to the handler thread and dispatches it by code; it reads and updates the
     * outer player's shared fields, so it must run on that thread only.
     */
    private class EventHandlerRunnable implements Runnable {
        private NeuMediaPlayer mPlayer;
        private int mType;
        private ArrayList<DataType.KeyValue> mParams;

        public EventHandlerRunnable(NeuMediaPlayer player, int type, ArrayList<DataType.KeyValue> params) {
            mPlayer = null;
            mType = 0;
            mParams = null;

            mPlayer = player;
            mType = type;
            mParams = params;
        }

        @Override
        public void run() {
            switch (mType) {
                case 268828673:
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(mPlayer);
                    }
                    break;

                case 393250:
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mPlayer);
                    }
                    break;

                // The percentage is stored in the shared player info even without a listener; an
                // empty value leaves both the info and the listener untouched.
                case 393229:
                    String percent = Util.findKeyValue(mParams, "info_bufferingPercent");
                    if (!percent.isEmpty()) {
                        mPlayerInfo.bufferingPercent = Util.String2int(percent);

                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(mPlayer, mPlayerInfo.bufferingPercent);
                        }
                    }
                    break;

                // A missing bitrate id is reported as -1.
                case 393226:
                    if (mBitrateChangedListener != null) {
                        String strBitrateId = Util.findKeyValue(mParams, "bitrateId");
                        int bitrateId = (!strBitrateId.isEmpty()) ? Util.String2int(strBitrateId) : -1;
                        mBitrateChangedListener.onBitrateChanged(mPlayer, bitrateId);
                    }
                    break;

                case 393224:
                    String strWidth = Util.findKeyValue(mParams, "width");
                    int width = (!strWidth.isEmpty()) ? Util.String2int(strWidth) : 0;

                    String strHeight = Util.findKeyValue(mParams, "height");
                    int height = (!strHeight.isEmpty()) ? Util.String2int(strHeight) : 0;

                    // The size is stored even when no listener is registered, as getVideoSize
                    // reads it while the video player is active.
                    mVideoSize.setVideoSize(width, height);
                    if (mVideoSizeChangedListener != null) {
                        mVideoSizeChangedListener.onVideoSizeChanged(mPlayer, width, height);
                    }
                    break;

                // Start and end are divided by 1000, and the shared seek range is updated only
                // while a listener is registered; getSeekRange refreshes it from the engine
                // anyway.
                case 393225:
                    if (mSeekRangeChangedListener != null) {
                        String strStart = Util.findKeyValue(mParams, "start");
                        long start = (!strStart.isEmpty()) ? Util.String2long(strStart) / 1000 : 0;

                        String strEnd = Util.findKeyValue(mParams, "end");
                        long end = (!strEnd.isEmpty()) ? Util.String2long(strEnd) / 1000 : 0;

                        mSeekRange.setSeekRange(start, end);
                        mSeekRangeChangedListener.onSeekRangeChanged(mPlayer, mSeekRange);
                    }
                    break;

                // Captions are reset before the seek is reported, because text from before the
                // seek no longer applies.
                case 393227:
                    if (mClosedCaptionTextListener != null) {
                        mClosedCaptionTextListener.onClosedCaptionReset(mPlayer);
                    }

                    if (mSeekCompleteListener != null) {
                        String strActualPosition = Util.findKeyValue(mParams, "actualPosition");
                        // The actual position is passed on without scaling, and -1 when the engine
                        // sent none.
                        long actualPosition = (!strActualPosition.isEmpty()) ? Util.String2long(strActualPosition) : -1;
                        mSeekCompleteListener.onSeekComplete(mPlayer, actualPosition);

                        // seekTo stopped the audio player, so playback is restarted here if it was
                        // playing; this happens only when a seek-complete listener is registered.
                        if (mIsPlaying) {
                            start();
                        }
                    }
                    break;

                // Two independent reports can arrive in one event: an overall caption flag, and a
                // per-channel flag that is sent only when the hasClosedCaptionChannel key is
                // present.
                case 393228:
                    if (mClosedCaptionDetectedListener != null) {
                        String strHasClosedCaption = Util.findKeyValue(mParams, "hasClosedCaption");
                        if (!strHasClosedCaption.isEmpty()) {
                            boolean hasClosedCaption = Util.String2bool(strHasClosedCaption);
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, hasClosedCaption);
                        }

                        String strHasClosedCaptionChannel = Util.findKeyValue(mParams, "hasClosedCaptionChannel");
                        if (!strHasClosedCaptionChannel.isEmpty()) {
                            boolean hasClosedCaption = Util.String2bool(Util.findKeyValue(mParams, "hasClosedCaptionText"));
                            int channelNumber = Util.String2int(Util.findKeyValue(mParams, "ClosedCaptionChannel"));
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, channelNumber, hasClosedCaption);
                        }
                    }
                    break;

                // Only codec type 30002 is handled; its hex data string is decoded to bytes and
                // its dts divided by 1000.
                case 393231:
                    String codecStr = Util.findKeyValue(mParams, "codec");
                    if (!codecStr.isEmpty()) {
                        String typeStr = Util.findKeyValue(mParams, "codec");
                        int codecType = Util.String2int(typeStr);
                        // ID3 data stream
                        if (codecType == 30002) {
                            if (mID3DataStreamListener != null) {
                                long dts = Util.String2long(Util.findKeyValue(mParams, "dts")) / 1000;
                                long sequence = Util.String2long(Util.findKeyValue(mParams, "sequence"));
                                String strId3Data = Util.findKeyValue(mParams, "data");

                                byte[] data = Util.fromHexString(strId3Data);
                                mID3DataStreamListener.onID3DataStream(mPlayer, dts, sequence, data, data.length);
                            }
                        }
                    }
                    break;

                // Errors from both the engine and the Java decoder arrive here and are reported
                // with type 4.
                case 454655:
                    if (mErrorListener != null) {
                        int errCode = Util.String2int(Util.findKeyValue(mParams, "errorCode"));
                        String detail = Util.findKeyValue(mParams, "detail");
                        mErrorListener.onError(mPlayer, 4, errCode, detail);
                    }
                    break;

                // Tags are stored under keys "0", "1", and so on, so a tagCount of 3 reads keys
                // "0", "1" and "2" in order; the tag object is built even when no listener is set.
                case 393232:
                    DataType.UnKnownTag unKnowTag = new DataType.UnKnownTag();
                    unKnowTag.sequenceIndex = Util.String2long(Util.findKeyValue(mParams, "sequenceIndex"));

                    int tagCount = Util.String2int(Util.findKeyValue(mParams, "tagCount"));
                    for (int i = 0; i < tagCount; ++i) {
                        String key = "" + i;
                        String tag = Util.findKeyValue(mParams, key);
                        unKnowTag.tags.add(tag);
                    }

                    if (mUnKnownTagListener != null) {
                        mUnKnownTagListener.onUnknownTag(unKnowTag);
                    }
                    break;

                // Decoder details are added to the map returned by getInformations, after which
                // the listener is told they are ready.
                case 393233:
                    mInformations.put("omx_codec_name", Util.findKeyValue(mParams, "omx_codec_name"));
                    mInformations.put("omx_color_format", Util.findKeyValue(mParams, "omx_color_format"));
                    mInformations.put("omx_decoded_info", Util.findKeyValue(mParams, "omx_decoded_info"));

                    if (mCodecInformationListener != null) {
                        mCodecInformationListener.onCodecInformationReady(mPlayer);
                    }
                    break;

                // A missing buffer time is reported as 0.
                case 393235:
                    long bufferTimeInMs = 0;

                    String strBufferTimeInMs = Util.findKeyValue(mParams, "BufferTimeMs");
                    if (!strBufferTimeInMs.isEmpty()) {
                        bufferTimeInMs = Util.String2long(strBufferTimeInMs);
                    }

                    if (mBufferTimeListener != null) {
                        mBufferTimeListener.onBufferTime(mPlayer, bufferTimeInMs);
                    }
                    break;

                // The engine has no more data: each renderer is told so it can drain and then
                // report its own end of stream, and with no Java video player the video flag is
                // set directly so that audio end alone completes playback.
                case 393248:
                    if (mAudioPlayer != null) {
                        mAudioPlayer.setSourceEOS(true);
                    }
                    if (mVideoPlayer != null) {
                        mVideoPlayer.setSourceEOS(true);
                    } else {
                        mVideoPlayerEOS = true;
                    }
                    break;

                // Creates or re-initialises the Java video player when the engine requests it, or
                // stops it when the request is false.
                case 393249:
                    boolean useExternalPlayer = Util.String2bool(Util.findKeyValue(mParams, "external_video_decoder"));

                    onEventExternalPlayer(useExternalPlayer);
                    break;

                // For audio-only media the video flag is set in advance, so the audio renderer's
                // end of stream alone triggers completion.
                case 393252:
                    String audioStr = Util.findKeyValue(mParams, "IsAudioOnly");
                    boolean isAudioOnly = Util.String2bool(audioStr);

                    if (isAudioOnly) {
                        synchronized (this) {
                            mMediaHasAudioOnly = true;
                            mVideoPlayerEOS = true; // complete End of Video Stream
                        }
                    }
                    break;
            }
        }
    }

    public interface OnPreparedListener {
        void onPrepared(NeuMediaPlayer mp);
    }


    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(NeuMediaPlayer mp, int percent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NeuMediaPlayer mp, int width, int height);
    }

    public interface OnBitrateChangedListener {
        void onBitrateChanged(NeuMediaPlayer mp, int bitrateId);
    }

    public interface OnSeekRangeChangedListener {
        void onSeekRangeChanged(NeuMediaPlayer mp, DataType.SeekRange seekRange);
    }

    /**
     * The position is passed on as the engine sent it, without the division by 1000 applied
     * elsewhere, and -1 when unknown.
     */
    public interface OnSeekCompleteListener {
        void onSeekComplete(NeuMediaPlayer mp, long actualPosition);
    }

    public interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDetected(NeuMediaPlayer mp, boolean hasClosedCaption);

        void onClosedCaptionDetected(NeuMediaPlayer mp, int channelNumber, boolean hasClosedCaption);
    }

    /**
     * onClosedCaptionText is called on the engine's thread, while onClosedCaptionReset comes from
     * the handler thread after a seek completes.
     */
    public interface OnClosedCaptionTextListener {
        void onClosedCaptionText(NeuMediaPlayer mp, int channelNumber, long dts, String text);

        void onClosedCaptionReset(NeuMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(NeuMediaPlayer mp);
    }

    public interface OnID3DataStreamListener {
        void onID3DataStream(NeuMediaPlayer mp, long dts, long sequence, byte[] data, int dataLen);
    }

    public interface OnDoubleClickManagerListener {
        void onUnknownTag(DataType.UnKnownTag unknownTag);

        void onID3DataStream(byte[] data, int dataLen);
    }

    public interface OnSubtitleStreamDataListener {
        void onSubtitleStreamData(NeuMediaPlayer mp, int type, int spu, long dts, long pts,
                                  int x, int y, int width, int height, byte[] bData, int length);
    }

    public interface OnBufferTimeListener {
        void onBufferTime(NeuMediaPlayer mp, long bufferTimeInMs);
    }

    public interface OnCodecInformationListener {
        void onCodecInformationReady(NeuMediaPlayer mp);
    }

    /**
     * Every onError call in this class passes type 4; err is 11 for audio init failure, 23 for
     * video init failure, or the code carried by the error event.
     */
    public interface OnErrorListener {
        boolean onError(NeuMediaPlayer mp, int type, int err, String desc);

        boolean onDownloadError(NeuMediaPlayer mp, DataType.DownloadError err);
    }

    /**
     * Both methods are called on the engine's calling thread, not through the handler.
     */
    public interface OnRenderListener {
        void onVideoRender(NeuMediaPlayer mp, long timestamp, int width, int height, int fmt, int[] rgb32);

        void onAudioRender(NeuMediaPlayer mp, long timestamp, int format, int size, byte[] content);
    }
}
