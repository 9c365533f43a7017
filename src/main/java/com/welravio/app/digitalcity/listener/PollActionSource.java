/*
 * Lets a component accept the listener told of poll actions.
 */
package com.welravio.app.digitalcity.listener;

/**
 * 投票后监听
 *
 * @Title: PollActionSource.java
 */
public interface PollActionSource {
    void setOnPollActionListener(PollActionListener han);
}
