package com.mivador.kz.utils;

import org.json.JSONObject;

public class JsonUtil {
	/** The JSON form of obj: a Map becomes a JSONObject, a Collection a JSONArray. */
	public static Object jsonEnclose(Object obj) {
		return JSONObject.wrap(obj);
	}
}
