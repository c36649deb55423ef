/*
 * Shows one page of a paged article list in a pull-to-refresh list and opens
 * Activity_Article_Details for a tapped row. getInstance stores the page in the fragment
 * arguments. onActivityCreated reads the views and that page, builds the adapter and attaches the
 * listeners. Loading happens in onResume, so the page is fetched every time the fragment resumes.
 * loadData posts the page and the current user id on a background thread and checks the reply's
 * success flag. It then reports through handler, which either passes jsonArray to the adapter or
 * toasts toastStr.
 */
package com.mivador.kz.fragment.childfragment;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Article_Details;
import com.mivador.kz.adapter.Surgery_Fragment_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurgeryFragment extends Fragment {

    private Context context;

    private View mView;

    private ListView listView;
    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView empty_view;
    private Surgery_Fragment_ListViewAdapter adapter;

    /**
     * Each call returns a new fragment. The page goes into the arguments bundle, which the system
     * keeps if it recreates the fragment; getPreviousParameter reads it back from there.
     */
    public static SurgeryFragment getInstance(final String page) {
        SurgeryFragment surgeryFragment = new SurgeryFragment();
        Bundle b = new Bundle();
        b.putString("page", page);
        surgeryFragment.setArguments(b);
        return surgeryFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_surgery, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getViewId();
        // page has to be read here because loadData, first called from onResume, sends it in the
        // request.
        getPreviousParameter();
        init();
        addListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onActivityCreated means the list is fetched again on every
        // return to this fragment, including the first time it is shown.
        loadData();
    }

    /**
     * Stays empty when no arguments were set; if the arguments lack the page key, getString gives
     * null and the request body then contains page=null.
     */
    private String page = "";

    /* 上一个fragment传过来的参数 */
    private void getPreviousParameter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            page = bundle.getString("page");
        }
    }

    private void addListener() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                mSwipeRefresh.setRefreshing(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while reading the row or starting the activity, such as a null row
                // for a position beyond jsonArray, is printed and the tap does nothing.
                try {
                    JSONObject jsonObject = jsonArray.optJSONObject(position);
                    // The id is kept in the articleId field as well as passed to the article
                    // screen in the bundle.
                    articleId = jsonObject.optString("article_id");
                    Bundle bundle = new Bundle();
                    bundle.putString("articleId", articleId);
                    IntentDispose.startActivity(context, Activity_Article_Details.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getViewId() {
        listView = ((ListView) mView.findViewById(R.id.lv_case_symptoms));
        mSwipeRefresh = ((SwipeRefreshLayout) mView.findViewById(R.id.my_swiperefresh));
        empty_view = ((ImageView) mView.findViewById(R.id.empty_view));
    }

    private void init() {
        context = getActivity();

        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));

        adapter = new Surgery_Fragment_ListViewAdapter(context, new Surgery_Fragment_ListViewAdapter.SetData() {
            @Override
            public void setSuccess(boolean isSuccess) {
                // Any SetData callback from the adapter reloads the current page, whatever
                // isSuccess holds.
                loadData();
            }
        });
        listView.setAdapter(adapter);

        // jsonArray is empty until a successful reply replaces it.
        jsonArray = new JSONArray();
    }

    /* 加载数据 */
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GETDATA_SUCCESS = 2;
    /**
     * The loading thread replaces the whole array on each successful reply; handler and the click
     * listener read it.
     */
    JSONArray jsonArray = null;

    private String articleId = "";

    public void loadData() {
        // Hides the empty-state image at the start of each load; nothing in this class shows it
        // again.
        empty_view.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // userId is 0 when UserHelper.userId is empty; otherwise it is parsed as an int,
                // so "42" is sent as 42.
                int userId = 0;
                if (!UserHelper.userId.isEmpty())
                    userId = Integer.parseInt(UserHelper.userId);
                // A blocking form post; for example, page "2" and user 42 give the body
                // page=2&userId=42.
                String result = NetDataLayer.get_Http_Post("https://www.server.example/KuaiZhenSSM/android/article/pagingList", "page=" + page + "&userId=" + userId);
                try {
                    // A reply that is not a JSON object makes parsing throw, which lands in the
                    // catch below and shows the server-error text.
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean treats a missing success field as false, so such replies take the
                    // article-error branch.
                    if (jsonObject.optBoolean("success")) {
                        // data is read as a string and parsed again, so it works whether the reply
                        // holds an array or a string containing one.
                        jsonArray = new JSONArray(jsonObject.optString("data"));
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    } else {
                        toastStr = "文章加载出错";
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
     * Static, so all SurgeryFragment objects share it; each branch sets it just before sending
     * HANDLER_SHOW_TOAST.
     */
    private static String toastStr = "";

    /**
     * Handles messages on the looper of the thread that built the fragment, so the adapter and the
     * toasts are updated there, not on the loading thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context, toastStr);
                    break;
                case HANDLER_GETDATA_SUCCESS:
                    adapter.setListData(jsonArray);
                    break;
            }
        }

    };


}
