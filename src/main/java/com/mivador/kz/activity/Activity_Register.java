/*
 * Shows the registration layout with a back control. leftView is the only view given a click
 * listener, and tapping it finishes the activity; the activity itself is the listener, and onClick
 * picks the action by view id.
 */
package com.mivador.kz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.talsarex.myworklib.lib.SystemBarTintManager;
import com.mivador.kz.R;

public class Activity_Register extends Activity implements OnClickListener {
    private Context context;

    private RelativeLayout leftView;// 返回View

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Colors the system bar with the Whole color resource before the layout is set.
        SystemBarTintManager.setSystemTitleColorResource(this, R.color.Whole, false);
        setContentView(R.layout.activity_register);
        getViewId();
        init();
        addListener();
    }

    // 添加监听器
    private void addListener() {
        leftView.setOnClickListener(this);
    }

    // 获取布局Id
    private void getViewId() {
        leftView = (RelativeLayout) findViewById(R.id.leftView);
    }

    // 初始化
    private void init() {
        context = this;
    }

    @Override
    public void onClick(View v) {
        // Any id other than leftView falls to default and does nothing.
        switch (v.getId()) {
        case R.id.leftView:// 返回
            finish();
            break;
        default:
            break;
        }
    }
}
