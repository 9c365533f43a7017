/*
 * Programme-guide pager with one page per GetEpgParam. Each page is a ListView that starts empty
 * and fills when its own channelline request answers. A page's list, adapter and click handler
 * share one episodes list held by the callbacks, so the reply only has to replace its contents and
 * notify. Requests go through NetworkRequester on a queue shared by every instance.
 */
package com.welravio.app.digitalcity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.GetEpgParam;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.ui.EpisodeItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直播/广播的节目单: 每天一页, 页面建立时请求该天的节目(channelline), 点击已开始的节目交给监听者
 */
public class LiveEpgPageAdapter extends PagerAdapter {

	public interface OnEpisodeClickListener {
		void onEpisodeClick(EpisodeItem episode);
	}

	/** channelline的回复, 节目按EpisodeItem解析 */
	public static class EpgEpisodes {
		/**
		 * Read only by the result callback, which skips a null array.
		 */
		private EpisodeItem[] programs;
	}

	private final Context context;
	private final List<GetEpgParam> params;
	private final OnEpisodeClickListener listener;
	/** One queue for every programme guide, so a guide opened per channel starts no threads of its own. */
	private static RequestQueue queue;

	public LiveEpgPageAdapter(Context context, List<GetEpgParam> params, OnEpisodeClickListener listener) {
		this.context = context;
		this.params = params;
		this.listener = listener;
		// Created lazily by the first adapter; using the application context keeps this long-lived
		// queue from holding an activity.
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	@Override
	public int getCount() {
		return params.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return params.get(position).getLabel();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ListView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final List<EpisodeItem> episodes = new ArrayList<EpisodeItem>();
		final GroupListAdapter<EpisodeItem> adapter = new GroupListAdapter<EpisodeItem>(context, EpisodeItemView.class, episodes);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Items whose isPlay is false only get a wait toast; the listener, which may be
				// null, sees only playable items.
				if (!episodes.get(pos).isPlay()) {
					Toast.makeText(context, "节目时间未到，请等候!", Toast.LENGTH_SHORT).show();
				} else if (listener != null) {
					listener.onEpisodeClick(episodes.get(pos));
				}
			}
		});
		container.addView(listView);

		GetEpgParam param = params.get(position);
		NetworkRequester<EpgEpisodes> requester = new NetworkRequester<EpgEpisodes>();
		requester.setCallback(new RequestCallback<EpgEpisodes>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(RequestResult result, EpgEpisodes data) {
				// On failure or a missing array, the page keeps what it already shows, which is
				// empty for a fresh page. Replacing the list rather than appending keeps a
				// repeated reply from duplicating rows.
				if (result.isSuccess() && data.programs != null) {
					episodes.clear();
					episodes.addAll(Arrays.asList(data.programs));
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Every instantiation posts a fresh request, so a page the pager destroys and rebuilds
		// fetches its day again. The body goes in the single form field "json".
		requester.postRequest(queue, ServiceConfig.getInstance().getUrl("feed.pre.api.url"),
				NetworkRequester.singleParam("json", RequestBuilder.buildChannelLineParams(param.getChannelId(), param.getDay())),
				EpgEpisodes.class);
		return listView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; a request still running for it will still fill the detached
		// list.
		container.removeView((View) object);
	}
}
