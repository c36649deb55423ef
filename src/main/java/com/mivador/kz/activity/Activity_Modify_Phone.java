/*
 * Binds or changes the account phone number using an SMS code. When the tap is not ignored by
 * clickInterval, get-code checks the number and, if no countdown is running, calls smsCode, which
 * starts a 30-second countdown and requests the SMS on a worker thread. On success, handler runs
 * the countdown, remembers the number in temUsername and, in binding mode, fetches a token into
 * userToken. Confirm posts the number, user id, token and code only if the field still matches
 * temUsername. On success handler saves and persists the number, connects in binding mode, and
 * finishes.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.helper.AppHelper;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.rong.RongCloudUtils;
import com.mivador.kz.view.KZProgressDialog;

import org.json.JSONObject;

/**
 * 修改手机号码
 */
public class Activity_Modify_Phone extends Activity_Base  {
	
	/**
	 * Codes for handler; HANDLER_OPEN_KEYBOARD is received but does nothing.
	 */
	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_TIME_DELETE = 2;
	private final int HANDLER_DIALOG_DISMISS = 5;
	private final int HANDLER_SEND_SMS_SUCCESS = 6;
	private final int HANDLER_OPEN_KEYBOARD = 14;
	private final int HANDLER_UPDATE_SUCCESS = 15;
	
	private Context context;
	private TextView get_smscode_tv;
	private EditText user_phone_et;
	private EditText et_ssm_passwprd;
	Button sure_btn;
	
	KZProgressDialog loadingDialog = null;
	
	String toastStr = "";
	String usernameStr = "";
	String passwordStr = "";
	String userToken = "";
	/**
	 * True when the account has no phone yet; it decides whether a token is fetched after the SMS
	 * and whether connect runs after the update.
	 */
	private boolean isBinding = false;

	/**
	 * Number that last got an SMS successfully. If the field is edited afterwards, updatePhone
	 * refuses to submit until a new code is requested.
	 */
	private String temUsername = "";
	
	View fView;
	
	/**
	 * Seconds left before another code can be requested; any value above 0 blocks smsCode, and
	 * failures reset it to 0 so the user can retry at once.
	 */
	int timeDelete = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		
		getViewId();
		init();
		addListener();
	}


	private void addListener() {

		get_smscode_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				// Taps that clickInterval(1000) reports as too soon are ignored.
				if (AppHelper.clickInterval(1000)) {
					return;
				}

				usernameStr = user_phone_et.getText().toString();

				
				if (UserHelper.isMobilePhone(usernameStr)) {
					// Also blocks a second request while the first is in flight, because smsCode
					// sets the countdown before its thread starts.
					if (timeDelete <= 0) {
						smsCode();
					}
				} else {
					Toast.makeText(context, "请输入11位正确的手机号码!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		
		sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePhone();
			}
		});
	}



	private void updatePhone() {
		usernameStr = user_phone_et.getText().toString();
		passwordStr = et_ssm_passwprd.getText().toString().trim();

		if (usernameStr.length() <= 0 || passwordStr.length() <= 0) {
			UserHelper.showToast(context, "请输入账号或者验证码!");
		} else {
			loadingDialog = new KZProgressDialog(context); // 进度条对话框
			loadingDialog.show(); // 显示进度条对话框


			// A number that differs from the one the code was sent to gets a code-error toast, and
			// the dialog closes after 1 second without any server call.
			if (temUsername.equals(usernameStr)) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						// Only the code is URI-encoded. userToken stays empty unless the
						// binding-mode token fetch returned code "200".
						String result = NetDataLayer.get_Http_Post("https://www.shop.example/ServiceSSM/android/user/updatePhone", "Phone=" + usernameStr + "&UserID="
								+ UserHelper.userId + "&userToken="
								+ userToken + "&code=" + Uri.encode(passwordStr));

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							
							if (jsonObject.optBoolean("success")) {
								toastStr = jsonObject.optString("data");
								handler.sendEmptyMessage(HANDLER_UPDATE_SUCCESS);
							} else {
								toastStr = jsonObject.optString("data");
							}
							
						} catch (Exception e) {
							toastStr = "服务器出错";
							e.printStackTrace();
						}
						
						// Sent on every path through the thread, so the toast and dismissal always
						// follow; after UPDATE_SUCCESS the activity is already finishing.
						handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
					}
				}).start();

			} else {
				toastStr = "验证码输入错误";
				handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
				handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, 1000);
			}

		}
		// Hides the keyboard on every path, including the empty-field case.
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		if (focusView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusView
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	private void getViewId() {
		get_smscode_tv = (TextView) findViewById(R.id.get_smscode_tv);
		user_phone_et = (EditText) findViewById(R.id.user_phone_et);
		et_ssm_passwprd = (EditText) findViewById(R.id.et_ssm_passwprd);
		sure_btn = (Button) findViewById(R.id.sure_btn);
	}

	private void init() {
		context = this;

		
		// A stored literal "null" string is treated the same as having no phone.
		if (UserHelper.telephone.length() > 0 && !UserHelper.telephone.equals("null")) {
			titletext.setText("更换手机号");
			isBinding = false;
		} else {
			titletext.setText("绑定手机号");
			isBinding = true;
		}
	}


	private void smsCode() {
		// Set before the thread starts so a quick second tap cannot launch another request.
		timeDelete = 30;

		loadingDialog = new KZProgressDialog(context); // 进度条对话框
		loadingDialog.show(); // 显示进度条对话框

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					String result = NetDataLayer.http_sendsmscode(usernameStr);

					JSONObject jsonObject;

					jsonObject = new JSONObject(result);

					boolean success = jsonObject.optBoolean("success");
					if (success) {
						toastStr = "短信发送成功，请注意查收！";
						handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						// Starts the countdown: the first tick shows 30 and sets it to 29, and
						// after 30 ticks, about 30 seconds later, the label switches back to the
						// retry text.
						handler.sendEmptyMessage(HANDLER_TIME_DELETE);
						handler.sendEmptyMessage(HANDLER_SEND_SMS_SUCCESS);
						handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
					} else {
						toastStr = "短信发送失败";
						handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						// 发送失败时允许重新获取
						timeDelete = 0;
						handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
					}

				} catch (Exception e) {
					// An exception shows no toast; it only closes the dialog and resets the
					// countdown.
					e.printStackTrace();
					timeDelete = 0;
					handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
				}

			}
		}).start();
	}


	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_TOAST:
					Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
					break;

				case HANDLER_DIALOG_DISMISS:
					try {
						// The check stops a repeated or delayed dismiss message from acting on a
						// dialog that is already closed.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_TIME_DELETE:
					if (timeDelete <= 0) {
						get_smscode_tv.setText("重新获取");
					} else {
						get_smscode_tv.setText(timeDelete + "秒后重新获取");
						timeDelete--;
						handler.sendEmptyMessageDelayed(HANDLER_TIME_DELETE, 1000);
					}
					break;
				case HANDLER_SEND_SMS_SUCCESS:
					if (isBinding) {
						// 绑定手机号需要重新连接融云服务器
						new Thread(new Runnable() { // 子线程
							@Override
							public void run() {
								String response = NetDataLayer.getRongCloudToken(usernameStr);
								JSONObject tokenJO;
								try {
									tokenJO = new JSONObject(response);
									// userToken changes only when the response code is "200".
									if (tokenJO.optString("code").equals("200")) {
										userToken = tokenJO.optString("token");
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).start();
					}

					handler.sendEmptyMessageDelayed(HANDLER_OPEN_KEYBOARD, 100);
					// Records the number the code was sent to; updatePhone compares the field
					// against it.
					temUsername = usernameStr;
					break;

				case HANDLER_OPEN_KEYBOARD:

					break;
				
				case HANDLER_UPDATE_SUCCESS:
					UserHelper.telephone = usernameStr;
					// Persisted through App.sp as well as kept in UserHelper.telephone.
					App.sp.putString("telephone", UserHelper.telephone);

					if (isBinding) {

						// Binding mode connects with the token fetched after the SMS step.
						RongCloudUtils.connect(userToken, Activity_Modify_Phone.this);
					}

					finish();

					break;
			}
		};
	};
}
