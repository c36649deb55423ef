package com.mivador.kz.rong;

import android.content.Context;

import com.mivador.kz.helper.NetDataLayer;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

public class RongCloudUtils {
	/** Connects the chat with the user's token; an empty token (logged out) does nothing. */
	public static void connect(String token, Context context) {
		if (token != null && !token.isEmpty()) {
			RongIM.connect(token);
		}
	}

	/** The user's chat token from the server, "" on failure. Blocking. */
	public static String GetRongCloudToken(String phone) {
		try {
			JSONObject jo = new JSONObject(NetDataLayer.getRongCloudToken(phone));
			if ("200".equals(jo.optString("code"))) {
				return jo.optString("token");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
