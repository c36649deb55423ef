/*
 * Shows the goods chosen on the previous screen, lets the user pick a receiving address, creates
 * the orders on the server and starts payment. onCreate reads the goods ids, per-item quantities
 * and total from the intent, then loads the goods details on a worker thread. Worker threads
 * report back through the shared handler by message code, leaving text in toastStr for the toast
 * case. createOrder posts one order per goods item and, if it succeeds, opens the payment dialog;
 * a WeiXin payment result arriving over EventBus then marks the collected orderIds as paid.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.Des3;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.myworklib.helper.OnMultiClickListener;
import com.mivador.kz.R;
import com.mivador.kz.adapter.Cart_ConfirmOrder_ListViewAdapter;
import com.mivador.kz.bean.WeiXin;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.ThirdPaymentUtils;
import com.mivador.kz.view.KZProgressDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Confirm_Order extends Activity_Base {

    private ListView listView;
    private LinearLayout ll_select_address, ll_add_address, ll_select_address_after, ll_submit_order;
    private RelativeLayout rl_distribution_info;
    private TextView tv_good_num, tv_total_money, tv_address,
            tv_distribute_info, tv_realname, tv_phone;

    Cart_ConfirmOrder_ListViewAdapter adapter;

    private Context context;// 上下文

    private final int HANDLER_SHOW_TOAST = 0x01;// 吐丝提示
    private final int HANDLER_DIALOG_DISMISS = 0x02;
    private final int HANDLER_GETDATA_SUCCESS = 0x03;
    /**
     * Request code for the address picker, checked in onActivityResult; it shares the value 0x02
     * with HANDLER_DIALOG_DISMISS, but the two are used in separate places, so they never meet.
     */
    public static final int ADDRESS_CHOOSE = 0x02;
    public static final int HANDLER_CREATEORDER_SUCCESS = 0x04;

    /**
     * Starts empty and is replaced by the server's goods array once loadData succeeds; createOrder
     * pairs item i here with quantity i in goodsNumJA.
     */
    private JSONArray dataList = null;// 展示的购物车的数据源
    /**
     * Parsed from the goodsNum extra; it stays null if that string is not a valid JSON array.
     */
    private JSONArray goodsNumJA = null;// 每件购物车数量的数组
    KZProgressDialog loadingDialog = null;
    /**
     * Set by the worker threads just before they send HANDLER_SHOW_TOAST; the handler reads it
     * when showing the toast.
     */
    String toastStr = "";
    private int totalNum = 0;// 展示的总件数

    private static final String TAG = "Activity_Confirm_Order";

    /**
     * 获取上一页面参数
     */
    String goodsIds = "";
    String goodsNum = "";
    double totalMoney = 0;

    /**
     * Built in createOrder from a 17-digit timestamp plus six zero-padded random digits, 23
     * characters in all; the same value goes into every order of one submission and into the
     * payment call.
     */
    private String out_trade_no = "";// 本地生成的订单号
    /**
     * Comma-joined ids returned by each successful createOrder request, e.g. "15,16"; sent back in
     * the paid-status update.
     */
    private String orderIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        // Order matters: views must be found and extras read before init parses goodsNum and fills
        // the views, and init sets context before loadData builds the dialog with it.
        getViewId();
        getPreviousParameter();
        init();
        loadData();
        addListener();
    }

    private void addListener() {
        ll_select_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentDispose.startActivityForResult(Activity_Confirm_Order.this,
                        Activity_Select_Receiving_Address.class, ADDRESS_CHOOSE);
            }
        });

        ll_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("isEdit", false);
                IntentDispose.startActivity(context, Activity_Add_Receiving_Address.class, b);
            }
        });

        rl_distribution_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ll_select_address_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentDispose.startActivityForResult(Activity_Confirm_Order.this,
                        Activity_Select_Receiving_Address.class, ADDRESS_CHOOSE);
            }
        });

        ll_submit_order.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The address block only becomes visible after onActivityResult receives a chosen
                // address, so this check blocks ordering without one.
                if (ll_select_address_after.getVisibility() == View.VISIBLE) {
                    // 确认订单
                    createOrder();
                } else {
                    UserHelper.showToast(context, "请选择一个收货地址");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void getViewId() {
        listView = (ListView) findViewById(R.id.lv_goods);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
        ll_add_address = (LinearLayout) findViewById(R.id.ll_add_address);
        ll_select_address_after = (LinearLayout) findViewById(R.id.ll_select_address_after);
        rl_distribution_info = (RelativeLayout) findViewById(R.id.rl_distribution_info);
        tv_distribute_info = (TextView) findViewById(R.id.tv_distribute_info);
        ll_submit_order = (LinearLayout) findViewById(R.id.ll_submit_order);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    private void init() {
        context = this;
        titletext.setText("确认订单");

        EventBus.getDefault().register(this);

        Log.e(TAG, goodsIds);
        Log.e(TAG, "----------------------------------------" + goodsNum);
        try {
            // Sums the per-item quantities, e.g. "[2,1,3]" gives totalNum 6; on a parse error the
            // trace is printed and the count stays at whatever was added so far.
            goodsNumJA = new JSONArray(goodsNum);
            for (int i = 0; i < goodsNumJA.length(); i++) {
                totalNum += goodsNumJA.getInt(i);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // An empty array before loading finishes means createOrder's loop runs zero times, success
        // stays false, and the "create order failed" toast is shown.
        dataList = new JSONArray();
        adapter = new Cart_ConfirmOrder_ListViewAdapter(context, goodsNumJA);
        listView.setAdapter(adapter);

        tv_good_num.setText(totalNum + "");
        tv_total_money.setText(DataDispose.doubleToString(totalMoney));

    }

    private void getPreviousParameter() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the defaults remain: empty ids and quantities and a total of 0.
        if (bundle != null) {
            goodsIds = bundle.getString("goodsIds");
            goodsNum = bundle.getString("goodsNum");
            totalMoney = bundle.getDouble("totalMoney");
        }
    }

    private void loadData() {
        loadingDialog = new KZProgressDialog(context);
        loadingDialog.setProgressText("正在加载...");
        loadingDialog.show();
        new Thread(new Runnable() {
            String result = null;
            boolean success;

            @Override
            public void run() {

                try {
                    // Blocking network call, so it runs off the main thread; the reply must be
                    // JSON with a "success" flag and a "data" array.
                    result = NetDataLayer.get_Http_Post("https://www.shop.example/KuaiZhenSSM/android/drug/getDrugListDataByIds",
                            "goodsIds=" + goodsIds);
                    JSONObject jo = new JSONObject(result);
                    success = jo.optBoolean("success");
                    if (success) {
                        dataList = jo.getJSONArray("data");
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                        // On success the dialog is left up for another 1.5 seconds after the list
                        // is filled.
                        handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, 1500);

                    } else {
                        toastStr = "加载出错";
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
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and show toasts.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_DIALOG_DISMISS:
                    try {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_GETDATA_SUCCESS:
                    adapter.setListData(dataList);
                    break;
                case HANDLER_CREATEORDER_SUCCESS:
                    // 调用第三方支付，金额以分为单位
                    ThirdPaymentUtils.showPaymentMethodDialog(context, "小郎中商品",
                            out_trade_no,
                            String.valueOf(Math.round(totalMoney * 100)));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 创建订单
     */
    private void createOrder() {
        // A new dialog replaces the field, so the handler's dismiss message closes this one.
        loadingDialog = new KZProgressDialog(context);
        loadingDialog.setProgressText("正在生成订单...");
        loadingDialog.show();
        // Receiver fields are read here on the main thread, before the worker starts, and captured
        // as finals for it.
        final String receiver_name = tv_realname.getText().toString();
        final String receiver_phone = tv_phone.getText().toString();
        final String receiver_address = tv_address.getText().toString();
        final JSONObject jsonObject = new JSONObject();


        new Thread(new Runnable() {
            String result = null;
            boolean success;

            @Override
            public void run() {
                try {
                    Date d = new Date();
                    System.out.println(d);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    // The Random value is formatted with %06d, so e.g. 42 becomes "000042" and the
                    // suffix is always six digits.
                    out_trade_no = sdf.format(d) + String.format(Locale.US, "%06d", new Random().nextInt(1000000));
                    System.out.println("格式化后的日期：" + out_trade_no);
                    orderIds = "";
                    // One createOrder request per goods item, reusing the same JSON object with
                    // its fields overwritten; total_fee is price times quantity, e.g. 12.5 × 2 =
                    // 25.0.
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject jo = dataList.optJSONObject(i);
                        Integer goodsId = jo.optInt("id");
                        String goodsName = jo.optString("drugName");
                        String photo = jo.optString("photo");
                        jo.optString("drugRecipe");
                        Double price = jo.optDouble("drug_Price");
                        int num = goodsNumJA.optInt(i);
                        jsonObject.put("num", num);
                        jsonObject.put("goodsId", goodsId);
                        jsonObject.put("title", goodsName);
                        jsonObject.put("total_fee", price * num);

                        jsonObject.put("pic_path", photo);

                        jsonObject.put("receiver_name", receiver_name);
                        jsonObject.put("receiver_phone", receiver_phone);
                        jsonObject.put("receiver_address", receiver_address);
                        jsonObject.put("buyer_nick", UserHelper.userName);
                        jsonObject.put("user_id", UserHelper.userId);
                        jsonObject.put("out_trade_no", out_trade_no);
                        new Des3();
                        result = NetDataLayer.get_Http_Post("https://www.shop.example/KuaiZhenSSM/android/order/createOrder",
                                "jsonData=" + String.valueOf(jsonObject));
                        JSONObject jo1 = new JSONObject(result);
                        success = jo1.optBoolean("success");
                        if (success) {
                            orderIds += (orderIds.isEmpty() ? "" : ",") + jo1.optString("data");
                        } else {
                            // Stops at the first failed item; orders created before it stay in
                            // orderIds.
                            break;
                        }
                    }
                    // The dialog closes 2.5 seconds later whatever the outcome; success reflects
                    // only the last request made.
                    handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, 2500);
                    if (success) {
                        handler.sendEmptyMessage(HANDLER_CREATEORDER_SUCCESS);
                    } else {
                        toastStr = "创建订单失败";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the address picker is handled; a cancelled pick leaves the
        // screen unchanged.
        if (resultCode == RESULT_OK && requestCode == ADDRESS_CHOOSE) {
            String realName = data.getExtras().getString("realName");
            String phone = data.getExtras().getString("phone");
            String address = data.getExtras().getString("address");
            String detailedAddress = data.getExtras().getString("detailedAddress");

            // Hides both address prompts and shows the chosen-address block, whose visibility the
            // submit button checks.
            ll_select_address.setVisibility(View.GONE);
            ll_add_address.setVisibility(View.GONE);
            ll_select_address_after.setVisibility(View.VISIBLE);

            tv_realname.setText(realName);
            tv_phone.setText(phone);
            // Region and detailed address are joined with no separator.
            tv_address.setText(address + detailedAddress);
        }
    }


    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread for each posted
     * WeiXin event while this activity is registered (from init until onDestroy).
     */
    public void onEventMainThread(WeiXin weiXin) {

        Log.i("Tag", "收到eventbus请求 type:" + weiXin.getType());

        // 3: 支付结果
        if (weiXin.getType() == 3) {
            // Error codes as logged below: 0 success, -2 cancelled, -4 rejected; any other code is
            // ignored without feedback.
            switch (weiXin.getErrCode()) {
                case 0:
                    Log.i("Tag", "微信支付成功.....");
                    UserHelper.showToast(context, "微信支付成功");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Marks every order created in this submission with status 3 on a
                            // background thread; the response is not examined.
                            NetDataLayer.get_Http_Post("https://www.shop.example/KuaiZhenSSM/android/order/updateOrderState",
                                    "status=3&orderIds=" + orderIds);
                        }
                    }).start();
                    break;
                case -2:
                    Log.i("Tag", "微信支付取消.....");
                    UserHelper.showToast(context, "微信支付取消");
                    break;
                case -4:
                    Log.i("Tag", "微信支付被拒绝.....");
                    UserHelper.showToast(context, "微信支付被拒绝");
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in init, so events stop reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
