/*
 * Settings screen: it shows the app version, labels the password and phone rows by whether
 * UserHelper holds a password and a telephone, and sends each row tap to the matching screen or
 * dialog. Users with registerType 2 get a Tencent instance in init. Logout calls Tencent's logout
 * for those users, then UserHelper.loginOut, then finishes. The labels are recomputed in onResume,
 * so they change after the user returns from the edit screens.
 */
package com.mivador.kz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.ApkVersionUtils;

public class Activity_Setting extends Activity_Base implements View.OnClickListener{

	private LinearLayout layout_edit_password;
	private LinearLayout layout_edit_phone;
	private LinearLayout ll_scavenging_caching;
	private Button radio_btn_logout;
	private TextView tv_password;
	private TextView tv_phone;
	private TextView tv_version_name;

	private Context context;

	/**
	 * Set in onResume and passed to the password screen under the key isUpdate; it is true when a
	 * password is already stored.
	 */
	private boolean isUpdate = false;
	
	/**
	 * Created only when registerType is 2; showLogoutDialog uses it under the same check.
	 */
	private Tencent mTencent;
    private final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_setting);
			//获取View控件
			getViewId();
			//初始化
			init();
			//监听事件
			addListener();
     }

	private void addListener() {
		//修改密码
		layout_edit_password.setOnClickListener(this);
		//修改手机号
		layout_edit_phone.setOnClickListener(this);
		//缓存
		ll_scavenging_caching.setOnClickListener(this);
		//退出登录
		radio_btn_logout.setOnClickListener(this);
	}
	
	
	private void getViewId() {
		layout_edit_password = (LinearLayout)findViewById(R.id.layout_edit_password);
		layout_edit_phone = (LinearLayout)findViewById(R.id.layout_edit_phone);
		ll_scavenging_caching = (LinearLayout)findViewById(R.id.ll_scavenging_caching);
		radio_btn_logout = (Button)findViewById(R.id.radio_btn_logout);
		tv_password = (TextView)findViewById(R.id.tv_password);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_version_name = (TextView)findViewById(R.id.tv_version_name);
	}
	private void init() {
		context = this;
		titletext.setText("设置");
		if (UserHelper.registerType == 2) {
            //第三方登录初始化
			mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		}
		try {
			// The version name is prefixed with V, so 1.2 shows as V1.2. A failed lookup is
			// printed and leaves the text as laid out.
			tv_version_name.setText("V" + ApkVersionUtils.getVersionName(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 显示密码以及手机号
     */
	@Override
	protected void onResume() {
		super.onResume();
		//是否设置初始密码
		if (!UserHelper.PassWord.isEmpty() && !UserHelper.PassWord.equals("null")){
			isUpdate = true;
			tv_password.setText("修改密码");
		}else {
			isUpdate = false;
			tv_password.setText("设置密码");
		}
		//是否绑定了电话
		if (!UserHelper.telephone.isEmpty() && !UserHelper.telephone.equals("null")) {
			tv_phone.setText("更换手机号");
		} else {
			tv_phone.setText("绑定手机号");
		}
	}

	@Override
	public void onClick(View v) {
		// All four rows share this listener, and the clicked view's id picks the action.
		switch (v.getId()) {
			case R.id.layout_edit_phone:
                IntentDispose.startActivity(context,Activity_Modify_Phone.class);
				break;
			case R.id.layout_edit_password:
				Bundle bundle = new Bundle();
				bundle.putBoolean("isUpdate", isUpdate);
				IntentDispose.startActivity(context,Activity_Password_Reset.class,bundle);
				break;
			case R.id.radio_btn_logout:
				showLogoutDialog();
				break;
			case R.id.ll_scavenging_caching:
				// The cache row only shows a message dialog with no buttons.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("清除成功");
				Dialog dialog = builder.create();
				dialog.show();
				break;
		}

	}

    /**
     * 退出登录
     */
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确认退出登录？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Calls Tencent's logout only for registerType 2, matching the condition under
				// which init created mTencent.
				if (UserHelper.registerType == 2) {
					mTencent.logout(context);
				}
				UserHelper.loginOut();
				// The settings screen closes after UserHelper.loginOut has run.
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
}
