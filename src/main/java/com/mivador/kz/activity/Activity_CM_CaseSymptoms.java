/*
 * Lists the records returned for one virusClassId: the class name and id arrive as extras, a
 * background thread posts the id to the server, and the handler passes the returned array to the
 * list adapter on the main thread. Pull-to-refresh repeats the request, and tapping a row opens
 * its details with the class name, Symotom and UniqueName.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.CM_CS_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONObject;

//中药 病症详情
public class Activity_CM_CaseSymptoms extends Activity_Base {

	private ListView listView;
	private SwipeRefreshLayout mSwipeRefresh;
	private CM_CS_ListViewAdapter adapter;
	private ImageView empty_view;
	/**
	 * Static, so it is shared by every instance of this screen; the worker writes it before
	 * sending the toast message.
	 */
	private static String toastStr = "";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cm_case_symptoms);
		getViewId();
		getPreviousParameter();
		init();
		loadData();
		addListener();


	}


	private void addListener() {
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
				// Called right after loadData starts its thread, so the spinner hides before the
				// reload finishes.
				mSwipeRefresh.setRefreshing(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("virusClass",title);
				// position indexes the adapter's array, the rows the list shows; a refresh
				// replaces jsonArray on its thread before the handler hands it to the adapter.
				bundle.putString("Symotom",adapter.getListData().optJSONObject(position).optString("Symotom"));
				bundle.putString("uniqueName",adapter.getListData().optJSONObject(position).optString("UniqueName"));
				IntentDispose.startActivity(context,Activity_CM_Symptoms_Details.class,bundle);
			}
		});

		//打开右侧菜单
		rightView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initPopupWindow(context);
			}
		});
	}

	private void getViewId() {
		listView = (ListView)findViewById(R.id.lv_case_symptoms);
		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.my_swiperefresh);
		empty_view = (ImageView)findViewById(R.id.empty_view);
	}

	private void init() {
		context = this;
		// title was read from the extras just before, which is why getPreviousParameter runs ahead
		// of init.
		titletext.setText(title);
		setRightViewIcon(R.mipmap.img_popup,20,20);
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
		mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context,24));
		adapter = new CM_CS_ListViewAdapter(context);
		listView.setAdapter(adapter);
		// Starts empty so the field is not null before the first response arrives.
		jsonArray = new JSONArray();

	}


	JSONArray jsonArray = null;
	private String title = "";
	String virusClassId = "";

	private void getPreviousParameter(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("virusClass");
			virusClassId = bundle.getString("virusClassId");
		}
	}

	public void loadData(){
		// The empty placeholder is hidden before every request.
		empty_view.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = NetDataLayer.get_Http_Post("https://api.example/KuaiZhenSSM/android/inquiry/getSymotomByVirusIds",
						"virusClassId=" + virusClassId);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("success")) {
						// The "data" field is a JSON string that is parsed a second time. A false
						// success leaves the list unchanged without a message, while a network or
						// parse exception shows the server-error toast.
						jsonArray = new JSONArray(jsonObject.optString("data"));
						handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					toastStr = "服务器出错";
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
				}
			}
		}).start();
	}

	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_GETDATA_SUCCESS = 2;
	/**
	 * Built on the main thread during construction, so messages from the worker are handled where
	 * the adapter may be updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_TOAST://Toast
					UserHelper.showToast(context,toastStr);
					break;
				case HANDLER_GETDATA_SUCCESS://数据向UI同步
					adapter.setListData(jsonArray);
					break;
				default:
					break;
			}
		}
	};



}
