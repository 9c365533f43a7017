// Stand-in for AMap's WalkRouteOverlay: a walking path's steps as one line between start and end markers.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath path;
    private final LatLonPoint start;
    private final LatLonPoint end;

    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(map);
        this.path = path;
        this.start = start;
        this.end = end;
    }

    @Override
    public void addToMap() {
        addEnds(start, end);
        for (WalkStep step : path.getSteps()) {
            addLine(step.getPolyline(), WALK_COLOR, false);
        }
    }
}
