/*
 * Tests the lines page and the nearby page of the bus channel, and the station list and map
 * screens that a found line leads to. It reuses busPage and bus from BusChangeFragmentTest and the
 * toast helper from RouteContentFragmentTest. The nearby page is driven by calling
 * LocationProvider's listener directly, first with a failed location and then with a good one. The
 * second test builds a BusLineItem by hand, opens BusLineListActivity with it and taps the middle
 * station. It then starts the map screen with the intent that tap produced.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.APSService;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.busline.BusLineItem;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.LocationProvider;
import com.welravio.app.digitalcity.route.BusLineListActivity;
import com.welravio.app.digitalcity.route.BusLineMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.welravio.app.digitalcity.fragment.BusChangeFragmentTest.bus;
import static com.welravio.app.digitalcity.fragment.BusChangeFragmentTest.busPage;
import static com.welravio.app.digitalcity.fragment.RouteContentFragmentTest.toast;
import static com.welravio.app.digitalcity.route.RouteDetailTest.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lines and nearby pages of the bus channel search AMap's server (out of reach here); a line found lists its stations and maps one. */
public class BusLinesFragmentTest extends AppTest {
    @Test
    public void lineAndNearbySearchesEndInSearchFailure() throws Exception {
        View v = busPage(1).getView();
        // With the line field empty, search only shows the input prompt.
        v.findViewById(R.id.bt_bus_lines_search).performClick();
        assertEquals(bus.getString(R.string.line_input), toast());
        ((EditText) v.findViewById(R.id.ed_bus_lines)).setText("1路");
        // Reset so that the wait below matches the search result toast and not the prompt.
        ShadowToast.reset();
        v.findViewById(R.id.bt_bus_lines_search).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(bus.getString(R.string.bus_search_failure), toast());

        // busPage reopens the bus channel on the nearby page, so bus now refers to this new
        // activity.
        busPage(0);
        // The location requests of the nearby page bind the AMap location SDK's service, which the manifest declares.
        assertNotNull(bus.getPackageManager().resolveService(new Intent(bus, APSService.class), 0));
        // A location with its error code set counts as a failed fix and gets the locate-failure
        // toast.
        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(12);
        LocationProvider.getInstance(bus).locationListener.onLocationChanged(failed);
        assertEquals(bus.getString(R.string.bus_nearby_locate_failure), toast());
        // A location with coordinates and no error starts the nearby search, which ends in the
        // search failure toast.
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(39.90);
        fix.setLongitude(116.40);
        ShadowToast.reset();
        LocationProvider.getInstance(bus).locationListener.onLocationChanged(fix);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(bus.getString(R.string.bus_search_failure), toast());
    }

    @Test
    public void lineListsItsStationsAndMapsTheOneTapped() {
        // Three stations built by RouteDetailTest.station from a name and a latitude.
        BusLineItem line = new BusLineItem();
        line.setBusLineName("1路(火车站--汽车站)");
        line.setBusStations(Arrays.asList(station("火车站", 39.90), station("体育馆", 39.95), station("汽车站", 40.0)));
        BusLineListActivity list = Robolectric.buildActivity(BusLineListActivity.class,
                new Intent().putExtra("INTENT_KEY_PARAM", line)).setup().get();
        ListView stations = (ListView) list.findViewById(R.id.list_view_activity_bus_line_list);
        assertEquals(3, stations.getAdapter().getCount());
        // Clicking position 1 picks the middle station, which reaches the map screen under
        // INTENT_KEY_PARAM_2.
        stations.performItemClick(null, 1, 1);
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(BusLineMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("体育馆", ((com.amap.api.services.busline.BusStationItem) map.getParcelableExtra("INTENT_KEY_PARAM_2")).getBusStationName());

        // The intent from the list is reused to start the map, which must mark the chosen station
        // with its info window open.
        BusLineMapActivity shown = Robolectric.buildActivity(BusLineMapActivity.class, map).setup().get();
        boolean marked = false;
        for (Marker m : ((MapView) shown.findViewById(R.id.activity_bus_line_map)).getMap().getMapScreenMarkers()) {
            // The |= keeps the flag set once any marker matches, while every marker is still
            // visited.
            marked |= "体育馆".equals(m.getTitle()) && m.isInfoWindowShown();
        }
        assertTrue(marked);
    }
}
