/*
 * Puts one MediaControl in front of a wrapped control that can be swapped out. Every playback,
 * bitrate, audio-stream, connection, analytics and advertisement call goes to the wrapped control
 * when one is set. Otherwise the call returns a null, false or zero default. Events flow the other
 * way: wrap binds a private fan-out object to a MediaPlayerManager, and that object passes each
 * callback on to the sets filled by the add and remove methods. Listener registration must come
 * after wrap, because the sets exist only once a fan-out object is bound, and each later wrap or
 * destroy drops them.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A media control that wraps another {@linkplain MediaControl} to play audio. When it wraps a
 * {@linkplain com.garlavo.media.control.MediaPlayerManager}, the manager's events are dispatched to all listeners
 * registered on this control.
 */
public class AudioControl implements MediaControl {

    /**
     * Every delegating method forwards to this control. It is null before the first wrap, after
     * destroy and after wrap(null), and then the delegating methods fall back to their defaults.
     */
    private MediaControl mPlayer;
    /**
     * Holds the sets that the add and remove methods edit. It is set only when the wrapped control
     * is a MediaPlayerManager or another AudioControl, so with any other wrapped type every add
     * call is ignored.
     */
    private MediaEventsListener mListener;
    /**
     * Set only when this control bound its own fan-out object to a manager; destroy uses it to
     * decide whether to release media and unbind. It stays null when wrapping an AudioControl,
     * even one that itself wraps a manager.
     */
    private MediaPlayerManager mManager;

    /**
     * Wrap a target media control. If the audio control has another wrapped control,
     * it will destroy the old one.
     *
     * @param player any instance of {@linkplain MediaControl}
     * @return self reference
     */
    public AudioControl wrap(MediaControl player) {

        // Tearing down first means re-wrapping discards every listener added before. Wrapping the
        // same manager twice releases its media and starts again with empty sets. Passing null
        // leaves the control just as destroy does.
        destroy();
        mPlayer = player;
        if (mPlayer instanceof MediaPlayerManager) {
            mManager = (MediaPlayerManager) player;
            mListener = new MediaEventsListener();
            // The manager gets the fresh object for every callback slot, so from now on events
            // reach only listeners added after this call.
            bindListener(mManager, mListener);
        } else if (mPlayer instanceof AudioControl) {
            // Sharing the inner control's fan-out object makes add calls on this control land in
            // the inner control's sets. If the inner control has wrapped nothing, this is null and
            // registrations here are ignored. If the inner control later re-wraps or is destroyed,
            // this field keeps pointing at the old object.
            mListener = ((AudioControl) player).mListener;
        }

        // Returning this lets calls chain, for example new
        // AudioControl().wrap(manager).addCallback(cb), which registers cb in the sets that wrap
        // just bound.
        return this;
    }

    /**
     * Destroy this media control with releasing media and all listeners registered to wrapped player,
     * then request a garbage collection.
     */
    public void destroy() {

        // These are cleared before the manager is touched, so even if releaseMedia throws, this
        // control has already stopped forwarding calls and accepting listeners.
        mPlayer = null;
        mListener = null;
        // Only a manager bound by this control is released. A wrapped plain control or
        // AudioControl is just dropped, without releaseMedia or unbinding.
        if (mManager != null) {
            mManager.releaseMedia();
            // Passes null into each slot that wrap filled, so the old fan-out object stops
            // receiving this manager's events.
            bindListener(mManager, null);
            mManager = null;
            // System.gc is only a hint to the JVM, which may ignore it; nothing here depends on a
            // collection taking place.
            System.gc();
        }
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {

        // Like the other setters here, this does nothing when no control is wrapped. Settings
        // given before wrap are lost, not queued.
        if (mPlayer != null) {
            mPlayer.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {

        // Getters follow the same rule: with no wrapped control they return null for objects,
        // false for flags and zero for numbers. These defaults look the same as real values of
        // that kind, so a duration of 0 does not by itself mean nothing is wrapped.
        return mPlayer != null ? mPlayer.getConfigurator() : null;
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {

        if (mPlayer != null) {
            mPlayer.setMediaStrategy(strategy);
        }
    }

    @Override
    public MediaStrategy getMediaStrategy() {

        return mPlayer != null ? mPlayer.getMediaStrategy() : null;
    }

    @Override
    public int getCurrentDecoder() {

        // The zero default also covers data source types, duration, drop frame count and
        // bandwidth; position and bytes loaded default to 0L.
        return mPlayer != null ? mPlayer.getCurrentDecoder() : 0;
    }

    @Override
    public NeuPlayer getRawPlayer() {

        return mPlayer != null ? mPlayer.getRawPlayer() : null;
    }

    @Override
    public boolean isMediaEnabled() {

        return mPlayer != null ? mPlayer.isMediaEnabled() : false;
    }

    @Override
    public void setMediaEnabled(boolean enabled) {

        if (mPlayer != null) {
            mPlayer.setMediaEnabled(enabled);
        }
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {

        if (mPlayer != null) {
            mPlayer.setRequestHeaders(headers);
        }
    }

    @Override
    public void setRequestTimeout(int connectTimeout, int readTimeout, int writeTimeout) {

        if (mPlayer != null) {
            mPlayer.setRequestTimeout(connectTimeout, readTimeout, writeTimeout);
        }
    }

    @Override
    public void setKeyRedirect(String originKey, String redirectKey) {

        if (mPlayer != null) {
            mPlayer.setKeyRedirect(originKey, redirectKey);
        }
    }

    @Override
    public void setKeyRedirect(String originKey, byte[] redirectKey) {

        if (mPlayer != null) {
            mPlayer.setKeyRedirect(originKey, redirectKey);
        }
    }

    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {

        // openMedia is skipped when nothing is wrapped, so the declared NullPointerException can
        // only come from the wrapped control.
        if (mPlayer != null) {
            mPlayer.openMedia(request);
        }
    }

    @Override
    public void restartMedia() {

        if (mPlayer != null) {
            mPlayer.restartMedia();
        }
    }

    @Override
    public void resumeMedia() {

        if (mPlayer != null) {
            mPlayer.resumeMedia();
        }
    }

    @Override
    public void pauseMedia() {

        if (mPlayer != null) {
            mPlayer.pauseMedia();
        }
    }

    @Override
    public void releaseMedia() {

        if (mPlayer != null) {
            mPlayer.releaseMedia();
        }
    }

    @Override
    public void seekTo(long position) {

        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    @Override
    public void toLive() {

        if (mPlayer != null) {
            mPlayer.toLive();
        }
    }

    @Override
    public void mute(boolean mute) {

        if (mPlayer != null) {
            mPlayer.mute(mute);
        }
    }

    @Override
    public boolean isMute() {

        return mPlayer != null ? mPlayer.isMute() : false;
    }

    @Override
    public boolean isPlaying() {

        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    @Override
    public boolean isBuffering() {

        return mPlayer != null ? mPlayer.isBuffering() : false;
    }

    @Override
    public boolean isCompleted() {

        return mPlayer != null ? mPlayer.isCompleted() : false;
    }

    @Override
    public boolean isLive() {

        return mPlayer != null ? mPlayer.isLive() : false;
    }

    @Override
    public MediaRequest getMediaRequest() {

        return mPlayer != null ? mPlayer.getMediaRequest() : null;
    }

    @Override
    public int getDataSourceType() {

        return mPlayer != null ? mPlayer.getDataSourceType() : 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mPlayer != null ? mPlayer.getSuggestedDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {

        return mPlayer != null ? mPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {

        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {

        return mPlayer != null ? mPlayer.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {

        return mPlayer != null ? mPlayer.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {

        return mPlayer != null ? mPlayer.getBytesLoaded() : 0L;
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {

        return mPlayer != null ? mPlayer.getMultiCDNBytes() : null;
    }

    @Override
    public String getMultiCDNBytesString() {

        return mPlayer != null ? mPlayer.getMultiCDNBytesString() : null;
    }

    @Override
    public MediaError getLastError() {

        return mPlayer != null ? mPlayer.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {

        return mPlayer != null ? mPlayer.getCodecInformation() : null;
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {

        if (mPlayer != null) {
            mPlayer.setRestartConditions(conditions);
        }
    }

    @Override
    public boolean isMbr() {
        return mPlayer != null ? mPlayer.isMbr() : false;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {

        return mPlayer != null ? mPlayer.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {

        return mPlayer != null ? mPlayer.getCurrentBitrate() : null;
    }

    @Override
    public void setDefaultBandwidth(int default_bandwidth) {

        // The bandwidth setter just calls setDefaultBitrate, so both setters reach the wrapped
        // control's setDefaultBitrate with the same value.
        setDefaultBitrate(default_bandwidth);
    }

    @Override
    public void setDefaultBitrate(int default_bitrate) {

        if (mPlayer != null) {
            mPlayer.setDefaultBitrate(default_bitrate);
        }
    }

    @Override
    public int getBandwidth() {

        return mPlayer != null ? mPlayer.getBandwidth() : 0;
    }

    @Override
    public void setBandwidthRange(int bandwidth_min, int bandwidth_max) {
        if (mPlayer != null) {
            mPlayer.setBandwidthRange(bandwidth_min, bandwidth_max);
        }
    }


    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {

        if (mPlayer != null) {
            mPlayer.switchBitrate(bitrate);
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mPlayer != null ? mPlayer.isMultiAudioStreams() : false;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mPlayer != null ? mPlayer.getAudioStreams() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {

        return mPlayer != null ? mPlayer.getCurrentAudioStream() : null;
    }

    @Override
    public void setDefaultLanguage(String language) {

        // The one-argument form passes a null country, so setDefaultLanguage("en") reaches the
        // wrapped control as setDefaultLanguage("en", null).
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String country) {
        if (mPlayer != null) {
            mPlayer.setDefaultLanguage(language, country);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage language) {

        if (mPlayer != null) {
            mPlayer.switchAudioStream(language);
        }
    }

    @Override
    public boolean isInDebugMode() {

        return mPlayer != null ? mPlayer.isInDebugMode() : false;
    }

    @Override
    public String getDebugInformation() {

        return mPlayer != null ? mPlayer.getDebugInformation() : null;
    }

    @Override
    public void switchDebugMode(boolean enabled) {

        if (mPlayer != null) {
            mPlayer.switchDebugMode(enabled);
        }
    }

    @Override
    @Deprecated
    public boolean hasClosedCaption() {

        // The closed caption, full-screen, screen-on and video size methods throw
        // UnsupportedOperationException whether or not a control is wrapped. They never forward,
        // even to a wrapped control that supports them.
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public int getCurrentClosedCaption() {

        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void setDefaultClosedCaption(int track_idx) {

        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void switchClosedCaption(int track_idx) {

        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public boolean isFullScreen() {

        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void setFullScreen(boolean full_screen) {

        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void setScreenOnWhilePlaying(boolean screen_on) {

        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public int getVideoWidth() {

        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public int getVideoHeight() {

        throw new UnsupportedOperationException();
    }

    @Override
    public void setMediaConnection(MediaConnection mediaConnection) {

        if (mPlayer != null) {
            mPlayer.setMediaConnection(mediaConnection);
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {

        return mPlayer != null ? mPlayer.isMediaConnectionEnabled() : false;
    }

    @Override
    public MediaConnection getMediaConnection() {

        return mPlayer != null ? mPlayer.getMediaConnection() : null;
    }

    @Override
    public boolean checkExtraFeatures(int extra_features) {

        // Returns false without a wrapped control, which callers cannot tell apart from the
        // wrapped control reporting the features as absent.
        return mPlayer != null ? mPlayer.checkExtraFeatures(extra_features) : false;
    }

    @Override
    public void setAdvertisementMode(int mode) {

        if (mPlayer != null) {
            mPlayer.setAdvertisementMode(mode);
        }
    }

    @Override
    public boolean isAdvertisementCompleted() {

        return mPlayer != null ? mPlayer.isAdvertisementCompleted() : false;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {

        return mPlayer != null ? mPlayer.getAdvertisement() : null;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {

        if (mPlayer != null) {
            // Advertisement calls are forwarded unchanged; start, prepare and stop events come
            // back through the registered Callbacks, not through these methods.
            mPlayer.setAdvertisement(advertisement);
        }
    }

    /**
     * The wrapped control's result is passed on; this method returns false when no control is
     * wrapped.
     */
    @Override
    public boolean openAdvertisement(Runnable postAction) {

        if (mPlayer != null) {
            return mPlayer.openAdvertisement(postAction);
        }

        return false;
    }

    @Override
    public void resumeAdvertisement() {

        if (mPlayer != null) {
            mPlayer.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {

        if (mPlayer != null) {
            mPlayer.pauseAdvertisement();
        }
    }

    @Override
    @SuppressWarnings("all")
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        if (mPlayer != null) {
            mPlayer.setMediaAnalytics(mediaAnalytics);
        }
    }

    @Override
    @Deprecated
    public void setOnPreparedListener(OnPreparedListener listener) {

        // The single-listener setters throw even when a control is wrapped. Listeners are
        // registered through the add and remove pairs, which allow several at once.
        throw new UnsupportedOperationException();
    }

    public void addOnPreparedListener(OnPreparedListener listener) {

        // Ignored when the listener is null or no fan-out object is bound. The set also ignores a
        // listener already present, so adding the same one twice still delivers each event once.
        if (listener != null && mListener != null) {
            mListener.mOnPreparedListeners.add(listener);
        }
    }

    public void removeOnPreparedListener(OnPreparedListener listener) {

        if (listener != null && mListener != null) {
            // Removing a listener that was never added, or one whose set was dropped by wrap or
            // destroy, does nothing.
            mListener.mOnPreparedListeners.remove(listener);
        }
    }

    @Override
    @Deprecated
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {

        throw new UnsupportedOperationException();
    }

    public void addOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {

        if (listener != null && mListener != null) {
            mListener.mOnID3DataStreamUpdateListeners.add(listener);
        }
    }

    public void removeOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {

        if (listener != null && mListener != null) {
            mListener.mOnID3DataStreamUpdateListeners.remove(listener);
        }
    }

    @Override
    @Deprecated
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {

        throw new UnsupportedOperationException();
    }

    public void addOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {

        if (listener != null && mListener != null) {
            mListener.mOnCodecInformationReadyListeners.add(listener);
        }
    }

    public void removeOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {

        if (listener != null && mListener != null) {
            mListener.mOnCodecInformationReadyListeners.remove(listener);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // This setter is not marked deprecated but still throws, as the error and restart setters
        // below also do.
        throw new UnsupportedOperationException();
    }

    public void addOnCompletionListener(OnCompletionListener listener) {

        if (listener != null && mListener != null) {
            mListener.mOnCompletionListeners.add(listener);
        }
    }

    public void removeOnCompletionListener(OnCompletionListener listener) {

        if (listener != null && mListener != null) {
            mListener.mOnCompletionListeners.remove(listener);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addOnErrorListener(OnErrorListener listener) {

        if (listener != null && mListener != null) {
            mListener.mOnErrorListeners.add(listener);
        }
    }

    public void removeOnErrorListener(OnErrorListener listener) {

        if (listener != null && mListener != null) {
            mListener.mOnErrorListeners.remove(listener);
        }
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l) {
        throw new UnsupportedOperationException();
    }

    public void addOnRequestRestartListener(OnRequestRestartListener l) {
        // Restart listeners are asked for an answer, not just notified; onRequestRestart below
        // combines their answers.
        if (l != null && mListener != null) {
            mListener.mOnRequestRestartListeners.add(l);
        }
    }

    public void removeOnRequestRestartListener(OnRequestRestartListener l) {
        if (l != null && mListener != null) {
            mListener.mOnRequestRestartListeners.remove(l);
        }
    }

    @Override
    @Deprecated
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {

        throw new UnsupportedOperationException();
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) throws NullPointerException, IllegalArgumentException {

        // Position update listeners skip the fan-out sets and register straight on the wrapped
        // control. They are dropped without notice when nothing is wrapped, and wrap and destroy
        // never remove them from that control.
        if (mPlayer != null) {
            mPlayer.addOnPositionUpdateListener(listener);
        }
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval) throws NullPointerException, IllegalArgumentException {

        if (mPlayer != null) {
            mPlayer.addOnPositionUpdateListener(listener, interval);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {

        if (mPlayer != null) {
            mPlayer.removeOnPositionUpdateListener(listener);
        }
    }

    public void addCallback(Callback callback) {

        // Callbacks receive the lifecycle, seek, bitrate, audio-stream, buffer, connection and
        // advertisement events. The same null and binding checks as the other add methods apply.
        if (callback != null && mListener != null) {
            mListener.mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {

        if (callback != null && mListener != null) {
            mListener.mCallbacks.remove(callback);
        }
    }

    /**
     * Gives the manager one object for all seven event slots; with a null listener, every slot
     * receives null. wrap calls this with a fresh object and destroy with null.
     */
    private static void bindListener(MediaPlayerManager manager, MediaEventsListener listener) {
        manager.setCallback(listener);
        manager.setOnPreparedListener(listener);
        manager.setOnID3DataStreamUpdateListener(listener);
        manager.setOnCodecInformationReadyListener(listener);
        manager.setOnCompletionListener(listener);
        manager.setOnErrorListener(listener);
        manager.setOnRequestRestartListener(listener);
    }

    /**
     * Forwards each manager event to every listener in the matching set. The sets are copy-on-write,
     * so a listener may add or remove listeners from inside a callback. The class does no
     * synchronisation.
     */
    private static class MediaEventsListener implements OnPreparedListener, OnID3DataStreamUpdateListener, OnCodecInformationReadyListener, OnCompletionListener, OnErrorListener, OnRequestRestartListener, Callback {

        /**
         * Each set starts empty with its fan-out object and is never replaced. Its registrations
         * last only as long as some control still holds that object.
         */
        Set<OnPreparedListener> mOnPreparedListeners = new CopyOnWriteArraySet<>();
        Set<OnID3DataStreamUpdateListener> mOnID3DataStreamUpdateListeners = new CopyOnWriteArraySet<>();
        Set<OnCodecInformationReadyListener> mOnCodecInformationReadyListeners = new CopyOnWriteArraySet<>();
        Set<OnCompletionListener> mOnCompletionListeners = new CopyOnWriteArraySet<>();
        Set<OnErrorListener> mOnErrorListeners = new CopyOnWriteArraySet<>();
        Set<OnRequestRestartListener> mOnRequestRestartListeners = new CopyOnWriteArraySet<>();
        Set<Callback> mCallbacks = new CopyOnWriteArraySet<>();

        @Override
        public void onPrepared() {
            // Iteration runs over a snapshot of the set. A listener removed during this loop still
            // gets this event, and one added during it gets only later events.
            for (OnPreparedListener listener : mOnPreparedListeners) {
                // An exception thrown by one listener ends the loop, so the listeners after it
                // miss the event; the same holds in every loop of this class.
                listener.onPrepared();
            }
        }

        @Override
        public void onID3DataStreamUpdate(long time, long packetOffset, byte[] id3Info, int id3InfoSize) {
            // Every listener receives the same array reference, so a change made by one listener
            // is seen by the ones after it. id3InfoSize is passed as given, not taken from the
            // array length.
            for (OnID3DataStreamUpdateListener listener : mOnID3DataStreamUpdateListeners) {
                listener.onID3DataStreamUpdate(time, packetOffset, id3Info, id3InfoSize);
            }

        }

        @Override
        public void onCodecInformationReady(Map<String, String> codec_information) {
            for (OnCodecInformationReadyListener listener : mOnCodecInformationReadyListeners) {
                // All listeners share the same codec map instance rather than each getting its
                // own.
                listener.onCodecInformationReady(codec_information);
            }
        }

        @Override
        public void onCompletion() {
            for (OnCompletionListener listener : mOnCompletionListeners) {
                listener.onCompletion();
            }
        }

        @Override
        public void onError(CharSequence error) {
            for (OnErrorListener listener : mOnErrorListeners) {
                listener.onError(error);
            }
        }

        @Override
        public boolean onRequestRestart(Long position) {
            // Every listener is asked, even after one has answered true, and the result is true
            // when any of them returns true. For example, the answers false, true, false give
            // true, and an empty set returns false to the manager.
            boolean restart = false;
            for (OnRequestRestartListener listener : mOnRequestRestartListeners) {
                // The ternary keeps a true once seen, so a later false cannot overwrite it. It
                // works as an OR that still calls every listener.
                restart = listener.onRequestRestart(position) ? true : restart;
            }

            return restart;
        }

        @Override
        public void onDecoderChanged(int decoder) {
            // Each Callback event below follows this pattern: every registered Callback is called
            // in insertion order with the arguments unchanged.
            for (Callback callback : mCallbacks) {
                callback.onDecoderChanged(decoder);
            }
        }

        @Override
        public void onOpen(MediaRequest request) {
            for (Callback callback : mCallbacks) {
                callback.onOpen(request);
            }
        }

        @Override
        public void onPreparing(MediaRequest request) {
            for (Callback callback : mCallbacks) {
                callback.onPreparing(request);
            }
        }

        @Override
        public void onResume(boolean update_state) {
            for (Callback callback : mCallbacks) {
                callback.onResume(update_state);
            }
        }

        @Override
        public void onPause(boolean update_state) {
            for (Callback callback : mCallbacks) {
                callback.onPause(update_state);
            }
        }

        @Override
        public void onSeek(long target_position) {
            for (Callback callback : mCallbacks) {
                callback.onSeek(target_position);
            }
        }

        @Override
        public void onSeekLive() {
            for (Callback callback : mCallbacks) {
                callback.onSeekLive();
            }
        }

        @Override
        public void onSeekCompleted() {
            for (Callback callback : mCallbacks) {
                callback.onSeekCompleted();
            }
        }

        @Override
        @Deprecated
        public void onSeekRangeChanged(DataType.SeekRange range) {
            for (Callback callback : mCallbacks) {
                // Deprecated events are still passed on, so Callbacks that implement them keep
                // receiving them.
                callback.onSeekRangeChanged(range);
            }
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int current_bitrate) {
            for (Callback callback : mCallbacks) {
                callback.onBitrateLoaded(bitrates, current_bitrate);
            }
        }

        @Override
        @Deprecated
        public void onBitrateChanged(int bitrate) {
            for (Callback callback : mCallbacks) {
                callback.onBitrateChanged(bitrate);
            }
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate nearest_match) {
            for (Callback callback : mCallbacks) {
                callback.onBitrateSwitched(nearest_match);
            }
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> audio_languages, int current_bitrate) {
            for (Callback callback : mCallbacks) {
                callback.onAudioStreamLoaded(audio_languages, current_bitrate);
            }
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage nearest_match) {
            for (Callback callback : mCallbacks) {
                callback.onAudioStreamSwitched(nearest_match);
            }
        }

        @Override
        public void onDebugModeChanged(boolean debug_mode) {
            for (Callback callback : mCallbacks) {
                callback.onDebugModeChanged(debug_mode);
            }
        }

        @Override
        public void onBufferStateChanged(boolean is_buffering) {
            for (Callback callback : mCallbacks) {
                callback.onBufferStateChanged(is_buffering);
            }
        }

        @Override
        public void onBufferTime(long buffered_time_ms) {
            for (Callback callback : mCallbacks) {
                callback.onBufferTime(buffered_time_ms);
            }
        }

        @Override
        public void onClosedCaptionDetected(int version) {
            for (Callback callback : mCallbacks) {
                callback.onClosedCaptionDetected(version);
            }
        }

        @Override
        public void onClosedCaptionSwitched(int idx) {
            for (Callback callback : mCallbacks) {
                callback.onClosedCaptionSwitched(idx);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            for (Callback callback : mCallbacks) {
                callback.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean enabled) {
            for (Callback callback : mCallbacks) {
                callback.onConnectionChanged(connection, enabled);
            }
        }

        @Override
        public void onConnectionStatusUpdated() {
            for (Callback callback : mCallbacks) {
                callback.onConnectionStatusUpdated();
            }
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            for (Callback callback : mCallbacks) {
                callback.onAdvertisementStart(advertisement);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            for (Callback callback : mCallbacks) {
                callback.onAdvertisementPrepared(advertisement);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            for (Callback callback : mCallbacks) {
                callback.onAdvertisementStop(advertisement);
            }
        }

        @Override
        public void onReset(boolean skip_analytics) {
            for (Callback callback : mCallbacks) {
                // Reset and release events only notify; the sets stay filled, because only wrap
                // and destroy drop them.
                callback.onReset(skip_analytics);
            }
        }

        @Override
        public void onRelease(boolean skip_analytics) {
            for (Callback callback : mCallbacks) {
                callback.onRelease(skip_analytics);
            }
        }
    }
}
