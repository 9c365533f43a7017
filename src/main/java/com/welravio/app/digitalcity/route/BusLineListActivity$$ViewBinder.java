/*
 * Binds the list view of a BusLineListActivity. bind looks up the required view by its id in
 * source, casts it and stores it in target.mListView, and unbind sets that field back to null.
 */
package com.welravio.app.digitalcity.route;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.welravio.app.digitalcity.R;

public class BusLineListActivity$$ViewBinder<T extends BusLineListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view_activity_bus_line_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view_activity_bus_line_list, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
