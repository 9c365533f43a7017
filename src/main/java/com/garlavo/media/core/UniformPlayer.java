/*
 * Puts one of three playback backends behind a single API: Android's MediaPlayer, a
 * NeuMediaPlayer, or a caller-supplied AbstractPlayer, chosen by createPlayer. Nearly every public
 * method checks the backend fields in the fixed order native, NeuMediaPlayer, extended, and
 * forwards to the first non-null one; a backend that lacks a feature gets an empty branch and the
 * method returns a default. Caller listeners are only stored by their setters and reach a backend
 * in prepareAsync, which installs adapters that pass the owning NeuPlayer as the event source.
 * mIsPrepared is set by the prepared callbacks and cleared by stop and release, and it gates the
 * size, duration, live and playing queries. Calls run createPlayer, then display and data source,
 * then prepareAsync, then start.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.PlayerInfo;
import com.garlavo.media.core.DataType.PlayerType;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.DataType.SourceType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UniformPlayer {

    static String TAG = "UniformPlayer";

    // player instance
    private MediaPlayer mNativePlayer = null;
    /**
     * Backend for the GarlaVoAuto and GarlaVoSoftware types; both paths build a NeuMediaPlayer and
     * differ in createJavaPlayer and the decode mode value.
     */
    private NeuMediaPlayer mNeuMediaPlayer = null;
    /**
     * Backend for the Extended type, handed in by the caller; it may be null when the one-argument
     * createPlayer was used, and release calls release on it.
     */
    private AbstractPlayer mAbstractPlayer = null;

    // NeuPlayer instance
    private NeuPlayer mNeuPlayer = null;

    // player type
    private PlayerType mPlayerType = PlayerType.Auto;

    // player prepare flag
    private boolean mIsPrepared = false;

    // event listener
    private NeuPlayer.OnPreparedListener mPreparedListener = null;
    /**
     * The listener fields are read by the prepareAsync adapters each time an event fires, not
     * copied in, so replacing or clearing one after prepareAsync affects later events; a null
     * field makes the adapter drop the event.
     */
    private NeuPlayer.OnCompletionListener mCompletionListener = null;
    private NeuPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = null;
    private NeuPlayer.OnErrorListener mErrorListener = null;
    private NeuPlayer.OnBufferingUpdateListener mBufferingUpdateListener = null;
    private NeuPlayer.OnSeekCompletedListener mSeekCompletedListener = null;
    private NeuPlayer.OnBitrateChangedListener mBitrateChangedListener = null;
    private NeuPlayer.OnSeekRangeChangedListener mSeekRangeChangedListener = null;
    private NeuPlayer.OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;
    private NeuPlayer.OnClosedCaptionTextListener mClosedCaptionTextListener = null;
    private NeuPlayer.OnID3DataStreamListener mID3DataStreamListener = null;
    private NeuPlayer.OnSubtitleStreamDataListener mSubtitleStreamDataListener = null;
    private NeuPlayer.OnBufferTimeListener mBufferTimeListener = null;
    private NeuPlayer.OnUnKnownTagListener mUnKnownTagListener = null;
    private NeuPlayer.OnCodecInformationListener mCodecInformationListener = null;
    private NeuPlayer.OnBufferingStatusListener mBufferingStatusListener = null;

    // seek range reported for players without their own
    private SeekRange mSeekRange = new SeekRange(0, 0);

    // player info for players without their own
    private PlayerInfo mPlayerInfo = new PlayerInfo();

    // external render listener
    private NeuPlayer.OnRenderListener mRenderListener = null;

    /**
     * The given NeuPlayer is passed as the player argument in every forwarded event and error; no
     * backend exists until createPlayer is called.
     */
    public UniformPlayer(NeuPlayer player) {
        mNeuPlayer = player;
    }

    /**
     * Passes a null extended instance, so an Extended type created through this overload leaves
     * mAbstractPlayer null and every call falls through to defaults.
     */
    public Object createPlayer(PlayerType type) {
        return createPlayer(type, null);
    }

    /**
     * Records the type and builds or stores the matching backend, returning it as an Object;
     * PlayerType.Auto or any unlisted type returns null and sets no backend. videoCodec is filled
     * only for Native and Extended because getPlayerInfo returns the NeuMediaPlayer's own info for
     * the other two types.
     */
    public Object createPlayer(PlayerType type, AbstractPlayer player) {
        Object instance = null;

        mPlayerType = type;

        if (mPlayerType == PlayerType.Native) {

            mNativePlayer = new MediaPlayer();
            // Set right after construction so the stream type is in place before prepareAsync runs
            // on this player.
            mNativePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            instance = mNativePlayer;

            mPlayerInfo.videoCodec = "Native";
        } else if (mPlayerType == PlayerType.GarlaVoAuto) {
            mNeuMediaPlayer = new NeuMediaPlayer();
            // Only the GarlaVoAuto path calls createJavaPlayer; GarlaVoSoftware just sets a
            // different decode mode.
            mNeuMediaPlayer.createJavaPlayer();
            mNeuMediaPlayer.setDecodeMode(0);
            instance = mNeuMediaPlayer;
        } else if (mPlayerType == PlayerType.GarlaVoSoftware) {
            mNeuMediaPlayer = new NeuMediaPlayer();
            mNeuMediaPlayer.setDecodeMode(2);
            instance = mNeuMediaPlayer;
        } else if (mPlayerType == PlayerType.Extended) {
            // Stored as given with no null check; a null here behaves like having no backend at
            // all.
            mAbstractPlayer = player;
            instance = mAbstractPlayer;

            mPlayerInfo.videoCodec = "Extended";
        }

        return instance;
    }

    /**
     * Like every listener setter below, this only stores the listener; nothing is attached to a
     * backend until prepareAsync installs the adapters.
     */
    public void setOnPreparedListener(NeuPlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(NeuPlayer.OnBufferingUpdateListener l) {
        mBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(NeuPlayer.OnCompletionListener l) {
        mCompletionListener = l;
    }

    public void setOnVideoSizeChangedListener(NeuPlayer.OnVideoSizeChangedListener l) {
        mVideoSizeChangedListener = l;
    }

    /**
     * Only the NeuMediaPlayer adapter forwards bitrate changes; the native and extended backends
     * never call this listener.
     */
    public void setOnBitrateChangedListener(NeuPlayer.OnBitrateChangedListener l) {
        mBitrateChangedListener = l;
    }

    public void setOnSeekRangeChangedListener(NeuPlayer.OnSeekRangeChangedListener l) {
        mSeekRangeChangedListener = l;
    }

    public void setOnClosedCaptionDetectedListener(NeuPlayer.OnClosedCaptionDetectedListener l) {
        mClosedCaptionDetectedListener = l;
    }

    public void setOnClosedCaptionTextListener(NeuPlayer.OnClosedCaptionTextListener l) {
        mClosedCaptionTextListener = l;
    }

    public void setOnID3DataStreamListener(NeuPlayer.OnID3DataStreamListener l) {
        mID3DataStreamListener = l;
    }

    public void setOnSubtitleStreamDataListener(NeuPlayer.OnSubtitleStreamDataListener l) {
        mSubtitleStreamDataListener = l;
    }

    /**
     * Buffer time events are forwarded only from the NeuMediaPlayer backend.
     */
    public void setBufferTimeListener(NeuPlayer.OnBufferTimeListener l) {
        mBufferTimeListener = l;
    }

    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener l) {
        mUnKnownTagListener = l;
    }

    public void setOnSeekCompletedListener(NeuPlayer.OnSeekCompletedListener l) {
        mSeekCompletedListener = l;
    }

    public void setOnCodecInformationListener(NeuPlayer.OnCodecInformationListener l) {
        mCodecInformationListener = l;
    }

    /**
     * Buffering status events are forwarded only from the extended backend; the other two never
     * report it.
     */
    public void setOnBufferingStatusListener(NeuPlayer.OnBufferingStatusListener l) {
        mBufferingStatusListener = l;
    }

    public void setOnErrorListener(NeuPlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    /**
     * Video and audio render callbacks come only from the NeuMediaPlayer backend.
     */
    public void setOnRenderListener(NeuPlayer.OnRenderListener l) {
        mRenderListener = l;
    }

    /**
     * Returns a new empty LinkedHashMap on every call when no NeuMediaPlayer exists, so callers
     * never get null.
     */
    public Map<String, String> getInformations() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getInformations(): new LinkedHashMap<String, String>();
    }

    /**
     * Each backend gets the holder directly; stop later calls setDisplay(null) on the same backend
     * to detach it.
     */
    public void setDisplay(SurfaceHolder sh) {
        if (mNativePlayer != null) {
            mNativePlayer.setDisplay(sh);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDisplay(sh);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.setDisplay(sh);
        }
    }

    /**
     * Only the NeuMediaPlayer takes a Surface; with the native or extended backend this call does
     * nothing.
     */
    public void setSurface(Surface surface) {
        if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setSurface(surface);
        }
    }

    /**
     * HTTP timeouts reach only the NeuMediaPlayer; the other branches deliberately do nothing.
     */
    public void setHttpTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setHttpTimeout(connectTimeout, readTimeout, writeTimeout);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Proxy settings, including the port kept as a String, are passed unchanged to the
     * NeuMediaPlayer only.
     */
    public void setHttpProxy(int proxyType, String host, String port) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setHttpProxy(proxyType, host, port);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Delegates with null headers, which in turn defaults the source type to HLS.
     */
    public void setDataSource(String dataSourceUrl) {
        setDataSource(dataSourceUrl, null);
    }

    /**
     * Any URL given without an explicit type is treated as HLS when it reaches the NeuMediaPlayer.
     */
    public void setDataSource(String dataSourceUrl, Map<String, String> headers) {
        setDataSource(dataSourceUrl, SourceType.HLS, headers);
    }

    /**
     * The native player ignores the type and headers. Its setDataSource exceptions are logged and
     * reported to the error listener as category 4, code 1. The extended backend
     * receives nothing here.
     */
    public void setDataSource(String dataSourceUrl, SourceType type, Map<String, String> headers) {
        if (mNativePlayer != null) {
            try {
                mNativePlayer.setDataSource(dataSourceUrl);
            } catch (Exception e) {
                NLog.exception(e);
                e.printStackTrace();
                if (mErrorListener != null) {
                    mErrorListener.onError(mNeuPlayer, 4, 1, "Unknown error.");
                }
            }
        } else if (mNeuMediaPlayer != null) {
            // The NeuMediaPlayer gets the type and headers unchanged, and any exception it throws
            // reaches the caller, unlike the native branch.
            mNeuMediaPlayer.setDataSource(dataSourceUrl, type, headers);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * External subtitle streams are supported only by the NeuMediaPlayer backend.
     */
    public void addSubtitleStream(String uri, String language, String name) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.addSubtitleStream(uri, language, name);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Key data is handed only to the NeuMediaPlayer; the native and extended backends ignore it.
     */
    public void setKeyData(DataType.KeyData keyData) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setKeyData(keyData);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * The extended backend has no screen-on control, so only the native and NeuMediaPlayer
     * backends receive the flag.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mNativePlayer != null) {
            mNativePlayer.setScreenOnWhilePlaying(screenOn);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setScreenOnWhilePlaying(screenOn);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Forwarded only to the NeuMediaPlayer; the other backends ignore the flag.
     */
    public void setHandleRender(boolean renderHandler) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setHandleRender(renderHandler);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Precise seeking is configurable only on the NeuMediaPlayer; the native and extended backends
     * keep their own seek behaviour.
     */
    public void setPreciseSeek(boolean preciseSeek) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setPreciseSeek(preciseSeek);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Installs adapter listeners on whichever backend exists and only then starts asynchronous
     * preparation, so no early callback fires before its adapter is attached. Each adapter swaps
     * the backend's player argument for mNeuPlayer. With no backend the call does nothing and no
     * prepared event ever arrives.
     */
    public void prepareAsync() {
        if (mNativePlayer != null) {
            try {
                // The whole native setup sits in one try, so an exception from attaching listeners
                // or from prepareAsync (for example when no data source was set) becomes a
                // category 4, code 1 error instead of propagating.
                mNativePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // The flag is set before the caller is notified, so queries made inside
                        // onPrepared, such as getVideoWidth or getDuration, already return real
                        // values instead of 0.
                        mIsPrepared = true;
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(mNeuPlayer);
                        }
                    }
                });

                mNativePlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer player, int percent) {
                        // For the native backend getPlayerInfo returns mPlayerInfo, so this write
                        // is how callers see the latest buffering percent there.
                        mPlayerInfo.bufferingPercent = percent;
                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                        }
                    }
                });

                mNativePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        NLog.log(1, "EOS.");
                        // stop runs before the caller's completion listener, so inside it
                        // isPlaying is false, size and duration read 0 and the display is already
                        // detached; playing again needs a new prepare.
                        UniformPlayer.this.stop();

                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion(mNeuPlayer);
                        }
                    }
                });

                mNativePlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                        if (mVideoSizeChangedListener != null) {
                            mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                        }
                    }
                });

                mNativePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer player) {
                        if (mSeekCompletedListener != null) {
                            mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                        }
                    }
                });

                // Only extra is mapped, while what is ignored, and the category is always 4. The
                // codes here differ from the native player's own constants, so callers see one
                // code scheme across backends.
                mNativePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        if (mErrorListener != null) {
                            // map the MediaPlayer extra code to an error code and message
                            int code = 1;
                            String message = "Unknown error.";
                            // Worked example: extra == MEDIA_ERROR_TIMED_OUT gives code 8 with the
                            // timeout message; an extra that matches none of the four checks, such
                            // as 0, keeps code 1 and "Unknown error.".
                            if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                                code = 6;
                                message = "File or network related operation errors.";
                            } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                                code = 8;
                                message = "Some operation takes too long to complete.";
                            } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                                code = 7;
                                message = "The media framework does not support the feature.";
                            } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                                code = 17;
                                message = "Bitstream is not conforming to the related coding standard or file spec.";
                            }

                            mErrorListener.onError(
                                    mNeuPlayer,
                                    4,
                                    code,
                                    message
                            );
                        }

                        // Returning false tells MediaPlayer the error was not handled, and
                        // MediaPlayer then calls its completion listener, so the adapter above
                        // also runs stop and notifies mCompletionListener after the error.
                        return false;
                    }
                });

                mNativePlayer.prepareAsync();
            } catch (Exception e) {
                NLog.exception(e);
                e.printStackTrace();
                if (mErrorListener != null) {
                    mErrorListener.onError(mNeuPlayer, 4, 1, "Unknown error.");
                }
            }
        } else if (mNeuMediaPlayer != null) {
            // Unlike the native branch, this setup has no try, so exceptions from the
            // NeuMediaPlayer propagate to the caller of prepareAsync.
            mNeuMediaPlayer.setOnPreparedListener(new NeuMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(NeuMediaPlayer player) {
                    mIsPrepared = true;
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnBufferingUpdateListener(new NeuMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(NeuMediaPlayer player, int percent) {
                    mPlayerInfo.bufferingPercent = percent;
                    if (mBufferingUpdateListener != null) {
                        mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                    }
                }
            });

            mNeuMediaPlayer.setOnCompletionListener(new NeuMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(NeuMediaPlayer player) {
                    NLog.log(1, "EOS.");
                    UniformPlayer.this.stop();

                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnVideoSizeChangedListener(new NeuMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(NeuMediaPlayer player, int width, int height) {
                    if (mVideoSizeChangedListener != null) {
                        mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                    }
                }
            });

            mNeuMediaPlayer.setOnSeekCompleteListener(new NeuMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(NeuMediaPlayer player, long position) {
                    if (mSeekCompletedListener != null) {
                        mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnBitrateChangedListener(new NeuMediaPlayer.OnBitrateChangedListener() {
                @Override
                public void onBitrateChanged(NeuMediaPlayer player, int bitrate) {
                    if (mBitrateChangedListener != null) {
                        mBitrateChangedListener.onBitrateChanged(mNeuPlayer, bitrate);
                    }
                }
            });

            // The range object from the backend is passed on as it is, so the caller receives the
            // same instance the NeuMediaPlayer reported.
            mNeuMediaPlayer.setOnSeekRangeChangedListener(new NeuMediaPlayer.OnSeekRangeChangedListener() {
                @Override
                public void onSeekRangeChanged(NeuMediaPlayer player, SeekRange range) {
                    if (mSeekRangeChangedListener != null) {
                        mSeekRangeChangedListener.onSeekRangeChanged(mNeuPlayer, range);
                    }
                }
            });

            // Both overloads are implemented, one with an int and a boolean channel argument and
            // one with a single boolean, and each is forwarded to the matching overload of the
            // caller's listener.
            mNeuMediaPlayer.setOnClosedCaptionDetectedListener(new NeuMediaPlayer.OnClosedCaptionDetectedListener() {
                @Override
                public void onClosedCaptionDetected(NeuMediaPlayer player, int channel1, boolean channel2) {
                    if (mClosedCaptionDetectedListener != null) {
                        mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, channel1, channel2);
                    }
                }

                @Override
                public void onClosedCaptionDetected(NeuMediaPlayer player, boolean channel) {
                    if (mClosedCaptionDetectedListener != null) {
                        mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, channel);
                    }
                }
            });

            // Caption text and caption reset both go to the same caller listener, keeping the text
            // channel and timestamp as the backend gave them.
            mNeuMediaPlayer.setOnClosedCaptionTextListener(new NeuMediaPlayer.OnClosedCaptionTextListener() {
                @Override
                public void onClosedCaptionText(NeuMediaPlayer player, int channel, long timeStamp, String text) {
                    if (mClosedCaptionTextListener != null) {
                        mClosedCaptionTextListener.onClosedCaptionText(mNeuPlayer, channel, timeStamp, text);
                    }
                }

                @Override
                public void onClosedCaptionReset(NeuMediaPlayer player) {
                    if (mClosedCaptionTextListener != null) {
                        mClosedCaptionTextListener.onClosedCaptionReset(mNeuPlayer);
                    }
                }
            });

            mNeuMediaPlayer.setOnID3DataStreamListener(new NeuMediaPlayer.OnID3DataStreamListener() {
                @Override
                public void onID3DataStream(NeuMediaPlayer player, long position, long averageTimeInMicroSecond,
                                            byte[] data, int bufferSize) {
                    if (mID3DataStreamListener != null) {
                        mID3DataStreamListener.onID3DataStream(mNeuPlayer, position, averageTimeInMicroSecond,
                                data, bufferSize);
                    }
                }
            });

            mNeuMediaPlayer.setOnBufferTimeListener(new NeuMediaPlayer.OnBufferTimeListener() {
                @Override
                public void onBufferTime(NeuMediaPlayer player, long duration) {
                    if (mBufferTimeListener != null) {
                        mBufferTimeListener.onBufferTime(mNeuPlayer, duration);
                    }
                }
            });

            mNeuMediaPlayer.setSubtitleStreamDataListener(new NeuMediaPlayer.OnSubtitleStreamDataListener() {
                @Override
                public void onSubtitleStreamData(NeuMediaPlayer player, int subStreamIndex,
                                                 int frameType, long startTimeInMillisecond,
                                                 long endTimeInMillisecond, int left, int top, int width, int height,
                                                 byte[] data, int bufferSize) {
                    if (mSubtitleStreamDataListener != null) {
                        mSubtitleStreamDataListener.onSubtitleStreamData(mNeuPlayer, subStreamIndex,
                                frameType, startTimeInMillisecond, endTimeInMillisecond, left, top, width, height,
                                data, bufferSize);
                    }
                }
            });

            // This adapter implements the NeuPlayer interface directly, and the tag is forwarded
            // with no player argument because that interface has none.
            mNeuMediaPlayer.setOnUnKnownTagListener(new NeuPlayer.OnUnKnownTagListener() {
                @Override
                public void onUnknownTag(DataType.UnKnownTag tag) {
                    if (mUnKnownTagListener != null) {
                        mUnKnownTagListener.onUnknownTag(tag);
                    }
                }
            });

            mNeuMediaPlayer.setOnCodecInformationListener(new NeuMediaPlayer.OnCodecInformationListener() {
                @Override
                public void onCodecInformationReady(NeuMediaPlayer player) {
                    if (mCodecInformationListener != null) {
                        mCodecInformationListener.onCodecInformationReady(mNeuPlayer);
                    }
                }
            });

            // Category, code and message pass through unmodified, unlike the native adapter, which
            // remaps codes; download errors go to the same caller listener through its separate
            // onDownloadError method.
            mNeuMediaPlayer.setOnErrorListener(new NeuMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(NeuMediaPlayer player, int category, int code, String message) {
                    if (mErrorListener != null) {
                        mErrorListener.onError(mNeuPlayer, category, code, message);
                    }

                    return false;
                }

                @Override
                public boolean onDownloadError(NeuMediaPlayer player, DataType.DownloadError downloadError) {
                    if (mErrorListener != null) {
                        mErrorListener.onDownloadError(mNeuPlayer, downloadError);
                    }

                    return false;
                }

            });

            // Frame and sample arrays are passed through as the backend supplied them, together
            // with timestamp, size, pitch, channels and sample rate.
            mNeuMediaPlayer.setOnRenderListener(new NeuMediaPlayer.OnRenderListener() {
                @Override
                public void onVideoRender(NeuMediaPlayer player, long timestamp, int width, int height, int pitch, int[] data) {
                    if (mRenderListener != null) {
                        mRenderListener.onVideoRender(mNeuPlayer, timestamp, width, height, pitch, data);
                    }
                }

                @Override
                public void onAudioRender(NeuMediaPlayer player, long timestamp, int channels, int sampleRate, byte[] data) {
                    if (mRenderListener != null) {
                        mRenderListener.onAudioRender(mNeuPlayer, timestamp, channels, sampleRate, data);
                    }
                }
            });

            mNeuMediaPlayer.prepareAsync();
        } else if (mAbstractPlayer != null) {
            // The extended backend gets adapters only for prepared, size, buffering, completion,
            // seek, error and buffering-status events, so the bitrate, caption, ID3, subtitle and
            // render listeners never fire with it.
            mAbstractPlayer.setOnPreparedListener(new AbstractPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(AbstractPlayer player) {
                    mIsPrepared = true;
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared(mNeuPlayer);
                    }
                }
            });

            mAbstractPlayer.setOnVideoSizeChangedListener(new AbstractPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(AbstractPlayer player, int width, int height) {
                    if (mVideoSizeChangedListener != null) {
                        mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                    }
                }
            });

            mAbstractPlayer.setOnBufferingUpdateListener(new AbstractPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(AbstractPlayer player, int percent) {
                    // For the extended backend getPlayerInfo also returns mPlayerInfo, so this
                    // keeps its buffering percent readable there.
                    mPlayerInfo.bufferingPercent = percent;
                    if (mBufferingUpdateListener != null) {
                        mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                    }
                }
            });

            mAbstractPlayer.setOnCompletionListener(new AbstractPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(AbstractPlayer player) {
                    NLog.log(1, "EOS.");
                    // Same order as the other backends: playback is stopped and mIsPrepared
                    // cleared before the caller is told the stream ended.
                    UniformPlayer.this.stop();

                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mNeuPlayer);
                    }
                }
            });

            mAbstractPlayer.setOnSeekCompletedListener(new AbstractPlayer.OnSeekCompletedListener() {
                @Override
                public void onSeekCompleted(AbstractPlayer player) {
                    if (mSeekCompletedListener != null) {
                        mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                    }
                }
            });

            // This error callback returns nothing, so no handled result goes back to the extended
            // backend.
            mAbstractPlayer.setOnErrorListener(new AbstractPlayer.OnErrorListener() {
                @Override
                public void onError(AbstractPlayer player, int errorCategory, int errorCode, String message) {
                    if (mErrorListener != null) {
                        mErrorListener.onError(mNeuPlayer, errorCategory, errorCode, message);
                    }
                }
            });

            mAbstractPlayer.setOnBufferingStatusListener(new AbstractPlayer.OnBufferingStatusListener() {
                @Override
                public void onBufferingStatus(AbstractPlayer player, boolean status) {
                    if (mBufferingStatusListener != null) {
                        mBufferingStatusListener.onBufferingStatus(mNeuPlayer, status);
                    }
                }
            });

            mAbstractPlayer.prepareAsync();
        }
    }

    /**
     * Not gated by mIsPrepared, unlike the size and duration queries, so the backend answers even
     * before preparation; the native int position is widened to long, and -1 means no backend
     * exists.
     */
    public long getCurrentPosition() {
        return mNativePlayer != null
                ? mNativePlayer.getCurrentPosition()
                : mNeuMediaPlayer != null
                ? mNeuMediaPlayer.getCurrentPosition()
                : mAbstractPlayer != null
                ? mAbstractPlayer.getCurrentPosition()
                : -1L;
    }

    /**
     * Returns 0 until the prepared callback has fired; the NeuMediaPlayer reports height through a
     * size object rather than a dedicated getter.
     */
    public int getVideoHeight() {
        int videoHeight = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                videoHeight = mNativePlayer.getVideoHeight();
            } else if (mNeuMediaPlayer != null) {
                videoHeight = mNeuMediaPlayer.getVideoSize().height;
            } else if (mAbstractPlayer != null) {
                videoHeight = mAbstractPlayer.getVideoHeight();
            }
        }

        return videoHeight;
    }

    /**
     * Same rule as getVideoHeight: 0 before preparation or after stop, otherwise the backend's
     * width.
     */
    public int getVideoWidth() {
        int videoWidth = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                videoWidth = mNativePlayer.getVideoWidth();
            } else if (mNeuMediaPlayer != null) {
                videoWidth = mNeuMediaPlayer.getVideoSize().width;
            } else if (mAbstractPlayer != null) {
                videoWidth = mAbstractPlayer.getVideoWidth();
            }
        }

        return videoWidth;
    }

    /**
     * The native backend has no live flag, so a duration of -1, which MediaPlayer reports when the
     * duration is unknown, is taken to mean live; before preparation the result is always false.
     */
    public boolean isLive() {
        boolean isLive = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                if (mNativePlayer.getDuration() == -1) {
                    isLive = true;
                }
            } else if (mNeuMediaPlayer != null) {
                isLive = mNeuMediaPlayer.isLive();
            } else if (mAbstractPlayer != null) {
                isLive = mAbstractPlayer.isLive();
            }
        }

        return isLive;
    }

    /**
     * Multi-bitrate status comes only from the NeuMediaPlayer; the other backends report false.
     */
    public boolean isMbr() {
        boolean isMbr = false;

        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            isMbr = mNeuMediaPlayer.isMbr();
        } else if (mAbstractPlayer != null) {

        }

        return isMbr;
    }

    /**
     * Key redirect data is passed on only to the NeuMediaPlayer.
     */
    public void setKeyRedirect(String acEntry, byte[] aesIv) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setKeyRedirect(acEntry, aesIv);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * No mIsPrepared check here, so calling start too early is left to the backend's own state
     * handling.
     */
    public void start() {
        if (mNativePlayer != null) {
            mNativePlayer.start();
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.start();
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.start();
        }
    }

    /**
     * Each backend is stopped and then has its display detached, in that order. The flag is
     * cleared even with no backend. The completion adapters also call this, so stop runs
     * automatically at end of stream.
     */
    public void stop() {
        if (mNativePlayer != null) {
            mNativePlayer.stop();
            mNativePlayer.setDisplay(null);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.stop();
            mNeuMediaPlayer.setDisplay(null);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.stop();
            mAbstractPlayer.setDisplay(null);
        }

        mIsPrepared = false;
    }

    public void pause() {
        if (mNativePlayer != null) {
            mNativePlayer.pause();
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.pause();
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.pause();
        }
    }

    /**
     * false before preparation or after stop, regardless of what the backend itself would report.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                isPlaying = mNativePlayer.isPlaying();
            } else if (mNeuMediaPlayer != null) {
                isPlaying = mNeuMediaPlayer.isPlaying();
            } else if (mAbstractPlayer != null) {
                isPlaying = mAbstractPlayer.isPlaying();
            }
        }

        return isPlaying;
    }

    /**
     * Only the extended backend can report buffering; the native and NeuMediaPlayer branches are
     * left empty, so they always return false.
     */
    public boolean isBuffering() {
        boolean isBuffering = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) {

            } else if (mNeuMediaPlayer != null) {

            } else if (mAbstractPlayer != null) {
                isBuffering = mAbstractPlayer.isBuffering();
            }
        }

        return isBuffering;
    }

    /**
     * Releases and nulls only the active backend field; after this every method falls back to its
     * default until createPlayer is called again. Listener fields are kept, so a new backend picks
     * them up at its next prepareAsync.
     */
    public void release() {
        if (mNativePlayer != null) {
            mNativePlayer.release();
            mNativePlayer = null;
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.release();
            mNeuMediaPlayer = null;
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.release();
            mAbstractPlayer = null;
        }

        mIsPrepared = false;
    }

    /**
     * Left and right volumes are forwarded unchanged to whichever backend is active.
     */
    public void setVolume(float volumeL, float volumeR) {
        if (mNativePlayer != null) {
            mNativePlayer.setVolume(volumeL, volumeR);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setVolume(volumeL, volumeR);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.setVolume(volumeL, volumeR);
        }
    }

    /**
     * MediaPlayer takes an int in milliseconds, so the cast keeps the low 32 bits; for example
     * 2147483648 becomes -2147483648. The other backends take the long directly.
     */
    public void seekTo(long position) {
        if (mNativePlayer != null) {
            mNativePlayer.seekTo((int) position);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.seekTo(position);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.seekTo(position);
        }
    }

    /**
     * The NeuMediaPlayer is reported as supporting pre-seek without asking it, the extended
     * backend is asked, and the native backend and the no-backend case give false.
     */
    public boolean canPreSeek() {
        boolean isSupported = false;

        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            isSupported = true;
        } else if (mAbstractPlayer != null) {
            isSupported = mAbstractPlayer.canPreSeek();
        }

        return isSupported;
    }

    /**
     * 0 before preparation or after stop; with the native backend a live stream can yield -1,
     * which isLive relies on.
     */
    public long getDuration() {
        long duration = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) {
                duration = mNativePlayer.getDuration();
            } else if (mNeuMediaPlayer != null) {
                duration = mNeuMediaPlayer.getDuration();
            } else if (mAbstractPlayer != null) {
                duration = mAbstractPlayer.getDuration();
            }
        }

        return duration;
    }

    /**
     * Speed changes reach only the NeuMediaPlayer; the other backends keep normal speed.
     */
    public void setPlaybackSpeed(double playbackSpeed) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setPlaybackSpeed(playbackSpeed);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Backends without a speed control report 1.0, matching normal playback.
     */
    public double getPlaybackSpeed() {
        double playbackSpeed = 1.0;

        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            playbackSpeed = mNeuMediaPlayer.getPlaybackSpeed();
        } else if (mAbstractPlayer != null) {

        }

        return playbackSpeed;
    }

    /**
     * The native and extended backends share the one mSeekRange object, updated in place on each
     * call, so a range returned earlier changes too; a native duration of 90000 gives (0, 90000).
     * The NeuMediaPlayer returns its own range, and with no backend the last stored range,
     * initially (0, 0), comes back.
     */
    public SeekRange getSeekRange() {
        if (mNativePlayer != null) {
            mSeekRange.setSeekRange(0, mNativePlayer.getDuration());
        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getSeekRange();
        } else if (mAbstractPlayer != null) {
            mSeekRange.setSeekRange(0, mAbstractPlayer.getDuration());
        }

        return mSeekRange;
    }

    /**
     * Cookie handling applies only to the NeuMediaPlayer backend.
     */
    public void setCookieManager(int cookieType) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setCookieManager(cookieType);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Static, so it can run with no UniformPlayer or backend instance; it goes straight to
     * NeuMediaPlayer.
     */
    public static void releaseCookieManager(int cookieType) {
        NeuMediaPlayer.releaseCookieManager(cookieType);
    }

    /**
     * Minimum and maximum bandwidth are forwarded unchanged to the NeuMediaPlayer only.
     */
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * The starting bitrate can be set only on the NeuMediaPlayer backend.
     */
    public void setDefaultBitrate(int bitrate) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDefaultBitrate(bitrate);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Default audio and subtitle languages reach only the NeuMediaPlayer.
     */
    public void setDefaultLanguage(String audio, String subtitle) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.setDefaultLanguage(audio, subtitle);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Falls through to false for the native and extended backends and when no backend exists.
     */
    public boolean hasClosedCaption() {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.hasClosedCaption();
        } else if (mAbstractPlayer != null) {

        }

        return false;
    }

    public void selectClosedCaption(int channel) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.selectClosedCaption(channel);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Returns 0 when the backend has no caption support.
     */
    public int closedCaptionChannel() {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.closedCaptionChannel();
        } else if (mAbstractPlayer != null) {

        }

        return 0;
    }

    /**
     * Backends without bitrate lists get a new empty list, never null.
     */
    public List<IdBitrate> getBitrates() {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getBitrates();
        } else if (mAbstractPlayer != null) {

        }

        return new ArrayList<IdBitrate>();
    }

    /**
     * -1 stands for no bitrate selection when the backend cannot report one.
     */
    public int getBitrateId() {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getBitrateId();
        } else if (mAbstractPlayer != null) {

        }

        return -1;
    }

    /**
     * Bitrate switching is passed only to the NeuMediaPlayer; other backends ignore the id.
     */
    public void switchBitrate(int id) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.switchBitrate(id);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Backends without audio track lists get a new empty list, never null.
     */
    public List<IdLanguage> getAudioStreams() {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getAudioStreams();
        } else if (mAbstractPlayer != null) {

        }

        return new ArrayList<IdLanguage>();
    }

    /**
     * -1 stands for no audio stream selection when unsupported.
     */
    public int getAudioStreamId() {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getAudioStreamId();
        } else if (mAbstractPlayer != null) {

        }

        return -1;
    }

    /**
     * Audio stream switching is passed only to the NeuMediaPlayer.
     */
    public void switchAudioStream(int id) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.switchAudioStream(id);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * Backends without subtitle lists get a new empty list, never null.
     */
    public List<IdLanguage> getSubtitleStreams() {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getSubtitleStreams();
        } else if (mAbstractPlayer != null) {

        }

        return new ArrayList<IdLanguage>();
    }

    /**
     * -1 stands for no subtitle stream selection when unsupported.
     */
    public int getSubtitleStreamId() {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            return mNeuMediaPlayer.getSubtitleStreamId();
        } else if (mAbstractPlayer != null) {

        }

        return -1;
    }

    /**
     * Subtitle stream switching is passed only to the NeuMediaPlayer.
     */
    public void switchSubtitleStream(int id) {
        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.switchSubtitleStream(id);
        } else if (mAbstractPlayer != null) {

        }
    }

    /**
     * For the native and extended backends this returns the shared mPlayerInfo, filled with the
     * codec label from createPlayer and the buffering percent from the adapters.
     */
    public PlayerInfo getPlayerInfo() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getPlayerInfo() : mPlayerInfo;
    }

    /**
     * Frame capture exists only for the NeuMediaPlayer; the other backends return null.
     */
    public Bitmap getDisplayFrame() {
        return mNeuMediaPlayer != null ? mNeuMediaPlayer.getDisplayFrame() : null;
    }

    /**
     * The native and NeuMediaPlayer backends are assumed seekable without asking them, the
     * extended backend decides for itself, and with no backend the answer is false.
     */
    public boolean canSeek() {
        boolean canSeek = true;

        if (mNativePlayer != null) {

        } else if (mNeuMediaPlayer != null) {

        } else if (mAbstractPlayer != null) {
            canSeek = mAbstractPlayer.canSeek();
        } else {
            canSeek = false;
        }

        return canSeek;
    }

    /**
     * Checks only the extended field, ignoring the usual dispatch order, so flags come from any
     * stored AbstractPlayer and are 0 otherwise.
     */
    public int getExtendFlags() {
        int extendFlags = 0;

        if (mAbstractPlayer != null) {
            extendFlags = mAbstractPlayer.getExtendFlags();
        }

        return extendFlags;
    }
}
