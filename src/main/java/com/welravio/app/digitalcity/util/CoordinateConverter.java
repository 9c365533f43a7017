/*
 * Copies latitude and longitude between the map library's LatLng and the search services'
 * LatLonPoint, so points can pass between map drawing and search calls.
 */
package com.welravio.app.digitalcity.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 坐标对象转换
 * 
 */
public class CoordinateConverter {
    public static LatLonPoint toLatLonPoint(LatLng coordinate) {
        return new LatLonPoint(coordinate.latitude, coordinate.longitude);
    }
    
    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
