/*
 * Shows the user's collection list in a pull-to-refresh layout and opens Activity_Article_Details
 * with the tapped row's "article_id". loadData posts the userId to a fixed URL on a worker thread.
 * It parses "data" into loadList and then signals the Handler with one of three codes: a toast on
 * failure, a plain load, or a load-more, chosen by isLoadMore. The Handler copies loadList into
 * listData, and that array feeds both the adapter and the click lookup. MyListener sets isLoadMore
 * before reloading. The adapter's callback also triggers a full reload.
 */
package com.mivador.kz.fragment.myfragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.myworklib.pullableview.PullableScrollView;
import com.talsarex.myworklib.pulltorefresh.PullToRefreshLayout;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Article_Details;
import com.mivador.kz.adapter.Collection_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionFragment extends Fragment {
    public static CollectionFragment instance = null;

    private View mView;
    private Context context;

    private PullableScrollView scrollView; //滚动控件
    private ListView listView; //ListView控件
    private Collection_ListViewAdapter adapter;

    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GETDATA_SUCCESS = 2;
    private final int HANDLER_LOADMORE_SUCCESS = 3;
    /**
     * Static, so it is shared by every instance. The worker thread sets it before sending
     * HANDLER_SHOW_TOAST, and the Handler reads it afterwards.
     */
    private static String toastStr = "";
    /**
     * This is the array the adapter shows. The click handler indexes it by row position, so it
     * must always be the same array last given to the adapter.
     */
    private JSONArray listData = null;
    /**
     * Holds the latest server result from the worker thread until the Handler moves it into
     * listData.
     */
    private JSONArray loadList = null;
    /**
     * Read on the worker thread to choose the message code. It is set by MyListener on the main
     * thread before loadData is called.
     */
    private boolean isLoadMore = false;

    public CollectionFragment() {
    }

    public static CollectionFragment getInstance() {
        if (instance == null) {
            instance = new CollectionFragment();
        }
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_collection, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        getViewId();
        init();
        loadData();
        addListener();
    }

    private void addListener() {
        // 刷新事件响应
        PullToRefreshLayout ptrl = ((PullToRefreshLayout) mView.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position is used directly as an index into listData, which matches the
                // adapter because both receive the same array.
                String articleId = listData.optJSONObject(position).optString("article_id");
                Bundle bundle = new Bundle();
                bundle.putString("articleId", articleId);
                IntentDispose.startActivity(context,Activity_Article_Details.class, bundle);
            }
        });
    }

    private void getViewId() {
        listView = (ListView) mView.findViewById(R.id.lv_medical_records);
        scrollView = (PullableScrollView) mView.findViewById(R.id.scrollView);
    }

    private void init() {
        // The flag passed to setSuccess is ignored, so every callback from the adapter reloads the
        // whole list.
        adapter = new Collection_ListViewAdapter(context, new Collection_ListViewAdapter.SetData() {
            @Override
            public void setSuccess(boolean success) {
                loadData();
            }
        });
        listView.setAdapter(adapter);

        // The list starts as an empty array rather than null, before the first load finishes.
        listData = new JSONArray();
    }

    public void loadData() {
        /*收藏列表*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.health-portal.example/KuaiZhenSSM/android/article/getCollectionList";
                // The userId is sent as a form-style body without URL encoding.
                String data = "userId=" + UserHelper.userId;
                String result = NetDataLayer.get_Http_Post(url, data);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        String dataStr = jsonObject.optString("data");
                        // The server value "-1" is treated as an empty list rather than parsed.
                        if (dataStr.equals("-1")) {
                            loadList = new JSONArray();
                        } else {
                            loadList = new JSONArray(dataStr);
                        }
                        if (loadList == null) {
                            loadList = new JSONArray();
                        }
                        // Both paths deliver the full list. The flag only selects which Handler
                        // branch copies it.
                        if (isLoadMore) {
                            handler.sendEmptyMessage(HANDLER_LOADMORE_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
                        }
                    } else { // 失败
                        toastStr = "加载失败";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a null or malformed response, ends here and shows the
                    // server-error text.
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }

        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context, toastStr);
                    break;

                case HANDLER_GETDATA_SUCCESS:
                    // A normal load replaces the shown array with the fetched one by reference.
                    listData = loadList;
                    adapter.setListData(listData);
                    break;

                case HANDLER_LOADMORE_SUCCESS:
                    // The flag is reset here so that the next plain refresh takes the
                    // HANDLER_GETDATA_SUCCESS branch.
                    isLoadMore = false;
                    // getCollectionList has no paging: it returns the whole list again
                    listData = new JSONArray();
                    // The list is rebuilt as a new array holding the same elements as loadList.
                    for (int i = 0; i < loadList.length(); i++) {
                        listData.put(loadList.optJSONObject(i));
                    }
                    adapter.setListData(listData);
                    break;
            }
        }
    };

    /*****************************************刷新控件**********************************/
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

            // The reload starts after a 3000 ms delay. refreshFinish is called right after
            // loadData starts the thread, so the indicator closes before the data arrives.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    isLoadMore = false;
                    loadData();
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            };
            handler.sendEmptyMessageDelayed(0, 3000);

        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Setting the flag before loadData makes the worker thread send
                    // HANDLER_LOADMORE_SUCCESS.
                    isLoadMore = true;
                    loadData();
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            };
            handler.sendEmptyMessageDelayed(0, 3000);

        }
    }

}
