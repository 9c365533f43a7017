// Stand-in for AMap's BusLineOverlay: a bus line's course with a marker at each of its stops.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.List;

public class BusLineOverlay extends RouteOverlay {
    private final BusLineItem line;

    public BusLineOverlay(Context context, AMap map, BusLineItem line) {
        super(map);
        this.line = line;
    }

    @Override
    public void addToMap() {
        addLine(line.getDirectionsCoordinates(), BUS_COLOR, false);
        List<BusStationItem> stops = line.getBusStations();
        for (int i = 0; i < stops.size(); i++) {
            float hue = i == 0 ? BitmapDescriptorFactory.HUE_GREEN
                    : i == stops.size() - 1 ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE;
            addMarker(stops.get(i).getLatLonPoint(), stops.get(i).getBusStationName(), hue);
        }
    }
}
