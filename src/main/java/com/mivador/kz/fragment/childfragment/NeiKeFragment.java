/*
 * Shows a pull-to-refresh list of articles from NetDataLayer.getAllArticle with the fixed
 * arguments "2" and "34", and opens Activity_Article_Details with the article_id of a tapped row.
 * onActivityCreated finds the views, creates the adapter, starts the first load and attaches the
 * listeners, in that order. loadData fetches and parses on a background thread and stores the
 * result in jsonArray. It then sends a message code to handler, which updates the adapter with
 * jsonArray or shows toastStr. A reload can also come from the adapter's SetData callback or from
 * a pull gesture.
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
import org.json.JSONException;

public class NeiKeFragment extends Fragment {

    /**
     * Holds the object that getInstance hands out; being static, it is kept between activities
     * until the process ends.
     */
    public static NeiKeFragment instance = null;

    private Context context;

    private View mView;

    private ListView listView;
    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView empty_view;
    private Surgery_Fragment_ListViewAdapter adapter;

    /**
     * Only the first call constructs a fragment; every later call gets that same one.
     */
    public static NeiKeFragment getInstance() {
        if (instance == null)
            instance = new NeiKeFragment();
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a container and stored in mView for getViewId.
        mView = inflater.inflate(R.layout.fragment_surgery, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views must be found before init configures them and before loadData touches
        // empty_view. Listeners are attached last, after the first load has started.
        getViewId();
        init();
        loadData();
        addListener();
    }

    private void addListener() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // loadData returns as soon as its thread starts, so the spinner stops before the
                // new data is shown.
                mSwipeRefresh.setRefreshing(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position is used directly as an index into jsonArray, which assumes the adapter
                // lists rows in the same order as that array.
                bundle.putString("articleId", jsonArray.optJSONObject(position).optString("article_id"));
                IntentDispose.startActivity(context, Activity_Article_Details.class, bundle);
            }
        });
    }

    private void getViewId() {
        listView = ((ListView) mView.findViewById(R.id.lv_case_symptoms));
        mSwipeRefresh = ((SwipeRefreshLayout) mView.findViewById(R.id.my_swiperefresh));
        empty_view = ((ImageView) mView.findViewById(R.id.empty_view));
    }

    private void init() {
        // The activity becomes the context used by the adapter, by dip2px, for starting the
        // article screen and for toasts.
        context = getActivity();

        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // The spinner's end offset is 24 dp, turned into pixels by dip2px for the current screen
        // density.
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));

        adapter = new Surgery_Fragment_ListViewAdapter(context, new Surgery_Fragment_ListViewAdapter.SetData() {
            @Override
            public void setSuccess(boolean isSuccess) {
                // Reloads the list whatever isSuccess holds.
                loadData();
            }
        });
        listView.setAdapter(adapter);

        // Empty until a load succeeds and replaces it.
        jsonArray = new JSONArray();
    }

    /* 加载数据 */
    private final int HANDLER_SHOW_TOAST = 1;
    /**
     * Codes read by handler: HANDLER_SHOW_TOAST toasts toastStr, and HANDLER_GETDATA_SUCCESS sends
     * jsonArray to the adapter.
     */
    private final int HANDLER_GETDATA_SUCCESS = 2;
    /**
     * Written from the loading thread, one whole array per successful parse, and read by handler
     * and the item click listener.
     */
    JSONArray jsonArray = null;
    /**
     * Shared by all NeiKeFragment objects because it is static; it is always assigned right before
     * the toast message is sent.
     */
    private static String toastStr = "";

    public void loadData() {
        // The empty-state image is hidden on each load and is not made visible anywhere in this
        // class.
        empty_view.setVisibility(View.GONE);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocks until the server answers, which is why it runs on its own thread. A
                    // null result ends the thread without sending any message.
                    String result = NetDataLayer.getAllArticle("2", "34");
                    if (result != null) {
                        try {
                            jsonArray = new JSONArray(result);
                        } catch (JSONException e) {
                            // A bad payload leaves jsonArray unchanged; the failure is shown instead
                            // of the success message below.
                            e.printStackTrace();
                            toastStr = "服务器出错";
                            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                            return;
                        }
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bound to the looper of the thread that constructs the fragment, so the adapter and the
     * toasts are handled there rather than on the loading thread.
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
