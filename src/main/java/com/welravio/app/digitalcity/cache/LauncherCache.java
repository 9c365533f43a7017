/*
 * Holds a single Launcher response in memory and fetches it from the configured base URL when none
 * is held or a refresh is asked for. load chooses between the held value and fetchFromNetwork,
 * whose callback replaces the held value and forwards the result. The request method follows
 * AppGlobals.intState as in the other caches.
 */
package com.welravio.app.digitalcity.cache;

import com.android.volley.RequestQueue;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.launcher.Launcher;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;

public class LauncherCache {

    /**
     * Set from each response, so null data leaves it null and the next plain load fetches again.
     */
    private Launcher launcher;

    private LauncherCache() {
    }

    private static LauncherCache instance;

    public static LauncherCache getInstance() {
        if (instance == null) {
            instance = new LauncherCache();
        }
        return instance;
    }

    public void load(final RequestQueue queue, final ResponseCallback<Launcher> callback, final boolean isRefresh) {
        if (isRefresh) {
            fetchFromNetwork(queue, callback);
        } else {
            if (this.launcher != null) {
                // A held value is returned synchronously through onResult, without onStart, and
                // callback is not checked for null on this path.
                callback.onResult(new RequestResult(RequestResult.SUCCESS), this.launcher);
            } else {
                fetchFromNetwork(queue, callback);
            }
        }
    }

    private void fetchFromNetwork(final RequestQueue queue, final ResponseCallback<Launcher> callback) {
        final NetworkRequester<Launcher> requester = new NetworkRequester<Launcher>();
        requester.setCallback(new RequestCallback<Launcher>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(RequestResult result, Launcher data) {
                // Stored whatever the result status, so data from a failed response is kept as
                // well.
                LauncherCache.this.launcher = data;

                if (callback != null) {
                    callback.onResult(result, data);
                }
            }
        });
        String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
        String params = RequestBuilder.buildLauncherParams();
        switch (AppGlobals.intState) {
            case 0:
                requester.postRequest(queue, url, NetworkRequester.singleParam("json", params), Launcher.class);
                break;
            case 1:
                requester.getRequest(queue, url, Launcher.class);
                break;
        }
    }

}
