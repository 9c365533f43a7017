/*
 * Caches one Summary per content view, fetched over the network on a miss or refresh. load answers
 * from summaryCache when it holds a non-null entry and otherwise calls fetchFromNetwork. The
 * network callback records the response under the view before forwarding it. The URL carries the
 * view id, and the parameters add its menu id and handle flag.
 */
package com.welravio.app.digitalcity.cache;

import com.android.volley.RequestQueue;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;

import java.util.HashMap;
import java.util.Map;

public class SummaryCache {

    /**
     * Keyed through ContentTargetView equality; an entry stored as null reads as a miss.
     */
    private Map<ContentTargetView, Summary> summaryCache;

    private SummaryCache() {
        summaryCache = new HashMap<ContentTargetView, Summary>();
    }

    private static SummaryCache instance;

    public static SummaryCache getInstance() {
        if (instance == null) {
            instance = new SummaryCache();
        }
        return instance;
    }

    public void load(final RequestQueue queue,
                     final ResponseCallback<Summary> callback, final ContentTargetView view) {
        load(queue, callback, view, false);
    }

    public void load(final RequestQueue queue,
                     final ResponseCallback<Summary> callback, final ContentTargetView view, final boolean isRefresh) {
        // A refresh skips the lookup, and its response overwrites the entry for this view only.
        if (isRefresh) {
            fetchFromNetwork(queue, callback, view);
        } else {
            Summary summary = summaryCache.get(view);
            if (summary != null) {
                // A hit returns synchronously and skips onStart; this path calls callback without
                // a null check.
                callback.onResult(new RequestResult(RequestResult.SUCCESS), summary);
            } else {
                fetchFromNetwork(queue, callback, view);
            }
        }
    }

    private void fetchFromNetwork(final RequestQueue queue,
                                  final ResponseCallback<Summary> callback, final ContentTargetView view) {
        NetworkRequester<Summary> requester = new NetworkRequester<Summary>();
        requester.setCallback(new RequestCallback<Summary>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(RequestResult result, Summary data) {
                // Stored whatever the result status, before the caller is told.
                summaryCache.put(view, data);
                if (callback != null) {
                    callback.onResult(result, data);
                }
            }
        });
        String url = RequestBuilder.buildContentUrl(ServiceConfig.getInstance().getUrl("feed.pre.api.url"), view.getId());
        String params = RequestBuilder.buildIdSummaryParams(view.getMenuId(), view.getId(), view.getHandleFlag());
        // A value of 0 posts the parameters under json, and 1 issues a GET with only the URL;
        // other values send nothing.
        switch (AppGlobals.intState) {
            case 0:
                requester.postRequest(queue, url, NetworkRequester.singleParam("json", params), Summary.class);
                break;
            case 1:
                requester.getRequest(queue, url, Summary.class);
                break;
        }
    }

}
