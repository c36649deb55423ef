/*
 * Shows the disease classes of one department as a grid and opens Activity_CM_CaseSymptoms for the
 * tapped class. loadData posts the "doc_id" extra to the server on a new thread, stores the parsed
 * array or an error text in fields, and signals the main-thread handler. The handler then fills
 * the adapter or shows a toast. onCreate must find the views and build the adapter before loading,
 * and the swipe gesture repeats the same load.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.CM_GridViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级页面——专科专病
 *
 */
public class Activity_CM_InternalMedicine extends Activity_Base{
    private GridView gridView;
    /**
     * Message codes shared by the worker thread and the handler; they only need to differ from
     * each other.
     */
    private final int HANDLER_SHOW_TOAST = 1;// 吐丝
    private final int HANDLER_GETDATA_SUCCESS = 2;// 初始化数据成功
    private Context context;
    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView empty_view;    // 空数据图片
    /**
     * Written by the worker thread just before it sends HANDLER_SHOW_TOAST, and read by the
     * handler when that message arrives.
     */
    private static String toastStr = "";// 错误性消息
    /**
     * Replaced by the worker thread with the parsed list, then handed to the adapter on
     * HANDLER_GETDATA_SUCCESS.
     */
    JSONArray jsonArray = null;
    CM_GridViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_internal_medicine);

        // Views must be found before init, because init configures mSwipeRefresh and gridView, and
        // loadData then uses empty_view and the adapter that init creates.
        getViewId();
        init();

        loadData();
        addListener();
    }

    /**
     * 添加监听事件
     */
    private void addListener() {
        // 刷新
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // The spinner is cleared as soon as the background request starts, so it does not
                // wait for the response.
                mSwipeRefresh.setRefreshing(false);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String virusClass = "";
                String virusClassId = "";
                try {
                    // Reads from the adapter's own list, so position matches the shown cell; if a
                    // key is missing, getString throws and both values stay "" while the next
                    // screen still opens.
                    virusClass = adapter.getListData().optJSONObject(position).getString("virusClass");
                    virusClassId = adapter.getListData().optJSONObject(position).getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putString("virusClass",virusClass);
                bundle.putString("virusClassId",virusClassId);
                IntentDispose.startActivity(context,Activity_CM_CaseSymptoms.class,bundle);
            }
        });
    }

    private void getViewId() {
        gridView = (GridView)findViewById(R.id.gridview1);
        mSwipeRefresh = (SwipeRefreshLayout)findViewById(R.id.my_swiperefresh);
        empty_view = (ImageView)findViewById(R.id.empty_view);
    }

    private void init() {
        context = this;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The title comes from the "doc_dep" extra and is only set when the intent carries
            // extras.
            titletext.setText(getIntent().getExtras().getString("doc_dep"));    //设置标题
        }
        setRightViewIcon(R.mipmap.img_search1, 25, 25);  // 设置右边显示内容
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);// 设置的加载动画
        // Places the refresh circle between 0 and 24dp, converted to pixels for this screen's
        // density.
        mSwipeRefresh.setProgressViewOffset(false, 0,
                DataDispose.dip2px(context, 24.0F));

        adapter = new CM_GridViewAdapter(context);
        gridView.setAdapter(adapter);
        jsonArray = new JSONArray();
    }

    public void loadData(){
        // Read on the UI thread and captured by the runnable; if the extra is absent,
        // concatenation sends the parameter as "deptID=null".
        final String doc_id = getIntent().getStringExtra("doc_id");
        // The empty-data image is hidden at the start of every load.
        empty_view.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.clinic-service.example/ClinicSSM/android/inquiry/getVirusByD_deptIds";
                String params = "deptID=" + doc_id;
                String result = NetDataLayer.get_Http_Post(url,params);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When success is true, "data" is read as a string and parsed again as an
                    // array; otherwise "data" holds the message that the toast shows.
                    if (jsonObject.optBoolean("success")) {
                        jsonArray = new JSONArray(jsonObject.optString("data"));
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    } else {
                        toastStr = jsonObject.optString("data");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }
                } catch (Exception e) {
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void loadFinish() {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can update the adapter's views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_GETDATA_SUCCESS:// 初始化数据成功
                    adapter.setListData(jsonArray);
                    break;
                case HANDLER_SHOW_TOAST:// 吐丝
                    UserHelper.showToast(context, toastStr);
                    break;
                default:
                    break;
            }
        }
    };
}
