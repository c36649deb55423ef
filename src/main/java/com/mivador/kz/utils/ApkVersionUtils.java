package com.mivador.kz.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.mivador.kz.helper.UserHelper;

public class ApkVersionUtils {
	private static final String DOWNLOAD_URL = "http://zhushou.360.cn/detail/index/soft_id/3986566";

	/** The installed versionCode, 0 if unknown. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** Offers the download page of the new version. */
	public static void showDialogUpdate(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	public static void checkVersion(int serverVersionCode, Context context) {
		if (getVersionCode(context) < serverVersionCode) {
			showDialogUpdate(context);
		} else {
			UserHelper.showToast(context, "已是最新版本");
		}
	}
}
