/*
 * Base screen for the app's activities: onCreate installs a shared frame with a title bar (back
 * area, title, two optional right-hand buttons, divider) and a content container, and the
 * overridden setContentView places each subclass layout inside that container. The title bar
 * colour comes from a stored preference, and the back area finishes the activity. It also provides
 * a dimming popup menu anchored to the right button, a direct phone call and two static
 * Chinese-character checks.
 */
package com.mivador.kz.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsarex.myworklib.helper.AndroidPermission;
import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.ScreenUtils;
import com.talsarex.myworklib.lib.SystemBarTintManager;
import com.mivador.kz.App;
import com.mivador.kz.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_Base extends AppCompatActivity{
    /**
     * Looked up in onCreate, so subclasses can use them only after calling super.onCreate.
     */
    public LinearLayout mainlayout;
    public View addView;
    public LinearLayout rightView,rightView1;
    public TextView rightView1_text,rightView_text,titletext,back_text;
    public ImageView back_img;
    public View leftView,titleline;
    public RelativeLayout app_title_main;

    /**
     * Set to this activity in onCreate; setContentView(int) inflates with it.
     */
    Context basecontext = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.Whole, false);
        // The superclass version is called explicitly because this class's override appends to
        // mainlayout, which is still null at this point.
        super.setContentView(R.layout.activity_base);
        basecontext = this;
        back_img = (ImageView) findViewById(R.id.sendreturn);
        leftView = findViewById(R.id.leftView);
        titletext = (TextView) findViewById(R.id.titletext);
        rightView = (LinearLayout) findViewById(R.id.rightView);
        rightView1 = (LinearLayout) findViewById(R.id.rightView1);
        rightView_text = (TextView) findViewById(R.id.rightView_text);
        rightView1_text = (TextView) findViewById(R.id.rightView1_text);
        mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
        app_title_main = (RelativeLayout) findViewById(R.id.app_title_main);
        titleline = findViewById(R.id.titleline);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadSkinResources();
    }
    //改变皮肤
    private void loadSkinResources (){
        // App.sp holds the preference; if the key is absent it counts as false and the title bar
        // gets the Whole colour.
        boolean isSkinVersion2 = App.sp.getBoolean("isSkinVersion2",false);
        if (isSkinVersion2){
            app_title_main.setBackgroundColor(getResources().getColor(R.color.version2));
        }else {
            app_title_main.setBackgroundColor(getResources().getColor(R.color.Whole));
        }
    }

    /**
     * Appends the inflated layout to mainlayout under the title bar instead of replacing the
     * frame. With a null parent the root's layout_width and layout_height are dropped, and a
     * second call adds another view rather than replacing the first.
     */
    public void setContentView(int layoutid){
        addView = LayoutInflater.from(basecontext).inflate(layoutid, null);
        mainlayout.addView(addView);
    }


    public void setContentView(View view){
        addView = view;
        mainlayout.addView(addView);
    }

    /**
     *  设置是否显示标题下的分割线
     * @param isShow true显示 false不显示
     */
    public void showTitle(boolean isShow){
        if(isShow){
            titleline.setVisibility(View.VISIBLE);
        }else {
            titleline.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the image as the background of an empty text, sized by setRightViewText. The margins
     * are 10 raw pixels, and the cast needs rightView's parent to give LinearLayout params. The
     * subclasses call this with 20, 20, which yields a 20 dp square converted by
     * DataDispose.dip2px.
     */
    public void setRightViewIcon(int imgid, int dpWidth, int dpHeight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightView.getLayoutParams();
        params.setMargins(10, 10,10, 10);
        rightView.setLayoutParams(params);
        rightView_text.setBackgroundResource(imgid);
        this.setRightViewText("", dpWidth, dpHeight);
    }

    public void setRightView1Icon(int imgid, int dpWidth, int dpHeight) {
        rightView1_text.setBackgroundResource(imgid);
        this.setRightView1Text("", dpWidth, dpHeight);
    }

    public void setRightViewText(String text, int dpWidth, int dpHeight) {
        // Size changes only when both values are positive, so 0 keeps the layout's size; the
        // button is made visible on every call.
        if (dpWidth > 0 && dpHeight > 0) {
            ViewGroup.LayoutParams rParams = rightView_text.getLayoutParams();
            rParams.width = DataDispose.dip2px(this, dpWidth);
            rParams.height = DataDispose.dip2px(this, dpHeight);
            rightView_text.setLayoutParams(rParams);
        }
        rightView_text.setText(text);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightViewIconText(int imgid, String text, int dpWidth, int dpHeight) {
        rightView_text.setBackgroundResource(imgid);
        this.setRightViewText(text, dpWidth, dpHeight);
    }

    public void setRightView1IconText(int imgid, String text, int dpWidth, int dpHeight) {
        rightView1_text.setBackgroundResource(imgid);
        this.setRightView1Text(text, dpWidth, dpHeight);
    }

    public void setRightView1Text(String text, int dpWidth, int dpHeight) {
        // Checks for non-zero rather than positive, so unlike setRightViewText a negative size is
        // also applied.
        if (dpWidth != 0 && dpHeight != 0) {
            ViewGroup.LayoutParams rParams = rightView1_text.getLayoutParams();
            rParams.width = DataDispose.dip2px(this, dpWidth);
            rParams.height = DataDispose.dip2px(this, dpHeight);
            rightView1_text.setLayoutParams(rParams);
        }
        rightView1_text.setText(text);
        rightView1.setVisibility(View.VISIBLE);
    }
    //    ---------------------------弹出框-----------------------------------
    private View popupWindow_view;
    private PopupWindow mPopupWindow;

    /**
     * Creates and shows a new popup on each call; the context only inflates the layout, while
     * placement uses this activity's rightView.
     */
    public void initPopupWindow(Context context) {
        // 获取自定义布局文件的视图
        popupWindow_view = LayoutInflater.from(context).inflate(R.layout.popupwindow,
                null, false);
        RelativeLayout rl_home = (RelativeLayout) popupWindow_view.findViewById(R.id.rl_home);

        // 创建PopupWindow实例,大小为自适应，focusable为true可点击外部和返回键取消
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        //设置点击menu以外其他地方以及返回键退出
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int[] windowPos = ScreenUtils.calculatePopWindowPos(findViewById(R.id.rightView), popupWindow_view);
        mPopupWindow.showAtLocation((View) findViewById(R.id.rightView), Gravity.TOP|Gravity.START,
                windowPos[0], windowPos[1]);
        // Dims the whole activity window, not just a backdrop; the dismiss listener below restores
        // full opacity.
        backgroundAlpha(0.6f); //透明度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupWindow隐藏时恢复屏幕正常透明度
                backgroundAlpha(1.0f);
            }
        });

        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP finishes the activities above an existing Activity_Main in this task;
                // dismissing first also lifts the dim.
                Intent intent_home = new Intent(Activity_Base.this, Activity_Main.class);
                intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mPopupWindow.dismiss();
                startActivity(intent_home);
            }
        });

    }

    //纯汉字
    public static boolean ifStr(String str) {
        // matches() needs the whole string to be characters in U+4E00..U+9FA5, so "中文" is true
        // while "中a" and the empty string are false.
        boolean flag = false;
        String regex = "[\\u4e00-\\u9fa5]+";
        flag = str.matches(regex);
        return flag;
    }

    // 判断字符串是否包含两个以上的汉字
    public static boolean StrNum(String str) {
        // The pattern has no groups, so groupCount() is 0 and the inner loop adds 1 per character
        // found. "a中b文" counts 2 and returns true; "中ab" counts 1 and returns false.
        boolean flag = false;
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matchers = pattern.matcher(str);
        int count = 0;
        while (matchers.find()) {
            for (int i = 0; i <= matchers.groupCount(); i++) {
                count++;
            }
        }
        if (count >= 2) {
            flag = true;
        }
        return flag;
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 拨打电话
     * @param phoneNum 电话号码
     */
    public void callPhone(String phoneNum){
        // Both the helper's result and a granted CALL_PHONE are required, since ACTION_CALL dials
        // at once instead of opening the dialer; otherwise the call silently does nothing.
        if(AndroidPermission.getCallPhonePermissions(this)){
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        }
    }


}
