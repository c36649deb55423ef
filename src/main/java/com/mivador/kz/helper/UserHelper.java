/*
 * Keeps the logged-in user's profile in static fields shared across the app and mirrors them into
 * App.sp so they survive restarts. initInf fills the fields from that cache, loginIn and wxLoginIn
 * fill them from a login reply and write them back, updateUser applies a refreshed profile, and
 * loginOut blanks both copies. getUserInfData fetches the profile with HttpUtil and reports
 * through the static handler to the single registered SetData listener. The remaining methods are
 * small phone-number, toast and status-bar helpers.
 */
package com.mivador.kz.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivador.kz.App;
import com.mivador.kz.utils.HttpCallbackListener;
import com.mivador.kz.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与用户有关的信息操作
 */

public class UserHelper {


    /**
     * Cleared in loginOut; nothing in this class assigns it a profile.
     */
    public static JSONObject userInfJO = null; //用户基本信息

    public static String userName = "";
    public static String PassWord = "";
    public static String telephone = "";
    public static String userSex = "";
    public static String birthdayDate = "";
    public static String token = "";
    public static String userId = "";
    public static String userFace = "";
    public static String email = "";

    public static String address = "";
    public static String description = "";

    public static int registerType = 0; //注册类型
    public static int followNum = 0; //关注
    public static int likeNum = 0; //点赞

    /**
     * What-codes sent from getUserInfData's callbacks to handler.
     */
    private static final int HANDLER_UPDATE_SUCCESS = 2;//获取数据完成
    private static final int HANDLER_UPDATE_FAIL = 3;//获取数据失败

    //从本地缓存初始化用户信息
    public static void initInf(Context context) {

        // Missing keys fall back to "" and 0, the same values loginOut writes, so a logged-out
        // state reads back with an empty userId.
        userId = App.sp.getString("userId", "");
        token = App.sp.getString("token", "");
        userFace = App.sp.getString("userFace", "");
        userName = App.sp.getString("userName", "");
        PassWord = App.sp.getString("PassWord", "");
        userSex = App.sp.getString("userSex", "");
        birthdayDate = App.sp.getString("birthdayDate", "");
        description = App.sp.getString("description", "");
        email = App.sp.getString("email", "");
        address = App.sp.getString("address", "");
        telephone = App.sp.getString("telephone", "");

        registerType = App.sp.getInt("registerType", 0);
        followNum = App.sp.getInt("followNum", 0);
        likeNum = App.sp.getInt("likeNum", 0);

    }

    public interface SetData {
        void setSuccess(boolean success);
    }

    /**
     * Only one listener is kept: a later call replaces it, and a reply to an earlier request
     * reaches whichever listener is set when it arrives.
     */
    private static SetData setData;

    // 异步获取用户信息基本数据，完成后通过 SetData 回调通知（成功 true，失败 false）；返回值恒为 false
    public static boolean getUserInfData(Context context, SetData listener) {

        setData = listener;

        // Requests the profile for the current static userId, which initInf or a login sets; the
        // value is appended to the query as is.
        HttpUtil.sendHttpRequest("https://www.app-server.example/KuaiZhenSSM/android/user/getUserInfData?userId=" + userId, new HttpCallbackListener() {

            @Override
            public void onFinish(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // data is a JSON string parsed a second time into the profile object.
                        JSONObject uso = new JSONObject(jsonObject.optString("data"));
                        updateUser(uso);
                        // Sent after updateUser, so the listener already sees the refreshed
                        // fields.
                        handler.sendEmptyMessage(HANDLER_UPDATE_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(HANDLER_UPDATE_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HANDLER_UPDATE_FAIL);
                }
            }

            @Override
            public void onError(Exception e) {
                // Every path through both callbacks sends exactly one message, so the listener is
                // told once per request.
                handler.sendEmptyMessage(HANDLER_UPDATE_FAIL);
            }
        });

        return false;
    }


    //更新用户信息
    public static void updateUser(JSONObject logindata) {
        // Server keys differ from the field names: image is the avatar, phone the telephone,
        // birthDay the birthday; missing keys become "".
        userName = logindata.optString("userName");
        userFace = logindata.optString("image");
        telephone = logindata.optString("phone");
        description = logindata.optString("description");
        email = logindata.optString("email", "");
        address = logindata.optString("address");
        userSex = logindata.optString("sex", "");
        birthdayDate = logindata.optString("birthDay", "");

        // Only these four are persisted; userName, description, email and address change in memory
        // only, so the next initInf restores their last stored values.
        App.sp.putString("userFace", userFace);
        App.sp.putString("telephone", telephone);
        App.sp.putString("userSex", userSex);
        App.sp.putString("birthdayDate", birthdayDate);
    }


    //注销
    public static void loginOut() {

        UserHelper.userId = "";
        UserHelper.token = "";
        UserHelper.userFace = "";
        UserHelper.userName = "";
        UserHelper.telephone = "";
        UserHelper.userSex = "";
        UserHelper.birthdayDate = "";
        UserHelper.PassWord = "";
        UserHelper.description = "";
        UserHelper.email = "";
        UserHelper.address = "";

        UserHelper.registerType = 0;
        UserHelper.followNum = 0;
        UserHelper.likeNum = 0;

        // accountName is cleared too, while previousUserFace is not touched and outlives the
        // logout.
        App.sp.putString("accountName", "");
        App.sp.putString("userId", UserHelper.userId);
        App.sp.putString("token", UserHelper.token);
        App.sp.putString("userFace", UserHelper.userFace);
        App.sp.putString("userName", UserHelper.userName);
        App.sp.putString("telephone", UserHelper.telephone);
        App.sp.putString("userSex", UserHelper.userSex);
        App.sp.putString("birthdayDate", UserHelper.birthdayDate);
        App.sp.putString("description", UserHelper.description);
        App.sp.putString("email", UserHelper.email);
        App.sp.putString("address", UserHelper.address);
        App.sp.putString("PassWord", UserHelper.PassWord);

        App.sp.putInt("registerType", UserHelper.registerType);
        App.sp.putInt("followNum", UserHelper.followNum);
        App.sp.putInt("likeNum", UserHelper.likeNum);

        userInfJO = null;
    }


    //登陆成功
    public static void loginIn(Context context, JSONObject logindata) {

        // Reply keys are userID, userToken, passWord and register_type; description and address
        // are not set here and keep their earlier values.
        UserHelper.userId = logindata.optString("userID");
        UserHelper.token = logindata.optString("userToken");
        UserHelper.userName = logindata.optString("userName");
        UserHelper.PassWord = logindata.optString("passWord");
        UserHelper.userFace = logindata.optString("image");
        UserHelper.telephone = logindata.optString("phone");
        UserHelper.email = logindata.optString("email");
        UserHelper.userSex = logindata.optString("sex", "");
        UserHelper.birthdayDate = logindata.optString("birthDay", "");

        UserHelper.registerType = logindata.optInt("register_type");
        UserHelper.followNum = logindata.optInt("followNum");
        UserHelper.likeNum = logindata.optInt("likeNum");

        App.sp.putString("userId", UserHelper.userId);
        App.sp.putString("token", UserHelper.token);
        App.sp.putString("userFace", UserHelper.userFace);
        // Stored apart from userFace so it remains after loginOut blanks userFace.
        App.sp.putString("previousUserFace", UserHelper.userFace);//保存为上一个用户的头像
        App.sp.putString("userName", UserHelper.userName);
        App.sp.putString("PassWord", UserHelper.PassWord);
        App.sp.putString("telephone", UserHelper.telephone);
        App.sp.putString("userSex", UserHelper.userSex);
        App.sp.putString("birthdayDate", UserHelper.birthdayDate);
        App.sp.putString("email", UserHelper.email);

        App.sp.putInt("registerType", UserHelper.registerType);
        App.sp.putInt("followNum", UserHelper.followNum);
        App.sp.putInt("likeNum", UserHelper.likeNum);
    }


    //微信登录成功
    public static void wxLoginIn(Context context, JSONObject logindata) {

        // This reply supplies the id from openid, the name from nickname and the avatar from
        // headimgurl.
        UserHelper.userId = logindata.optString("openid");
        UserHelper.token = logindata.optString("userToken");
        UserHelper.userName = logindata.optString("nickname");
        UserHelper.PassWord = logindata.optString("passWord");
        UserHelper.userFace = logindata.optString("headimgurl");
        UserHelper.telephone = logindata.optString("phone");
        UserHelper.email = logindata.optString("email");
        UserHelper.userSex = logindata.optString("sex", "");
        UserHelper.birthdayDate = logindata.optString("birthDay", "");

        // registerType, followNum and likeNum are neither set nor stored here, so they keep their
        // previous values.
        App.sp.putString("userId", UserHelper.userId);
        App.sp.putString("token", UserHelper.token);
        App.sp.putString("userFace", UserHelper.userFace);
        App.sp.putString("previousUserFace", UserHelper.userFace);//保存为上一个用户的头像
        App.sp.putString("userName", UserHelper.userName);
        App.sp.putString("PassWord", UserHelper.PassWord);
        App.sp.putString("telephone", UserHelper.telephone);
        App.sp.putString("userSex", UserHelper.userSex);
        App.sp.putString("birthdayDate", UserHelper.birthdayDate);
        App.sp.putString("email", UserHelper.email);
    }


    public static void clearAppData() {

    }

    //判断是不是手机号码
    public static boolean isMobilePhone(String content) {
        // Eleven digits: a 1, one of 3, 4, 5, 7 or 8, then nine digits; matches needs the whole
        // string, so 13812345678 passes while 12812345678 fails. content must not be null.
        String telRegex = "[1][34578]\\d{9}";
        return content.matches(telRegex);
    }

    /**
     * 封装Toast提示
     */
    public static void showToast(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * 修改状态栏颜色，支持5.0以上版本
     *
     * @param color 颜色资源id
     */
    public static void setWindowStatusBarColor(Activity context, int color) {
        try {
            // setStatusBarColor exists from API 21; on older versions nothing happens.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = context.getWindow();
                // The window must draw system bar backgrounds for the status-bar color to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(context.getResources().getColor(color));
            }
        } catch (Exception e) {
            // A bad color id or other failure is only printed, leaving the status bar as it was.
            e.printStackTrace();
        }

    }

    /**
     * Static and built with the no-argument constructor, so it is bound to the looper of the
     * thread that first loads this class, and SetData callbacks run there whatever thread HttpUtil
     * reports on.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_SUCCESS:
                    // Checked because setData stays null until getUserInfData has been called.
                    if (setData != null)
                        setData.setSuccess(true);
                    break;
                case HANDLER_UPDATE_FAIL:
                    if (setData != null)
                        setData.setSuccess(false);
                    break;
            }
        }
    };
}
