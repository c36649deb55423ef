/*
 * Shows one order-status list of the current user's orders, fetched from the server, with
 * pull-to-refresh, tap to open order details and long press to delete. The status given to
 * getInstance travels through the fragment arguments into status, which loadData posts with
 * UserHelper.userId on a worker thread. Worker threads never touch views: they write dataList or
 * toastStr and send a what-code to handler, which applies the result on its own thread. Deleting
 * goes from long press to a choice dialog, a confirm dialog, removeOrder, and then a reload
 * through handler.
 */
package com.mivador.kz.fragment.myfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Order_Details;
import com.mivador.kz.adapter.MyOrder_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单 界面
 */
public class MyOrderFragment extends Fragment {
    private View mView;
    private Context context;
    private ListView listView;
    private SwipeRefreshLayout mSwipeRefresh;
    private MyOrder_ListViewAdapter adapter;
    private ImageView empty_view; //当列表为空时显示的图片
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GETDATA_SUCCESS = 2;//获取数据成功
    private final int HANDLER_DELETE_SUCCESS = 3;
    /**
     * Written by the loadData worker thread and read by handler when HANDLER_GETDATA_SUCCESS
     * arrives, so it is assigned before that message is sent.
     */
    JSONArray dataList = null;
    /**
     * Set by removeOrder's worker thread just before HANDLER_SHOW_TOAST is sent; handler shows
     * whatever it holds at that moment.
     */
    String toastStr = "";
    //订单状态，作为 status 参数提交
    private String status = "";
    private String articleId = "";

    /**
     * The status is stored under the key "page", which getPreviousParameter reads back into
     * status.
     */
    public static MyOrderFragment getInstance(String status) {
        MyOrderFragment myOrderFragment = new MyOrderFragment();
        Bundle b = new Bundle();
        b.putString("page", status);
        myOrderFragment.setArguments(b);
        return myOrderFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_surgery, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views are found before init configures them and addListener attaches to
        // them, and init sets context, which the listeners and handler use.
        getViewId();
        getPreviousParameter();
        init();
        addListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so status is already set; reloading on every resume also
        // refreshes the list after returning from the details screen.
        loadData();
    }

    /**
     * 获取上一个界面传过来的参数
     */
    private void getPreviousParameter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves status null, and the string concatenation in loadData then
            // sends status=null.
            status = bundle.getString("page");
        }
    }

    private void addListener() {

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // loadData only starts a worker thread, so the spinner is hidden at once rather
                // than when the data arrives.
                mSwipeRefresh.setRefreshing(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter's current list, so the position matches what is on screen; a
                // missing key gives "" from optString and 0 from optInt.
                JSONObject jo = adapter.getListData().optJSONObject(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", jo.optString("id"));
                bundle.putString("item_id", jo.optString("item_id"));
                // The server field order_id is passed on under the key orderId.
                bundle.putString("orderId", jo.optString("order_id"));
                bundle.putInt("num", jo.optInt("num"));
                IntentDispose.startActivity(context, Activity_Order_Details.class, bundle);
            }
        });

        //长按弹出对话框
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Final so the dialog callbacks below can still use it after this listener
                // returns.
                final String orderId = adapter.getListData().optJSONObject(position).optString("order_id");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final String[] items = new String[]{"删除", "取消"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in items: 0 is delete, which leads to a confirmation;
                        // 1 only closes the menu.
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                showDeleteDialog(orderId);
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the details screen.
                return true;
            }
        });
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(final String orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("删除之后不可恢复，确定要删除该订单吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button deletes; the request itself runs on the worker thread started
                // by removeOrder.
                removeOrder(orderId);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 删除订单
     */
    private void removeOrder(final String orderId) {
        // The network call stays off the main thread; results come back only through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.get_Http_Post("https://www.app-server.example/KuaiZhenSSM/android/order/removeOrder", "orderId=" + orderId);
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        toastStr = "删除成功";
                        // Sent before the toast message, so handler starts the reload first and
                        // then shows the toast.
                        handler.sendEmptyMessage(HANDLER_DELETE_SUCCESS);
                    } else {
                        toastStr = "删除失败";
                    }
                } catch (Exception e) {
                    // Any failure of the request or of parsing its reply ends here with a
                    // server-failure message.
                    toastStr = "服务器失败";
                    e.printStackTrace();
                }
                // Sent on every path, so each delete attempt shows exactly one toast.
                handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
            }
        }).start();
    }

    /**
     * 通过findViewById获取views
     */
    private void getViewId() {
        listView = (ListView) mView.findViewById(R.id.lv_case_symptoms);
        mSwipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.my_swiperefresh);
        empty_view = (ImageView) mView.findViewById(R.id.empty_view);

    }

    private void init() {

        // context is the hosting activity; it backs the adapter, the dialogs and the toasts.
        context = getActivity();
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // Places the refresh spinner 24 dp below its normal start, converted to pixels for this
        // screen.
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));

        adapter = new MyOrder_ListViewAdapter(context);
        listView.setAdapter(adapter);
        dataList = new JSONArray();
    }

    public void loadData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Form body, e.g. status "2" and userId "42" give status=2&userId=42.
                String result = NetDataLayer.get_Http_Post("https://www.app-server.example/KuaiZhenSSM/android/order/geOrderItems",
                        "status=" + status + "&userId=" + UserHelper.userId);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // The data field arrives as a JSON string and is parsed a second time into
                        // the array.
                        dataList = new JSONArray(jsonObject.optString("data"));
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    } else {
                        // A reply without success clears the list by sending an empty array
                        // through the same message.
                        dataList = new JSONArray();
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    }
                } catch (Exception e) {
                    // On an unreadable reply no message is sent, so the list keeps its previous
                    // contents.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; all list and toast updates go through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_GETDATA_SUCCESS:
                    adapter.setListData(dataList);
                    break;
                case HANDLER_DELETE_SUCCESS:
                    // Refetches from the server instead of removing the row locally, so the list
                    // shows the server's state after a delete.
                    loadData();
                    break;
            }
        }
    };

}
