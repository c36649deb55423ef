/*
 * Reads the WEIXIN_KEY string from the application's manifest meta-data.
 */
package com.talsarex.share.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {

	private static final String WEIXIN_KEY = "WEIXIN_KEY";

	/**
	 * The WeChat app id: the application's meta-data WEIXIN_KEY; "" when it is absent.
	 */
	public static String getWeixinKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data; then, as when the
			// package is not found, "" is returned.
			if (info.metaData != null) {
				return info.metaData.getString(WEIXIN_KEY, "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
