/*
 * Robolectric tests for the bus, walk and drive route detail screens. Each test builds an AMap
 * route object by hand, puts it in the launching Intent's extras, starts the activity, and reads
 * back the summary lines and the rows of its segment list. The static builders station and busPath
 * are public, so other tests can call them to get the same sample bus route. The helpers text and
 * row read rendered TextViews. The expected strings fix how durations, distances, station counts
 * and taxi cost must be formatted.
 */
package com.welravio.app.digitalcity.route;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The detail screens show a route handed over in their extras (built here from the SDK's own classes). */
public class RouteDetailTest extends AppTest {
    /**
     * Every station shares longitude 116.40, so only the latitude places it along the sample
     * route, which runs due north.
     */
    public static BusStationItem station(String name, double lat) {
        BusStationItem s = new BusStationItem();
        s.setBusStationName(name);
        s.setLatLonPoint(new LatLonPoint(lat, 116.40));
        return s;
    }

    /** 320 m on foot, then line 1 from 人民广场 past two stops to 中心医院: 65 min, 13.8 km. */
    public static BusPath busPath() {
        WalkStep foot = new WalkStep();
        foot.setInstruction("向北步行320米");
        foot.setPolyline(Arrays.asList(new LatLonPoint(39.90, 116.40), new LatLonPoint(39.903, 116.40)));
        RouteBusWalkItem walk = new RouteBusWalkItem();
        walk.setDistance(320);
        walk.setSteps(Collections.singletonList(foot));
        RouteBusLineItem line = new RouteBusLineItem();
        // The bracketed termini here differ from the stops below. The ride row is expected to show
        // 1路(人民广场--中心医院), so the screen must rebuild the bracket from the departure and arrival
        // stations.
        line.setBusLineName("1路(火车站--汽车站)");
        line.setDepartureBusStation(station("人民广场", 39.903));
        line.setPassStations(Arrays.asList(station("体育馆", 39.95), station("文化宫", 40.0)));
        // Two stations are passed, yet the ride row is expected to show 3站, one more than this
        // count.
        line.setPassStationNum(2);
        line.setArrivalBusStation(station("中心医院", 40.02));
        line.setPolyline(Arrays.asList(new LatLonPoint(39.903, 116.40), new LatLonPoint(40.02, 116.40)));
        BusStep step = new BusStep();
        step.setWalk(walk);
        step.setBusLine(line);
        BusPath path = new BusPath();
        path.setSteps(Collections.singletonList(step));
        // 3900 s is 65 min, which the screen must show as 1小时5分钟; 13800 m must show as 13.8公里.
        path.setDuration(3900);
        path.setDistance(13800);
        path.setWalkDistance(320);
        return path;
    }

    /**
     * This assumes the id exists under v and names a TextView; otherwise the cast or getText call
     * throws and the test fails.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * This asks the adapter for a fresh row view, with no view to recycle. A plain TextView row is
     * read directly; any other row is read as a ride row through its bus line name.
     */
    static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        return v instanceof TextView ? ((TextView) v).getText().toString() : text(v, R.id.bus_line_name);
    }

    @Test
    public void busDetailListsSegmentsAndExpandsTheRideStations() {
        BusRouteDetailActivity a = Robolectric.buildActivity(BusRouteDetailActivity.class,
                new Intent().putExtra("INTENT_KEY_PARAM", busPath())).setup().get();
        assertEquals("1小时5分钟(13.8公里)", text(a.getWindow().getDecorView(), R.id.firstline));
        ListView list = (ListView) a.findViewById(R.id.bus_segment_list);
        // One bus step gives 4 rows: the start marker, the walk, the ride and the end marker.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("出发", row(list, 0));
        assertEquals("步行320米", row(list, 1));
        assertEquals("到达终点", row(list, 3));
        View ride = list.getAdapter().getView(2, null, list);
        assertEquals("1路(人民广场--中心医院)", text(ride, R.id.bus_line_name));
        assertEquals("3站", text(ride, R.id.bus_station_num));
        // The first click expands the ride to list every station from departure to arrival: 2
        // passed plus both ends makes 4 children. The second click on the same view collapses it
        // back to 0.
        ride.findViewById(R.id.bus_item).performClick();
        LinearLayout stations = (LinearLayout) ride.findViewById(R.id.expand_content);
        assertEquals(4, stations.getChildCount());
        // Index 2 is the second passed station, after the departure stop and 体育馆.
        assertEquals("文化宫", text(stations.getChildAt(2), R.id.bus_line_station_name));
        ride.findViewById(R.id.bus_item).performClick();
        assertEquals(0, stations.getChildCount());
    }

    @Test
    public void walkAndDriveDetailsShowSummaryAndSteps() {
        WalkStep w1 = new WalkStep();
        w1.setInstruction("向东步行500米");
        WalkStep w2 = new WalkStep();
        w2.setInstruction("右转步行300米到达终点");
        WalkPath walk = new WalkPath();
        walk.setSteps(Arrays.asList(w1, w2));
        walk.setDuration(600);
        walk.setDistance(800);
        WalkRouteDetailActivity wa = Robolectric.buildActivity(WalkRouteDetailActivity.class,
                new Intent().putExtra("walk_path", walk)).setup().get();
        // 600 s must show as 10分钟, and 800 m stays in metres. The 9500 m drive below must switch
        // to 9.5公里.
        assertEquals("10分钟(800米)", text(wa.getWindow().getDecorView(), R.id.firstline));
        ListView list = (ListView) wa.findViewById(R.id.bus_segment_list);
        // Two walk steps give 4 rows: 出发, each step in order, then 到达终点.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("出发", row(list, 0));
        assertEquals("右转步行300米到达终点", row(list, 2));
        assertEquals("到达终点", row(list, 3));

        DriveStep d1 = new DriveStep();
        d1.setInstruction("沿人民路向北行驶2公里");
        DrivePath drive = new DrivePath();
        drive.setSteps(Collections.singletonList(d1));
        drive.setDuration(1500);
        drive.setDistance(9500);
        DriveRouteResult result = new DriveRouteResult();
        result.setTaxiCost(23.8f);
        result.setPaths(Collections.singletonList(drive));
        // The taxi cost is set only on the result, so the drive screen must read both extras to
        // fill its second line.
        DriveRouteDetailActivity da = Robolectric.buildActivity(DriveRouteDetailActivity.class,
                new Intent().putExtra("drive_path", drive).putExtra("drive_result", result)).setup().get();
        assertEquals("25分钟(9.5公里)", text(da.getWindow().getDecorView(), R.id.firstline));
        // 23.8 must show as 打车约23元, so the cost is cut to whole yuan rather than rounded to 24.
        assertEquals("打车约23元", text(da.getWindow().getDecorView(), R.id.secondline));
        list = (ListView) da.findViewById(R.id.bus_segment_list);
        // Row 0 is the first step itself, so the drive list has no 出发 row in front, unlike the
        // walk list above.
        assertEquals("沿人民路向北行驶2公里", row(list, 0));
    }
}
