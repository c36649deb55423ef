/*
 * Shows one order's details: the order id comes from the launching intent, a background thread
 * posts it to the server on every resume, and the JSON reply fills the goods, shipping, time,
 * amount, order-status and refund-status views. Worker threads never touch views; they store
 * results in fields such as orderDetailJo and toastStr and then post a message to the Handler,
 * which does the UI work on the main thread. Paying, cancelling and refunding are launched from
 * click handlers. A WeiXin payment-result event received through EventBus triggers an order-state
 * update to 3, which then reloads the details.
 */
package com.mivador.kz.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.bean.WeiXin;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.ThirdPaymentUtils;
import com.mivador.kz.view.KZProgressDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 订单详情
 */
public class Activity_Order_Details extends Activity_Base implements
        View.OnClickListener {
    /**
     * Set to this activity in init(); used for Glide, toasts, dialogs and starting the refund
     * screen.
     */
    private Context context;
    private ImageView iv_goods_photo;
    private TextView tv_goods_name, tv_goods_describe, tv_goods_price, tv_num,
            tv_receive_name, tv_receive_phone, tv_receive_address// 收货信息控件
            , tv_orderid, tv_order_createtime// 订单编号，订单创建时间
            , tv_order_payment_time, tv_payment, tv_state_payment // 订单付款时间,实付款,状态付款
            , tv_state3_refund, tv_refund_state1, tv_refund_state2;//申请退款等
    private RelativeLayout rl_state3_h, rl_state1_h, rl_state6_h,
            rl_state3_refund, rl_state3_paymenttime;
    private LinearLayout ll_state1_f, ll_state3_f;
    private RelativeLayout rl_order_payment,rl_cancel_order;// 立即付款 取消订单

    /**
     * The "what" codes the worker threads post to the Handler; there is no code 4.
     */
    private final int HANDLER_SHOW_TOAST = 1,
            HANDLER_GETDATA_SUCCESS = 2,
            HANDLER_REFRESHDATA_SUCCESS = 3,
            HANDLER_DIALOG_DISMISS = 5,
            HANDLER_UPDATE_ORDERSTATUS_SUCCESS = 6;
    /**
     * Written on a worker thread just before HANDLER_SHOW_TOAST is posted, then read by the
     * Handler, so it must always be assigned before that message is sent.
     */
    String toastStr = "";
    KZProgressDialog loadingDialog = null;
    /**
     * Filled by loadOrderDetailsData(); initTextView() reads it, and the other fields here are
     * derived from it there.
     */
    JSONObject orderDetailJo = null;
    int status = 0;
    /**
     * payment holds the amount in whole cents as a string, as passed to the payment dialog;
     * out_trade_no is passed to the payment dialog and to the refund screen.
     */
    String goodsName = "",payment="",out_trade_no="";
    Double realPayment = 0.0;
    String orderId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // getPreviousParameter() must run before onResume(), because loading the details posts
        // orderId.
        getViewId();
        getPreviousParameter();
        init();
        addListener();
    }

    private void addListener(){
        rl_order_payment.setOnClickListener(this);
        rl_cancel_order.setOnClickListener(this);
        tv_state3_refund.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here keeps the screen current after returning from the payment or refund
        // screens.
        loadOrderDetailsData();
    }

    private void getViewId() {
        iv_goods_photo = (ImageView) findViewById(R.id.iv_goods_photo);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_describe = (TextView) findViewById(R.id.tv_goods_describe);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_receive_name = (TextView) findViewById(R.id.tv_receive_name);
        tv_receive_phone = (TextView) findViewById(R.id.tv_receive_phone);
        tv_receive_address = (TextView) findViewById(R.id.tv_receive_address);

        tv_orderid = (TextView) findViewById(R.id.tv_orderid);
        tv_order_createtime = (TextView) findViewById(R.id.tv_order_createtime);
        tv_order_payment_time = (TextView) findViewById(R.id.tv_order_payment_time);
        tv_payment = (TextView) findViewById(R.id.tv_payment);

        rl_state3_h = (RelativeLayout) findViewById(R.id.rl_state3_h);
        rl_state1_h = (RelativeLayout) findViewById(R.id.rl_state1_h);
        rl_state6_h = (RelativeLayout) findViewById(R.id.rl_state6_h);
        rl_state3_refund = (RelativeLayout) findViewById(R.id.rl_state3_refund);
        rl_state3_paymenttime = (RelativeLayout) findViewById(R.id.rl_state3_paymenttime);
        ll_state1_f = (LinearLayout) findViewById(R.id.ll_state1_f);
        ll_state3_f = (LinearLayout) findViewById(R.id.ll_state3_f);

        tv_state_payment = (TextView) findViewById(R.id.tv_state_payment);
        tv_state3_refund = (TextView) findViewById(R.id.tv_state3_refund);
        tv_refund_state2 = (TextView) findViewById(R.id.tv_refund_state2);
        tv_refund_state1 = (TextView) findViewById(R.id.tv_refund_state1);

        rl_order_payment=(RelativeLayout)findViewById(R.id.rl_order_payment);
        rl_cancel_order=(RelativeLayout)findViewById(R.id.rl_cancel_order);
    }

    private void init() {
        // The EventBus registration must be paired with the unregister in onDestroy(), or events
        // would keep reaching a destroyed activity.
        context = this;
        titletext.setText("订单详情");
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    private void initTextView() {

        // Runs on the main thread once the data has loaded. The tbOrder, productData and
        // tbOrderShipping objects are dereferenced without checks, so the reply must contain all
        // three.
        int num = orderDetailJo.optInt("num");
        int refundState = orderDetailJo.optInt("refundState");

        JSONObject tbOrderShipping = orderDetailJo
                .optJSONObject("tbOrderShipping");
        JSONObject productData = orderDetailJo.optJSONObject("productData");
        JSONObject tbOrder = orderDetailJo.optJSONObject("tbOrder");
        // Kept in a field because showOrHideView() switches on it.
        status = tbOrder.optInt("status");

        String goodsPhoto = "", content = "";
        double goodsPrice = 0.0;
        goodsName = productData.optString("drugName");
        goodsPhoto = productData.optString("photo");
        content = productData.optString("drugRecipe");
        goodsPrice = productData.optDouble("drug_Price");
        if (!goodsName.isEmpty()) {
            tv_goods_name.setText(goodsName);
        }
        if (goodsPrice != 0) {
            tv_goods_price.setText("￥ " + DataDispose.doubleToString(goodsPrice));
        }

        if (!goodsPhoto.isEmpty()) {
            Glide.with(context)
                    .load("https://www.shop.example/app/" + goodsPhoto)
                    .error(R.mipmap.icon_my_avatar)
                    // 用来配置加载图片（Glide.with）和显示图片（.into）为空或错误时的显示问题
                    .skipMemoryCache(true)
                    // 跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    // 缓存修改过的图片
                    .into(iv_goods_photo);
        }
        if (!content.isEmpty()) {
            tv_goods_describe.setText(content);
        }
        // optInt returns 0 when "num" is absent, which takes the else branch.
        if (num != 0) {
            tv_num.setText("共计" + num + "件商品");
        } else {
            tv_num.setText("共计2件商品");
        }

        String receiver_name = "", receiver_phone = "", receiver_address = "";
        receiver_name = tbOrderShipping.optString("receiver_name");
        receiver_phone = tbOrderShipping.optString("receiver_phone");
        receiver_address = tbOrderShipping.optString("receiver_address");
        if (!receiver_name.isEmpty()) {
            tv_receive_name.setText(receiver_name);
        }
        if (!receiver_phone.isEmpty()) {
            tv_receive_phone.setText(receiver_phone);
        }
        if (!receiver_address.isEmpty()) {
            tv_receive_address.setText(receiver_address);
        }

        String createTime = "", payment_time = "";
        createTime = tbOrder.optString("create_time");
        // optDouble returns NaN when "payment" is absent.
        realPayment = tbOrder.optDouble("payment");
        payment_time = tbOrder.optString("payment_time");
        out_trade_no=tbOrder.optString("out_trade_no");

        tv_orderid.setText(orderId);

        // Both times are parsed and re-formatted with the same pattern. If the creation time fails
        // to parse, the payment-time step is skipped, because the exception leaves the try block.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 定义要转换的格式
        try {
            Date date = sdf.parse(createTime);
            if (!createTime.isEmpty()) {
                tv_order_createtime.setText(sdf.format(date));
            }

            Date date1 = sdf.parse(payment_time);
            if (!payment_time.isEmpty()) {
                tv_order_payment_time.setText(sdf.format(date1));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (realPayment != null) {
            tv_payment.setText("￥ " + DataDispose.doubleToString(realPayment));
        }

        // Converts yuan to cents with rounding, for example 12.5 becomes "1250" and 0.1 becomes
        // "10". A NaN amount rounds to 0.
        payment=String.valueOf(Math.round(realPayment *100));
        // Must come after status is assigned above.
        showOrHideView();

        // 退款状态:0：无退款，1：申请退款中，其他：已退款
        if (refundState == 0) {// 无退款
            tv_state3_refund.setVisibility(View.VISIBLE);
            tv_refund_state1.setVisibility(View.GONE);
            tv_refund_state2.setVisibility(View.GONE);
        } else if (refundState == 1) {// 申请退款中
            tv_state3_refund.setVisibility(View.GONE);
            tv_refund_state1.setVisibility(View.VISIBLE);
            tv_refund_state2.setVisibility(View.GONE);
        } else {// 已退款
            tv_state3_refund.setVisibility(View.GONE);
            tv_refund_state1.setVisibility(View.GONE);
            tv_refund_state2.setVisibility(View.VISIBLE);
        }

    }

    private void getPreviousParameter() {
        // 获取上一个页面传递过来的值
        Bundle bundle = getIntent().getExtras();
        // With no extras, orderId stays "", and that empty id is what gets posted.
        if (bundle != null) {
            orderId = bundle.getString("orderId");
        }
    }

    /**
     * 根据订单状态改变显示
     */
    private void showOrHideView() {
        // Any status other than 1, 3 or 6 leaves the section visibility as it already was.
        switch (status) {
            case 1:
                state1(true);
                tv_state_payment.setText("需付款");
                break;
            case 3:
                state1(false);
                tv_state_payment.setText("已付");
                break;
            // The cancelled state hides both the unpaid and the paid sections and shows only its
            // own header.
            case 6:
                tv_state_payment.setText("需付款");
                rl_state6_h.setVisibility(View.VISIBLE);
                rl_state1_h.setVisibility(View.GONE);
                ll_state1_f.setVisibility(View.GONE);
                rl_state3_h.setVisibility(View.GONE);
                rl_state3_paymenttime.setVisibility(View.GONE);
                rl_state3_refund.setVisibility(View.GONE);
                ll_state3_f.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * true shows the unpaid header and footer; false shows the paid header, payment time, refund
     * row and footer instead. The two groups are always opposite.
     */
    private void state1(boolean flag) {
        rl_state1_h.setVisibility(flag ? View.VISIBLE : View.GONE);
        ll_state1_f.setVisibility(flag ? View.VISIBLE : View.GONE);
        rl_state3_h.setVisibility(flag ? View.GONE : View.VISIBLE);
        rl_state3_paymenttime.setVisibility(flag ? View.GONE : View.VISIBLE);
        rl_state3_refund.setVisibility(flag ? View.GONE : View.VISIBLE);
        ll_state3_f.setVisibility(!flag ? View.VISIBLE : View.GONE);
    }

    private void loadOrderDetailsData() {
        // The network call runs off the main thread. If "success" is false, no message is posted
        // and the views keep their previous contents.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer
                            .get_Http_Post(
                                    "https://www.shop.example/app/android/order/geOrderDetails",
                                    "orderId=" + orderId);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        orderDetailJo = jsonObject.optJSONObject("data");
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "加载出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }
        }).start();

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_order_payment:
                // Amounts reach the dialog in cents through the payment field.
                ThirdPaymentUtils.showPaymentMethodDialog(context,goodsName,out_trade_no,payment);
                break;
            case R.id.rl_cancel_order:
                // Status 6 is the cancelled state handled in showOrHideView().
                updateOrderState(6);
                break;
            case R.id.tv_state3_refund:
                Bundle bundle=new Bundle();
                bundle.putString("out_trade_no",out_trade_no);
                bundle.putString("orderId",orderId);
                bundle.putDouble("realPayment",realPayment);
                // Hands the refund screen the identifiers and the paid amount from the last load.
                IntentDispose.startActivity(context,Activity_Goods_Refund.class,bundle);
                break;
        }
    }

    /**
     * 退款提醒窗口
     */
    private void RefundDialog() {
        // A confirmation dialog; only the positive button starts wxRefund().
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定要退款吗？");
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wxRefund();
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 微信退款
     */
    private void wxRefund() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posts fixed merchant and transaction numbers and a total fee of 1 * 100 =
                    // 100, not values taken from this order.
                    String result = NetDataLayer
                            .get_Http_Post(
                                    "https://www.shop.example/app/weixin/wxPayRefundone",
                                    "merchantNumber="
                                            + "20180604141233"
                                            + "&wxTransactionNumber="
                                            + "4200000116201806046212806023"
                                            + "&totalFee=" + 1 * 100);
                    JSONObject jsonObject = new JSONObject(result);
                    // The "data" field is read as a string and parsed again, so the server must
                    // send it as JSON text.
                    JSONObject data = new JSONObject(jsonObject.optString("data"));
                    // Both branches show the server's "msg", so the status only affects which
                    // branch runs.
                    if (data.optBoolean("status")) {
                        toastStr = data.optString("msg");
                    } else {
                        toastStr = data.optString("msg");
                    }
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }
        }).start();
    }

    /**
     * EventBus接收消息
     */
    public void onEventMainThread(WeiXin weiXin) {
        Log.i("Tag", "收到eventbus请求 type:" + weiXin.getType());
        // When type is not 3, errCode stays at this initial value and nothing is shown.
        int errCode = -4;
        int type = weiXin.getType();
        // Only type 3 events are handled here; the code treats them as payment results.
        if (type == 3) {
            errCode = weiXin.getErrCode();
            switch (errCode) {
                case 0:// 成功
                    Log.i("Tag", "微信支付成功.....");
                    UserHelper.showToast(context, "微信支付成功");
                    // Success is routed through the Handler, which marks the order as paid with
                    // updateOrderState(3).
                    handler.sendEmptyMessage(HANDLER_UPDATE_ORDERSTATUS_SUCCESS);
                    break;
                case -2:// 用户取消
                    Log.i("Tag", "微信支付取消.....");
                    UserHelper.showToast(context, "微信支付取消");
                    break;
                case -4:// 被拒绝
                    Log.i("Tag", "微信支付被拒绝.....");
                    UserHelper.showToast(context, "微信支付被拒绝");
                    break;
            }
        }

    }

    private void updateOrderState(int status1) {
        // The anonymous Runnable captures this final copy of the requested status.
        final int status=status1;
        loadingDialog = new KZProgressDialog(context);
        loadingDialog.setProgressText("正在刷新...");
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer
                            .get_Http_Post(
                                    "https://www.shop.example/app/android/order/updateOrderState",
                                    "status=" + status
                                            + "&orderIds=" + orderId);
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the Handler reloads the details and closes the dialog 1.5 s
                    // later. On failure or an exception the dialog closes at once, after a toast.
                    if (jsonObject.optBoolean("success")) {
                        handler.sendEmptyMessage(HANDLER_REFRESHDATA_SUCCESS);
                        handler.sendEmptyMessageDelayed(
                                HANDLER_DIALOG_DISMISS, 1500);
                    } else {
                        toastStr = "订单状态更新失败";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread, so every message posted by the worker threads is handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_GETDATA_SUCCESS:
                    // Skips filling views if the activity was destroyed before the reply arrived.
                    if (!isDestroyed()) {// 请求返回前界面已关闭
                        initTextView();
                    }
                    break;
                case HANDLER_REFRESHDATA_SUCCESS:
                    // Chains a fresh load after a state change, which ends in initTextView()
                    // showing the new status.
                    loadOrderDetailsData();
                    break;
                case HANDLER_DIALOG_DISMISS:
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_UPDATE_ORDERSTATUS_SUCCESS:
                    // Payment success: the order is set to status 3, the state showOrHideView()
                    // treats as paid.
                    updateOrderState(3);
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber that init() registered.
        super.onDestroy();
        // 注销EventBus
        EventBus.getDefault().unregister(this);
    }

}
