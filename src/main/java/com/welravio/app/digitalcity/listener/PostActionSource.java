/*
 * Lets a component accept the listener told of actions on posts.
 */
package com.welravio.app.digitalcity.listener;

/**
 * 帖子列表后监听
 *
 * @Title: PostActionSource.java
 */
public interface PostActionSource {
    void setOnPostActionListener(PostActionListener han);
}
