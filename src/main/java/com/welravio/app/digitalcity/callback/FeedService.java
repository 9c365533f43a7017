/*
 * Client for the app's feed API. Each method builds a JSON string with RequestBuilder (or
 * AccountParamsJson) and sends it as the single form field "json" through the shared HttpClient
 * singleton. It also names the bean class that HttpClient parses the response into. Methods that
 * call httpClient.post also send an Authorization header carrying the token stored under
 * "preference_users_token"; those calling httpClient.get send no headers. Every call is
 * asynchronous: HttpClient calls onStart right away and posts the outcome to the ApiCallback on
 * the main thread.
 */
package com.welravio.app.digitalcity.callback;

import android.content.Context;

import com.welravio.app.digitalcity.api.AccountParamsJson;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.AccountParamBean;
import com.welravio.app.digitalcity.bean.BaseBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.channel.Channel;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.bean.publish.PublishResult;
import com.welravio.app.digitalcity.bean.special.SpecialSummary;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedService {
	private Context context;
	/**
	 * Read once in the constructor from the ServiceConfig key feed.pre.api.url. Most methods post
	 * straight to it; loadMenuCategories derives its URL from it and loadAccountParams uses a
	 * different URL.
	 */
	private String baseUrl;
	private HttpClient httpClient;

	public FeedService() {
		this.baseUrl = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
		this.httpClient = HttpClient.getInstance();
	}

	/**
	 * Wraps one key/value pair in a fresh HashMap. It is used both for the one "json" form field
	 * and for the one-entry Authorization header map.
	 */
	public static Map<String, String> singleParam(String key, String value) {
		Map<String, String> params = new HashMap();
		params.put(key, value);
		return params;
	}

	/**
	 * The menu target's id is used twice: once to build the URL and once in the body. Both param
	 * and param.getParams() must be non-null. The response parses as Category.
	 */
	public void loadMenuCategories(MenuTargetView param, ApiCallback callback) {
		String url = RequestBuilder.buildMenuUrl(this.baseUrl, param.getParams().getId());
		String postData = RequestBuilder.buildCategoryParams(param.getParams().getId());
		this.httpClient.get(url, singleParam("json", postData), callback, Category.class);
	}

	/**
	 * Sends the same body as loadSummaryById for equal type and id, since both call
	 * buildIdSummaryParams with a null third argument. No Authorization header is sent.
	 */
	public void loadSummary(String type, String id, ApiCallback callback) {
		String postData = RequestBuilder.buildIdSummaryParams(type, id, null);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, Summary.class);
	}

	/**
	 * Takes no input: the body always uses the fixed mode livecategory, and the response parses as
	 * Category.
	 */
	public void loadLiveCategories(ApiCallback callback) {
		String postData = RequestBuilder.buildModeParams("livecategory");
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, Category.class);
	}

	/**
	 * dataKey is passed to the builder as the mode, and the response parses as Channel.
	 */
	public void loadChannels(String dataKey, ApiCallback callback) {
		String postData = RequestBuilder.buildSimpleModeParams(dataKey);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, Channel.class);
	}

	/**
	 * The token is read from preferences on every call rather than kept in a field, so a token
	 * saved after this object was built is used on the next request.
	 */
	public void loadSummaryWithToken(String type, String tagId, String mode, String key, ApiCallback callback) {
		String postData1 = RequestBuilder.buildFollowSendParams(type, tagId, mode, key, null);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData1), singleParam("Authorization", token), callback, Summary.class);
	}

	public void loadSummaryFiltered(String type, String source, String targetId, boolean recommend, ApiCallback callback) {
		String postData = RequestBuilder.buildFavoriteParams(type, source, targetId, recommend);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData), singleParam("Authorization", token), callback, Summary.class);
	}

	/**
	 * Authenticated request whose response parses as the plain BaseBean, so callers get only what
	 * BaseBean carries.
	 */
	public void loadBaseWithToken(String type, String targetId, ApiCallback callback) {
		String postData1 = RequestBuilder.buildNewsLikeParams(type, targetId);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData1), singleParam("Authorization", token), callback, BaseBean.class);
	}

	/**
	 * Builds the same body as submitResultPublic for the same arguments; the only difference is
	 * the Authorization header added here.
	 */
	public void submitResult(String type, String source, String option, String category, ApiCallback callback) {
		String postData1 = RequestBuilder.buildPollingSendParams(type, source, option, category);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData1), singleParam("Authorization", token), callback, ResultBean.class);
	}

	/**
	 * Unauthenticated twin of submitResult: identical body, no token header.
	 */
	public void submitResultPublic(String type, String source, String option, String category, ApiCallback callback) {
		String postData = RequestBuilder.buildPollingSendParams(type, source, option, category);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, ResultBean.class);
	}

	/**
	 * The whole ContentTargetView goes to the builder, and unlike loadMenuCategories the URL stays
	 * the base URL.
	 */
	public void loadTargetSummary(ContentTargetView param, ApiCallback callback) {
		String postData = RequestBuilder.buildPollingSummaryParams(param);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, Summary.class);
	}

	/**
	 * index is an int here but a String in loadSummaryWithAuth; each is passed straight to its
	 * builder.
	 */
	public void loadContentByIndex(String type, String targetId, String name, int index, ApiCallback callback) {
		String postData1 = RequestBuilder.buildMemberContentParams(type, targetId, name, index);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData1), singleParam("Authorization", token), callback, Content.class);
	}

	public void loadSummaryWithAuth(String type, String targetId, String index, ApiCallback callback) {
		String postData1 = RequestBuilder.buildLikeParams(type, targetId, index);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData1), singleParam("Authorization", token), callback, Summary.class);
	}

	/**
	 * submitAuthBase and submitAuthRequest take the same arguments, send the token and parse
	 * BaseBean. They differ only in the builder that shapes the body.
	 */
	public void submitAuthBase(String type, String source, String targetId, ApiCallback callback) {
		String postData1 = RequestBuilder.buildDeletePublishParams(type, source, targetId);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData1), singleParam("Authorization", token), callback, BaseBean.class);
	}

	public void submitAuthRequest(String type, String source, String targetId, ApiCallback callback) {
		String postData1 = RequestBuilder.buildDeleteFavoriteParams(type, source, targetId);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData1), singleParam("Authorization", token), callback, BaseBean.class);
	}

	public void loadAuthSummary(String type, String source, String category, String location, String targetId, ApiCallback callback) {
		String postData = RequestBuilder.buildReplyParams(type, source, category, location, targetId);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData), singleParam("Authorization", token), callback, Summary.class);
	}

	/**
	 * The text and images arrays and videoUrl go to the builder unchanged. The local url is just
	 * the base URL, and the response parses as PublishResult.
	 */
	public void publishContent(String type, String source, String targetId, String category, String[] text, String[] images, String videoUrl, ApiCallback callback) {
		String postData1 = RequestBuilder.buildPublishParams(type, source, targetId, category, text, images, videoUrl);
		String url = this.baseUrl;
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(url, singleParam("json", postData1), singleParam("Authorization", token), callback, PublishResult.class);
	}

	/**
	 * The only method that posts to AccountParamsJson.getSignupUrl() instead of baseUrl. It passes
	 * null for every builder field except type, tagId, mode and key, and the response parses as
	 * AccountParamBean.
	 */
	public void loadAccountParams(String type, String tagId, String mode, String key, ApiCallback callback) {
		String postData1 = AccountParamsJson.buildUpdateAllJson(type, tagId, mode, null, null, key, null, null, null);
		String url = AccountParamsJson.getSignupUrl();
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(url, singleParam("json", postData1), singleParam("Authorization", token), callback, AccountParamBean.class);
	}

	/**
	 * The builder gets null as its second argument, so only type varies the request.
	 */
	public void loadSummaryByType(String type, ApiCallback callback) {
		String postData = RequestBuilder.buildPollingRankParams(type, null);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, Summary.class);
	}

	public void loadSummaryById(String type, String source, ApiCallback callback) {
		String postData = RequestBuilder.buildIdSummaryParams(type, source, null);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, Summary.class);
	}

	public void loadSummaryByKey(String type, String category, ApiCallback callback) {
		String postData = RequestBuilder.buildPollingItemSearchParams(type, category);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, Summary.class);
	}

	/**
	 * The only method whose response parses into SpecialSummary.
	 */
	public void loadSpecial(String type, ApiCallback callback) {
		String postData = RequestBuilder.buildSpotlightParams(type);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, SpecialSummary.class);
	}

	/**
	 * Fire-and-forget: the inline callback does nothing, so the outcome is dropped. A non-null
	 * callback is still needed because HttpClient.enqueue calls onStart on it before sending.
	 */
	public void reportAction(String type, String value) {
		String postData = RequestBuilder.buildLinkParams(type, value);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), new ApiCallback<BaseBean>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(BaseBean result) {
			}

			@Override
			public void onFailure(ProviderResult result) {
			}
		}, BaseBean.class);
	}

	/**
	 * Unauthenticated; the response parses as Content, the same class loadContentByIndex uses.
	 */
	public void loadContentDetail(String type, String source, String targetId, String category, ApiCallback callback) {
		String postData = RequestBuilder.buildSearchKeywordParams(type, source, targetId, category);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, Content.class);
	}

	/**
	 * Unauthenticated, unlike submitAuthBase; the response parses as BaseBean.
	 */
	public void submitBase(String type, String source, String targetId, String category, ApiCallback callback) {
		String postData = RequestBuilder.buildReportParams(type, source, targetId, category);
		this.httpClient.get(this.baseUrl, singleParam("json", postData), callback, BaseBean.class);
	}

	/**
	 * Authenticated like submitAuthRequest, but the builder also receives category.
	 */
	public void submitAuthRequestExt(String type, String source, String targetId, String category, ApiCallback callback) {
		String postData1 = RequestBuilder.buildDeleteFollowParams(type, source, targetId, category);
		String token = PreferenceUtils.getInstance(this.context).getString("preference_users_token");
		this.httpClient.post(this.baseUrl, singleParam("json", postData1), singleParam("Authorization", token), callback, BaseBean.class);
	}


}
