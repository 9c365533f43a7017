/*
 * Content cache that requests with search parameters, holding its own instance and page map apart
 * from ContentCache's.
 */
package com.welravio.app.digitalcity.cache;

import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;

public class ContentDetailCache extends ContentCache {

    private static ContentDetailCache instance;

    public static ContentDetailCache getDetailInstance() {
        if (instance == null) {
            instance = new ContentDetailCache(Content.class);
        }
        return instance;
    }

    protected ContentDetailCache(Class<Content> entityClass) {
        super(entityClass);
    }

    @Override
    protected String buildUrl(CategoryTargetView view, int page, String... multiArgs) {
        // Always requests index 0 and reads multiArgs[0], so callers must pass at least one extra
        // argument. The four-argument load passes none and would throw on a fetch.
        return RequestBuilder.buildSearchParams(view.getMenuId(), 0, multiArgs[0]);
    }

}
