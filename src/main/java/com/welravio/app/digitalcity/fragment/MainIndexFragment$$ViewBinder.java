/*
 * Connects a MainIndexFragment to the views in its inflated layout and later drops those
 * references. bind looks up each of the eleven required views by resource id in the given source,
 * casts it to the type of the matching field and stores it on the target. unbind sets the same
 * eleven fields back to null. Both methods must stay in step with the bound fields declared in
 * MainIndexFragment.
 */
package com.welravio.app.digitalcity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.welravio.app.digitalcity.R;

public class MainIndexFragment$$ViewBinder<T extends MainIndexFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first requires the view to be present and then casts it. The quoted field
   * name is the label ButterKnife puts in its error if the view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_fragment_main_index_container, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.ll_fragment_main_index_container, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.fragment_index_pullscrollview, "field 'pullScrollview'");
    target.pullScrollview = finder.castView(view, R.id.fragment_index_pullscrollview, "field 'pullScrollview'");
    view = finder.findRequiredView(source, R.id.gallery_viewpage, "field 'mGallayViewPage'");
    target.mGallayViewPage = finder.castView(view, R.id.gallery_viewpage, "field 'mGallayViewPage'");
    view = finder.findRequiredView(source, R.id.gallery_viewpage_indicator, "field 'mGallayIndicator'");
    target.mGallayIndicator = finder.castView(view, R.id.gallery_viewpage_indicator, "field 'mGallayIndicator'");
    view = finder.findRequiredView(source, R.id.recyclerView_menu, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView_menu, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_index_list, "field 'mRecommendFixListView'");
    target.mRecommendFixListView = finder.castView(view, R.id.fragment_index_list, "field 'mRecommendFixListView'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.iv_left, "field 'mIvLiveLeft'");
    target.mIvLiveLeft = finder.castView(view, R.id.iv_left, "field 'mIvLiveLeft'");
    view = finder.findRequiredView(source, R.id.tv_left, "field 'mTvLeft'");
    target.mTvLeft = finder.castView(view, R.id.tv_left, "field 'mTvLeft'");
    view = finder.findRequiredView(source, R.id.iv_right, "field 'mIvLiveRight'");
    target.mIvLiveRight = finder.castView(view, R.id.iv_right, "field 'mIvLiveRight'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'mTvRight'");
    target.mTvRight = finder.castView(view, R.id.tv_right, "field 'mTvRight'");
  }

  /**
   * ButterKnife.unbind reaches this method, and clearing every bound field lets the fragment drop
   * its view references once its view is torn down.
   */
  @Override public void unbind(T target) {
    target.llContainer = null;
    target.pullScrollview = null;
    target.mGallayViewPage = null;
    target.mGallayIndicator = null;
    target.mRecyclerView = null;
    target.mRecommendFixListView = null;
    target.loadingView = null;
    target.mIvLiveLeft = null;
    target.mTvLeft = null;
    target.mIvLiveRight = null;
    target.mTvRight = null;
  }
}
