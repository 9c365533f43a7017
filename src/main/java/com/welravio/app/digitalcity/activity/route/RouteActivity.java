/*
 * Plans a bus, driving or walking route on a 2D map from a start and an end that come from typed
 * text, map taps or the device location. A search first resolves the start, then the end. Each is
 * either taken as an already known point or looked up by a POI search whose result dialog lets the
 * user choose one, and only then is the route query for the current routeType sent. Each route
 * callback clears the map and draws the first returned path. With both address extras the activity
 * searches at once; otherwise it parses a destination from coordinate extras, reverse-geocodes it
 * into the end field on resume, and waits for the first location update to fill the start and
 * search.
 */
package com.welravio.app.digitalcity.activity.route;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.LocationProvider;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.CoordinateConverter;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.MapUtils;

import java.util.ArrayList;

public class RouteActivity extends Activity implements View.OnClickListener,
		AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener,
		PoiSearch.OnPoiSearchListener, RouteSearch.OnRouteSearchListener,
		LocationProvider.LocationCallback {
	private ProgressDialog progressDialog = null;// 进度条

	private EditText startEdit;
	private EditText endEdit;

	private Button busTab;
	private Button drivingTab;
	private Button walkTab;

	private AMap map;
	private MapView mapView;
	private ImageButton searchButton;
	private ImageButton exchangeButton;
	private BusRouteResult busResult;// 公交模式查询结果
	private DriveRouteResult driveResult;// 驾车模式查询结果
	private WalkRouteResult walkResult;// 步行模式查询结果
	/**
	 * Passed unchanged as the mode argument of the route queries; selectDriveMode and
	 * selectWalkMode change the driving and walking values to 1.
	 */
	private int busMode = 0;// 公交默认模式
	private int driveMode = 0;// 驾车默认模式
	private int walkMode = 0;// 步行默认模式
	private String startName;
	private String endName;
	/**
	 * When non-null and the start field shows the map-pick label or the location label,
	 * searchStartPoi uses this point and skips the POI lookup.
	 */
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	/**
	 * Both queries are kept so onPoiSearched can tell, by equality with the result's query,
	 * whether an answer belongs to the start or the end lookup.
	 */
	private PoiSearch.Query startQuery;
	private PoiSearch.Query endQuery;
	private Marker startMarker;
	private Marker endMarker;
	/**
	 * While true, a map tap in onMapClick drops a selectable start (or end) marker;
	 * onInfoWindowClick clears both flags.
	 */
	private boolean pickingStart = false;
	private boolean pickingEnd = false;

	public ArrayAdapter<String> adapter;
	private RouteSearch routeSearch;

	/**
	 * City sent with bus queries; it starts from a string resource and is replaced by the city of
	 * a chosen start POI when that city is non-empty.
	 */
	private String cityName = "";

	private GeocodeSearch geocodeSearch;

	private String startAddress;
	private String endAddress;

	/**
	 * 0 means the destination comes from the latitude/longitude extras; 1 means both address
	 * extras were non-empty and a search starts right away.
	 */
	private int mode = 0;
	private String latitude;
	private String longitude;
	/**
	 * Destination parsed from the extras in mode 0; it is reverse-geocoded on every resume.
	 */
	private LatLonPoint originPoint;
	/**
	 * Formatted address of originPoint; searchEndPoi treats an end field equal to it as already
	 * resolved to endPoint.
	 */
	private String originAddress;
	/**
	 * Once true, location updates no longer start searches.
	 */
	private boolean searched = false;
	private String address;
	/**
	 * Created only in mode 0 and moved to originPoint once its address is known.
	 */
	private Marker locationMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		startAddress = getIntent().getStringExtra("INTENT_KEY_MAP_START");
		endAddress = getIntent().getStringExtra("INTENT_KEY_MAP_END");
		Log.d("mfw", "start = " + startAddress + ",end = " + endAddress);
		// If either address is empty the activity stays in mode 0, which then needs the coordinate
		// extras read above.
		if (!TextUtils.isEmpty(startAddress) && !TextUtils.isEmpty(endAddress)) {
			mode = 1;
		}
		cityName = this
				.getString(com.welravio.app.digitalcity.R.string.bus_search_city);
		initViews();
	}

	private void initViews() {
		// enableMyLocation runs only when the map is obtained here.
		if (map == null) {
			map = mapView.getMap();
			enableMyLocation();
		}
		// Created before either mode branch, since every search path ends in searchRoute, which
		// uses it.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		startEdit = (EditText) findViewById(R.id.autotextview_roadsearch_start);
		endEdit = (EditText) findViewById(R.id.autotextview_roadsearch_goals);
		drivingTab = (Button) findViewById(R.id.imagebtn_roadsearch_tab_driving);
		drivingTab.setOnClickListener(this);
		busTab = (Button) findViewById(R.id.imagebtn_roadsearch_tab_bus);
		busTab.setOnClickListener(this);
		walkTab = (Button) findViewById(R.id.imagebtn_roadsearch_tab_walk);
		walkTab.setOnClickListener(this);
		searchButton = (ImageButton) findViewById(R.id.imagebtn_roadsearch_search);
		searchButton.setOnClickListener(this);
		exchangeButton = (ImageButton) findViewById(R.id.exchage);
		exchangeButton.setOnClickListener(this);
		setupActionBar();
		if (mode == 0) {
			// Default marker with hue 0; onRegeocodeSearched later moves it to the destination.
			locationMarker = map.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
							.defaultMarker(0.0f)));
			// Map tap, marker and info-window handling are wired only in mode 0.
			bindMapListeners();
			geocodeSearch = new GeocodeSearch(this);
			geocodeSearch.setOnGeocodeSearchListener(this);

			// Both coordinate extras must be numeric strings here; Double.parseDouble throws
			// otherwise.
			originPoint = new LatLonPoint(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
			// The destination is the point from the extras, so an end field equal to originAddress
			// later routes straight to it.
			endPoint = originPoint;

			LocationProvider locationProvider = LocationProvider
					.getInstance(this);
			locationProvider.addListener(this);
			// Initial start is the provider's last known position; onLocationUpdated replaces it
			// with the first fix.
			startPoint = new LatLonPoint(locationProvider.getLatitude(),
					locationProvider.getLongitude());
			// The spinner stays up until a search callback hides it.
			showProgress();
		} else if (mode == 1) {
			startEdit.setText(startAddress);
			endEdit.setText(endAddress);
			// In mode 1 startPoint is still null, so the start always goes through a POI lookup.
			startSearch();
		}
	}

	private void setupActionBar() {
		ActionBar ab = getActionBar();
		ab.setTitle(R.string.back);
		ab.setDisplayHomeAsUpEnabled(true);
		// Clears all display flags first; the second call then turns on home-as-up and the title,
		// while the home icon is in the mask but not in the value and so stays off.
		ab.setDisplayOptions(0);
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
	}

	private void enableMyLocation() {
		MyLocationStyle mylocationstyle = new MyLocationStyle();
		mylocationstyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		mylocationstyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		mylocationstyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		mylocationstyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		map.setMyLocationStyle(mylocationstyle);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.setMyLocationEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Both points are set only in mode 0, where geocodeSearch also exists; each resume
		// re-queries the address and refills the end field.
		if (originPoint != null && endPoint != null) {
			reverseGeocode(originPoint);
		}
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

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// References are dropped after the map view is destroyed, so SDK callbacks arriving later
		// see a null map and return early.
		mapView = null;
		map = null;
		drivingTab = null;
		busTab = null;
		walkTab = null;
		searchButton = null;
		startEdit = null;
		endEdit = null;
		progressDialog = null;
		busResult = null;
		driveResult = null;
		walkResult = null;
		startName = null;
		endName = null;
		startPoint = null;
		endPoint = null;
		startQuery = null;
		endQuery = null;
		startMarker = null;
		endMarker = null;
		routeSearch = null;
		adapter = null;
		originPoint = null;
		latitude = null;
		longitude = null;
		geocodeSearch = null;
		address = null;
		locationMarker = null;
		originAddress = null;
		startAddress = null;
		endAddress = null;
		// Stops the shared provider from calling onLocationUpdated on this finished activity.
		LocationProvider.getInstance(this).removeListener(this);
	}

	private int routeType = 2;// 1代表公交模式，2代表驾车模式，3代表步行模式

	/**
	 * 选择公交模式
	 */
	private void selectBusMode() {
		// The mode buttons only record the mode; no query is sent until the next startSearch.
		routeType = 1;
		busMode = 0;
	}

	/**
	 * 选择驾车模式
	 */
	private void selectDriveMode() {
		routeType = 2;
		driveMode = 1;
	}

	/**
	 * 选择步行模式
	 */
	private void selectWalkMode() {
		routeType = 3;
		walkMode = 1;
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void startSearch() {
		// Set before validation, so onLocationUpdated stops triggering searches after the first
		// call even if this one is rejected.
		searched = true;
		startName = startEdit.getText().toString().trim();
		endName = endEdit.getText().toString().trim();

		// The trimmed text decides: an all-blank field counts as empty and is rejected before any
		// lookup.
		if (startName == null || startName.length() == 0) {
			ToastUtils.showToast(this, "请选择起点", R.drawable.ic_toast_happy);
		} else {
			Log.d("mfw", "strEnd = " + endName);
			if (endName == null || endName.length() == 0) {
				ToastUtils.showToast(this, "请选择终点", R.drawable.ic_toast_happy);
			} else if (startName.equals(endName)) {
				ToastUtils.showToast(this, "起点与终点距离很近，您可以步行前往",
						R.drawable.ic_toast_happy);
			} else {
				// Entry point of the chain start POI → end POI → route.
				searchStartPoi();
			}
		}
	}

	/**
	 * 将地图上选中的点确定为起点或终点
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Any info-window click ends picking, even on a marker that is neither the start nor the
		// end marker.
		pickingStart = false;
		pickingEnd = false;
		if (marker.equals(startMarker)) {
			startEdit.setText("地图上的起点");
			// This label is one searchStartPoi recognises, so the next search uses the stored
			// point without a POI lookup.
			startPoint = CoordinateConverter
					.toLatLonPoint(startMarker.getPosition());
			startMarker.hideInfoWindow();
			startMarker.remove();
		} else if (marker.equals(endMarker)) {
			endEdit.setText("地图上的终点");
			// The end label is likewise recognised by searchEndPoi, which then routes straight to
			// this point.
			endPoint = CoordinateConverter.toLatLonPoint(endMarker
					.getPosition());
			endMarker.hideInfoWindow();
			endMarker.remove();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		// Returning false lets the map also run its default marker-click handling after the
		// toggle.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (pickingStart) {
			// Each tap while picking adds another marker, and the field keeps only the latest one,
			// which is the one onInfoWindowClick accepts.
			startMarker = map
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 1f)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.point))
							.position(latLng).title("点击选择为起点"));
			startMarker.showInfoWindow();
		} else if (pickingEnd) {
			endMarker = map
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 1f)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.point))
							.position(latLng).title("点击选择为目的地"));
			endMarker.showInfoWindow();
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// With both adapter methods returning null, the map draws its default info window, which
		// shows the marker title.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	private void bindMapListeners() {
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
		map.setInfoWindowAdapter(this);
	}

	private void showProgress() {
		// One dialog is reused, so repeated calls reconfigure and reshow the same instance.
		if (progressDialog == null) {
			progressDialog = DialogUtils.createProgressDialog(this, "");
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在搜索");
		progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 路径规划起点搜索
	 */
	public void searchStartPoi() {
		startName = startEdit.getText().toString().trim();
		// A known point is reused only while the field still shows one of these two labels; any
		// other text, such as the title of a chosen POI, starts a new POI lookup.
		if (startPoint != null
				&& (startName.equals("地图上的起点") || startName.equals("我的位置"))) {
			searchEndPoi();
		} else {
			showProgress();
			// No city is passed, and only the first page of up to 20 results is requested;
			// onPoiSearched handles the answer.
			startQuery = new PoiSearch.Query(startName, "");
			startQuery.setPageNum(0);
			startQuery.setPageSize(20);
			PoiSearch poiSearch = new PoiSearch(this, startQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 路径规划终点搜索
	 */
	public void searchEndPoi() {
		endName = endEdit.getText().toString().trim();
		// In mode 1 originAddress is null and equals(null) is false, so a typed end address always
		// goes through a POI search.
		if (endPoint != null
				&& (endName.equals("地图上的终点") || endName.equals(originAddress))) {
			searchRoute(startPoint, endPoint);
		} else {
			showProgress();
			endQuery = new PoiSearch.Query(endName, "");
			endQuery.setPageNum(0);
			endQuery.setPageSize(20);
			PoiSearch poiSearch = new PoiSearch(this, endQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	public void searchRoute(LatLonPoint startPoint2, LatLonPoint endPoint2) {
		// Only routeType values 1 to 3 send a query; the answer arrives in the matching
		// on…RouteSearched callback.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint2, endPoint2);
		LogUtils.logDebug("RouteResult " + "routeType=" + routeType
				+ " mCityName=" + cityName);
		if (routeType == 1) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode,
					cityName, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, driveMode,
					null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (routeType == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
	}

	/**
	 * 搜索SDK的网络错误码(连接超时, 未知主机, 连接失败)
	 */
	private static boolean isNetworkError(int rcode) {
		// Socket timeout, unknown host and general network failure all get the same network-error
		// toast.
		return rcode == AMapException.CODE_AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION
				|| rcode == AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION
				|| rcode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// Returns before touching any views once onDestroy has cleared map.
		if (map == null) {
			return;
		}
		// The spinner is hidden for every outcome, including errors and empty results.
		hideProgress();
		if (rcode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getQuery() != null
					&& result.getPois() != null && result.getPois().size() > 0) {// 搜索poi的结果
				// A result whose query equals neither stored query shows nothing.
				if (result.getQuery().equals(startQuery)) {// 是否是同一条
					ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					PoiListDialog poiListDialog = new PoiListDialog(this,
							poiItems);
					poiListDialog.setTitle("您要找的起点是:");
					poiListDialog.show();
					poiListDialog
							.setOnPoiSelectedListener(new PoiListDialog.OnPoiSelectedListener() {

								@Override
								public void onPoiSelected(
										PoiListDialog dialog, PoiItem poiItem) {
									// Choosing a start stores its point and city and continues to
									// the end lookup, so the start dialog always comes before the
									// end dialog.
									startPoint = poiItem.getLatLonPoint();
									startName = poiItem.getTitle();
									if (!TextUtils.isEmpty(poiItem
											.getCityName())) {
										cityName = poiItem.getCityName();
									}
									startEdit.setText(startName);
									searchEndPoi();
								}
							});
				} else if (result.getQuery().equals(endQuery)) {
					ArrayList<PoiItem> poiItems = result.getPois();
					PoiListDialog poiListDialog = new PoiListDialog(this,
							poiItems);
					poiListDialog.setTitle("您要找的终点是:");
					poiListDialog.show();
					poiListDialog
							.setOnPoiSelectedListener(new PoiListDialog.OnPoiSelectedListener() {

								@Override
								public void onPoiSelected(
										PoiListDialog dialog, PoiItem poiItem) {
									endPoint = poiItem.getLatLonPoint();
									endName = poiItem.getTitle();
									endEdit.setText(endName);
									// startPoint was set earlier in this chain, either from the
									// first dialog or from a recognised label.
									searchRoute(startPoint, endPoint);
								}
							});
				}
			} else {
				ToastUtils.showToast(this, R.string.no_result,
						R.drawable.ic_toast_sad);
			}
		} else if (isNetworkError(rcode)) {
			ToastUtils.showToast(this, R.string.error_network,
					R.drawable.ic_toast_sad);
		} else if (rcode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
			ToastUtils.showToast(this, R.string.error_key,
					R.drawable.ic_toast_sad);
		} else {
			ToastUtils.showToast(this, getString(R.string.error_other) + rcode,
					R.drawable.ic_toast_sad);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rcode) {

	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rcode) {
		if (map == null) {
			return;
		}
		hideProgress();
		if (rcode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				busResult = result;
				// Only the first path is drawn, even when several are returned.
				BusPath busPath = busResult.getPaths().get(0);
				// Clearing removes earlier route overlays and markers, including the location
				// marker and the picked markers.
				map.clear();// 清理地图上的所有覆盖物
				BusRouteOverlay routeOverlay = new BusRouteOverlay(this, map,
						busPath, busResult.getStartPos(), busResult
								.getTargetPos());
				// Removing before adding keeps this overlay from drawing its parts twice;
				// zoomToSpan then frames the whole path.
				routeOverlay.removeFromMap();
				routeOverlay.addToMap();// 添加公交路线到地图中
				routeOverlay.zoomToSpan();
			} else {
				ToastUtils.showToast(this, R.string.no_result,
						R.drawable.ic_toast_sad);
			}
		} else if (isNetworkError(rcode)) {
			ToastUtils.showToast(this, R.string.error_network,
					R.drawable.ic_toast_sad);
		} else if (rcode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
			ToastUtils.showToast(this, R.string.error_key,
					R.drawable.ic_toast_sad);
		} else {
			ToastUtils.showToast(this, getString(R.string.error_other) + rcode,
					R.drawable.ic_toast_sad);
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rcode) {
		if (map == null) {
			return;
		}
		hideProgress();
		if (rcode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveResult = result;
				// Same flow as the bus callback: store the result, clear the map, draw the first
				// path and zoom to it.
				DrivePath drivePath = driveResult.getPaths().get(0);
				map.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingOverlay = new DrivingRouteOverlay(this,
						map, drivePath, driveResult.getStartPos(), driveResult
								.getTargetPos());
				drivingOverlay.removeFromMap();
				drivingOverlay.addToMap();// 添加驾车路线到地图中
				drivingOverlay.zoomToSpan();
			} else {
				ToastUtils.showToast(this, R.string.no_result,
						R.drawable.ic_toast_sad);
			}
		} else if (isNetworkError(rcode)) {
			ToastUtils.showToast(this, R.string.error_network,
					R.drawable.ic_toast_sad);
		} else if (rcode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
			ToastUtils.showToast(this, R.string.error_key,
					R.drawable.ic_toast_sad);
		} else {
			ToastUtils.showToast(this, getString(R.string.error_other) + rcode,
					R.drawable.ic_toast_sad);
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rcode) {
		if (map == null) {
			return;
		}
		hideProgress();
		if (rcode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkResult = result;
				// Walking follows the same clear, draw and zoom steps as the other two modes.
				WalkPath walkPath = walkResult.getPaths().get(0);
				map.clear();// 清理地图上的所有覆盖物
				WalkRouteOverlay walkOverlay = new WalkRouteOverlay(this,
						map, walkPath, walkResult.getStartPos(), walkResult
								.getTargetPos());
				walkOverlay.removeFromMap();
				walkOverlay.addToMap();// 添加步行路线到地图中
				walkOverlay.zoomToSpan();
			} else {
				ToastUtils.showToast(this, R.string.no_result,
						R.drawable.ic_toast_sad);
			}
		} else if (isNetworkError(rcode)) {
			ToastUtils.showToast(this, R.string.error_network,
					R.drawable.ic_toast_sad);
		} else if (rcode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
			ToastUtils.showToast(this, R.string.error_key,
					R.drawable.ic_toast_sad);
		} else {
			ToastUtils.showToast(this, getString(R.string.error_other) + rcode,
					R.drawable.ic_toast_sad);
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rcode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchage:
			swapInputs();
			break;
		case R.id.imagebtn_roadsearch_search:
			startSearch();
			break;
		case R.id.imagebtn_roadsearch_tab_bus:// 选择公交模式
			selectBusMode();
			break;
		case R.id.imagebtn_roadsearch_tab_driving:// 选择驾车模式
			selectDriveMode();
			break;
		case R.id.imagebtn_roadsearch_tab_walk:// 选择步行模式
			selectWalkMode();
			break;
		default:
			break;
		}

	}

	private void swapInputs() {
		// Only the texts are swapped; startPoint and endPoint keep their values, and each search
		// step decides from the new text whether to reuse them.
		String start = startEdit.getEditableText().toString();
		String end = endEdit.getEditableText().toString();
		startEdit.setText(end);
		endEdit.setText(start);
	}

	public void reverseGeocode(LatLonPoint latlong) {
		// Asks for the address within 200 metres of the point in AMap coordinates; the answer
		// comes to onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latlong, 200,
				GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rcode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
		if (map == null) {
			return;
		}
		if (rcode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				address = result.getRegeocodeAddress().getFormatAddress();
				// Storing the address as originAddress and also putting it in the end field lets
				// searchEndPoi reuse endPoint without a POI lookup.
				originAddress = address;
				endEdit.setText(address);
				locationMarker.setPosition(CoordinateConverter
						.toLatLng(originPoint));
				Log.d("mfw", "amp...");
				// Runs only after an address was found, so failed lookups leave the camera where
				// it was.
				fitBoundsToRoute();
			} else {
				ToastUtils.showToast(this, R.string.no_result,
						R.drawable.ic_toast_sad);
			}
		} else if (isNetworkError(rcode)) {
			ToastUtils.showToast(this, R.string.error_network,
					R.drawable.ic_toast_sad);
		} else if (rcode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
			ToastUtils.showToast(this, R.string.error_key,
					R.drawable.ic_toast_sad);
		} else {
			ToastUtils.showToast(this, getString(R.string.error_other) + rcode,
					R.drawable.ic_toast_sad);
		}

	}

	private void fitBoundsToRoute() {
		// Both points are needed to build bounds, so the method stops if either is missing.
		if (startPoint == null || endPoint == null) {
			return;
		}
		Log.d("mfw", "onMapLoaded...");

		LatLng start = new LatLng(startPoint.getLatitude(),
				startPoint.getLongitude());
		LatLng end = new LatLng(endPoint.getLatitude(), endPoint.getLongitude());

		// Marks the start with a default marker, then frames both points with 10 pixels of
		// padding.
		map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(start));
		LatLngBounds bounds = new LatLngBounds.Builder().include(start)
				.include(end).build();
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}

	@Override
	public void onLocationUpdated(AMapLocation location) {
		LogUtils.logDebug("onMyLocationChanged .. " + location);
		// Only updates that arrive before any search act; startSearch sets searched, so later
		// fixes are ignored.
		if (!searched) {
			if (location != null) {
				Double geoLat = location.getLatitude();
				Double geoLng = location.getLongitude();
				Bundle bundle = location.getExtras();
				// The location label is written only when the fix carries extras, but the point is
				// replaced either way.
				if (bundle != null) {
					startEdit.setText("我的位置");
				}
				startPoint = new LatLonPoint(geoLat, geoLng);
			}
			// Runs even for a null location, then using the last known position stored in
			// initViews.
			startSearch();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 5 is the one matched in onOptionsItemSelected.
		MenuItem nav = menu.add(1, 5, 1, "导航");
		nav.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		nav.setIcon(R.drawable.navigation_bt);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button closes the activity without going through the superclass.
			finish();
			return true;
		case 5:
			// Hands the raw coordinate extras to MapUtils; after the break the event also reaches
			// the superclass handler.
			MapUtils.navigateTo(this, latitude, longitude);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
