package com.velreren.ads.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Copies every key of the object into a new map. Numbers, strings and booleans keep the type
	 * org.json gave them (a whole number that fits an int is an Integer), nested objects become
	 * maps, arrays become lists, and JSON null becomes null.
	 */
	public static Map<String, Object> convertJson2Map(JSONObject jsonObj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		if (jsonObj == null)
			return map;
		Iterator<?> keys = jsonObj.keys();
		while (keys.hasNext()) {
			String key = String.valueOf(keys.next());
			map.put(key, convertValue(jsonObj.get(key)));
		}
		return map;
	}

	private static List<Object> convertJson2List(JSONArray jsonArray) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(convertValue(jsonArray.get(i)));
		}
		return list;
	}

	private static Object convertValue(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL)
			return null;
		if (value instanceof JSONObject)
			return convertJson2Map((JSONObject) value);
		if (value instanceof JSONArray)
			return convertJson2List((JSONArray) value);
		return value;
	}
}
