/*
 * Drives a password-reset screen in which the user requests an SMS code for a phone number, then
 * submits the code with a new password twice. Both network calls run on worker threads that never
 * touch views: they set the shared fields toastStr and timeDelete and post message codes to
 * handler. handler runs on the thread that built the activity, and there it shows toasts,
 * dismisses the loading dialog, ticks the 30-second resend countdown and finishes the activity. A
 * reset request is sent only for the phone number stored when an SMS send succeeded, so smsCode
 * must succeed before submit can reach the server.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivador.kz.R;
import com.mivador.kz.helper.AppHelper;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.view.KZProgressDialog;

import org.json.JSONObject;

public class Activity_Retrieve_Password extends Activity_Base {
	/**
	 * Message codes dispatched in handleMessage; they only need to be distinct from each other.
	 */
	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_TIME_DELETE = 2;
	private final int HANDLER_DIALOG_DISMISS = 5;
	private final int HANDLER_SEND_SMS_SUCCESS = 6;
	private final int HANDLER_OPEN_KEYBOARD = 14;
	private final int HANDLER_UPDATE_SUCCESS = 15;

	Button sure_btn;
	/**
	 * Written by worker threads before they post HANDLER_SHOW_TOAST, because the handler reads it
	 * when it shows the toast.
	 */
	String toastStr = "";
	String usernameStr = "";
	String passwordStr = "";
	String newPassword = "";
	String confirmPassword = "";
	private TextView get_smscode_tv;
	private EditText user_phone_et;
	private EditText et_ssm_passwprd;
	private EditText et_newpassword;
	private EditText et_confirm_password;
	private Context context;
	/**
	 * Phone number whose SMS send last succeeded. It stays empty until then, and submit rejects an
	 * empty phone, so no reset can match before a code was sent.
	 */
	private String temUsername = "";
	/**
	 * Seconds left before another SMS may be requested; any value above zero blocks the code
	 * button.
	 */
	int timeDelete = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		getViewId();
		init();
		addListener();
	}

	private void addListener() {
		get_smscode_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click goes ahead only when AppHelper.clickInterval(1000) returns false.
				if (!AppHelper.clickInterval(1000)) {
					usernameStr = user_phone_et.getText().toString();
					if (UserHelper.isMobilePhone(usernameStr)) {
						// While a countdown is running the tap is ignored without any message.
						if (timeDelete <= 0) {
							smsCode();
						}
					} else {
						Toast.makeText(context, "请输入11位正确的手机号码!",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		});

		sure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	KZProgressDialog loadingDialog = null;

	private void getViewId() {

		get_smscode_tv = (TextView) findViewById(R.id.get_smscode_tv);
		user_phone_et = (EditText) findViewById(R.id.user_phone_et);
		et_ssm_passwprd = (EditText) findViewById(R.id.et_ssm_passwprd);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		sure_btn = (Button) findViewById(R.id.sure_btn);
	}

	private void init() {
		context = this;
		titletext.setText("找回密码");
	}

	private void submit() {
		usernameStr = user_phone_et.getText().toString().trim();
		passwordStr = et_ssm_passwprd.getText().toString().trim();
		newPassword = et_newpassword.getText().toString().trim();
		confirmPassword = et_confirm_password.getText().toString().trim();

		// Fields are checked top to bottom and only the first empty one gets a red hint. For
		// example, a filled phone with an empty code marks only the code field.
		if (usernameStr.isEmpty()) {
			showInputTip(user_phone_et, "请输入手机号码");
		} else if (passwordStr.isEmpty()) {
			showInputTip(et_ssm_passwprd, "请输入验证码");
		} else if (newPassword.isEmpty()) {
			showInputTip(et_newpassword, "请输入新密码");
		} else if (confirmPassword.isEmpty()) {
			showInputTip(et_confirm_password, "请输入确认密码");
		} else if (newPassword.equals(confirmPassword)) {
			updatePassword();
		} else {
			UserHelper.showToast(context, "两次输入的密码不一致");
		}

	}

	private void updatePassword() {
		loadingDialog = new KZProgressDialog(context);
		loadingDialog.show();

		// Compares against the number recorded on SMS success. A different or never-verified
		// number gets an error toast without any request.
		if (temUsername.equals(usernameStr)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String server_url = "https://www.service.example/app/android/user/retrievePassword";

					// The password and the code go through Uri.encode so characters such as & or =
					// cannot split the form body.
					String postData = "phone=" + usernameStr + "&"
							+ "password=" + Uri.encode(newPassword) + "&code=" + Uri.encode(passwordStr);

					String result = NetDataLayer.get_Http_Post(server_url,
							postData);

					try {
						// A result that is not valid JSON ends in the catch, which sets a generic
						// server-error toast.
						JSONObject jsonObject = new JSONObject(result);
						boolean success = jsonObject.optBoolean("success");
						if (success) {
							toastStr = jsonObject.optString("data");
							// Posted before the toast and dismiss messages. The handler handles
							// them in order, so finish() is called first and the toast and dismiss
							// still run afterwards.
							handler.sendEmptyMessage(HANDLER_UPDATE_SUCCESS);
						} else {
							toastStr = jsonObject.optString("data");
						}
					} catch (Exception e) {
						toastStr = "服务器出错";
						e.printStackTrace();
					}

					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
					handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
				}
			}).start();

		} else {
			toastStr = "验证码输入错误";
			handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
			// The one-second delay keeps the dialog visible briefly so the error toast shows over
			// it.
			handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, 1000);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_TOAST:
				Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_TIME_DELETE:
				// Trace: smsCode sets 30, so the first tick shows 30 and stores 29. The tick that
				// shows 1 stores 0, and the next tick restores the resend label and stops
				// rescheduling.
				if (timeDelete <= 0) {
					get_smscode_tv.setText("重新获取");
				} else {
					get_smscode_tv.setText(timeDelete + "秒后重新获取");
					timeDelete--;
					handler.sendEmptyMessageDelayed(HANDLER_TIME_DELETE, 1000);
				}

				break;
			case HANDLER_DIALOG_DISMISS:
				try {
					// Guarded so a dialog that was never shown or is already closed is skipped;
					// any exception is swallowed.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HANDLER_SEND_SMS_SUCCESS:
				handler.sendEmptyMessageDelayed(HANDLER_OPEN_KEYBOARD, 100);
				// Ties the sent code to this phone number for the check in updatePassword.
				temUsername = usernameStr;
				break;
			case HANDLER_UPDATE_SUCCESS:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void showInputTip(EditText view, String hint) {
		Spannable span = new SpannableString(hint);

		// The red span covers the whole hint text.
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体颜色

		view.setHint(span);
		view.setFocusable(true);
		// 切换软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles the keyboard, so it can hide a keyboard that is already open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void smsCode() {
		// Set before the thread starts so that taps made while the request is in flight fail the
		// timeDelete check.
		timeDelete = 30;

		loadingDialog = new KZProgressDialog(context);
		loadingDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = NetDataLayer.http_sendsmscode(usernameStr);
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.optBoolean("success");
					if (success) {
						toastStr = "短信发送成功，请注意查收！";
						// Starts the countdown before the number is recorded and the dialog is
						// dismissed.
						handler.sendEmptyMessage(HANDLER_TIME_DELETE);
						handler.sendEmptyMessage(HANDLER_SEND_SMS_SUCCESS);
						handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
					} else {
						timeDelete = 0;
						toastStr = "短信发送失败";
						handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
					}
				} catch (Exception e) {
					// Resetting to zero lets the user retry at once. This path shows no toast,
					// only dismisses the dialog.
					timeDelete = 0;
					handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
					e.printStackTrace();
				}
			}
		}).start();

	}
}
