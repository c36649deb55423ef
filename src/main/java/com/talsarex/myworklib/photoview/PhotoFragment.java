/*
 * Preview-page fragment that shows one image by URL. The URL travels in the fragment arguments
 * under "imageUrl", so it is still there when the system recreates the fragment. Glide then loads
 * it into a plain ImageView built in code.
 */
package com.talsarex.myworklib.photoview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of the image preview: the image at "imageUrl", fitted to the screen.
 */
public class PhotoFragment extends Fragment {

	/**
	 * Create pages through this factory so the arguments are set; onCreateView reads them without
	 * a null check.
	 */
	public static PhotoFragment newInstance(String imageUrl) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putString("imageUrl", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Glide.with(this) ties the request to the fragment's lifecycle.
		Glide.with(this).load(getArguments().getString("imageUrl")).into(imageView);
		return imageView;
	}
}
