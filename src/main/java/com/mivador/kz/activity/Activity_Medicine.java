/*
 * Lists the drugs of one department from the server, filtered by the search box. deptID comes from
 * the intent extras, and drugName comes from the search text. loadData sends both from a
 * background thread, and the shared handler moves the parsed array to the adapter on the main
 * thread. Every change to the search text and every pull-to-refresh starts a new load. Tapping a
 * row opens the detail screen with that row's id.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.Medicine_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Medicine extends AppCompatActivity {

    //Handler信息
    private final int HANDLER_SHOW_TOAST = 1;       //吐司提示
    private final int HANDLER_GETDATA_SUCCESS = 2;       //获取数据成功
    private final int HANDLER_RELOADING_DATA = 3;       //重新加载数据



    private Context context;
    private ListView listView;
    private ImageView empty_view;
    private Medicine_ListViewAdapter adapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private EditText et_search;       //输入框
    private Button delete_btn;     //删除搜索输入框按钮

    /**
     * Replaced by each finished load. The row click reads it by position, so it must match what
     * the adapter shows.
     */
    private JSONArray dataList = null;
    /**
     * Set by the worker thread just before it sends HANDLER_SHOW_TOAST.
     */
    String toastStr = "";
    /**
     * Stays 0 when the intent has no extras.
     */
    int deptID = 0;
    String drugName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine);
        getViewId();
        getPreviousParameter();
        // init builds the adapter and sets context, and both must exist before a load's result
        // reaches the handler.
        init();
        loadData();
        addListener();
    }

    private void addListener() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭虚拟键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                // The keyboard is hidden before finish so it does not stay over the previous
                // screen.
                if (isOpen) {
                    imm.hideSoftInputFromWindow(
                            et_search.getWindowToken(), 0);
                }
                finish();
            }
        });
        /**
         下拉刷新监听器操作。
         */
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData();
                // The spinner is stopped right away, while the request is still running on its
                // thread.
                mSwipeRefresh.setRefreshing(false);
            }
        });
        /**
         列表项点击监听，进入药品详情。
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes dataList directly, and optInt gives 0 when a row has no
                // id.
                int goodsId = dataList.optJSONObject(position).optInt("id");
                Bundle bundle = new Bundle();
                bundle.putInt("goodsId", goodsId);
                IntentDispose.startActivity(context, Activity_Medicine_Details.class, bundle);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                drugName = et_search.getText().toString();
                if (drugName.isEmpty()) {
                    delete_btn.setVisibility(View.GONE);
                } else
                    delete_btn.setVisibility(View.VISIBLE);

                // Each edit, clearing included, starts a full reload through the handler.
                handler.sendEmptyMessage(HANDLER_RELOADING_DATA);
            }

        });
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which hides the button again and
                // reloads the unfiltered list.
                et_search.setText("");
                delete_btn.setVisibility(View.GONE);
            }
        });
    }

    private void getViewId() {
        listView = (ListView) findViewById(R.id.lv_case_symptoms);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.my_swiperefresh);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        et_search = (EditText) findViewById(R.id.et_search);
        delete_btn = (Button) findViewById(R.id.delete_btn);
    }


    /**
     * 变量的初始化
     */
    private void init() {
        context = this;

        //初始化SwipeRefresh
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // Places the refresh spinner 24 dp from the top.
        mSwipeRefresh.setProgressViewOffset(false, 0,
                DataDispose.dip2px(context, 24.0F));
        adapter = new Medicine_ListViewAdapter(context);
        listView.setAdapter(adapter);
    }

    private void getPreviousParameter() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt gives 0 when the bundle lacks the key.
            deptID = bundle.getInt("deptID");
        }
    }

    public void loadData() {
        empty_view.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Form body, for example deptID=0&drugName=a+b for the search text "a b",
                    // after UTF-8 URL encoding.
                    String result = NetDataLayer.get_Http_Post("https://www.app-server.example/KuaiZhenSSM/android/drug/getDrugListByD_deptId", "deptID=" + deptID + "&drugName=" + URLEncoder.encode(drugName, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(result);

                    // The "data" field is read as a string and parsed into an array. A false
                    // success flag yields an empty list instead.
                    if (jsonObject.optBoolean("success")) {
                        dataList = new JSONArray(jsonObject.optString("data"));
                    } else {
                        dataList = new JSONArray();
                    }


                    handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }
        }).start();
    }

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs on the
     * UI thread and can touch views and the adapter.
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
                case HANDLER_RELOADING_DATA:
                    loadData();
                    break;
            }
        }
    };




}
