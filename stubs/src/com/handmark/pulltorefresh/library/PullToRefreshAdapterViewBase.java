// Stand-in for handmark's android-pulltorefresh PullToRefreshAdapterViewBase: pull-to-refresh around a
// list or grid, passing its adapter and clicks on, and reporting when the last item comes into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener lastItemListener;
    private boolean lastItemVisible;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reported once each time the last item comes into view.
        boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (visible && !lastItemVisible && lastItemListener != null) {
            lastItemListener.onLastItemVisible();
        }
        lastItemVisible = visible;
    }

    /**
     * The library reports the last item from here, once scrolling goes idle with it in view. This
     * stub reports from onScroll as soon as it appears and ignores scroll-state changes.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
