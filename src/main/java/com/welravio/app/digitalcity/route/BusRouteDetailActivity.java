/*
 * Shows one bus route from the intent as a summary line of duration and distance, above a list of
 * its steps. onCreate reads the route first; showSummary then fills the text and calls
 * showSegments, and both depend on readIntent having set busPath.
 */
package com.welravio.app.digitalcity.route;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.util.BusPathUtils;

public class BusRouteDetailActivity extends BaseActivity {

    private BusPath busPath;

    private ListView segmentList;
    private BusSegmentAdapter segmentAdapter;

    private TextView durationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);

        readIntent();
        showSummary();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // If the extra is absent, busPath stays null, and showSummary needs it set.
        if (intent != null) {
            busPath = intent.getParcelableExtra("INTENT_KEY_PARAM");
        }
    }

    private void showSummary() {
        durationView = (TextView) findViewById(R.id.firstline);
        // Both values are cast to int before formatting, which drops any fraction; for example, a
        // distance of 1234.7 becomes 1234.
        String dur = BusPathUtils.formatDuration((int) busPath.getDuration());
        String dis = BusPathUtils.formatDistance((int) busPath.getDistance());
        durationView.setText(dur + "(" + dis + ")");

        showSegments();
    }

    private void showSegments() {
        segmentList = (ListView) findViewById(R.id.bus_segment_list);
        segmentAdapter = new BusSegmentAdapter(getApplicationContext(), busPath.getSteps());
        segmentList.setAdapter(segmentAdapter);
    }

}
