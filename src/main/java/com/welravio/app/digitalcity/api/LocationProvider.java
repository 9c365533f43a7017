/*
 * Wraps the AMap location client as a process-wide singleton that asks for a single high-accuracy
 * fix with address lookup and caches the result. startLocation asks the client for a fix. On
 * success, the listener built in the constructor stores the coordinates, city, address and
 * district; on error it logs. In every case it hands the raw AMapLocation to each registered
 * LocationCallback. Until a fix succeeds, the getters return zero coordinates, empty strings and a
 * null point; after that they return the last successful fix.
 */
package com.welravio.app.digitalcity.api;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类主要实现高德地图的定位的回调监听, 并且将定位信息在监听接口中出来 .
 */

public class LocationProvider {
    private static LocationProvider instance;
    private List<LocationCallback> listeners;
    /**
     * 定位监听
     */
    public AMapLocationListener locationListener;
    /**
     * 定位客户端
     */
    public AMapLocationClient locationClient = null;
    /**
     * 高德定位参数设置
     */
    public AMapLocationClientOption locationOption = null;
    /**
     * Becomes true on the first successful fix and is never reset, so it stays true after later
     * failures.
     */
    private boolean located = false;
    private double longitude = 0;//经度
    private double latitude = 0;//纬度
    private String city = "";//当前城市
    private String address = "";
    private LatLonPoint latLonPoint;
    private String district;//当前区域

    /**
     * 设置定位结果监听
     */
    public void addListener(LocationCallback listener) {
        // There is no duplicate check, so a listener added twice is notified twice per update.
        listeners.add(listener);
    }

    public void removeListener(LocationCallback listener) {
        if (listener != null && listeners.contains(listener)) {
            // List.remove takes out only the first occurrence of the listener.
            listeners.remove(listener);
        }
    }

    private LocationProvider(Context context) {
        Logger.d((Object) "new GetGPS");
        listeners = new ArrayList<>();
        locationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Only error code 0 updates the cached fields; a failed fix leaves the
                    // previous values in place.
                    if (amapLocation.getErrorCode() == 0) {

                        longitude = amapLocation.getLongitude();
                        latitude = amapLocation.getLatitude();
                        // LatLonPoint takes latitude first, the reverse of the order of the two
                        // fields assigned above.
                        latLonPoint = new LatLonPoint(latitude, longitude);
                        city = amapLocation.getCity();
                        address = amapLocation.getAddress();
                        district = amapLocation.getDistrict();
                        located = true;

                    } else {
                        Logger.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                } else {
                    Logger.d((Object) "amapLocation == null");
                }
                // Listeners are called even after an error or a null location, so each must check
                // for null and for the error code itself.
                if (listeners != null && listeners.size() > 0) {
                    // Iterating over a copy lets a listener add or remove listeners from inside
                    // its callback without breaking the loop.
                    for (LocationCallback listener : new ArrayList<>(listeners)) {
                        listener.onLocationUpdated(amapLocation);
                    }
                }
            }
        };

        // 初始化高德定位SDK
        locationClient = new AMapLocationClient(context);
        // 设置定位参数
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // 单次定位
        locationOption.setOnceLocation(true);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(5000);
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Only the first caller's context is used to build the client; contexts passed in later calls
     * are ignored.
     */
    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
        }
        return instance;
    }

    /**
     * 此方法是启动客户端定位.
     */
    public void startLocation() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    public boolean isLocated() {
        return located;
    }


    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }


    public String getAddress() {
        return address;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public interface LocationCallback {
        void onLocationUpdated(AMapLocation amapLocation);
    }
}
