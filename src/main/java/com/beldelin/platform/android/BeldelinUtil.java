/*
 * Small helpers for debug logging and for building and parsing JSON text.
 */
package com.beldelin.platform.android;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinUtil {

	public static void logd(String tag, String message) {
		Log.d(tag, message);
	}

	/** Joins items of the form key":"value into one JSON object. */
	public static String listToJson(List<String> items) {
		// Example: the items a":"1 and b":"2 give {"a":"1","b":"2"}.
		return "{\"" + TextUtils.join("\",\"", items) + "\"}";
	}

	public static JSONObject parseJson(String json) throws JSONException {
		// Throws JSONException for text that is not a JSON object, such as a bare array.
		return new JSONObject(json);
	}
}
