/*
 * Computes and formats distances between coordinates and hands navigation to a map app installed
 * on the device. It tries the package names checked in order and shows a toast when none is
 * present.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DecimalFormat;

/**
 * 地图工具类
 * 
 */
public class MapUtils {
    static double PI = 3.14159265359;
    static double TWO_PI = 6.28318530712;
    static double DEG_TO_RAD = 0.01745329252;
    static double EARTH_RADIUS = 6370693.5;

    /**
     * x is longitude and y latitude in degrees. The result is in metres, from a flat-earth
     * approximation that scales the longitude gap by the cosine of the first latitude. The gap is
     * wrapped to at most half a turn: x1 179 and x2 -179 give 358 degrees, reduced to 2.
     */
    public static double calculateDistance(double x1, double y1, double x2, double y2) {
        x1 *= DEG_TO_RAD;
        y1 *= DEG_TO_RAD;
        x2 *= DEG_TO_RAD;
        y2 *= DEG_TO_RAD;

        double dx = x1 - x2;
        if (dx > PI) {
            dx = TWO_PI - dx;
        } else if (dx < -PI) {
            dx += TWO_PI;
        }

        dx *= EARTH_RADIUS * Math.cos(y1);
        double dy = (y1 - y2) * EARTH_RADIUS;

        return Math.sqrt(dx * dx + dy * dy);
    }

    public static String formatDistance(double distance) {
        // Below 1000, the metres are truncated, so 999.9 gives "999米". From 1000 up, two decimals
        // of kilometres follow with a space, so 1234 gives "1.23 公里". NaN fails both tests and
        // returns null.
        if (distance < 1000) {
            return (int) distance + "米";
        } else {
            if (distance >= 1000) {
                DecimalFormat fnum = new DecimalFormat("0.00 ");
                return fnum.format(distance / 1000) + "公里";
            }
        }
        return null;
    }

    // 唤起手机上安装的导航软件
    public static void navigateTo(Context context, String lat, String lon) {
        if (isAppInstalled("com.autonavi.minimap")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url =
                "androidamap://navi?sourceApplication=amap" + "&poiname=fangheng" + "&poiid=BGVIS" + "&lat="
                    + lat + "&lon=" + lon + "&dev=1" + "&style=2";
            intent.setData(Uri.parse(url));
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } else if (isAppInstalled("com.baidu.BaiduMap")) {// 本机是否有百度地图
            try {
                Intent intent =
                    Intent
                        .getIntent("intent://map/direction?" + "origin=我的位置"
                                       + "&destination=latlng:" + lat + "," + lon + "|name:我家&mode=driving&"
                                       + "referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "请安装高德或百度地图客户端!", 0).show();
        }
    }

    public static boolean isAppInstalled(String uri) {
        // Treats a package as installed when its data directory exists.
        Boolean isInstalled = new File("/data/data/" + uri).exists();
        return isInstalled;
    }
}
