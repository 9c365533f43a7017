/*
 * Callback reporting a follow action with its source id and new follow count.
 */
package com.welravio.app.digitalcity.listener;

public interface FollowActionListener {
    //点击关注后回调
    void onFollowAction(String fromId, int followCount);

}
