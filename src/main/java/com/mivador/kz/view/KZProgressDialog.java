/*
 * Shows a full-screen, translucent busy dialog: an animated image plus a line of text. The
 * constructor sets the content view before init(), which finds the text view, stretches the window
 * over the screen and gives the root layout a semi-transparent white background with no margins.
 * Each show() loads a fresh animation and starts it on the image, keeping it in a field so that
 * dismiss() can cancel it.
 */
package com.mivador.kz.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivador.kz.R;

public class KZProgressDialog extends Dialog {

	public KZProgressDialog(Context context) {
		super(context, R.style.Translucent_NoTitle);
		this.context = context;

		// From API 19 the status bar is made translucent, so the dialog can also cover the area
		// behind it.
		if (Build.VERSION.SDK_INT>=19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		}

		setContentView(R.layout.kz_progress_dialog);
		init();
	}

	public Context context;
	public TextView progress_text;
	private void init() {
		progress_text = (TextView) findViewById(R.id.progress_text);
		
		// Runs after setContentView, so the window itself fills the screen and not just its
		// content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		setLayoutBackground("#77FFFFFF", 0, 0, 0, 0);
	}

	// 设置layout背景色及边距
	public void setLayoutBackground(String color, int l, int t, int r, int b) {
		// The root layout's params are cast to LinearLayout.LayoutParams, so its parent must be a
		// LinearLayout. Color.parseColor throws IllegalArgumentException on a string it cannot
		// parse; "#77FFFFFF" is ARGB, partly transparent white.
		View dialog_base_layout = findViewById(R.id.dialog_base_layout);
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) dialog_base_layout.getLayoutParams();
		lay.setMargins(l, t, r, b);
		lay.height = LayoutParams.MATCH_PARENT;
		lay.width = LayoutParams.MATCH_PARENT;
		dialog_base_layout.setLayoutParams(lay);
		dialog_base_layout.setBackgroundColor(Color.parseColor(color));// 设置layout背景色
	}
	
	public void setProgressText(String content){
		progress_text.setText(content);
	}

	@Override
	public void show() {
		super.show();
		// The image is looked up only after super.show(), and a new animation is built each time
		// the dialog is shown.
		ImageView img = (ImageView) findViewById(R.id.run_progress_img);

		animation = AnimationUtils.loadAnimation(context, R.anim.img_animation);
		animation.setInterpolator(new LinearInterpolator());

		img.startAnimation(animation);
	}

	Animation animation;
	@Override
	public void dismiss() {
		super.dismiss();
		try {
			// The animation is still null if dismiss() runs before any show().
			if(animation!=null){
				animation.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
