/*
 * Declares the contract between an app and a media player: int codes for source kinds, player
 * states, ad modes, decoders, bitrate, bandwidth and restart flags; a Callback event interface
 * with a forwarding wrapper and an empty-default base; single-method listener interfaces; and the
 * getters and operations an implementation must provide. A client hands a MediaRequest to
 * openMedia, then drives playback with the pause, resume, seek, switch and release calls. Events
 * come back through the Callback and through listeners registered with the setters. The nested
 * classes hold the only code; everything else is left for implementers.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

public interface MediaControl {
    String VERSION = "6.0226";

    //<editor-fold desc="Constants About Data Source Type">
    int DATA_SOURCE_TYPE_UNKNOWN = 0;
    /**
     * Codes for the kind of data source; 0 is unknown, so an int field that was never assigned
     * reads as unknown.
     */
    int DATA_SOURCE_TYPE_ARCHIVE = 1;
    int DATA_SOURCE_TYPE_LIVE = 2;
    //</editor-fold>

    //<editor-fold desc="Constants About Player State">
    int STATE_IDLE = 0;
    /**
     * Seven state codes run from 0 for idle to 6 for error, and each value is distinct, so they
     * can be compared with ==.
     */
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_PLAYING = 3;
    int STATE_PAUSED = 4;
    int STATE_COMPLETED = 5;
    int STATE_ERROR = 6;
    //</editor-fold>

    //<editor-fold desc="Constants About Player Capability">
    int EXTRA_FEATURE_INVALID_DURATION = 1;
    //</editor-fold>

    //<editor-fold desc="Constants About Advertisement">
    int AD_MODE_NONE = 0;
    /**
     * The two real ad modes are separate bits, 1 and 2, so a mode holding both can be tested one
     * bit at a time, for example (mode & AD_MODE_AFTER_PREPARING) != 0.
     */
    int AD_MODE_BEFORE_PREPARING = 1;
    int AD_MODE_AFTER_PREPARING = 2;
    /**
     * 1 | 2 gives 3, so AD_MODE_BOTH passes both bit tests, while AD_MODE_NONE (0) passes neither.
     */
    int AD_MODE_BOTH = AD_MODE_BEFORE_PREPARING | AD_MODE_AFTER_PREPARING;
    //</editor-fold>

    //<editor-fold desc="Constants About Video Decoding">
    int DECODER_UNSPECIFIED = 0;
    /**
     * Decoder codes 0 to 4 are plain ints, matching the int that onDecoderChanged carries and
     * getCurrentDecoder returns; 0 means none was specified.
     */
    int DECODER_NATIVE_HARDWARE = 1;
    int DECODER_GARLAVO_HARDWARE = 2;
    int DECODER_GARLAVO_SOFTWARE = 3;
    int DECODER_CONNECTION = 4;
    //</editor-fold>

    //<editor-fold desc="Constants About Bitrate">
    int BITRATE_ID_AUTO = -1;

    /**
     * Interface fields are implicitly public static final, so this is one shared IdBitrate built
     * from the -1 auto id and 0; anything that mutates it changes the value for every user.
     */
    IdBitrate BITRATE_AUTO = new IdBitrate(BITRATE_ID_AUTO, 0);
    //</editor-fold>

    //<editor-fold desc="Constants About Closed Caption">
    int CLOSED_CAPTION_CHANNEL_OFF = 0;
    //</editor-fold>

    //<editor-fold desc="Constants About Bandwidth">
    int BANDWIDTH_AUTO = 0;
    /**
     * Two bandwidth sentinels: 0 for automatic and -1 for no limit, both outside the range of real
     * positive values.
     */
    int BANDWIDTH_NO_LIMIT = -1;
    //</editor-fold>

    //<editor-fold desc="Constants About Updating Position">
    int DEFAULT_UPDATE_POSITION_INTERVAL = 500;
    //</editor-fold>

    //<editor-fold desc="Constants About Restart Conditions">
    @Deprecated
    int RESTART_CONDITION_BITRATE_CHANGED = 1;
    /**
     * Deprecated restart flags are bits 1 and 1 << 1 (2), meant to be OR-ed, so both together give
     * 3 for the deprecated setRestartConditions.
     */
    @Deprecated
    int RESTART_CONDITION_AUDIO_STREAM_CHANGED = 1 << 1;
    //</editor-fold>

    //<editor-fold desc="Constants About Software Bandwidth Threshold">
    int DEFAULT_SOFTWARE_BANDWIDTH_THRESHOLD = -1;
    //</editor-fold>

    //<editor-fold desc="Constants About Error">
    int MEDIA_ERROR_UNKNOWN = 1;
    //</editor-fold>

    //<editor-fold desc="Constants About Decoder">
    int DEFAULT_MIN_HARDWARE_DECODER_SDK = 14;
    int DEFAULT_MAX_HARDWARE_DECODER_SDK = 999;
    //</editor-fold>

    //<editor-fold desc="Listeners">
    interface Callback {
        /**
         * Callback lists every player event an implementation may raise; implementers must supply
         * all of the methods unless they extend SimpleCallback.
         */
        void onDecoderChanged(int decoder);

        void onOpen(MediaRequest request);

        void onPreparing(MediaRequest request);

        void onResume(boolean fromUser);

        void onPause(boolean fromUser);

        void onSeek(long position);

        void onSeekLive();

        void onSeekCompleted();

        @Deprecated
        void onSeekRangeChanged(SeekRange range);

        /**
         * A loaded list comes with an int for the current entry, while a switch passes the chosen
         * IdBitrate object itself; the deprecated onBitrateChanged carries only an int.
         */
        void onBitrateLoaded(List<IdBitrate> bitrates, int currentBitRate);

        @Deprecated
        void onBitrateChanged(int bitrate);

        void onBitrateSwitched(IdBitrate bitrate);

        /**
         * Audio streams follow the same pattern as bitrates: an int for the current stream when
         * the list loads, then the IdLanguage object on each switch.
         */
        void onAudioStreamLoaded(List<IdLanguage> audios, int currentAudio);

        void onAudioStreamSwitched(IdLanguage audio);

        void onDebugModeChanged(boolean enabled);

        void onBufferStateChanged(boolean bufferState);

        void onBufferTime(long bufferedPosition);

        void onClosedCaptionDetected(int channel);

        void onClosedCaptionSwitched(int channel);

        void onVideoSizeChanged(int width, int height);

        void onConnectionChanged(MediaConnection connection, boolean valid);

        void onConnectionStatusUpdated();

        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);

        void onReset(boolean closeInput);

        void onRelease(boolean closeInput);
    }

    /**
     * Forwards each event to a delegate that can be replaced or cleared at any time, so the
     * wrapper can be handed out once while the real listener changes behind it.
     */
    class WrappedCallback implements Callback {
        /**
         * Null until setCallback is called; while it stays null, every event is dropped rather
         * than queued.
         */
        private Callback mCallback;

        /**
         * Passing null detaches the delegate; events that arrive afterwards are lost, not
         * delivered later.
         */
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onDecoderChanged(int decoder) {
            if (mCallback != null) {
                mCallback.onDecoderChanged(decoder);
            }
        }

        @Override
        public void onOpen(MediaRequest request) {
            if (mCallback != null) {
                mCallback.onOpen(request);
            }
        }

        @Override
        public void onPreparing(MediaRequest request) {
            if (mCallback != null) {
                mCallback.onPreparing(request);
            }
        }

        @Override
        public void onResume(boolean fromUser) {
            if (mCallback != null) {
                mCallback.onResume(fromUser);
            }
        }

        @Override
        public void onPause(boolean fromUser) {
            if (mCallback != null) {
                mCallback.onPause(fromUser);
            }
        }

        @Override
        public void onSeek(long position) {
            if (mCallback != null) {
                mCallback.onSeek(position);
            }
        }

        @Override
        public void onSeekLive() {
            if (mCallback != null) {
                mCallback.onSeekLive();
            }
        }

        @Override
        public void onSeekCompleted() {
            if (mCallback != null) {
                mCallback.onSeekCompleted();
            }
        }

        @Override
        public void onSeekRangeChanged(SeekRange range) {
            if (mCallback != null) {
                mCallback.onSeekRangeChanged(range);
            }
        }

        @Override
        public void onBitrateLoaded(List<IdBitrate> bitrates, int currentBitRate) {
            if (mCallback != null) {
                mCallback.onBitrateLoaded(bitrates, currentBitRate);
            }
        }

        @Override
        public void onBitrateChanged(int bitrate) {
            if (mCallback != null) {
                mCallback.onBitrateChanged(bitrate);
            }
        }

        @Override
        public void onBitrateSwitched(IdBitrate bitrate) {
            if (mCallback != null) {
                mCallback.onBitrateSwitched(bitrate);
            }
        }

        @Override
        public void onAudioStreamLoaded(List<IdLanguage> audios, int currentAudio) {
            if (mCallback != null) {
                mCallback.onAudioStreamLoaded(audios, currentAudio);
            }
        }

        @Override
        public void onAudioStreamSwitched(IdLanguage audio) {
            if (mCallback != null) {
                mCallback.onAudioStreamSwitched(audio);
            }
        }

        @Override
        public void onDebugModeChanged(boolean enabled) {
            if (mCallback != null) {
                mCallback.onDebugModeChanged(enabled);
            }
        }

        @Override
        public void onBufferStateChanged(boolean bufferState) {
            if (mCallback != null) {
                mCallback.onBufferStateChanged(bufferState);
            }
        }

        @Override
        public void onBufferTime(long bufferedPosition) {
            if (mCallback != null) {
                mCallback.onBufferTime(bufferedPosition);
            }
        }

        @Override
        public void onClosedCaptionDetected(int channel) {
            if (mCallback != null) {
                mCallback.onClosedCaptionDetected(channel);
            }
        }

        @Override
        public void onClosedCaptionSwitched(int channel) {
            if (mCallback != null) {
                mCallback.onClosedCaptionSwitched(channel);
            }
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            if (mCallback != null) {
                mCallback.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean valid) {
            if (mCallback != null) {
                mCallback.onConnectionChanged(connection, valid);
            }
        }

        @Override
        public void onConnectionStatusUpdated() {
            if (mCallback != null) {
                mCallback.onConnectionStatusUpdated();
            }
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            if (mCallback != null) {
                mCallback.onAdvertisementStart(advertisement);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            if (mCallback != null) {
                mCallback.onAdvertisementPrepared(advertisement);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            if (mCallback != null) {
                mCallback.onAdvertisementStop(advertisement);
            }
        }

        @Override
        public void onRelease(boolean closeInput) {
            if (mCallback != null) {
                mCallback.onRelease(closeInput);
            }
        }

        @Override
        public void onReset(boolean closeInput) {
            if (mCallback != null) {
                mCallback.onReset(closeInput);
            }
        }
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about; the
     * class is abstract only so that it must be subclassed, for example as an anonymous class.
     */
    abstract class SimpleCallback implements Callback {

        @Override
        public void onDecoderChanged(int decoder) {
        }

        @Override
        public void onOpen(MediaRequest request) {
        }

        @Override
        public void onPreparing(MediaRequest request) {
        }

        @Override
        public void onResume(boolean fromUser) {
        }

        @Override
        public void onPause(boolean fromUser) {
        }

        @Override
        public void onSeek(long position) {
        }

        @Override
        public void onSeekLive() {
        }

        @Override
        public void onSeekCompleted() {
        }

        @Override
        public void onSeekRangeChanged(SeekRange range) {
        }

        @Override
        public void onBitrateLoaded(List<IdBitrate> bitrates, int currentBitRate) {
        }

        @Override
        public void onBitrateChanged(int bitrate) {
        }

        @Override
        public void onBitrateSwitched(IdBitrate bitrate) {
        }

        @Override
        public void onAudioStreamLoaded(List<IdLanguage> audios, int currentAudio) {
        }

        @Override
        public void onAudioStreamSwitched(IdLanguage audio) {
        }

        @Override
        public void onDebugModeChanged(boolean enabled) {
        }

        @Override
        public void onBufferStateChanged(boolean bufferState) {
        }

        @Override
        public void onBufferTime(long bufferedPosition) {
        }

        @Override
        public void onClosedCaptionDetected(int channel) {
        }

        @Override
        public void onClosedCaptionSwitched(int channel) {
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean valid) {
        }

        @Override
        public void onConnectionStatusUpdated() {
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
        }

        @Override
        public void onRelease(boolean closeInput) {
        }

        @Override
        public void onReset(boolean closeInput) {
        }
    }

    interface OnErrorListener {
        /**
         * Errors reach this listener as text, while getLastError returns the structured MediaError
         * with its codes.
         */
        void onError(CharSequence error);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnCodecInformationReadyListener {
        void onCodecInformationReady(Map<String, String> information);
    }

    interface OnRequestRestartListener {
        /**
         * The position is a boxed Long, unlike the primitive long used elsewhere, so it can hold
         * null and unboxing it unchecked would throw NullPointerException.
         */
        boolean onRequestRestart(Long position);
    }

    interface OnPositionUpdateListener {
        void onPositionUpdate(long position);
    }

    interface OnFullScreenChangedListener {
        void onFullScreenChanged(boolean fullScreen);
    }

    interface OnID3DataStreamUpdateListener {
        /**
         * The byte array arrives with a separate size, plus a presentation time and a timestamp as
         * two longs.
         */
        void onID3DataStreamUpdate(long presentationTimeUSec, long timeStampHz, byte[] data, int size);
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    boolean isMediaEnabled();

    boolean isInDebugMode();

    boolean isFullScreen();

    boolean isPlaying();

    boolean isCompleted();

    boolean isBuffering();

    boolean isAdvertisementCompleted();

    boolean isLive();

    int getDataSourceType();

    int getSuggestedDataSourceType();

    MediaError getLastError();

    MediaAdvertisement getAdvertisement();

    /**
     * The duration is an int, while positions and buffered times are longs; checkExtraFeatures
     * with EXTRA_FEATURE_INVALID_DURATION is the interface's query tied to duration.
     */
    int getDuration();

    SeekRange getSeekRange();

    long getCurrentPosition();

    long getBytesLoaded();

    boolean isMbr();

    int getDropFrameCount();

    int getBandwidth();

    IdBitrate getCurrentBitrate();

    List<IdBitrate> getBitrates();

    int getCurrentClosedCaption();

    boolean hasClosedCaption();

    IdLanguage getCurrentAudioStream();

    List<IdLanguage> getAudioStreams();

    int getCurrentDecoder();

    Map<String, String> getCodecInformation();

    boolean isMediaConnectionEnabled();

    MediaConnection getMediaConnection();

    /**
     * Takes an int of flags such as EXTRA_FEATURE_INVALID_DURATION (1).
     */
    boolean checkExtraFeatures(int flags);

    int getVideoWidth();

    int getVideoHeight();

    boolean isMultiAudioStreams();

    MediaConfigurator getConfigurator();

    MediaStrategy getMediaStrategy();

    MediaRequest getMediaRequest();

    /**
     * Returns the core NeuPlayer, the same type MediaEncryption calls for its native key
     * generation.
     */
    NeuPlayer getRawPlayer();
    //</editor-fold>

    //<editor-fold desc="Main Operations">
    void openMedia(MediaRequest request) throws NullPointerException;

    void pauseMedia();

    void resumeMedia();

    void releaseMedia();

    void restartMedia();

    void seekTo(long position);

    void toLive();

    void switchBitrate(IdBitrate bitrate);

    void switchClosedCaption(int channelId);

    /**
     * The only operation here that takes a Runnable and returns a boolean.
     */
    boolean openAdvertisement(Runnable callback);

    void pauseAdvertisement();

    void resumeAdvertisement();

    void switchAudioStream(IdLanguage language);

    void setMediaEnabled(boolean enabled);

    void setFullScreen(boolean fullScreen);

    void setKeyRedirect(String keyUrl, String redirectUrl);

    /**
     * Overload of the key redirect: one form maps a key URL to another URL, this one maps it to
     * raw key bytes.
     */
    void setKeyRedirect(String keyUrl, byte[] keyData);

    void setDefaultLanguage(String language);

    void setDefaultLanguage(String language, String subLanguage);

    void setDefaultBitrate(int bitrate);

    void setDefaultClosedCaption(int channelId);

    @Deprecated
    void setDefaultBandwidth(int mobileNetwork);

    /**
     * Takes a minimum and a maximum; BANDWIDTH_AUTO (0) and BANDWIDTH_NO_LIMIT (-1) are the named
     * special values in this interface.
     */
    void setBandwidthRange(int min, int max);

    void setRequestHeaders(Map<String, String> header);

    @SuppressWarnings("unused")
    void setRequestTimeout(int connectTimeout, int readTimeout, int disconnectTimeout);

    void mute(boolean enabled);

    boolean isMute();

    void switchDebugMode(boolean enabled);

    void setAdvertisement(MediaAdvertisement advertisement);

    /**
     * Takes the AD_MODE_* bits, for example AD_MODE_BOTH (3) to cover before and after preparing.
     */
    void setAdvertisementMode(int playMode);

    void setConfigurator(MediaConfigurator configurator);

    void setMediaStrategy(MediaStrategy strategy);

    void setMediaAnalytics(MediaAnalytics analytics);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnRequestRestartListener(OnRequestRestartListener listener);

    void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener);

    void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener);

    void setOnFullScreenChangedListener(OnFullScreenChangedListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    @Deprecated
    void setRestartConditions(int contains);
    //</editor-fold>

    //<editor-fold desc="Connection Operations">
    void setMediaConnection(MediaConnection connection);
    //</editor-fold>

    //<editor-fold desc="Position Update Operations">
    void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval) throws NullPointerException,
            IllegalArgumentException;

    /**
     * Both overloads declare the unchecked NullPointerException and IllegalArgumentException, so
     * the signature documents them even though callers are not forced to catch them;
     * DEFAULT_UPDATE_POSITION_INTERVAL (500) is the interval constant the interface provides.
     */
    void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException,
            IllegalArgumentException;

    void removeOnPositionUpdateListener(OnPositionUpdateListener listener);
    //</editor-fold>

    //<editor-fold desc="Debug Operations">
    String getDebugInformation();
    //</editor-fold>

    @SuppressWarnings("unused")
    MultiCDNBytes[] getMultiCDNBytes();

    /**
     * Gives a String form alongside the MultiCDNBytes array that getMultiCDNBytes returns.
     */
    @SuppressWarnings("unused")
    String getMultiCDNBytesString();
}
