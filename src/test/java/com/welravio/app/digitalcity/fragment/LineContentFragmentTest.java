/*
 * Tests the line lookup page and the trip page of the news tab, both reached through newsPage and
 * main from RouteContentFragmentTest. The lookup is tried three ways: with empty input, with a
 * line that matches more than one entry, and with one that matches none.
 */
package com.welravio.app.digitalcity.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.welravio.app.digitalcity.fragment.RouteContentFragmentTest.main;
import static com.welravio.app.digitalcity.fragment.RouteContentFragmentTest.newsPage;
import static com.welravio.app.digitalcity.fragment.RouteContentFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The line page of the news tab looks a line up among the items of menu "traffic" on the stand-in; the trip page beside it. */
public class LineContentFragmentTest extends AppTest {
    @Test
    public void lineLookupShowsEveryMatchOrSaysThereIsNoneAndTripPageIsBuilt() throws Exception {
        View v = newsPage(4);
        EditText input = (EditText) v.findViewById(R.id.content_line_et);
        TextView result = (TextView) v.findViewById(R.id.content_line_tv_content);
        // With no input, the find button only prompts.
        v.findViewById(R.id.content_line_bt_find).performClick();
        assertEquals(main.get().getString(R.string.line_input), toast());

        // 2路 matches both 2路 and 12路, so the result starts with the exact line and also lists the
        // longer one; each entry is its name, a blank line and then its stops.
        input.setText("2路");
        v.findViewById(R.id.content_line_bt_find).performClick();
        waitFor(() -> result.getText().length() > 0);
        String text = result.getText().toString();
        assertTrue(text, text.startsWith("2路\n\n汽车站—体育馆"));
        assertTrue(text, text.contains("12路\n\n火车站—新城广场"));

        // For a line with no match, a toast says so and the previous result text is cleared.
        input.setText("9路");
        ShadowToast.reset();
        v.findViewById(R.id.content_line_bt_find).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.get().getString(R.string.no_this_line), toast());
        assertEquals("", result.getText().toString());

        // Page 5 is the trip page: its bus label is filled in and its flight entry has a click
        // listener.
        View trip = newsPage(5);
        assertEquals("汽车", ((TextView) trip.findViewById(R.id.id_content_trip_bus)).getText().toString());
        assertTrue(trip.findViewById(R.id.id_content_trip_flight).hasOnClickListeners());
    }
}
