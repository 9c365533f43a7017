/*
 * Holds a single follow link string, readable only through its getter.
 */
package com.welravio.app.digitalcity.bean.summary;

public class FollowLinkItem {
    private String followLink;

    public String getFollowLink() {
        return followLink;
    }
}
