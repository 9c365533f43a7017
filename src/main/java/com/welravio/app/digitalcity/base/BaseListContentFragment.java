/*
 * Abstract fragment showing a pull-to-refresh list with a loading footer and an optional header,
 * by default an auto-scrolling banner with a circle indicator. Fetching is left to subclasses
 * through loadData, hasMore and loadMore. onActivityCreated builds the loading view, footer,
 * header and list, then calls onViewsReady and either starts a first load or reattaches existing
 * adapters. View fields are nulled in onDestroyView, but adapters and loading status survive it,
 * so a recreated view shows the same data. Flags record whether the header and footer are in the
 * list so neither is added twice.
 */
package com.welravio.app.digitalcity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.adapter.MyPageAdapter;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.viewpagerindicator.CirclePageIndicator;

public abstract class BaseListContentFragment<T> extends BaseFragment {
    private LoadingView loadingView;
    /**
     * Holds the last value given to setLoadingStatus so reloadView can restore it on a new loading
     * view; it is 0 if never set.
     */
    private int loadingStatus;
    protected PullToRefreshListView refreshListView;
    private View headerView;
    private AutoScrollViewPager bannerPager;
    private MyPageAdapter<T> bannerAdapter;
    private CirclePageIndicator bannerIndicator;
    protected ListView listView;
    private GroupListAdapter<T> listAdapter;
    /**
     * Tracks whether footerView is currently in the list, so updateFooter adds or removes it only
     * when the state changes.
     */
    protected boolean footerAdded = false;
    private boolean headerAdded = false;
    /**
     * Defaults to true, but the header is only added by setShowHeader, or by reloadView when a
     * banner adapter exists.
     */
    private boolean showHeader = true;
    protected View footerView;
    private boolean attached = false;

    public BaseListContentFragment() {
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attached = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view becomes getView(), which initLoadingView and initListView search later
        // in onActivityCreated.
        View contentView = inflater.inflate(R.layout.content_fragment_list, (ViewGroup) null);
        return contentView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initFooterView must precede initListView, which adds footerView to the list. All four
        // must run before onViewsReady and reloadView, which use listView, headerView and
        // loadingView.
        this.initLoadingView();
        this.initFooterView();
        this.initHeaderView();
        this.initListView();
        this.onViewsReady();
        // Example: on first display listAdapter is null, so loadData(false) runs. When returning
        // from the back stack after only onDestroyView, listAdapter is still set, so reloadView
        // runs instead.
        if(this.attached && this.listAdapter == null) {
            this.loadData(false);
        } else {
            LogUtils.logDebug("BaseListContentFragment: reLoadView()");
            this.reloadView();
        }
    }

    public void onViewsReady() {
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
        // refreshAdapters ends with updateFooter, so the footer follows hasMore each time the
        // fragment resumes.
        this.refreshAdapters();

        // bannerPager is null from onDestroyView until the next initHeaderView, hence the null
        // checks here and in onPause.
        if(this.bannerPager != null) {
            this.bannerPager.startAutoScroll();
        }
    }

    public void onPause() {
        super.onPause();
        if(this.bannerPager != null) {
            this.bannerPager.stopAutoScroll();
        }
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Only view references are released; the adapters and loadingStatus stay for reloadView.
        // headerAdded is reset because the next list starts without a header, while footerAdded is
        // set again by initListView.
        this.headerView = null;
        this.bannerPager = null;
        this.bannerIndicator = null;
        this.headerAdded = false;
        this.refreshListView = null;
        this.listView = null;
        this.footerView = null;
        this.loadingView = null;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
        this.attached = true;
        // With the adapters dropped, the next onActivityCreated calls loadData instead of
        // reloadView.
        this.bannerAdapter = null;
        this.listAdapter = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initLoadingView() {
        this.loadingView = (LoadingView) this.getView().findViewById(R.id.id_content_loading_view);
    }

    private void initFooterView() {
        this.footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.view_footer_loading, (ViewGroup) null);
    }

    private void initHeaderView() {
        this.headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.view_gallery, (ViewGroup) null);
        this.bannerPager = (AutoScrollViewPager) this.headerView.findViewById(R.id.id_content_viewpage);
        // Pages change automatically every 4000 ms, and the scroll animation takes three times its
        // normal duration.
        this.bannerPager.setInterval(4000L);
        this.bannerPager.setScrollDurationFactor(3.0D);
        this.bannerPager.setBorderAnimation(false);
        this.bannerIndicator = (CirclePageIndicator) this.headerView.findViewById(R.id.id_content_viewpage_indicator);
        // Subclasses may supply their own header instead of the banner gallery
        View customHeader = this.createHeaderView();
        // bannerPager and bannerIndicator keep referring to the gallery layout's views even when
        // headerView is replaced here.
        if(customHeader != null) {
            this.headerView = customHeader;
        }

    }

    public View createHeaderView() {
        return null;
    }

    private void initListView() {
        this.refreshListView = (PullToRefreshListView) this.getView().findViewById(R.id.id_content_listview);
        this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                BaseListContentFragment.this.onRefresh();
            }
        });
        this.refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last visible item requests the next page only while hasMore returns
                // true.
                if(BaseListContentFragment.this.hasMore()) {
                    BaseListContentFragment.this.loadMore();
                }

            }
        });
        this.refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignore clicks on the loading footer; positions exclude header rows
                if(view != BaseListContentFragment.this.footerView) {
                    // Example: with one header row, tapping position 3 passes index 2 to
                    // onItemClick2, and tapping the header at position 0 gives -1, which is
                    // dropped.
                    int offset = BaseListContentFragment.this.listView.getHeaderViewsCount();
                    int index = position - offset;
                    if(index < 0) {
                        return;
                    }
                    BaseListContentFragment.this.onItemClick2(index);
                }
            }
        });
        // Pulling works only from the top; loading further pages is driven by the last-item
        // listener instead.
        this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView = (ListView) this.refreshListView.getRefreshableView();
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // This uses the same header offset as clicks; returning false for header rows
                // leaves the long press unconsumed.
                int offset = BaseListContentFragment.this.listView.getHeaderViewsCount();
                int index = position - offset;
                if(index < 0) {
                    return false;
                }
                return BaseListContentFragment.this.onItemLongClick2(index);
            }
        });
        // The footer is present from the start and is removed later by updateFooter once hasMore
        // is false.
        this.listView.addFooterView(this.footerView);
        this.footerAdded = true;
    }

    /**
     * This needs listView, so call it only between onActivityCreated and onDestroyView;
     * headerAdded keeps the same header from being added twice.
     */
    public void setShowHeader(boolean show) {
        this.showHeader = show;
        if(this.showHeader) {
            if(!this.headerAdded) {
                this.listView.addHeaderView(this.headerView);
                this.headerAdded = true;
            }
        } else if(this.headerAdded) {
            this.listView.removeHeaderView(this.headerView);
            this.headerAdded = false;
        }

    }

    // Re-attaches the retained adapters after the view was recreated
    private void reloadView() {
        // The new loading view takes the status that the list had before its view was destroyed.
        this.loadingView.setStatus(this.loadingStatus);
        if(this.listAdapter != null) {
            this.refreshListView.setAdapter(this.listAdapter);
        }

        // The header is only re-added when a banner adapter exists, so with showHeader true and no
        // banner adapter it stays out of the list.
        if(this.showHeader) {
            if(this.bannerAdapter != null) {
                if(!this.headerAdded) {
                    this.listView.addHeaderView(this.headerView);
                    this.headerAdded = true;
                }

                this.bannerPager.setAdapter(this.bannerAdapter);
                this.bannerIndicator.setViewPager(this.bannerPager);
            }
        } else if(this.headerAdded) {
            this.listView.removeHeaderView(this.headerView);
            this.headerAdded = false;
        }

        this.refreshAdapters();
    }

    /**
     * This dereferences bannerPager and bannerIndicator, so the view must exist. Auto-scroll
     * starts at once.
     */
    public void setBannerAdapter(MyPageAdapter<T> adapter) {
        this.bannerAdapter = adapter;
        this.bannerPager.setAdapter(this.bannerAdapter);
        this.bannerIndicator.setViewPager(this.bannerPager);
        this.bannerAdapter.notifyDataSetChanged();
        this.bannerIndicator.notifyDataSetChanged();
        this.bannerPager.startAutoScroll();
    }

    public int getBannerCurrentItem() {
        // -1 means no banner pager currently exists.
        return this.bannerPager != null?this.bannerPager.getCurrentItem():-1;
    }

    /**
     * The adapter is kept after the view is destroyed, and reloadView reattaches it.
     */
    public void setListAdapter(GroupListAdapter<T> adapter) {
        this.listAdapter = adapter;
        this.refreshListView.setAdapter(this.listAdapter);
        this.listAdapter.notifyDataSetChanged();
    }

    public void onItemClick2(int position) {
    }

    public boolean onItemLongClick2(int position) {
        return false;
    }

    public void stopRefresh() {
        if(this.refreshListView != null) {
            this.refreshListView.onRefreshComplete();
        }

    }

    public void setLoadingStatus(int status) {
        // The status is stored before the view is updated, so reloadView can apply it to the next
        // loading view.
        this.loadingStatus = status;
        this.loadingView.setStatus(status);
    }

    public void setDividerHeight(int height) {
        this.listView.setDividerHeight(height);
    }

    public void onRefresh() {
        // Pull-to-refresh reloads through loadData(true) only while the view exists.
        if(!this.isViewDestroyed()) {
            this.loadData(true);
        }

    }

    public void refreshAdapters() {
        if(this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }

        if(this.showHeader && this.bannerAdapter != null && this.bannerIndicator != null) {
            this.bannerAdapter.notifyDataSetChanged();
            this.bannerIndicator.notifyDataSetChanged();
        }

        this.updateFooter();
    }

    public void updateFooter() {
        // Example: if hasMore is true and the footer was removed, it is added again. If hasMore is
        // false and the footer is present, it is removed. Otherwise nothing changes.
        if(this.hasMore()) {
            if(!this.footerAdded && this.footerView != null) {
                this.listView.addFooterView(this.footerView);
                this.footerAdded = true;
            }
        } else if(this.footerAdded) {
            this.listView.removeFooterView(this.footerView);
            this.footerAdded = false;
        }

    }

    public void setPullEnabled(boolean enabled) {
        // Enabling restores the same pull-from-start mode set in initListView; disabling turns
        // pulling off entirely.
        if(enabled) {
            this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            this.refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

    }

    /**
     * isRefresh is true for pull-to-refresh and false for the first load in onActivityCreated.
     */
    protected abstract void loadData(boolean isRefresh);

    /**
     * Queried by updateFooter and the last-item listener; returning false removes the footer and
     * stops calls to loadMore.
     */
    public abstract boolean hasMore();

    protected abstract void loadMore();
}
