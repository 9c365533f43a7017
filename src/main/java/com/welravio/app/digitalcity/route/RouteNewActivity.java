/*
 * Shows a map with start and end markers and lets the user plan a bus, drive or walk route between
 * two points passed in the starting Intent. Each mode button calls searchRoute, which opens a
 * progress dialog and starts an asynchronous RouteSearch query; the matching search callback hides
 * the dialog, clears the map, draws the first returned path as an overlay, fills the bottom
 * summary and makes the bottom layout open a detail screen for that path. initViews has to run
 * before addMarkers and before any search, since both use aMap and routeSearch. The Activity
 * lifecycle calls are forwarded to the MapView.
 */
package com.welravio.app.digitalcity.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.orhanobut.logger.Logger;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.util.BusPathUtils;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.MapUtils;

/**
 * 新路线规划的Activity
 */

public class RouteNewActivity extends BaseActivity implements AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        RouteSearch.OnRouteSearchListener {

    private MapView mapView;
    private AMap aMap;

    /**
     * These defaults are replaced in onCreate by the Intent extras, which are null when the extras
     * are absent; a null point then stops the markers and the searches.
     */
    private LatLonPoint startPoint = new LatLonPoint(39.923271, 116.396034);
    private LatLonPoint endPoint = new LatLonPoint(39.984947, 116.494689);
    /**
     * Used only as the city of bus queries; drive and walk queries do not take it.
     */
    private String cityName = "北京";

    private RouteSearch routeSearch;
    private BusRouteResult busResult; // 公交模式查询结果
    private DriveRouteResult driveResult;  // 驾车模式查询结果
    private WalkRouteResult walkResult; // 步行模式查询结果

    private Context context;
    /**
     * Read only in onCreate to choose the first search; searchRoute takes its own mode parameter,
     * which shadows this field.
     */
    private int mode;// 最后选中模式，默认为0，公交--1；驾车--2；步行--3
    /**
     * These values match the mode numbers accepted from the Intent in onCreate.
     */
    private final int MODE_BUS = 1;
    private final int MODE_DRIVE = 2;
    private final int MODE_WALK = 3;

    private RelativeLayout bottomLayout;// 路线方案布局
    private LinearLayout busResultLayout;// 公交路线布局

    private TextView firstLine; // 第一行文字，如19分组（13.8公里）
    private TextView secondLine;// 第二行文字，如打车约131元

    private ImageView driveButton;
    private ImageView busButton;
    private ImageView walkButton;

    private ListView busResultList;// 公交的结果列表

    private ProgressDialog progressDialog = null;// 显示查询进度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_new_activity);

        // The application context is used for toasts and for the Intents built in the bottom
        // layout listeners.
        context = this.getApplicationContext();

        mapView = (MapView) findViewById(R.id.route_map);
        // The MapView has to get onCreate with the saved state before initViews asks it for its
        // map.
        mapView.onCreate(savedInstanceState);

        startPoint = getIntent().getParcelableExtra("INTENT_KEY_MAP_START");
        endPoint = getIntent().getParcelableExtra("INTENT_KEY_MAP_END");
        mode = getIntent().getIntExtra("intent_key_param_mode", 0);

        // initViews must come first: addMarkers and the mode handlers below use aMap, routeSearch
        // and the button views it sets.
        initViews();
        addMarkers();

        // 根据mode判断起初选中哪一种模式
        // 0：不处理；1：公交；2：驾车；3：步行
        if (mode == 1) { //公交
            onBusClick(busButton);
        } else if (mode == 2) { //驾车
            onDriveClick(driveButton);
        } else if (mode == 3) { //步行
            onWalkClick(walkButton);
        }
    }

    /**
     * 初始化actionbar
     */
    @Override
    public void initActionBar() {
        super.initActionBar();
        // 置右侧图标为导航
        rightImage.setImageResource(R.drawable.navigation_bt);
        rightImage.setVisibility(View.VISIBLE);
    }

    /**
     * actionbar的左右按钮点击事件
     */
    @Override
    public void onClick(View v){
        super.onClick(v);
        switch(v.getId()){
            case R.id.iv_actionbar_right:
                // 打开地图定位导航
                if (endPoint == null) {
                    ToastUtils.showToast(context
                            , "终点未设置", R.drawable.ic_toast_happy);
                    break;
                }
                // The coordinates are handed over as strings built by concatenating each double
                // with an empty string.
                MapUtils.navigateTo(this
                        , endPoint.getLatitude()+""
                        , endPoint.getLongitude()+"");
                break;
            default:
                break;
        }
    }

    /**
     * 增加覆盖物
     */
    private void addMarkers() {
        // Both markers need both points; if either is missing neither marker is added.
        if (startPoint == null || endPoint == null) {
            return;
        }
        aMap.addMarker(new MarkerOptions()
                        .position(BusPathUtils.toLatLng(startPoint))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.start))
        );
        aMap.addMarker(new MarkerOptions()
                        .position(BusPathUtils.toLatLng(endPoint))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.end))
        );
    }

    private void initViews() {
        // The map object is fetched from the MapView only once and then kept.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        setMapListeners();

        // This Activity receives the results of all route searches started through this
        // RouteSearch.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        busResultLayout = (LinearLayout) findViewById(R.id.bus_result);
        firstLine = (TextView) findViewById(R.id.firstline);
        secondLine = (TextView) findViewById(R.id.secondline);
        driveButton = (ImageView) findViewById(R.id.route_drive);
        busButton = (ImageView) findViewById(R.id.route_bus);
        walkButton = (ImageView) findViewById(R.id.route_walk);
        busResultList = (ListView) findViewById(R.id.bus_result_list);
    }

    /**
     * 绑定map监听
     */
    private void setMapListeners() {
        aMap.setOnMapClickListener(this);// 对地图的单击监听
        aMap.setOnMarkerClickListener(this);// 对marker标注点点击的监听
        aMap.setOnInfoWindowClickListener(this);// 对浮窗的点击监听
        aMap.setInfoWindowAdapter(this);// 设置浮窗适配器
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the marker click unconsumed, so the map's own marker handling
        // still runs.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * 选择公交路线
     */
    public void onBusClick(View view) {
        // The search only starts here; its result arrives later in onBusRouteSearched, after the
        // button images below have changed.
        searchRoute(MODE_BUS, RouteSearch.BusDefault);
        driveButton.setImageResource(R.drawable.route_drive_normal);
        busButton.setImageResource(R.drawable.route_bus_select);
        walkButton.setImageResource(R.drawable.route_walk_normal);
        mapView.setVisibility(View.VISIBLE); // 显示地图控件，用于显示公交路线
        // The bus result list layout is hidden in every mode, so only the map and the bottom
        // summary show.
        busResultLayout.setVisibility(View.GONE); // 隐藏列表控件
    }

    /**
     * 选择驾车路线
     */
    public void onDriveClick(View view) {
        searchRoute(MODE_DRIVE, RouteSearch.DrivingDefault);
        driveButton.setImageResource(R.drawable.route_drive_select);
        busButton.setImageResource(R.drawable.route_bus_normal);
        walkButton.setImageResource(R.drawable.route_walk_normal);
        mapView.setVisibility(View.VISIBLE);
        busResultLayout.setVisibility(View.GONE);
    }

    /**
     * 选择步行路线
     */
    public void onWalkClick(View view) {
        searchRoute(MODE_WALK, RouteSearch.WalkDefault);
        driveButton.setImageResource(R.drawable.route_drive_normal);
        busButton.setImageResource(R.drawable.route_bus_normal);
        walkButton.setImageResource(R.drawable.route_walk_select);
        mapView.setVisibility(View.VISIBLE);
        busResultLayout.setVisibility(View.GONE);
    }

    /**
     * 开始搜索路径规划方案
     *
     * @param mode 公交、驾车、步行三种模式的选择
     * @param routeMode 各模式下的查询方式
     */
    public void searchRoute(int mode, int routeMode) {
        // A missing start point shows a toast and sends no query; a missing end point only shows a
        // toast, and the dialog and query still go ahead.
        if (startPoint == null) {
            ToastUtils.showToast(context
                    , "定位中，稍后再试...", R.drawable.ic_toast_happy);
        } else {
            if (endPoint == null) {
                ToastUtils.showToast(context
                        , "终点未设置", R.drawable.ic_toast_happy);
            }
            // The dialog is shown before the query is sent, and each search callback dismisses it
            // in its first step.
            showProgress();
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // 公交路线查询
            if (mode == MODE_BUS) {
                RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, routeMode, cityName, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
                routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
            } else if (mode == MODE_DRIVE) {
                // 驾车路线查询
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, routeMode,
                        null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            } else if (mode == MODE_WALK) {
                // 步行路线查询
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, routeMode);
                routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
            }
        }
    }

    /**
     * firstLine is first set to the no-route message so that it stays when no path comes back;
     * bottomLayout is made visible at the end in every case, while the drive and walk callbacks
     * show it only on success.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        hideProgress();
        firstLine.setText("对不起，暂无该行程线路");
        // Clearing the map also removes the start and end markers added by addMarkers, along with
        // any earlier route overlay.
        aMap.clear();// 清理地图上的所有覆盖物
        // Only error code 1000 is handled as a found route; any other code is shown appended to
        // the error_other text.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    busResult = result;
                    // Only the first returned path is drawn and summarized; the rest of the result
                    // is kept only in busResult.
                    final BusPath busPath = busResult.getPaths().get(0);
                    BusRouteOverlay routeOverlay = new BusRouteOverlay(this, aMap,
                            busPath, busResult.getStartPos(), busResult.getTargetPos());
                    routeOverlay.removeFromMap();
                    // The overlay is drawn first and then the view is zoomed so the whole path
                    // fits on screen.
                    routeOverlay.addToMap();
                    routeOverlay.zoomToSpan();

                    // Distance and duration are cast to int before formatting, dropping any
                    // fraction.
                    int dis = (int) busPath.getDistance();
                    String des = BusPathUtils.formatDuration((int) busPath.getDuration())
                            + "(" + BusPathUtils.formatDistance(dis) + ")";
                    firstLine.setText(des);
                    secondLine.setVisibility(View.GONE);// 公交模式，第二行留空

                    // Each successful search replaces the listener, and busPath is final so the
                    // listener opens the path of this search.
                    bottomLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BusRouteDetailActivity.class);
                            // The detail screen has to read the BusPath Parcelable under this same
                            // key.
                            intent.putExtra("INTENT_KEY_PARAM", busPath);
                            startActivity(intent);
                        }
                    });
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showToast(context, R.string.no_result,R.drawable.ic_toast_sad);
                }

            } else {
                ToastUtils.showToast(context, R.string.no_result,R.drawable.ic_toast_sad);
            }

        } else {
            ToastUtils.showToast(context, getString(R.string.error_other) + errorCode,R.drawable.ic_toast_sad);
        }
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        hideProgress();
        // Unlike the bus callback, no placeholder text is set here, so a failed search leaves the
        // previous summary text in place.
        aMap.clear();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveResult = result;
                    final DrivePath drivePath = driveResult.getPaths()
                            .get(0);
                    DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(
                            aMap, drivePath,
                            driveResult.getStartPos(),
                            driveResult.getTargetPos(), null);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                    bottomLayout.setVisibility(View.VISIBLE);
                    int dis = (int) drivePath.getDistance();
                    String des = BusPathUtils.formatDuration((int) drivePath.getDuration())
                            + "(" + BusPathUtils.formatDistance(dis) + ")";
                    firstLine.setText(des);
                    secondLine.setVisibility(View.VISIBLE);
                    // The taxi cost is truncated: 131.6 is shown as 打车约131元.
                    int taxiCost = (int) driveResult.getTaxiCost();
                    secondLine.setText("打车约" + taxiCost + "元");
                    bottomLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    context,
                                    DriveRouteDetailActivity.class);
                            // The detail screen has to read the path and result Parcelables under
                            // these two keys.
                            intent.putExtra("drive_path", drivePath);
                            intent.putExtra("drive_result",
                                    driveResult);
                            startActivity(intent);
                        }
                    });
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showToast(context, R.string.no_result,R.drawable.ic_toast_sad);
                }

            } else {
                ToastUtils.showToast(context, R.string.no_result,R.drawable.ic_toast_sad);
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.error_other) + errorCode,R.drawable.ic_toast_sad);
        }

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        hideProgress();
        aMap.clear();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    Logger.d(result.getPaths().get(0).describeContents());
                    walkResult = result;
                    final WalkPath walkPath = walkResult.getPaths()
                            .get(0);
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                            this, aMap, walkPath,
                            walkResult.getStartPos(),
                            walkResult.getTargetPos());
                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.zoomToSpan();
                    bottomLayout.setVisibility(View.VISIBLE);
                    int dis = (int) walkPath.getDistance();
                    String des = BusPathUtils.formatDuration((int) walkPath.getDuration())
                            + "(" + BusPathUtils.formatDistance(dis) + ")";
                    firstLine.setText(des);
                    secondLine.setVisibility(View.GONE);
                    // The listener captures the final walkPath of this search and opens the
                    // walking detail screen with it.
                    bottomLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    context,
                                    WalkRouteDetailActivity.class);
                            // This key matches the one read by WalkRouteDetailActivity.readIntent.
                            intent.putExtra("walk_path", walkPath);
                            intent.putExtra("walk_result",
                                    walkResult);
                            startActivity(intent);
                        }
                    });
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showToast(context, R.string.no_result,R.drawable.ic_toast_sad);
                }

            } else {
                ToastUtils.showToast(context, R.string.no_result,R.drawable.ic_toast_sad);
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.error_other) + errorCode,R.drawable.ic_toast_sad);
        }

    }

    /**
     * Required by RouteSearch.OnRouteSearchListener; ride routes are never requested here, so it
     * does nothing.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    /**
     * 显示进度条
     */
    private void showProgress() {
        // One dialog is created and reused for every search; its settings are applied again on
        // each show.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // Cancelable, so the user can close the dialog with back while the query keeps running and
        // its callback still arrives.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在搜索");
        progressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        // Nothing to dismiss if no search has been started yet.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the Activity's lifecycle calls forwarded to it to resume and pause its
        // map.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed after the Activity's own teardown.
        mapView.onDestroy();
    }


}
