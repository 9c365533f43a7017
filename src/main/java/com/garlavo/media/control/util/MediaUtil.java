/*
 * Static helpers for media playback. They classify view intents and data source URIs by scheme or
 * extension, read a stream into text, close resources without throwing, and parse a
 * semicolon-separated list into MultiCDNBytes. The methods share no state and may be called in any
 * order.
 */
package com.garlavo.media.control.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garlavo.media.control.MultiCDNBytes;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class MediaUtil
{
	public static final int INTENT_TYPE_WEB_PAGE = 0x01;
	public static final int INTENT_TYPE_UNKNOWN = 0x00;
	public static final String AUDIO_CONTROL_ACTION = "com.android.music.musicservicecommand";

	private MediaUtil()
	{
	}

	public static void pauseAudio(Context context){
		Intent intent = new Intent(AUDIO_CONTROL_ACTION);
		// Sent as a broadcast, so any receiver registered for this action may act on it.
		intent.putExtra("command", "pause");

		context.sendBroadcast(intent);
	}

	public static int parseIntent(Intent intent){
		int type = INTENT_TYPE_UNKNOWN;

		String action = intent.getAction();
		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = intent.getData();
			if(uri != null) {
				String scheme = uri.getScheme();
				if(scheme != null) {
					// Lowercasing with Locale.US makes HTTP and HTTPS match whatever the device
					// locale.
					scheme = scheme.toLowerCase(Locale.US);

					if("http".equals(scheme) || "https".equals(scheme)){
						type = INTENT_TYPE_WEB_PAGE;
					}
				}
			}
		}

		return type;
	}
	
	public static boolean isM3u8DataSource(String source) throws URISyntaxException, NullPointerException	{
		if(source == null)
			throw new NullPointerException("Data source can not be null.");

		return isM3u8DataSource(new URI(source));
	}
	
	public static boolean isM3u8DataSource(URI source) {
		if(source == null)
			return false;
		
		String path = source.getPath();
		boolean ret = (path != null && (source.toString().toLowerCase(Locale.US).endsWith(".m3u8") || path.toLowerCase(Locale.US).endsWith(".m3u8")));
		return ret;
	}
	
	public static boolean isMP4DataSource(URI source) {
		if(source == null)
			return false;
		
		String path = source.getPath();
		boolean ret = (path != null && (source.toString().toLowerCase(Locale.US).endsWith(".mp4") || path.toLowerCase(Locale.US).endsWith(".mp4")) );
		return ret;
	}
	
	public static boolean isLocalDataSource(URI source) {
		if(source == null)
			return false;
		
		String scheme = source.getScheme();
		// URIs without a scheme, such as relative paths, are not treated as local.
		boolean ret = (scheme != null && scheme.equalsIgnoreCase("file"));
		return ret;
	}

	public static String readDataFromStream(InputStream stream)
	{
		BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
		StringBuilder strBuilder = new StringBuilder();
		String line;
		try{
			while ((line = buffer.readLine()) != null)
			{
				// Every line, including the last, gets a trailing newline; on an IOException the
				// text read so far is returned.
				strBuilder.append(line).append("\n");
			}
		} catch(IOException e){
			e.printStackTrace();
		}finally{
			closeQuietly(buffer);
			closeQuietly(stream);
		}
		
		return strBuilder.toString();
	}

	public static void closeQuietly(Closeable closeable){
		try {
			if(closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static MultiCDNBytes[] parseMultiCDNBytes(String string) {
		MultiCDNBytes[] bytes = null;

		if(!TextUtils.isEmpty(string)) {
			// Entries are split on ';' and fields on ','; e.g. "a,100;b,200" yields two items, an
			// entry without exactly two fields leaves a null slot, and a non-numeric second field
			// throws NumberFormatException.
			String[] data = string.trim().split(";");
			bytes = new MultiCDNBytes[data.length];

			for (int i = 0, count = data.length; i < count; i++) {
				String[] inner = data[i].split(",");
				if (inner.length == 2) {
					bytes[i] = new MultiCDNBytes(inner[0], Long.parseLong(inner[1]));
				}
			}
		}

		return bytes;
	}
	
}
