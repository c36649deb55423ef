/*
 * Shows a shop screen with a banner carousel, five department shortcuts and a product grid read
 * from the shared App.mainUIDataJO object. onActivityCreated runs the setup in a fixed order:
 * views are looked up, then init builds the carousel and adapter, then banner and product data are
 * filled, and listeners are attached last, because each step uses fields the previous one set.
 * Pulling to refresh re-reads the same shared object. A grid tap opens a details screen with the
 * tapped product's id, and a department tap opens a listing screen with a department number from 1
 * to 5.
 */
package com.mivador.kz.fragment;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Medicine;
import com.mivador.kz.activity.Activity_Medicine_Details;
import com.mivador.kz.adapter.ShangCheng_GridViewAdapter;
import com.mivador.kz.view.ScrollImgView;
import com.mivador.kz.view.WrapContentGridView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangChengFragment extends Fragment implements View.OnClickListener{
    /**
     * Set by getInstance, so every call after the first returns this same fragment object.
     */
    public static ShangChengFragment instance = null;

    private Context context;
    private View mView;
    public TextView city_tv;

    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GETDATA_SUCCESS = 2;
    ShangCheng_GridViewAdapter adapter;
    private WrapContentGridView gridView;

    ScrollImgView scrollImgView;
    private LinearLayout ll_internal_medicine,ll_surgery,ll_andrology,ll_gynaecology,ll_pediatrics;
    private SwipeRefreshLayout mSwipeRefresh;
    JSONArray imgjsonArray = null;
    JSONArray jsonArray = null;
    JSONArray dataList = null;
    private ImageView empty_view;

    public static ShangChengFragment getInstance(){
        if(instance==null)
            instance = new ShangChengFragment();
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the view is returned unattached and the fragment manager
        // adds it to the container itself.
        mView = inflater.inflate(R.layout.fragment_shang_cheng, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // getViewId must come first, since init, loadData and addListener all dereference the
        // views it assigns.
        super.onActivityCreated(savedInstanceState);
        context= getActivity();
        getViewId();
        init();
        getUIData();
        loadData();
        addListener();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void addListener(){
        //数据刷新
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                             @Override
                                             public void onRefresh() {
                                                 // loadData only reads an in-memory object and
                                                 // returns synchronously, so the spinner can be
                                                 // stopped right after it.
                                                 loadData();
                                                 mSwipeRefresh.setRefreshing(false);
                                             }
                                         }
        );
        ll_internal_medicine.setOnClickListener(this);
        ll_surgery.setOnClickListener(this);
        ll_andrology.setOnClickListener(this);
        ll_gynaecology.setOnClickListener(this);
        ll_pediatrics.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataList, the same array loadData handed to the adapter;
                // for example, an entry {"id": 17} at position 2 opens the details screen with
                // goodsId 17, and an entry without "id" sends 0 through optInt.
                JSONObject jo = dataList.optJSONObject(position);
                Bundle bundle = new Bundle();
                bundle.putInt("goodsId", jo.optInt("id"));
                IntentDispose.startActivity(context, Activity_Medicine_Details.class,bundle);
            }
        });
    }
    /**
     * Needs mView from onCreateView; the casts assume the layout declares these ids with these
     * view types.
     */
    private void getViewId(){
        gridView = (WrapContentGridView)mView.findViewById(R.id.gridview1);

        mSwipeRefresh = (SwipeRefreshLayout)mView.findViewById(R.id.my_swiperefresh);
        empty_view = (ImageView)mView.findViewById(R.id.empty_view);
        ll_internal_medicine = (LinearLayout)mView.findViewById(R.id.ll_internal_medicine);
        ll_surgery = (LinearLayout)mView.findViewById(R.id.ll_surgery);
        ll_andrology = (LinearLayout)mView.findViewById(R.id.ll_andrology);
        ll_gynaecology = (LinearLayout)mView.findViewById(R.id.ll_gynaecology);
        ll_pediatrics = (LinearLayout)mView.findViewById(R.id.ll_pediatrics);
    }
    //初始化数据
    public void init() {
        // The carousel wraps the existing layout container rather than creating its own view.
        scrollImgView = new ScrollImgView(getActivity(),mView.findViewById(R.id.scrollimg_rl));
        imgjsonArray = new JSONArray();
        //mswipeRefreshLayout变色
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        //当前控件的下面设置下拉刷新
        mSwipeRefresh.setProgressViewOffset(false, 0,DataDispose.dip2px(context, 24.0F));
        adapter = new ShangCheng_GridViewAdapter(context);
        gridView.setAdapter(adapter);
        mSwipeRefresh.setFocusable(true);
        mSwipeRefresh.setFocusableInTouchMode(true);
        mSwipeRefresh.requestFocus();

        // Starting with empty arrays means the handler never passes a null jsonArray to the
        // adapter.
        jsonArray = new JSONArray();
        dataList = new JSONArray();
    }

    private void getUIData() {
        try{
            // This local array shadows the jsonArray field, which stays untouched; it holds three
            // entries with the same relative image path.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < 3; i++) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("imageUrl", "images/banner/banner2.jpg");
                jsonArray.put(jsonObject1);
            }
            final JSONObject jo = new JSONObject();
            jo.put("data", jsonArray);
            // onActivityCreated already runs on the main thread, and runOnUiThread then executes
            // the Runnable immediately rather than queuing it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollImgView.setData(jo.optJSONArray("data"));
                }
            });
        }catch (Exception e){
            // A failed put is only printed, leaving the carousel without data.
            e.printStackTrace();
        }

    }
    /**
     * dataList is replaced by the "products" array, or a new empty array when there is none, and
     * the adapter always gets dataList, so the grid shows the same items that a tap looks up.
     */
    public void loadData(){

        dataList = App.mainUIDataJO.optJSONArray("products");
        // For example, a missing "products" key makes optJSONArray return null, and an empty array
        // fails the length check; both fall to the else branch.
        if(dataList!=null&&dataList.length()>0){
            adapter.setListData(dataList);
        }else {
            dataList = new JSONArray();
            adapter.setListData(dataList);
        }
    }


    /**
     * Only HANDLER_GETDATA_SUCCESS is handled, and it shows the jsonArray field; any other message
     * code is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GETDATA_SUCCESS:
                    adapter.setListData(jsonArray);
                    break;
            }
        }
    };

    /**
     * Shared field, but every click branch replaces it with a fresh Bundle before use.
     */
    Bundle bundle = null;
    @Override
    public void onClick(View v) {
        // ll_internal_medicine sends deptID 1, ll_surgery 2, ll_andrology 3, ll_gynaecology 4 and
        // ll_pediatrics 5; any other view id does nothing.
        switch (v.getId()){
            case R.id.ll_internal_medicine:
                bundle =new Bundle();
                bundle.putInt("deptID",1);
                IntentDispose.startActivity(context, Activity_Medicine.class,bundle);
                break;
            case R.id.ll_surgery:
                bundle =new Bundle();
                bundle.putInt("deptID",2);
                IntentDispose.startActivity(context, Activity_Medicine.class,bundle);
                break;
            case R.id.ll_andrology:
                bundle =new Bundle();
                bundle.putInt("deptID",3);
                IntentDispose.startActivity(context, Activity_Medicine.class,bundle);
                break;
            case R.id.ll_gynaecology:
                bundle =new Bundle();
                bundle.putInt("deptID",4);
                IntentDispose.startActivity(context, Activity_Medicine.class,bundle);
                break;
            case R.id.ll_pediatrics:
                bundle =new Bundle();
                bundle.putInt("deptID",5);
                IntentDispose.startActivity(context, Activity_Medicine.class,bundle);
                break;

        }
    }
}
