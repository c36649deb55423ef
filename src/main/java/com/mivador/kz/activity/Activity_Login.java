/*
 * Runs a phone-number login screen with two panels, an SMS-code panel shown first and a password
 * panel that slides in and out with ValueAnimators. Tapping get-code runs checkUser on a worker
 * thread, which posts HANDLER_SEND_SMS_CODE so sendSMSAuthCode fetches a RongCloud token and asks
 * the server to send the code. When all code boxes are filled, http_smsLogin runs on another
 * thread and HANDLER_CODE_CHECKED saves the login or reports failure. Worker threads and the
 * main-thread handler share plain fields (usernameStr, rongToken, loginJsonObject, isFirstLogin,
 * toastStr, timeDelete); UI work happens only inside the handler.
 */
package com.mivador.kz.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.myworklib.helper.KeyBoardOper;
import com.talsarex.myworklib.helper.ScreenUtils;
import com.talsarex.myworklib.view.VerificationCodeInput;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.helper.AppHelper;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.rong.RongCloudUtils;
import com.mivador.kz.view.KZProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Login extends Activity implements View.OnClickListener{

    private RelativeLayout linelayout;
    private View weixinlogin;
    private View qqlogin;
    private View wblogin;

    View mainView;


    //声明view控件
    View sms_input_rl;
    View data_input_ll;

    View inputauth_ll;
    View data_input_inner_ll;

    VerificationCodeInput input_auth_vcinput;

    ImageView delete_input_img;


    TextView smslogin_tv;
    TextView password_login_tv;
    TextView get_smscode_tv;
    TextView reget_smscode_tv;
    EditText user_phone_et;
    EditText user_password_et;
    Button sure_btn;

    ImageView usernameIcon;
    ImageView passwordIcon;

    View user_agree_ll;

    /**
     * Message codes dispatched by the handler's switch; they only need to be distinct from each
     * other.
     */
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_TIME_DELETE = 2;
    private final int HANDLER_DIALOG_DISMISS = 5;
    private final int HANDLER_SEND_SMS_SUCCESS = 6;
    private final int HANDLER_LOGIN_SUCCESS = 7;
    private final int HANDLER_PASSWORD_LOGIN_ENTER_ANIM = 9;
    private final int HANDLER_PASSWORD_LOGIN_OUT_ANIM = 10;
    private final int HANDLER_WX_LOGIN = 12;
    private final int HANDLER_WX_RETURN = 13;

    private final int HANDLER_OPEN_KEYBOARD = 14;
    /**
     * Holds the view returned by input_auth_vcinput.focus() when the code input is revealed.
     */
    View fView;

    private final int HANDLER_SEND_SMS_CODE = 17;
    private final int HANDLER_CODE_CHECKED = 18;

    KZProgressDialog loadingDialog;
    /**
     * Text shown by HANDLER_SHOW_TOAST; worker threads set it before posting that message.
     */
    String toastStr = "";
    /**
     * 0 means the SMS panel is showing and 1 the password panel; the tab listeners check it so
     * tapping the active tab replays no animation.
     */
    int chooseLoginType = 0;


    String authCode = "";

    /**
     * Written by the login thread and read in HANDLER_CODE_CHECKED, where null means the login
     * failed.
     */
    JSONObject loginJsonObject = null;
    /**
     * Filled by sendSMSAuthCode and sent again with the code to http_smsLogin, so it stays empty
     * unless a code was requested in this activity.
     */
    String rongToken = "";

    /**
     * Set by checkUser: a server code of "200" makes it true and "100" makes it false; any other
     * code keeps the earlier value.
     */
    private boolean isFirstLogin = false;
    private Context context;
    //请求队列,用来获取网络数据
    RequestQueue mQueue;
    //创建秒数递减时间
    int timeDelete = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        UserHelper.setWindowStatusBarColor(Activity_Login.this, R.color.app_transparent_color);

        setContentView(R.layout.activity_login);
        // getViewId must run before init, because init and addListener use the view fields it
        // fills.
        getViewId();
        init();
    }

    public void init() {
        context = this;

        delete_input_img.setVisibility(View.GONE);

        input_auth_vcinput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // INVISIBLE keeps the password panel's layout space while hiding it until the password tab
        // is chosen.
        data_input_ll.setVisibility(View.INVISIBLE);

        sure_btn.setVisibility(View.INVISIBLE);

        mQueue = Volley.newRequestQueue(context);

        //View.GONE隐藏原来View，并不再分配空间；View.INVISIBLE隐藏原来View，仍分配空间；

        //用户一进来页面显示短信登录
        showSMSAuthView();


        // Listeners are attached only after the starting visibility and the SMS panel animation
        // are set up.
        addListener();
    }

    //添加监听事件
    private void addListener() {

        findViewById(R.id.return_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Login.this.finish();
            }
        });


        //短信登录
        smslogin_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only when the password panel is active: hides the keyboard, slides the SMS
                // panel back in and slides the password panel and button out.
                if (chooseLoginType == 1) {
                    if (KeyBoardOper.isKeyBoardOpen(Activity_Login.this.context)) {
                        KeyBoardOper.hideKeyBoard(Activity_Login.this.context, sure_btn);
                    }
                    showSMSAuthView();
                    hideDataInputView();
                }
            }
        });

        //密码登录  切换
        password_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only when the SMS panel is active; the mirror of the SMS tab listener.
                if (chooseLoginType == 0) {
                    if (KeyBoardOper.isKeyBoardOpen(Activity_Login.this.context)) {
                        KeyBoardOper.hideKeyBoard(Activity_Login.this.context, sure_btn);
                    }
                    hideSMSAuthView();
                    showDataInputView();
                }
            }
        });


        user_phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown only while the phone field has text; init starts it as
                // GONE, and after the first edit it toggles between INVISIBLE and VISIBLE.
                if (user_phone_et.getText().length() == 0) {
                    delete_input_img.setVisibility(View.INVISIBLE);
                } else {
                    delete_input_img.setVisibility(View.VISIBLE);
                }
            }
        });


        //设置username的焦点监听
        user_phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Swaps to the highlighted icon while the field has focus and back when focus
                    // leaves.
                    usernameIcon.setImageDrawable(getResources().getDrawable(R.mipmap.login_phone_on));
                } else {
                    usernameIcon.setImageDrawable(getResources().getDrawable(R.mipmap.login_phone));
                }

            }
        });
        //设置password的焦点监听
        user_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordIcon.setImageDrawable(getResources().getDrawable(R.mipmap.login_pass_on));
                } else {
                    passwordIcon.setImageDrawable(getResources().getDrawable(R.mipmap.login_pass));
                }

            }
        });


        //username删除按钮事件
        delete_input_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_phone_et.setText("");
            }
        });

        //获取短信  点击事件监听
        View.OnClickListener getSmsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppHelper.clickInterval(1000) returns true the tap is ignored.
                if (AppHelper.clickInterval(1000)) {
                    return;
                }
                // Stored in a field because the checkUser and sendSMSAuthCode threads read
                // usernameStr.
                usernameStr = user_phone_et.getText().toString();
                if (UserHelper.isMobilePhone(usernameStr)) {
                    // A new request starts only once the countdown is over; with timeDelete at 12,
                    // for example, the tap is ignored.
                    if (timeDelete <= 0) {
                        checkUser();
                    }
                } else {
                    Toast.makeText(context, "请输入11位正确的手机号码!", Toast.LENGTH_SHORT).show();
                }
            }
        };

        //验证码输入完成监听
        input_auth_vcinput.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                //弹出加载框
                loadingDialog = new KZProgressDialog(Activity_Login.this.context);
                loadingDialog.show();

                isPasswordLogin = false;
                usernameStr = user_phone_et.getText().toString();
                // In SMS login the entered code travels in passwordStr.
                passwordStr = content;

                try {
                    // Empty phone or code shows a toast and sends no request.
                    if (usernameStr.length() <= 0 || passwordStr.length() <= 0) {
                        UserHelper.showToast(context, "请输入账号!");
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                    } else {
                        //验证码交给服务器校验,通过后返回登录数据
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The response is parsed as a JSON array and its first object
                                    // is kept. A network error, a parse error or an empty array
                                    // all land in the catch and leave null.
                                    loginJsonObject = new JSONArray(NetDataLayer.http_smsLogin(usernameStr, rongToken, passwordStr)).getJSONObject(0);
                                } catch (Exception e) {
                                    loginJsonObject = null;
                                }
                                // The result goes back to the main thread, where
                                // HANDLER_CODE_CHECKED updates the UI.
                                handler.sendEmptyMessage(HANDLER_CODE_CHECKED);
                            }
                        }).start();
                    }
                    //关闭虚拟键盘
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the focused view's window token; any exception here
                    // is caught below and only printed.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //点击获取验证码按钮
        //第一次
        findViewById(R.id.get_smscode_tv).setOnClickListener(getSmsClick);
        //第二次重新获取验证码
        findViewById(R.id.reget_smscode_tv).setOnClickListener(getSmsClick);

    }

    //获取到所有的控件ID
    private void getViewId() {
        smslogin_tv = (TextView) findViewById(R.id.smslogin_tv);
        password_login_tv = (TextView) findViewById(R.id.password_login_tv);
        get_smscode_tv = (TextView) findViewById(R.id.get_smscode_tv);
        reget_smscode_tv = (TextView) findViewById(R.id.reget_smscode_tv);
        user_phone_et = (EditText) findViewById(R.id.user_phone_et);
        user_password_et = (EditText) findViewById(R.id.user_password_et);
        sure_btn = (Button) findViewById(R.id.sure_btn);
        sms_input_rl = findViewById(R.id.sms_input_rl);
        data_input_ll = findViewById(R.id.data_input_ll);
        inputauth_ll = findViewById(R.id.inputauth_ll);
        data_input_inner_ll = findViewById(R.id.data_input_inner_ll);
        input_auth_vcinput = (VerificationCodeInput) findViewById(R.id.input_auth_vcinput);
        // The code-entry area stays hidden but keeps its space until an SMS has been sent.
        inputauth_ll.setVisibility(View.INVISIBLE);

        delete_input_img = (ImageView) findViewById(R.id.delete_input_img);

        usernameIcon = (ImageView) findViewById(R.id.usernameIcon);
        passwordIcon = (ImageView) findViewById(R.id.passwordIcon);

        weixinlogin = (LinearLayout) findViewById(R.id.wechat_login);
        qqlogin = (LinearLayout) findViewById(R.id.qq_login);
    }


    //用来存放user和password
    String usernameStr = "";
    String passwordStr = "";
    //是否为密码登录
    boolean isPasswordLogin = false;
    //互相传递消息的handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //吐司
                case HANDLER_SHOW_TOAST:
                    Toast.makeText(Activity_Login.this.context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                //倒计时,每秒减1,递归调用
                case HANDLER_TIME_DELETE:
                    // Reschedules itself every second. Starting from 30 it shows 30, 29 … 1,
                    // decrementing each time, and the message after reaching 0 shows the retry
                    // text and stops, about 30 seconds in all.
                    if (timeDelete <= 0) {
                        reget_smscode_tv.setText("重新获取");
                    } else {
                        reget_smscode_tv.setText(timeDelete + "秒后重新获取");
                        timeDelete--;
                        handler.sendEmptyMessageDelayed(HANDLER_TIME_DELETE, 1000);
                    }
                    break;
                //移除Dialog
                case HANDLER_DIALOG_DISMISS:
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //短信发送成功
                case HANDLER_SEND_SMS_SUCCESS:
                    //发送成功后,把之前那个 获取验证码的切换View去掉
                    get_smscode_tv.setVisibility(View.GONE);
                    //把之前隐藏的View给显示出来
                    if (inputauth_ll.getVisibility() != View.VISIBLE) {
                        showInputAuthView();
                    }
                    fView = input_auth_vcinput.focus();
                    // Focus is set first, and the keyboard message is posted 100 ms later.
                    handler.sendEmptyMessageDelayed(HANDLER_OPEN_KEYBOARD, 100);
                    break;
                case HANDLER_LOGIN_SUCCESS:
                    //连接融云
                    RongCloudUtils.connect(UserHelper.token, Activity_Login.this);
                    // Activity_Main is started only when its static wenZhenFragment is null;
                    // otherwise this activity just finishes.
                    if (Activity_Main.wenZhenFragment == null) {
                        IntentDispose.startActivity(context, Activity_Main.class, null);
                    }
                    finish();
                    break;
                //密码登录UI动画,从右向左滑入
                case HANDLER_PASSWORD_LOGIN_ENTER_ANIM:
                    //设置登录按钮从右边动态进入
                    sure_btn.setVisibility(View.VISIBLE);
                    //获取屏幕宽度
                    int screenwidth = ScreenUtils.getScreenWidth(context);
                    // The button starts one screen width to the right and slides to its place in
                    // 500 ms.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(screenwidth, 0);
                    valueAnimator.setTarget(sure_btn);
                    valueAnimator.setDuration(500).start();
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float currentValue = (float) animation.getAnimatedValue();
                            sure_btn.setTranslationX(currentValue);
                        }
                    });
                    break;
                //密码登录界面从左向右滑出
                case HANDLER_PASSWORD_LOGIN_OUT_ANIM:
                    //数据渲染View滑动
                    int screenwidth2 = ScreenUtils.getScreenWidth(context);
                    // Slides the password panel from its place to one screen width right, off
                    // screen; its visibility is left unchanged.
                    ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0, screenwidth2);
                    valueAnimator1.setTarget(data_input_inner_ll);
                    valueAnimator1.setDuration(500).start();
                    valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float currentValue = (float) animation.getAnimatedValue();
                            data_input_inner_ll.setTranslationX(currentValue);
                        }
                    });
                    break;
                //发送短信验证码
                case HANDLER_SEND_SMS_CODE:
                    sendSMSAuthCode();
                    break;
                //服务器校验验证码后
                case HANDLER_CODE_CHECKED:
                    // On success the login data is saved first. A first-time user then goes to
                    // Activity_Reg_Success_User; anyone else gets the queued messages in order:
                    // RongCloud connect and finish, the toast, then dialog dismissal.
                    if (loginJsonObject != null) {
                        Log.d("来自于登录页面准备数据保存", "run: " + loginJsonObject.toString());
                        UserHelper.loginIn(context, loginJsonObject);
                        if (isFirstLogin) {
                            handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                            IntentDispose.startActivity(context, Activity_Reg_Success_User.class, null);
                            finish();
                            return;
                        } else {
                            handler.sendEmptyMessage(HANDLER_LOGIN_SUCCESS);
                            toastStr = "登录成功";
                            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                            handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                            return;
                        }
                    } else {
                        // On failure the login state is cleared and the code boxes are emptied so
                        // the user can type the code again.
                        UserHelper.loginOut();
                        toastStr = "登录失败";
                        input_auth_vcinput.setEmptyText();
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    //点击上方短信登录按钮
    public void showSMSAuthView() {
        //0为短信登录界面  1为密码登录界面

        chooseLoginType = 0;
        // The active tab gets the first color and the inactive tab the second; showDataInputView
        // swaps them.
        smslogin_tv.setTextColor(Color.parseColor("#006FD5"));
        password_login_tv.setTextColor(Color.parseColor("#B2B2B2"));

        //获取屏幕宽度
        int screenWidth = ScreenUtils.getScreenWidth(Activity_Login.this.context);

        // setTarget does nothing on a plain ValueAnimator. The update listener moves the view,
        // here from one screen width off the left edge to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(-screenWidth, 0);


        //设置值变化对象
        valueAnimator.setTarget(sms_input_rl);
        //设置持续时间
        valueAnimator.setDuration(500).start();//开始
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();

                sms_input_rl.setTranslationX(currentValue);
            }
        });
    }

    //动画  密码登录-输入账号和密码界面左边移动至右边
    public void hideDataInputView() {
        //按钮向右移出进行隐藏

        //获取屏幕宽度
        int screenWidth = ScreenUtils.getScreenWidth(Activity_Login.this.context);

        // The button slides right off screen first. The panel follows 100 ms later through
        // HANDLER_PASSWORD_LOGIN_OUT_ANIM, which staggers the two.
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, screenWidth);


        //设置值变化对象
        valueAnimator2.setTarget(sure_btn);
        //设置持续时间
        valueAnimator2.setDuration(500).start();//开始
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();

                sure_btn.setTranslationX(currentValue);
            }
        });
        //数据渲染View滑动
        handler.sendEmptyMessageDelayed(HANDLER_PASSWORD_LOGIN_OUT_ANIM, 100);

    }


    //动画-短信登录界面向左移动隐藏
    public void hideSMSAuthView() {

        int screenWidth = ScreenUtils.getScreenWidth(Activity_Login.this.context);

        // Slides the SMS panel from 0 to one screen width left, off screen.
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, -screenWidth);


        //设置值变化对象
        valueAnimator2.setTarget(sms_input_rl);
        //设置持续时间
        valueAnimator2.setDuration(500).start();//开始
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();

                sms_input_rl.setTranslationX(currentValue);
            }
        });

    }

    //动画-密码登录界面右边移动至左边
    public void showDataInputView() {

        // The panel is made VISIBLE before sliding in from the right, and the button follows 100
        // ms later through HANDLER_PASSWORD_LOGIN_ENTER_ANIM.
        chooseLoginType = 1;
        smslogin_tv.setTextColor(Color.parseColor("#B2B2B2"));
        password_login_tv.setTextColor(Color.parseColor("#006FD5"));

        data_input_ll.setVisibility(View.VISIBLE);


        int screenWidth = ScreenUtils.getScreenWidth(Activity_Login.this.context);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(screenWidth, 0);


        //设置值变化对象
        valueAnimator.setTarget(data_input_inner_ll);
        //设置持续时间
        valueAnimator.setDuration(500).start();//开始
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();

                data_input_inner_ll.setTranslationX(currentValue);
            }
        });

        //密码登录按钮动画(从右向左滑入)
        handler.sendEmptyMessageDelayed(HANDLER_PASSWORD_LOGIN_ENTER_ANIM, 100);

    }


    //显示验证码输入区域
    public void showInputAuthView() {
        inputauth_ll.setVisibility(View.VISIBLE);
        //获取其高度
        int height = inputauth_ll.getHeight();

        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(-height, 0);


        //设置值变化对象
        valueAnimator2.setTarget(data_input_ll);
        //设置持续时间
        valueAnimator2.setDuration(500).start();//开始
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();

                inputauth_ll.setTranslationY(currentValue);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }


    /**
     * Opens this screen for a result from another activity, using the caller's requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, Activity_Login.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs the user check off the main thread. On any parsed response, whatever its code, it posts
     * HANDLER_SEND_SMS_CODE. Only an exception stops the SMS request and shows the server-error
     * toast.
     */
    public void checkUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resData = NetDataLayer.http_sendsmscode("checkUser", usernameStr);
                    JSONObject jsonObject = new JSONObject(resData);
                    if (jsonObject.optString("code").equals("200")) {
                        isFirstLogin = true;
                    } else if (jsonObject.optString("code").equals("100")) {
                        isFirstLogin = false;
                    }
                    handler.sendEmptyMessage(HANDLER_SEND_SMS_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }
        }).start();
    }

    /**
     * 获取融云token后请服务器发送短信验证码,
     * 输入的验证码由服务器校验(http_smsLogin),返回的登录数据保存在loginJsonObject中
     */
    public void sendSMSAuthCode() {
        // The countdown is set before the request so taps during it are ignored; the failure path
        // below resets it to 0.
        timeDelete = 30;
        //弹出加载框
        loadingDialog = new KZProgressDialog(context);
        loadingDialog.show();


        new Thread(new Runnable() {
            @Override
            public void run() {
                String resData = "";
                try {
                    // The RongCloud token is fetched first because the SMS request sends it, and
                    // it is kept for the later http_smsLogin call.
                    rongToken = RongCloudUtils.GetRongCloudToken(usernameStr);
                    resData = NetDataLayer.http_sendsmscode("message", usernameStr, rongToken);
                    // Only a non-empty response whose "success" is true starts the countdown,
                    // reveals the code input and dismisses the dialog, then returns.
                    if (resData != "" && new JSONObject(resData).optBoolean("success")) {
                        handler.sendEmptyMessage(HANDLER_TIME_DELETE);
                        handler.sendEmptyMessage(HANDLER_SEND_SMS_SUCCESS);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                        toastStr = "短信发送成功，请注意查收！";
                        return;
                    }
                    // Any other response shows a toast with the current toastStr, then falls
                    // through to clear the countdown and dismiss the dialog.
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                timeDelete = 0;
                handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
            }
        }).start();
    }
}
