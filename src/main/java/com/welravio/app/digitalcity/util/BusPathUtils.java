/*
 * Turns AMap bus route results into display text: a title listing the lines ridden, and a summary
 * of duration, distance and walking distance. It also converts coordinates for the 2D map.
 */
package com.welravio.app.digitalcity.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;

/**
 * 路线规划结果的文字
 */
public class BusPathUtils {

	/**
	 * 距离: 不足1000米显示米, 否则公里(一位小数)
	 */
	public static String formatDistance(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		// 1500 gives "1.5公里", while 999 stays "999米".
		return String.format("%.1f公里", meters / 1000f);
	}

	/**
	 * 时长(秒): 不足1小时显示分钟, 否则小时加分钟
	 */
	public static String formatDuration(int seconds) {
		// Integer division drops leftover seconds, so 59 s shows as 0分钟. 3660 s is 61 min and
		// gives 1小时1分钟, while 7200 s gives 2小时 with no minute part.
		int minutes = seconds / 60;
		if (minutes < 60) {
			return minutes + "分钟";
		}
		return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
	}

	public static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/**
	 * 依次乘坐的线路名, 如 "1路 > 5路"
	 */
	public static String getPathTitle(BusPath path) {
		StringBuilder sb = new StringBuilder();
		for (BusStep step : path.getSteps()) {
			// Walking steps carry no bus line and are skipped. Only the first listed line of each
			// step is named.
			if (step.getBusLines() == null || step.getBusLines().isEmpty()) {
				continue;
			}
			BusLineItem line = step.getBusLines().get(0);
			String name = line.getBusLineName();
			// 线路名形如 "1路(东站--西站)", 只取括号前
			int i = name.indexOf('(');
			if (sb.length() > 0) {
				sb.append(" > ");
			}
			// The check i > 0 keeps a name whole when it starts with '(' or has no bracket at all.
			sb.append(i > 0 ? name.substring(0, i) : name);
		}
		return sb.toString();
	}

	/**
	 * 时长 | 距离 | 步行距离
	 */
	public static String getPathDescription(BusPath path) {
		// The casts truncate the float values toward zero.
		return formatDuration((int) path.getDuration()) + " | " + formatDistance((int) path.getDistance())
				+ " | 步行" + formatDistance((int) path.getWalkDistance());
	}
}
