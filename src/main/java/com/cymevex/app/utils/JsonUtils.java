package com.cymevex.app.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Maps to JSON text.
 */
public class JsonUtils {

	public static String toJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
