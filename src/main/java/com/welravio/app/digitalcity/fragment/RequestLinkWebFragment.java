/*
 * Loads into its web view the first follow link that the feed API returns for a branch. The branch
 * id comes from the arguments in onAttach and the request queue is made in onCreate.
 * onActivityCreated sets up the web view before onNoUrl posts the request, so both webView and
 * loadingView exist when the answer arrives. The loading view's status follows the request: 1 on
 * start, 2 when no link comes back and 3 on failure.
 */
package com.welravio.app.digitalcity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.PostParamBean;
import com.welravio.app.digitalcity.bean.summary.FollowLinkContent;
import com.welravio.app.digitalcity.bean.summary.FollowLinkItem;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;

public class RequestLinkWebFragment extends WebViewFragment {

	private String branchId;
	private RequestQueue requestQueue;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Bundle data = getArguments();
		if (data != null) {
			// Stays null when the fragment has no arguments.
			branchId = data.getString("INTENT_KEY_PARAM");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public void onDestroy() {
		// Stops the queue, if one was made, before the base class is destroyed.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initWebView();
		onNoUrl();
	}

	@Override
	protected void onNoUrl() {
		// Posts one form parameter named "json" that holds the serialized PostParamBean with
		// terminal "android", mode "followlink" and the branch id.
		String apiUrl = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
		NetworkRequester<FollowLinkContent> requester = new NetworkRequester<FollowLinkContent>();
		requester.setCallback(new RequestCallback<FollowLinkContent>() {

			@Override
			public void onStart() {
				loadingView.setStatus(1);
			}

			@Override
			public void onResult(RequestResult result, FollowLinkContent object) {
				if (result.isSuccess()) {
					// A successful answer without content is treated like an empty item list and
					// sets status 2.
					if (object.getContent() != null) {
						openFirstLink(object.getContent().getItems());
					} else {
						loadingView.setStatus(2);
					}
				} else {
					loadingView.setStatus(3);
				}
			}
		});

		Gson gson = new Gson();
		PostParamBean param = new PostParamBean();
		param.setTerminal("android");
		param.setMode("followlink");
		param.setBranchId(branchId);

		String json = gson.toJson(param);
		requester.postRequest(requestQueue, apiUrl, NetworkRequester.singleParam("json", json), FollowLinkContent.class);
	}

	protected void openFirstLink(FollowLinkItem[] items) {
		// Only the first item's link is opened; any later links are ignored.
		if (items != null && items.length > 0) {
			webView.loadUrl(items[0].getFollowLink());
		} else {
			loadingView.setStatus(2);
		}
	}
}
