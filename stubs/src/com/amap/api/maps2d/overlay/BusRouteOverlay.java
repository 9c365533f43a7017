// Stand-in for AMap's BusRouteOverlay: a bus path's walks (dotted) and rides, each boarding stop marked.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.WalkStep;

public class BusRouteOverlay extends RouteOverlay {
    private final BusPath path;
    private final LatLonPoint start;
    private final LatLonPoint end;

    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(map);
        this.path = path;
        this.start = start;
        this.end = end;
    }

    @Override
    public void addToMap() {
        addEnds(start, end);
        for (BusStep step : path.getSteps()) {
            if (step.getWalk() != null) {
                for (WalkStep walk : step.getWalk().getSteps()) {
                    addLine(walk.getPolyline(), WALK_COLOR, true);
                }
            }
            RouteBusLineItem line = step.getBusLine();
            if (line != null) {
                addLine(line.getPolyline(), BUS_COLOR, false);
                BusStationItem stop = line.getDepartureBusStation();
                if (stop != null) {
                    addMarker(stop.getLatLonPoint(), line.getBusLineName() + " " + stop.getBusStationName(),
                            BitmapDescriptorFactory.HUE_AZURE);
                }
            }
        }
    }
}
