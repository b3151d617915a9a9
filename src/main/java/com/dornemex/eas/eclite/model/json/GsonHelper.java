/*
 * Reports whether a JsonObject holds key with a value other than JSON null; a null key or object
 * gives false.
 */
package com.dornemex.eas.eclite.model.json;

import com.google.gson.JsonObject;

/**
 * Gson 辅助类
 */
public class GsonHelper {

	public static boolean isValueNotNull(JsonObject jsonObject, String key) {
		if (key == null || jsonObject == null || jsonObject.isJsonNull())
			return false;

		if (jsonObject.has(key) && !jsonObject.get(key).isJsonNull())
			return true;

		return false;
	}

}
