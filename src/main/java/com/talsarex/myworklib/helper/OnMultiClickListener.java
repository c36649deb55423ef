package com.talsarex.myworklib.helper;

import android.view.View;

/**
 * 防止重复点击: clicks within MIN_CLICK_DELAY_TIME ms of the last accepted one are dropped.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

	private static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	public abstract void onMultiClick(View v);

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = now;
			onMultiClick(v);
		}
	}
}
