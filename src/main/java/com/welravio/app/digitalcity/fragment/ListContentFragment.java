/*
 * Paged list of content items for one category, with an optional banner gallery above it, built on
 * BaseListContentFragment. The arguments read in onAttach supply the category target and menu id.
 * loadData fetches page 0 through ContentCache. showContent fills the banner and picks a row view
 * class from the first item's template id. loadMore appends page currentPage + 1 while hasMore
 * holds. Taps on rows or banner pages go to openItem, which starts a detail activity chosen by the
 * target type. Subclasses can replace the data source and row view by overriding loadData,
 * loadMore and getViewGroupClass.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.WebViewActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.activity.polling.PollingSummaryActivity;
import com.welravio.app.digitalcity.activity.special.SpecialSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodMultiSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodSingleSummaryActivity;
import com.welravio.app.digitalcity.adapter.MyPageAdapter;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseListContentFragment;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.cache.ContentCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView10;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView11;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView4;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView9;
import com.welravio.app.digitalcity.ui.ContentItemImageView;
import com.welravio.app.digitalcity.ui.ContentItemPaikeView;
import com.welravio.app.digitalcity.ui.ContentItemPolling;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.ui.ContentItemPostView2;
import com.welravio.app.digitalcity.ui.ContentItemSpecial;
import com.welravio.app.digitalcity.ui.ContentItemTextView;
import com.welravio.app.digitalcity.ui.ContentItemVod_1;
import com.welravio.app.digitalcity.ui.ContentItem_atlas_1;
import com.welravio.app.digitalcity.ui.ContentItem_news_1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListContentFragment extends BaseListContentFragment<ContentItem> {
	/**
	 * Backs the row adapter; loadMore responses are appended to this same list and then the
	 * adapters are refreshed.
	 */
	protected List<ContentItem> items;
	/**
	 * Both counters stay -1 until the first response arrives, so hasMore is false before any load.
	 */
	protected int totalPages = -1;
	protected int currentPage = -1;
	protected CategoryTargetView categoryTarget = null;
	protected String menuId;
	/**
	 * loading blocks overlapping loadMore requests. loadFailed makes hasMore false until loadData
	 * resets it.
	 */
	protected boolean loading = false;
	protected boolean loadFailed = false;
	protected RequestQueue requestQueue;

	/**
	 * Banner items, kept apart from the list rows and read by the banner click handler.
	 */
	private List<ContentItem> pageItems;
	private MyPageAdapter<ContentItem> galleryAdapter;
	private Class<? extends BaseViewGroup<ContentItem>> viewGroupClass;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Without arguments categoryTarget stays null, and then loadData and onResume do
			// nothing.
			categoryTarget = (CategoryTargetView) arguments.getSerializable("INTENT_KEY_PARAM");
			menuId = arguments.getString("INTENT_KEY_MENU_ID");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue lives until onDetach, which cancels and stops it.
		requestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// When page 0 is the page loaded, the load-more footer is taken off again, as showContent
		// does after a page-0 response.
		if (categoryTarget != null && currentPage == 0) {
			listView.removeFooterView(footerView);
			footerAdded = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (categoryTarget != null) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (categoryTarget != null) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (categoryTarget != null) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// All pending requests are cancelled before the queue is stopped and the list data is
		// released.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
		pageItems = null;
		items = null;
		menuId = null;
		categoryTarget = null;
		galleryAdapter = null;
		viewGroupClass = null;
	}

	@Override
	public void loadData(boolean refresh) {
		// Nothing is requested without a category target.
		if (categoryTarget != null) {
			// loadFailed is reset so a refresh can allow paging again after an earlier load-more
			// failure.
			loadFailed = false;
			ContentCache contentHeader = initHeaderView();
			if (contentHeader != null) {
				// Always requests page 0 and passes the caller's refresh flag to the cache.
				contentHeader.load(requestQueue, initFooterView(), categoryTarget, 0, refresh);
			} else {
				Toast.makeText(getActivity(), "Data provider conent == null", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the callback for the first-page load. Status 1 is set only while no rows exist, so a
	 * refresh over a filled list leaves the rows in view. On a result it stops the refresh
	 * indicator, then sets status 0 and shows the content on success, or status 3 on failure.
	 */
	public ResponseCallback<Content> initFooterView() {
		return new ResponseCallback<Content>() {
			@Override
			public void onStart() {
				if (items == null || items.size() == 0) {
					setLoadingStatus(1);
				}
			}

			@Override
			public void onResult(RequestResult result, Content data) {
				// Results that arrive after the view is destroyed are dropped, because listView
				// and footerView would be gone.
				if (!isViewDestroyed()) {
					stopRefresh();
					if (result.isSuccess()) {
						setLoadingStatus(0);
						showContent(data);
					} else {
						setLoadingStatus(3);
					}
				}
			}
		};
	}

	public ContentCache initHeaderView() {
		// Returns the shared cache instance; subclasses can override this to use another cache.
		return ContentCache.getInstance();
	}

	public void showContent(Content data) {
		// Null data or a null content body sets status 2 and leaves the current list and banner as
		// they are.
		if (data == null || data.getContent() == null) {
			setLoadingStatus(2);
		} else {
			totalPages = data.getTotalPage();
			// For example, totalPages 3 and currentPage 0 make hasMore true, since 0 + 1 < 3.
			currentPage = data.getCurrentPage();

			ContentItem[] items1 = data.getContent().getGalleryItems();
			// The banner header is shown only when gallery items exist and is hidden otherwise.
			boolean hasItem = items1 != null && items1.length > 0;
			setShowHeader(hasItem);
			if (hasItem) {
				setupGallery(items1);
			}

			showItems(data.getContent().getItems());
			refreshAdapters();
			if (currentPage == 0) {
				listView.removeFooterView(footerView);
				footerAdded = false;
			}
		}
	}

	private void setupGallery(ContentItem[] galleryItems) {
		pageItems = new ArrayList<>();
		// The click handler and the adapter share this one list, so banner positions index
		// straight into it.
		pageItems.addAll(Arrays.asList(galleryItems));
		galleryAdapter = new MyPageAdapter<>(getActivity(), ContentItemImageView.class,
				pageItems, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes the banner's current index lines up with pageItems order.
				int position = getBannerCurrentItem();
				ContentItem item = pageItems.get(position);
				openItem(item);
			}
		});
		setBannerAdapter(galleryAdapter);
	}

	public void showItems(ContentItem[] contentItems) {
		if (contentItems == null || contentItems.length <= 0) {
			setLoadingStatus(2);
		} else {
			// Only the first item's template chooses the row class, and every row uses it. If that
			// template is unknown, the result is null, and both items and the adapter are left
			// unchanged.
			viewGroupClass = getViewGroupClass(contentItems[0].getTemplateId());
			if (viewGroupClass != null) {
				items = new ArrayList<>();
				items.addAll(Arrays.asList(contentItems));
				setListAdapter(new GroupListAdapter<>(getActivity(), viewGroupClass, items));
			}
		}
	}

	public List<ContentItem> initListView() {
		// May be null before the first successful showItems or after onDetach.
		return items;
	}

	@Override
	public void loadMore() {
		// The flag is cleared only in reloadView's callback, so a request that never answers
		// blocks all further load-more calls.
		if (!loading) {
			loading = true;
			ContentCache contentHeader = initHeaderView();
			// Unlike loadData, no refresh flag is passed here.
			contentHeader.load(requestQueue, reloadView(), categoryTarget, currentPage + 1);
		}
	}

	public ResponseCallback<Content> reloadView() {
		return new ResponseCallback<Content>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onResult(RequestResult result, Content data) {
				// The flag is cleared before the view check, so paging is unblocked even if the
				// view is gone.
				loading = false;
				if (!isViewDestroyed()) {
					if (result.isSuccess()) {
						loadFailed = false;
						appendContent(data);
					} else {
						// A failure stops further paging through hasMore; only a new loadData
						// clears it.
						loadFailed = true;
						ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
						refreshAdapters();
					}
				}
			}
		};
	}

	protected void appendContent(Content content) {
		// The counters are taken from the response even when its content body is null.
		totalPages = content.getTotalPage();
		currentPage = content.getCurrentPage();

		if (content.getContent() == null) {
			loadFailed = true;
			refreshAdapters();
		} else {
			// Appending needs items from an earlier showItems; a null item array is skipped.
			if (items != null && content.getContent().getItems() != null) {
				items.addAll(Arrays.asList(content.getContent().getItems()));
			}
			refreshAdapters();
		}
	}

	@Override
	public boolean hasMore() {
		// With currentPage 1 of 3 this returns true, and with page 2 of 3 it returns false. The
		// initial -1/-1 gives 0 < -1, which is false.
		return !loadFailed && currentPage + 1 < totalPages;
	}

	@Override
	public void onItemClick2(int i) {
		// The row index maps straight into items, so it must match the adapter's ordering.
		ContentItem item = items.get(i);
		openItem(item);
	}

	protected void openItem(ContentItem item) {
		// The target type is matched ignoring case. A null target, null type or unknown type opens
		// nothing. News and polling pass the fragment's menuId, while photo and player pass the
		// target's own menu id.
		ContentTargetView target = item.getTargetView();
		if (target != null) {
			String id = target.getId();
			String type = target.getType();
			String categoryId = target.getMenuId();
			if (type != null) {
				if (type.equalsIgnoreCase("news")) {
					SummaryNewsActivity1.start(getActivity(), id, menuId);
				} else if (type.equalsIgnoreCase("photo")) {
					SummaryImageActivity.start(getActivity(), id, categoryId);
				} else if (type.equalsIgnoreCase("player")) {
					// The content type is matched case-sensitively; a player item with any other
					// type opens nothing.
					if ("video".equals(item.getContentType())) {
						VodSingleSummaryActivity.start(getActivity(), categoryId, id);
					} else if ("multiVideo".equals(item.getContentType())) {
						VodMultiSummaryActivity.start(getActivity(), categoryId, id);
					}
				} else if (type.equalsIgnoreCase("spotlight")) {
					SpecialSummaryActivity.start(getActivity(), id);
				} else if (type.equalsIgnoreCase("polling")) {
					PollingSummaryActivity.start(getActivity(), id, menuId);
				} else if (type.equalsIgnoreCase("web")) {
					// Uses the first thumbnail, if any, as the share image.
					WebViewActivity.startWithShare(getActivity(),
							item.getThumbUrls() != null && item.getThumbUrls().length > 0 ? item.getThumbUrls()[0] : null,
							item.getTitle(), target.getLinkUrl(),
							target.getId(), true);
				}
			}
		}
	}

	/**
	 * Template ids are matched ignoring case; an unknown or null id returns null, which showItems
	 * treats as "don't replace the list".
	 */
	public Class<? extends BaseViewGroup<ContentItem>> getViewGroupClass(String templateId) {
		Class<? extends BaseViewGroup<ContentItem>> result = null;
		if (templateId != null) {
			if (templateId.equalsIgnoreCase("app_news_1")) {
				result = ContentItem_news_1.class;
			} else if (templateId.equalsIgnoreCase("app_vod_1")) {
				result = ContentItemVod_1.class;
			} else if (templateId.equalsIgnoreCase("app_atlas_1")) {
				result = ContentItem_atlas_1.class;
			} else if (templateId.equalsIgnoreCase("spotlight")) {
				result = ContentItemSpecial.class;
			} else if (templateId.equalsIgnoreCase("app_polling")) {
				result = ContentItemPolling.class;
			} else if (templateId.equalsIgnoreCase("imageAndText_4")) {
				result = ContentItemImageAndTextView4.class;
			} else if (templateId.equalsIgnoreCase("imageAndText_9")) {
				result = ContentItemImageAndTextView9.class;
			} else if (templateId.equalsIgnoreCase("imageAndText_10")) {
				result = ContentItemImageAndTextView10.class;
			} else if (templateId.equalsIgnoreCase("imageAndText_11")) {
				result = ContentItemImageAndTextView11.class;
			} else if (templateId.equalsIgnoreCase("post")) {
				result = ContentItemPostView.class;
			} else if (templateId.equalsIgnoreCase("post_2")) {
				result = ContentItemPostView2.class;
			} else if (templateId.equalsIgnoreCase("paiker")) {
				result = ContentItemPaikeView.class;
			} else if (templateId.equalsIgnoreCase("text")) {
				result = ContentItemTextView.class;
			}
		}
		return result;
	}
}
