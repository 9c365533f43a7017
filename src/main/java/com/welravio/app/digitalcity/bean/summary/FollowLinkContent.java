/*
 * Wraps follow links under content.items, each a FollowLinkItem holding one link string.
 */
package com.welravio.app.digitalcity.bean.summary;

public class FollowLinkContent {
    private ContentData content;

    public ContentData getContent() {
        return content;
    }

    public static class ContentData {
        private FollowLinkItem[] items;

        public FollowLinkItem[] getItems() {
            return items;
        }
    }
}
