package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONObject;

/**
 * 添加/编辑收货地址
 */
public class Activity_Add_Receiving_Address extends Activity_Base {
	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_SAVE_SUCCESS = 2;

	private Context context;
	private EditText et_real_name, et_phone, et_address, et_detailed_address;
	private Button sure_btn;
	private String address_id = "";
	private String toastStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_receiving_address);
		getViewId();
		init();
		sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
	}

	private void getViewId() {
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_detailed_address = (EditText) findViewById(R.id.et_detailed_address);
		sure_btn = (Button) findViewById(R.id.sure_btn);
	}

	private void init() {
		context = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getBoolean("isEdit")) {
			titletext.setText("编辑收货地址");
			et_real_name.setText(bundle.getString("realName"));
			et_phone.setText(bundle.getString("phone"));
			et_address.setText(bundle.getString("address"));
			et_detailed_address.setText(bundle.getString("detailedAddress"));
			address_id = bundle.getString("address_id");
		} else {
			titletext.setText("添加收货地址");
		}
	}

	private void saveAddress() {
		final String realName = et_real_name.getText().toString().trim();
		final String phone = et_phone.getText().toString().trim();
		final String address = et_address.getText().toString().trim();
		final String detailedAddress = et_detailed_address.getText().toString().trim();
		if (realName.isEmpty() || phone.isEmpty() || address.isEmpty() || detailedAddress.isEmpty()) {
			UserHelper.showToast(context, "请填写完整的收货信息");
			return;
		}
		if (!UserHelper.isMobilePhone(phone)) {
			UserHelper.showToast(context, "请输入11位正确的手机号码!");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = "userId=" + UserHelper.userId + "&realName=" + realName + "&phone=" + phone
						+ "&address=" + address + "&detailedAddress=" + detailedAddress;
				if (!address_id.isEmpty()) {
					data += "&address_id=" + address_id;
				}
				try {
					JSONObject jo = new JSONObject(NetDataLayer.get_Http_Post("https://api.example/app/android/address/saveAddress", data));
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
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	};
}
