/*
 * Gives each upload a new thread that writes the multipart head, streams the file through an
 * 8192-byte buffer, writes the closing boundary and reads the reply as JSON. A generation counter,
 * guarded by the lock on the running list, stamps every upload and every main-thread callback with
 * the moment its upload began. cancelAll bumps the counter and disconnects the open connections,
 * so any upload or callback holding an older number stops or is dropped. A connection sits in the
 * running list only from its registration until its upload's finally block.
 */
package com.android.volley.toolbox;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's multipart uploader (not Volley's): upload(...) POSTs one file with the post id, its name, type
 * and video type as multipart/form-data on a thread of its own; the listener hears the outcome on the
 * main thread, a ProgressListener also the percentage sent. cancelAll() cancels the uploads still running, whose
 * listeners then hear nothing more.
 */
public class MultipartUploader {

	/** Outcome of one upload: onSuccess() done, onFailure() failed. */
	public interface UploadListener {
		void onSuccess();

		void onFailure();
	}

	/** As UploadListener, with onProgress(int) for the percentage sent so far. */
	public interface ProgressListener extends UploadListener {
		void onProgress(int progress);
	}

	private static final String BOUNDARY = "----m2FormBoundary7MA4YWxkTrZu0gW";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<HttpURLConnection> running = new ArrayList<HttpURLConnection>();
	/**
	 * Changed only by cancelAll, and always read or written under the running lock, so upload
	 * threads and the main thread see the same value.
	 */
	private int generation;

	public void upload(final String url, final String filePath, final UploadListener listener, final String id,
			final String name, final String type, final String videoType) {
		final int gen;
		synchronized (running) {
			// Read on the calling thread, so an upload started after a cancelAll runs normally,
			// while one started before it is dropped.
			gen = generation;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = upload(gen, url, filePath, listener, id, name, type, videoType);
				// The outcome goes through post, so it reaches the listener only if no cancelAll
				// has happened since upload was called.
				post(gen, new Runnable() {
					@Override
					public void run() {
						if (ok) {
							listener.onSuccess();
						} else {
							listener.onFailure();
						}
					}
				});
			}
		}).start();
	}

	/** Cancels every upload under way. */
	public void cancelAll() {
		synchronized (running) {
			generation++;
			for (HttpURLConnection c : running) {
				c.disconnect();
			}
			running.clear();
		}
	}

	private boolean upload(int gen, String url, String filePath, final UploadListener listener, String id, String name,
			String type, String videoType) {
		HttpURLConnection c = null;
		try {
			File file = new File(filePath);
			StringBuilder head = new StringBuilder();
			field(head, "id", id);
			field(head, "name", name);
			field(head, "type", type);
			field(head, "videoType", videoType);
			// The filename sent for the file part is the name argument, not the name of the file
			// on disk.
			head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
					.append(name).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			long size = file.length();
			c = (HttpURLConnection) new URL(url).openConnection();
			// The check and the add happen under one lock. Either cancelAll sees this connection
			// and disconnects it, or generation has already moved on and the upload stops here.
			synchronized (running) {
				if (gen != generation) {
					return false;
				}
				running.add(c);
			}
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// The exact body length is set in advance as head plus file plus tail; for example a
			// 300-byte head, a 10,000-byte file and a 40-byte tail give 10,340.
			c.setFixedLengthStreamingMode((int) (headBytes.length + size + tail.length));
			OutputStream out = c.getOutputStream();
			out.write(headBytes);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			long sent = 0;
			int last = -1;
			try {
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					sent += n;
					// Whole percent of the file written so far; for example 8192 of 20,000 bytes
					// gives 40. An event is posted only when the percent changes, starting from
					// -1, so one upload posts at most 101 progress events.
					final int percent = (int) (sent * 100 / size);
					if (percent != last && listener instanceof ProgressListener) {
						last = percent;
						post(gen, new Runnable() {
							@Override
							public void run() {
								((ProgressListener) listener).onProgress(percent);
							}
						});
					}
				}
			} finally {
				in.close();
			}
			out.write(tail);
			out.close();
			// Any status other than 200 counts as failure, and the body is not read.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream body = c.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int n; (n = body.read(buf)) > 0; ) {
				reply.write(buf, 0, n);
			}
			body.close();
			// Success needs a 200 and also a JSON reply whose status field is the string success.
			// A missing field reads as an empty string and so counts as failure.
			return "success".equals(new JSONObject(reply.toString("UTF-8")).optString("status"));
		} catch (Exception e) {
			// Any exception, such as an I/O error or a reply that is not JSON, ends the upload as
			// a failure.
			return false;
		} finally {
			// Runs on every path, including the early return for a stale generation. In that case
			// the connection was never added, so remove does nothing but the connection is still
			// disconnected.
			if (c != null) {
				synchronized (running) {
					running.remove(c);
				}
				c.disconnect();
			}
		}
	}

	private static void field(StringBuilder sb, String name, String value) {
		// A null value leaves the whole part out of the body rather than sending it empty.
		if (value != null) {
			sb.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(name)
					.append("\"\r\n\r\n").append(value).append("\r\n");
		}
	}

	/** Runs r on the main thread unless the uploads of its generation were cancelled meanwhile. */
	private void post(final int gen, final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The generation is compared when the task runs on the main thread, not when it
				// was posted, so callbacks already queued before a cancelAll are dropped too.
				synchronized (running) {
					if (gen != generation) {
						return;
					}
				}
				r.run();
			}
		});
	}
}
