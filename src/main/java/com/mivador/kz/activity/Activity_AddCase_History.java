package com.mivador.kz.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.mivador.kz.R;
import com.mivador.kz.fragment.myfragment.CaseFragment;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONObject;

/**
 * 添加病历: a title and a description, saved for the user.
 */
public class Activity_AddCase_History extends Activity_Base {
	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_SAVE_SUCCESS = 2;

	private Context context;
	private EditText et_title, et_content;
	private String toastStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_case_history);
		context = this;
		titletext.setText("添加病历");
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCase();
			}
		});
	}

	private void saveCase() {
		final String title = et_title.getText().toString().trim();
		final String content = et_content.getText().toString().trim();
		if (title.isEmpty() || content.isEmpty()) {
			UserHelper.showToast(context, "请填写病历标题和内容");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jo = new JSONObject(NetDataLayer.get_Http_Post("https://www.app-server.example/KuaiZhenSSM/android/case/addCase",
							"userId=" + UserHelper.userId + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(content)));
					if (jo.optBoolean("success")) {
						handler.sendEmptyMessage(HANDLER_SAVE_SUCCESS);
						return;
					}
					toastStr = jo.optString("data");
				} catch (Exception e) {
					toastStr = "服务器错误";
					e.printStackTrace();
				}
				handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_TOAST:
					UserHelper.showToast(context, toastStr);
					break;
				case HANDLER_SAVE_SUCCESS:
					if (CaseFragment.instance != null) {
						CaseFragment.instance.loadData();
					}
					finish();
					break;
			}
		}
	};
}
