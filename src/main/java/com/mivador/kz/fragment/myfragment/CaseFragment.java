/*
 * Shows a server-provided list in a swipe-to-refresh list view and opens Activity_AddCase_History
 * when the add row is tapped. loadData posts an empty body to a fixed URL on a worker thread. On
 * success it stores the parsed "data" array in dataList and signals the fragment's Handler, which
 * passes that array to the adapter. onActivityCreated finds the views, configures them, starts the
 * first load and only then wires the listeners.
 */
package com.mivador.kz.fragment.myfragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_AddCase_History;
import com.mivador.kz.adapter.Medical_History_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.view.VpSwipeRefreshLayout;
import com.mivador.kz.view.WrapContentListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseFragment extends Fragment {
    /**
     * Shared by getInstance: it is created on the first call and the same object is returned on
     * every later call.
     */
    public static CaseFragment instance = null;

    private View mView;
    private Context context;

    private VpSwipeRefreshLayout mSwipeRefresh;//刷新控件
    private WrapContentListView listView; //ListView控件
    private Medical_History_ListViewAdapter adapter;
    private RelativeLayout rl_add_case;

    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GETDATA_SUCCESS = 2;
    /**
     * Written by the worker thread in loadData and read by the Handler. It stays null until a load
     * succeeds.
     */
    private JSONArray dataList = null;

    public CaseFragment() {
    }

    public static CaseFragment getInstance() {
        if (instance == null) {
            instance = new CaseFragment();
        }
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_case, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity is used as the context for dip2px, for the adapter and for starting
        // the add activity.
        context = getActivity();
        // The order matters: init uses the views found here, and the adapter must be set before
        // loadData can deliver data to it.
        getViewId();
        init();
        loadData();
        addListener();
    }

    private void addListener() {
        // 刷新事件响应
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // This runs as soon as the worker thread starts, so the spinner hides before the
                // new data arrives.
                mSwipeRefresh.setRefreshing(false);
            }
        });

        rl_add_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到添加病历页面
                IntentDispose.startActivity(context,Activity_AddCase_History.class );
            }
        });

    }

    private void getViewId() {
        mSwipeRefresh = (VpSwipeRefreshLayout) mView.findViewById(R.id.my_swiperefresh);
        listView = (WrapContentListView) mView.findViewById(R.id.lv_medical_records);
        rl_add_case = (RelativeLayout) mView.findViewById(R.id.rl_add_case);

    }

    private void init() {
        // 设置刷新控件的颜色和进度圈位置
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // Only the end offset is set, to 24 dp converted to pixels for this device.
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));

        adapter = new Medical_History_ListViewAdapter(context);
        listView.setAdapter(adapter);
    }

    public void loadData() {
        // The HTTP call runs off the calling thread, and its result reaches the UI only through
        // the handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.health-portal.example/KuaiZhenSSM/android/doctor/bannerList";
                String data = "";
                String result = NetDataLayer.get_Http_Post(url, data);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    // A response whose "success" is false changes nothing and shows no message.
                    if (success) { // 加载成功
                        // If "data" is absent, optString returns "" and the JSONArray constructor
                        // throws; the catch below absorbs that.
                        dataList = new JSONArray(jsonObject.optString("data"));
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GETDATA_SUCCESS:
                    adapter.setListData(dataList);
                    break;
            }
        }
    };
}
