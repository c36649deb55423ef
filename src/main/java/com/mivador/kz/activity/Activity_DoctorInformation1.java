/*
 * Shows a doctor's profile with follow, share and consult actions. onCreate reads the DoctorId
 * extra, and loadHttpData fetches the doctor record on a worker thread; the main-thread handler
 * then fills the header images, name, sex icon, subject, synopsis and follow state. A follow tap
 * posts an add or cancel request with the user's adjusted follow count. On success the handler
 * reloads the profile, so isFollow and its views come from the server again. Worker threads hand
 * results over through dataJO and the static toastStr, always set before the message that reads
 * them.
 */
package com.mivador.kz.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.share.library.util.ShareSDKUtils;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.view.KZProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_DoctorInformation1 extends Activity {
	private final int HANDLER_SHOW_TOAST = 0x01;
	private final int HANDLER_GETDATA_SUCCESS = 0x02;
	private final int HANDLER_FOLLOW_SUCCESS = 0x03;
	private final int HANDLER_DIALOG_DISMISS = 0x05;

	private static String toastStr = "";
	private Context context;

	private RelativeLayout rl_back;
	private RelativeLayout rl_share;
	private ImageView iv_edit_face1;

	private ImageView iv_sex;
	private CircleImageView iv_edit_face;
	private TextView tv_edit_username;
	private TextView tv_subject;
	private TextView tv_synopsis;

	private ImageView iv_follow;
	private TextView tv_is_follow;
	private Button btn_consultant;
	private RelativeLayout rl_follow;

	// data
	private JSONObject dataJO = null;
	/**
	 * Created anew for each follow request and dismissed through HANDLER_DIALOG_DISMISS.
	 */
	KZProgressDialog loadingDialog = null;
	private int follownum = 0;
	private String DoctorId = "";
	private String picture = "";
	private String docPhone = "";
	String name = "";

	/**
	 * Set only by setTextView from the server's isFollow field; it decides both the control's look
	 * and the flag sent with a follow request.
	 */
	private boolean isFollow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UserHelper.setWindowStatusBarColor(this, R.color.app_transparent_color);

		setContentView(R.layout.activity_doctor_information1);

		getViewId();
		getPreviousParameter();
		init();
		loadHttpData();
		addListener();
	}

	private void addListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_consultant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat target id is the doctor's docPhone, which is empty until the profile
				// has loaded.
				if (!UserHelper.userId.isEmpty()) {
					final String targetId = docPhone;
					if (RongIM.getInstance() != null) {
						// Registers a provider that answers only for the doctor's id, supplying
						// the doctor's name and picture URL; for any other id it returns null.
						RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
							@Override
							public UserInfo getUserInfo(String arg0) {
								if (!targetId.equals(arg0)) {
									return null;
								}
								UserInfo userInfo = new UserInfo(targetId, name,
										Uri.parse("https://clinic.example/server/" + picture));
								return userInfo;
							}
						}, true);
						RongIM.getInstance().startPrivateChat(Activity_DoctorInformation1.this, targetId, "咨询窗口");
					}
				} else {
					IntentDispose.startActivity(context, Activity_Login.class);
				}
			}
		});
		rl_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareSDKUtils.showShareDialog((Activity) context, "标题", "内容");
			}
		});
		rl_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserHelper.userId.isEmpty()) {
					// Starts from the global count and steps it once, e.g. with followNum 3 a
					// cancel sends 2 and a follow sends 4; the global value itself changes only
					// after the server accepts.
					follownum = UserHelper.followNum;
					if (isFollow) {
						addOrCancelFollow(--follownum);
					} else {
						addOrCancelFollow(++follownum);
					}
				} else {
					IntentDispose.startActivity(context, Activity_Login.class);
				}
			}
		});
	}

	private void init() {
		context = this;
	}

	private void getViewId() {
		rl_back = (RelativeLayout) this.findViewById(R.id.rl_back);
		rl_share = (RelativeLayout) this.findViewById(R.id.rl_share);
		iv_edit_face1 = (ImageView) this.findViewById(R.id.iv_edit_face1);
		iv_follow = (ImageView) this.findViewById(R.id.iv_follow);

		iv_sex = (ImageView) this.findViewById(R.id.iv_sex);
		iv_edit_face = (CircleImageView) this.findViewById(R.id.iv_edit_face);
		tv_edit_username = (TextView) this.findViewById(R.id.tv_edit_username);
		tv_subject = (TextView) this.findViewById(R.id.tv_subject);
		tv_synopsis = (TextView) this.findViewById(R.id.tv_synopsis);
		tv_is_follow = (TextView) this.findViewById(R.id.tv_is_follow);
		btn_consultant = (Button) this.findViewById(R.id.btn_consultant);
		rl_follow = (RelativeLayout) this.findViewById(R.id.rl_follow);

	}

	private void getPreviousParameter() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			DoctorId = bundle.getString("DoctorId");
		}
	}

	private void setTextView() {
		JSONObject jo = dataJO.optJSONObject("doctor");
		name = jo.optString("name");
		docPhone = jo.optString("docPhone");
		String subject = jo.optString("subject");
		picture = jo.optString("picture");
		String synopsis = jo.optString("synopsis");
		String age = jo.optString("age");
		String docSex = jo.optString("docSex");
		// isFollow sits at the top level of data, beside the doctor object, not inside it.
		isFollow = dataJO.optBoolean("isFollow");
		if (picture.length() > 0) {
			Glide.with(context).load("https://clinic.example/server/" + picture).into(iv_edit_face);
			Glide.with(context).load("https://clinic.example/server/" + picture).into(iv_edit_face1);
		} else {
			iv_edit_face.setImageResource(R.drawable.logo);
			iv_edit_face1.setImageResource(R.drawable.logo);
		}

		// An empty subject or synopsis leaves the layout's existing text in place.
		if (!subject.isEmpty()) {
			tv_subject.setText(subject);
		}
		if (!synopsis.isEmpty()) {
			tv_synopsis.setText(synopsis);
		}
		tv_edit_username.setText(name);
		// Only "0" selects the male icon; any other value, including a missing field read as
		// empty, shows the female one.
		if (docSex.equals("0")) {
			iv_sex.setImageResource(R.mipmap.sex_man);
		} else {
			iv_sex.setImageResource(R.mipmap.sex_women);
		}
		// When already following, the control offers to cancel; when not following, it offers to
		// follow.
		if (isFollow) {
			tv_is_follow.setText("取消关注");
			tv_is_follow.setTextColor(getResources().getColor(R.color.version2));
			iv_follow.setImageResource(R.mipmap.cancel_follow);
		} else {
			tv_is_follow.setText("关注");
			tv_is_follow.setTextColor(getResources().getColor(R.color.follow));
			iv_follow.setImageResource(R.mipmap.add_follow);
		}
	}

	private void loadHttpData() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = NetDataLayer.get_Http_Post("https://clinic.example/server/android/doctor/getDoctorInfo",
							"doctorId=" + DoctorId + "&userId=" + UserHelper.userId);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.optBoolean("success")) {
							dataJO = new JSONObject(jsonObject.optString("data"));
							handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
						} else {
							toastStr = jsonObject.optString("data");
							handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toastStr = "服务器出错";
						handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_TOAST:
				UserHelper.showToast(context, toastStr);
				break;
			case HANDLER_GETDATA_SUCCESS:
				// Skips binding views if the activity was destroyed while the request was running.
				if (!isDestroyed()) {
					setTextView();
				}
				break;
			// Reloads the profile so the follow state shown matches the server after a change.
			case HANDLER_FOLLOW_SUCCESS:
				loadHttpData();
				break;
			case HANDLER_DIALOG_DISMISS:
				try {
					// The dialog is null before the first follow request, so it is checked before
					// dismissing.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * followNum is the count to store after the change; the flag sent is !isFollow, so it is true
	 * when not currently following and false when following.
	 */
	private void addOrCancelFollow(final Integer followNum) {
		loadingDialog = new KZProgressDialog(context);
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = NetDataLayer.get_Http_Post("https://clinic.example/server/android/user/addOrCancelFollow",
							"doctorId=" + DoctorId + "&UserID=" + UserHelper.userId + "&followNum=" + followNum
									+ "&flag=" + !isFollow);
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("success")) {
						toastStr = jsonObject.optString("data");
						// Messages run in send order on the main thread: the dialog closes, the
						// profile reloads, and the toast sent at the end of run shows the server's
						// message.
						handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
						handler.sendEmptyMessage(HANDLER_FOLLOW_SUCCESS);
						// The new count is kept in UserHelper and written to App.sp under
						// "followNum" only on success, so the next tap steps from it.
						UserHelper.followNum = followNum;
						com.mivador.kz.App.sp.putInt("followNum", UserHelper.followNum);
					} else {
						toastStr = "关注失败";
						handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					toastStr = "服务器出错";
					handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
				}
				// Sent on every path, so each request ends with a toast of whichever text its
				// branch stored.
				handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
			}
		}).start();
	}
}
