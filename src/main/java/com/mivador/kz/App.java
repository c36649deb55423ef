package com.mivador.kz;

import android.app.Application;

import com.talsarex.myworklib.helper.SharedPrefHelper;

import org.json.JSONObject;

import skin.support.SkinCompatManager;

public class App extends Application {
	public static SharedPrefHelper sp;
	/** The main screen's data (index/list); null until loaded. */
	public static JSONObject mainUIDataJO;
	public static String mainUIDataStr = "";
	/** Time of the last accepted click, see AppHelper.clickInterval. */
	public static long clickTime = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		sp = new SharedPrefHelper(this, "kz");
		SkinCompatManager.withoutActivity(this);
	}
}
