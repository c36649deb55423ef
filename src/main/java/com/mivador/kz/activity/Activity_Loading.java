/*
 * Runs the startup splash. On the first creation in the process it reads cached home-screen JSON
 * from app storage. Once storage and phone-state permissions are granted, it either uses the cache
 * after a 3 s wait or fetches and caches fresh data. It then connects messaging, opens the main
 * screen and finishes. The static isFirst lets later creations skip straight to the main screen. A
 * failed fetch offers retry or close, and a denied permission offers the app settings page.
 */
package com.mivador.kz.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.talsarex.myworklib.helper.AndroidPermission;
import com.talsarex.myworklib.helper.FileDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.rong.RongCloudUtils;

import org.json.JSONObject;

public class Activity_Loading extends AppCompatActivity {

	/**
	 * Static, so it lasts for the process. Only intoMain clears it, and only when a user id is
	 * present.
	 */
	public static boolean isFirst = true;

	public final int HANDLER_INTO_MAIN = 1, HANDLER_GETBANNER_SUCCESS = 2,
			HANDLER_RELOAD_DATA = 3;

	private Context context = null;

	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// A screen left with back (or closed) during the splash opens nothing
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case HANDLER_INTO_MAIN:
				intoMain();

				break;
			case HANDLER_RELOAD_DATA:
				// The dialog cannot be cancelled, so the user must either close the app screen or
				// retry; retry reruns checkUIData.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("连接服务器失败，请重试！");
				builder.setNegativeButton("关闭",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});

				builder.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								checkUIData();
							}
						});
				builder.setCancelable(false);
				final Dialog dialog = builder.create();
				dialog.show();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before any content view, which requestWindowFeature
		// requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		super.onCreate(savedInstanceState);
		if (isFirst == false) {
			intoMain();
		} else {

			setContentView(R.layout.activity_loading);
			
			// Must run before intoMain, which reads UserHelper.userId.
			UserHelper.initInf(context);

			// 判断本地信息
			try {
				// A missing file, a non-String object or a null result throws and leaves the
				// cached string empty. mainUIDataJO is then left as it was.
				App.mainUIDataStr = (String) FileDispose.readAppFileToObject(
						Activity_Loading.this, "mainuidata");
				if (!App.mainUIDataStr.isEmpty()) {
					App.mainUIDataJO = new JSONObject(App.mainUIDataStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				App.mainUIDataStr = "";
			}

			// Because of short-circuiting, phone state is checked only after storage reports
			// granted. If either is not granted, loading resumes from onRequestPermissionsResult.
			if (AndroidPermission.getExternalStoragePermissions(this)
					&& AndroidPermission.getReadPhoneStatePermissions(this)) {
				checkUIData();
			}

		}
	}

	// 判断本地UIData是否存在, 存在直接进入App,否则重新获取
	private void checkUIData() {
		// With a cache the splash lasts 3 s. Without one it lasts the fetch time plus 1 s, or ends
		// in the retry dialog.
		if (App.mainUIDataJO != null) {
			handler.sendEmptyMessageDelayed(HANDLER_INTO_MAIN, 3000);
		} else {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The network call runs off the main thread. The handler was created on the
					// main thread, so its messages run there.
					if (loadUIData(context)) {
						handler.sendEmptyMessageDelayed(HANDLER_INTO_MAIN, 1000);
					} else {
						handler.sendEmptyMessage(HANDLER_RELOAD_DATA);
					}

				}
			}).start();

		}
	}

	/**
	 * Returns true only when the response says success and its "data" parses. It then also writes
	 * the cache, so the next launch takes the cached path.
	 */
	private static boolean loadUIData(Context context) {

		String result = NetDataLayer.get_Http_Post("https://server.example/KuaiZhenSSM/android/index/list", "");

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optBoolean("success")) {
				String data = jsonObject.optString("data");
				App.mainUIDataJO = new JSONObject(data);
				FileDispose.writeObjectToAppFile(context, "mainuidata",
						App.mainUIDataJO);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void intoMain() {
		// Both branches connect and open the main screen. Only a logged-in user clears isFirst, so
		// without a user id the next creation shows the splash again.
		if (UserHelper.userId.isEmpty()) {

			RongCloudUtils.connect(App.sp.getString("token", ""), this);
			IntentDispose.startActivity(context, Activity_Main.class, null);

		} else {
			RongCloudUtils.connect(App.sp.getString("token", ""), this);
			IntentDispose.startActivity(context, Activity_Main.class, null);
			isFirst = false;
		}
		// Finishing removes the splash from the back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending delayed messages, so a queued HANDLER_INTO_MAIN cannot open the main
		// screen after this screen is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case AndroidPermission.READ_PHONE_STATE_CODE: // 手机识别码权限

			// An empty result array, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Storage is checked again, and loading starts only when it also reports granted.
				if (AndroidPermission.getExternalStoragePermissions(this)) {
					checkUIData();
				}
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setMessage("小郎中需要手机识别码权限\n是否去设置");
				b.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens this app's page in system settings. The dialog closes and
								// the splash stays open.
								Intent intent = new Intent()
										.setAction(
												Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
										.setData(Uri.fromParts(
												"package",
												Activity_Loading.this.context
														.getPackageName(),
												null));
								startActivity(intent);
								dialog.dismiss();
							}
						});
				b.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				Dialog d = b.create();
				// Not cancellable, so the only ways out are the settings button or closing the
				// screen.
				d.setCancelable(false);
				d.show();
			}

			break;

		case AndroidPermission.EXTERNAL_STORAGE_CODE: // 存储权限

			// Mirrors the phone-state case with the roles of the two permissions swapped.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				if (AndroidPermission.getReadPhoneStatePermissions(this)) {
					checkUIData();
				}
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setMessage("小郎中需要存储权限\n是否去设置");
				b.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent()
										.setAction(
												Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
										.setData(Uri.fromParts(
												"package",
												Activity_Loading.this.context
														.getPackageName(),
												null));
								startActivity(intent);
								dialog.dismiss();
							}
						});
				b.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				Dialog d = b.create();
				d.setCancelable(false);
				d.show();

			}

			break;
		default:
			break;
		}
	}
}
