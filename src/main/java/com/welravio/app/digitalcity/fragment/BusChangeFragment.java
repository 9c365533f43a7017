/*
 * Lets the user plan a bus trip between two typed place names within the current city. Tapping
 * search issues geocode queries for both names through GeocodeSearcher. onGeocodeSearched fills
 * startPoint and endPoint, and once both are known, searchRoute asks AMap's RouteSearch for bus
 * routes. showBusPaths then puts the returned paths in the list. A progress dialog shown on the
 * search tap is hidden by a failed lookup or by the route result. Tapping a row opens
 * BusRouteMapActivity with both points and the chosen BusPath.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.api.LocationProvider;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.helper.GeocodeSearcher;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.route.BusRouteMapActivity;
import com.welravio.app.digitalcity.ui.ContentItemBusPath;
import com.welravio.app.digitalcity.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BusChangeFragment extends BaseFragment implements RouteSearch.OnRouteSearchListener, GeocodeSearcher.GeocodeListener {
    @Bind(R.id.bt_bus_change_search)Button btSearch;
    @Bind(R.id.ed_bus_change_begin)EditText edBegin;
    @Bind(R.id.ed_bus_change_end)EditText edEnd;
    @Bind(R.id.list_view_bus_change)ListView listView;
    private ProgressDialog progressDialog = null;
    private String cityName;
    /**
     * Null means the point has not been resolved for the current search. onClick resets both, so
     * points from an earlier search cannot trigger routing.
     */
    private LatLonPoint startPoint = null;
    private LatLonPoint endPoint = null;
    private GeocodeSearcher geocoder;
    /**
     * Kept so each geocode result can be matched to the start or end by equals.
     */
    private GeocodeQuery startQuery, endQuery;
    private RouteSearch routeSearch;
    private RouteSearch.BusRouteQuery busRouteQuery;
    /**
     * The same list instance backs the adapter and the row-click lookup, so a row position always
     * indexes the path shown in that row.
     */
    private List<BusPath> busPaths;
    private GroupListAdapter<BusPath> busPathAdapter;

    public BusChangeFragment(){
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new GeocodeSearcher(getActivity());
        geocoder.setListener(BusChangeFragment.this);
        routeSearch = new RouteSearch(getActivity());
        routeSearch.setRouteSearchListener(this);
        // Read once when the fragment is created; every geocode and bus query is scoped to this
        // city.
        cityName = LocationProvider.getInstance(getActivity()).getCity();
        progressDialog = DialogUtils.createSearchProgressDialog(getActivity());
        busPaths = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bus_change, container, false);
        ButterKnife.bind(this, v);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BusRouteMapActivity.class);
                intent.putExtra("INTENT_KEY_MAP_START", startPoint);
                intent.putExtra("INTENT_KEY_MAP_END", endPoint);
                intent.putExtra("INTENT_KEY_PARAM", busPaths.get(position));
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // busPathAdapter survives onDestroyView, so when the view is rebuilt the previous results
        // are shown again without a new search.
        if (busPathAdapter != null) {
            listView.setAdapter(busPathAdapter);
            busPathAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.bt_bus_change_search)
    public void onClick(){
        DialogUtils.hideKeyboard(getActivity());
        String startName = edBegin.getText().toString();
        if(TextUtils.isEmpty(startName)){
            ToastUtils.showToast(attachedActivity, R.string.bus_input_start_point, R.drawable.ic_toast_happy);
            return;
        }
        // When the start field holds the literal 我的位置, it is replaced by the address
        // LocationProvider currently reports. That text then resolves to the device position
        // rather than being geocoded as a place name.
        if(startName.equals("我的位置")){
            startName = LocationProvider.getInstance(getActivity()).getAddress();
        }
        String endName = edEnd.getText().toString();
        if(TextUtils.isEmpty(endName)){
            ToastUtils.showToast(attachedActivity, R.string.bus_input_end_point, R.drawable.ic_toast_happy);
            return;
        }
        progressDialog.show();
        // Cleared before querying, so the route search below waits for both new results.
        startPoint = null;
        endPoint = null;
        startQuery = new GeocodeQuery(startName, cityName);
        endQuery = new GeocodeQuery(endName, cityName);
        // Both lookups are in flight at once, and their results may come back in either order.
        geocoder.searchAddress(startQuery);
        geocoder.searchAddress(endQuery);
    }

    @Override
    public void onGeocodeSearched(GeocodeQuery query, GeocodeAddress result) {
        if(query != null){
            // Example: the end result arrives first, so endPoint is set while startPoint is still
            // null and nothing happens. Then the start result sets startPoint, both are non-null,
            // and searchRoute(modeOne, 0) runs. If either lookup returns no address, a toast is
            // shown, that point stays null and no route is searched.
            if(query.equals(startQuery)){
                if(result != null){
                    startPoint = result.getLatLonPoint();
                }else{
                    ToastUtils.showToast(attachedActivity, R.string.bus_not_find_start_point, R.drawable.ic_toast_sad);
                    progressDialog.hide();
                }
            }else if(query.equals(endQuery)){
                if(result != null){
                    endPoint = result.getLatLonPoint();
                }else{
                    ToastUtils.showToast(attachedActivity, R.string.bus_not_find_end_point, R.drawable.ic_toast_sad);
                    progressDialog.hide();
                }
            }
            if(endPoint != null && startPoint != null){
                searchRoute(modeOne, 0);
            }
        }else{
            progressDialog.hide();
            ToastUtils.showToast(attachedActivity, R.string.bus_search_failure, R.drawable.ic_toast_sad);
        }
    }

    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    /**
     * Reads the startPoint and endPoint fields, so call it only after both are set. Any mode other
     * than modeOne sends nothing.
     */
    public void searchRoute(int mode, int busModel) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (mode == modeOne) {// 公交路线规划
            busRouteQuery = new RouteSearch.BusRouteQuery(fromAndTo, busModel, cityName, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
            routeSearch.calculateBusRouteAsyn(busRouteQuery);// 异步路径规划公交模式查询
        }
    }


    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        progressDialog.hide();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Success needs both a success code and at least one path. An empty path list counts
            // as "no way found", not as a search failure.
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                progressDialog.hide();
                showBusPaths(result.getPaths());
            } else {
                progressDialog.hide();
                ToastUtils.showToast(attachedActivity, R.string.bus_not_find_way, R.drawable.ic_toast_sad);
            }
        } else {
            progressDialog.hide();
            ToastUtils.showToast(attachedActivity, R.string.bus_search_failure, R.drawable.ic_toast_sad);
        }

    }

    /**
     * Copies the paths into busPaths and builds a new adapter over that list.
     */
    private void showBusPaths(List<BusPath> items){
        busPaths.clear();
        busPaths.addAll(items);
        busPathAdapter = new GroupListAdapter<>(getActivity(), ContentItemBusPath.class, busPaths);
        // Results can arrive after onDestroyView has unbound listView. In that case the adapter is
        // kept and attached later in onActivityCreated.
        if (listView != null) {
            listView.setAdapter(busPathAdapter);
        }
        busPathAdapter.notifyDataSetChanged();
    }

    /**
     * Required by the listener interface; only bus routes are ever requested, so these stay empty.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {

    }
}
