/*
 * Lists bus stops within 1000 metres of the user's location and opens a walking route to a tapped
 * stop. Once the activity exists, the fragment registers with the shared LocationProvider. It then
 * searches at once from a known fix or asks for one, and every later location update starts a
 * fresh POI search. onPoiSearched fills stations, which is the adapter's own list. The
 * registration is undone when the view is destroyed.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.api.LocationProvider;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.route.RouteNewActivity;
import com.welravio.app.digitalcity.ui.ContentItemBus;
import com.welravio.app.digitalcity.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交 "附近" 页: 定位后查找周围1公里内的公交站, 点击一个站点规划步行路线过去
 */
public class BusNearbyFragment extends BaseFragment implements LocationProvider.LocationCallback,
        PoiSearch.OnPoiSearchListener {
    private ListView listView;
    /**
     * Backing list of the adapter, changed in place so the adapter keeps the same reference.
     */
    private List<PoiItem> stations = new ArrayList<>();
    private GroupListAdapter<PoiItem> adapter;
    /**
     * Set in onActivityCreated; the row click and searchNearby both read it, so they rely on that
     * call having happened first.
     */
    private LocationProvider locationProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bus_nearby, container, false);
        listView = (ListView) v.findViewById(R.id.list_view_bus_nearby);
        adapter = new GroupListAdapter<>(getActivity(), ContentItemBus.class, stations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), RouteNewActivity.class);
                // The start is the provider's latest point at the time of the tap, which may
                // differ from the point the list was searched around.
                intent.putExtra("INTENT_KEY_MAP_START", locationProvider.getLatLonPoint());
                intent.putExtra("INTENT_KEY_MAP_END", stations.get(position).getLatLonPoint());
                intent.putExtra("intent_key_param_mode", 3);
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        locationProvider = LocationProvider.getInstance(getActivity().getApplicationContext());
        // Registering before startLocation is called makes sure a fix that startLocation produces
        // reaches this fragment.
        locationProvider.addListener(this);
        if (locationProvider.isLocated()) {
            searchNearby(locationProvider.getLatLonPoint());
        } else {
            locationProvider.startLocation();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the provider would keep calling onLocationUpdated after the list view is
        // gone, and each call would start another search.
        locationProvider.removeListener(this);
    }

    @Override
    public void onLocationUpdated(AMapLocation location) {
        // An error code of 0 is the success case; a null or failed location only shows a toast and
        // keeps the current list.
        if (location != null && location.getErrorCode() == 0) {
            searchNearby(new LatLonPoint(location.getLatitude(), location.getLongitude()));
        } else {
            ToastUtils.showToast(attachedActivity, R.string.bus_nearby_locate_failure, R.drawable.ic_toast_sad);
        }
    }

    private void searchNearby(LatLonPoint point) {
        // An empty keyword with the bus-stop type searches by category alone, within the
        // provider's city.
        PoiSearch.Query query = new PoiSearch.Query("", "公交车站", locationProvider.getCity());
        // Only the first page of at most 20 stops is requested; no further pages are ever loaded.
        query.setPageSize(20);
        PoiSearch search = new PoiSearch(getActivity(), query);
        // A circle of 1000 metres around the given point bounds the search.
        search.setBound(new PoiSearch.SearchBound(point, 1000));
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A failure and an empty result both keep the previous stations; only a non-empty result
        // replaces them.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtils.showToast(attachedActivity, R.string.bus_search_failure, R.drawable.ic_toast_sad);
        } else if (result == null || result.getPois() == null || result.getPois().isEmpty()) {
            ToastUtils.showToast(attachedActivity, R.string.bus_nearby_no_station, R.drawable.ic_toast_sad);
        } else {
            stations.clear();
            stations.addAll(result.getPois());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }
}
