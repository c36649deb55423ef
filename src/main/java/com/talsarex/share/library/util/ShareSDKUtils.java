package com.talsarex.share.library.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享: Android's share chooser for a text share, started for result with SHARE_REQUEST_CODE.
 */
public class ShareSDKUtils {

	public static final int SHARE_REQUEST_CODE = 20112;

	public static void showShareDialog(Activity activity, String title, String text) {
		showShareDialog(activity, title, text, null, null);
	}

	public static void showShareDialog(Activity activity, String title, String text, String imageUrl) {
		showShareDialog(activity, title, text, null, imageUrl);
	}

	/**
	 * The shared text is text, then the link and the image address, each on its own line when given.
	 */
	public static void showShareDialog(Activity activity, String title, String text, String url, String imageUrl) {
		StringBuilder content = new StringBuilder(text == null ? "" : text);
		if (url != null && !url.isEmpty()) {
			content.append('\n').append(url);
		}
		if (imageUrl != null && !imageUrl.isEmpty()) {
			content.append('\n').append(imageUrl);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content.toString());
		activity.startActivityForResult(Intent.createChooser(intent, title), SHARE_REQUEST_CODE);
	}
}
