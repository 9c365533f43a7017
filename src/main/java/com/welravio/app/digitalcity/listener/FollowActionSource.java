/*
 * Lets a component accept the listener told of follow actions.
 */
package com.welravio.app.digitalcity.listener;

/**
 * 关注后监听
 *
 * @Title: FollowActionSource.java
 */
public interface FollowActionSource {
    void setOnFollowActionListener(FollowActionListener han);
}
