/*
 * Payment screen that only switches its own layout, with no network or payment call in this code.
 * Tapping either payment-method row swaps the two checkbox images to mark that row, but the choice
 * is not stored anywhere. The confirm button hides the remaining-time row, the method list and
 * itself, then shows the success banner and the order details; nothing switches the screen back.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivador.kz.R;

public class Activity_Payment_Order extends Activity_Base {
    private Context context;

    private RelativeLayout rl_remaining_time,rl_payment_success;
    private LinearLayout ll_payment_method,ll_order_information;
    private Button btn_sure_parment;
    private RelativeLayout rl_zhifubao_payment,rl_weixin_payment;
    private ImageView iv_zhifubao,iv_weixin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_order);
        getViewId();
        init();
        addListener();
    }

    private void addListener() {
        btn_sure_parment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes first, and it removes the confirm button, so the switch can happen
                // only once.
                hidePaymentMethod();
                showOrderInformation();
            }
        });
        // Each row checks its own icon and unchecks the other, so exactly one method looks
        // selected after a tap.
        rl_zhifubao_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_zhifubao.setImageResource(R.mipmap.img_check_true);
                iv_weixin.setImageResource(R.mipmap.img_check_nor);
            }
        });
        rl_weixin_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_zhifubao.setImageResource(R.mipmap.img_check_nor);
                iv_weixin.setImageResource(R.mipmap.img_check_true);
            }
        });
    }

    /*
    * 隐藏支付提示
    *
    * */
    private void hidePaymentMethod(){
        // The button is hidden with the rest so it cannot be tapped again after the order view
        // appears.
        rl_remaining_time.setVisibility(View.GONE);
        ll_payment_method.setVisibility(View.GONE);
        btn_sure_parment.setVisibility(View.GONE);
    }
    /*
       * 显示订单详情
       *
       * */
    private void showOrderInformation(){
        rl_payment_success.setVisibility(View.VISIBLE);
        ll_order_information.setVisibility(View.VISIBLE);
    }

    private void getViewId() {
        rl_remaining_time = (RelativeLayout) findViewById(R.id.rl_remaining_time);
        rl_payment_success = (RelativeLayout) findViewById(R.id.rl_payment_success);
        ll_payment_method = (LinearLayout) findViewById(R.id.ll_payment_method);
        ll_order_information = (LinearLayout) findViewById(R.id.ll_order_information);
        btn_sure_parment = (Button) findViewById(R.id.btn_sure_parment);
        rl_zhifubao_payment = (RelativeLayout) findViewById(R.id.rl_zhifubao_payment);
        rl_weixin_payment = (RelativeLayout) findViewById(R.id.rl_weixin_payment);
        //复选按钮图片
        iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
    }

    private void init() {
        context = this;
        // titletext comes from Activity_Base; the title reads "pay order".
        titletext.setText("支付订单");



    }
}
