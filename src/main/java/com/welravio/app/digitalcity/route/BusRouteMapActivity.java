/*
 * Draws one bus route on a map with its start and end points, shows the route's duration and
 * distance in the bottom row, and opens the step-by-step details when that row is tapped. onCreate
 * binds the views, passes the saved state to the map view and reads the route and both points from
 * the intent. It then fetches the map, adds the markers and draws the route. The other lifecycle
 * methods pass the same calls on to the map view.
 */
package com.welravio.app.digitalcity.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.util.BusPathUtils;

public class BusRouteMapActivity extends BaseActivity {

    @Bind(R.id.activity_bus_route_map_time)
    TextView mTvTime;
    @Bind(R.id.activity_bus_route_map_detail)
    LinearLayout mTvDetail;
    @Bind(R.id.bottom_layout)
    RelativeLayout mRlbottom;
    @Bind(R.id.activity_bus_route_map)
    MapView mMap;

    private AMap map;
    private BusPath busPath;

    /**
     * onCreate always replaces these defaults with the intent extras, which are null when absent.
     */
    private LatLonPoint startPoint = new LatLonPoint(39.923271, 116.396034);
    private LatLonPoint endPoint = new LatLonPoint(39.984947, 116.494689);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_map);
        ButterKnife.bind(this);
        mMap.onCreate(savedInstanceState);

        busPath = getIntent().getParcelableExtra("INTENT_KEY_PARAM");
        // startPoint and endPoint feed both the markers and the overlay, so they are read before
        // either is built.
        startPoint = getIntent().getParcelableExtra("INTENT_KEY_MAP_START");
        endPoint = getIntent().getParcelableExtra("INTENT_KEY_MAP_END");

        initMap();
        addStartEndMarkers();
        drawRoute();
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
        // The map is fetched only once; addStartEndMarkers and drawRoute both use map without a
        // check, so this must run first.
        if (map == null) {
            map = mMap.getMap();
        }
    }

    private void addStartEndMarkers() {
        // Both points must be known for any marker to be drawn; if one is missing, neither marker
        // appears.
        if (startPoint != null && endPoint != null) {
            map.addMarker(new MarkerOptions().position(BusPathUtils.toLatLng(startPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
            map.addMarker(new MarkerOptions().position(BusPathUtils.toLatLng(endPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
        }
    }

    private void drawRoute() {
        map.clear();
        BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, map, busPath,
                startPoint, endPoint);
        busRouteOverlay.removeFromMap();
        busRouteOverlay.addToMap();
        // It waits for the map's layout: before it the SDK fits with the size of the last map laid out.
        mMap.post(busRouteOverlay::zoomToSpan);

        // The distance is truncated to a whole number before formatting, as in
        // BusRouteDetailActivity; for example, 2500.9 becomes 2500.
        int dis = (int) busPath.getDistance();
        String dur = BusPathUtils.formatDuration((int) busPath.getDuration()) + "("
                + BusPathUtils.formatDistance(dis) + ")";
        mTvTime.setText(dur);

        // A tap passes the same busPath on under INTENT_KEY_PARAM, the key that
        // BusRouteDetailActivity reads.
        mRlbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent busRouteDetail = new Intent(BusRouteMapActivity.this, BusRouteDetailActivity.class);
                busRouteDetail.putExtra("INTENT_KEY_PARAM", busPath);
                startActivity(busRouteDetail);
            }
        });
    }

}
