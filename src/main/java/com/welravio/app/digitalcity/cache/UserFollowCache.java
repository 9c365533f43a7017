/*
 * Follow-typed cache for the signed-in user's lists, built on member-content parameters, with its
 * own shared instance and page map apart from FollowCache.
 */
package com.welravio.app.digitalcity.cache;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.follow.Follow;
import com.welravio.app.digitalcity.util.PreferenceUtils;

public class UserFollowCache extends FollowCache {

    private static UserFollowCache instance;

    public static UserFollowCache getUserFollowInstance() {
        if (instance == null) {
            instance = new UserFollowCache(Follow.class);
        }
        return instance;
    }

    protected UserFollowCache(Class<Follow> entityClass) {
        super(entityClass);
    }

    @Override
    protected String buildUrl(CategoryTargetView view, int page,
                              String... multiArgs) {
        // Member-content parameters (as FeedService.loadContentByIndex): the list id, the stored user id, mode = menuId.
        String userId = PreferenceUtils
                .getInstance(MyApplication.getInstance()).getString("preference_user_id");//获取自己的uid
        // The user id is read on each fetch, but cached pages stay keyed only by view and page, so
        // they outlive a change of stored user until a refresh.
        return RequestBuilder.buildMemberContentParams(view.getId(), userId,
                view.getMenuId(), page);
    }

}
