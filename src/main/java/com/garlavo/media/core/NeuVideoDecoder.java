/*
 * Runs an Android MediaCodec video decoder that renders to a Surface, driven synchronously by a
 * caller that alternates write() and read(). Codec-specific data given to the three setters is put
 * into the format by start(). write() queues compressed samples with timestamps made relative to
 * the first one, and read() dequeues decoded buffers, restores absolute timestamps, records format
 * changes and detects the end of the stream. Each index from read() goes to render() to be shown
 * or dropped; writeEnd() signals the end of input, and stop() releases the codec and resets the
 * counters.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * NeuVideoDecoder.java
 * <p/>
 * class for video decoder.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NeuVideoDecoder {
    public static final String TAG = "NeuVideoDecoder";

    /**
     * After writeEnd(), read() marks the stream ended once it has been called this many times
     * without seeing an end-of-stream buffer; each call waits up to 1 ms.
     */
    public static final int RETRY_COUNT = 100;  // 100 times of dequeueOutputBuffer.

    private MediaCodec mCodec = null;
    private MediaFormat mMediaFormat = null;

    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Stays -1 until the first sample is written; that sample's timestamp becomes the zero point
     * for the codec.
     */
    private long mBaseTimestamp = -1;
    private long mTimestamp = 0;
    private long mWriteCount = 0;
    private long mReadCount = 0;

    private boolean mIsWriteEnd = false;
    private boolean mIsEnd = false;

    private int mRetryCount = 0;

    public NeuVideoDecoder() {
    }

    // image csd
    private byte[] mVPS = null;
    private byte[] mCSD0 = null;
    private byte[] mCSD1 = null;

    /**
     * Copies count bytes from offset, so the caller may reuse its array; null clears the stored
     * data.
     */
    public void setVPS(byte[] data, int offset, int count) {
        if (data != null) {
            mVPS = new byte[count];
            System.arraycopy(data, offset, mVPS, 0, count);
        } else mVPS = null;
    }

    public void setCSD0(byte[] data, int offset, int count) {
        if (data != null) {
            mCSD0 = new byte[count];
            System.arraycopy(data, offset, mCSD0, 0, count);
        } else mCSD0 = null;
    }

    public void setCSD1(byte[] data, int offset, int count) {
        if (data != null) {
            mCSD1 = new byte[count];
            System.arraycopy(data, offset, mCSD1, 0, count);
        } else mCSD1 = null;
    }

    /**
     * Resets all counters and end flags, then creates and starts the codec; any exception leaves
     * mCodec null and the result false.
     */
    public boolean start(String mime, int width, int height, Surface surface) {
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;

        mIsWriteEnd = false;
        mIsEnd = false;

        mRetryCount = 0;

        try {
            mCodec = MediaCodec.createDecoderByType(mime);

            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);

            // Without a VPS, CSD0 and CSD1 are passed as csd-0 and csd-1 respectively.
            if (mVPS == null) {
                if (mCSD0 != null) format.setByteBuffer("csd-0", ByteBuffer.wrap(mCSD0));
                if (mCSD1 != null) format.setByteBuffer("csd-1", ByteBuffer.wrap(mCSD1));
            } else {
                // VPS, CSD0 and CSD1 are joined into a single csd-0
                byte[] csd = new byte[mVPS.length + mCSD0.length + mCSD1.length];

                // Layout is VPS, CSD0, CSD1 back to back: lengths 24, 40 and 8 give 72 bytes, with
                // CSD0 at offset 24 and CSD1 at 64.
                int offset = 0;

                System.arraycopy(mVPS, 0, csd, offset, mVPS.length);
                offset += mVPS.length;
                System.arraycopy(mCSD0, 0, csd, offset, mCSD0.length);
                offset += mCSD0.length;
                System.arraycopy(mCSD1, 0, csd, offset, mCSD1.length);

                format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
            }

            mCodec.configure(format, surface, null, 0);
            mCodec.start();
        } catch (Exception e) {
            e.printStackTrace();

            mCodec = null;
        }

        return (mCodec != null);
    }

    /**
     * stop() and release() are wrapped separately so a failure in one still runs the other.
     * mRetryCount and mMediaFormat are not reset here; start() resets mRetryCount.
     */
    public void stop() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
            }

            try {
                mCodec.release();
            } catch (Exception e) {
            }

            mCodec = null;
        }

        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;

        mIsWriteEnd = false;
        mIsEnd = false;

        Log.d(TAG, "stop");
    }

    protected int dequeueInputBuffer() {
        int index = -1;

        try {
            // Waits up to 1000 microseconds; on timeout or exception the result stays negative.
            index = mCodec.dequeueInputBuffer(1000);
        } catch (Exception e) {
        }

        return index;
    }

    /**
     * Returns the input buffer index used, or a negative value when none was free. Null data or a
     * size of zero or less queues end of stream instead. Example: timestamps 5000000 then 5033333
     * are queued as 0 and 33333.
     */
    public int write(long timestamp, byte[] data, int size) {
        int index = -1;

        if (mCodec != null) {
            index = dequeueInputBuffer();

            if (index >= 0) {
                if (data != null && size > 0) {
                    try {
                        ByteBuffer buffer = mCodec.getInputBuffers()[index];
                        buffer.clear();
                        buffer.put(data, 0, size);

                        if (mBaseTimestamp == -1)
                            mBaseTimestamp = timestamp;

                        mCodec.queueInputBuffer(index, 0, size, timestamp - mBaseTimestamp, 0);

                        if (mWriteCount <= 0) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Hand the dequeued buffer back to the codec empty.
                        try {
                            mCodec.queueInputBuffer(index, 0, 0, 0L, 0);
                        } catch (Exception e2) {
                        }

                        // The sample is dropped and not counted.
                        return index;
                    }

                    // Counted only once queued, so read() and writeEnd() may treat this
                    // buffer as written.
                    mWriteCount++;
                } else {
                    // The end-of-stream buffer is not counted in mWriteCount.
                    mCodec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }
        }

        return index;
    }

    /**
     * Acts once and only after at least one sample was queued. If no input buffer is free the flag
     * still stays set, so end of stream is not queued again and read() later ends the stream
     * through the retry count.
     */
    public int writeEnd() {
        int index = -1;

        if (mWriteCount > 0 && !mIsWriteEnd) {
            mIsWriteEnd = true;
            mRetryCount = 0;

            index = write(-1, null, 0);
        }

        return index;
    }

    public boolean isEnd() {
        return mIsEnd;
    }

    /**
     * Uses the crop rectangle when present: crop-left 0 and crop-right 1919 give 1920. Stays 0
     * until read() has seen a format change.
     */
    public int getVideoWidth() {
        int width = 0;

        if (mMediaFormat != null) {
            if (mMediaFormat.containsKey("crop-right") && mMediaFormat.containsKey("crop-left")) {
                width = mMediaFormat.getInteger("crop-right") - mMediaFormat.getInteger("crop-left") + 1;
            } else if (mMediaFormat.containsKey("width")) {
                width = mMediaFormat.getInteger("width");
            }
        }

        return width;
    }

    public int getVideoHeight() {
        int height = 0;

        if (mMediaFormat != null) {
            if (mMediaFormat.containsKey("crop-bottom") && mMediaFormat.containsKey("crop-top")) {
                height = mMediaFormat.getInteger("crop-bottom") - mMediaFormat.getInteger("crop-top") + 1;
            } else if (mMediaFormat.containsKey("height")) {
                height = mMediaFormat.getInteger("height");
            }
        }

        return height;
    }

    /**
     * Returns a decoded buffer index, or -1 on timeout, format change, exception or before any
     * sample is written.
     */
    public int read() {
        int result = -1;

        if (mCodec != null && mWriteCount > 0) {
            int index = -1;
            try {
                index = mCodec.dequeueOutputBuffer(mBufferInfo, 1000);

                if (index >= 0 && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) mIsEnd = true;

                // Every read after writeEnd() counts, whether or not it returned a buffer.
                if (mIsWriteEnd) mRetryCount++;

                if (mIsWriteEnd && !mIsEnd && mRetryCount > RETRY_COUNT) {
                    Log.d(TAG, String.format("Retry count > %d, set EOS flag.", RETRY_COUNT));

                    mIsEnd = true;
                }
            } catch (Exception e) {
            }

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                try {
                    mMediaFormat = mCodec.getOutputFormat();
                } catch (Exception e) {
                    mMediaFormat = null;

                    e.printStackTrace();
                }
            }

            if (index >= 0) {
                // Adds the base back: a presentation time of 33333 with base 5000000 gives
                // 5033333.
                mTimestamp = mBufferInfo.presentationTimeUs + mBaseTimestamp;

                if (mReadCount <= 0) {
                }

                mReadCount++;
                result = index;
            }
        }

        return result;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * true shows the buffer on the surface and false drops it; each index from read() should come
     * back here once so the codec can reuse it.
     */
    public void render(int index, boolean bRender) {
        if (mCodec != null && index >= 0) {
            try {
                mCodec.releaseOutputBuffer(index, bRender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
