/*
 * One video entry: video URL, cover image URL and description, all read-only strings.
 */
package com.welravio.app.digitalcity.bean.summary;

public class MultiVideoItems {
    private String description;
    private String videoCoverImgUrl;
    private String videoUrl;

    public String getDescription() {
        return description;
    }

    public String getVideoCoverImgUrl() {
        return videoCoverImgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
