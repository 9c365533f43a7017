/*
 * Defines the shared constants and value types of a media player: integer event codes, log-level
 * bit masks, error detail codes, codec and container identifiers, small enums, and plain holders
 * with public fields for samples, encoder settings, track choices and statistics. Nothing here
 * holds shared state or calls other code. The behaviour is limited to default values, a few bit
 * and range tests, and toString formatting. Completion events are built by OR-ing
 * ET_FLAG_COMPLETED onto a request code, so the request behind a completion can be recovered by
 * clearing that one bit.
 */
package com.garlavo.media.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataType
{
    /**
     * Base of the event numbering; ET_MEDIAPLAYER adds another 0x30000, so every player event sits
     * at 0x60000 plus a small offset.
     */
    public static final int ET_SOURCE = 0x30000;
    public static final int ET_UNKNOWN = 0;
    /**
     * Bit 28, which is 0x10000000. This is far above the highest player code, ET_MEDIAPLAYER_ERROR
     * at 0x6EFFF, so OR-ing it onto any player code never disturbs the lower bits. For example,
     * PLAY is 0x60002 and PLAY_COMPLETED is 0x10060002.
     */
    public static final int ET_FLAG_COMPLETED = 1 << 28;

    public static final int ET_MEDIAPLAYER = ET_SOURCE + 0x30000;

    /**
     * Offsets are not declared in numeric order. SEEKCOMPLETED (+11) comes after +13, and
     * DATASTREAM (+15) comes last in this group. No constant here uses +14 or +20 through +31, so
     * match events by value, never by position.
     */
    public static final int ET_MEDIAPLAYER_PREPARE = ET_MEDIAPLAYER + 1;
    public static final int ET_MEDIAPLAYER_PLAY = ET_MEDIAPLAYER + 2;
    public static final int ET_MEDIAPLAYER_PAUSE = ET_MEDIAPLAYER + 3;
    public static final int ET_MEDIAPLAYER_SEEKTO = ET_MEDIAPLAYER + 4;
    public static final int ET_MEDIAPLAYER_SWITCHBITRATE = ET_MEDIAPLAYER + 5;
    public static final int ET_MEDIAPLAYER_SWITCHAUDIO = ET_MEDIAPLAYER + 6;
    public static final int ET_MEDIAPLAYER_STOP = ET_MEDIAPLAYER + 7;
    public static final int ET_MEDIAPLAYER_VIDEOSIZECHANGED = ET_MEDIAPLAYER + 8;
    public static final int ET_MEDIAPLAYER_SEEKRANGECHANGED = ET_MEDIAPLAYER + 9;
    public static final int ET_MEDIAPLAYER_BITRATECHANGED = ET_MEDIAPLAYER + 10;
    public static final int ET_MEDIAPLAYER_CLOSEDCAPTION = ET_MEDIAPLAYER + 12;
    public static final int ET_MEDIAPLAYER_INFOMATION = ET_MEDIAPLAYER + 13;
    public static final int ET_MEDIAPLAYER_SEEKCOMPLETED = ET_MEDIAPLAYER + 11;
    public static final int ET_MEDIAPLAYER_UNKNOWNTAG = ET_MEDIAPLAYER + 16;
    public static final int ET_MEDIAPLAYER_CODEC_INFORMATION = ET_MEDIAPLAYER + 17;
    public static final int ET_MEDIAPLAYER_BUFFERTIME = ET_MEDIAPLAYER + 19;
    public static final int ET_MEDIAPLAYER_WEBVTT = ET_MEDIAPLAYER + 18;
    public static final int ET_MEDIAPLAYER_DATASTREAM = ET_MEDIAPLAYER + 15;

    /**
     * End-of-playback and player-wide notices start a separate block at +32, which leaves room
     * above the +1..+19 request and notice codes.
     */
    public static final int ET_MEDIAPLAYER_COMPLETION = ET_MEDIAPLAYER + 32;
    public static final int ET_MEDIAPLAYER_EXTERNALPLAYER = ET_MEDIAPLAYER + 33;
    public static final int ET_MEDIAPLAYER_COMPLETION_FINAL = ET_MEDIAPLAYER + 34;
    public static final int ET_MEDIAPLAYER_DRM_ENCRYPTED = ET_MEDIAPLAYER + 35;
    public static final int ET_MEDIAPLAYER_AUDIOONLY = ET_MEDIAPLAYER + 36;

    /**
     * The error code sits at offset 0xEFFF, giving 0x6EFFF. That keeps it clear of the small
     * sequential offsets used above.
     */
    public static final int ET_MEDIAPLAYER_ERROR = ET_MEDIAPLAYER + 0xEFFF;
    /**
     * Each *_COMPLETED value is the matching request code with ET_FLAG_COMPLETED set. Only the
     * seven request codes from PREPARE to STOP have a completed form.
     */
    public static final int ET_MEDIAPLAYER_PREPARE_COMPLETED = (ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PREPARE);
    public static final int ET_MEDIAPLAYER_PLAY_COMPLETED = (ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PLAY);
    public static final int ET_MEDIAPLAYER_PAUSE_COMPLETED = (ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PAUSE);
    public static final int ET_MEDIAPLAYER_SEEKTO_COMPLETED = (ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SEEKTO);
    public static final int ET_MEDIAPLAYER_SWITCHBITRATE_COMPLETED = (ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SWITCHBITRATE);
    public static final int ET_MEDIAPLAYER_SWITCHAUDIO_COMPLETED = (ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SWITCHAUDIO);
    public static final int ET_MEDIAPLAYER_STOP_COMPLETED = (ET_FLAG_COMPLETED | ET_MEDIAPLAYER_STOP);

    /**
     * Each level except None and All is a separate bit: 1, 2, 4 and 0x10. They can be OR-ed into a
     * mask. Any is a bit of its own rather than the union of the others. All (0xFF) covers every
     * one of them.
     */
    public static final int LogLevel_None = 0x00;
    public static final int LogLevel_Debug = 0x01;
    public static final int LogLevel_Warning = 0x02;
    public static final int LogLevel_Error = 0x04;
    public static final int LogLevel_Any = 0x10;
    public static final int LogLevel_All = 0xFF;

    /**
     * Detail codes for an error. They run from 1 to 23 with no 20.
     */
    public static final int ERROR_EXTRA_UNKNOWN = 1;
    public static final int ERROR_EXTRA_PREPARE = 2;
    public static final int ERROR_EXTRA_SEEK = 3;
    public static final int ERROR_EXTRA_VIDEODECODER = 4;
    public static final int ERROR_EXTRA_AUDIODECODER = 5;
    public static final int ERROR_EXTRA_IO = 6;
    public static final int ERROR_EXTRA_UNSUPPORTED = 7;
    public static final int ERROR_EXTRA_TIMEOUT = 8;
    public static final int ERROR_EXTRA_NETWORK = 9;
    public static final int ERROR_EXTRA_DOWNLOAD = 10;
    public static final int ERROR_EXTRA_AUDIOINITFAILED = 11;
    public static final int ERROR_EXTRA_DOWNLOAD_MBRM3U8 = 12;
    public static final int ERROR_EXTRA_INVALID_M3U8 = 13;
    public static final int ERROR_EXTRA_PARSE_MBRM3U8 = 14;
    public static final int ERROR_EXTRA_PARSE_SBRM3U8 = 15;
    public static final int ERROR_EXTRA_NO_STREAM = 16;
    public static final int ERROR_EXTRA_MALFORMED = 17;
    public static final int ERROR_EXTRA_COMPLETION = 18;
    public static final int ERROR_EXTRA_IDLE_REASON_CANCELED = 19;
    public static final int ERROR_EXTRA_LICENSE_EXPIRED = 22;
    /**
     * This is a category code, not a detail code. Its value 4 equals ERROR_EXTRA_VIDEODECODER, so
     * values from the two families must not be compared with each other.
     */
    public static final int ERROR_WHAT_MEDIAPLAYER = 4;
    public static final int ERROR_EXTRA_LICENSE_INCORRECT = 21;
    public static final int ERROR_EXTRA_VIDEOINITFAILED = 23;

    /**
     * Codec ids fall into bands by value: single digits for video, 10000s for audio, 20000s for
     * text and bitmap subtitles, 30002 for ID3, and 40000s for closed captions.
     */
    public static final int CODEC_AAC = 10002;
    public static final int CODEC_MP3 = 10003;
    public static final int CODEC_H264 = 2;
    public static final int CODEC_HEVC = 4;
    public static final int CODEC_VP8 = 3;
    public static final int CODEC_TX3G = 20002;
    public static final int CODEC_ID3 = 30002;
    public static final int CODEC_WEBVTT = 20003;
    public static final int CODEC_ASS = 20004;
    public static final int CODEC_BITMAP = 20005;
    public static final int CODEC_TEXT = 20006;
    public static final int CODEC_SRT = 20007;

    // codec closed caption
    public static final int CODEC_CC608TEXT = 40002;
    public static final int CODEC_CC608RAW = 40003;

    /**
     * These integers do not line up with SourceType ordinals. For example, MimeTypeMP4 is 1 while
     * SourceType.MP4 has ordinal 0, and SourceType also has OFFLINE_MP4. Convert between them
     * explicitly, not by ordinal.
     */
    public static final int MimeTypeUNKNOWN = 0;
    public static final int MimeTypeMP4 = 1;
    public static final int MimeTypeHLS = 2;
    public static final int MimeTypeDASH = 3;
    public static final int MimeTypeRTMP = 4;
    public static final int MimeTypeOTHER = 5;

    public enum SourceType {
        MP4, OFFLINE_MP4, HLS, DASH, RTMP, OTHER
    }

    public enum FileFormat {
        MP4, GIF
    }

    public enum PlayerState {
        Stopped, Playing, Paused, Ended
    }

    public static enum PlayerType {
        Auto, Native, GarlaVoAuto, GarlaVoSoftware, Extended
    }

    public static enum CPUType {
        Unknown, NEON, VFPV3, VFP
    }

    /**
     * A mutable string pair. The constructor overwrites the empty-string field defaults, so either
     * field may hold null if null is passed in.
     */
    public static class KeyValue {
        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String key = "";
        public String value = "";

        /**
         * Keys are compared ignoring case, so "Range" matches "range". String.compareToIgnoreCase
         * throws NullPointerException if the argument is null, and a null stored key fails the
         * same way.
         */
        public boolean isSameKey(String key) {
            return this.key.compareToIgnoreCase(key) == 0;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Holds a list of tag strings tied to a sequence index. The index is -1 until set. The fields
     * are package-private, so only code in this package can fill or read them.
     */
    public static class UnKnownTag {
        long sequenceIndex;
        List<String> tags;

        public UnKnownTag() {
            sequenceIndex = -1;
            tags = new ArrayList<String>();
        }
    }

    /**
     * Keeps one list of strings per playback stage. Five of the stages (start, quartiles,
     * midpoint, complete) each have a matching flag that starts false, which lets each stage be
     * marked as sent once. Impression and creativeView have no such flag.
     */
    public static class DoubleClickCMD {
        long adID;
        long sequenceIndex;
        List<String> impression;
        List<String> creativeView;
        List<String> start;
        List<String> firstQuartile;
        List<String> midpoint;
        List<String> thirdQuartile;
        List<String> complete;

        boolean isStartSend = false;
        boolean isFirstQuartileSend = false;
        boolean isMidPointSend = false;
        boolean isThirdQSend = false;
        boolean isCompleteSend = false;

        /**
         * -1 in adID and sequenceIndex marks values not yet assigned. Every list starts empty
         * rather than null, so callers can add to it without a null check.
         */
        public DoubleClickCMD() {
            adID = -1;
            sequenceIndex = -1;
            impression = new ArrayList<String>();
            creativeView = new ArrayList<String>();
            start = new ArrayList<String>();
            firstQuartile = new ArrayList<String>();
            midpoint = new ArrayList<String>();
            thirdQuartile = new ArrayList<String>();
            complete = new ArrayList<String>();
        }
    }

    /**
     * A snapshot of playback statistics. Every field has a default, so an unfilled instance still
     * prints. bufferingPercent starts at -1, which the output shows as "-1%".
     */
    public static class PlayerInfo {
        public int videoWidth = 0;
        public int videoHeight = 0;
        public int playingBitrate = 0;
        public long bytesLoaded = 0;
        public String multiCDNBytes = "";
        public int displayFrameCount = 0;
        public int discardSampleCount = 0;
        public int dropFrameCount = 0;
        public int bufferingPercent = -1;
        public long bufferDuration = 0;
        public String downloadUrl = "";
        public long downloadReadBytes = 0;
        public long downloadTotalBytes = 0;
        public int downloadSpeed = 0;
        public String videoCodec = "";

        @Override
        public String toString() {
            // The 4 KB capacity is allocated up front so the thirteen appends do not have to grow
            // the buffer.
            StringBuffer buffer = new StringBuffer(4 * 1024);
            buffer.append("Video Size : ").append(videoWidth).append(" x ").append(videoHeight).append("\n");
            // Integer division truncates toward zero, so 1,499,999 bits per second prints as "1499
            // Kbps". downloadSpeed, by contrast, is printed as stored, without scaling.
            buffer.append("Playing Bitrate : ").append(playingBitrate / 1000).append(" Kbps").append("\n");
            buffer.append("Bytes Loaded : ").append(bytesLoaded).append("\n");
            buffer.append("MultiCDN Bytes :").append(multiCDNBytes).append("\n");
            buffer.append("Display Frames : ").append(displayFrameCount).append("\n");
            buffer.append("Discard Samples : ").append(discardSampleCount).append("\n");
            buffer.append("Dropped Frames : ").append(dropFrameCount).append("\n");
            buffer.append("Buffering Percent : ").append(bufferingPercent).append("%").append("\n");
            buffer.append("Buffer Duration : ").append(bufferDuration).append(" ms").append("\n");
            buffer.append("Download Url : ").append(downloadUrl).append("\n");
            buffer.append("Download Progesss : ").append(downloadReadBytes).append("/").append(downloadTotalBytes).append("\n");
            buffer.append("Download Speed : ").append(downloadSpeed).append(" Kbps").append("\n");
            buffer.append("Video Codec : ").append(videoCodec).append("\n");

            return buffer.toString();
        }
    }

    /**
     * Counts download failures in three groups, plus free text. The counts start at 0 and the
     * description starts empty, so toString never prints null for a default instance.
     */
    public static class DownloadError {
        public int m3u8Count;
        public int tsCount;
        public int keyCount;
        public String description;

        public DownloadError() {
            m3u8Count = 0;
            tsCount = 0;
            keyCount = 0;
            description = "";
        }

        @Override
        public String toString() {
            return String.format("m3u8:%d, ts:%d, key:%s, description:%s", m3u8Count, tsCount, keyCount, description);
        }
    }

    /**
     * A demuxed sample. isKey defaults to true, and data starts null with size 0. size is kept
     * separately, so it need not match data.length.
     */
    public static class StreamSample {
        public int codec;
        public int flags;
        public long dts;
        public long pts;
        public int width;
        public int height;
        public boolean isKey;
        public byte[] data;
        public int size;

        public StreamSample() {
            codec = 0;
            flags = 0;
            dts = 0;
            pts = 0;
            width = 0;
            height = 0;
            isKey = true;
            data = null;
            size = 0;
        }

        @Override
        public String toString() {
            // The payload bytes are left out and only size is printed, which keeps log lines short
            // whatever the sample holds.
            return String.format("codec:%d, flags:%d, dts:%d, pts:%d, width:%d, height:%d, isKey:%s, size:%d", codec, flags, dts, pts, width, height, isKey ? "true" : "false", size);
        }
    }

    /**
     * A decoder or encoder buffer with its timestamp. isKey defaults to true, and isCodecConfig
     * defaults to false so a buffer counts as media data unless marked otherwise.
     */
    public static class MediaSample {
        public int flags;
        public byte[] buffer;
        public int size;
        public long timestamp;
        public boolean isCodecConfig;
        public boolean isKey;

        public MediaSample() {
            flags = 0;
            buffer = null;
            size = 0;
            timestamp = 0;
            isCodecConfig = false;
            isKey = true;
        }

        @Override
        public String toString() {
            // The value shown as "buffer" is the size field, not the array contents. isCodecConfig
            // is not printed.
            return String.format("flags:%d, buffer:%d, timestamp:%d, isKey:%s", flags, size, timestamp, isKey ? "true" : "false");
        }
    }

    /**
     * The defaults describe stereo, 44100 Hz, 16-bit audio at 128,000 bits per second, so a caller
     * only sets the fields that differ.
     */
    public static class AACConfig {
        public int channels;
        public int sampleRate;
        public int bitsPerSample;
        public int bitRate;

        public AACConfig() {
            channels = 2;
            sampleRate = 44100;
            bitsPerSample = 16;
            bitRate = 128 * 1000;
        }
    }

    /**
     * Each type is a single bit, so several can be OR-ed together in one int. For example,
     * SampleData | SampleFormatChanged is 0x5.
     */
    public static class SampleType {
        public static int SampleNone = 0x0;
        public static int SampleData = 0x1;
        public static int SampleBegin = 0x2;
        public static int SampleFormatChanged = 0x4;
        public static int SampleEnd = 0x8;
        public static int StreamChanged = 0x10;
        public static int SegmentEnd = 0x20;
        public static int CodecAbort = 0x40;
        public static int CodecEnded = 0x80;
        public static int CodecChanged = 0x100;
        public static int CodecDiscard = 0x200;

        /**
         * Because the mask is a single bit, testing for equality with the mask works the same as
         * testing for non-zero. A type of 0x5 returns true here and in isSampleData, while 0x8
         * returns false in both.
         */
        public static boolean isFormatChanged(int type) {
            return (SampleFormatChanged & type) == SampleFormatChanged;
        }

        public static boolean isSampleData(int type) {
            return (SampleData & type) == SampleData;
        }
    }

    /**
     * Width and height of 0 mean no size has been set. Quality starts at 100 and the frame rate at
     * 25.
     */
    public static class GIFConfig {
        public int width;
        public int height;
        public int quality;
        public int frameRate;

        public GIFConfig() {
            width = 0;
            height = 0;
            quality = 100;
            frameRate = 25;
        }
    }

    /**
     * The defaults give 800,000 bits per second at 25 frames per second, colorFormat 0, and a
     * keyInterval of 2. Width and height stay 0 until the caller sets them.
     */
    public static class AVCConfig {
        public int width;
        public int height;
        public int bitRate;
        public float frameRate;
        public int colorFormat;
        public int keyInterval;

        public AVCConfig() {
            width = 0;
            height = 0;
            bitRate = 800 * 1000;
            frameRate = 25f;
            colorFormat = 0;
            keyInterval = 2;
        }
    }

    /**
     * A selectable track, described by its numeric id, language string and display name.
     */
    public static class IdLanguage {
        public int id;
        public String language;
        public String name;

        public IdLanguage(int id, String language, String name) {
            this.id = id;
            this.language = language;
            this.name = name;
        }

        @Override
        public String toString() {
            // Fields are joined with colons, so id 1, "en" and "English" print as "1:en:English".
            // A null field prints as "null".
            return String.format("%d:%s:%s", id, language, name);
        }
    }

    /**
     * A bitrate choice. A negative id marks the automatic entry, and a non-negative id names a
     * specific rendition.
     */
    public static class IdBitrate {
        public int id;
        public int bitrate;

        public IdBitrate(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }

        @Override
        public String toString() {
            // Examples: id -1 with 2,500,000 gives "Auto - 2500Kbps", id -1 with 0 gives "Auto",
            // and id 3 with 800,000 gives "800Kbps". The division truncates, so 999 shows as
            // 0Kbps.
            if (id < 0) {
                if (bitrate > 0)
                    return String.format("Auto - %dKbps", bitrate / 1000);
                else
                    return "Auto";
            } else {
                return String.format("%dKbps", bitrate / 1000);
            }
        }
    }

    public static class VideoSize {
        public int width = 0;
        public int height = 0;

        public VideoSize() {
            width = 0;
            height = 0;
        }

        /**
         * Delegates to setVideoSize so the two-value constructor and later updates assign fields
         * the same way. No range check is applied.
         */
        public VideoSize(int width, int height) {
            setVideoSize(width, height);
        }

        public void setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A time window with beginTime and endTime. The no-argument constructor leaves both at 0,
     * which isValid reports as invalid.
     */
    public static class SeekRange {
        public long beginTime;
        public long endTime;

        public SeekRange() {
            beginTime = 0;
            endTime = 0;
        }

        public SeekRange(long startTime, long endTime) {
            setSeekRange(startTime, endTime);
        }

        public void setSeekRange(long startTime, long endTime) {
            this.beginTime = startTime;
            this.endTime = endTime;
        }

        /**
         * The range is valid only when beginTime is not negative and endTime is strictly greater
         * than beginTime. So (0, 1000) is valid, while (0, 0), (500, 200) and (-5, 100) are not.
         * This method is package-private.
         */
        boolean isValid() {
            return beginTime < 0 || endTime <= beginTime ? false : true;
        }
    }

    /**
     * A single-method callback that receives a position. Being single-method, it can be supplied
     * as a lambda.
     */
    public interface EventTrigger {
        public boolean updatePosition(long position);
    }

    /**
     * Four key strings held together so they can be serialized as one object.
     */
    public static class KeyData implements Serializable {
        /**
         * The explicit id must stay the same for previously serialized instances to keep
         * deserializing after the class is edited.
         */
        private static final long serialVersionUID = 6851987326888654173L;

        /**
         * Every key starts as an empty string rather than null, so a fresh instance can be
         * serialized and read back without null checks.
         */
        public KeyData() {
            this.publicKey = "";
            this.deviceKey = "";
            this.privateKey = "";
            this.decryptKey = "";
        }

        public String publicKey;
        public String deviceKey;
        public String privateKey;
        public String decryptKey;
    }
}
