package com.mivador.kz.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout inside a ViewPager page: horizontal drags are left to the ViewPager.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
	private final int touchSlop;
	private float startX, startY;
	private boolean horizontalDrag;

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = ev.getX();
				startY = ev.getY();
				horizontalDrag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - startX);
				if (horizontalDrag || (dx > touchSlop && dx > Math.abs(ev.getY() - startY))) {
					horizontalDrag = true;
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
