/*
 * One saved download: the @Column fields are written to and loaded from the download table through
 * DownloadDatabase.DbEntity, under column names matching the field names. The FileFetch that
 * drives a running transfer lives only on the instance and is lost when the object is reloaded.
 */
package com.welravio.app.digitalcity.bean;

import com.download.fetch.core.FileFetch;
import com.lidroid.xutils.db.annotation.Column;
import com.welravio.app.digitalcity.util.DownloadDatabase;

// Row of the download table; the running fetch is kept only in memory.
public class DownLoadItem extends DownloadDatabase.DbEntity {
    @Column(column = "downloadSize")
    private long downloadSize;
    /**
     * Not a column, so an item loaded from the table has a null fetch until setFileFetch is
     * called.
     */
    private transient FileFetch fileFetch;
    @Column(column = "path")
    private String path;
    /**
     * Stored as free text, so whatever string is set here is saved unchanged.
     */
    @Column(column = "status")
    private String status;
    @Column(column = "thumbnails")
    private String thumbnails;
    @Column(column = "title")
    private String title;
    @Column(column = "totalSize")
    private long totalSize;
    @Column(column = "type")
    private String type;
    @Column(column = "url")
    private String url;

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public FileFetch getFileFetch() {
        return fileFetch;
    }

    public void setFileFetch(FileFetch fileFetch) {
        this.fileFetch = fileFetch;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
