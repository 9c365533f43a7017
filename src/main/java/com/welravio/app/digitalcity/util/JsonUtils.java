/*
 * Recursively converts org.json trees into plain Java collections. toMap and toList pass every
 * value through convert, which recurses into nested objects and arrays and returns anything else
 * unchanged.
 */
package com.welravio.app.digitalcity.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON转为Map/List, 嵌套的对象和数组一并转换
 */
public class JsonUtils {

	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.get(i)));
		}
		return list;
	}

	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		// The HashMap does not keep the key order of the source object.
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, convert(object.get(key)));
		}
		return map;
	}

	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		// Strings, numbers, booleans and JSONObject.NULL come back exactly as the JSON library
		// returned them.
		return value;
	}
}
