/*
 * Helpers for list items: loading network images into Volley NetworkImageViews through the
 * app-wide image loader, naming content types, parsing text sizes sent by the server, and checking
 * connectivity.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载及内容类型工具
 */
public class ImageUtils {

	/**
	 * Maps content type codes to display names. Several codes share a name, such as video and
	 * player, or polling and vote.
	 */
	private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();

	static {
		TYPE_NAMES.put("news", "新闻");
		TYPE_NAMES.put("photo", "图集");
		TYPE_NAMES.put("image", "图片");
		TYPE_NAMES.put("video", "视频");
		TYPE_NAMES.put("multiVideo", "专辑");
		TYPE_NAMES.put("player", "视频");
		TYPE_NAMES.put("live", "直播");
		TYPE_NAMES.put("broadcast", "广播");
		TYPE_NAMES.put("spotlight", "专题");
		TYPE_NAMES.put("polling", "投票");
		TYPE_NAMES.put("vote", "投票");
		TYPE_NAMES.put("web", "网页");
		TYPE_NAMES.put("post", "爆料");
		TYPE_NAMES.put("ad", "广告");
	}

	/**
	 * 加载网络图片(默认图由view自己设定)
	 */
	public static void loadImage(NetworkImageView view, String url) {
		view.setImageUrl(url, MyApplication.getInstance().getImageLoader());
	}

	/**
	 * 加载网络图片, 加载中和失败时显示defaultRes
	 */
	public static void loadImage(NetworkImageView view, String url, int defaultRes) {
		// Default and error both use defaultRes, so a loading image and a failed one look the
		// same.
		view.setDefaultImageResId(defaultRes);
		view.setErrorImageResId(defaultRes);
		loadImage(view, url);
	}

	/**
	 * 加载图片数组中的第index张, 没有该张时显示默认图
	 */
	public static void loadImage(NetworkImageView view, String[] urls, int index) {
		// A null array, or an index past the end of the array, loads a null url.
		loadImage(view, urls != null && urls.length > index ? urls[index] : null);
	}

	/**
	 * 内容类型的显示名称, 未知类型原样返回
	 */
	public static String getContentTypeName(String type) {
		String name = TYPE_NAMES.get(type);
		return name != null ? name : type;
	}

	/**
	 * 服务器给出的标题字号(sp), 无效时为16
	 */
	public static float scaleTextSize(String size) {
		// Any parse failure, a null string included, gives 16; "18.5" gives 18.5.
		try {
			return Float.parseFloat(size);
		} catch (Exception e) {
			return 16f;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network, or when one exists but is not connected.
		return info != null && info.isConnected();
	}
}
