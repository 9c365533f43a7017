/*
 * Runs a one-at-a-time queue of video downloads whose records live in DownloadDatabase under type
 * "video". The singleton loads the records once and splits them by status into finished ("over")
 * and pending lists. These lists stay in step with allItems and the database as items are added,
 * finished or removed. A non-null fileFetch marks a download in progress, and currentItem is its
 * record. startNextDownload picks the next item and chains itself from the fetch's onComplete, so
 * the queue drains without further calls.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;
import android.util.Log;

import com.download.fetch.core.FetchTask;
import com.download.fetch.core.FileFetch;
import com.welravio.app.digitalcity.bean.DownLoadItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理类
 *
 */
public class DownloadManager {
    protected List<DownLoadItem> allItems;
    protected List<DownLoadItem> finishedItems;
    protected List<DownLoadItem> pendingItems;
    protected FileFetch fileFetch;
    protected DownLoadItem currentItem;
    protected DownloadDatabase db;

    private static DownloadManager instance;

    /**
     * Not synchronized; the first caller's context opens the database and later contexts are
     * ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    protected DownloadManager(Context context) {
        db = new DownloadDatabase(context);
        allItems = db.findByType("video");
        if (allItems == null) {
            allItems = new ArrayList<DownLoadItem>();
        }


        Log.d("download_debug", "down video item = " + allItems.size());
        finishedItems = new ArrayList<DownLoadItem>();
        pendingItems = new ArrayList<DownLoadItem>();
        for (int i = 0; i < allItems.size(); i++) {
            DownLoadItem item = allItems.get(i);
            if (item.getStatus().equalsIgnoreCase("over")) {
                finishedItems.add(item);
            } else {
                pendingItems.add(item);
            }
        }
    }

    public List<DownLoadItem> getFinishedItems() {
        return finishedItems;
    }

    public List<DownLoadItem> getPendingItems() {
        return pendingItems;
    }

    public void addItem(DownLoadItem item) {
        // Duplicates are detected by key in the database, not in memory. A new item joins the
        // pending list with whatever status the caller set.
        DownLoadItem exist = db.findByKey(item.getKey());
        if (exist == null) {
            db.insert(item);
            allItems.add(item);
            pendingItems.add(item);
        }
    }

    /**
     * With a fetch running, the call only acts when item has the same path as currentItem, and
     * then pauses it; any other item is ignored. With nothing running, item is marked loading and
     * startNextDownload takes the first loading item in allItems. That is item itself unless an
     * earlier entry is also loading.
     */
    public void toggleDownload(DownLoadItem item) {
        if (fileFetch != null) {
            if (currentItem.getPath().equals(item.getPath())) {     // stop current
                fileFetch.stop();
                currentItem.setStatus("pause");
                db.updateStatus(currentItem);
                fileFetch = null;
                currentItem = null;
            }
        } else {    // start current
            item.setStatus("loading");
            db.updateStatus(item);
            startNextDownload();
        }
    }

    public void startNextDownload() {
        // Loading items take priority over waiting ones, and paused items are not chosen. For
        // example, with allItems [A wait, B loading, C wait] the call starts B.
        DownLoadItem item = findLoadingItem();
        if (item == null) {
            item = findWaitingItem();
        }
        if (item != null) {
            File data = new File(item.getPath());
            // A file whose length already equals the total size is stored as complete without
            // downloading and moved to the finished list, so the next call does not find it again.
            if (data.length() == item.getTotalSize()) {
                item.setDownloadSize(data.length());
                db.updateProgress(item);
                markFinished(item);
                startNextDownload();
            } else {
                try {
                    // If the task cannot be created, the method returns with no fetch running and
                    // the item's status unchanged, so the queue halts until another call.
                    fileFetch = new FileFetch(createDownloadTask(item));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                fileFetch.setListener(new FileFetch.FetchListener() {
                    @Override
                    public void onProgress(String path, long progress, long total) {
                        DownLoadItem downloadItem = findByPath(path);
                        downloadItem.setDownloadSize(progress);
                        downloadItem.setTotalSize(total);
                        // Each progress callback writes the sizes to the database, so stored
                        // progress survives a restart.
                        db.updateProgress(downloadItem);
                    }

                    @Override
                    public void onComplete(String path) {
                        markFinished(findByPath(path));

                        fileFetch = null;
                        currentItem = null;

                        startNextDownload();
                    }
                });
                fileFetch.start();
                item.setStatus("loading");
                db.updateStatus(item);
                currentItem = item;

                Log.d("download_debug", "start download : " + item.getPath() + " " + item.getUrl());
            }
        } else {
            currentItem = null;
        }
    }

    /** Stores the item as complete and moves it from the pending to the finished list. */
    private void markFinished(DownLoadItem item) {
        item.setStatus("over");
        db.updateStatus(item);
        pendingItems.remove(item);
        finishedItems.add(item);
    }

    public void removeItem(DownLoadItem item) {
        if (item.getStatus().equalsIgnoreCase("over")) {
            finishedItems.remove(item);
        } else {
            pendingItems.remove(item);
        }
        allItems.remove(item);

        // Deletes the record, the downloaded file and the file at the same path with a .info
        // suffix.
        db.deleteByKey(item.getKey());
        new File(item.getPath()).delete();
        new File(item.getPath() + ".info").delete();

        // If the removed item was loading while a fetch ran, the fetch is stopped and the next
        // item started. The item is already out of allItems, so it cannot be picked again.
        if (item.getStatus().equalsIgnoreCase("loading") && fileFetch != null) {
            currentItem = null;
            fileFetch.stop();
            fileFetch = null;
            startNextDownload();
        }
    }

    private DownLoadItem findLoadingItem() {
        for (DownLoadItem i : allItems) {
            if (i.getStatus().equalsIgnoreCase("loading")) {
                return i;
            }
        }
        return null;
    }

    private DownLoadItem findWaitingItem() {
        for (DownLoadItem i : allItems) {
            if (i.getStatus().equalsIgnoreCase("wait")) {
                return i;
            }
        }
        return null;
    }

    public DownLoadItem findByKey(String key) {
        for (DownLoadItem i : allItems) {
            if (i.getKey().equals(key)) {
                return i;
            }
        }
        return null;
    }

    private DownLoadItem findByPath(String path) {
        for (DownLoadItem i : allItems) {
            if (i.getPath().equals(path)) {
                return i;
            }
        }
        return null;
    }

    private FetchTask createDownloadTask(DownLoadItem item) {
        String url = item.getPath();
        // The path is split at its last slash: /sdcard/v/a.mp4 gives directory /sdcard/v and file
        // a.mp4. A path with no slash makes substring throw.
        String dir = url.substring(0, url.lastIndexOf("/"));
        String target = url.substring(url.lastIndexOf("/") + 1);

        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new FetchTask(item.getUrl(), dir, target, 1);
    }
}
