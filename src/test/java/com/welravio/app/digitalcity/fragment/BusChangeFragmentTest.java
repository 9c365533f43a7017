/*
 * Tests the transfer page of the bus channel and the map screen that shows a bus path. busPage
 * opens SubMainActivity with the bus menu target, runs its main looper briefly and returns one
 * fragment of the three-page pager. The static bus field keeps that activity so other tests in the
 * package can read its strings. The search test checks the start point first, then the end point,
 * before a full query that can only fail. The map test starts BusRouteMapActivity directly with a
 * path and its two ends.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.google.gson.Gson;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SubMainActivity;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.route.BusRouteDetailActivity;
import com.welravio.app.digitalcity.route.BusRouteMapActivity;
import com.welravio.app.digitalcity.route.RouteDetailTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.welravio.app.digitalcity.fragment.RouteContentFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The transfer page of the bus channel geocodes both places, which AMap's server can't answer here; a path found opens on the map. */
public class BusChangeFragmentTest extends AppTest {
    /**
     * Set by each busPage call and read by BusLinesFragmentTest through a static import; it holds
     * whichever activity was opened last.
     */
    static SubMainActivity bus;

    /** Opens the bus channel as the home menu item 公交 does and shows page index (0 附近, 1 路线, 2 换乘). */
    static Fragment busPage(int index) throws Exception {
        // The target is built from JSON as the home menu sends it; flavor bus selects the bus
        // channel.
        MenuTargetView target = new Gson().fromJson(
                "{\"type\":\"native\",\"flavor\":\"bus\",\"title\":\"公交\",\"params\":{\"id\":\"bus\"}}", MenuTargetView.class);
        bus = Robolectric.buildActivity(SubMainActivity.class, new Intent().putExtra("INTENT_KEY_PARAM", target)).setup().get();
        // Runs main-looper tasks due within 10 ms, so work posted during setup runs before the
        // pager is read.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        ViewPager pager = (ViewPager) bus.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(index);
        // instantiateItem returns the fragment the adapter holds for that index. Its view appears
        // only after the fragment is attached, hence the wait.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        waitFor(() -> page.getView() != null);
        return page;
    }

    @Test
    public void transferSearchChecksInputsAndEndsInSearchFailure() throws Exception {
        View v = busPage(2).getView();
        EditText begin = (EditText) v.findViewById(R.id.ed_bus_change_begin);
        EditText end = (EditText) v.findViewById(R.id.ed_bus_change_end);
        begin.setText("");
        v.findViewById(R.id.bt_bus_change_search).performClick();
        assertEquals(bus.getString(R.string.bus_input_start_point), toast());
        // Idling after each toast check lets the shown toast settle before the next click.
        ShadowLooper.idleMainLooper();
        begin.setText("火车站");
        v.findViewById(R.id.bt_bus_change_search).performClick();
        assertEquals(bus.getString(R.string.bus_input_end_point), toast());
        ShadowLooper.idleMainLooper();
        end.setText("中心医院");
        // Toasts are reset so the wait below sees only the toast from the search result.
        ShadowToast.reset();
        v.findViewById(R.id.bt_bus_change_search).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(bus.getString(R.string.bus_search_failure), toast());
    }

    @Test
    public void pathOpensOnTheMapAndItsBarOpensTheDetail() {
        // busPath from RouteDetailTest is a fixed path. The map header shows its duration and
        // distance in the form the assertion spells out.
        BusPath path = RouteDetailTest.busPath();
        BusRouteMapActivity a = Robolectric.buildActivity(BusRouteMapActivity.class, new Intent()
                .putExtra("INTENT_KEY_PARAM", path)
                .putExtra("INTENT_KEY_MAP_START", new LatLonPoint(39.90, 116.40))
                .putExtra("INTENT_KEY_MAP_END", new LatLonPoint(40.02, 116.40))).setup().get();
        assertEquals("1小时5分钟(13.8公里)", ((TextView) a.findViewById(R.id.activity_bus_route_map_time)).getText().toString());
        // Tapping the bottom bar starts the detail screen and passes the same path on under
        // INTENT_KEY_PARAM.
        a.findViewById(R.id.bottom_layout).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BusRouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(path, detail.getParcelableExtra("INTENT_KEY_PARAM"));
    }
}
