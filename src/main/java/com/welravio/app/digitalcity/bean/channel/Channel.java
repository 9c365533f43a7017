/*
 * Wraps a list of channels under content.items; either level is null when never populated.
 */
package com.welravio.app.digitalcity.bean.channel;

public class Channel {
    private ContentData content;

    public ContentData getContent() {
        return content;
    }

    public static class ContentData {
        private ChannelItem[] items;

        public ChannelItem[] getItems() {
            return items;
        }
    }
}
