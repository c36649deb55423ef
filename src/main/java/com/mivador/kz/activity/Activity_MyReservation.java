/*
 * Shows a pull-to-refresh list of reservation entries loaded over HTTP on a worker thread. The
 * worker parses the JSON reply, stores its "data" array in a field and signals a main-thread
 * Handler, which hands the array to the list adapter. onCreate binds views, builds the adapter,
 * starts the first load and then wires listeners. A swipe reloads the list, and the right title
 * view opens a two-button confirmation dialog.
 */
package com.mivador.kz.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talsarex.myworklib.helper.DataDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.MyReservation_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的预约
 */
public class Activity_MyReservation extends Activity_Base {
    private Context context;
    private ListView listView;
    private ImageView empty_view;
    private SwipeRefreshLayout mSwipeRefresh;
    private MyReservation_ListViewAdapter adapter;
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GETDATA_SUCCESS = 2;
    /**
     * Written by the worker thread and read by the Handler; each successful load replaces the
     * whole array.
     */
    private JSONArray dataList = null;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so handleMessage may touch the adapter and its views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case HANDLER_GETDATA_SUCCESS:
                    // Passes the latest array to the adapter; a failed load sends no message, so
                    // the old rows stay.
                    adapter.setListData(dataList);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reservation);
        // getViewId must run before init, which configures mSwipeRefresh and listView.
        getViewId();
        init();
        // loadData returns at once, but init has already built the adapter that the Handler will
        // use when the reply arrives.
        loadData();
        addListener();
    }

    private void addListener() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // loadData only starts a thread, so the spinner is cleared right away, not when
                // the data arrives.
                mSwipeRefresh.setRefreshing(false);
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确认清除所有已过期内容？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();

    }

    private void getViewId() {
        listView = (ListView) findViewById(R.id.lv_case_symptoms);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.my_swiperefresh);
        empty_view = (ImageView) findViewById(R.id.empty_view);
    }

    private void init() {
        // Kept for the dialog builder and the adapter; it is set here, before any click can open
        // the dialog.
        context = this;
        titletext.setText("我的预约");
        setRightViewText("全部清除",70,30);
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        /* 设置下拉刷新的按钮offset */
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));
        // Created before loadData in onCreate so that a success message never meets a null
        // adapter.
        adapter = new MyReservation_ListViewAdapter(context);
        listView.setAdapter(adapter);
    }

    public void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network call with an empty body, which is why it runs off the main
                // thread.
                String result = NetDataLayer.get_Http_Post("https://app.example" +
                        "/KuaiZhenSSM/android/doctor/bannerList", "");
                try {
                    // A reply that is not a JSON object throws here and is caught below, leaving
                    // the list unchanged.
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean yields false when the key is missing, so such replies are
                    // ignored.
                    boolean bSuccess = jsonObject.optBoolean("success");
                    if (bSuccess) {
                        // If "data" is missing or not an array, this parse throws into the catch
                        // and no message is sent.
                        dataList = new JSONArray(jsonObject.optString("data"));
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
