/*
 * Shows another user's profile, fetched from the server for the userId passed in the launching
 * Intent, and offers a button to start a private chat with that user. onCreate reads the extras,
 * binds the views, then init starts a background thread that posts the userId, keeps the parsed
 * "data" object in dataJson and signals the main-thread Handler, which calls setTextView to fill
 * the views. setTextView also stores image, userName and phone in fields that the chat button
 * reads later, so until a load succeeds those fields hold their empty defaults. On failure the
 * worker thread writes a message into toastStr before sending the toast message.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

public class Activity_OtherUser extends Activity_Base {
    private Context context;
    private CircleImageView iv_edit_face;
    private TextView tv_edit_username,tv_edit_phone,tv_edit_sex,tv_edit_birthday_date,tv_edit_address;

    private ImageView iv_edit_sex;
    private Button btn_consultant;
    /**
     * Message codes shared by the worker thread and the Handler; each value picks one branch in
     * handleMessage.
     */
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GET_SUCCESS = 2;
    String toastStr = "" ,image = "",userName = "", userId = "",phone = "";
    JSONObject dataJson;
    /**
     * Created while the activity is constructed on the main thread, so the Handler is bound to
     * that thread's Looper and its callbacks may touch views.
     */
    private Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context, toastStr);
                    break;
                case HANDLER_GET_SUCCESS:
                    setTextView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user);
        // Must run before init, because loadHttpUserInfo reads userId.
        getPreviousParameter();
        getViewId();
        init();
        addListener();
    }

    private void addListener() {
        btn_consultant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发起聊天的操作
                if(UserHelper.userId.isEmpty()){
                    // An empty logged-in id means no session, so the user is sent to the login
                    // screen instead of the chat.
                    IntentDispose.startActivity(context, Activity_Login.class, null);
                }
                else {
                    if (RongIM.getInstance() != null) {
                        // The profile's phone serves as the chat target id, and the name and
                        // avatar are pushed into the chat cache first so the conversation shows
                        // them.
                        UserInfo userInfo = new UserInfo(phone, userName, Uri.parse(image));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        RongIM.getInstance().startPrivateChat(Activity_OtherUser.this, phone,userName);
                    }
                }
            }
        });
    }

    private void getViewId() {
        iv_edit_face = (CircleImageView) findViewById(R.id.iv_edit_face);
        tv_edit_username = (TextView) findViewById(R.id.tv_edit_username);
        tv_edit_phone = (TextView) findViewById(R.id.tv_edit_phone);
        tv_edit_sex = (TextView) findViewById(R.id.tv_edit_sex);
        tv_edit_birthday_date = (TextView) findViewById(R.id.tv_edit_birthday_date);
        tv_edit_address = (TextView) findViewById(R.id.tv_edit_address);
        btn_consultant = (Button) findViewById(R.id.btn_consultant);
        iv_edit_sex = (ImageView) findViewById(R.id.iv_edit_sex);
    }

    private void init() {
        context =  this;
        dataJson = new JSONObject();
        loadHttpUserInfo();
    }

    //联网获取个人用户信息
    private void loadHttpUserInfo(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network work stays off the main thread; the userId is sent as a form field in
                // the POST body.
                String result = NetDataLayer.get_Http_Post("https://www.app-server.example/KuaiZhenSSM/android/user/getUserInfData","userId=" + userId);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")){
                        dataJson= jsonObject.optJSONObject("data");

                        handler.sendEmptyMessage(HANDLER_GET_SUCCESS);
                    }
                    else {

                        // Reached when "success" is false or missing, since optBoolean defaults to
                        // false.
                        toastStr = "加载失败";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a reply that is not valid JSON, ends here with a
                    // "server error" toast.
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }
        }).start();
    }

    //获取上个界面传递过来的参数
    private void getPreviousParameter() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            // If the key is absent, getString returns null, replacing the empty default.
            userId = bundle.getString("userId");
        }
    }
    private void setTextView(){
         image = dataJson.optString("image");
         userName = dataJson.optString("userName");
         phone = dataJson.optString("phone");
        String userSex = dataJson.optString("sex");
        String birthdayDate = dataJson.optString("birthDay");
        String address = dataJson.optString("address");

        //图像
        if(!image.isEmpty()){
            Glide.with(context).load(image).error(R.drawable.logo).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv_edit_face);
        }else {
            iv_edit_face.setImageResource(R.drawable.logo);
        }
        //用户名称
        if(!userName.isEmpty()){
            tv_edit_username.setText(userName);
        }

        // A JSON null read with optString comes back as the text "null", so that text is treated
        // the same as an empty phone.
        if(!phone.isEmpty()&&!phone.equals("null")){
            tv_edit_phone.setText(phone);
        }
        // 电话
        else {
            tv_edit_phone.setText("未绑定手机号");
        }

        //性别处理
        if(userSex.equals("0")){
            tv_edit_sex.setText("男");
            iv_edit_sex.setImageResource(R.mipmap.sex_man);
        }else {
            tv_edit_sex.setText("女");
            iv_edit_sex.setImageResource(R.mipmap.sex_women);
        }

        //出生日期
        if(!birthdayDate.isEmpty()){
            tv_edit_birthday_date.setText(birthdayDate);
        }else {
            // Cleared explicitly so the view never keeps text from earlier.
            tv_edit_birthday_date.setText("");
        }


        // 查看自己的资料时隐藏咨询按钮
        if(userId.equals(UserHelper.userId)){
            btn_consultant.setVisibility(View.GONE);
            titletext.setText("个人资料");
        }
        else {
            btn_consultant.setVisibility(View.VISIBLE );
            titletext.setText("用户资料");
        }

        //居住地址
        if (!address.isEmpty()&&!address.equals("null")){
            tv_edit_address.setText(address);
        }else {
            tv_edit_address.setText("");
        }
    }
}
