/*
 * Carries one video's play and source URLs, cover picture and file size.
 */
package com.welravio.app.digitalcity.bean.content;

// Element of ContentItem.videos.
public class VideoItem {
    /**
     * long, so sizes above 2147483647 bytes still fit; reads 0 when never set.
     */
    private long fileSize;
    private String pictureUrl;
    private String srcUrl;
    private String videoPlayUrl;

    public long getFileSize() {
        return fileSize;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }
}
