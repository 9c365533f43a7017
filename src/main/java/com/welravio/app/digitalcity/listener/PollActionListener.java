/*
 * Callback reporting a poll action with its target id and updated poll count.
 */
package com.welravio.app.digitalcity.listener;

public interface PollActionListener {
    //点击投票后回调
    void onPollAction(String targetId, int pollCount);

}
