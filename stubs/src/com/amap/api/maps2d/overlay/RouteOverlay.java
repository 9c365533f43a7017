// Base of the stand-ins for AMap's route overlays (the 2D map SDK has none): the markers and lines that
// one overlay puts on an AMap, removed together, and the camera fitted around them.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay {
    static final int BUS_COLOR = 0xFF1E88E5;
    static final int WALK_COLOR = 0xFF43A047;
    static final int DRIVE_COLOR = 0xFFFB8C00;

    private final AMap map;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();
    private final List<LatLng> points = new ArrayList<>();

    RouteOverlay(AMap map) {
        this.map = map;
    }

    public abstract void addToMap();

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline line : lines) {
            line.remove();
        }
        markers.clear();
        lines.clear();
        points.clear();
    }

    public void zoomToSpan() {
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng point : points) {
            bounds.include(point);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }

    // A missing point (null) gets no marker.
    protected void addMarker(LatLonPoint point, String title, float hue) {
        if (point == null) {
            return;
        }
        LatLng position = new LatLng(point.getLatitude(), point.getLongitude());
        points.add(position);
        markers.add(map.addMarker(new MarkerOptions().position(position).title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(hue))));
    }

    void addLine(List<LatLonPoint> path, int color, boolean dotted) {
        if (path == null || path.isEmpty()) {
            return;
        }
        PolylineOptions options = new PolylineOptions().width(10).color(color).setDottedLine(dotted);
        for (LatLonPoint point : path) {
            LatLng position = new LatLng(point.getLatitude(), point.getLongitude());
            options.add(position);
            points.add(position);
        }
        lines.add(map.addPolyline(options));
    }

    void addEnds(LatLonPoint start, LatLonPoint end) {
        addMarker(start, "起点", BitmapDescriptorFactory.HUE_GREEN);
        addMarker(end, "终点", BitmapDescriptorFactory.HUE_RED);
    }
}
