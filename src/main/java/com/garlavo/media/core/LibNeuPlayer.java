/*
 * Bridges Java and a native media player library, covering static setup, per-player native handles
 * and callbacks from native code back into Java. loadLibrary must run first: it stores the
 * Context, library and data paths and the display pixel format, and loads four native libraries.
 * init() then passes that Context and path to native init, collects the device's decoder MIME
 * types and sends the OMX decoder blacklist once. Each player subclass registers its native handle
 * in the shared gContexts map through createContext, and the static on*Handler callbacks find the
 * owning instance by that handle and forward to its abstract handlers. The protected helpers turn
 * packed native results into DataType objects.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LibNeuPlayer {
    /**
     * Stays null until loadLibrary runs; jni_init receives it and initHttps reads resources
     * through it.
     */
    private static Context gContext = null;
    private static boolean gIsJavaVideoPlayerEnabled = true;
    private static String gLibPath = "";
    private static String gDataPath = "";
    /**
     * Keeps RGBA_8888 until loadLibrary reads the default display's actual format.
     */
    private static int gDisplayPixelFormat = PixelFormat.RGBA_8888;
    /**
     * Bit mask tested by onEventHandler, where the lowest bit (mask 1) turns event logging on; the
     * default 255 has it set, so events are logged until jniSetLogLevel changes the level.
     */
    private static int gLogLevel = 255;
    /**
     * Per-event-id logging switches; an id with no entry counts as enabled, and every access
     * synchronizes on the map itself.
     */
    private static Map<Integer, Boolean> gLogTypes = new LinkedHashMap<>();
    /**
     * Pipe-separated decoder names that addOMXBlacklist extends; native code receives the list
     * only once, inside init.
     */
    private static String gOMXBlacklist = "OMX.rk.video_decoder.avc";
    /**
     * Holds "MANUFACTURER|MODEL" keys in upper case, so lookups ignore case and the set keeps one
     * copy of each pair.
     */
    private static Set<String> gModelBlocklist = new LinkedHashSet<>();
    /**
     * Pipe-separated lowercase MIME types, rebuilt from empty on each enumSupportedCodecs call.
     */
    private static String gSupportedCodecs = "";
    private static boolean gLibraryLoaded = false;
    private static boolean gLibraryInited = false;

    /**
     * After one successful load, later calls do nothing and return true, even when given another
     * Context. If any library fails to link, it returns false and leaves gLibraryLoaded unset, so
     * the next call tries again; libraries loaded before the failure stay loaded.
     */
    public static boolean loadLibrary(Context context) {
        boolean result = true;

        if (!gLibraryLoaded) {
            gContext = context;
            ApplicationInfo appInfo = context.getApplicationInfo();
            // The trailing slash lets callers append a file name directly.
            gLibPath = appInfo.nativeLibraryDir + "/";
            gDataPath = appInfo.dataDir + "/";

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            gDisplayPixelFormat = display.getPixelFormat();

            // Cleared first, so an UnsatisfiedLinkError from any of the four loads yields false.
            result = false;
            try {
                System.loadLibrary("neucrypto");
                System.loadLibrary("neussl");
                System.loadLibrary("neucurl");
                System.loadLibrary("neuplayer");
                result = true;
                // Set only after all four libraries have loaded.
                gLibraryLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                NLog.exception(e);
            }
        }

        return result;
    }

    /**
     * Walks the platform codec list and keeps decoders only. Google software codecs are skipped
     * except the Google AAC decoder, and so are types containing ".sw.dec". Example: a decoder
     * "OMX.qcom.video.decoder.avc" with type "video/avc" and "OMX.google.aac.decoder" with
     * "audio/mp4a-latm" give "video/avc|audio/mp4a-latm".
     */
    public static void enumSupportedCodecs() {
        // Supported codec types:
        // OMX without Google codecs except AAC
        gSupportedCodecs = "";
        // MediaCodecList needs API 16, so on older devices the list stays empty.
        if (Build.VERSION.SDK_INT >= 16) {
            int codecCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < codecCount; i++) {
                MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
                if (!codec.isEncoder()) {
                    // Lowercased so the "omx.google" tests match regardless of the vendor's
                    // capitalization.
                    String codecName = codec.getName().toLowerCase();
                    if (!codecName.contains("omx.google") || codecName.contains("omx.google.aac")) {
                        String[] types = codec.getSupportedTypes();
                        for (int j = 0; j < types.length; j++) {
                            String s = types[j].toLowerCase();
                            if (!s.contains(".sw.dec") && !gSupportedCodecs.contains(s)) {
                                // Adds the separator only between entries, so the string never
                                // starts with "|".
                                if (!gSupportedCodecs.isEmpty()) {
                                    gSupportedCodecs += "|";
                                }
                                gSupportedCodecs += s;
                            }
                        }
                    }
                }
            }
        }
        Log.d("NeuPlayer",gSupportedCodecs);
    }

    public static String getSupportedCodecs() {
        return gSupportedCodecs;
    }

    /**
     * Empty input is ignored; otherwise the names are appended after a "|". They reach native code
     * only if this runs before init, which sends the list just once.
     */
    public static void addOMXBlacklist(String codecs) {
        if (!codecs.isEmpty()) {
            gOMXBlacklist += "|";
            gOMXBlacklist += codecs;
        }
    }

    /**
     * Both parts are upper-cased to match inModelBlacklist's key; for example ("Sony", "D2202") is
     * stored as "SONY|D2202".
     */
    public static void addModelBlacklist(String manufacturer, String model) {
        String blackItem = manufacturer.toUpperCase() + "|" + model.toUpperCase();
        if (!gModelBlocklist.contains(blackItem)) {
            gModelBlocklist.add(blackItem);
        }
    }

    /**
     * Builds the key the same way from the running device's Build values and checks set
     * membership.
     */
    public static boolean inModelBlacklist() {
        String blackItem = Build.MANUFACTURER.toUpperCase() + "|" + Build.MODEL.toUpperCase();
        return gModelBlocklist.contains(blackItem);
    }

    /**
     * Needs loadLibrary first, because it passes gContext and gLibPath set there. Codec
     * enumeration, the blacklist hand-off and the inited flag happen only when jni_init succeeds.
     * After a failure a later call retries, and re-adding the four models leaves the set
     * unchanged.
     */
    public static boolean init() {
        boolean result = true;

        if (!gLibraryInited) {
            addModelBlacklist("Sony", "D2202");
            addModelBlacklist("Sony", "D2203");
            addModelBlacklist("Sony", "D2206");
            addModelBlacklist("Sony", "D2243");
            // The final false turns off native JNI logging.
            result = jni_init(gContext, Build.VERSION.SDK_INT, getLibPath(), false);
            if (result) {
                enumSupportedCodecs();
                jni_setOMXBlacklist(gOMXBlacklist);
                gLibraryInited = true;
            }
        }

        return result;
    }

    private static native boolean jni_init(Context context, int apiLevel, String libPath, boolean isEnableJniLog);

    protected static native void jni_term();

    public static native byte[] jni_getMediaInfo(String url);

    protected static native String jni_getLibraryVersion(String libs);

    public static native void jni_convertRGBA2ARGB(int width, int height, byte[] rgbaPixels, int[] argbPixels);

    public static native void jni_convertARGB2YUV(int width, int height, int[] argbPixels, int linesize, byte[] pixels);

    public static native void jni_scaleARGB(int srcWidth, int srcHeight, int[] srcPixels, int dstWidth, int dstHeight, int[] dstPixels);

    public static native String jni_generateKeyData(String data);

    protected static native void jni_initHttps(String pem);

    protected static native void jni_setCookieManager(long poster, int cookieManager);

    protected static native void jni_clearGlobalCookies();

    protected static native void jni_releaseCookieManager(int cookieManager);

    protected static native void jni_setLicense(String license);

    private static native long jni_create();

    private static native void jni_setOMXBlacklist(String omxBlacklist);

    private static native void jni_close(long context);

    protected static native void jni_destroy(long context);

    protected static native void jni_setDataSource(long context, String url, int flags);

    protected static native void jni_setDefaultBitrate(long context, int bitrate);

    protected static native void jni_setBandwidthRange(long context, int minBandwidthBps, int maxBandwidthBps);

    protected static native void jni_setDefaultLanguage(long context, String audioLang, String subtitleLang);

    protected static native void jni_addSubtitleStream(long context, String subtitleUrl, String language, String name);

    protected static native void jni_setVideoSurface(long context, Surface surface);

    protected static native void jni_setVideoFirstFrameDisplayed(long context);

    protected static native int[] jni_getDisplayFrame(long context, int[] rect);

    protected static native void jni_setPreciseSeek(long context, boolean preciseSeek);

    protected static native void jni_setAudioFormat(long context, int samplerate, int channelCount, int sampleBits);

    protected static native void jni_prepare(long context);

    protected static native void jni_abortPrepare(long context);

    protected static native long jni_getDuration(long context);

    protected static native boolean jni_isLive(long context);

    protected static native boolean jni_isMbr(long context);

    protected static native boolean jni_isEnded(long context);

    protected static native void jni_play(long context);

    protected static native void jni_pause(long context);

    protected static native void jni_stop(long context);

    protected static native void jni_seekTo(long context, long timestampMs);

    protected static native long jni_getCurrentPosition(long context);

    protected static native void jni_getSeekRange(long context, long[] nums);

    protected static native void jni_getVideoSize(long context, int[] sizes);

    protected static native long[] jni_getBitrates(long context);

    protected static native int jni_getBitrateId(long context);

    protected static native void jni_switchBitrate(long context, int bitrate);

    protected static native String jni_getAudioStreams(long context);

    protected static native int jni_getAudioStreamId(long context);

    protected static native void jni_switchAudioStream(long context, int stream);

    protected static native String jni_getSubtitleStreams(long context);

    protected static native int jni_getSubtitleStreamId(long context);

    protected static native void jni_switchSubtitleStream(long context, int stream);

    protected static native boolean jni_hasClosedCaption(long context);

    protected static native int jni_closedCaptionChannel(long context);

    protected static native void jni_selectClosedCaption(long context, int selectedTrackIndex);

    protected static native int jni_readVideoSample(long context, int milliseconds);

    protected static native int jni_readAudioSample(long context, int milliseconds);

    protected static native void jni_setKeyData(long context, String licenseServerUrl, String requestData);

    protected static native void jni_setHandleRender(long context, boolean enabled);

    protected static native int jni_readPCMAudioSample(long context, byte[] data);

    protected static native void jni_setDecodeMode(long context, int decodeMode);

    protected static native void jni_setKeyRedirect(long context, String key, byte[] keyData);

    protected static native void jni_getPlayerInfo(long context, Object obj);

    protected static native void jni_setSupportedCodecs(long context, String codecs);

    protected static native void jni_setHttpTimeout(long context, int connectMs, int acceptMs, int sendMs);

    protected static native void jni_setHttpProxy(long context, int proxyType, String proxyAuth, String proxyUrl);

    protected static native void jni_setHttpHeader(long context, String key, String value);

    protected static native void jni_removeHttpHeaders(long context);

    protected static native void jni_updatePlayerPosition(long context, long position, long duration);

    protected static native long jni_getPlayingPosition(long context);

    private static native void jni_setLogLevel(int level);

    protected static native long jni_gifCreate(String filename, int width, int height, int scale, int deltaMs, int reserved);

    protected static native int jni_gifAddFrame(long gif, int[] pixels);

    protected static native void jni_gifDestroy(long gif);

    protected static native long jni_snapCreate(String url, long startPositionUs, int width, int height);

    protected static native boolean jni_snapProcess(long context);

    protected static native int[] jni_snapGetRealWidthAndHeight(long snap);

    protected static native byte[] jni_snapGetData(long snap);

    protected static native void jni_snapDestroy(long snap);

    protected native static void jni_test(int type, String value);

    /**
     * Maps each native handle to the player that owns it, so the static callbacks can reach the
     * right instance; guarded by synchronizing on the map.
     */
    static HashMap<Long, Object> gContexts = new HashMap<>();

    public static void enableJavaVideoPlayer(boolean enabled) {
        gIsJavaVideoPlayerEnabled = enabled;
    }

    public static boolean isJavaVideoPlayerEnabled() {
        return gIsJavaVideoPlayerEnabled;
    }

    public static String getLibPath() {
        return gLibPath;
    }

    public static String getDataPath() {
        return gDataPath;
    }

    /**
     * Copies a raw resource to filePath in 1 KB chunks. It returns true only when the whole copy
     * and the output close finished; any exception is printed and leaves the result false.
     */
    public static boolean copyResourceFile(Context context, int resId, String filePath) {
        boolean result = false;
        try {
            // copy the raw resource into the target file
            Resources resources = context.getResources();
            if (resources != null) {
                InputStream is = resources.openRawResource(resId);
                if (is != null) {
                    FileOutputStream out = new FileOutputStream(filePath);
                    if (out != null) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((len = is.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                        result = true;
                    }
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getDisplayPixelFormat() {
        return gDisplayPixelFormat;
    }

    /**
     * Keeps a Java copy of the level so onEventHandler can test its bits without a native call.
     */
    protected static void jniSetLogLevel(int logLevel) {
        gLogLevel = logLevel;
        jni_setLogLevel(logLevel);
    }

    /**
     * Turning an id off only silences its log line; onEventHandler still forwards that event to
     * the player.
     */
    public static void enableLogType(int logType, boolean enabled) {
        synchronized (gLogTypes) {
            gLogTypes.put(logType, enabled);
        }
    }

    /**
     * Reads a raw resource as text, chunk by chunk through Util.byteArray2String, and hands the
     * text to native HTTPS setup. gContext must already be set by loadLibrary. If reading fails
     * partway, the text gathered so far, possibly empty, is still passed on.
     */
    public static void initHttps(int sslRawResId) {
        StringBuffer sb = new StringBuffer();

        try {
            // read certificate file
            Resources resources = gContext.getResources();
            if (resources != null) {
                InputStream is = resources.openRawResource(sslRawResId);
                if (is != null) {
                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = is.read(buffer)) > 0) {
                        sb.append(Util.byteArray2String(buffer, size));
                    }
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jni_initHttps(sb.toString());
    }

    /**
     * The handle is registered before it is returned, so callbacks for it can reach this instance
     * as soon as the caller has it.
     */
    protected long createContext() {
        long context = jni_create();
        synchronized (gContexts) {
            gContexts.put(context, this);
        }
        return context;
    }

    /**
     * The handle is unregistered before jni_close, so any callback that arrives for it afterwards
     * finds no player and is dropped.
     */
    protected void closeContext(long context) {
        synchronized (gContexts) {
            gContexts.remove(context);
        }
        jni_close(context);
    }

    /**
     * Native code fills two values, and each is divided by 1000 before it is stored. For example,
     * 5000000 and 65000000 become a range of 5000 to 65000.
     */
    protected void getSeekRange(long context, DataType.SeekRange seekRange) {
        long[] nums = new long[2];
        jni_getSeekRange(context, nums);
        if (nums != null && nums.length == 2) {
            seekRange.setSeekRange(nums[0] / 1000, nums[1] / 1000);
        } else {
            seekRange.setSeekRange(0, 0);
        }
    }

    protected void getVideoSize(long context, DataType.VideoSize videoSize) {
        int[] nums = new int[2];
        jni_getVideoSize(context, nums);
        if (nums != null && nums.length == 2) {
            videoSize.setVideoSize(nums[0], nums[1]);
        } else {
            videoSize.setVideoSize(0, 0);
        }
    }

    /**
     * Each native long packs a stream id in its upper 32 bits and a bitrate in its lower 32 bits.
     * For example, 0x0000000300177000 becomes id 3 and bitrate 1536000. A null or empty array
     * gives an empty list.
     */
    protected List<DataType.IdBitrate> getBitrates(long context) {
        List<DataType.IdBitrate> bitrates = new ArrayList<>();
        long[] nums = jni_getBitrates(context);
        if (nums != null && nums.length > 0) {
            for (int i = 0; i < nums.length; i++) {
                // The unsigned shift moves the high word down without sign-filling, and the int
                // cast then keeps it.
                int id = (int) (nums[i] >>> 32);
                // The cast to int keeps only the low 32 bits, which hold the bitrate.
                int bitrate = (int) (nums[i] & 0xFFFFFFFF);
                bitrates.add(new DataType.IdBitrate(id, bitrate));
            }
        }
        return bitrates;
    }

    /**
     * Parses the native stream list, passing "|" (escaped as a regex) between entries and ":"
     * between id and value to Util.splitKeyValues. A value is split at its first comma into
     * language and title, so "1:eng,Main|2:fra" gives (1, "eng", "Main") and (2, "fra", "").
     */
    protected List<DataType.IdLanguage> getAudioStreams(long context) {
        List<DataType.IdLanguage> audioStreams = new ArrayList<>();

        String audios = jni_getAudioStreams(context);
        List<DataType.KeyValue> keyValues = Util.splitKeyValues(audios, "\\|", ":");

        for (DataType.KeyValue keyValue : keyValues) {
            int id = Util.String2int(keyValue.key);
            String lang = keyValue.value;
            String title = "";
            // Only the first comma separates the language, so a title may itself contain commas.
            int pos = keyValue.value.indexOf(",");
            if (pos >= 0) {
                lang = keyValue.value.substring(0, pos);
                title = keyValue.value.substring(pos + 1);
            }
            audioStreams.add(new DataType.IdLanguage(id, lang, title));
        }

        return audioStreams;
    }

    /**
     * Uses the same "id:language,title" layout and parsing as getAudioStreams.
     */
    protected List<DataType.IdLanguage> getSubtitleStreams(long context) {
        List<DataType.IdLanguage> subtitleStreams = new ArrayList<>();

        String subtitles = jni_getSubtitleStreams(context);
        List<DataType.KeyValue> keyValues = Util.splitKeyValues(subtitles, "\\|", ":");

        for (DataType.KeyValue keyValue : keyValues) {
            int id = Util.String2int(keyValue.key);
            String lang = keyValue.value;
            String title = "";
            int pos = keyValue.value.indexOf(",");
            if (pos >= 0) {
                lang = keyValue.value.substring(0, pos);
                title = keyValue.value.substring(pos + 1);
            }
            subtitleStreams.add(new DataType.IdLanguage(id, lang, title));
        }

        return subtitleStreams;
    }

    /**
     * Returns a native GIF handle that gifAddFrame and gifDestroy take.
     */
    public static long gifCreate(String filename, int width, int height, int scale, int deltaMs, int reserved) {
        return jni_gifCreate(filename, width, height, scale, deltaMs, reserved);
    }

    public static int gifAddFrame(long gif, int[] pixels) {
        return jni_gifAddFrame(gif, pixels);
    }

    public static void gifDestroy(long gif) {
        jni_gifDestroy(gif);
    }

    /**
     * The start position is converted from milliseconds to microseconds for the native
     * parameter.
     */
    public static long snapCreate(String streamPath, long startPositionMs, int width, int height) {
        return jni_snapCreate(streamPath, startPositionMs * 1000, width, height);
    }

    /**
     * This method and the three snap methods after it all take the handle returned by snapCreate.
     */
    public static boolean snapProcess(long snap) {
        return jni_snapProcess(snap);
    }

    public static int[] snapGetRealWidthAndHeight(long snap) {
        return jni_snapGetRealWidthAndHeight(snap);
    }

    public static byte[] snapGetData(long snap) {
        return jni_snapGetData(snap);
    }

    public static void snapDestroy(long snap) {
        jni_snapDestroy(snap);
    }

    /**
     * Receives native events as a char buffer with its valid length. When the lowest level bit is
     * set and the id is not switched off, it logs the id as eight hex digits: id 0x1001 with "a=1"
     * gives "0x00001001:a=1". It then forwards the event to the registered player, with arguments
     * split on ";" between pairs and "=" within a pair.
     */
    private static void onEventHandler(long context, int eventId, char[] eventParameters, int eventParametersLen) {
        String eventArgs = Util.charArray2String(eventParameters, eventParametersLen);
        // bit 1 of the log level enables event logging
        if ((gLogLevel & 1) == 1) {
            boolean enabled;
            synchronized (gLogTypes) {
                if (gLogTypes.containsKey(eventId)) {
                    // enableLogType stores only primitive booleans, so this unboxing meets no
                    // null.
                    enabled = gLogTypes.get(eventId);
                } else {
                    enabled = true;
                }
            }
            if (enabled) {
                NLog.log(1, String.format("0x%08X:%s", eventId, eventArgs));
            }
        }

        // The player is looked up under the lock, but its handler is called after the lock is
        // released, so handler code does not hold the map lock.
        LibNeuPlayer player;
        synchronized (gContexts) {
            player = (LibNeuPlayer) gContexts.get(context);
        }
        // An unregistered handle, one never created or already closed, means the event is logged
        // but not dispatched.
        if (player != null) {
            player.onEventHandler(eventId, Util.splitKeyValues(eventArgs, ";", "="));
        }
    }

    /**
     * Forwards native log text, cut to infoLen characters, under the tag "CoreLibrary" at the
     * native level.
     */
    private static void onLogPost(int level, char[] info, int infoLen) {
        NLog.log("CoreLibrary", level, Util.charArray2String(info, infoLen));
    }

    /**
     * Forwards an encoded video sample to the player that owns the handle, and drops it when no
     * player is registered; the audio and render callbacks below follow the same lookup.
     */
    private static void onVideoSampleHandler(long context, int trackType, int roleType, long pts, long duration, int width, int height, boolean keyFrame, byte[] sample, int sampleLen, byte[] extra, int extraLen) {
        LibNeuPlayer player;
        synchronized (gContexts) {
            player = (LibNeuPlayer) gContexts.get(context);
        }
        if (player != null) {
            player.onVideoSampleHandler(trackType, roleType, pts, duration, width, height, keyFrame, sample, sampleLen, extra, extraLen);
        }
    }

    private static void onAudioSampleHandler(long context, int trackType, int roleType, long pts, byte[] sample, int sampleLen, byte[] extra, int extraLen) {
        LibNeuPlayer player;
        synchronized (gContexts) {
            player = (LibNeuPlayer) gContexts.get(context);
        }
        if (player != null) {
            player.onAudioSampleHandler(trackType, roleType, pts, sample, sampleLen, extra, extraLen);
        }
    }

    /**
     * Forwards a decoded frame's pixels with its size and pixel type to the owning player, if one
     * is registered.
     */
    private static void onVideoRenderHandler(long context, long pts, int width, int height, int pixelType, int[] data) {
        LibNeuPlayer player;
        synchronized (gContexts) {
            player = (LibNeuPlayer) gContexts.get(context);
        }
        if (player != null) {
            player.onVideoRenderHandler(pts, width, height, pixelType, data);
        }
    }

    private static void onAudioRenderHandler(long context, long pts, int sampleBytes, int samples, byte[] data) {
        LibNeuPlayer player;
        synchronized (gContexts) {
            player = (LibNeuPlayer) gContexts.get(context);
        }
        if (player != null) {
            player.onAudioRenderHandler(pts, sampleBytes, samples, data);
        }
    }

    /**
     * Forwards a subtitle bitmap with its timing and placement to the owning player, if one is
     * registered.
     */
    private static void onSubtitleRenderHandler(long context, int id, int flags, long startPts, long endPts, int left, int top, int width, int height, byte[] rgbaPixels, int rgbaPixelsLen) {
        LibNeuPlayer player;
        synchronized (gContexts) {
            player = (LibNeuPlayer) gContexts.get(context);
        }
        if (player != null) {
            player.onSubtitleRenderHandler(id, flags, startPts, endPts, left, top, width, height, rgbaPixels, rgbaPixelsLen);
        }
    }

    /**
     * Receives each event's arguments already split into key/value pairs by the static dispatcher.
     */
    protected abstract void onEventHandler(int eventId, ArrayList<DataType.KeyValue> eventParameters);

    protected abstract void onVideoSampleHandler(int trackType, int roleType, long pts, long duration, int width, int height, boolean keyFrame, byte[] sample, int sampleLen, byte[] extra, int extraLen);

    protected abstract void onAudioSampleHandler(int trackType, int roleType, long pts, byte[] sample, int sampleLen, byte[] extra, int extraLen);

    protected abstract void onVideoRenderHandler(long pts, int width, int height, int pixelType, int[] data);

    protected abstract void onAudioRenderHandler(long pts, int sampleBytes, int samples, byte[] data);

    protected abstract void onSubtitleRenderHandler(int id, int flags, long startPts, long endPts, int left, int top, int width, int height, byte[] rgbaPixels, int rgbaPixelsLen);
}
