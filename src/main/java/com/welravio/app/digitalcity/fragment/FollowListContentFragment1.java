/*
 * Fetches the follow list with its own POST request instead of the cache: each request sends
 * RequestBuilder.buildQuestionParams(paramId, paramMode, page) as one "json" parameter to the URL
 * configured under feed.pre.api.url. Results go through the parent's showFollow and initHeaderView
 * callback, so page counters, isLoading and appending behave as in the parent, while items use
 * FollowItemView4 and row clicks do nothing.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.follow.Follow;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.ui.FollowItemView4;

public class FollowListContentFragment1 extends FollowListContentFragment {

    private String paramId;
    private String paramMode;

    @Override
    public void onAttach(Activity activity) {
        // The parent reads the target and menu id from the same bundle first; these two extra keys
        // then supply the request parameters.
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            paramId = bundle.getString("intent_key_param_id");
            paramMode = bundle.getString("intent_key_param_mode");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setDivider(getResources().getDrawable(R.color.white));
    }

    @Override
    public void loadData(boolean foreceLoad) {
        NetworkRequester<Follow> requester = new NetworkRequester<Follow>();
        requester.setCallback(createFollowListener());
        String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
        String params = RequestBuilder.buildQuestionParams(paramId, paramMode, 0);
        requester.postRequest(requestQueue, url, NetworkRequester.singleParam("json", params), Follow.class);
    }

    /**
     * Mirrors the parent's first-page callback: status 1 only while the list is empty, results
     * dropped once the view is destroyed, and status 3 on failure.
     */
    private RequestCallback<Follow> createFollowListener() {
        return new RequestCallback<Follow>() {
            @Override
            public void onStart() {
                if (followItems == null || followItems.size() == 0) {
                    setLoadingStatus(1);
                }
            }

            @Override
            public void onResult(RequestResult result, Follow response) {
                if (!isViewDestroyed()) {
                    stopRefresh();
                    if (result.isSuccess()) {
                        setLoadingStatus(0);
                        showFollow(response);
                    } else {
                        setLoadingStatus(3);
                    }
                }
            }
        };
    }

    @Override
    public void initFooterView() {
        itemViewClass = FollowItemView4.class;
    }

    @Override
    public void onItemClick2(int index) {

    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            isLoading = true;
            NetworkRequester<Follow> requester = new NetworkRequester<Follow>();
            requester.setCallback(initHeaderView());
            String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
            String params = RequestBuilder.buildQuestionParams(paramId, paramMode, currentPage + 1);
            requester.postRequest(requestQueue, url, NetworkRequester.singleParam("json", params), Follow.class);
        }
    }

}
