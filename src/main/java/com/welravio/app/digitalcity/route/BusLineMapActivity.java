/*
 * Draws one bus line on a map and marks a chosen station on it, with both the line and the station
 * read from the intent. onCreate binds the map view, passes the saved state to it, reads the line
 * and the station, fetches the map and then draws. onResume, onPause and onDestroy forward the
 * matching calls so the map view follows the activity's lifecycle.
 */
package com.welravio.app.digitalcity.route;

import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusLineOverlay;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;

public class BusLineMapActivity extends BaseActivity {

    @Bind(R.id.activity_bus_line_map)
    MapView mMap;

    private AMap map;

    private BusStationItem busStation;
    private BusLineItem busLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line_map);
        ButterKnife.bind(this);
        // The saved state goes to the map view here, so the view is created before initMap asks it
        // for its map.
        mMap.onCreate(savedInstanceState);

        busLine = getIntent().getParcelableExtra("INTENT_KEY_PARAM");
        busStation = getIntent().getParcelableExtra("INTENT_KEY_PARAM_2");

        initMap();
        drawBusLine();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
    }

    private void initMap() {
        // The map is fetched only once; drawBusLine uses map without a null check and relies on
        // this having run.
        if (map == null) {
            map = mMap.getMap();
        }
    }

    private void drawBusLine() {
        map.clear();
        BusLineOverlay busLineOverlay = new BusLineOverlay(this, map, busLine);
        busLineOverlay.removeFromMap();
        busLineOverlay.addToMap();
        // Zooming to the line's span means the marker may sit anywhere within the visible area.
        // It waits for the map's layout: before it the SDK fits with the size of the last map laid out.
        mMap.post(busLineOverlay::zoomToSpan);

        // The station's LatLonPoint from the search service is converted to the map's LatLng type
        // for the marker.
        LatLng latLng = new LatLng(busStation.getLatLonPoint().getLatitude(), busStation.getLatLonPoint().getLongitude());
        Marker  marker=map.addMarker(new MarkerOptions().position(latLng).title(busStation.getBusStationName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)).draggable(true));
        // Opens the marker's bubble with the station name at once, without waiting for a tap.
        marker.showInfoWindow();
    }


}
