/*
 * Describes one episode: id, names, thumbnails, time, subtitle, video URLs and size, plus a play
 * flag.
 */
package com.welravio.app.digitalcity.bean.summary;

public class EpisodeItem {
    private String id;
    /**
     * play, subtitle, time and videoUrl are the writable fields; play reads false until set.
     */
    private boolean play;
    private String subtitle;
    private String[] thumbUrls;
    private String time;
    private String videoName;
    /**
     * videoPlayUrl and videoUrl are separate fields; only videoUrl has a setter, so replacing it
     * leaves videoPlayUrl unchanged.
     */
    private String videoPlayUrl;
    /**
     * long size, 0 when never set.
     */
    private long videoSize;
    private String videoUrl;

    public String getId() {
        return id;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String[] getThumbUrls() {
        return thumbUrls;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
