/*
 * One follow entry: text, date, id, original, a star score, its user, a second user in toUser and
 * a target view.
 */
package com.welravio.app.digitalcity.bean.follow;

import com.welravio.app.digitalcity.bean.content.ContentTargetView;

public class FollowItem {
    private String content;
    private String date;
    private String id;
    private String original;
    /**
     * An int here, while Commodity.star is a float; reads 0 when never set.
     */
    private int star;
    private ContentTargetView targetView;
    private User toUser;
    private User user;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getOriginal() {
        return original;
    }

    public int getStar() {
        return star;
    }

    public ContentTargetView getTargetView() {
        return targetView;
    }

    public User getToUser() {
        return toUser;
    }

    public User getUser() {
        return user;
    }

    /**
     * Only user can be replaced after loading; toUser has no setter.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
