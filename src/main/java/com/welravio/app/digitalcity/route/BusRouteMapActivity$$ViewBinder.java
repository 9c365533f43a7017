/*
 * Binds the four views of a BusRouteMapActivity. bind finds each required view by its id in
 * source, casts it to the field's type and assigns it to target; unbind resets the same four
 * fields to null.
 */
package com.welravio.app.digitalcity.route;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.maps2d.MapView;
import com.welravio.app.digitalcity.R;

public class BusRouteMapActivity$$ViewBinder<T extends BusRouteMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_bus_route_map_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.activity_bus_route_map_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.activity_bus_route_map_detail, "field 'mTvDetail'");
    target.mTvDetail = finder.castView(view, R.id.activity_bus_route_map_detail, "field 'mTvDetail'");
    // BusRouteMapActivity makes mRlbottom clickable to open the route details. If this view is
    // missing, binding stops here and mMap is never assigned.
    view = finder.findRequiredView(source, R.id.bottom_layout, "field 'mRlbottom'");
    target.mRlbottom = finder.castView(view, R.id.bottom_layout, "field 'mRlbottom'");
    view = finder.findRequiredView(source, R.id.activity_bus_route_map, "field 'mMap'");
    target.mMap = finder.castView(view, R.id.activity_bus_route_map, "field 'mMap'");
  }

  @Override public void unbind(T target) {
    target.mTvTime = null;
    target.mTvDetail = null;
    target.mRlbottom = null;
    target.mMap = null;
  }
}
