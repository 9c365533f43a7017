/*
 * One page of users: currentPage and totalPage on the outer object and the User array under
 * content.items, in the same shape as Follow.
 */
package com.welravio.app.digitalcity.bean.follow;

public class UserList {
    private ContentData content;
    private int currentPage;
    private int totalPage;

    public ContentData getContent() {
        return content;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public static class ContentData {
        private User[] items;

        public User[] getItems() {
            return items;
        }
    }
}
