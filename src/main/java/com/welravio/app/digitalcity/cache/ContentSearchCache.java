/*
 * Content cache that requests a member's personal-center list. It sends the stored user id
 * together with a member id taken from the first extra argument.
 */
package com.welravio.app.digitalcity.cache;

import android.text.TextUtils;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.util.PreferenceUtils;

public class ContentSearchCache extends ContentCache {

    private static ContentSearchCache instance;

    public static ContentSearchCache getSearchInstance() {
        if (instance == null) {
            instance = new ContentSearchCache(Content.class);
        }
        return instance;
    }

    protected ContentSearchCache(Class<Content> entityClass) {
        super(entityClass);
    }

    @Override
    protected String buildUrl(CategoryTargetView view, int page,
                              String... multiArgs) {
        String userId = PreferenceUtils
                .getInstance(MyApplication.getInstance()).getString("preference_user_id");//获取自己的uid
        // At least one extra argument is required here.
        String searchId = multiArgs[0];
        // TextUtils.isEmpty treats null and "" alike. A multiArgs[0] of "" makes memberId equal
        // userId, while "42" is sent as is.
        String memberId = TextUtils.isEmpty(searchId) ? userId : searchId;
        return RequestBuilder.buildPersonalCenterParams(view.getMenuId(), userId,
                memberId, page);
    }

}
