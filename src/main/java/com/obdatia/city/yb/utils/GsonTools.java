/*
 * Each call makes a fresh default Gson, which matches JSON keys to field names. A null or empty
 * json gives null rather than an empty object.
 */
package com.obdatia.city.yb.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into vo objects: one object, a JSON array into a list, or a JSON object into a
 * map from its keys to its values.
 */
public class GsonTools {

	public static <T> T getVo(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}

	public static <T> List<T> getList(String json, Class<T> cls) {
		// The parameterized type keeps cls at runtime; with a plain List.class the elements would
		// come back as Gson's generic maps.
		return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
	}

	public static <T> Map<String, T> getMap(String json, Class<T> cls) {
		return new Gson().fromJson(json, TypeToken.getParameterized(Map.class, String.class, cls).getType());
	}
}
