/*
 * One decode thread pulls samples from a queue filled by pushStreamSample, asking the listener for
 * more when the queue is empty. It starts the decoder at the first key frame of a known codec,
 * feeds it, and renders each decoded frame once the listener's playing position reaches that
 * frame's timestamp. The queue is shared between the pushing thread and the decode thread under
 * its own lock. play and pause only flip a flag that the loop polls, while stop ends the thread,
 * stops the decoder and empties the queue.
 */
package com.garlavo.media.core;

import android.view.Surface;

import java.util.LinkedList;

/**
 * NeuVideoPlayer.java
 * <p/>
 * class for video player: decodes the pushed video samples with NeuVideoDecoder onto the surface,
 * in step with the playing position (microseconds) the listener reports.
 */
public class NeuVideoPlayer {
    public static final String TAG = "NeuVideoPlayer";

    // A frame later than this is dropped; one due further ahead than MAX_WAIT is shown at once.
    private static final long LATE_US = 100000;
    private static final long MAX_WAIT_US = 1000000;

    public interface OnNeuVideoPlayerListener {
        int onNeuVideoPlayerReadVideoSample(int milliseconds);

        long onNeuVideoPlayerGetPlayingPosition();

        void onNeuVideoPlayerVideoSizeChanged(int width, int height);

        void onNeuVideoPlayerFirstFrameDisplayed();

        void onNeuVideoPlayerError(int errorCode, String errorDetail);

        void onVideoPlayerEOS();
    }

    private final NeuVideoDecoder mDecoder = new NeuVideoDecoder();
    private final LinkedList<DataType.StreamSample> mSamples = new LinkedList<>();
    private OnNeuVideoPlayerListener mPlayerListener = null;
    private Surface mSurface = null;
    private DecodeThread mDecodeThread = null;

    /**
     * Read by the decode thread on every pass, and volatile so that pause and stop called from
     * another thread are seen without a lock.
     */
    private volatile boolean mIsPlaying = false;
    private volatile boolean mEOS = false;
    private boolean mDecoderStarted = false;
    private boolean mFirstFrameDisplayed = false;
    private boolean mEOSPosted = false;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mDisplayFrameCount = 0;
    private int mDropFrameCount = 0;

    public NeuVideoPlayer() {
    }

    public void setListener(OnNeuVideoPlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setSourceEOS(boolean bEOS) {
        mEOS = bEOS;
    }

    /**
     * The decoder itself starts with the first key frame, which tells the codec and the size.
     */
    public boolean init() {
        // Stops any previous run first, so init can be called again to restart from a clean state;
        // the result tells whether the surface can be drawn on.
        stop();
        mFirstFrameDisplayed = false;
        mEOSPosted = false;
        mWidth = 0;
        mHeight = 0;
        mDisplayFrameCount = 0;
        mDropFrameCount = 0;
        return mSurface != null && mSurface.isValid();
    }

    public void play() {
        mIsPlaying = true;
        // A paused thread is kept and reused; a new one is made only after stop has cleared the
        // old one.
        if (mDecodeThread == null) {
            mDecodeThread = new DecodeThread();
            mDecodeThread.start();
        }
    }

    public void pause() {
        mIsPlaying = false;
    }

    public void stop() {
        mIsPlaying = false;
        if (mDecodeThread != null) {
            // The thread is ended before the decoder is stopped, so the loop never uses a stopped
            // decoder.
            mDecodeThread.stopAndWait();
            mDecodeThread = null;
        }
        mDecoder.stop();
        mDecoderStarted = false;
        // Clearing the end flag and the queue lets the next session start without stale samples or
        // an early end.
        mEOS = false;
        synchronized (mSamples) {
            mSamples.clear();
        }
    }

    public int getDisplayFrameCount() {
        return mDisplayFrameCount;
    }

    public int getDropFrameCount() {
        return mDropFrameCount;
    }

    public void pushStreamSample(int trackId, int codecId, long pts, long dts, int width, int height,
                                 boolean keyFrame, byte[] data, int dataLen) {
        DataType.StreamSample sample = new DataType.StreamSample();
        sample.codec = codecId;
        sample.pts = pts;
        sample.dts = dts;
        sample.width = width;
        sample.height = height;
        sample.isKey = keyFrame;
        sample.size = dataLen;
        // The sample owns a copy of the first dataLen bytes, so the caller's buffer may change
        // once this returns.
        sample.data = new byte[dataLen];
        System.arraycopy(data, 0, sample.data, 0, dataLen);
        synchronized (mSamples) {
            mSamples.add(sample);
        }
    }

    private static String mimeOf(int codec) {
        switch (codec) {
            case DataType.CODEC_H264:
                return "video/avc";
            case DataType.CODEC_HEVC:
                return "video/hevc";
            case DataType.CODEC_VP8:
                return "video/x-vnd.on2.vp8";
        }
        return null;
    }

    private void onDecode() {
        while (mDecodeThread.isRunning()) {
            if (!mIsPlaying) {
                Util.msleep(5);
                continue;
            }

            DataType.StreamSample sample;
            synchronized (mSamples) {
                // Peek rather than poll: the sample stays queued until the decoder accepts it, so
                // a sample the decoder refuses is retried on the next pass.
                sample = mSamples.peek();
            }
            // Once the source has ended, no more samples are requested and the loop only drains
            // the decoder.
            if (sample == null && !mEOS) {
                // The source answers by pushing samples through pushStreamSample.
                mPlayerListener.onNeuVideoPlayerReadVideoSample(10);
                synchronized (mSamples) {
                    sample = mSamples.peek();
                }
            }

            if (sample != null) {
                if (!mDecoderStarted) {
                    String mime = mimeOf(sample.codec);
                    if (mime == null || !sample.isKey) {
                        // Decoding can only begin at a key frame of a known codec.
                        synchronized (mSamples) {
                            mSamples.poll();
                        }
                        continue;
                    }
                    // On failure playback halts but the thread keeps idling. The key frame stays
                    // queued, so the next play retries the start with the same frame.
                    if (!mDecoder.start(mime, sample.width, sample.height, mSurface)) {
                        mIsPlaying = false;
                        mPlayerListener.onNeuVideoPlayerError(23, "Video decoder start failed: " + mime);
                        continue;
                    }
                    mDecoderStarted = true;
                }
                // A negative result means the decoder did not take the sample, so it stays at the
                // head of the queue.
                if (mDecoder.write(sample.pts, sample.data, sample.size) >= 0) {
                    synchronized (mSamples) {
                        mSamples.poll();
                    }
                }
            } else if (mEOS && mDecoderStarted) {
                // Signals end of input on every pass that finds the queue empty after the source
                // has ended.
                mDecoder.writeEnd();
            }

            // Each pass tries to take one decoded frame; until the decoder has started, the loop
            // sleeps 5 ms instead of spinning.
            if (mDecoderStarted) {
                render(mDecoder.read());
            } else {
                Util.msleep(5);
            }
        }
    }

    private void render(int index) {
        int width = mDecoder.getVideoWidth();
        int height = mDecoder.getVideoHeight();
        // The size is reported only when the decoder knows a positive size that differs from the
        // last one. init sets the last size to 0, so the first known size is always reported.
        if (width > 0 && height > 0 && (width != mWidth || height != mHeight)) {
            mWidth = width;
            mHeight = height;
            mPlayerListener.onNeuVideoPlayerVideoSizeChanged(width, height);
        }

        if (index >= 0) {
            long timestamp = mDecoder.getTimestamp();
            // A positive ahead means the frame is early; both the frame timestamp and the playing
            // position are in microseconds.
            long ahead = timestamp - mPlayerListener.onNeuVideoPlayerGetPlayingPosition();
            while (ahead > 0 && ahead < MAX_WAIT_US && mIsPlaying && mDecodeThread.isRunning()) {
                // Sleeps in slices of 1 to 10 ms, re-reading the position each time so that a
                // pause or stop breaks the wait; 35,000 us ahead sleeps 10 ms, and 2,500 us sleeps
                // 2 ms.
                Util.msleep((int) Math.max(1, Math.min(ahead / 1000, 10)));
                ahead = timestamp - mPlayerListener.onNeuVideoPlayerGetPlayingPosition();
            }
            // A frame more than 100 ms late is released unshown and counted as dropped, so
            // -150,000 drops while -50,000 is shown. A frame 1 s or more early skips the wait and
            // is shown at once.
            if (ahead < -LATE_US) {
                mDecoder.render(index, false);
                mDropFrameCount++;
            } else {
                mDecoder.render(index, true);
                mDisplayFrameCount++;
                if (!mFirstFrameDisplayed) {
                    mFirstFrameDisplayed = true;
                    mPlayerListener.onNeuVideoPlayerFirstFrameDisplayed();
                }
            }
        }

        // The end is reported only once per init, as soon as the decoder says it has ended.
        if (mDecoder.isEnd() && !mEOSPosted) {
            mEOSPosted = true;
            mPlayerListener.onVideoPlayerEOS();
        }
    }

    private class DecodeThread extends ThreadEx {
        public DecodeThread() {
            setName("VideoDecode Thread");
        }

        public void run() {
            onDecode();
        }
    }
}
