/*
 * Caches pages of UserList results per view, requesting personal-center parameters built from the
 * view's menu id, the stored user id and a member id.
 */
package com.welravio.app.digitalcity.cache;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.follow.UserList;
import com.welravio.app.digitalcity.util.PreferenceUtils;

public class UserListCache extends BaseCache<UserList> {

    private static UserListCache instance;

    public static UserListCache getInstance() {
        if (instance == null) {
            instance = new UserListCache(UserList.class);
        }
        return instance;
    }

    protected UserListCache(Class<UserList> entityClass) {
        super(entityClass);
    }

    @Override
    protected String buildUrl(CategoryTargetView view, int page,
                              String... multiArgs) {
        String userId = PreferenceUtils
                .getInstance(MyApplication.getInstance()).getString("preference_user_id");//获取自己的uid
        // multiArgs[0] is sent as given, with no fallback to the user id when empty as in
        // ContentSearchCache, and at least one extra argument is required.
        return RequestBuilder.buildPersonalCenterParams(view.getMenuId(), userId, multiArgs[0], page);
    }

}
