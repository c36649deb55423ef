/*
 * Collects a nickname, an optional password, a sex and an optional avatar after sign-up, saves
 * them locally and on the server, then opens the main screen. Tapping the avatar starts the photo
 * picker, whose onFinish callback uploads the file on a new thread. The confirm button checks the
 * nickname and password length, builds the URL-encoded edit string and posts it from another
 * thread. Both worker threads reach the views only through the handler, passing message text in
 * the shared toastStr field. The sex selector slides an overlay across set_sex_rl and keeps isBoy
 * in step with it.
 */
package com.mivador.kz.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talsarex.myworklib.lib.SystemBarTintManager;
import com.talsarex.myworklib.photoview.LQRPhotoSelectUtils;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.rong.RongCloudUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Activity_Reg_Success_User extends Activity {

    private Context context;

    private CircleImageView set_face_img;// 头像
    private EditText nick_et;
    private EditText password_et;
    private RelativeLayout set_sex_rl;// 包含动画的总体view
    private TextView sex_boy_tv;// 男
    private TextView sex_girl_tv;// 女
    private LinearLayout select_sex_ll;// 动画view
    private TextView select_sex_tv;// 显示性别view

    private Button sure_btn;// 确定

    public static final int CHOOSE_SEX = 1;

    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;// 相册选择工具类

    /**
     * Message codes read by handleMessage; they only need to differ from each other, since this
     * handler never sees CHOOSE_SEX or the UPLOAD_USER_FACE values.
     */
    private final int HANDLER_SHOW_TOAST = 1;// 显示吐司信息
    private final int HANDLER_SETDATA_SUCCESS = 2;// 修改成功
    private final int HANDLER_UPLOADIMAGE_SUCCESS = 3;// 上传成功
    /**
     * Starts true, matching the overlay at translation 0 on the male side; true is sent as Sex=0
     * and false as Sex=1.
     */
    private boolean isBoy = true;

    /**
     * Rebuilt from scratch on each confirm tap and always starts with &UserName=, so the leading
     * ampersand joins it to the UserID=... prefix in set_user_info.
     */
    private String edit = "";// 修改用户数据要传的字符串

    /**
     * Time of the last back press in ms; starting at 0 means the first press is always more than
     * 2000 ms away and shows the exit hint.
     */
    public long keybackTime = 0;
    public final int UPLOAD_USER_FACE_SUCCESS = 11; // 上传头像成功
    public final int UPLOAD_USER_FACE_FAILURE = 12; // 上传头像失败

    private String faceurl = "";// 图片地址
    private String nickname = "";// 昵称
    private String sex = "";// 性别
    /**
     * Written just before each HANDLER_SHOW_TOAST is sent and read on the main thread when that
     * message is handled.
     */
    private String toastStr = "";
    /**
     * Set in the photo callback before the upload starts, so the handler can show the same local
     * picture once the upload succeeds.
     */
    Uri imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.app_transparent_color, false);
        setContentView(R.layout.activity_reg_success_user);
        context = this;
        // Views must be found before addListener attaches click handlers to them, and context must
        // be set before init and any dialog use it.
        getViewId();
        init();
        addListener();
    }

    private void addListener() {
        set_face_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    mLqrPhotoSelectUtils.selectPhoto();
                } catch (Exception e) {

                }
            }
        });

        sure_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 修改用户信息
                if (nick_et.getText().toString().trim().length() > 0) {
                    // The trimmed nickname is percent-encoded as UTF-8 so spaces, & and = cannot
                    // split the form body; for example "a b" becomes a+b.
                    edit = "&UserName=" + encodeParam(nick_et.getText().toString().trim());
                    // The nickname and sex are stored in UserHelper and App.sp here, before any
                    // request, so they stay changed even when the password check stops the request
                    // or the server rejects it.
                    UserHelper.userName = nick_et.getText().toString().trim();
                    App.sp.putString("userName", UserHelper.userName);
                    Log.d("edit信息为：", edit);
                    if (isBoy) {
                        edit = edit + "&Sex=0";
                        UserHelper.userSex = "0";
                        App.sp.putString("userSex", UserHelper.userSex);
                    } else {
                        edit = edit + "&Sex=1";
                        UserHelper.userSex = "1";
                        App.sp.putString("userSex", UserHelper.userSex);
                    }
                    // The password is not trimmed, so spaces count toward its length: empty sends
                    // no PassWord field, 1 to 5 characters shows a dialog and sends nothing, and 6
                    // or more is appended.
                    if(password_et.getText().toString().length()==0){
                        set_user_info(edit);
                    }else if(password_et.getText().toString().length()>0&&password_et.getText().toString().length()<6){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle("提示");
                        alertDialogBuilder.setMessage("密码不能小于6位");
                        Dialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    }else{
                        // Encoding keeps characters such as & or = in the password from being read
                        // as field separators.
                        edit = edit + "&PassWord=" + encodeParam(password_et.getText().toString());
                        set_user_info(edit);
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle("提示");
                    alertDialogBuilder.setMessage("昵称不能为空");
                    Dialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        });

        sex_boy_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                maleClick();
            }
        });

        sex_girl_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                femaleClick();
            }
        });

    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch is not expected to run; it
     * rethrows unchecked instead of returning a partial value.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // 初始化
    private void init() {
        // onFinish runs once the picker result has come back through onActivityResult; uploadFile
        // returns the response body directly, so the call is moved onto a new thread.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                Log.e("Activity_UserInfo", outputFile.getAbsolutePath());
                // 显示用户头像 和 上传到服务器

                imageUri = outputUri;
                final String path = outputFile.getAbsolutePath();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The JSON reply must carry success true to count as uploaded; a
                            // missing flag reads as false, and on success data holds the stored
                            // face address.
                            String result = NetDataLayer.uploadFile(path, "https://api.example/KuaiZhenSSM/android/user/uploadImage?userId=" + UserHelper.userId);
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                toastStr = "头像上传成功";
                                App.sp.putString("userFace", jsonObject.optString("data"));
                                UserHelper.userFace = jsonObject.optString("data");
                                // The toast is queued before the avatar reload, and the handler
                                // runs them in that order.
                                handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                                handler.sendEmptyMessage(HANDLER_UPLOADIMAGE_SUCCESS);
                            } else {
                                toastStr = "头像上传失败";
                                handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                            }
                        } catch (Exception e) {
                            // Network errors and a reply that is not valid JSON both end up here.
                            toastStr = "服务器出错";
                            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        }
                    }
                }).start();
            }
        }, true);
    }

    /**
     * Built during construction on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context, toastStr);
                    break;
                case HANDLER_SETDATA_SUCCESS:
                    // The password is read from the field when the message is handled, so a blank
                    // field stores an empty PassWord.
                    UserHelper.PassWord = password_et.getText().toString();
                    App.sp.putString("PassWord", UserHelper.PassWord);
                    // 连接融云服务器
                    RongCloudUtils.connect(UserHelper.token, Activity_Reg_Success_User.this);

                    // 进入主界面
                    Intent intent = new Intent(Activity_Reg_Success_User.this, Activity_Main.class);
                    // CLEAR_TOP removes activities above an existing Activity_Main in the task,
                    // and finish drops this screen so back does not return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case HANDLER_UPLOADIMAGE_SUCCESS:
                    // Loads the local picture chosen in the picker rather than the address
                    // returned in data.
                    Glide.with(context).load(imageUri).into(set_face_img);
                    break;
            }
        }
    };

    // 修改用户信息
    private void set_user_info(final String change) {
        // Posts UserID followed by the current edit string as a form body. On success
        // HANDLER_SETDATA_SUCCESS is queued before the toast, so navigation is handled first.
        // Exceptions are only printed, so a failed request shows no toast.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String result = NetDataLayer.get_Http_Post("https://api.example/KuaiZhenSSM/android/user/updateUserData", "UserID=" + UserHelper.userId + edit);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        toastStr = "修改成功";
                        handler.sendEmptyMessage(HANDLER_SETDATA_SUCCESS);
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    } else {
                        toastStr = "修改信息失败";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void getViewId() {
        set_face_img = (CircleImageView) findViewById(R.id.set_face_img);
        nick_et = (EditText) findViewById(R.id.nick_et);
        password_et = (EditText) findViewById(R.id.password_et);
        set_sex_rl = (RelativeLayout) findViewById(R.id.set_sex_rl);
        sex_boy_tv = (TextView) findViewById(R.id.sex_boy_tv);
        sex_girl_tv = (TextView) findViewById(R.id.sex_girl_tv);
        select_sex_ll = (LinearLayout) findViewById(R.id.select_sex_ll);
        select_sex_tv = (TextView) findViewById(R.id.select_sex_tv);
        sure_btn = (Button) findViewById(R.id.sure_btn);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms close the screen: presses 1,500 ms apart finish it,
            // while presses 2,500 ms apart only show the hint again. Math.abs keeps a clock set
            // backwards from counting as a quick second press.
            if (Math.abs(System.currentTimeMillis() - keybackTime) > 2000) {
                keybackTime = System.currentTimeMillis();
                Toast.makeText(getBaseContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return false;
        }

        // Back and every key other than HOME are consumed here, so the default back handling never
        // runs.
        return true;
    }

    /**
     * 女的点击
     */
    public void femaleClick() {
        // Already on the female side: nothing to animate.
        if (select_sex_tv.getText().toString().trim().equals("女")) {

        } else {
            // The label stays blank during the slide and is set only in onAnimationEnd.
            select_sex_tv.setText("");
            isBoy = false;
            // Slides the overlay from 0 to half the width in set_sex_rl's layout params, so that
            // width must be a fixed pixel size; for example 401 gives 200 after integer division.
            ValueAnimator animatorPrice = ValueAnimator.ofFloat(0, set_sex_rl.getLayoutParams().width / 2);
            animatorPrice.setTarget(select_sex_ll);
            // The listeners are added right after start() on the same thread, and the end callback
            // that sets the label still arrives when the 300 ms run finishes.
            animatorPrice.setDuration(300).start();
            animatorPrice.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    select_sex_ll.setTranslationX((Float) animation.getAnimatedValue());
                }
            });

            animatorPrice.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    select_sex_tv.setText("女");

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
    }

    /**
     * 男的点击
     */
    public void maleClick() {

        // Mirror of femaleClick: the overlay slides from half the width back to 0, and isBoy
        // becomes true.
        if (select_sex_tv.getText().toString().trim().equals("男")) {

        } else {
            select_sex_tv.setText("");
            isBoy = true;
            ValueAnimator animatorPrice = ValueAnimator.ofFloat(set_sex_rl.getLayoutParams().width / 2, 0);
            animatorPrice.setTarget(select_sex_ll);
            animatorPrice.setDuration(300).start();
            animatorPrice.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    select_sex_ll.setTranslationX((Float) animation.getAnimatedValue());
                }
            });

            animatorPrice.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    select_sex_tv.setText("男");

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code, so the photo helper can finish its
        // pick and call onFinish.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

}
