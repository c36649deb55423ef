/*
 * Lets the user set a new password, optionally checking the current one first, and sends it to the
 * server. The "isUpdate" extra decides whether the original-password row is shown and whether its
 * entry must match UserHelper.PassWord. Once both new entries are non-empty and equal,
 * updatePassword posts the value on a background thread. On success the new password is stored in
 * UserHelper and App.sp, and the Handler shows the server's message and then closes the activity.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONObject;

public class Activity_Password_Reset extends Activity_Base {
    private RelativeLayout rl_original_password;
    private Context context;
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_SET_SUCCESS = 2;
    private String toastStr = "";
    private EditText et_original_password,et_newpassword,et_confirm_password;
    private Button sure_btn;
    String originalPassword = "";
    String newPassword = "";
    String confirmPassword = "";
    /**
     * Defaults to false, so without the extra the screen only asks for a new password.
     */
    private boolean isUpdate = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context, toastStr);
                    break;
                case HANDLER_SET_SUCCESS:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        getViewId();
        // Runs before init, because init reads isUpdate to show or hide the original-password row.
        getPreviousParameter();
        init();
        addListener();
    }

    private void addListener() {
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old password is checked only in update mode, against the copy held in
                // UserHelper.
                if(isUpdate){
                    originalPassword = et_original_password.getText().toString().trim();
                    if (originalPassword.isEmpty()) {
                        UserHelper.showToast(context, "密码不能为空");
                        return;
                    }

                    if (!originalPassword.equals(UserHelper.PassWord)) {
                        UserHelper.showToast(context, "原密码输入错误");
                        return;
                    }
                }
                // Input is trimmed, so an entry of only spaces counts as empty and is rejected
                // below.
                newPassword = et_newpassword.getText().toString().trim();
                confirmPassword = et_confirm_password.getText().toString().trim();
                if (newPassword.isEmpty() || confirmPassword.isEmpty()) {
                    UserHelper.showToast(context, "密码不能为空");
                    return;
                }

                // For example, "abc1" and "abc1" start the update, while "abc1" and "abc2" only
                // show the mismatch toast.
                if (newPassword.equals(confirmPassword)) {
                    updatePassword();
                } else {
                    UserHelper.showToast(context, "两次输入的密码不一致");
                }
            }
        });
    }

    private void getViewId() {
        rl_original_password = (RelativeLayout) findViewById(R.id.rl_original_password);
        et_original_password = (EditText) findViewById(R.id.et_original_password);
        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        sure_btn = (Button) findViewById(R.id.sure_btn);

    }

    private void init() {
        context = this;
        titletext.setText("密码重置");
        if(isUpdate){
            rl_original_password.setVisibility(View.VISIBLE);
        }else {
            rl_original_password.setVisibility(View.GONE);
        }

    }
    //获取上个界面传递过来的参数
    private void getPreviousParameter(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            // getBoolean returns false when the key is missing.
            isUpdate = bundle.getBoolean("isUpdate");
         }

    }
    /*
    * 更新密码
    * */
    private void updatePassword(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uri.encode escapes characters such as '&' and '=' so the password cannot split
                // the form body into extra fields.
                String result = NetDataLayer.get_Http_Post("https://www.app-server.example/KuaiZhenSSM/android/user/updateUserData","PassWord=" + Uri.encode(confirmPassword) + "&UserID=" + UserHelper.userId);

                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.optBoolean("success")) {
                        // The new value is kept in memory and in App.sp so later old-password
                        // checks compare against it.
                        UserHelper.PassWord = confirmPassword;
                        App.sp.putString("PassWord", UserHelper.PassWord);
                        toastStr = jo.optString("data");
                        // Both messages go to the same queue in this order, so the toast is shown
                        // before finish closes the screen.
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_SET_SUCCESS);

                    } else {
                        // The server's "data" text is shown as the failure reason.
                        toastStr = jo.optString("data");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }

                } catch (Exception e) {
                    // Exceptions are only logged; the user gets no toast and the screen stays
                    // open.
                    e.printStackTrace();

                }
            }
        }).start();
    }
}
