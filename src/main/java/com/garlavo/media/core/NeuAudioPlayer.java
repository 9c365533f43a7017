/*
 * Plays PCM audio through an Android AudioTrack in stream mode, pulling sample bytes from a
 * listener and reporting playback position back to it. The constructor fixes the format, init()
 * builds the track, and play() starts two worker threads. One thread asks the listener for bytes
 * and writes them to the track, carrying any part the track did not accept into the next round.
 * The other polls the playback head and turns frames into positions. Both loops use the shared
 * mAudioTrack, so stop() calls stopAndWait on both threads before it flushes and releases the
 * track; a listener must be set before play(), since the writer loop calls it without a null
 * check.
 */
package com.garlavo.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * NeuAudioPlayer.java
 * <p/>
 * class for audio player.
 *
 */
public class NeuAudioPlayer {
    public static final String TAG = "NeuAudioPlayer";

    private AudioTrack mAudioTrack = null;

    private int mChannels = 2;
    private int mBitsPerSample = 16;
    private int mSampleRate = 44100;
    /**
     * Bytes per frame, set by init(): for example, 2 channels of 16-bit samples give 2 × 2 = 4.
     */
    private int mFrameSize = 0;
    /**
     * Track buffer size in bytes, four times the platform minimum: a 4096-byte minimum gives
     * 16384.
     */
    private int mBufferBytes = 0;
    private long mPlayedFrames = 0;
    /**
     * Grows by 2^31 frames each time the polled head position is found to wrap, so mPlayedFrames
     * keeps counting past the 32-bit range.
     */
    private long mWrapAroundFrames = 0;
    private long mCurrentPosition = 0;
    private long mNextPosition = 0;

    /**
     * A value of -1 marks the volume as not set, so init() leaves the track's default volume
     * alone.
     */
    private float mLeftVolume = -1.0f;
    private float mRightVolume = -1.0f;

    private OnNeuAudioPlayerListener mPlayerListener = null;

    public interface OnNeuAudioPlayerListener {
        /**
         * Fills the given 65536-byte array and returns how many bytes are valid; zero or less
         * means no data this round.
         */
        public int onNeuAudioPlayerReadAudioSample(byte[] audio_sample);

        public void onNeuAudioPlayerUpdatePosition(long currentPosition, long nextPosition);

        public void onAudioPlayerEOS();
    }

    public void setListener(OnNeuAudioPlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    private byte[] mSampleBuffer = new byte[65536];
    /**
     * Holds the tail of a chunk the track did not accept, waiting to be written first on the next
     * round.
     */
    private byte[] mRemainBuffer = new byte[65536];
    private boolean mEOS = false;

    /**
     * While this is true, every empty read in the writer loop calls onAudioPlayerEOS, so the
     * listener may be called repeatedly, about every 5 ms.
     */
    public void setSourceEOS(boolean bEOS) {
        mEOS = bEOS;
    }

    /**
     * A zero argument selects a default; a zero sample rate uses the device's native output rate
     * for the music stream.
     */
    public NeuAudioPlayer(int channels, int bitsPerSample, int sampleRate) {
        mChannels = ((channels == 0) ? 2 : channels);
        mBitsPerSample = ((bitsPerSample == 0) ? 16 : bitsPerSample);
        mSampleRate = ((sampleRate == 0) ? AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) : sampleRate);

        mWriteDataThread = null;
    }

    /**
     * Returns false and leaves no track when the AudioTrack constructor throws
     * IllegalArgumentException or the track is not initialized; a track that fails the state check
     * is released first.
     */
    public boolean init() {
        int format = (mBitsPerSample == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int config = (mChannels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

        int bufSize = AudioTrack.getMinBufferSize(mSampleRate, config, format);

        mFrameSize = mChannels * (mBitsPerSample / 8);
        mBufferBytes = bufSize * 4;

        mPlayedFrames = 0;
        mWrapAroundFrames = 0;
        mCurrentPosition = 0;
        mNextPosition = 0;

        mIsPlaying = false;
        mIsPaused = false;

        try {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, config, format, mBufferBytes, AudioTrack.MODE_STREAM);

            // A volume counts as set when it is at least about zero; if only one side was set,
            // both values are passed, the other still at -1.
            if (mLeftVolume >= -0.0001 || mRightVolume >= -0.0001)
                mAudioTrack.setStereoVolume(mLeftVolume, mRightVolume);
        } catch (IllegalArgumentException e) {
            mAudioTrack = null;
        }

        if (mAudioTrack != null) {
            if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }

        return (mAudioTrack != null);
    }

    public int getChannels() {
        return mChannels;
    }

    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getFrameSize() {
        return mFrameSize;
    }

    public int getBufferBytes() {
        return mBufferBytes;
    }

    /**
     * Before init() the values are only stored; afterwards they go straight to the track and are
     * not stored, so a later init() reapplies the older stored pair.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        if (mAudioTrack == null) {
            mLeftVolume = leftVolume;
            mRightVolume = rightVolume;
        } else {
            mAudioTrack.setStereoVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Returns the AudioTrack result, a byte count or a negative error code, or -1 when there is no
     * track.
     */
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        if (mAudioTrack == null) return -1;
        return mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
    }


    /**
     * Threads are created only when null, so resuming after pause() reuses the running threads and
     * just restarts the track.
     */
    public void play() {
        if (mAudioTrack != null && !mIsPlaying) {
            if (mWriteDataThread == null) {
                mWriteDataThread = new WriteDataThread(this);
                mWriteDataThread.start();
            }

            if (mUpdatePositionThread == null) {
                mUpdatePositionThread = new UpdatePositionThread(this);
                mUpdatePositionThread.start();
            }

            mAudioTrack.play();

            mIsPlaying = true;
            mIsPaused = false;
        }
    }

    public void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();

            mIsPlaying = false;
            mIsPaused = true;
        }
    }

    /**
     * The track is stopped before the threads are waited on, and the threads are stopped before
     * release, so neither loop uses a released track. mWrapAroundFrames and mNextPosition are
     * reset only by init().
     */
    public void stop() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }

        if (mWriteDataThread != null) {
            mWriteDataThread.stopAndWait();
            mWriteDataThread = null;
        }

        if (mUpdatePositionThread != null) {
            mUpdatePositionThread.stopAndWait();
            mUpdatePositionThread = null;
        }

        if (mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        mPlayedFrames = 0;
        mCurrentPosition = 0;

        mIsPlaying = false;
        mIsPaused = false;
        mEOS = false;

        NLog.d(TAG, "NeuAudioPlayer - stop.");
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isStopped() {
        return mAudioTrack == null;
    }

    /**
     * The rate is the sample rate times speed, truncated: 44100 × 1.5 gives 66150 Hz. A speed
     * equal to 1.0 sets the rate exactly, so a value like 0.9999999 does not truncate to 44099.
     * Returns -1 when there is no track.
     */
    public int setPlaybackSpeed(double speed) {
        int result = -1;

        if (mAudioTrack != null) {
            int playbackRate = (int) (mSampleRate * speed);

            if (Util.isDoubleEqual(speed, 1.0)) playbackRate = mSampleRate;

            result = mAudioTrack.setPlaybackRate(playbackRate);

            NLog.d(TAG, String.format("setPlaybackSpeed(%.3f, %dHz).", speed, playbackRate));
        }

        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    private class WriteDataThread extends ThreadEx {
        private NeuAudioPlayer mPlayer = null;

        public WriteDataThread(NeuAudioPlayer player) {
            mPlayer = player;

            setName("WriteData Thread");
            setPriority(Thread.MAX_PRIORITY);
        }

        public void run() {
            mPlayer.onWriteData();
        }
    }

    private class UpdatePositionThread extends ThreadEx {
        private NeuAudioPlayer mPlayer = null;

        public UpdatePositionThread(NeuAudioPlayer player) {
            mPlayer = player;

            setName("UpdatePosition Thread");
            setPriority(Thread.MAX_PRIORITY);
        }

        public void run() {
            mPlayer.onUpdatePosition();
        }
    }

    private WriteDataThread mWriteDataThread = null;
    private UpdatePositionThread mUpdatePositionThread = null;
    private boolean mIsPlaying = false;
    private boolean mIsPaused = false;

    /**
     * nSize carries bytes left over from the last write; a new read from the listener happens only
     * once it is zero.
     */
    public void onWriteData() {
        int nSize = 0;
        int nWrite = 0;
        int i = 0;
        boolean bSleep = false;

        while (mWriteDataThread.isRunning()) {
            // The loop sleeps 5 ms after each round unless a whole chunk was accepted.
            bSleep = true;

            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                if (nSize > 0) {
                    // Leftover bytes move to the front of mSampleBuffer so the write starts at
                    // offset 0.
                    System.arraycopy(mRemainBuffer, 0, mSampleBuffer, 0, nSize);
                    nWrite = nSize;
                    nSize = 0;
                } else {
                    nSize = mPlayerListener.onNeuAudioPlayerReadAudioSample(mSampleBuffer);

                    if (mEOS && nSize <= 0) mPlayerListener.onAudioPlayerEOS();

                    nWrite = nSize;
                }

                if (nWrite > 0) {
                    // Example: of 8192 bytes the track accepts 6000, so nSize becomes 2192 and
                    // bytes 6000 to 8191 are copied to mRemainBuffer for the next round.
                    i = write(mSampleBuffer, 0, nWrite);

                    if (i < 0) {
                        // On an error code the chunk is dropped rather than retried.
                        nSize = 0;

                        NLog.d(TAG, String.format("NeuAudioPlayer - failed, %d.", i));
                    } else if (i < nWrite) {
                        // keep the unwritten part for the next round
                        if (i >= 0) {
                            nSize = nWrite - i;
                            System.arraycopy(mSampleBuffer, i, mRemainBuffer, 0, nSize);
                        } else nSize = 0;

                        NLog.d(TAG, String.format("NeuAudioPlayer - remain : %d/%d.", i, nWrite));
                    } else if (i == nWrite) {
                        nSize = 0;
                        // A full write skips the sleep so the next chunk follows at once.
                        bSleep = false;
                    } else {
                        nSize = 0;

                        NLog.d(TAG, String.format("NeuAudioPlayer - exception, %d.", i));
                    }
                }
            }

            if (bSleep) Util.msleep(5);
        }

        NLog.d(TAG, "onWriteData - exit.");
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    private static final long INT32MAXVALUE = 2147483648L;

    /**
     * lLast starts at -1, so the first poll only records the head; a position is reported only
     * when the head has moved forward since the last poll.
     */
    public void onUpdatePosition() {
        long lCurrent = -1;
        long lLast = -1;

        while (mUpdatePositionThread.isRunning()) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                lCurrent = mAudioTrack.getPlaybackHeadPosition();

                if (Util.IsInt32WrapAround(lCurrent, lLast)) {
                    mWrapAroundFrames += INT32MAXVALUE;

                    NLog.d(TAG, "getPlaybackHeadPosition wrap around!");
                }

                if (lLast >= 0) {
                    if (lCurrent > lLast) {
                        // Example: after one wrap, a head of 1000 gives 2147483648 + 1000 =
                        // 2147484648 played frames.
                        mPlayedFrames = mWrapAroundFrames + lCurrent;

                        mCurrentPosition = Util.ConvertFrame2Time(mPlayedFrames, mSampleRate);
                        // The next position is 1024 frames ahead, about 23 ms at 44100 Hz.
                        mNextPosition = Util.ConvertFrame2Time(mPlayedFrames + 1024, mSampleRate);

                        if (mPlayerListener != null) {
                            mPlayerListener.onNeuAudioPlayerUpdatePosition(mCurrentPosition, mNextPosition);
                        }
                    }
                }

                lLast = lCurrent;
            }

            // Polls every 2 ms, including while paused or stopped.
            Util.msleep(2);
        }

        NLog.d(TAG, "onUpdatePosition - exit.");
    }
}
