/*
 * Content cache for posts by the signed-in user. It sends the menu id, the view id and the user id
 * stored in preferences with each page request.
 */
package com.welravio.app.digitalcity.cache;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.util.PreferenceUtils;

//用户发的帖子
public class UserContentCache extends ContentCache {

    private static UserContentCache instance;

    public static UserContentCache getUserContentInstance() {
        if (instance == null) {
            instance = new UserContentCache(Content.class);
        }
        return instance;
    }

    protected UserContentCache(Class<Content> entityClass) {
        super(entityClass);
    }

    @Override
    protected String buildUrl(CategoryTargetView view, int page,
                              String... multiArgs) {
        // Read on every fetch, so a change of stored user takes effect on the next network load.
        // Pages already cached under the view are still served.
        String userId = PreferenceUtils
                .getInstance(MyApplication.getInstance()).getString("preference_user_id");//获取自己的uid
        return RequestBuilder.buildMemberContentParams(view.getMenuId(), view.getId(),
                userId, page);
    }

}
