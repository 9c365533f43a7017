/*
 * Exercises the route planner's input checks, the swap button, the mode tab and the options menu.
 * It then drives AMap's search callbacks by hand. The first test reads a toast after each tap to
 * see which check fired. The second calls onPoiSearched and onDriveRouteSearched directly with
 * built SDK results, so the place dialogs and the route drawing run without any network reply, and
 * then reads the markers on the map.
 */
package com.welravio.app.digitalcity.activity.route;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;

import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The planner opened from the route page with two typed places: its checks, then a POI search that AMap's server can't answer here. */
public class RouteActivityTest extends AppTest {
    /**
     * Reads the app's custom toast layout. A plain text toast is read with getTextOfLatestToast
     * instead.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void checksBothEndsThenSearchesAndEndsInTheSdkErrorCode() throws Exception {
        RouteActivity a = Robolectric.buildActivity(RouteActivity.class, new Intent()
                .putExtra("INTENT_KEY_MAP_START", "火车站").putExtra("INTENT_KEY_MAP_END", "火车站")).setup().get();
        // The same place typed for both ends makes the screen suggest walking as soon as it is set
        // up.
        assertEquals("起点与终点距离很近，您可以步行前往", toast());
        EditText start = (EditText) a.findViewById(R.id.autotextview_roadsearch_start);
        EditText end = (EditText) a.findViewById(R.id.autotextview_roadsearch_goals);
        end.setText(" ");
        a.findViewById(R.id.imagebtn_roadsearch_search).performClick();
        // A whitespace-only end counts as empty.
        assertEquals("请选择终点", toast());
        start.setText("");
        a.findViewById(R.id.imagebtn_roadsearch_search).performClick();
        // With start empty and end still blank, the start message wins, so start is checked before
        // end.
        assertEquals("请选择起点", toast());

        start.setText("中心医院");
        end.setText("火车站");
        a.findViewById(R.id.exchage).performClick();
        // The exchange button swaps the two fields.
        assertEquals("火车站", start.getText().toString());
        a.findViewById(R.id.imagebtn_roadsearch_tab_bus).performClick();
        // Clearing earlier toasts lets the wait below stop only on the search's own result.
        ShadowToast.reset();
        a.findViewById(R.id.imagebtn_roadsearch_search).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The bus search fails inside the SDK, and the screen reports the network error string.
        assertEquals(a.getString(R.string.error_network), toast());

        shadowOf(a).clickMenuItem(5);
        // This menu item shows a plain toast asking for a map client to be installed.
        assertEquals("请安装高德或百度地图客户端!", ShadowToast.getTextOfLatestToast());
    }

    /** The SDK's successful POI reply for the typed place: its list dialog opens and the first place is picked. */
    private static void pickPlace(RouteActivity a, String typed, double lat) {
        // The query mirrors the one a typed place would send: page 0, 20 per page.
        PoiSearch.Query query = new PoiSearch.Query(typed, "");
        query.setPageNum(0);
        query.setPageSize(20);
        // One POI named after the typed text, at the given latitude and longitude 116.40.
        ArrayList<PoiItem> pois = new ArrayList<>(Collections.singletonList(new PoiItem("B1", new LatLonPoint(lat, 116.40), typed, "")));
        a.onPoiSearched(PoiResult.createPagedResult(query, null, null, null, 20, 1, pois), AMapException.CODE_AMAP_SUCCESS);
        // The success callback opens a dialog listing the POIs; position 0 picks the only one.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView_nav_search_list_poi);
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void successfulRepliesOpenThePlaceDialogsAndDrawTheRoute() {
        RouteActivity a = Robolectric.buildActivity(RouteActivity.class, new Intent()
                .putExtra("INTENT_KEY_MAP_START", "中心医院").putExtra("INTENT_KEY_MAP_END", "火车站")).setup().get();
        pickPlace(a, "中心医院", 39.90);
        pickPlace(a, "火车站", 39.95);
        // One path with no steps is enough for the screen to place markers at the start and target
        // positions.
        DrivePath path = new DrivePath();
        path.setSteps(new ArrayList<>());
        DriveRouteResult result = new DriveRouteResult();
        result.setPaths(Collections.singletonList(path));
        result.setStartPos(new LatLonPoint(39.90, 116.40));
        result.setTargetPos(new LatLonPoint(39.95, 116.45));
        a.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
        StringBuilder titles = new StringBuilder();
        for (Marker m : ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            titles.append(m.getTitle());
        }
        // The joined marker titles are printed on failure. Both the start and end markers must be
        // drawn.
        assertTrue(titles.toString(), titles.toString().contains("起点") && titles.toString().contains("终点"));
    }
}
