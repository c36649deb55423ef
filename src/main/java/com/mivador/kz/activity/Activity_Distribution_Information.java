/*
 * Order-filling screen for a single product: it loads the product by the id passed in the
 * launching Intent, lets the user pick a receiving address, a delivery option and a quantity from
 * 1 to 6, then creates an order on the server and opens a payment-method dialog. Network calls run
 * on plain background threads that store results in fields (dataJo, orderId, out_trade_no,
 * toastStr) and post message codes to the handler, which does all UI work on the main thread. A
 * payment result arrives as a WeiXin event through EventBus; a success triggers a background
 * request that updates the order status and opens the order details.
 */
package com.mivador.kz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.Des3;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.myworklib.helper.OnMultiClickListener;
import com.talsarex.share.library.util.ManifestUtil;
import com.mivador.kz.R;
import com.mivador.kz.bean.WeiXin;
import com.mivador.kz.bean.WeiXinPay;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.HttpCallbackListener;
import com.mivador.kz.utils.HttpUtil;
import com.mivador.kz.utils.ThirdPaymentUtils;
import com.mivador.kz.view.KZProgressDialog;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * 订单填写
 */

public class Activity_Distribution_Information extends Activity_Base implements View.OnClickListener {
    /**
     * ll_select_address_after is the block showing the chosen address; its visibility is what the
     * submit button checks to decide whether an address has been chosen.
     */
    private LinearLayout ll_select_address, ll_add_address, ll_select_address_after, ll_submit_order;    //ll_submit_order提交订单
    private RelativeLayout rl_distribution_info, rl_add, rl_minus; //rl_distribution_info 配送时间布局
    private TextView tv_num, tv_address, tv_realname, tv_phone, tv_distribute_info;
    ImageView iv_goods_photo;
    TextView tv_goods_name, tv_goods_describe, tv_goods_price, tv_good_num, tv_total_money;
    /**
     * Message codes for the handler below; background threads send these instead of touching views
     * themselves.
     */
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_SETDATA_SUCCESS = 2;
    public static final int HANDLER_WEIXIN_PAY = 3;
    public static final int HANDLER_CREATEORDER_SUCCESS = 4;
    private final int HANDLER_DIALOG_DISMISS = 5;
    private final int HANDLER_UPDATE_ORDERSTATUS_SUCCESS = 6;
    /**
     * Static and shared: a worker thread writes the text, then sends HANDLER_SHOW_TOAST so the
     * handler shows it on the main thread.
     */
    private static String toastStr = "";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final int ADDRESS_CHOOSE = 2;     //选择地址
    /**
     * Created anew on each order submission and dismissed through HANDLER_DIALOG_DISMISS.
     */
    KZProgressDialog loadingDialog = null;
    private Context context;
    /**
     * Product JSON from the commodity-info request, set on the loader thread before
     * HANDLER_SETDATA_SUCCESS is sent, so initTextView can read it.
     */
    private JSONObject dataJo = null;
    private IWXAPI api;
    String dataStr = "";
    int goodsId = 0;
    String goodsName = "";
    String goodsPhoto = "";
    String goodsContent = "";
    double goodsPrice = 0;
    /**
     * Value of "data" from a successful createOrder response; updateOrderState sends it to the
     * server and passes it to the order details screen.
     */
    private String orderId = "";
    /**
     * Merchant trade number built in createOrder and reused as the payment reference in the
     * payment-method dialog.
     */
    private String out_trade_no = "";
    WeiXinPay weiXinPay = null;
    /**
     * Handler bound to the main thread's looper, so each case runs on the UI thread whichever
     * thread sent the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context, toastStr);
                    break;
                case HANDLER_SETDATA_SUCCESS:
                    initTextView();
                    break;
                // Amount in cents, computed from the current quantity: price 12.5 and num 3 give
                // 12.5 * 100 * 3 = 3750.0, rounded to "3750"; Math.round corrects results like
                // 3749.9999 that floating-point multiplication can give.
                case HANDLER_CREATEORDER_SUCCESS:
                    // 金额以分为单位
                    ThirdPaymentUtils.showPaymentMethodDialog(context, goodsName, out_trade_no, String.valueOf((int) Math.round(goodsPrice * 100 * num)));
                    break;
                // Guarded and wrapped in try/catch because the dialog may already be gone by the
                // time the delayed message arrives.
                case HANDLER_DIALOG_DISMISS:// 隐藏订单生成 loading
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent by onEventMainThread after a successful payment; updateOrderState starts
                // its own worker thread.
                case HANDLER_UPDATE_ORDERSTATUS_SUCCESS:
                    updateOrderState();
                    break;
            }
        }
    };
    /**
     * Current quantity, kept between 1 and 6 by onClick and read by the handler, initTextView and
     * createOrder to compute totals.
     */
    int num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_distribution_information);
        // Views must be looked up before init, which hides tv_distribute_info, and goodsId must be
        // read before loadHttpData sends it in the request.
        getViewId();
        getPreviousParameter();
        init();
        loadHttpData();
        this.addListener();
    }

    private void addListener() {
        // Both the empty-address row and the filled-address row open the address list for a
        // result, which onActivityResult handles with ADDRESS_CHOOSE.
        this.ll_select_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //以startActivityForResult方式跳转到指定Activity
                IntentDispose.startActivityForResult(Activity_Distribution_Information.this,
                        Activity_Select_Receiving_Address.class, ADDRESS_CHOOSE);
            }
        });
        this.ll_select_address_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //以startActivityForResult方式跳转到指定Activity
                IntentDispose.startActivityForResult(Activity_Distribution_Information.this,
                        Activity_Select_Receiving_Address.class, ADDRESS_CHOOSE);
            }
        });
        // Opens the add-address screen in create mode through the "isEdit" flag; no result is
        // requested from it.
        this.ll_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("isEdit", false);
                IntentDispose.startActivity(context, Activity_Add_Receiving_Address.class, b);
            }
        });
        this.rl_distribution_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialogShow();
            }
        });
        // Creating an order is allowed only once onActivityResult has made the selected-address
        // block visible; otherwise a toast asks the user to choose an address.
        this.ll_submit_order.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //判断地址
                if (ll_select_address_after.getVisibility() == View.VISIBLE) {//有地址
                    createOrder();
                } else {//无地址
                    UserHelper.showToast(context, "请选择一个收货地址");
                }
            }
        });
        // Both quantity buttons use the activity's own onClick, which tells them apart by view id.
        this.rl_add.setOnClickListener(this);
        this.rl_minus.setOnClickListener(this);
    }

    //配送时间选择弹层
    private void dialogShow() {
        // A custom layout with two options; choosing one closes the dialog and shows the choice as
        // text in tv_distribute_info.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.distribution_info_dialog, null);
        RelativeLayout tv_immediate_delivery = (RelativeLayout) v.findViewById(R.id.tv_immediate_delivery);//立即配送
        RelativeLayout tv_delayed_arrival = (RelativeLayout) v.findViewById(R.id.tv_delayed_arrival);//3天到达

        final Dialog dialog = builder.create(); //创建Dialog
        dialog.show();  //显示Dialog
        // The custom view is set on the window after show(), once the dialog has installed its own
        // layout, so it replaces that layout.
        dialog.getWindow().setContentView(v);  //自定义布局的代码
        // Not cancelable, so the dialog only closes through one of the two options.
        dialog.setCancelable(false); //不可取消
        //立即配送
        tv_immediate_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tv_distribute_info.setVisibility(View.VISIBLE);
                tv_distribute_info.setText("立即配送");
            }
        });
        //3天到达
        tv_delayed_arrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tv_distribute_info.setVisibility(View.VISIBLE);
                tv_distribute_info.setText("3天到达");
            }
        });
    }

    /**
     * Casts assume the view types declared in activity_distribution_information; a mismatch throws
     * ClassCastException at startup.
     */
    private void getViewId() {
        this.ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
        this.ll_add_address = (LinearLayout) findViewById(R.id.ll_add_address);
        this.ll_select_address_after = (LinearLayout) findViewById(R.id.ll_select_address_after);
        this.rl_distribution_info = (RelativeLayout) findViewById(R.id.rl_distribution_info);
        this.tv_distribute_info = (TextView) findViewById(R.id.tv_distribute_info);
        this.ll_submit_order = (LinearLayout) findViewById(R.id.ll_submit_order);
        this.rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        this.rl_minus = (RelativeLayout) findViewById(R.id.rl_minus);
        this.tv_num = (TextView) findViewById(R.id.tv_num);
        this.tv_address = (TextView) findViewById(R.id.tv_address);
        this.tv_realname = (TextView) findViewById(R.id.tv_realname);
        this.tv_phone = (TextView) findViewById(R.id.tv_phone);
        this.tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        this.tv_goods_describe = (TextView) findViewById(R.id.tv_goods_describe);
        this.tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        this.iv_goods_photo = (ImageView) findViewById(R.id.iv_goods_photo);
        this.tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        this.tv_total_money = (TextView) findViewById(R.id.tv_total_money);
    }

    private void init() {
        // context is used by every toast, dialog and image load, so it is set here before any
        // listener or callback can run.
        context = this;
        this.titletext.setText("订单填写");
        this.tv_distribute_info.setVisibility(View.GONE);
        // Registration lets EventBus call onEventMainThread; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例 【微信支付相关-1】
        this.api = WXAPIFactory.createWXAPI(this, ManifestUtil.getWeixinKey(this), true);
        weiXinPay = new WeiXinPay();
    }

    //获取传入的商品id，根据商品的id调用接口
    private void getPreviousParameter() {
        // With no extras goodsId stays 0 and the product request is still sent with that id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.goodsId = bundle.getInt("goodsId");
        }
    }

    //商品信息设置
    private void initTextView() {

        //先将从接口中获取过来的数据赋给goodsId、goodsName、goodsPhoto、goodsContent
        goodsId = dataJo.optInt("id");
        // These fields, together with goodsId read from "id", replace the values from the Intent
        // with the server's, and createOrder sends them with the order.
        goodsName = dataJo.optString("drugName");
        goodsPhoto = dataJo.optString("photo");
        goodsContent = dataJo.optString("drugRecipe");
        goodsPrice = dataJo.optDouble("drug_Price");


        // Each view is only filled when the server value is non-empty or non-zero, so the layout's
        // own placeholder text stays otherwise.
        if (!goodsName.isEmpty()) {
            this.tv_goods_name.setText(goodsName);
        }
        if (goodsPrice != 0) {
            this.tv_goods_price.setText("￥ " + DataDispose.doubleToString(goodsPrice));
        }


        // The photo path is appended to the server base path; on failure a local placeholder image
        // is shown, and only the disk cache is used.
        if (!goodsPhoto.isEmpty()) {
            Glide.with(context)
                    .load("https://www.shop-server.example/KuaiZhenSSM/" + goodsPhoto)
                    .error(R.mipmap.icon_my_avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(iv_goods_photo);
        }
        if (!goodsContent.isEmpty()) {
            this.tv_goods_describe.setText(goodsContent);
        }
        // Total for the current quantity, e.g. 2 * 19.9 shown as the formatted 39.8.
        this.tv_total_money.setText("￥" + DataDispose.doubleToString(num * goodsPrice));
    }

    //获取商品配置信息
    private void loadHttpData() {
        // The request blocks, so it runs on its own thread; only the parsed data crosses back to
        // the UI through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = NetDataLayer.get_Http_Post("https://www.shop-server.example/KuaiZhenSSM/android/drug/commodityInfo", "goodsId=" + goodsId);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When "success" is false or the body is not JSON nothing is sent to the
                    // handler and the product views keep their layout defaults.
                    if (jsonObject.optBoolean("success")) {
                        dataJo = jsonObject.optJSONObject("data");
                        handler.sendEmptyMessage(HANDLER_SETDATA_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //创建订单
    private void createOrder() {
        // The loading dialog is shown on the UI thread before the worker starts and is closed by
        // HANDLER_DIALOG_DISMISS on every outcome.
        loadingDialog = new KZProgressDialog(context);
        loadingDialog.setProgressText("正在生成订单...");
        loadingDialog.show();

        // Receiver details are read from the views here on the UI thread and captured as finals
        // for the worker thread.
        final String receiver_name = tv_realname.getText().toString();
        final String receiver_phone = tv_phone.getText().toString();
        final String receiver_address = tv_address.getText().toString();

        final JSONObject jsonObject = new JSONObject();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //创建商户订单号
                    Date d = new Date();
                    System.out.println(d);
                    // 17-digit timestamp to the millisecond, using the default locale.
                    DateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    // The timestamp is followed by a zero-padded 6-digit random number, e.g.
                    // nextInt returning 4217 adds "004217", giving a 23-character trade number.
                    out_trade_no = f.format(d) + String.format(Locale.US, "%06d", new Random().nextInt(1000000));
                    System.out.println("格式化后的日期：" + out_trade_no);

                    //创建订单 获取订单号
                    jsonObject.put("num", num);
                    jsonObject.put("goodsId", goodsId);
                    jsonObject.put("title", goodsName);
                    // Sent as a double in yuan, while the payment dialog receives the same total
                    // converted to cents.
                    jsonObject.put("total_fee", goodsPrice * num);
                    jsonObject.put("pic_path", goodsPhoto);
                    jsonObject.put("receiver_name", receiver_name);
                    jsonObject.put("receiver_phone", receiver_phone);
                    jsonObject.put("receiver_address", receiver_address);
                    jsonObject.put("buyer_nick", UserHelper.userName);
                    jsonObject.put("user_id", UserHelper.userId);
                    jsonObject.put("out_trade_no", out_trade_no);

                    Des3 mDes = new Des3();

                    // The whole order is sent as a JSON string in a single form field named
                    // jsonData.
                    String result = NetDataLayer.get_Http_Post("https://www.shop-server.example/KuaiZhenSSM/android/order/createOrder", "jsonData=" + jsonObject);
                    JSONObject jo = new JSONObject(result);
                    // On success the payment dialog, the toast and the delayed dismiss are queued
                    // in that order, so the loading dialog stays up for 2.5 seconds behind the
                    // payment dialog.
                    if (jo.optBoolean("success")) {
                        toastStr = "创建订单成功";
                        orderId = jo.optString("data");
                        handler.sendEmptyMessage(HANDLER_CREATEORDER_SUCCESS);
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, 2500);
                    } else {
                        // Failure and exception both show a toast and close the loading dialog at
                        // once.
                        toastStr = "创建订单失败";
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
     * EventBus calls this on the main thread because of the method name, so toasts and handler
     * messages here need no thread switch.
     */
    public void onEventMainThread(WeiXin weiXin){
        Log.i("Tag","收到eventbus请求 type:"+weiXin.getType());
        // Only events with type 3 are handled; the rest are only logged.
        if (weiXin.getType() == 3){
            // Codes 0, -2 and -4 mean success, cancel and rejection; any other code is ignored
            // without a toast.
            switch (weiXin.getErrCode()){
                case 0://支付成功
                    Log.i("Tag","微信支付成功.....");
                    UserHelper.showToast(context,"微信支付成功");
                    handler.sendEmptyMessage(HANDLER_UPDATE_ORDERSTATUS_SUCCESS);
                    break;
                case -2://用户取消支付
                    Log.i("Tag", "微信支付取消.....");
                    UserHelper.showToast(context,"微信支付取消");
                    break;
                case -4://支付被拒绝
                    Log.i("Tag", "微信支付被拒绝.....");
                    UserHelper.showToast(context,"微信支付被拒绝");
                    break;
            }
        }
    }
    //获取并解析微信支付参数
    private void parseWXObject(){
        // HttpUtil delivers the response to the callback; on success the parsed WeiXinPay is
        // stored and HANDLER_WEIXIN_PAY is sent, and a parse exception is only printed.
        HttpUtil.sendHttpRequest("http://wxpay.wxutil.com/pub_v2/app/app_pay.php", new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                try{
                    weiXinPay = WeiXinPay.parseJson(new JSONObject(response));
                    handler.sendEmptyMessage(HANDLER_WEIXIN_PAY);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                UserHelper.showToast(context,"解析失败");
            }
        });
    }

    public void wxPay(WeiXinPay weiXinPay) {

        // Builds the payment request from the server-provided fields; the app id comes from
        // APP_ID, not from the WeiXinPay object.
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.nonceStr = weiXinPay.getNoncestr();//随机串
        req.packageValue = weiXinPay.getPackage_value();
        req.sign = weiXinPay.getSign();//签名

        req.partnerId = weiXinPay.getPartnerid();//商户号
        req.prepayId = weiXinPay.getPrepayid();//预支付id
        req.timeStamp = weiXinPay.getTimestamp();//时间戳

        // 在支付之前，通过微信的id去注册应用【微信支付相关-2】
        api.registerApp(APP_ID);
        // 发起支付请求
        api.sendReq(req);
    }

    //展示付款成功的dialog
    private void showPaymentSuccessDialog(){
        // The success layout replaces the dialog's content after show(), as in dialogShow.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_payment_success, null);

        final Dialog dialog = builder.create(); //创建Dialog
        dialog.show();  //显示Dialog
        Window window = dialog.getWindow(); // 得到对话框

        window.setContentView(v);  //自定义布局的代码

        // After 3 seconds the dialog closes and the order details screen opens, without an order
        // id.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                //跳转至订单详情
                IntentDispose.startActivity(context, Activity_Order_Details.class);

            }
        }, 3000);
    }

    //支付成功后在onEventMainThread中调用，更改订单的状态
    private void updateOrderState(){
        // Status 3 is sent for the id stored by createOrder; if the request fails or "success" is
        // false, nothing is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.get_Http_Post("https://www.shop-server.example/KuaiZhenSSM/android/order/updateOrderState", "status="+3+"&orderIds="+orderId);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")){
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        IntentDispose.startActivity(context, Activity_Order_Details.class, bundle);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //接收从Activity_Select_Receiving_Address传递过来的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For ADDRESS_CHOOSE with RESULT_OK this reads realName, phone, address and
        // detailedAddress from the returned extras; a cancelled pick leaves the address views
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        //在选择收货地址时
        if (requestCode == ADDRESS_CHOOSE && resultCode == RESULT_OK) {
            //获得选中项的收货地址信息
            String realName = data.getExtras().getString("realName"); //获得姓名
            String phone = data.getExtras().getString("phone"); //获得手机号
            String address = data.getExtras().getString("address"); //获得选中项的省市区信息
            String detailedAddress = data.getExtras().getString("detailedAddress");  //获得选中项的详细地址
            //设置收货地址
            this.ll_select_address.setVisibility(View.GONE);
            this.ll_add_address.setVisibility(View.GONE);
            this.ll_select_address_after.setVisibility(View.VISIBLE);
            tv_realname.setText(realName);
            tv_phone.setText(phone);
            // Region and detailed address are joined without a separator.
            tv_address.setText(address + detailedAddress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering payment events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_add:
                // The quantity is re-read from the text view on each tap, so tv_num and num always
                // match.
                num = Integer.parseInt(tv_num.getText().toString());
                // The increment only happens while num is at most 5, so the highest value is 6;
                // tapping at 6 shows a toast and keeps 6.
                if (num <= 5) {
                    num++;
                } else {
                    UserHelper.showToast(context, "最多买6件商品哦");
                }
                tv_num.setText(num + "");
                tv_good_num.setText(num + "");
                // Total is recomputed from the new quantity, e.g. 6 * 10.0 gives 60.0 formatted.
                this.tv_total_money.setText("￥" + DataDispose.doubleToString((num * goodsPrice)));
                break;
            case R.id.rl_minus:

                num = Integer.parseInt(tv_num.getText().toString());
                // Only values above 1 are decremented, so at 1 the toast is shown and the quantity
                // stays 1.
                if (num > 1) {
                    num--;
                } else {
                    UserHelper.showToast(context, "至少买1件商品哦");
                }
                tv_num.setText(num + "");
                tv_good_num.setText(num + "");
                this.tv_total_money.setText("￥ " + DataDispose.doubleToString((num * goodsPrice)));
                break;
            default:
                break;
        }
    }
}
