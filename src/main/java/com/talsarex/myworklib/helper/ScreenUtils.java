package com.talsarex.myworklib.helper;

import android.content.Context;
import android.view.View;

public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen x,y for a popup of contentView: right-aligned to the screen, below anchorView, or above it
	 * when there is no room below.
	 */
	public static int[] calculatePopWindowPos(View anchorView, View contentView) {
		int[] windowPos = new int[2];
		int[] anchorLoc = new int[2];
		anchorView.getLocationOnScreen(anchorLoc);
		int anchorHeight = anchorView.getHeight();
		int screenHeight = anchorView.getResources().getDisplayMetrics().heightPixels;
		int screenWidth = getScreenWidth(anchorView.getContext());
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int windowHeight = contentView.getMeasuredHeight();
		int windowWidth = contentView.getMeasuredWidth();
		windowPos[0] = screenWidth - windowWidth;
		if (screenHeight - anchorLoc[1] - anchorHeight < windowHeight) {
			windowPos[1] = anchorLoc[1] - windowHeight;
		} else {
			windowPos[1] = anchorLoc[1] + anchorHeight;
		}
		return windowPos;
	}
}
