/*
 * Checks runtime permissions for an activity and starts the system request when one is missing.
 * Each public getter pairs a permission group with its own request code, and the activity must
 * match that code in onRequestPermissionsResult to continue the action. A false return means a
 * dialog is on its way, not that the user refused.
 */
package com.talsarex.myworklib.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 动态权限: true when the permission is held; otherwise it is requested with the code below and the
 * activity goes on in onRequestPermissionsResult.
 */
public class AndroidPermission {

	/**
	 * Request codes are distinct values so onRequestPermissionsResult can tell which feature
	 * asked.
	 */
	public static final int CALL_PHONE_CODE = 10;
	public static final int CAMERA_CODE = 20;
	public static final int EXTERNAL_STORAGE_CODE = 50;
	public static final int LOCATION_CODE = 80;
	public static final int READ_PHONE_STATE_CODE = 130;

	public static boolean getCallPhonePermissions(Activity activity) {
		return check(activity, CALL_PHONE_CODE, Manifest.permission.CALL_PHONE);
	}

	public static boolean getCameraPermissions(Activity activity) {
		return check(activity, CAMERA_CODE, Manifest.permission.CAMERA);
	}

	public static boolean getExternalStoragePermissions(Activity activity) {
		// WRITE is the one checked; if it is already held, the call succeeds even when READ was
		// never granted.
		return check(activity, EXTERNAL_STORAGE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	public static boolean getLocationPermissions(Activity activity) {
		return check(activity, LOCATION_CODE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static boolean getReadPhoneStatePermissions(Activity activity) {
		return check(activity, READ_PHONE_STATE_CODE, Manifest.permission.READ_PHONE_STATE);
	}

	// permissions[0] decides; the others are asked along with it
	private static boolean check(Activity activity, int requestCode, String... permissions) {
		// Example: CAMERA already granted gives true at once and no dialog is shown.
		if (ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The request is asynchronous: false is returned immediately, and the user's answer
		// arrives later with requestCode.
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
		return false;
	}
}
