// Stand-in for the com.download.fetch downloader's FileFetch: downloads a task's URL to dir/fileName on a
// background thread with HttpURLConnection, resuming with a Range header from the bytes already on disk;
// "<path>.info" keeps the total size. Progress and completion are reported on the main thread.
package com.download.fetch.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileFetch {

    public interface FetchListener {
        void onProgress(String path, long progress, long total);

        void onComplete(String path);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FetchTask task;
    private final String path;
    private final File info;
    private long total = -1;
    private FetchListener listener;
    private volatile boolean stopped;

    public FileFetch(FetchTask task) throws IOException {
        this.task = task;
        path = task.dir + "/" + task.fileName;
        info = new File(path + ".info");
        if (info.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(info))) {
                total = in.readLong();
            }
        }
    }

    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, "FileFetch").start();
    }

    public void stop() {
        stopped = true;
    }

    private void fetch() {
        File file = new File(path);
        long done = file.length();
        HttpURLConnection connection = null;
        try {
            if (total < 0 || done < total) {
                connection = (HttpURLConnection) new URL(task.url).openConnection();
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + task.url);
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    done = 0;   // the whole file comes again
                }
                long length = connection.getContentLengthLong();
                total = length < 0 ? -1 : done + length;
                try (DataOutputStream out = new DataOutputStream(new FileOutputStream(info))) {
                    out.writeLong(total);
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, done > 0)) {
                    byte[] buffer = new byte[8192];
                    long reported = 0;
                    int n;
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (SystemClock.uptimeMillis() - reported >= 300) {
                            reported = SystemClock.uptimeMillis();
                            post(done, total, false);
                        }
                    }
                }
            }
            if (!stopped) {
                post(done, total < 0 ? done : total, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(final long done, final long size, final boolean complete) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped || listener == null) {
                    return;
                }
                listener.onProgress(path, done, size);
                if (complete) {
                    listener.onComplete(path);
                }
            }
        });
    }
}
