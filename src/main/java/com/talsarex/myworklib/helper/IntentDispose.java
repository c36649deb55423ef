/*
 * Starts activities by class, either plainly or for a result, with an optional Bundle of extras.
 * The shorter overloads pass a null bundle on to the full ones.
 */
package com.talsarex.myworklib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转; the bundle becomes the started activity's extras.
 */
public class IntentDispose {

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A context that is not an Activity has no task to start into, and Android requires
		// FLAG_ACTIVITY_NEW_TASK in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		startActivityForResult(activity, cls, requestCode, null);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The result comes back to this activity's onActivityResult carrying requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
}
