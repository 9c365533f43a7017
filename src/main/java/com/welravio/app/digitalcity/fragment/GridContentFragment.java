/*
 * Shows a category's content as a pull-to-refresh grid with paging. The category target comes from
 * the arguments on attach, and page 0 is fetched through ContentCache when the view is first
 * created and again on each pull-to-refresh. Each page-0 result replaces the item list and
 * adapter, with one item view class chosen from the first item's type. Reaching the last visible
 * item requests currentPage + 1 while it is below totalPages and appends the result; listVersion
 * and loadingNextPage keep those requests from overlapping or landing on a replaced list. Tapping
 * an item opens its link in a WebView screen or a detail screen chosen by target type.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.WebViewActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.live.SummaryVideoActivity_new;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.cache.ContentCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.ContentItemImageView2;
import com.welravio.app.digitalcity.ui.ContentItemMultiImageView;
import com.welravio.app.digitalcity.ui.ContentItemTextView;
import com.welravio.app.digitalcity.ui.ContentItem_news_1;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 栏目类的分页显示
 */
public class GridContentFragment extends BaseFragment {

	private PullToRefreshGridView gridView;
	
	/**
	 * Created in onCreate; cancelled, stopped and nulled in onDetach.
	 */
	private RequestQueue requestQueue;
	
	/**
	 * Read from the arguments in onAttach; fetchContent does nothing when it is null.
	 */
	protected CategoryTargetView categoryTarget;
	/** 当前页 */
	private int currentPage = -1;
	/** 总共页数 */
	private int totalPages  = -1;
	/**
	 * Backing list shared with the adapter: showItems replaces it, appendContent grows it and
	 * onItemClick indexes into it by grid position.
	 */
	private List<ContentItem> items;
	
	private GroupListAdapter<ContentItem> adapter;
	
	private LoadingView loadingView;

	/**
	 * Keeps its value across loads, so a first item of an unrecognised type reuses the previous
	 * class, or shows nothing if none was chosen yet.
	 */
	private Class<? extends BaseViewGroup<ContentItem>> itemViewClass;
	
	//菜单ID
	private String menuId;
	
	/**
	 * True from attach until a first-page result with content arrives; together with a null
	 * adapter it triggers the first fetch.
	 */
	private boolean pendingFirstLoad = false;

	/**
	 * Set when a next page is requested, cleared when its result arrives or the list is replaced,
	 * so only one next-page request runs at a time.
	 */
	private boolean loadingNextPage = false;

	/**
	 * Incremented each time showItems replaces the list; next-page callbacks compare against it.
	 */
	private int listVersion = 0;

	@Override
	public void onAttach(Activity activity) {
		// Read before super.onAttach; the arguments must contain a CategoryTargetView under
		// INTENT_KEY_PARAM.
		categoryTarget = (CategoryTargetView) getArguments().getSerializable("INTENT_KEY_PARAM");
		menuId = categoryTarget.getMenuId();
		pendingFirstLoad = true;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestQueue = Volley.newRequestQueue(getActivity());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.content_fragment_grid, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = this.getView();
		initLoadingView(view);
		initEmptyHook();
		initGridView(view);
		// When the view is recreated and an adapter already exists, no fetch is made; initGridView
		// reattaches the existing adapter instead.
		if(pendingFirstLoad && this.adapter==null)fetchContent(false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		pendingFirstLoad = false;
		loadingNextPage = false;
		super.onDetach();
		//释放请求队列
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
	}
	
	private void initLoadingView(View view) {
		this.loadingView = (LoadingView) view.findViewById(R.id.id_content_loading_view);
	}

	private void initEmptyHook() {
	}

	private void initGridView(View view) {
		this.gridView = (PullToRefreshGridView) view.findViewById(R.id.id_content_gridview);
		
		this.gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				fetchContent(true);
			}
		});
		this.gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){ 
			@Override
			public void onLastItemVisible(){
				loadNextPage();
			}
		});
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContentItem item = items.get(position);
				//打开链接的网页
				if(TextUtils.isEmpty(item.getLinkUrl())){
					// Without a link URL the target screen opens and the item's code is saved in
					// preferences under "preference_video_hint_" plus its id, before the adapter
					// is notified.
					openTarget(item.getTargetView());
					//点击之后，将该item标记为已读
					PreferenceUtils.getInstance(getActivity()).putString("preference_video_hint_"+item.getId(), item.getCode());
				}else{
					WebViewActivity.startWithLink(GridContentFragment.this.getActivity(),item.getLinkUrl());
				}
				
				//更新节点item的是否已读状态
				if(adapter!=null)adapter.notifyDataSetChanged();
			}
		});
		// Only pull-from-start refresh is enabled; further pages come from the last-item listener.
		this.gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		if(this.adapter!=null)this.gridView.setAdapter(adapter);
	}
	
	
	public void refresh() {
		if (!isViewDestroyed()) {
			// Skipped once the view is destroyed, so a refresh never writes into released views.
			fetchContent(true);
		}
	}
	
	/**
	 * 获取条目数据
	 * @param isRefresh
	 */
	private void fetchContent(boolean isRefresh) {
		if (categoryTarget != null) {
			if (getDataProvider() != null) {
				// Always requests page 0; isRefresh is passed through to the cache.
				getDataProvider().load(this.requestQueue , contentCallback(), categoryTarget, 0, isRefresh);
			} else {
                Toast.makeText(this.getActivity(), "Data provider conent == null", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取高速缓存
	 */
	public ContentCache getDataProvider() {
		return ContentCache.getInstance();
	}
	
	/**
	 * 回调函数
	 */
	public ResponseCallback<Content> contentCallback() {
		return new ResponseCallback<Content>() {
			@Override
			public void onStart() {
				// Status 1 is shown only while no items are displayed, so a pull-to-refresh over
				// existing items keeps the grid visible.
				if (items == null || items.size() == 0) {
					loadingView.setStatus(1);
				}
			}

			@Override
			public void onResult(RequestResult result,Content data) {
				if (!isViewDestroyed()) {
					// The pull indicator is stopped on both success and failure.
					stopRefreshing();
					if (result.isSuccess()) {
						loadingView.setStatus(0);
						handleContent(data);
					} else {
						loadingView.setStatus(3);
					}
				}
			}
		};
	}
	
	/**
	 * 停止刷新
	 */
	public void stopRefreshing() {
		if (this.gridView != null) {
			this.gridView.onRefreshComplete();
		}
	}

	/**
	 * 处理加载结果
	 */
	public void handleContent(Content content) {
		// Page counters come straight from the response, e.g. currentPage 0 and totalPages 3 after
		// the first load.
		this.totalPages  = content.getTotalPage();
		this.currentPage = content.getCurrentPage();
		LogUtils.logDebug("data.content="+ content.getContent());
		if (content.getContent() != null) {
			showItems(content.getContent().getItems());
			// Cleared only when the response carries content.
			pendingFirstLoad = false;
		}
	}
	
	
	/**
	 * 显示条目
	 */
	@SuppressWarnings({ "unchecked", "serial" })
	public void showItems(ContentItem[] datas) {

		
		// An empty result sets status 2 and leaves any existing list and adapter untouched.
		if (datas == null || datas.length == 0) {
			
			//没有显示选定类的项目
			this.loadingView.setStatus(2);

			return;
		}
		
		// Only the first item's type is read, and every item is rendered with the same view class.
		String type = datas[0].getType();
		LogUtils.logDebug("type=" + type + "items size=" + datas.length);
		
		if (type.equalsIgnoreCase("imageAndtext")) {
			itemViewClass = ContentItem_news_1.class;
		} else if (type.equalsIgnoreCase("text")) {
			itemViewClass = ContentItemTextView.class;
		} else if (type.equalsIgnoreCase("multiImage")) {
			itemViewClass = ContentItemMultiImageView.class;
		}  else if (type.equalsIgnoreCase("image_2")) {
			itemViewClass = ContentItemImageView2.class;
		}
		
		if (itemViewClass != null) {
			LogUtils.logDebug("class name=" + itemViewClass.getSimpleName());
			// Bumping the version makes in-flight next-page responses for the old list be ignored,
			// and clearing the flag lets paging start again.
			listVersion++;
			loadingNextPage = false;
			this.items = new ArrayList<ContentItem>();
			items.addAll(Arrays.asList(datas));
			// A new adapter is built for each replaced list.
			this.adapter = new GroupListAdapter<ContentItem>(getActivity(),itemViewClass, (List<ContentItem>) items);
			//把多个item的view储存进adapter
			this.gridView.setAdapter(adapter);
		}
	}
	
	
	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		// Pages count from 0: with currentPage 0 and totalPages 3 page 1 is requested; once page 2
		// arrives, 3 < 3 fails and paging stops.
		if (!loadingNextPage && (currentPage + 1) < totalPages) {
			loadingNextPage = true;
			getDataProvider().load(this.requestQueue, nextPageCallback(),
					categoryTarget,
					currentPage + 1);
		}
	}
	
	/**
	 * 下一页的请求
	 */
	public ResponseCallback<Content> nextPageCallback() {
		// Version captured when the request is made.
		final int version = listVersion;
		return new ResponseCallback<Content>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(RequestResult result, Content data) {
				if (version != listVersion) {
					// A stale response is dropped without touching loadingNextPage, which
					// showItems already reset.
					return;
				}
				// Cleared before the view check so paging can resume even if this result is not
				// shown.
				loadingNextPage = false;
				if (!isViewDestroyed()) {
					if (result.isSuccess()) {
						appendContent(data);
					} else {
						ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
					}
				}
			}
		};
	}
	
	/**
	 * 加载下一页面的数据
	 * @param content
	 */
	public void appendContent(Content content) {
		totalPages = content.getTotalPage();
		currentPage = content.getCurrentPage();
		// The list grows in place, so the adapter built by showItems only needs
		// notifyDataSetChanged.
		this.items.addAll(Arrays.asList(content.getContent().getItems()));
		this.adapter.notifyDataSetChanged();
	}
	
	
	private  void openTarget(ContentTargetView target) {
		Intent i = new Intent();
		Class<? extends Activity> activityClass = null;
		String id = target.getId();
		String type = target.getType();
		// Type matching ignores case; "commodity" and unknown types open nothing.
		if (type != null) {
			if (type.equalsIgnoreCase("news")) {
				activityClass = SummaryNewsActivity1.class;
			} else if (type.equalsIgnoreCase("photo")) {
				activityClass = SummaryImageActivity.class;
			} else if (type.equalsIgnoreCase("player")) {
				activityClass = SummaryVideoActivity_new.class;
			} else if (type.equalsIgnoreCase("commodity")) {
				//commodity 暂时没做
			}
			if (activityClass != null) {
				// News and photo screens read the id under intent_key_param_id, the video screen under INTENT_KEY_PARAM.
				i.putExtra("INTENT_KEY_PARAM", id);
				i.putExtra("intent_key_param_id", id);
				i.putExtra("INTENT_KEY_MENU_ID", this.menuId);
				i.setClass(this.getActivity(),activityClass);
				getActivity().startActivity(i);
			}
		}
	}
}
