/*
 * Loads a variant of ListContentFragment's list by posting a member-list request to the
 * "feed.pre.api.url" service instead of going through ContentCache. The request carries the
 * category id, the page number and the stored user id. The first load and each load-more reuse the
 * parent's callbacks, so display, paging counters and loading flags work exactly as in the parent.
 * Every item gets the ContentItemLottery row view whatever its template id.
 */
package com.welravio.app.digitalcity.fragment;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.ui.ContentItemLottery;

import java.util.Map;

public class LotteryContentFragment extends ListContentFragment {

	@Override
	public void loadData(boolean refresh) {
		// Unlike the parent, there is no null check on categoryTarget, so the fragment arguments
		// must supply one, and the refresh flag is ignored.
		loadFailed = false;
		NetworkRequester<Content> contentNetworkRequester = new NetworkRequester<>();
		contentNetworkRequester.setCallback(initFooterView());
		String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
		String userId = PreferenceUtils.getInstance(MyApplication.getAppContext())
				.getString("preference_user_id");
		String lotteryParams = RequestBuilder.buildMemberListParams(categoryTarget.getId(), 0, userId);
		// The built request string is sent as a single form field named "json".
		Map<String, String> params = NetworkRequester.singleParam("json", lotteryParams);
		contentNetworkRequester.postRequest(requestQueue, url, params, Content.class);

	}

	@Override
	public void loadMore() {
		// As in the parent, the flag is cleared by the reloadView callback when the response
		// arrives.
		if (!loading) {
			loading = true;
			NetworkRequester<Content> contentNetworkRequester = new NetworkRequester<>();
			contentNetworkRequester.setCallback(reloadView());
			String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
			String userId = PreferenceUtils.getInstance(MyApplication.getAppContext())
					.getString("preference_user_id");
			String lotteryParams = RequestBuilder.buildMemberListParams(categoryTarget.getId(),
					currentPage + 1, userId);
			Map<String, String> params = NetworkRequester.singleParam("json", lotteryParams);
			contentNetworkRequester.postRequest(requestQueue, url, params, Content.class);
		}
	}

	@Override
	public Class<? extends BaseViewGroup<ContentItem>> getViewGroupClass(String templateId) {
		// The template id is ignored, so showItems always gets a class and never skips an update.
		return ContentItemLottery.class;
	}
}
