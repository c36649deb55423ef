package com.talsarex.myworklib.photoview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows one image full screen in a dialog; the given drawable stands in while loading and on error.
 * A tap closes it.
 */
public class ImageDialogShow {

	public static void startShow(Activity activity, String imageUrl, int defaultResId) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView);
		Glide.with(activity).load(imageUrl).placeholder(defaultResId).error(defaultResId).into(imageView);
		dialog.show();
	}
}
