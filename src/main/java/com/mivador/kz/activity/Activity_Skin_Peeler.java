/*
 * Lets the user choose between the default look and a second skin loaded from a skin file, and
 * remembers the choice in App.sp under "isSkinVersion2". On create, the skin file is copied from
 * assets to the root of external storage. The second option looks for it there before asking
 * SkinCompatManager to load it by name. The tick icons on the two rows are set from the saved flag
 * at start and switched on each successful click handler.
 */
package com.mivador.kz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsarex.myworklib.helper.OnMultiClickListener;
import com.talsarex.myworklib.helper.skin.SkinPackageManager;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.helper.UserHelper;

import java.io.File;

import skin.support.SkinCompatManager;

//是否替换皮肤

public class Activity_Skin_Peeler extends Activity {
	private RelativeLayout rl_default;
	private RelativeLayout rl_version2;
	private static final String SKIN_NAME = "skin-night-debug.skin";
	/**
	 * Full path the asset is copied to; onSkinSetClick checks that this file exists before
	 * loading.
	 */
	private static final String SKIN_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ SKIN_NAME;
	private Context context;
	private ImageView iv_default;
	private ImageView iv_version2;
	private RelativeLayout leftView;
	private RelativeLayout rl_title;
	private TextView txt1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_peeler);
		getViewId();
		init();
		addListener();
		// Copies the skin file out of assets to SKIN_DIR each time the screen opens, so the second
		// option can find it.
		SkinPackageManager.getInstance(this).copyApkFromAssets(this,SKIN_NAME,SKIN_DIR);
	}

	private void addListener() {

		rl_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// If restoring throws, the exception is printed, and the icons and saved flag
					// stay unchanged.
					SkinCompatManager.getInstance().restoreDefaultTheme();
					iv_default.setVisibility(View.VISIBLE);
					iv_version2.setVisibility(View.GONE);

					App.sp.putBoolean("isSkinVersion2", false);
				}catch (Exception e){
					e.printStackTrace();
				}


			}
		});

		rl_version2.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View view) {
				try {
					onSkinSetClick();
					iv_version2.setVisibility(View.VISIBLE);
					iv_default.setVisibility(View.GONE);

					// Saved whether or not the load succeeds; load progress and failure are
					// reported only through the listener's toasts.
					App.sp.putBoolean("isSkinVersion2", true);

				}catch (Exception e){
					e.printStackTrace();
				}


			}
		});

		//点击左上角图标的事件
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void onSkinSetClick() {
		File skin = new File(SKIN_DIR);
		// A missing file shows a toast naming the expected path instead of loading.
		if (skin != null && skin.exists()) {
			SkinCompatManager.getInstance().loadSkin(SKIN_NAME, new SkinCompatManager.SkinLoaderListener() {
				@Override
				public void onStart() {
					UserHelper.showToast(context,"开始加载");

				}

				@Override
				public void onSuccess() {
					UserHelper.showToast(context,"加载成功");
				}

				@Override
				public void onFailed(String errMsg) {
					UserHelper.showToast(context,"加载失败");

				}
			}, Integer.MAX_VALUE);
		} else {
			Toast.makeText(getApplicationContext(), "请检查" + SKIN_DIR + "是否存在", Toast.LENGTH_SHORT).show();
		}
	}

	private void getViewId() {
		rl_default = (RelativeLayout) findViewById(R.id.rl_default);
		rl_version2 = (RelativeLayout) findViewById(R.id.rl_version2);
		iv_default = (ImageView) findViewById(R.id.iv_default);
		iv_version2 = (ImageView) findViewById(R.id.iv_version2);
		leftView = (RelativeLayout) findViewById(R.id.leftView);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		txt1 = (TextView) findViewById(R.id.txt1);
	}

	/**
	 * Sets the context used by the loader toasts, and shows the tick for the saved choice, which
	 * is the default when nothing is saved.
	 */
	private void init() {
		context = this;

		boolean isSkinVersion2 = App.sp.getBoolean("isSkinVersion2", false);

		if (isSkinVersion2){
			iv_version2.setVisibility(View.VISIBLE);
			iv_default.setVisibility(View.GONE);
		}else{
			iv_version2.setVisibility(View.GONE);
			iv_default.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
