/*
 * A Robolectric test of the route planner. It launches RouteNewActivity with start and end points
 * and a mode of 3 in its extras. It then waits for the first toast and checks that the search
 * failed: the toast must begin with the app's error_other text, and the bottom layout must stay
 * hidden.
 */
package com.welravio.app.digitalcity.route;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The planner's searches go to AMap's route server, out of reach here: each ends in the SDK's error code. */
public class RouteNewActivityTest extends AppTest {
    /**
     * This assumes a toast has been shown and uses a custom view holding toast_text.
     * getLatestToast is null before any toast, hence the wait in the test.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void walkSearchFromExtrasEndsInTheSdkErrorCode() throws Exception {
        RouteNewActivity a = Robolectric.buildActivity(RouteNewActivity.class, new Intent()
                .putExtra("INTENT_KEY_MAP_START", new LatLonPoint(39.90, 116.40))
                .putExtra("INTENT_KEY_MAP_END", new LatLonPoint(39.95, 116.45))
                .putExtra("intent_key_param_mode", 3)).setup().get();
        // The search answers asynchronously, so the toast is read only once it exists.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Only the prefix is checked, because the SDK's error code follows the message text.
        assertTrue(toast(), toast().startsWith(a.getString(R.string.error_other)));
        assertEquals(View.GONE, a.findViewById(R.id.bottom_layout).getVisibility());
    }
}
