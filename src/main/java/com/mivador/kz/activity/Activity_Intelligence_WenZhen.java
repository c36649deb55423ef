/*
 * Loads a grid of department entries from the server, with pull to refresh. Tapping an entry opens
 * a detail screen with that entry's doc_id and doc_dep. loadData fetches on a worker thread,
 * replaces jsonArray, and posts a message. The handler then gives the array to the adapter on the
 * main thread. Two header rows both open the same consultation screen.
 */
package com.mivador.kz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.Intelligence_WenZhen_GridViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Intelligence_WenZhen extends Activity_Base implements
		View.OnClickListener {

	private ImageView empty_view;
	private Context context;
	private GridView gridView;
	Intelligence_WenZhen_GridViewAdapter adapter;
	private SwipeRefreshLayout mSwipeRefresh;

	private LinearLayout ll_famous_medical_expert, ll_today_visit;

	private final int HANDLER_SHOW_TOAST = 1, HANDLER_GETDATA_SUCCESS = 2;
	/**
	 * Static, so it is shared by every instance. A worker thread writes it just before posting
	 * HANDLER_SHOW_TOAST.
	 */
	private static String toastStr = "";
	/**
	 * Each successful load replaces it whole. Grid positions index into it, so it must be the same
	 * array the adapter was last given.
	 */
	JSONArray jsonArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligence_wen_zhen);
		getViewId();
		init();
		loadData();
		addListener();
	}

	private void addListener() {

		mSwipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData();
						// Runs right after the thread starts, so the spinner stops before the data
						// arrives.
						mSwipeRefresh.setRefreshing(false);
					}
				});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String doc_id = "";
				String doc_dep = "";
				try {
					// getString throws when doc_id is missing, and the catch then leaves both
					// values "". A missing doc_dep alone just gives "" through optString.
					doc_id = jsonArray.optJSONObject(position).getString(
							"doc_id");
					doc_dep = jsonArray.optJSONObject(position).optString(
							"doc_dep");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Bundle bundle = new Bundle();
				bundle.putString("doc_id", doc_id);
				bundle.putString("doc_dep", doc_dep);
				IntentDispose.startActivity(context,
						Activity_CM_InternalMedicine.class, bundle);
			}
		});

		ll_famous_medical_expert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 免费名医
				IntentDispose.startActivity(context, Activity_Artificial_Interrogation.class);
			}
		});

		ll_today_visit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 今日门诊
				IntentDispose.startActivity(context, Activity_Artificial_Interrogation.class);
			}
		});
	}

	private void getViewId() {
		gridView = (GridView) findViewById(R.id.gridview1);
		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.my_swiperefresh);
		empty_view = (ImageView) findViewById(R.id.empty_view);
		ll_famous_medical_expert = (LinearLayout) findViewById(R.id.ll_famous_medical_expert);
		ll_today_visit = (LinearLayout) findViewById(R.id.ll_today_visit);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_TOAST:
				UserHelper.showToast(context, toastStr);
				break;
			case HANDLER_GETDATA_SUCCESS:
				// The array is handed over on the main thread because the adapter drives the
				// grid's views.
				adapter.setListData(jsonArray);
				break;
			}
		}
	};

	private void init() {

		this.context = this;

		titletext.setText("中医类别");
		
		setRightViewIcon(R.mipmap.img_search1, 25, 25);

		// 设置颜色方案
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);

		// 设置菊花头距离顶部的距离
		mSwipeRefresh
				.setProgressViewOffset(false, 0, DataDispose.dip2px(context,
						24));

		// The adapter and an empty array exist before loadData, so the handler always has a
		// target.
		adapter = new Intelligence_WenZhen_GridViewAdapter(context);
		gridView.setAdapter(adapter);
		jsonArray = new JSONArray();
	}

	public void loadData() {

		empty_view.setVisibility(View.GONE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = NetDataLayer.get_Http_Post("https://server.example/KuaiZhenSSM/android/inquiry/getD_deptList", "");
				try {

					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("success")) {
						// "data" is read as a string and parsed again. If it is not an array,
						// parsing throws and the server error toast is shown.
						jsonArray = new JSONArray(jsonObject.optString("data"));
						handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
					} else {
						// On failure the server's "data" text itself becomes the message.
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

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
