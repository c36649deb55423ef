/*
 * Shows the user's shopping cart and lets them tick rows, change quantities, delete ticked rows
 * and go to order confirmation with a running total. Network calls run on plain background
 * threads. They store their results in fields (dataList, toastStr), then post message codes to
 * handler, which applies them on the main thread. Selection state lives in the adapter: the static
 * getIsSelected() flags per row, adapter.map for ticked items, and adapter.mapNum for quantities
 * keyed by row position. totalMoney is adjusted step by step by the adapter callbacks, and reset
 * to zero after each successful load.
 */
package com.mivador.kz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.ShoppingCart_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.JsonUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Shopping_Cart extends Activity_Base implements View.OnClickListener, ShoppingCart_ListViewAdapter.CheckInterface, ShoppingCart_ListViewAdapter.ModifyCountInterface {
	/**
	 * Message codes that worker threads post to handler; each worker sets the fields its case
	 * reads before sending, and the code 6666 is handled as a separate case.
	 */
	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_GETDATA_SUCCESS = 2;
	private final int HANDLER_DELETEDATA_SUCCESS = 3;
	private final int HANDLER_REMOVEITEM_SUCCESS = 4;
	private ShoppingCart_ListViewAdapter adapter;
	private Context context;
	private JSONArray dataList = new JSONArray();
	private boolean isManage = false;
	/**
	 * Written by a worker thread just before HANDLER_SHOW_TOAST is sent, so the toast shows the
	 * last text set.
	 */
	String toastStr = "";
	/**
	 * Sum of unit price times quantity over the ticked rows; reset to 0 after each successful load
	 * and then kept by the tick and quantity callbacks.
	 */
	Double totalMoney = 0.00;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_TOAST:
					UserHelper.showToast(context, toastStr);
					break;
				case HANDLER_GETDATA_SUCCESS:
					adapter.setListData(dataList);
					break;
				case HANDLER_DELETEDATA_SUCCESS:
					loadData();
					break;
				case HANDLER_REMOVEITEM_SUCCESS:
					// Empties adapter.map through the iterator so the ticked set no longer holds
					// deleted rows. It is queued right after the reload request, so it runs before
					// the reload thread posts its results back.
					Iterator iterator = adapter.map.keySet().iterator();
					while (iterator.hasNext()) {
						Object key = iterator.next();
						iterator.remove();

					}

					break;
				// Posted after a successful load: zeroes the total because the new list arrives
				// with no running sum, then syncs the check-all icon. With an empty list
				// isAllCheck() returns true, so the icon shows as ticked.
				case 6666:
					totalMoney = 0.00;

					if (isAllCheck())
						iv_check_all.setImageResource(R.mipmap.img_check_true);
					else
						iv_check_all.setImageResource(R.mipmap.img_check_nor);

					tv_total_money.setText("￥ " + DataDispose.doubleToString(totalMoney));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		getViewId();
		init();
		// 加载数据
		loadData();
		addListener();

	}

	private void addListener() {
		// The adapter calls checkChild, doIncrease and doDecrease through these; without them,
		// tick and quantity changes would never reach the total.
		adapter.setCheckInterface(this);// 关键步骤1,设置复选框接口
		adapter.setModifyCountInterface(this);// 关键步骤1,设置数量增减接口
		btn_settlement.setOnClickListener(this);
		// 刷新监听
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// loadData only starts a thread and returns, so the spinner is cleared at once
				// rather than when the data arrives.
				loadData();
				// 当执行要很久时，就要用以下方法去显示或隐藏刷新进度条
				mSwipeRefresh.setRefreshing(false);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i indexes dataList directly, so the adapter must show rows in dataList
				// order.
				JSONObject jo = dataList.optJSONObject(i);

				Bundle bundle = new Bundle();
				bundle.putInt("goodsId", jo.optInt("id"));
				IntentDispose.startActivity(context, Activity_Medicine_Details.class, bundle);
			}
		});

		// 顶部管理按钮
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between browse and manage mode; the delete bar rl_manage shows only in
				// manage mode, and the title button text switches to match.
				isManage = !isManage;
				rightView_text.setText((isManage ? "完成" : "管理"));
				rl_manage.setVisibility((isManage ? View.VISIBLE : View.GONE));
			}
		});

		// 选择全部
		ll_check_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always ticks every row (it never unticks) and rebuilds the total from scratch,
				// e.g. rows priced 12.5 ×2 and 8 ×1 give 33.0.
				totalMoney = 0.00;
				for (int i = 0; i < dataList.length(); i++) {
					ShoppingCart_ListViewAdapter.getIsSelected().put(i, true);

					double productPrice;
					int count;
					JSONObject jsonObject = dataList.optJSONObject(i);
					// mapNum must hold an entry for each position; a missing one unboxes null and
					// throws.
					count = adapter.mapNum.get(i);
					productPrice = jsonObject.optDouble("drug_Price");
					totalMoney += productPrice * count;

				}

				adapter.notifyDataSetChanged();
				tv_total_money.setText("￥ " + DataDispose.doubleToString(totalMoney));
				iv_check_all.setImageResource(R.mipmap.img_check_true);
			}
		});

		// 删除
		rl_delete_mul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Number of ticked items comes from adapter.map, and the delete request sends that
				// whole map.
				int count = adapter.map.size();

				if (count == 0) {
					UserHelper.showToast(context, "未勾选商品");

				} else if (count >= 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("您一共选中了" + count + "项,确定要删除吗");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// Posts the user id and the ticked map as JSON; a non-JSON
										// reply or a network exception lands in the catch and
										// shows the server-error toast.
										String result = NetDataLayer.get_Http_Post("https://www.shop.example/KuaiZhenSSM/android/drug/removesShoppingCart", "userId=" + UserHelper.userId + "&jsonData=" + JsonUtil.jsonEnclose(adapter.map).toString());

										JSONObject jsonObject = new JSONObject(result);

										if (jsonObject.optBoolean("success")) {
											toastStr = "删除成功";
											handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
											// Order matters: the toast first, then the cart
											// reload, then clearing the ticked map.
											handler.sendEmptyMessage(HANDLER_DELETEDATA_SUCCESS);
											handler.sendEmptyMessage(HANDLER_REMOVEITEM_SUCCESS);

										} else {
											toastStr = "删除失败";
											handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
										}
									} catch (Exception e) {
										toastStr = "服务器错误";
										handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
									}
								}
							}).start();
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});

					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}

	private ImageView empty_view;
	private RelativeLayout rl_manage;
	private LinearLayout ll_check_all;
	ImageView iv_check_all;
	TextView tv_total_money;
	private RelativeLayout rl_delete_mul;
	private ListView listView;
	private SwipeRefreshLayout mSwipeRefresh;
	private Button btn_settlement;

	/**
	 * Binds the views from activity_shopping_cart; it must run before init and addListener, which
	 * use them.
	 */
	private void getViewId() {
		listView = (ListView) findViewById(R.id.lv_case_symptoms);
		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.my_swiperefresh);
		empty_view = (ImageView) findViewById(R.id.empty_view);
		rl_manage = (RelativeLayout) findViewById(R.id.rl_manage);
		ll_check_all = (LinearLayout) findViewById(R.id.ll_check_all);
		rl_delete_mul = (RelativeLayout) findViewById(R.id.rl_delete_mul);
		btn_settlement = (Button) findViewById(R.id.btn_settlement);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		iv_check_all = (ImageView) findViewById(R.id.iv_check_all);
	}

	private void init() {
		context = this;
		titletext.setText("我的购物车");
		setRightViewText("管理", 40, 30);
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
		//改变加载显示的位置
		mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));
		// addListener relies on adapter being non-null, so init has to run before it.
		adapter = new ShoppingCart_ListViewAdapter(context);
		listView.setAdapter(adapter);
	}

	// 加载数据
	public void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts the user id; the reply must be a JSON object whose "data" field is a JSON
				// array string of cart rows.
				String result = NetDataLayer.get_Http_Post("https://www.shop.example/KuaiZhenSSM/android/drug/shoppingCartProducts", "userId=" + UserHelper.userId);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("success")) {
						// Replaces the list rather than changing it; the handler then hands the
						// new array to the adapter, and 6666 follows to reset the total.
						dataList = new JSONArray(jsonObject.optString("data"));
						handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
						handler.sendEmptyMessage(6666);
					} else {
						// A reply with success false empties the cart view without showing a
						// toast.
						dataList = new JSONArray();
						handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
					}
				} catch (Exception e) {
					// An unparsable reply keeps the old dataList and only shows a toast.
					e.printStackTrace();
					toastStr = "服务器错误";
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_settlement:// 结算

				// Settlement requires at least one ticked item.
				int count = adapter.map.size();

				if (count == 0) {
					UserHelper.showToast(context, "至少勾选一件商品");
				} else {

					Iterator iterator = adapter.map.keySet().iterator();
					String goodsIds = "";
					String goodsNum = "";

					JSONArray goodsNumJA = new JSONArray();

					while (iterator.hasNext()) {
						// adapter.map keys are row positions stored as strings, parsed back to int
						// to look up mapNum; the map values are the goods ids.
						String key = (String) iterator.next();
						goodsIds += adapter.map.get(key) + ",";
						goodsNum += adapter.mapNum.get(Integer.parseInt(key)) + ",";

						goodsNumJA.put(adapter.mapNum.get(Integer.parseInt(key)));
					}
					// Strips the trailing comma, e.g. ids 15 and 31 give "15,31"; count is at
					// least 1 here, so the string is never empty.
					goodsIds = goodsIds.substring(0, goodsIds.length() - 1);
					goodsNum = goodsNum.substring(0, goodsNum.length() - 1);

					Bundle bundle = new Bundle();
					bundle.putString("goodsIds", goodsIds);
					// Quantities go out as a JSON array in the map's iteration order, matching
					// goodsIds, e.g. [2,1].
					bundle.putString("goodsNum", goodsNumJA.toString());
					bundle.putDouble("totalMoney", totalMoney);

					IntentDispose.startActivity(context, Activity_Confirm_Order.class, bundle);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * 增加
	 */
	@Override
	public void doIncrease(int childPosition, View showCountView, boolean isChecked) {
		// Allows at most 6: a count of 5 becomes 6, while 6 is refused with a toast. Only a ticked
		// row changes the total.
		JSONObject jsonObject = dataList.optJSONObject(childPosition);
		int currentCount = adapter.mapNum.get(childPosition);

		if (currentCount <= 5) {
			currentCount++;
			adapter.mapNum.put(childPosition, currentCount);
			adapter.notifyDataSetChanged();

			//实时改变右下角的商品价格总数
			calculateAdd(childPosition, isChecked);
		} else {
			UserHelper.showToast(context, "最多买6件商品哦");
		}
	}

	/**
	 * 实时计算所有打钩商品的价格总和
	 *
	 * @param position
	 */
	private void calculateAdd(int position, boolean isChecked) {
		// Adds one unit price, since the quantity rose by exactly one.
		JSONObject jsonObject = dataList.optJSONObject(position);

		if (isChecked)
			totalMoney += jsonObject.optDouble("drug_Price");

		tv_total_money.setText("￥ " + DataDispose.doubleToString(totalMoney));
	}

	/**
	 * 减少
	 */
	@Override
	public void doDecrease(int childPosition, View showCountView, boolean isChecked) {
		JSONObject jsonObject = dataList.optJSONObject(childPosition);
		int currentCount = adapter.mapNum.get(childPosition);

		// The floor is 1: a count of 2 becomes 1, while 1 is refused with a toast.
		if (currentCount > 1) {
			currentCount--;
			adapter.mapNum.put(childPosition, currentCount);
			adapter.notifyDataSetChanged();
			//实时改变右下角的商品价格总数
			calculateMinus(childPosition, isChecked);
		} else {
			UserHelper.showToast(context, "至少买1件商品哦");
		}
	}

	/**
	 * 实时计算所有打钩商品的价格总和
	 *
	 * @param position
	 */
	private void calculateMinus(int position, boolean isChecked) {
		// Subtracts one unit price, since the quantity fell by exactly one.
		JSONObject jsonObject = dataList.optJSONObject(position);

		if (isChecked)
			totalMoney -= jsonObject.optDouble("drug_Price");

		tv_total_money.setText("￥ " + DataDispose.doubleToString(totalMoney));
	}

	/**
	 * The adapter calls this after a row's tick changes; it syncs the check-all icon and moves the
	 * total.
	 */
	@Override
	public void checkChild(int childPosition, boolean isChecked) {
		if (isAllCheck())
			iv_check_all.setImageResource(R.mipmap.img_check_true);
		else
			iv_check_all.setImageResource(R.mipmap.img_check_nor);

		calculate(childPosition, isChecked);
	}

	// 判断复选框是否全选
	private boolean isAllCheck() {
		// Returns true only when every row's flag is set; an empty list also gives true.
		for (int i = 0; i < dataList.length(); i++) {
			if (!ShoppingCart_ListViewAdapter.getIsSelected().get(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds or removes the row's whole line value, price times current quantity, e.g. 12.5 × 2
	 * moves the total by 25.0.
	 */
	private void calculate(int position, boolean isChecked) {
		JSONObject jsonObject = dataList.optJSONObject(position);
		int count = adapter.mapNum.get(position);

		if (isChecked) {
			totalMoney += jsonObject.optDouble("drug_Price") * count;
		} else {
			totalMoney -= jsonObject.optDouble("drug_Price") * count;
		}

		// 实时显示商品总价
		tv_total_money.setText("￥ " + DataDispose.doubleToString(totalMoney));
	}
}
