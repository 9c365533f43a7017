/*
 * Reads values out of nested string-keyed maps, such as parsed JSON, by key or by dotted path.
 */
package com.welravio.app.digitalcity.util;

import java.util.List;
import java.util.Map;

/**
 * Map数据解析工具类
 * 
 */
public class MapDataUtils {

    public static Object getObject(Map<String, Object> map, String key) {
        return map.get(key);
    }

    public static String getStringByPath(Map<String, Object> data, String path) {
        try {

            String[] nodes = path.split("\\.");
            Map<String, Object> current = data;
            Object currentNode = null;
            // A missing segment is skipped and the walk stays on the same map, and the first
            // scalar ends the walk. For {a:{b:5}}, both "a.b" and "x.a.b" give "5"; {a:3} with
            // "a.b" gives "3". A list, or no scalar, gives null.
            for (String node : nodes) {
                currentNode = current.get(node);
                if (currentNode == null) {
                    continue;
                }
                if (currentNode instanceof Map) {
                    current = (Map<String, Object>) currentNode;
                } else if (currentNode instanceof List) {
                    return null;
                } else {
                    return currentNode.toString();
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
