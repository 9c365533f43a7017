/*
 * Caches pages of Follow results per category view, building follow-list parameters from the view
 * and page; the shared instance is created on first use.
 */
package com.welravio.app.digitalcity.cache;

import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.follow.Follow;

public class FollowCache extends BaseCache<Follow> {

    /**
     * Holds only the FollowCache object; subclasses keep their own instance fields, so each has a
     * separate page map.
     */
    private static FollowCache instance;

    public static FollowCache getInstance() {
        if (instance == null) {
            instance = new FollowCache(Follow.class);
        }
        return instance;
    }

    protected FollowCache(Class<Follow> entityClass) {
        super(entityClass);
    }

    @Override
    protected String buildUrl(CategoryTargetView view, int page,
                              String... multiArgs) {
        return RequestBuilder.buildFollowParams(view, page);
    }

}
