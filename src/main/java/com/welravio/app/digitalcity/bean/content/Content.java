/*
 * Represents one page of content: the page counters and nextPage flag sit on the outer object,
 * while the content member carries the page's items, gallery items, filter groups and a user.
 */
package com.welravio.app.digitalcity.bean.content;

import com.welravio.app.digitalcity.bean.category.FilterItem;
import com.welravio.app.digitalcity.bean.follow.User;

public class Content {
    private ContentData content;
    /**
     * currentPage and totalPage are ints, so both read 0 when absent; together with nextPage they
     * tell a caller whether another page exists.
     */
    private int currentPage;
    private boolean nextPage;
    private String status;
    private int totalPage;

    public ContentData getContent() {
        return content;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public static class ContentData {
        // Filter groups of a filter list (FilterView), sent with its pages.
        private FilterItem[] filters;
        private ContentItem[] galleryItems;
        private ContentItem[] items;
        private User user;

        public FilterItem[] getFilters() {
            return filters;
        }

        public ContentItem[] getGalleryItems() {
            return galleryItems;
        }

        public ContentItem[] getItems() {
            return items;
        }

        public User getUser() {
            return user;
        }
    }
}
