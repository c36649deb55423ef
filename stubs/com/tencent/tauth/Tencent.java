// Stand-in for the Tencent QQ sign-in SDK (com.tencent.tauth): counts logouts.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	public static int logoutCount;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
		logoutCount++;
	}
}
