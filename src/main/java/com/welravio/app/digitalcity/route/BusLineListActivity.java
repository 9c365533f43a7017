/*
 * Lists the stations of one bus line taken from the intent and opens the map screen for the tapped
 * station. onCreate binds the views, reads the line, builds the adapter over a list this activity
 * owns, and then fills that list. The click listener reads the same list and line fields, so both
 * have to be set before any tap.
 */
package com.welravio.app.digitalcity.route;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.ui.ContentItemBusStation;

import java.util.ArrayList;
import java.util.List;

public class BusLineListActivity extends BaseActivity {

    @Bind(R.id.list_view_activity_bus_line_list)
    ListView mListView;

    private GroupListAdapter<BusStationItem> adapter;

    /**
     * The adapter holds this list by reference, so updateStations changes it in place and the
     * adapter sees the change.
     */
    private List<BusStationItem> busStations;

    BusLineItem busLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bus_line_list);
        ButterKnife.bind(this);

        // The extra must be present, because updateStations below reads its stations without a
        // null check.
        busLine = getIntent().getParcelableExtra("INTENT_KEY_PARAM");

        initListView();
        updateStations(busLine.getBusStations());
    }

    private void initListView() {
        busStations = new ArrayList<BusStationItem>();
        adapter = new GroupListAdapter<>(this, ContentItemBusStation.class, busStations);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BusLineListActivity.this, BusLineMapActivity.class);
                intent.putExtra("INTENT_KEY_PARAM", busLine);
                // The cast picks the Parcelable overload of putExtra; position indexes
                // busStations, which also backs the adapter's rows.
                intent.putExtra("INTENT_KEY_PARAM_2", (Parcelable) busStations.get(position));
                startActivity(intent);
            }
        });
    }

    private void updateStations(List<BusStationItem> stations) {
        busStations.clear();
        busStations.addAll(stations);
        adapter.notifyDataSetChanged();
    }
}
