/*
 * Binds a BusLineMapActivity's map view. bind finds the required view with id
 * activity_bus_line_map, casts it and stores it in mMap; unbind clears the field.
 */
package com.welravio.app.digitalcity.route;

import android.view.View;

import butterknife.ButterKnife;

import com.amap.api.maps2d.MapView;
import com.welravio.app.digitalcity.R;

public class BusLineMapActivity$$ViewBinder<T extends BusLineMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_bus_line_map, "field 'mMap'");
    target.mMap = finder.castView(view, R.id.activity_bus_line_map, "field 'mMap'");
  }

  @Override public void unbind(T target) {
    target.mMap = null;
  }
}
