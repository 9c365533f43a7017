/*
 * Manages downloads of "moments" records stored in DownloadDatabase, letting several run at once
 * because each DownLoadItem holds its own FileFetch. The singleton loads the records once. The
 * in-memory list and the database are both updated on add, status change, clear and remove. The
 * fetch listeners look items up by path in that list. There is no queue: each download is started
 * through downloadMoment and ends by completion or pauseMoment.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;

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
public class MomentDownloadManager {
    private List<DownLoadItem> moments;
    private DownloadDatabase db;

    private static MomentDownloadManager instance;

    public static MomentDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new MomentDownloadManager(context);
        }
        return instance;
    }

    private MomentDownloadManager(Context context) {
        db = new DownloadDatabase(context);
        moments = db.findByType("moments");
        if (moments == null) {
            moments = new ArrayList<DownLoadItem>();
        }
        // No fetch survives into a new instance, so records left loading are stored as paused and
        // can be started again by downloadMoment.
        for (DownLoadItem i : moments) {
            if ("loading".equalsIgnoreCase(i.getStatus())) {
                i.setStatus("pause");
                db.updateStatus(i);
            }
        }
    }

    public void addMoment(DownLoadItem item) {
        // Duplicates are checked against the in-memory list, which mirrors the moments rows loaded
        // at startup.
        DownLoadItem exist = findByKey(item.getKey());
        if (exist == null) {
            moments.add(item);
            db.insert(item);
        }
    }

    public void downloadMoment(DownLoadItem item) {
        String status = item.getStatus();
        if (status.equalsIgnoreCase("over") || status.equalsIgnoreCase("loading")) {
            return;
        }
        startDownload(item);
    }

    private void startDownload(DownLoadItem item) {
        File data = new File(item.getPath());
        // An existing file counts as complete when its length equals the stored total. A missing
        // file has length 0, so it matches only when the total is also 0.
        if (data.length() == item.getTotalSize()) {
            item.setStatus("over");
            db.updateStatus(item);
        } else {
            FileFetch fileFetch;
            try {
                fileFetch = new FileFetch(createDownloadTask(item));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            fileFetch.setListener(new FileFetch.FetchListener() {
                @Override
                public void onProgress(String path, long progress, long total) {
                    DownLoadItem downloadItem = findByPath(path);
                    // A moment removed or cleared while it downloads is no longer tracked.
                    if (downloadItem == null) {
                        return;
                    }
                    downloadItem.setDownloadSize(progress);
                    downloadItem.setTotalSize(total);
                    db.updateProgress(downloadItem);
                }

                @Override
                public void onComplete(String path) {
                    DownLoadItem downloadItem = findByPath(path);
                    if (downloadItem == null) {
                        return;
                    }
                    downloadItem.setStatus("over");
                    downloadItem.setFileFetch(null);
                    db.updateStatus(downloadItem);
                }
            });
            // The fetch is attached to the item before it starts, so pauseMoment can stop it.
            item.setStatus("loading");
            item.setFileFetch(fileFetch);
            db.updateStatus(item);
            fileFetch.start();
        }
    }

    /**
     * Expects an item started by downloadMoment in this process, so that getFileFetch is non-null.
     */
    public void pauseMoment(DownLoadItem item) {
        item.setStatus("pause");
        item.getFileFetch().stop();
        item.setFileFetch(null);
        db.updateStatus(item);
    }

    public DownLoadItem findByKey(String key) {
        for (DownLoadItem i : moments) {
            if (i.getKey().equals(key)) {
                return i;
            }
        }
        return null;
    }

    public void clearAll() {
        moments.clear();
        db.deleteByType("moments");
    }

    public void removeMoment(DownLoadItem item) {
        moments.remove(item);
        db.deleteByKey(item.getKey());
    }

    private DownLoadItem findByPath(String path) {
        for (DownLoadItem i : moments) {
            if (i.getPath().equals(path)) {
                return i;
            }
        }
        return null;
    }

    private FetchTask createDownloadTask(DownLoadItem item) {
        String url = item.getPath();
        // The path's last slash separates the directory, created if missing, from the file name,
        // as in DownloadManager.
        String dir = url.substring(0, url.lastIndexOf("/"));
        String target = url.substring(url.lastIndexOf("/") + 1);

        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new FetchTask(item.getUrl(), dir, target, 1);
    }
}
