package com.welravio.app.digitalcity.activity.route;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The planner opened from the route page with two typed places: its checks, then a POI search that AMap's server can't answer here. */
public class RouteActivityTest extends AppTest {
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void checksBothEndsThenSearchesAndEndsInTheSdkErrorCode() throws Exception {
        RouteActivity a = Robolectric.buildActivity(RouteActivity.class, new Intent()
                .putExtra("INTENT_KEY_MAP_START", "火车站").putExtra("INTENT_KEY_MAP_END", "火车站")).setup().get();
        assertEquals("起点与终点距离很近，您可以步行前往", toast());
        EditText start = (EditText) a.findViewById(R.id.autotextview_roadsearch_start);
        EditText end = (EditText) a.findViewById(R.id.autotextview_roadsearch_goals);
        end.setText(" ");
        a.findViewById(R.id.imagebtn_roadsearch_search).performClick();
        assertEquals("请选择终点", toast());
        start.setText("");
        a.findViewById(R.id.imagebtn_roadsearch_search).performClick();
        assertEquals("请选择起点", toast());

        start.setText("中心医院");
        end.setText("火车站");
        a.findViewById(R.id.exchage).performClick();
        assertEquals("火车站", start.getText().toString());
        a.findViewById(R.id.imagebtn_roadsearch_tab_bus).performClick();
        ShadowToast.reset();
        a.findViewById(R.id.imagebtn_roadsearch_search).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(toast(), toast().startsWith(a.getString(R.string.error_other)));

        shadowOf(a).clickMenuItem(5);
        assertEquals("请安装高德或百度地图客户端!", ShadowToast.getTextOfLatestToast());
    }
}
