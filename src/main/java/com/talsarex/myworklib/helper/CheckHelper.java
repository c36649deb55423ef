/*
 * Answers whether the device currently has a usable network connection, judged from the
 * connectivity service's active network.
 */
package com.talsarex.myworklib.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckHelper {

	/**
	 * 网络是否可用: an active network that is available.
	 */
	public static boolean checkNetUsable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network instead of throwing.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null and the answer is false.
		return info != null && info.isAvailable();
	}
}
