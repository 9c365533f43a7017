/*
 * Draws a drive path through the base overlay and then adds an orange marker titled 途经点 for each
 * through point; a null list adds none.
 */
package com.welravio.app.digitalcity.route;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.List;

/**
 * 驾车路线覆盖物: 起终点, 路线, 以及途经点(可为null)
 */
public class DriveRouteOverlay extends DrivingRouteOverlay {
    private List<LatLonPoint> throughPoints;

    public DriveRouteOverlay(AMap map, DrivePath path, LatLonPoint start, LatLonPoint end,
                             List<LatLonPoint> throughPoints) {
        // No context is passed to the base overlay, only the map, the path and the two end points.
        super(null, map, path, start, end);
        this.throughPoints = throughPoints;
    }

    @Override
    public void addToMap() {
        super.addToMap();
        if (throughPoints != null) {
            for (LatLonPoint point : throughPoints) {
                addMarker(point, "途经点", BitmapDescriptorFactory.HUE_ORANGE);
            }
        }
    }
}
