/*
 * Shows a four-page home screen whose pages are picked from a bottom RadioGroup, with a top bar
 * holding a city label, a page title and a search entry. onCreate must run getViewId,
 * initViewPager, init and addListener in that order, because the later steps read the views the
 * first one finds. The static fields hand the fragments, the city helper and the radio group to
 * other code, and they are reassigned each time the activity is created. A connectivity receiver
 * shows or hides a no-network banner. The city label comes from the saved choice, from a location
 * fix, or from the city chooser's result.
 */
package com.mivador.kz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsarex.myworklib.helper.AndroidPermission;
import com.talsarex.myworklib.helper.BackHandlerHelper;
import com.talsarex.myworklib.helper.CheckHelper;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.myworklib.view.NoScrollViewPager;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.talsarex.myworklib.adapter.MainPagerAdapter;
import com.mivador.kz.fragment.KePuFragment;
import com.mivador.kz.fragment.MessageCenterFragment;
import com.mivador.kz.fragment.MySkinManager;
import com.mivador.kz.fragment.ShangChengFragment;
import com.mivador.kz.fragment.WenZhenFragment;
import com.mivador.kz.fragment.myfragment.Fragment_Skin_Peeler;
import com.mivador.kz.helper.CityHelper;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.ApkVersionUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import skin.support.SkinCompatManager;
import skin.support.app.SkinCompatActivity;

public class Activity_Main extends SkinCompatActivity implements View.OnClickListener {
	/**
	 * 变量区域
	 */
	private Context context;
	/**
	 * Banner shown while no network is usable; init sets it once and MyReceiver updates it on each
	 * connectivity broadcast.
	 */
	private View netlayout1 = null;

	public static CityHelper cityHelper;
	public static WenZhenFragment wenZhenFragment;   //文诊
	public static ShangChengFragment shangChengFragment;  //商城
	public static KePuFragment kePuFragment;         //科普
	public static MessageCenterFragment messageCenterFragment; //消息
	public static MySkinManager woDeFragment;           //使用皮肤插件的空间

	public ArrayList<Fragment> fragmentList = null;

	private TextView city_tv;
	private TextView tv_title;
	private LinearLayout choose_city_ll, ll_main_bottom;
	public static RadioGroup group;
	private RelativeLayout rl_main_title, rl_search;
	private View loading_ll, load_err_img;
	private NoScrollViewPager main_viewpager;

	private MyReceiver receiver;
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long keybackTime = 0;
	private JSONObject apkJo = null;
	/**
	 * Latest version code from the server data, compared with the installed one in init; stays 1
	 * when apkInfo is absent.
	 */
	private int versionCode = 1;
	/**
	 * Request code for the city chooser; onActivityResult only handles results that carry it.
	 */
	public static final int CITY_CHOOSE = 6;
	private Handler handler = new Handler();
	public void changeIconAndTextColor(int id) {
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Nulling the saved fragment state before super.onCreate stops the support FragmentManager
		// from restoring old fragments, so the pager gets the instances built in initViewPager.
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		context = this;
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main_test);
		getViewId();
		initViewPager();
		init();
		addListener();
	}

	private void initViewPager(){
		fragmentList = new ArrayList<Fragment>();

		wenZhenFragment = WenZhenFragment.getInstance();
		shangChengFragment = ShangChengFragment.getInstance();
		kePuFragment = KePuFragment.getInstance();
		woDeFragment = MySkinManager.getInstance();

		fragmentList.add(wenZhenFragment);
		fragmentList.add(shangChengFragment);
		fragmentList.add(kePuFragment);
        fragmentList.add(woDeFragment);

		main_viewpager.setNoScroll(true);
		// The offscreen limit equals the page count (4), so every page is kept alive on each side
		// of the current one and is not rebuilt when switching tabs.
		main_viewpager.setOffscreenPageLimit(fragmentList.size());
		// Pages keep the list order, so indexes 0 to 3 match the setCurrentItem calls in the tab
		// handlers.
		MainPagerAdapter viewPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
		main_viewpager.setAdapter(viewPagerAdapter);
	}

	private void loadSkin() {
		// The flag reads false when it was never stored, which restores the default theme.
		boolean isSkinVersion2 = App.sp.getBoolean("isSkinVersion2", false);
		if (isSkinVersion2) {
			Fragment_Skin_Peeler.onSkinSetClick();
		} else {
			SkinCompatManager.getInstance().restoreDefaultTheme();
		}
	}


	/**
	 * When the location callback arrives (a first fix, or a switch the user accepts), the located city
	 * replaces whatever label init set.
	 */
	private void triggerCity() {
		cityHelper.initSelfLocation(context, new CityHelper.CityLocInterface() {
			@Override
			public void LocationCity(String city) {
				Log.e("tag", "initSelfLocation=" + city);
				city_tv.setText(city);
			}
		});
	}

	private void addListener() {
		// 注册网络监听器
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, filter);

		group.setOnCheckedChangeListener(new MyRadioListener());
		choose_city_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen city comes back through onActivityResult under CITY_CHOOSE.
				IntentDispose.startActivityForResult(Activity_Main.this, Activity_CityChoose.class, CITY_CHOOSE);
			}
		});
		rl_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// deptID 0 is sent to the drug list as its department parameter.
				bundle.putInt("deptID", 0);
				IntentDispose.startActivity(context, Activity_Medicine.class, bundle);
			}
		});
	}


	private void getViewId() {
		group = (RadioGroup) findViewById(R.id.radiobutton_main);
		city_tv = (TextView) findViewById(R.id.city_tv);
		tv_title = (TextView) findViewById(R.id.tv_title);
		choose_city_ll = (LinearLayout) findViewById(R.id.choose_city_ll);
		ll_main_bottom = (LinearLayout) findViewById(R.id.ll_main_bottom);
		netlayout1 = findViewById(R.id.netlayout1);
		rl_main_title = (RelativeLayout) findViewById(R.id.rl_main_title);
		loading_ll = findViewById(R.id.loading_ll);
		loading_ll.setVisibility(View.GONE);
		load_err_img = findViewById(R.id.load_err_img);
		load_err_img.setVisibility(View.GONE);
		main_viewpager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
	}


	private void myInitialize() {
	}

	private void init() {
		//检查当前是否具有网络的连接
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case shows the
		// banner.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info != null && info.isAvailable()) {
			netlayout1.setVisibility(View.GONE);
		} else {
			netlayout1.setVisibility(View.VISIBLE);
		}

		cityHelper = new CityHelper(context);
		// When this returns false, location only starts from onRequestPermissionsResult after a
		// grant.
		if (AndroidPermission.getLocationPermissions(this)) {
			triggerCity();
		}

		// A non-empty saved choice wins over the placeholder text, and a later location callback
		// can still overwrite either one.
		if (cityHelper.chooseCity != null && cityHelper.chooseCity.length() > 0) {
			city_tv.setText(cityHelper.chooseCity);
		} else {
			city_tv.setText("城市选择");
		}

		// Without apkInfo the object is empty and versionCode stays 1. For example, with installed
		// version 3 and server versionCode 5, the update dialog is shown.
		apkJo = App.mainUIDataJO.optJSONObject("apkInfo");
		if (apkJo == null) {
			apkJo = new JSONObject();
		} else {
			versionCode = apkJo.optInt("versionCode");
		}
		if (ApkVersionUtils.getVersionCode(context) < versionCode) {
			ApkVersionUtils.showDialogUpdate(context);
		}
	}

	/**
	 * 点击事件
	 */

	@Override
	public void onClick(View v) {
		// Maps button ids to the same page indexes and titles as MyRadioListener.
		switch (v.getId()) {
			case R.id.radio_button0:
				main_viewpager.setCurrentItem(0);
				tv_title.setText("小郎中");
				rl_main_title.setVisibility(View.VISIBLE);
				break;
			case R.id.radio_button1:
				main_viewpager.setCurrentItem(1);
				tv_title.setText("商城");
				rl_main_title.setVisibility(View.VISIBLE);
				break;
			case R.id.radio_button2:
				main_viewpager.setCurrentItem(2);
				main_viewpager.setCurrentItem(2);
				tv_title.setText("科普");
				rl_main_title.setVisibility(View.VISIBLE);
				break;
			case R.id.radio_button4:
				main_viewpager.setCurrentItem(3);
				// The last page hides the whole title bar and sets no title.
				rl_main_title.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// When handleBackPress returns true, the press is left to it and the exit logic is
		// skipped.
		if (!BackHandlerHelper.handleBackPress(this)) {
			// Two-step exit. A press at t shows the toast, a second press at t+1500 ms finishes,
			// and one at t+2500 ms shows the toast again. Math.abs also covers a clock that moved
			// backwards.
			if (Math.abs(System.currentTimeMillis() - keybackTime) > 2000) {
				keybackTime = System.currentTimeMillis();
				UserHelper.showToast(context, "再按一次返回键退出程序");
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == CITY_CHOOSE) {
			// The city is saved under "chooseCity" as well as shown, so the label can use it again
			// when the screen is next built.
			cityHelper.chooseCity = data.getExtras().getString("city");
			App.sp.putString("chooseCity", cityHelper.chooseCity);
			city_tv.setText(cityHelper.chooseCity);
		}
	}


	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//获得网络链接服务
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (CheckHelper.checkNetUsable(context)) {
					netlayout1.setVisibility(View.GONE);
				} else {
					netlayout1.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// 定位权限请求码
			case AndroidPermission.LOCATION_CODE:
				// grantResults is empty when the request was interrupted, and that is treated as a
				// denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					triggerCity();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("定位当前位置需要定位权限\n是否去设置");
					builder.setPositiveButton("去设置", (dialog, which) -> {
						// 去设置界面
						Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
								.setData(Uri.fromParts("package", context.getPackageName(), null));
						startActivity(intent);
						dialog.dismiss();
					});
					builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
					Dialog dialog = builder.create();
					// Not cancelable, so the dialog only closes through one of its two buttons.
					dialog.setCancelable(false);
					dialog.show();
				}

				break;
			default:
				break;
		}
	}


	/**
	 * Keeps the pager, the title text and the title bar visibility in step with the checked tab.
	 */
	class MyRadioListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
			switch (checkedId) {
				case R.id.rb_home:
					main_viewpager.setCurrentItem(0);
					tv_title.setText("小郎中");
					rl_main_title.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_shangcheng:
					main_viewpager.setCurrentItem(1);
					tv_title.setText("商城");
					rl_main_title.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_kepu:
					main_viewpager.setCurrentItem(2);
					tv_title.setText("科普");
					rl_main_title.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_my:
					main_viewpager.setCurrentItem(3);
					rl_main_title.setVisibility(View.GONE);
					break;
			}
		}
	}


}
