/*
 * Shows the signed-in user's receiving addresses in a pull-to-refresh list and returns the tapped
 * address to the calling screen. Network calls run off the UI thread, either as an HttpUtil
 * callback or as a new Thread. They report back only by setting jsonArray or toastStr and posting
 * a message to handler, which then updates the adapter, shows a toast or calls loadData on the
 * main thread. jsonArray is the shared state: loadData replaces it, and the click, long-click,
 * delete and check-all paths read it by list position. A manage mode, toggled from the title bar,
 * shows the bottom bar for deleting several checked addresses at once.
 */
package com.mivador.kz.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.Receiving_Address_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.HttpCallbackListener;
import com.mivador.kz.utils.HttpUtil;
import com.mivador.kz.utils.JsonUtil;
import com.mivador.kz.view.WrapContentListView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Select_Receiving_Address extends Activity_Base {

	/**
	 * Request code for the add-address screen; onActivityResult reloads the list only when this
	 * code comes back with RESULT_OK.
	 */
	private  final int REQUEST_CODE = 1;
	
	/**
	 * Message codes posted to handler by background work; each value must differ from the others
	 * for the switch in handleMessage to tell them apart.
	 */
	private  final int HANDLER_SHOW_TOAST = 1;

	private final int HANDLER_GETDATA_SUCCESS = 2;
	
	private final int HANDLER_DELETEDATA_SUCCESS = 3;

	private final int HANDLER_REMOVEITEM_SUCCESS = 4;
	
	private Receiving_Address_ListViewAdapter adapter;//适配器

	private WrapContentListView listView;

	private Context context;

	private ImageView empty_view; //空数据默认图片

	private LinearLayout ll_add_address;//添加新地址

	private LinearLayout ll_message_bottom;//底部删除
	
	private SwipeRefreshLayout mSwipeRefresh; //刷新

	private RelativeLayout rl_delete_mul;//删除按钮

	private ImageView iv_check_all;//全选按钮

	private RelativeLayout rl_check_all; //全选按钮

	/**
	 * Flipped by the right title view; when true, the bottom delete bar and the adapter's select
	 * images are shown.
	 */
	private boolean isManager;  //是否是管理状态

	/**
	 * Address list from the last successful load. It starts as an empty array rather than null, so
	 * length() in the check-all loop works before any response arrives.
	 */
	JSONArray jsonArray = new JSONArray();
	
	JSONArray listData = null;

	/**
	 * Written by background threads just before HANDLER_SHOW_TOAST is posted; the handler shows
	 * whatever value the field holds when the message runs.
	 */
	private String toastStr = "";

	//创建消息处理器对象
	private Handler handler = new Handler() {

		//接收到消息后处理
		public void handleMessage(Message msg) {

			// The handler is created while the activity is constructed on the main thread, so
			// these cases run there and adapter calls happen on the UI thread.
			switch (msg.what) {

			case HANDLER_SHOW_TOAST:

				UserHelper.showToast(context, toastStr);

				break;

			case HANDLER_GETDATA_SUCCESS:

				// An empty array is posted too, so the list clears after the last address is
				// removed.
				adapter.setListData(jsonArray);

				break;

			case HANDLER_DELETEDATA_SUCCESS:

				// After a delete or a default change succeeds, the whole list is fetched again
				// from the server instead of editing jsonArray locally.
				loadData();

				break;
				
			case HANDLER_REMOVEITEM_SUCCESS:

				// Removes every key from the adapter's selection map through the iterator, so the
				// next multi-delete starts with nothing checked.
				Iterator iterator = adapter.map.keySet().iterator();

				while (iterator.hasNext()) {

					Object key = iterator.next();

					iterator.remove();
				}

				break;


			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_receiving_address);
		//获取控件
		getViewId();
		//初始化
		init();
		//监听事件
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the list on every resume, including the first one right after onCreate.
		loadData();
	}

	private void addListener() {
		//刷新监听
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	loadData();
                // The spinner is hidden at once because loadData only starts the request and does
                // not wait for the reply.
                mSwipeRefresh.setRefreshing(false);
            }
        });
		//添加地址
		ll_add_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("isEdit", false);
                // Starts the add screen for a result, so onActivityResult can reload the list when
                // it returns with RESULT_OK.
                IntentDispose.startActivityForResult(Activity_Select_Receiving_Address.this,
                        Activity_Add_Receiving_Address.class,REQUEST_CODE,b);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes jsonArray directly, so this relies on the adapter listing rows
				// in jsonArray's order. Choosing a row ends this screen through setResultData.
				JSONObject jo = jsonArray.optJSONObject(position);
				String phone = jo.optString("phone");
				String realName = jo.optString("realName");
				String address = jo.optString("address");
				String detailedAddress = jo.optString("detailedAddress");
				setResultData(realName,phone,address,detailedAddress);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				itemLongShowDialog(position);
				// Returning true consumes the long press, so the item click listener, which would
				// finish the activity, does not also fire.
				return true;
			}
		});
		//右上角点击监听
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap switches between normal and manage mode; the title label, the bottom
				// bar and the adapter's select images all follow isManager.
				isManager = !isManager;
				setRightViewText(isManager ? "取消" : "管理", 40, 30);
				ll_message_bottom.setVisibility(isManager ? View.VISIBLE : View.GONE);
				adapter.changeShowSelectImage(isManager);

			}
		});
		//删除几个地址
		rl_delete_mul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// adapter.map holds the checked entries, and its size is the count shown in the
				// confirmation. A size is never negative, so the else-if branch covers every
				// non-zero count.
				int size = adapter.map.size();
				if (size==0){
					UserHelper.showToast(context,"未勾选地址");
				}else if(size>=1){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("您一共选中了" + size + "项,确定要删除吗");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							//删除操作，网络数据
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// All checked entries are serialized by
										// JsonUtil.jsonEnclose and sent in one request as the
										// jsonData form field.
										String result = NetDataLayer.get_Http_Post("https://api.example/app/android/address/removesAddress",
												"jsonData=" + JsonUtil.jsonEnclose(adapter.map).toString());
										JSONObject jo = new JSONObject(result);
										boolean success = jo.optBoolean("success");
										if (success){
											toastStr = "删除成功";
											// Three messages are posted in order: toast, then
											// reload, then clear the selection. The handler
											// processes them in that order, so the selection is
											// cleared before the reloaded list arrives.
											handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
											handler.sendEmptyMessage(HANDLER_DELETEDATA_SUCCESS);
											handler.sendEmptyMessage(HANDLER_REMOVEITEM_SUCCESS);
										}else {
											toastStr = "删除失败";
											handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
										}
									} catch (Exception e) {
										// Any exception, including a network failure or a reply
										// that is not JSON, is reported as a server error.
										toastStr = "服务器错误";
										handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
									}
								}
							}).start();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		});
		//选中所有
		rl_check_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks each row index from 0 to length minus 1 as selected in the adapter's
				// static isSelected map. For example, with 3 addresses, keys 0, 1 and 2 become
				// true.
				for (int i = 0; i < jsonArray.length(); i++) {
					Receiving_Address_ListViewAdapter.getIsSelected().put(i, true);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void itemLongShowDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// which is the index of the tapped item: 0 sets the address as default and 1 deletes it.
		builder.setItems(new String[]{"设为默认地址","删除"},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								setDefaultAddress(position);
								break;
							case 1:
								removeAddress(position);
								break;
						}
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Posts the row's address_id on a new thread. On success it reloads the list, and in either
	 * case it toasts the server's data text; an exception toasts a delete failure.
	 */
	public void removeAddress(final int position){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetDataLayer.get_Http_Post("https://api.example/app/android/address/removeAddress",
							"addressId=" + jsonArray.optJSONObject(position).optString("address_id"));
					JSONObject jo = new JSONObject(result);
					if (jo.optBoolean("success")) {
						handler.sendEmptyMessage(HANDLER_DELETEDATA_SUCCESS);
					}
					toastStr = jo.optString("data");
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
				} catch (Exception e) {
					toastStr = "删除失败";
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Follows the same pattern as removeAddress and reuses HANDLER_DELETEDATA_SUCCESS only to
	 * trigger a reload after the default changes.
	 */
	public void setDefaultAddress(final int position){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetDataLayer.get_Http_Post("https://api.example/app/android/address/setDefaultAddress",
							"addressId=" + jsonArray.optJSONObject(position).optString("address_id"));
					JSONObject jo = new JSONObject(result);
					if (jo.optBoolean("success")) {
						handler.sendEmptyMessage(HANDLER_DELETEDATA_SUCCESS);
					}
					toastStr = jo.optString("data");
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
				} catch (Exception e) {
					toastStr = "设置失败";
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Must run after setContentView and before init and addListener, which use these views.
	 */
	private void getViewId() {
		listView = (WrapContentListView) findViewById(R.id.lv_case_symptoms);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.my_swiperefresh);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        iv_check_all = (ImageView)findViewById(R.id.iv_check_all);
        ll_add_address = (LinearLayout) findViewById(R.id.ll_add_address);
		ll_message_bottom = (LinearLayout) findViewById(R.id.ll_message_bottom);
		rl_delete_mul = (RelativeLayout) findViewById(R.id.rl_delete_mul);
		rl_check_all = (RelativeLayout) findViewById(R.id.rl_check_all);
	}

	private void init() {
		// context must be set before the adapter is built and before any listener shows a toast or
		// dialog with it.
		context = this;
		titletext.setText("选择收货地址");
		setRightViewText("管理", 40, 30);
        //加载进度条颜色
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        //加载进度条显示位置
        mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context,24));
		//显示数据
		adapter = new Receiving_Address_ListViewAdapter(context);
		listView.setAdapter(adapter);
	}


	public void loadData() {
        // Hides the empty image, then requests the list for UserHelper.userId. A success flag
        // replaces jsonArray, a failure flag toasts the server's data message, bad JSON toasts a
        // server error, and a transport error toasts a connection failure.
        empty_view.setVisibility(View.GONE);
		HttpUtil.sendHttpRequest("https://api.example/app/android/address/list?userId=" + UserHelper.userId, new HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.optBoolean("success")) {
							jsonArray = new JSONArray(jsonObject.optString("data"));
							if (jsonArray.length() > 0) {
								handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
							} else {
								// An empty data array is swapped for a fresh empty array and still
								// posted, so the adapter drops the old rows.
								jsonArray = new JSONArray();
								handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
							}
						} else {
							toastStr = jsonObject.optString("data");
							handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						}

				} catch (JSONException e) {
					toastStr = "服务器错误";
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception e) {
				toastStr = "连接失败";
				handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
			}
		});

	}
	
	/**
	 * Fetches the list through NetDataLayer on a new thread and posts only when the list is
	 * non-empty; exceptions are ignored.
	 */
	private void updateReceiveAddress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = NetDataLayer.getReceiveAddressList("ReceiveAddressList",UserHelper.userId);
					jsonArray = new JSONArray(result);
					if(jsonArray.length() > 0){
						handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
					}else{
						jsonArray = new JSONArray();
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	//回退传值
	private void setResultData(String realName, String phone, String address, String detailedAddress) {
		// Adds the four fields to the launching intent and finishes, so the caller gets them in
		// its onActivityResult.
		Intent intent = getIntent();
		Bundle b = new Bundle();
		b.putString("realName",realName);
		b.putString("phone",phone);
		b.putString("address",address);
		b.putString("detailedAddress",detailedAddress);
        intent.putExtras(b);
		this.setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return from the add screen leaves the list unchanged.
		if (resultCode == RESULT_OK)
		{
			switch(requestCode){
				case REQUEST_CODE:
					//更新数据
					adapter.notifyDataSetChanged();
					//更新网络
					loadData();
					break;
			}
		}

	}

}
