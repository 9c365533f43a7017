// Stand-in for AMap's DrivingRouteOverlay: a driving path's steps as one line between start and end markers.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

public class DrivingRouteOverlay extends RouteOverlay {
    private final DrivePath path;
    private final LatLonPoint start;
    private final LatLonPoint end;

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
        super(map);
        this.path = path;
        this.start = start;
        this.end = end;
    }

    @Override
    public void addToMap() {
        addEnds(start, end);
        for (DriveStep step : path.getSteps()) {
            addLine(step.getPolyline(), DRIVE_COLOR, false);
        }
    }
}
