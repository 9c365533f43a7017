package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * The <code>NeuPlayer</code> class can be used to get the video data from streams,
 * files, resources, or manually added data and windows surface to play the video.
 */
public class NeuPlayer {
	/**
	 * The version of the NeuPlayer.
	 */
	public static final String VERSION = "6.0629";

	/**
	 * The TAG of the NeuPlayer for log.
	 */
	public static final String TAG = "NeuPlayer";

	/**
	 * The player type of the NeuPlayer.
	 */
	private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;

	/**
	 * The source type of the NeuPlayer.
	 */
	private DataType.SourceType mSourceType = DataType.SourceType.HLS;

	/**
	 * The instance of the NeuPlayer.
	 */
	private NeuPlayer mNeuPlayer = null;

	/**
	 * The instance of the AbstractPlayer.
	 */
	private AbstractPlayer mAbstractPlayer = null;

	/**
	 * The surface holder for the video surface view.
	 */
	private SurfaceHolder mSurfaceHolder = null;

	/**
	 * The suface for the video view.
	 */
	private Surface mSurface = null;

	/**
	 * The <code>UniformPlayer</code> instance of the NeuPlayer.
	 */
	private UniformPlayer mMediaPlayer = null;

	/**
	 * The handler for the main thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The interface definition of a callback to be invoked when the NeuPlayer is ready
	 * to start the playback.
	 */
	private OnPreparedListener mPreparedListener = null;

	/**
	 * The interface definition of a callback to be invoked when ID3 data
	 * is received during playback.
	 */
	private OnID3DataStreamListener mID3DataStreamListener = null;

	/**
	 * The interface definition of a callback to be invoked when the video size changed.
	 */
	private OnVideoSizeChangedListener mVideoSizeChangedListener = null;

	/**
	 * The interface definition of a callback to be invoked when a new buffered file data.
	 */
	private OnBufferTimeListener mBufferTimeListener = null;

	/**
	 * The ad stitcher manager instance for the Ad feature.
	 */
	private DoubleClickManager mDoubleClickManager = new DoubleClickManager();

	/**
	 * The url of the video data source.
	 */
	private String mDataSource = "";

	/**
	 * The headers of the http for the video data source.
	 */
	private Map<String, String> mHeaders = null;

	/**
	 * The render for the CC(ClosedCaption) view.
	 */
	private ClosedCaptionRender mCCRender = null;

	/**
	 * The render for the SRT(SubtitleRender) view.
	 */
	private SubtitleRender mSubtitleRender = null;

	/**
	 * The state of the NeuPlayer.
	 */
	private DataType.PlayerState mPlayerState = DataType.PlayerState.Stopped;

	/**
	 * The flag of the first prepared, use to determine whether there is need to pre-seek.
	 */
	private boolean mIsFirstPrepared = false;

	/**
	 * The flag to indicate whether the player should stay awake or not.
	 * This means we should call {@link android.view.SurfaceHolder#setKeepScreenOn(boolean)}
	 * with the value of true.
	 *
	 * @see android.view.SurfaceHolder#setKeepScreenOn(boolean)
	 */
	private boolean mStayAwake = false;

	/**
	 * The flag to indicate whether the screen should be on or not while the play is playing.
	 * This means we should call {@link android.view.SurfaceHolder#setKeepScreenOn(boolean)}
	 * with the value of true.
	 *
	 * @see android.view.SurfaceHolder#setKeepScreenOn(boolean)
	 */
	private boolean mScreenOnWhilePlaying = false;

	/**
	 * The seeked position, used for pre-seeking when NeuPlayer haven't prepared.
	 */
	private long mSeekPosition = -1L;

	private DataType.KeyData mKeyData = null;

	/**
	 * The flag to indicate whether mute the audio or not.
	 */
	private boolean mIsMute = false;

	/**
	 * The left volume of the audio.
	 */
	private float mLeftVolume = -1.0f;

	/**
	 * The right volume of the audio.
	 */
	private float mRightVolume = -1.0f;

	/**
	 * The flag to indicate whether the subtitle should be display or not.
	 */
	private boolean mSubtitleDisplay = true;

	/**
	 * The flag to indicate whether auto switch the stream while the networking
	 * or decoding has trouble.
	 */
	private boolean mIsAutoSwitch = true;

	/**
	 * The flag to indicate whether enable the ad stitcher feature or not.
	 */
	private boolean mIsEnableADStitcher = true;

	/**
	 * Pushes the current position to the ClosedCaption render every 50 milliseconds.
	 */
	private TimerTask mUpdatePosition = new TimerTask() {
		// This task is reposted on mHandler rather than scheduled on a Timer. It keeps
		// rescheduling itself every 50 ms until stop() or release() removes it from the handler.
		@Override
		public void run() {
			long pos = getCurrentPosition();
			// Positions of zero or less, including the -1 "unknown" value from getCurrentPosition,
			// are not pushed to the ClosedCaption render.
			if (pos > 0) {
				if (mCCRender != null) {
					mCCRender.updatePosition(pos);
				}
			}

			// Each run queues the next one, so calling start() again while this loop is running
			// adds a second loop. Only stop() or release() removes the queued callbacks.
			mHandler.postDelayed(mUpdatePosition, 50);
		}
	};

	/**
	 * Use constructor <code>NeuPlayer()</code> to create the NeuPlayer instance.
	 */
	public NeuPlayer() {
		// Every constructor creates its own UniformPlayer bound to this instance. The player type
		// decides what it creates in setDataSource.
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		mPlayerType = DataType.PlayerType.Auto;
	}

	/**
	 * Use constructor <code>NeuPlayer(PlayerType type)</code> to create the NeuPlayer instance.
	 *
	 * @param type The player type of the NeuPlayer.
	 */
	public NeuPlayer(DataType.PlayerType type) {
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		mPlayerType = type;
	}

	/**
	 * Use constructor <code>NeuPlayer(AbstractPlayer player)</code> to create the NeuPlayer instance.
	 *
	 * @param player The <code>AbstractPlayer</code> instance for the NeuPlayer.
	 */
	public NeuPlayer(AbstractPlayer player) {
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		// Supplying a custom player always selects the Extended type. setDataSource passes this
		// player to createPlayer.
		mPlayerType = DataType.PlayerType.Extended;
		mAbstractPlayer = player;
	}

	/**
	 * Runs the native test command. The given arguments are not used.
	 *
	 * @param context  The instance of the <code>Context</code>.
	 * @param intValue Not used.
	 */
	public static void test(Context context, int[] intValue) {
		// The array argument is ignored. Command 3 is sent with an empty string.
		String stringValue = "";
		LibNeuPlayer.jni_test(3, stringValue);
	}

	/**
	 * Add the processor name to the black list of the OMX(OpenMAX) decoder.
	 *
	 * @param processorName For examples, "HISI(hs7119)".
	 */
	public static void addOMXBlacklist(String processorName) {
		LibNeuPlayer.addOMXBlacklist(processorName);
	}

	/**
	 * Add the model name of the device to the black list of the model.
	 *
	 * @param modelName        For examples,
	 *                         Android.Build.MODEL=HUAWEI KII-TL10
	 * @param manufacturerName For examples,
	 *                         Android.Build.Manufacturer=HUAWEI
	 */
	public static void addModelBlacklist(String modelName, String manufacturerName) {
		LibNeuPlayer.addModelBlacklist(modelName, manufacturerName);
	}

	/**
	 * Get the information of the RTMP, RTSP, HLS, or DASH stream, local file.
	 *
	 * @param context    The instance of the <code>Context</code>.
	 * @param url        The url of the video data source.
	 * @param information The <code>Map</code> instance of the video stream.
	 * @param bitrates   The <code>List<Map></code> instance of the video streams.
	 * @return The boolean value to indicate whether get the information or not.
	 */
	public static boolean getMediaInfo(Context context, String url,
									   Map information, List<Map> bitrates) {
		// The native library must be loaded and initialised before the native query. A null map or
		// list is rejected only after that.
		if (!loadLibrary(context)) {
			return false;
		}
		if (!init()) {
			return false;
		}
		if (information == null || bitrates == null) {
			return false;
		}
		byte[] xmlData = LibNeuPlayer.jni_getMediaInfo(url);
		if (xmlData == null) {
			return false;
		}

		InputStream instream = new ByteArrayInputStream(xmlData);
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			Document doc = dombuilder.parse(instream);

			Element root = doc.getDocumentElement();
			TypeInfo info = root.getSchemaTypeInfo();

			String format = root.getAttribute("format");
			// Parsing with Integer.valueOf throws on a missing, non-numeric or out-of-int-range
			// attribute. The catch below turns that into false, possibly after the information map
			// has been partly filled.
			long duration = Integer.valueOf(root.getAttribute("duration"));
			int bit_rate = Integer.valueOf(root.getAttribute("bit_rate"));

			information.put("format", format);
			information.put("duration", duration);
			information.put("bit_rate", bit_rate);

			// Each Track element becomes one map. Its codec, type and codec_int attributes come
			// first, then every child element's tag name is mapped to its "value" attribute. A
			// child named like one of those attributes overwrites it.
			NodeList list = root.getElementsByTagName("Track");

			for (int i = 0; i < list.getLength(); i++) {
				Element node = (Element) list.item(i);

				Map bitrate = new HashMap();

				String codec = node.getAttribute("codec");
				String type = node.getAttribute("type");
				String codec_int = node.getAttribute("codec_int");

				bitrate.put("codec", codec);
				bitrate.put("type", type);
				bitrate.put("codec_int", codec_int);

				NodeList innerList = node.getChildNodes();

				for (int j = 0; j < innerList.getLength(); j++) {
					Node innerNode = innerList.item(j);

					// Only element children are read. Text and whitespace nodes between them are
					// skipped.
					if (innerNode.getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) innerNode;
						bitrate.put(e.getTagName(), e.getAttribute("value"));
					}
				}

				// Tracks are appended to the caller's list, so entries already in it are kept.
				bitrates.add(bitrate);
			}

			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Generates the key data through the native library.
	 *
	 * @param url The input of the key data generation.
	 * @return The <code>KeyData</code> instance of the key data, or null on failure.
	 */
	public static DataType.KeyData generateKeyData(String url) {
		String result = LibNeuPlayer.jni_generateKeyData(url);

		// Results shorter than 7 characters are rejected before any parsing.
		if (result.length() < 7) {
			return null;
		}

		// The first character must parse to 1, which marks success. Anything else returns null.
		if (Util.String2int(result.substring(0, 1)) != 1) {
			return null;
		}

		// The first two characters are skipped, which are the status digit and one separator. The
		// rest must split on ";" into exactly three fields: the public, device and private key, in
		// that order.
		result = result.substring(2);
		String[] splitKey = result.split(";");
		// Extra or missing fields make the whole result invalid. String.split drops trailing empty
		// fields, so a trailing empty key also fails this check.
		if (splitKey.length != 3) {
			return null;
		}

		DataType.KeyData keyData = new DataType.KeyData();
		keyData.publicKey = splitKey[0];
		keyData.deviceKey = splitKey[1];
		keyData.privateKey = splitKey[2];

		return keyData;
	}

	public static boolean loadLibrary(Context context) {
		return LibNeuPlayer.loadLibrary(context);
	}

	public static boolean init() {
		NLog.d(TAG, "NeuPlayer Version : " + VERSION);

		return LibNeuPlayer.init();
	}

	public static byte[] extractFrameFromFile(Context context, String url,
											  long position, int width, int height) {
		if (!loadLibrary(context)) {
			return null;
		}

		if (!init()) {
			return null;
		}

		byte[] result = null;
		// The snap handle must always be destroyed. Because of that, snapDestroy is called after
		// the success branch whether or not processing or encoding succeeded.
		long snap = LibNeuPlayer.snapCreate(url, position, width, height);

		if (LibNeuPlayer.snapProcess(snap)) {
			byte[] data = LibNeuPlayer.snapGetData(snap);
			// The native side can report a size different from the requested width and height. The
			// real size is used for both the NV21 image and the crop rectangle.
			int[] widthAndHeight = LibNeuPlayer.snapGetRealWidthAndHeight(snap);

			int width1 = widthAndHeight[0];
			int height1 = widthAndHeight[1];

			try {
				YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width1, height1, null);

				if (yuvImage != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The whole frame is encoded as JPEG at quality 80. On any exception the
					// result stays null.
					yuvImage.compressToJpeg(new Rect(0, 0, width1, height1), 80, stream);

					result = stream.toByteArray();

					stream.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Snap-Error:" + e.getMessage());
			}
		}

		LibNeuPlayer.snapDestroy(snap);

		return result;
	}

	public static void term() {
		LibNeuPlayer.jni_term();
	}

	/**
	 * The level is set for both the native library and the Java log, so the two stay in step.
	 */
	public static void setLogLevel(int logLevel) {
		LibNeuPlayer.jniSetLogLevel(logLevel);
		NLog.setLevel(logLevel);
	}

	public static void clearGlobalCookies() {
		LibNeuPlayer.jni_clearGlobalCookies();
	}

	public static void setLicense(String license) {
		LibNeuPlayer.jni_setLicense(license);
	}

	/**
	 * Enables or disables the Java video player.
	 *
	 * @param value true to enable, false to disable.
	 */
	public static void enableJavaVideoPlayer(boolean value) {
		LibNeuPlayer.enableJavaVideoPlayer(value);
	}

	public static void initHttps(int type) {
		LibNeuPlayer.initHttps(type);
	}

	/**
	 * Applies the system proxy properties "http.proxyHost" and "http.proxyPort"
	 * to the player, if both are set.
	 */
	public void InitHTTPProxySetting() {
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");

		if (proxyHost == null || proxyPort == null) {
			return;
		}

		String proxy = proxyHost + ":" + proxyPort;
		NLog.w(TAG, proxy);

		if (mMediaPlayer != null) {
			mMediaPlayer.setHttpProxy(0, proxy, "");
		}
	}

	public Map<String, String> getInformations() {
		// The version key is added to the map the player returns, so the caller sees "mp_version"
		// with the rest.
		Map<String, String> informations = mMediaPlayer.getInformations();
		informations.put("mp_version", VERSION);
		return informations;
	}

	public void setCookieManager(int cookieManager) {
		mMediaPlayer.setCookieManager(cookieManager);
	}

	public static void releaseCookieManager(int handle) {
		UniformPlayer.releaseCookieManager(handle);
	}

	public static DataType.SourceType checkSourceType(String dataSource) {
		// The MP4 default is always overwritten by the chain below. A url that is not HLS, DASH or
		// RTMP yields OTHER, never MP4, so the Auto player type resolves to GarlaVoAuto for it.
		DataType.SourceType sourceType = DataType.SourceType.MP4;

		// The checks run in this order, so a url matching more than one test is classed by the
		// first match.
		if (Util.isHLSDataSource(dataSource)) {
			sourceType = DataType.SourceType.HLS;
		} else if (Util.isDASHDataSource(dataSource)) {
			sourceType = DataType.SourceType.DASH;
		} else if (Util.isRTMPDataSource(dataSource)) {
			sourceType = DataType.SourceType.RTMP;
		} else {
			sourceType = DataType.SourceType.OTHER;
		}

		return sourceType;
	}

	/**
	 * Sets the data source(url) to use.
	 *
	 * @param url        the url of the video data source.
	 * @param type       the source type of the video data.
	 * @param httpHeader the httpheader to use in the <code>UniformPlayer</code>.
	 *                   The given httpheader will be set to all HTTP requests issued
	 *                   when preparing and playing urls.
	 */
	public void setDataSource(String url, DataType.SourceType type, Map<String, String> httpHeader) {
		mDataSource = url;
		mHeaders = httpHeader;

		mSourceType = type;

		// Only the Auto type is resolved here. MP4 sources go to the Native player and every other
		// source type to GarlaVoAuto. Once resolved, mPlayerType no longer equals Auto, so later
		// calls keep the first choice even if the source type differs.
		if (mPlayerType == DataType.PlayerType.Auto) {
			if (mSourceType == DataType.SourceType.MP4) {
				mPlayerType = DataType.PlayerType.Native;
			} else {
				mPlayerType = DataType.PlayerType.GarlaVoAuto;
			}
		}

		String info = "NeuPlayer Infomation";
		info += " - OS Version : " + android.os.Build.VERSION.SDK_INT;
		info += ", CPU : " + android.os.Build.CPU_ABI;
		info += ", SourceType : " + mSourceType.toString();
		info += ", PlayerType : " + mPlayerType.toString();

		// The underlying player is created here, so setDataSource must be called before
		// prepareAsync. The proxy is applied after creation because InitHTTPProxySetting
		// configures mMediaPlayer.
		mMediaPlayer.createPlayer(mPlayerType, mAbstractPlayer);
		InitHTTPProxySetting();

		NLog.w("NeuPlayer", info);
	}

	public void setHttpTimeout(int http_timeout, int read_write_timeout, int buf_end_timeout) {
		mMediaPlayer.setHttpTimeout(http_timeout, read_write_timeout, buf_end_timeout);
	}

	public void setHttpProxy(int type, String host, String proxy) {
		mMediaPlayer.setHttpProxy(type, host, proxy);
	}

	/**
	 * Sets the data source(url) to use.
	 * The sub function will autoCheckSourceType for application.
	 *
	 * @param url        the url of the video data source.
	 * @param httpHeader the httpheader to use in the <code>UniformPlayer</code>.
	 *                   The given httpheader will be set to all HTTP requests issued
	 *                   when preparing and playing urls.
	 */
	public void setDataSource(String url, Map<String, String> httpHeader) {
		DataType.SourceType type = checkSourceType(url);
		setDataSource(url, type, httpHeader);
	}

	/**
	 * Sets the data source(url) to use.
	 * The sub function will autoCheckSourceType for application.
	 *
	 * @param url the url of the video data source.
	 */
	public void setDataSource(String url) {
		setDataSource(url, null);
	}

	/**
	 * Add the subtitle stream to the UniformPlayer.
	 *
	 * @param url      the url of the subtitle stream.
	 * @param language the language of the subtitle.
	 * @param name     the name of the subtitle stream.
	 */
	public void addSubtitleStream(String url, String language, String name) {
		mMediaPlayer.addSubtitleStream(url, language, name);
	}

	/**
	 * Set the key Data the UniformPlayer, to get the access to the drm contents.
	 *
	 * @param keyData the <code>KeyData</code> instance of the <code>NeuPlayer</code>.
	 */
	public void setKeyData(DataType.KeyData keyData) {
		mKeyData = keyData;
	}

	/**
	 * Sets the <code>SurfaceHolder</code> to use for displaying the video portion of the media.
	 * Either a surface holder or surface must be set if a display surface is needed.
	 * Not calling this method or setting a null surface holder will result in only the audio track being played.
	 * If the surface holder to use has changed during playback,
	 * this function will called with a new surface holder.
	 *
	 * @param sh the <code>SurfaceHolder</code> instance of the <code>NeuPlayer</code>.
	 */
	public void setDisplay(SurfaceHolder sh) {
		// With a null holder, the old holder's keep-screen-on state is switched off before the
		// holder is dropped. The stay-awake flag is kept, so a new holder gets the right state.
		if (sh == null) {
			if (mSurfaceHolder != null) {
				mSurfaceHolder.setKeepScreenOn(false);
			}
			mSurfaceHolder = sh;
		} else {
			mSurfaceHolder = sh;
			// A new holder gets the current keep-screen-on state straight away, so a holder
			// swapped in during playback keeps the screen on.
			updateSurfaceScreenOn();
		}

		mMediaPlayer.setDisplay(mSurfaceHolder);
	}

	/**
	 * Sets the <code>Surface</code> to use for displaying the video portion of the media.
	 * Either a surface holder or surface must be set if a display surface is needed.
	 * Not calling this method or setting a null surface will result in only the audio track being played.
	 * If the surface holder to use has changed during playback,
	 * this function will called with a new surface.
	 *
	 * @param surface the <code>Surface</code> instance of the <code>NeuPlayer</code>.
	 */
	public void setSurface(Surface surface) {
		mSurface = surface;

		mMediaPlayer.setSurface(mSurface);
	}

	/**
	 * Sets the <code>ClosedCaptionRender</code> to use for displaying the CC portion of the media.
	 *
	 * @param render the <code>ClosedCaptionRender</code> instance of the <code>NeuPlayer</code>.
	 */
	public void setClosedCaptionRender(ClosedCaptionRender render) {
		mCCRender = render;
	}

	/**
	 * Sets the <code>SubtitleRender</code> to use for displaying the SRT portion of the media.
	 *
	 * @param render the <code>SubtitleRender</code> instance of the <code>NeuPlayer</code>.
	 */
	public void setSubtitleRender(SubtitleRender render) {
		mSubtitleRender = render;
	}

	/**
	 * Control whether we should use the attached SurfaceHolder to keep the screen on
	 * while video playback is occurring.
	 *
	 * @param screenOn Supply true to keep the screen on, false to allow it to turn off.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	private void stayAwake(boolean awake) {
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	private void updateSurfaceScreenOn() {
		// The screen is kept on only when both flags are true. The application must have asked for
		// it through setScreenOnWhilePlaying, and playback must be active, which start() sets and
		// pause() and stop() clear.
		boolean screenOn = mScreenOnWhilePlaying && mStayAwake;
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(screenOn);
		}

		// The combined value is also passed to the UniformPlayer, so it receives it even when
		// there is no SurfaceHolder.
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	/**
	 * Register a callback to be invoked when the media source is ready for playback.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	/**
	 * Register a callback to be invoked when the end of a media source has been reached during playback.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnCompletionListener(OnCompletionListener listener) {
		mMediaPlayer.setOnCompletionListener(listener);
	}

	/**
	 * Register a callback to be invoked when the size of the video is known or updated.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mVideoSizeChangedListener = listener;
	}

	/**
	 * Register a callback to be invoked when an error occurs during playback or setup.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		mMediaPlayer.setOnErrorListener(listener);
	}

	/**
	 * Register a callback to be invoked when the bitrate has been changed during playback.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
		mMediaPlayer.setOnBitrateChangedListener(listener);
	}

	/**
	 * Register a callback to be invoked when the seekable range has been changed during playback.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
		mMediaPlayer.setOnSeekRangeChangedListener(listener);
	}

	/**
	 * Register a callback to be invoked when a seek operation has been completed.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
		mMediaPlayer.setOnSeekCompletedListener(listener);
	}

	/**
	 * Register a callback to be invoked when a closedCaption has been detected during playback.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
		mMediaPlayer.setOnClosedCaptionDetectedListener(listener);
	}

	/**
	 * Register a callback to be invoked when an id3 data stream has been received during playback.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
		mID3DataStreamListener = listener;
	}

	/**
	 * Register a callback to be invoked when a new buffered file data has been received during playback.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnBufferTimeListener(OnBufferTimeListener listener) {
		mBufferTimeListener = listener;
	}

	/**
	 * Register a callback to be invoked when the codec information ready.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnCodecInformationListener(OnCodecInformationListener listener) {
		mMediaPlayer.setOnCodecInformationListener(listener);
	}

	/**
	 * Register a callback to be invoked when the buffering start or stop.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
		mMediaPlayer.setOnBufferingStatusListener(listener);
	}

	/**
	 * Register a callback to be invoked when you can handle the audio and video render.
	 *
	 * @param listener the callback that will be run
	 */
	public void setOnRenderListener(OnRenderListener listener) {
		mMediaPlayer.setOnRenderListener(listener);
	}

	/**
	 * Enable the video or disable the video ad feature.
	 *
	 * @param flag the value of enable the ad feature.
	 */
	public void setEnableOrDisableADStitcher(boolean flag) {
		mIsEnableADStitcher = flag;
	}

	/**
	 * Sets the handle render flag of the player.
	 *
	 * @param value the handle render flag.
	 */
	public void setHandleRender(boolean value) {
		mMediaPlayer.setHandleRender(value);
	}

	/**
	 * Enable or disable the precise seek.
	 *
	 * @param value True to enable, false to disable.
	 */
	public void setPreciseSeek(boolean value) {
		mMediaPlayer.setPreciseSeek(value);
	}

	/**
	 * Prepares the player for playback, asynchronously.
	 */
	public void prepareAsync() {
		if (mDoubleClickManager != null) {
			mDoubleClickManager.start();
		}

		mIsFirstPrepared = false;

		// Data source, key data and display are pushed again on every prepare, so values set since
		// the last prepare take effect. The surface is only pushed when one was set, so a null
		// surface does not override the holder.
		mMediaPlayer.setDataSource(mDataSource, mSourceType, mHeaders);
		mMediaPlayer.setKeyData(mKeyData);
		mMediaPlayer.setDisplay(mSurfaceHolder);

		if (mSurface != null) {
			mMediaPlayer.setSurface(mSurface);
		}

		// A seek recorded before this call is applied now only when the underlying player supports
		// pre-seek, and is then cleared. Otherwise it stays in mSeekPosition and is applied in the
		// first onPrepared callback below.
		if (mSeekPosition != -1 && canPreSeek()) {
			mMediaPlayer.seekTo(mSeekPosition);
			mSeekPosition = -1;
		}

		// This wrapper replaces any prepared listener on the UniformPlayer on every prepareAsync
		// call. The caller's listener is kept separately in mPreparedListener and is forwarded to
		// after the pending seek has been handled.
		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(NeuPlayer player) {
				// Only the first prepared event after prepareAsync applies the pending seek. Later
				// prepared events, for example after a stream switch, leave the position alone and
				// only notify the caller.
				if (!mIsFirstPrepared) {
					if (mSeekPosition != -1) {
						mMediaPlayer.seekTo(mSeekPosition);
						mSeekPosition = -1;
					}

					// This flag is set after the pending seek has been issued. Once it is true,
					// seekTo() sends positions straight to the player instead of recording them.
					mIsFirstPrepared = true;
				}

				if (mPreparedListener != null) {
					mPreparedListener.onPrepared(mNeuPlayer);
				}
			}
		});

		mMediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(NeuPlayer player, int width, int height) {
				if (mSubtitleRender != null) {
					mSubtitleRender.videoSizeChanged(width, height);
				}

				if (mVideoSizeChangedListener != null) {
					mVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
				}
			}
		});

		mMediaPlayer.setOnID3DataStreamListener(new OnID3DataStreamListener() {
			@Override
			public void onID3DataStream(NeuPlayer player, long position, long timestamp, byte[] id3Data, int length) {
				if (mID3DataStreamListener != null) {
					mID3DataStreamListener.onID3DataStream(player, position, timestamp, id3Data, length);
				}

				// ID3 data goes to the application listener first and then to the ad stitcher, but
				// only while the stitcher feature is enabled.
				if (mDoubleClickManager != null && mIsEnableADStitcher) {
					mDoubleClickManager.onID3DataStream(id3Data, length, timestamp);
				}
			}
		});

		mMediaPlayer.setBufferTimeListener(new OnBufferTimeListener() {
			@Override
			public void onBufferTime(NeuPlayer player, long time) {
				if (mBufferTimeListener != null) {
					mBufferTimeListener.onBufferTime(player, time);
				}
			}
		});

		mMediaPlayer.setOnSubtitleStreamDataListener(new OnSubtitleStreamDataListener() {
			@Override
			public void onSubtitleStreamData(NeuPlayer player, int streamNumber, int encoding,
											 long startTime, long endTime,
											 int height, int width, int top, int left,
											 byte[] data, int length) {
				// Subtitle samples are dropped while display is off, so the render does not show
				// data for a hidden subtitle stream.
				if (mSubtitleRender != null && mSubtitleDisplay) {
					mSubtitleRender.postSample(streamNumber, height, width, top, left, data, length);
				}
			}
		});

		mMediaPlayer.setOnUnKnownTagListener(new OnUnKnownTagListener() {
			@Override
			public void onUnknownTag(DataType.UnKnownTag unKnownTag) {
				if (mDoubleClickManager != null && mIsEnableADStitcher) {
					mDoubleClickManager.onUnknownTag(unKnownTag);
				}
			}
		});

		mMediaPlayer.setOnClosedCaptionTextListener(new OnClosedCaptionTextListener() {
			@Override
			public void onClosedCaptionText(NeuPlayer player, int cc, long id, String value) {
				if (mCCRender != null) {
					mCCRender.postSample(id, value);
				}
			}

			@Override
			public void onClosedCaptionReset(NeuPlayer player) {
				if (mCCRender != null) {
					mCCRender.reset();
				}
			}
		});

		// Re-applying the mute state before preparing makes a new player honour a mute or volume
		// set earlier.
		mute(mIsMute);
		mMediaPlayer.prepareAsync();

		// The screen-on state is pushed after prepare so the new player receives the current
		// combined flag.
		updateSurfaceScreenOn();
	}

	/**
	 * This API is useful while playing the VoD(Video On Demand) video stream.
	 *
	 * @return the current position of the playback.
	 */
	public long getCurrentPosition() {
		// A negative position from the player means no position is known yet. In that case the
		// pending pre-seek target is returned if one exists, otherwise -1. For example,
		// seekTo(30000) before preparation makes this return 30000.
		long position = mMediaPlayer.getCurrentPosition();
		if (position < 0) {
			if (mSeekPosition != -1) {
				position = mSeekPosition;
			} else {
				position = -1;
			}
		}

		return position;
	}

	/**
	 * This API is useful while playing the VoD(Video On Demand) video stream.
	 *
	 * @return the duration of the playback.
	 */
	public int getDuration() {
		DataType.SeekRange range = getSeekRange();

		// The duration is the width of the seek range, cast to int. For example, a range of 5000
		// to 65000 gives 60000.
		return (int) (range.endTime - range.beginTime);
	}

	/**
	 * Gets the seek range of the video.
	 *
	 * @return the seek range of the video.
	 */
	public DataType.SeekRange getSeekRange() {
		return mMediaPlayer.getSeekRange();
	}

	/**
	 * Gets the height of the video rawdata.
	 *
	 * @return the height of the video rawdata.
	 */
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	/**
	 * Gets the width of the video rawdata.
	 *
	 * @return the width of the video rawdata.
	 */
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	/**
	 * Gets the video stream is live or not.
	 *
	 * @return True to if video stream is live, false if not.
	 */
	public boolean isLive() {
		return mMediaPlayer.isLive();
	}

	/**
	 * Gets the video stream is mbr(Multi-BitRates) or not.
	 *
	 * @return True to if video stream is mbr, false if not.
	 */
	public boolean isMbr() {
		return mMediaPlayer.isMbr();
	}

	/**
	 * Gets the video stream can seek(forward or backward) or not.
	 *
	 * @return True to if video stream can seek, false if not.
	 */
	public boolean canSeek() {
		return mMediaPlayer.canSeek();
	}

	/**
	 * Gets the video stream can pre-seek.
	 *
	 * @return True to if video stream can seek, false if not.
	 */
	public boolean canPreSeek() {
		return mMediaPlayer.canPreSeek();
	}

	public int getExtendFlags() {
		return mMediaPlayer.getExtendFlags();
	}

	/**
	 * Gets the auto switch flag. It keeps a fixed value, there is no "set" method.
	 *
	 * @return the auto switch flag.
	 */
	public boolean isAutoSwitch() {
		// There is no setter, so this value is always true.
		return mIsAutoSwitch;
	}

	/**
	 * Sets the max and min bandwidth range, used when choose stream from multi-bitrate stream list.
	 *
	 * @param minBandwidth the min bandwidth.
	 * @param maxBandwidth the max bandwidth.
	 */
	public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
		mMediaPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
	}

	/**
	 * Sets the default bitrate, used when choose stream from multi-bitrate stream list.
	 *
	 * @param bitrate the default bitrate.
	 */
	public void setDefaultBitrate(int bitrate) {
		mMediaPlayer.setDefaultBitrate(bitrate);
	}

	/**
	 * Sets the default language, used when choose audio and subtitle stream.
	 *
	 * @param audio    the default audio.
	 * @param subtitle the default subtitle.
	 */
	public void setDefaultLanguage(String audio, String subtitle) {
		mMediaPlayer.setDefaultLanguage(audio, subtitle);
	}

	/**
	 * Gets if there are ClosedCaption(s) or not.
	 *
	 * @return true if there are ClosedCaptions, otherwise false.
	 */
	public boolean hasClosedCaption() {
		return mMediaPlayer.hasClosedCaption();
	}

	/**
	 * Selects a specified ClosedCaption to be the active one and resets the ClosedCaption render.
	 *
	 * @param index the index of the ClosedCaption to select.
	 */
	public void selectClosedCaption(int index) {
		// The render is reset after the switch so captions from the previous channel are cleared.
		mMediaPlayer.selectClosedCaption(index);

		if (mCCRender != null) {
			mCCRender.reset();
		}
	}

	/**
	 * Gets the index of the current active ClosedCaption.
	 */
	public int closedCaptionChannel() {
		return mMediaPlayer.closedCaptionChannel();
	}

	/**
	 * Gets all the bitrates of the current stream in the bitrates list.
	 *
	 * @return the bitrates information list of the current stream.
	 * @see DataType.IdBitrate
	 */
	public List<DataType.IdBitrate> getBitrates() {
		return mMediaPlayer.getBitrates();
	}

	/**
	 * Gets the bitrate id of the current stream.
	 *
	 * @return the bitrate id of the current stream.
	 */
	public int getBitrateId() {
		return mMediaPlayer.getBitrateId();
	}

	/**
	 * Switch to the specific bitrate.
	 *
	 * @param bitrateId the bitrate id of the bitrate to be selected.
	 */
	public void switchBitrate(int bitrateId) {
		mMediaPlayer.switchBitrate(bitrateId);
	}

	/**
	 * Gets all the audio streams of the stream.
	 *
	 * @return the audio streams information of the stream.
	 * @see DataType.IdLanguage
	 */
	public List<DataType.IdLanguage> getAudioStreams() {
		return mMediaPlayer.getAudioStreams();
	}

	/**
	 * Gets the audio stream id of the current stream.
	 *
	 * @return the audio stream id of the current stream.
	 */
	public int getAudioStreamId() {
		return mMediaPlayer.getAudioStreamId();
	}

	/**
	 * Switch to the specific audio stream.
	 *
	 * @param streamId the audio stream id of the stream to be selected.
	 */
	public void switchAudioStream(int streamId) {
		mMediaPlayer.switchAudioStream(streamId);
	}

	/**
	 * Gets all the subtitle streams of the stream.
	 *
	 * @return the subtitle streams information of the stream.
	 * @see DataType.IdLanguage
	 */
	public List<DataType.IdLanguage> getSubtitleStreams() {
		return mMediaPlayer.getSubtitleStreams();
	}

	/**
	 * This returns the id last chosen by the player. A negative id passed to switchSubtitleStream
	 * is forwarded as is.
	 */
	public int getSubtitleStreamId() {
		return mMediaPlayer.getSubtitleStreamId();
	}

	/**
	 * Switch to the specific subtitle stream. A negative id hides the subtitles.
	 *
	 * @param streamId the inside subtitle stream id to be switched.
	 */
	public void switchSubtitleStream(int streamId) {
		// A negative id hides subtitles by clearing mSubtitleDisplay, which the subtitle data
		// listener checks, and clears anything on screen. The id is still passed on to the player.
		if (streamId < 0) {
			mSubtitleDisplay = false;
			if (mSubtitleRender != null) {
				mSubtitleRender.reset();
			}
		} else {
			mSubtitleDisplay = true;
		}

		mMediaPlayer.switchSubtitleStream(streamId);
	}

	/**
	 * Sets the Volume of the audio.
	 *
	 * @param leftVolume  the value of the left channel.
	 * @param rightVolume the value of the right channel.
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		// The values are stored so that mute(false) can restore them. Calling setVolume while
		// muted still sends these values to the player, which makes the audio audible again even
		// though mIsMute stays true.
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;

		mMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	/**
	 * Mute or Not the audio.
	 *
	 * @param value mute the audio if value=true, otherwise not mute.
	 */
	public void mute(boolean value) {
		mIsMute = value;
		if (mIsMute) {
			// Muting sends zero volume without touching mLeftVolume and mRightVolume, so unmuting
			// restores the last volume set.
			mMediaPlayer.setVolume(0.0f, 0.0f);
		} else {
			// A negative stored volume means setVolume was never called, since both fields start
			// at -1. Unmuting then uses full volume, 1.0, on that channel. The tolerance of -0.001
			// keeps an explicit 0.0 as a real volume.
			if (mLeftVolume < -0.001f) {
				mLeftVolume = 1.0f;
			}
			if (mRightVolume < -0.001f) {
				mRightVolume = 1.0f;
			}

			mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}

	/**
	 * Gets the mute status to the audio.
	 *
	 * @return mute or not.
	 */
	public boolean isMute() {
		return mIsMute;
	}

	/**
	 * Redirect the key url of the stream.
	 *
	 * @param url the redirected key url to the data.
	 * @param key the new AESkey.
	 */
	public void setKeyRedirect(String url, byte[] key) {
		mMediaPlayer.setKeyRedirect(url, key);
	}

	/**
	 * Starts or resumes playback.
	 *
	 * @return always true.
	 */
	public boolean start() {
		// The state is set before the player is started. isPaused and isStopped read this field,
		// but isPlaying asks the player.
		mPlayerState = DataType.PlayerState.Playing;

		stayAwake(true);
		mMediaPlayer.start();

		// This begins the 50 ms caption position loop. pause() leaves it running, and only stop()
		// or release() removes it.
		mHandler.post(mUpdatePosition);

		return true;
	}

	/**
	 * Skips to the current live video stream.
	 * The API is valid When playing a live stream.
	 */
	public void goLive() {
		seekTo(9223372036854775L);
	}

	private void stopPlayer() {
		stayAwake(false);

		mMediaPlayer.stop();
		// Stopping also releases the underlying player, so prepareAsync is needed before playing
		// again.
		mMediaPlayer.release();

		if (mCCRender != null) {
			mCCRender.reset();
		}

		if (mSubtitleRender != null) {
			mSubtitleRender.reset();
		}

		// The ad stitcher is stopped here and started again in prepareAsync.
		if (mDoubleClickManager != null) {
			mDoubleClickManager.stop();
		}
	}

	/**
	 * Stops playback, releases the underlying player and resets the renders.
	 */
	public void stop() {
		stopPlayer();
		// This removes the self-reposting position task. Without it, the loop would keep polling a
		// released player.
		mHandler.removeCallbacks(mUpdatePosition);

		mPlayerState = DataType.PlayerState.Stopped;
	}

	/**
	 * Pauses playback. Call start() to resume.
	 */
	public void pause() {
		stayAwake(false);

		mMediaPlayer.pause();

		mPlayerState = DataType.PlayerState.Paused;
	}

	/**
	 * Seeks to specified time position. If the player has not been prepared yet,
	 * this method records the seek position and seeks once prepared.
	 *
	 * @param position the offset in milliseconds from the start to seek to
	 */
	public void seekTo(long position) {
		// Before the first prepared event, the position is only recorded and replaces any earlier
		// recorded one. It is applied by prepareAsync or by the first onPrepared, and
		// getCurrentPosition reports it while the player has no position yet.
		if (!mIsFirstPrepared) {
			mSeekPosition = position;
		} else {
			// Clearing the recorded seek here stops a stale pre-seek from being applied later or
			// reported by getCurrentPosition.
			mSeekPosition = -1;
			mMediaPlayer.seekTo(position);
		}
	}

	/**
	 * Sets the playback speed. This is the ratio of playback speed to realtime.
	 *
	 * @param speed the playback speed ratio.
	 */
	public void setPlaybackSpeed(double speed) {
		mMediaPlayer.setPlaybackSpeed(speed);
	}

	/**
	 * Gets the playback speed. This is the ratio of playback speed to realtime.
	 */
	public double getPlaybackSpeed() {
		return mMediaPlayer.getPlaybackSpeed();
	}

	/**
	 * Checks whether the NeuPlayer is playing.
	 *
	 * @return True if currently playing, false otherwise
	 */
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	/**
	 * Checks whether the NeuPlayer is pausing.
	 *
	 * @return True if currently pausing, false otherwise
	 */
	public boolean isPaused() {
		return mPlayerState == DataType.PlayerState.Paused;
	}

	/**
	 * Checks whether the NeuPlayer is stopped.
	 *
	 * @return True if currently stopped, false otherwise
	 */
	public boolean isStopped() {
		return mPlayerState == DataType.PlayerState.Stopped;
	}

	/**
	 * Checks whether the NeuPlayer is buffering data.
	 *
	 * @return True if currently buffering, false otherwise
	 */
	public boolean isBuffering() {
		return mMediaPlayer.isBuffering();
	}

	/**
	 * Interface definition of get the player information,
	 * This is also useful for networking adaption.
	 *
	 * @return the player information.
	 */
	public DataType.PlayerInfo getPlayerInfo() {
		return mMediaPlayer.getPlayerInfo();
	}

	/**
	 * This is also useful for networking adaption.
	 *
	 * @return the current download speed.
	 */
	public int getDownloadSpeed() {
		// The download speed, drop count and byte count each fetch a new PlayerInfo. Reading
		// several of them gives values from different moments.
		return mMediaPlayer.getPlayerInfo().downloadSpeed;
	}

	/**
	 * This is also useful for streaming adaption caus of device ability.
	 *
	 * @return the drop frame count.
	 */
	public int getDropFrameCount() {
		return mMediaPlayer.getPlayerInfo().dropFrameCount;
	}

	/**
	 * This is also useful for networking adaption.
	 *
	 * @return the current download bytes count.
	 */
	public long getBytesLoaded() {
		return mMediaPlayer.getPlayerInfo().bytesLoaded;
	}

	/**
	 * This is also useful for auto adaption caus of networking.
	 *
	 * @return the current buffering percent, -1 if it's LIVE Streaming.
	 */
	public int getBufferingPercent() {
		// Live streams always report -1, whatever the player reports.
		return isLive() ? -1 : mMediaPlayer.getPlayerInfo().bufferingPercent;
	}

	/**
	 * Gets the current display frame of the NeuPlayer.
	 */
	public Bitmap getDisplayFrame() {
		return mMediaPlayer.getDisplayFrame();
	}

	/**
	 * Releases resources associated with this NeuPlayer object
	 * and clears the recorded seek position.
	 */
	public void release() {
		// Clearing the pending seek keeps a release followed by a new prepare from jumping to an
		// old position.
		mHandler.removeCallbacks(mUpdatePosition);
		if (mDoubleClickManager != null) {
			mDoubleClickManager.stop();
		}
		mMediaPlayer.release();

		mSeekPosition = -1;
	}

	/**
	 * Gets the current stream url of the NeuPlayer.
	 */
	public String getStreamUrl() {
		return mDataSource;
	}

	/**
	 * Gets the current player type of the NeuPlayer.
	 */
	public DataType.PlayerType getPlayerType() {
		return mPlayerType;
	}

	/**
	 * Gets the current source type of the NeuPlayer.
	 */
	public DataType.SourceType getSourceType() {
		return mSourceType;
	}

	/**
	 * Interface definition of a callback to be invoked when the media source
	 * is ready for playback.
	 */
	public interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 *
		 * @param player the <code>NeuPlayer</code> that is ready for playback
		 */
		public void onPrepared(NeuPlayer player);
	}

	/**
	 * Interface definition of a callback to be invoked to permit prepare.
	 */
	public interface OnReadyToPlayListener {
		/**
		 * Called when the media file is ready for playback.
		 *
		 * @param player the <code>NeuPlayer</code> that is ready for playback
		 * @return return if permit prepare
		 */
		public boolean onReadyToPlay(NeuPlayer player);
	}

	/**
	 * Interface definition of a callback to be invoked when the end of a media source
	 * has been reached during playback.
	 */
	public interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during playback.
		 *
		 * @param player the <code>NeuPlayer</code>
		 */
		public void onCompletion(NeuPlayer player);
	}

	public interface OnCreateSurfaceViewListener {
		void onCreateSurfaceView(NeuPlayer player);
	}

	/**
	 * Interface definition of a callback to be invoked when the buffering progress changed.
	 */
	public interface OnBufferingUpdateListener {
		/**
		 * Called to update status in buffering a media stream.
		 *
		 * @param player  the <code>NeuPlayer</code> the buffering update is about
		 * @param percent the percentage of the content that has been buffered
		 */
		public void onBufferingUpdate(NeuPlayer player, int percent);
	}

	/**
	 * Interface definition of a callback to be invoked when the video size changed.
	 */
	public interface OnVideoSizeChangedListener {
		/**
		 * Called when the video size changed against the video file is ready for playback.
		 *
		 * @param player       the <code>NeuPlayer</code> that video size changed
		 * @param video_width  the current video width.
		 * @param video_height the current video height.
		 */
		public void onVideoSizeChanged(NeuPlayer player, int video_width, int video_height);
	}

	/**
	 * onDownloadError returns whether a new prepare is needed after a download failure.
	 */
	public interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 *
		 * @param player  the <code>NeuPlayer</code> the error pertains to
		 * @param what    the type of error that has occurred
		 * @param extra   an extra code, specific to the error
		 * @param message the message of the error
		 */
		public void onError(NeuPlayer player, int what, int extra, String message);

		/**
		 * Called when downloading stream fails.
		 *
		 * @param player the <code>NeuPlayer</code> the error pertains to
		 * @param error  the download error
		 * @return Return true if requires a prepare
		 */
		public boolean onDownloadError(NeuPlayer player, DataType.DownloadError error);
	}

	/**
	 * Interface definition of a callback to be invoked when the bitrates changed.
	 */
	public interface OnBitrateChangedListener {
		/**
		 * Called when the bitrates changed.
		 *
		 * @param player  the <code>NeuPlayer</code> that the bitrate changed
		 * @param bitrate the new bitrate
		 */
		public void onBitrateChanged(NeuPlayer player, int bitrate);
	}

	/**
	 * Interface definition of a callback to be invoked when the seek range changed.
	 */
	public interface OnSeekRangeChangedListener {
		/**
		 * Called when the seek range changed.
		 *
		 * @param player    the <code>NeuPlayer</code> that the seek range changed
		 * @param seekRange the new seek range
		 */
		public void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange seekRange);
	}

	/**
	 * Interface definition of a callback to be invoked when the seek operation completed.
	 */
	public interface OnSeekCompletedListener {
		/**
		 * Called when the seek operation completed.
		 *
		 * @param player the <code>NeuPlayer</code> that seek operation completed
		 */
		public void onSeekCompleted(NeuPlayer player);
	}

	/**
	 * Interface definition of a callback to be invoked when the ClosedCaption detected.
	 */
	public interface OnClosedCaptionDetectedListener {
		/**
		 * Called when the ClosedCaption detected.
		 *
		 * @param player   the <code>NeuPlayer</code> that detected the ClosedCaption
		 * @param channel  the channel of the ClosedCaption in the stream
		 * @param detected the flag to indicate that the ClosedCaption detected or not
		 */
		public void onClosedCaptionDetected(NeuPlayer player, int channel, boolean detected);

		/**
		 * Called when the ClosedCaption detected.
		 *
		 * @param player   the <code>NeuPlayer</code> that detected the ClosedCaption
		 * @param detected the flag to indicate that the ClosedCaption detected or not
		 */
		public void onClosedCaptionDetected(NeuPlayer player, boolean detected);
	}

	/**
	 * Interface definition of a callback to be invoked when the ClosedCaption received.
	 */
	public interface OnClosedCaptionTextListener {
		/**
		 * Called when the ClosedCaption received.
		 *
		 * @param player  the <code>NeuPlayer</code> that received the ClosedCaption
		 * @param channel the channel of the ClosedCaption in the stream
		 * @param id	  the id of the ClosedCaption text, used by the ClosedCaptionRender
		 * @param text	  the text of the ClosedCaption
		 */
		void onClosedCaptionText(NeuPlayer player, int channel, long id, String text);

		/**
		 * Called when we need to reset the ClosedCaption render.
		 *
		 * @param player the <code>NeuPlayer</code> 
		 */
		void onClosedCaptionReset(NeuPlayer player);
	}

	/**
	 * Interface definition of a callback to be invoked when the ID3 data stream received.
	 */
	public interface OnID3DataStreamListener {
		/**
		 * Called when ID3 data received.
		 *
		 * @param player    the <code>NeuPlayer</code> that ID3 Data Stream received
		 * @param startTime The startTime of the interval.
		 * @param endTime   The endTime of the interval.
		 * @param id3Data   The ID3 data.
		 * @param length    The size of the ID3 data in bytes.
		 */
		void onID3DataStream(NeuPlayer player, long startTime, long endTime, byte[] id3Data, int length);
	}

	/**
	 * Interface definition of a callback to be invoked when the buffered data changed.
	 */
	public interface OnBufferTimeListener {
		/**
		 * Called when a new bufferTime reached.
		 *
		 * @param player the <code>NeuPlayer</code> that the bufferTime reached
		 * @param milliseconds the duration of the new buffer
		 */
		void onBufferTime(NeuPlayer player, long milliseconds);
	}

	/**
	 * Interface definition of a callback to be invoked when the subtitle data received.
	 */
	public interface OnSubtitleStreamDataListener {
		/**
		 * Called when a new subtitle data received.
		 *
		 * @param streamNumber   the insite number of the stream you request in the <code>UniformPlayer</code>
		 * @param encoding       the encoding format of the subtitle data
		 * @param startTime      the start time of the subtitle data
		 * @param endTime        the end time  of the subtitle data
		 * @param horizontal     the horizontal param of the subtitle data
		 * @param vertical       the vertical param of the subtitle data
		 * @param width          the width of the subtitle data
		 * @param height         the height of the subtitle data
		 * @param data           the buffer of the subtitle data
		 * @param length         the length of the subtitle buffer,in bytes
		 */
		void onSubtitleStreamData(NeuPlayer player,
								  int streamNumber, int encoding,
								  long startTime, long endTime,
								  int horizontal, int vertical, int width, int height,
								  byte[] data, int length);
	}

	/**
	 * Interface definition of a callback to be invoked when the unknown tag received.
	 */
	public interface OnUnKnownTagListener {
		void onUnknownTag(DataType.UnKnownTag unKnownTag);
	}

	/**
	 * Interface definition of a callback to be invoked when the codec infomation ready.
	 */
	public interface OnCodecInformationListener {
		/**
		 * Called when the the codec infomation ready.
		 *
		 * @param player the <code>NeuPlayer</code> that the codec information ready
		 */
		void onCodecInformationReady(NeuPlayer player);
	}

	/**
	 * Interface definition of a callback to be invoked when the buffering start or stop.
	 */
	public interface OnBufferingStatusListener {
		/**
		 * Called when the the buffering start or stop.
		 *
		 * @param player the <code>NeuPlayer</code> that the buffering start or stop
		 * @param buffering the value to indicate whether start or stop.
		 */
		void onBufferingStatus(NeuPlayer player, boolean buffering);
	}

	/**
	 * Interface definition of a callback to be invoked when you can handle the audio and video render.
	 */
	public interface OnRenderListener {
		/**
		 * Called when to handle the audio render.
		 * Do not handle the audio render in this method, just copy the buffer and handle it in other thread.
		 *
		 * @param player     the <code>NeuPlayer</code> that you can handle the audio and video render
		 * @param pts        the pts of the audio samples.
		 * @param sampleRate the sample frequency.
		 * @param channels   the channels of the audio.
		 * @param buffer     the buffer of the audio samples.
		 */
		void onAudioRender(NeuPlayer player, long pts, int sampleRate, int channels, byte[] buffer);

		/**
		 * Called when to handle the video render.
		 * Do not handle the video render in this method, just copy the buffer and handle it in other thread.
		 *
		 * @param player     the <code>NeuPlayer</code> that you can handle the audio and video render
		 * @param pts        the pts of the video samples.
		 * @param width      the width of the video samples.
		 * @param height     the height of the video samples.
		 * @param format     the format of the video samples.
		 * @param buffer     the buffer of the video samples.
		 */
		void onVideoRender(NeuPlayer player, long pts, int width, int height, int format, int[] buffer);
	}

	/**
	 * Interface for the listener that passes ID3 data and unknown tags to the ad stitcher.
	 */
	public interface OnDoubleClickManagerListener {
		/**
		 * These methods mirror the two streams the ad stitcher receives in prepareAsync: ID3 data
		 * and unknown tags.
		 */
		void onID3DataStream(byte[] data, int length, long timestamp);

		void onUnknownTag(DataType.UnKnownTag unKnownTag);
	}
}
