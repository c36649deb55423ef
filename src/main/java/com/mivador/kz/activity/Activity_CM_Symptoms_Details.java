/*
 * Shows the symptom text of a case passed in by the previous screen, and a button that opens a
 * dialog listing drug types from the server. Choosing a drug type starts Activity_CM_Anagraph with
 * its id, its "duagstyle" and this case's uniqueName. The extras must be read before init, because
 * init builds the title and description from them. Each time the dialog opens, it recreates the
 * list views and adapter and starts a background load. The handler later sends the result to
 * whichever adapter is current.
 */
package com.mivador.kz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.Drug_Seeking_Dialog_GridViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  二级页面——病例症状
 */
public class Activity_CM_Symptoms_Details extends Activity_Base {
    /**
     * listView and mSwipeRefresh belong to the dialog layout and are reassigned every time the
     * dialog opens.
     */
    private ListView listView;
    private SwipeRefreshLayout mSwipeRefresh;
    private Button btn_seek_drug;
    private TextView tv_symptom_describe;
    private final int HANDLER_SHOW_TOAST = 1;// 吐丝
    private final int HANDLER_GETDATA_SUCCESS = 2;//初始化数据成功
    private Context context;
    private String toastStr = "";// 错误性消息
    JSONArray jsonArray =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_symptoms_details);

        getViewId();
        // Must run before init, which uses title and Symotom.
        getPreviousParameter();
        init();
        addListener();
    }

    /**
     * 给控件添加监听事件
     */
    private void addListener() {
        btn_seek_drug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShow();
            }
        });
        // rightView and initPopupWindow come from Activity_Base.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupWindow(context);
            }
        });
    }

    // 弹出对话框
    Drug_Seeking_Dialog_GridViewAdapter adapter;
    private void dialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated without a parent because it becomes the dialog window's content below.
        View v = LayoutInflater.from(context).inflate(R.layout.seek_drug_dialog, null);
        listView = (ListView) v.findViewById(R.id.listview1);
        mSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.my_swiperefresh);
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);// 设置的加载动画
        mSwipeRefresh.setProgressViewOffset(false, 0,
                DataDispose.dip2px(context, 24.0F));

        adapter = new Drug_Seeking_Dialog_GridViewAdapter(context);
        listView.setAdapter(adapter);   // 添加适配器
        jsonArray = new JSONArray();
        // The load starts before the dialog is shown; its result reaches the adapter later through
        // the handler.
        loadData();

        Dialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // The content is set on the window after show(), replacing the builder's default dialog
        // layout with the inflated view.
        window.setContentView(v);
        // 添加监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // optString returns "" for a missing key, so absent fields are passed on as empty
                // strings.
                bundle.putString("drugId",adapter.getListData().optJSONObject(position).optString("id"));
                bundle.putString("uniqueName", uniqueName);
                bundle.putString("duagstyle",adapter.getListData().optJSONObject(position).optString("duagstyle"));
                IntentDispose.startActivity(context,Activity_CM_Anagraph.class,bundle);
            }
        });
        // 刷新
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    private void getViewId() {
        btn_seek_drug = (Button) findViewById(R.id.btn_seek_drug);
        tv_symptom_describe = (TextView) findViewById(R.id.tv_symptom_describe);
    }

    private String title = "";      //病例名称
    private String Symotom = "";    //症状描述
    private String uniqueName = "";
    /**
     * 初始化参数
     */
    private void init() {
        context = this;
        // If the extras exist but lack "virusClass", title is null and concatenation shows
        // "null症状详解"; with no extras it stays "" and only the suffix appears.
        titletext.setText(title + "症状详解");    //设置标题
        setRightViewIcon(R.mipmap.img_popup, 20, 20);  // 设置右边显示内容
        tv_symptom_describe.setText(Symotom);
    }


    /**
     * 获取上个Activity传递进来的参数
     */
    private void getPreviousParameter() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            title = bundle.getString("virusClass");
            // The extra key is read exactly as spelled, "Symotom".
            Symotom = bundle.getString("Symotom");
            uniqueName = bundle.getString("uniqueName");
        }
    }

    /**
     * 获取药品种类  试用对话框填充数据
     */
    public void loadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.clinic-service.example/ClinicSSM/android/inquiry/getDuag_Types";
                // No parameters are sent, so the drug-type list does not depend on this screen's
                // case.
                String params = "";
                String result = NetDataLayer.get_Http_Post(url,params);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // optJSONArray returns null when "data" is missing or not an array, and
                        // that value is what the handler passes to the adapter.
                        jsonArray = jsonObject.optJSONArray("data");
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    } else {
                        toastStr = jsonObject.optString("data");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }
        }).start();
    }

    /**
     * Built on the main thread during construction, so adapter updates and toasts run on the UI
     * thread.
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
