/*
 * Binds the three views of the MainFindFragment layout to its fields by resource id and sets them
 * back to null on unbind, so bind must run before those fields are read.
 */
package com.welravio.app.digitalcity.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.widget.LoadingView;

public class MainFindFragment$$ViewBinder<T extends MainFindFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails when source has no view with that id, so the layout must hold
   * all three views; castView then gives the view the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_find_container_linear, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.fragment_find_container_linear, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.fragment_find_pullscrollview, "field 'pullscrollview'");
    target.pullscrollview = finder.castView(view, R.id.fragment_find_pullscrollview, "field 'pullscrollview'");
    view = finder.findRequiredView(source, R.id.fragment_find_loading, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.fragment_find_loading, "field 'loadingView'");
  }

  @Override public void unbind(T target) {
    target.llContainer = null;
    target.pullscrollview = null;
    target.loadingView = null;
  }
}
