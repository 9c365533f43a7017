/*
 * One channel entry: its id, title, image URL and a video play URL, all strings with only getters.
 */
package com.welravio.app.digitalcity.bean.channel;

public class ChannelItem {
    private String channelId;
    private String imageUrl;
    private String title;
    private String videoPlayUrl;

    public String getChannelId() {
        return channelId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }
}
