/*
 * Copies the tab strip, pager and loading view out of an inflated layout into a MainNewsFragment's
 * fields, and nulls those three fields again on unbind.
 */
package com.welravio.app.digitalcity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.welravio.app.digitalcity.R;

public class MainNewsFragment$$ViewBinder<T extends MainNewsFragment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these ids fails here; the quoted text
    // names the field in that failure.
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.pager = null;
    target.loadingView = null;
  }
}
