/*
 * Shows a doctor's profile. onCreate reads the DoctorId extra. A background thread then posts that
 * id and the user id to the server, and the main-thread handler fills the avatar, phone, name and
 * age views from the reply. The thread and the handler share dataList and the static toastStr, and
 * each is written before the message that reads it is sent. Tapping the avatar opens the full
 * picture; the consult button starts a RongIM private chat with docPhone as the target id, or
 * opens login if no one is signed in.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.myworklib.photoview.ImageDialogShow;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_DoctorInformation extends Activity_Base implements View.OnClickListener {
	private final int HANDLER_SHOW_TOAST = 0x01;
	private final int HANDLER_GETDATA_SUCCESS = 0x02;
	/**
	 * Static, so all instances share it; the worker thread stores the text before sending
	 * HANDLER_SHOW_TOAST, and the handler reads it on the main thread.
	 */
	private static String toastStr = "";

	private Context context;

	private CircleImageView iv_edit_face;
	private TextView tv_edit_phone;
	private TextView tv_edit_username;
	private TextView tv_edit_age;

	// data
	private JSONObject dataList = null;
	private String picture = "";
	private String DoctorId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_information);

		// Views must be looked up before any handler message calls setTextView, and DoctorId must
		// be read before loadHttpData builds its request body.
		getViewId();
		getPreviousParameter();
		init();
		loadHttpData();
		addListener();
	}

	private void addListener() {
		findViewById(R.id.btn_consultant).setOnClickListener(this);
		iv_edit_face.setOnClickListener(this);
	}

	private void getViewId() {
		iv_edit_face = (CircleImageView) this.findViewById(R.id.iv_edit_face);
		tv_edit_phone = (TextView) this.findViewById(R.id.tv_edit_phone);
		tv_edit_username = (TextView) this.findViewById(R.id.tv_edit_username);
		tv_edit_age = (TextView) this.findViewById(R.id.tv_edit_age);
	}

	private void init() {
		context = this;
		titletext.setText("医生信息");
	}

	private void getPreviousParameter() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			DoctorId = bundle.getString("DoctorId");
		}
	}

	private void setTextView() {
		JSONObject jo = dataList.optJSONObject("doctor");
		String name = jo.optString("name");
		docPhone = jo.optString("docPhone");
		String subject = jo.optString("subject");
		picture = jo.optString("picture");
		String synopsis = jo.optString("synopsis");
		String age = jo.optString("age");
		if (picture.length() > 0) {
			Glide.with(context).load("https://clinic.example/server/" + picture).into(iv_edit_face);
		} else {
			iv_edit_face.setImageResource(R.drawable.logo);
		}
		// Values of five characters or fewer clear the field, e.g. "12345" shows nothing while an
		// eleven-digit number is shown as is.
		if (docPhone.length() > 5) {
			tv_edit_phone.setText(docPhone);
		} else {
			tv_edit_phone.setText("");
		}
		tv_edit_age.setText(age);
		tv_edit_username.setText(name);
	}

	private void loadHttpData() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// With DoctorId "7" and userId "42" the body is "doctorId=7&userId=42".
					String result = NetDataLayer.get_Http_Post("https://clinic.example/server/android/doctor/getDoctorInfo",
							"doctorId=" + DoctorId + "&userId=" + UserHelper.userId);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// On success the data field holds JSON text that is parsed again into
						// dataList; otherwise the same field holds the message to toast.
						if (jsonObject.optBoolean("success")) {
							dataList = new JSONObject(jsonObject.optString("data"));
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
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit_face:
			if (picture.length() > 0) {
				ImageDialogShow.startShow(this, "https://clinic.example/server/" + picture, R.drawable.logo);
			}
			break;
		case R.id.btn_consultant:
			if (UserHelper.userId.isEmpty()) {
				IntentDispose.startActivity(context, Activity_Login.class, null);
			} else {
				// docPhone stays empty until setTextView has run, so before the data arrives the
				// chat target id is the empty string.
				String targetId = docPhone;
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(this, targetId, "咨询窗口");
				}
			}
			break;
		}
	}
	String docPhone="";
}
