/*
 * Shows a pull-to-refresh list of articles fetched through NetDataLayer.getAllArticle with the
 * fixed arguments "3" and "34", and opens Activity_Article_Details for a tapped row. Once the host
 * activity exists, onActivityCreated looks up the views, builds the adapter, starts a load and
 * then attaches the listeners. loadData does the request on a new thread and parses the reply into
 * jsonArray. It then posts a message to handler, which either gives jsonArray to the adapter or
 * shows toastStr as a toast. The adapter's SetData callback also calls loadData, so the adapter
 * can ask for a reload.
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

public class MenFragment extends Fragment {

    /**
     * Static, so once getInstance has created it, every later call returns this same object,
     * across any number of hosting activities.
     */
    public static MenFragment instance = null;

    private Context context;

    private View mView;

    private ListView listView;
    private SwipeRefreshLayout mSwipeRefresh;
    private ImageView empty_view;
    private Surgery_Fragment_ListViewAdapter adapter;

    /**
     * Creates the fragment only on the first call and returns the cached one after that.
     */
    public static MenFragment getInstance() {
        if (instance == null)
            instance = new MenFragment();
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent and kept in mView, where getViewId looks up the
        // child views.
        mView = inflater.inflate(R.layout.fragment_surgery, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getViewId must come first, because init and loadData both use the views it finds. The
        // first load is started here directly rather than through a listener.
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
                // The spinner is cleared as soon as loadData returns, which is right after the
                // thread starts, not when the data arrives.
                mSwipeRefresh.setRefreshing(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped position indexes jsonArray directly, so the adapter's rows must
                // follow the same order as that array.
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
        // The host activity serves as context for the adapter, dip2px, the article screen and the
        // toasts.
        context = getActivity();

        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // The refresh spinner comes to rest 24 dp from the top, converted to pixels for this
        // screen by dip2px.
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));

        adapter = new Surgery_Fragment_ListViewAdapter(context, new Surgery_Fragment_ListViewAdapter.SetData() {
            @Override
            public void setSuccess(boolean isSuccess) {
                // Reloads the list whatever isSuccess holds.
                loadData();
            }
        });
        listView.setAdapter(adapter);

        // jsonArray stays empty until the first successful parse replaces it.
        jsonArray = new JSONArray();
    }

    /* 加载数据 */
    private final int HANDLER_SHOW_TOAST = 1;
    /**
     * Message codes for handler: HANDLER_SHOW_TOAST shows toastStr, and HANDLER_GETDATA_SUCCESS
     * passes jsonArray to the adapter.
     */
    private final int HANDLER_GETDATA_SUCCESS = 2;
    /**
     * The loading thread replaces the whole array on each successful parse; handler and the click
     * listener read it.
     */
    JSONArray jsonArray = null;
    /**
     * Static, so all MenFragment objects share it; it is set just before HANDLER_SHOW_TOAST is
     * sent.
     */
    private static String toastStr = "";

    public void loadData() {
        // Hides the empty-state image at the start of every load; nothing in this class shows it
        // again.
        empty_view.setVisibility(View.GONE);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A blocking network call, hence the separate thread. A null result sends no
                    // message at all, so the list and the user see nothing change.
                    String result = NetDataLayer.getAllArticle("3", "34");
                    if (result != null) {
                        try {
                            jsonArray = new JSONArray(result);
                        } catch (JSONException e) {
                            // On a parse failure jsonArray keeps its previous value and the
                            // failure is shown instead of the success message below.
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
     * Runs handleMessage on the looper of the thread that created the fragment, so the adapter is
     * only updated there, never from the loading thread.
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
