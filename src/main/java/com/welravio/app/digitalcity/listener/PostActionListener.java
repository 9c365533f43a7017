/*
 * Callbacks for actions on a post, namely favorites, comments, following its author, deletion,
 * reporting and sharing, each carrying the ids and counts the action affects.
 */
package com.welravio.app.digitalcity.listener;

import com.welravio.app.digitalcity.bean.follow.User;

public interface PostActionListener {
    //点赞
    void onPostFavorite(String contentId, int favoriteCount);
    //评论
    void onPostComment(String contentId, int commentCount, String test);
    //关注作者
    void onPostAuthorFollow(String menuIdFrom, User author, boolean isFollowing, int handle, int position);
    //删除
    void onPostDelete(String postId, int attach);
    //举报
    void onPostReport(String menuId, int contentId);
    //转发
    void onPostShare(String menuId, int contentId);

}
