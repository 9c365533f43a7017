/*
 * Caches one Category per menu view and fetches it over the network on a miss or a refresh. load
 * looks up the view in categoryByMenu and either answers at once or calls fetchFromNetwork. The
 * network callback records the response for that view and then forwards it. Both URL and
 * parameters are built from the id in the view's params.
 */
package com.welravio.app.digitalcity.cache;

import com.android.volley.RequestQueue;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;

import java.util.HashMap;
import java.util.Map;

public class MenuCache {

    /**
     * Lookup relies on MenuTargetView equality; a null stored after a response without data counts
     * as a miss.
     */
    private Map<MenuTargetView, Category> categoryByMenu;

    private MenuCache() {
        categoryByMenu = new HashMap<MenuTargetView, Category>();
    }

    private static MenuCache instance;

    public static MenuCache getInstance() {
        if (instance == null) {
            instance = new MenuCache();
        }
        return instance;
    }

    public void load(final RequestQueue queue, final ResponseCallback<Category> callback, final MenuTargetView view) {
        load(queue, callback, view, false);
    }

    public void load(final RequestQueue queue, final ResponseCallback<Category> callback, final MenuTargetView view, final boolean isRefresh) {
        // A refresh refetches only this view and leaves the other entries in place.
        if (isRefresh) {
            fetchFromNetwork(queue, callback, view);
        } else {
            Category category = categoryByMenu.get(view);
            if (category != null) {
                // A hit answers synchronously without onStart; callback must be non-null here.
                callback.onResult(new RequestResult(RequestResult.SUCCESS), category);
            } else {
                fetchFromNetwork(queue, callback, view);
            }
        }
    }

    private void fetchFromNetwork(final RequestQueue queue, final ResponseCallback<Category> callback, final MenuTargetView view) {
        NetworkRequester<Category> requester = new NetworkRequester<Category>();
        requester.setCallback(new RequestCallback<Category>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(RequestResult result, Category data) {
                // Written before the callback runs, whatever the status, so a load made from
                // inside the callback finds the new entry.
                categoryByMenu.put(view, data);
                if (callback != null) {
                    callback.onResult(result, data);
                }
            }
        });
        String url = RequestBuilder.buildMenuUrl(ServiceConfig.getInstance().getUrl("feed.pre.api.url"), view.getParams().getId());
        String params = RequestBuilder.buildCategoryParams(view.getParams().getId());
        // A value of 0 posts params as json, and 1 is a GET that drops them; other values send no
        // request.
        switch (AppGlobals.intState) {
            case 0:
                requester.postRequest(queue, url, NetworkRequester.singleParam("json", params), Category.class);
                break;
            case 1:
                requester.getRequest(queue, url, Category.class);
                break;
        }
    }
}
