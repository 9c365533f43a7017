/*
 * Downloads a JSON service configuration, indexes its dataSource and services entries by their id
 * field, and answers lookups of URLs, parameters and redirect URLs from that index. load takes the
 * request URL and parameters from the base URL according to AppGlobals.intState. parseConfig then
 * runs in the response callback and rebuilds itemsById and redirects, and the getters return null
 * until it has run. saveState puts the two raw lists into a Bundle.
 */
package com.welravio.app.digitalcity.api;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.base.BaseNetRequest;
import com.welravio.app.digitalcity.util.JsonUtils;
import com.welravio.app.digitalcity.util.MapDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConfig {

	/**
	 * These are the raw parsed lists that saveState stores, while every lookup goes through
	 * itemsById instead.
	 */
	private ArrayList<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> services = new ArrayList<HashMap<String, Object>>();

	private Map<String, Object> redirects = new HashMap<String, Object>();
	private Map<String, Object> itemsById = new HashMap<String, Object>();
	
	private String baseUrl = AppGlobals.sharedString;

	// =================
	// = 单例模式
	// =================

	private static ServiceConfig instance;

	private ServiceConfig() {}

	public static ServiceConfig getInstance() {
		if (instance == null) {
			instance = new ServiceConfig();
		}
		return instance;
	}
	
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public void saveState(Bundle outState) {
		outState.putSerializable("data", dataSource);
		outState.putSerializable("service", services);
	}

	public void load(RequestQueue queue,
			BaseNetRequest.NetResultCallback callback,
			BaseNetRequest.ErrorCallback errorCallback) {

		// In state 0 the base URL must contain "?json=": for example "a?json=b" gives url "a" and
		// params "b", but without the marker spl has one element and spl[1] throws. Any state
		// other than 0 or 1 leaves both url and params null.
		String url = null;
		String params = null;
		switch (AppGlobals.intState) {
		case 0:
			// 以 ?json= 分隔出地址和参数
			String[] spl = this.baseUrl.split("\\?json=");
			url = spl[0];
			params = spl[1];
			break;
			
		case 1:
			url = this.baseUrl;
			break;
		}
		
		BaseNetRequest request = new BaseNetRequest () {

			@Override
			protected void onResponse(String json) {
				parseConfig(json);
			}
			
		};
		request.request(queue, url, params, callback, errorCallback);
	}

	@SuppressWarnings("unchecked")
	protected void parseConfig(String json) {
		// Both maps are cleared first, so a JSONException part-way through leaves them holding
		// only the entries read before the failure.
		itemsById.clear();
		redirects.clear();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("base")) {
				JSONObject baseData = jsonObject.getJSONObject("base");
                if (baseData.has("dataSource")) {
                	dataSource = (ArrayList) JsonUtils.toList(baseData.getJSONArray("dataSource"));
                    indexById(dataSource);
                }
                
                if (baseData.has("services")) {
                	services = (ArrayList) JsonUtils.toList(baseData.getJSONArray("services"));
                    indexById(services);
                }
			}
			
			if (jsonObject.has("redirect")) {
				redirects = JsonUtils.toMap(jsonObject.getJSONObject("redirect"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void indexById(ArrayList<HashMap<String, Object>> list) {
		for (HashMap<String, Object> item : list) {
			// Entries without an id are skipped. A repeated id from a later entry replaces the
			// earlier one, and the services list is indexed after dataSource, so its entries win.
			String id = MapDataUtils.getStringByPath(item, "id");
			if (id != null) {
				itemsById.put(id, item);
			}
		}
	}

	/**
	 * 根据数据源名称获得配置的URL
	 * 
	 * @param id
	 *            数据ID
	 * @return 配置的URL
	 */
	@SuppressWarnings("unchecked")
	public String getUrl(String id) {
		String value = null;
		// The result is null when the id is unknown or its entry is not a map.
		Object obj = MapDataUtils.getObject(itemsById, id);
		if (obj != null && obj instanceof Map) {
			value = MapDataUtils.getStringByPath((Map<String, Object>) obj, "url");
		}
		return value;
	}
	
	/**
	 * 根据数据源名称获得配置的一项参数
	 * 
	 * @param id
	 *            数据源名称
	 * @param key
	 *            参数名
	 */
	@SuppressWarnings("unchecked")
	public String getParam(String id, String key) {
		String value = null;
		Object obj = MapDataUtils.getObject(itemsById, id);
		if (obj != null && obj instanceof Map) {
			// The key is joined into a dotted path, so getParam("x", "size") reads params.size of
			// entry x.
			value = MapDataUtils.getStringByPath((Map<String, Object>) obj, "params." + key);
		}
		return value;
	}
	
	public boolean hasGreeting() {
		// This is true only when an entry with id "feed.greeting" was indexed.
		return itemsById.get("feed.greeting") != null;
	}
	
	/**
	 * 根据设备ID或操作系统版本决定重定向到特殊的url
	 */
	@SuppressWarnings("unchecked")
	public String getConfigUrl(String iMEI, String version) {
		String url = null;
		if (redirects != null) {
			// 根据设备类型区分Url
			Object obj = MapDataUtils.getObject(redirects, "devices");
			// A devices entry matches when the values of its deviceId map contain the given IMEI,
			// and the first match ends the loop.
			if (obj != null && obj instanceof ArrayList) {
				ArrayList<Object> list = (ArrayList<Object>) obj;
				for (Object item : list) {
					if (item instanceof Map) {
						Map<String, Object> map = (Map<String, Object>) item;
						if (map != null) {
							Map<String, Object> ids = (Map<String, Object>) map.get("deviceId");
							if (ids != null && ids.values() != null && ids.values().contains(iMEI)) {
								url = (String) map.get("configUrl");
								break;
							}
						}
					}
				}
			}
			
			// url为空则根据操作系统版本尝试区分Url
			if (url == null || url.length() == 0) {
				// Versions are tried only when no device entry matched or the matching configUrl
				// was empty. Each entry's numbers list is compared with the version by exact
				// string equality.
				obj = MapDataUtils.getObject(redirects, "versions");
				if (obj != null && obj instanceof ArrayList) {
					ArrayList<Object> list = (ArrayList<Object>) obj;
					for (Object item : list) {
						if (item instanceof Map) {
							Map<String, Object> map = (Map<String, Object>) item;
							ArrayList<String> numbers = (ArrayList<String>) map.get("numbers");
							if (numbers != null) {
								for (String number : numbers) {
									if (number.equals(version)) {
										url = (String) map.get("configUrl");
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		// The result is null when the redirects hold neither a device match nor a version match.
		return url;
	}
}
