/*
 * Sets the status bar colour of an activity and does nothing on older platforms. Only Lollipop and
 * later apply the colour, and only Marshmallow and later get the light/dark icon setting.
 */
package com.talsarex.myworklib.lib;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class SystemBarTintManager {

	/**
	 * Colours the status bar with colorResId (API 21+); darkIcons asks for dark status-bar icons (API 23+).
	 */
	public static void setSystemTitleColorResource(Activity activity, int colorResId, boolean darkIcons) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		// setStatusBarColor takes effect only while the window draws the system bar backgrounds
		// itself.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorResId));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = window.getDecorView();
			// Reading the current flags and toggling just the light-status-bar bit keeps every
			// other visibility flag the app has set.
			int flags = decor.getSystemUiVisibility();
			if (darkIcons) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}
}
