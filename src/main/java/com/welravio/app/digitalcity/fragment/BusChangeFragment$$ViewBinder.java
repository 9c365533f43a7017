/*
 * Wires BusChangeFragment's views. bind finds each required view by id in source, casts it into
 * the matching fragment field, and gives the search button a listener that calls the fragment's
 * onClick. unbind clears the same four fields. The quoted strings name the field or method in the
 * error raised when a required view is missing.
 */
package com.welravio.app.digitalcity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravio.app.digitalcity.R;

public class BusChangeFragment$$ViewBinder<T extends com.welravio.app.digitalcity.fragment.BusChangeFragment> implements ButterKnife.ViewBinder<T> {
@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_bus_change_begin, "field 'edBegin'");
    target.edBegin = finder.castView(view, R.id.ed_bus_change_begin, "field 'edBegin'");
    view = finder.findRequiredView(source, R.id.ed_bus_change_end, "field 'edEnd'");
    target.edEnd = finder.castView(view, R.id.ed_bus_change_end, "field 'edEnd'");
    view = finder.findRequiredView(source, R.id.bt_bus_change_search, "field 'btSearch' and method 'onClick'");
    target.btSearch = finder.castView(view, R.id.bt_bus_change_search, "field 'btSearch'");
    // The debouncing listener drops taps that arrive before the main thread has finished handling
    // the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.list_view_bus_change, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view_bus_change, "field 'listView'");
  }

  /**
   * Nulling the fields lets the fragment detect a destroyed view, as showBusPaths does by checking
   * listView.
   */
  @Override public void unbind(T target) {
    target.edBegin = null;
    target.edEnd = null;
    target.btSearch = null;
    target.listView = null;
  }
}
