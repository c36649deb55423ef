package com.talsarex.myworklib.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Hands the back key to the shown fragments (FragmentBackHandler), then to the fragment back stack.
 */
public class BackHandlerHelper {

	/**
	 * @return true when a fragment or the back stack took the back press
	 */
	public static boolean handleBackPress(FragmentActivity activity) {
		return handleBackPress(activity.getSupportFragmentManager());
	}

	private static boolean handleBackPress(FragmentManager fm) {
		List<Fragment> fragments = fm.getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment f = fragments.get(i);
			if (f != null && f.isVisible() && f.getUserVisibleHint()
					&& (handleBackPress(f.getChildFragmentManager())
					|| (f instanceof FragmentBackHandler && ((FragmentBackHandler) f).onBackPressed()))) {
				return true;
			}
		}
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}
}
