/*
 * Queries and hides the soft keyboard through the input method service.
 */
package com.talsarex.myworklib.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardOper {

	public static boolean isKeyBoardOpen(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() is true when some view is active in the input method, which does not prove
		// the keyboard is on screen.
		return imm != null && imm.isActive();
	}

	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The view is used only for its window token, so any attached view of that window
			// works.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
