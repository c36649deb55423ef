/*
 * Shows a consultation home screen with a banner carousel and a doctor list, both read from the
 * shared App.mainUIDataJO object, plus entry points to two consultation screens. onActivityCreated
 * looks up views, builds the carousel and adapter, fills data through initUI and attaches
 * listeners last, each step relying on fields set before it. The doctor list is not filled inline:
 * initUI posts a message and the handler passes dataList to the adapter. A list tap opens a doctor
 * profile with that doctor's id, and updateRongUser converts doctor entries into RongIM user
 * records.
 */
package com.mivador.kz.fragment;

import android.content.Context;
import android.net.Uri;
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

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Artificial_Interrogation;
import com.mivador.kz.activity.Activity_DoctorInformation1;
import com.mivador.kz.activity.Activity_Intelligence_WenZhen;
import com.mivador.kz.adapter.WenZhen_Fragment_ListViewAdapter;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.view.ScrollImgView;
import com.mivador.kz.view.WrapContentListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WenZhenFragment extends Fragment implements View.OnClickListener{
    /**
     * Set by getInstance, so every call after the first returns this same fragment object.
     */
    public static WenZhenFragment instance = null;
    private WrapContentListView listView;


    private Context context;
    private LinearLayout ll_intelligence_wenzhen,ll_artificial_wenzhen;
    private View mView;

    private WenZhen_Fragment_ListViewAdapter adapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GETDATA_SUCCESS = 2;
    private final int HANDLER_GETBANNER_SUCCESS = 3;
    ScrollImgView scrollImgView;

    JSONArray imgjsonArray = null;
    private JSONArray dataList=null;
    private ImageView empty_view;

    public static WenZhenFragment getInstance(){
        if(instance==null)
            instance = new WenZhenFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the view is returned unattached and the fragment manager
        // adds it to the container itself.
        mView = inflater.inflate(R.layout.fragment_wen_zhen, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The call order matters: init dereferences views from getViewId, and initUI uses the
        // carousel and adapter that init creates.
        super.onActivityCreated(savedInstanceState);
        context= getActivity();
        getViewId();
        init();
        initUI();
        addListener();

    }

    private void addListener(){
        ll_intelligence_wenzhen.setOnClickListener(this);
        ll_artificial_wenzhen.setOnClickListener(this);
        // rl_more leads to the same screen as ll_artificial_wenzhen.
        mView.findViewById(R.id.rl_more).setOnClickListener(this);
        //数据刷新
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                   // Refreshing reloads nothing here; it only hides the
                                                   // spinner again.
                                                   mSwipeRefresh.setRefreshing(false);
                                               }
                                           }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataList, the same array the handler gave the adapter; the
                // id is sent as a string under "DoctorId".
                JSONObject jo = dataList.optJSONObject(position);//doctorId
                Bundle bundle = new Bundle();
                bundle.putString("DoctorId", jo.optString("id"));
                IntentDispose.startActivity(context, Activity_DoctorInformation1.class,bundle);
            }
        });
    }
        /**
         * Needs mView from onCreateView; the casts assume the layout declares these ids with these
         * view types.
         */
        private void getViewId(){
        ll_intelligence_wenzhen = (LinearLayout) mView.findViewById(R.id.ll_intelligence_wenzhen);
        ll_artificial_wenzhen = (LinearLayout) mView.findViewById(R.id.ll_artificial_wenzhen);
        listView = (WrapContentListView) mView.findViewById(R.id.lv_case_symptoms);
        mSwipeRefresh = (SwipeRefreshLayout)mView.findViewById(R.id.my_swiperefresh);
        empty_view = (ImageView)mView.findViewById(R.id.empty_view);

    }
    //初始化数据
    public void init() {
        // The carousel wraps the existing layout container rather than creating its own view.
        scrollImgView = new ScrollImgView(getActivity(),mView.findViewById(R.id.scrollimg_rl));
        //mswipeRefreshLayout变色
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        //当前控件的下面设置下拉刷新
        mSwipeRefresh.setProgressViewOffset(false, 0,DataDispose.dip2px(context, 24.0F));
        mSwipeRefresh.setFocusable(true);
        mSwipeRefresh.setFocusableInTouchMode(true);
        mSwipeRefresh.requestFocus();
        // The adapter stays empty until the handler delivers HANDLER_GETDATA_SUCCESS.
        adapter = new WenZhen_Fragment_ListViewAdapter(context);
        listView.setAdapter(adapter);
        imgjsonArray = new JSONArray();
    }
    public void initUI(){
        // The "banner" array is handed to the carousel as read, without a null or length check.
        scrollImgView.setData(App.mainUIDataJO.optJSONArray("banner"));
        dataList = App.mainUIDataJO.optJSONArray("doctor");
        if(dataList != null && dataList.length()>0){
            // Posting through the handler fills the list on a later main-loop pass instead of
            // inline. An empty or absent doctor array leaves the adapter untouched.
            handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The two consultation entries open their screens without extras.
            case R.id.ll_intelligence_wenzhen:
                IntentDispose.startActivity(context, Activity_Intelligence_WenZhen.class,null);
                break;
            case R.id.ll_artificial_wenzhen:
                IntentDispose.startActivity(context, Activity_Artificial_Interrogation.class,null);
                break;
            case   R.id.rl_more:
                IntentDispose.startActivity(context, Activity_Artificial_Interrogation.class,null);
                break;
        }
    }
    /**
     * Text shown when HANDLER_SHOW_TOAST is handled; it has to be assigned before that message is
     * sent.
     */
    private String toastStr = "";
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each code maps to one update: 1 shows a toast, 2 fills the doctor list, and 3 shows
            // imgjsonArray, which init set to an empty array.
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context, toastStr);
                    break;
                case HANDLER_GETDATA_SUCCESS:
                    adapter.setListData(dataList);
                    break;
                case HANDLER_GETBANNER_SUCCESS:
                    scrollImgView.setData(imgjsonArray);
                    break;
            }
        }
    };

    /**
     * 方法描述：更新Rong用户缓存（将服务器返回数据，动态转入Rong库）
     */
    private void updateRongUser(JSONArray dataList){
        ArrayList<UserInfo> arrayList = new ArrayList<>();
        // Each doctor entry becomes one user record: docPhone is the user id, name the display
        // name, and picture is appended to a fixed base address to build the portrait Uri.
        for(int i=0;i<dataList.length();i++){
            JSONObject jo = dataList.optJSONObject(i);
            UserInfo userInfo = new UserInfo(jo.optString("docPhone"), jo.optString("name"),Uri.parse("https://www.server.example/service/" + jo.optString("picture")));
            // The cache is refreshed once per entry, so a later entry with the same docPhone
            // overwrites an earlier one.
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
    }

}
