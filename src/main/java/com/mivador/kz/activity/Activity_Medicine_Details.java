/*
 * Shows one drug's details. onCreate binds the views and reads goodsId from the intent extras. It
 * then sets the title and share icon and starts a worker thread that posts goodsId to the
 * commodity-info endpoint. When the response's success flag is set, the data object goes into
 * dataJo, and handler calls initTextView on the main thread to fill the name, description, prices
 * and banner carousel. One onClick switch handles every tap: cart and purchase send logged-out
 * users to login, and otherwise add to the cart on a worker thread or open the distribution screen
 * with goodsId.
 */
package com.mivador.kz.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsarex.myworklib.helper.AndroidPermission;
import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.share.library.util.ShareSDKUtils;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.view.ScrollImgView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Medicine_Details extends Activity_Base implements View.OnClickListener {

	/**
	 * Message codes for handler: the cart thread sends SHOW_TOAST and the detail loader sends
	 * SETDATA_SUCCESS.
	 */
	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_SETDATA_SUCCESS = 2;

	private Context context;

	/**
	 * init sets this to an empty object, and a successful load replaces it with the server's data
	 * object; initTextView reads it on the main thread.
	 */
	private JSONObject dataJo = null;

	/**
	 * The cart worker thread writes this just before sending HANDLER_SHOW_TOAST, and handler reads
	 * it to show the message.
	 */
	String toastStr = "";

	private Button btn_immediate_purchase;
	private Button btn_add_cart;

	private TextView tv_goods_name;
	private TextView tv_goods_describe;
	private TextView tv_goods_price;
	private TextView tv_goods_market_price;

	private JSONArray imageJsonArray = null;

	ScrollImgView scrollImgView;

	private LinearLayout ll_call_phone;
	private LinearLayout ll_collection;


	/**
	 * Stays 0 when the intent has no extras, so the detail request then sends goodsId=0;
	 * initTextView later overwrites it with the server's id.
	 */
	int goodsId = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_details);

		getViewId();

		// Must run before loadHttpData so the request carries the goodsId passed in by the caller.
		getPreviousParameter();

		// Creates scrollImgView and sets context before any response or click can arrive, since
		// initTextView and onClick both use them.
		init();

		loadHttpData();

		addListener();
	}

	private void loadHttpData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking network call, which is why it runs on its own thread; the body is
				// form-encoded as goodsId=<id>.
				String result = NetDataLayer.get_Http_Post("https://www.shop.example/ServiceSSM/android/drug/commodityInfo", "goodsId=" + goodsId);

				try {

					// A null or non-JSON result throws here and is only logged, so the page keeps
					// its layout defaults and shows no message.
					JSONObject jsonObject = new JSONObject(result);

					if (jsonObject.optBoolean("success")) {
						dataJo = jsonObject.optJSONObject("data");
						// initTextView touches views, so the work is handed to the main thread
						// through handler instead of being called here.
						handler.sendEmptyMessage(HANDLER_SETDATA_SUCCESS);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();


	}

	private void initTextView() {

		// optInt gives 0 when "id" is missing, and that 0 is then what purchase and cart send.
		goodsId = dataJo.optInt("id");
		String goodsName = dataJo.optString("drugName");
		String describe = dataJo.optString("drugRecipe");
		// optDouble yields NaN for a missing or non-numeric value; the isNaN checks below then
		// leave the layout text unchanged.
		Double price = dataJo.optDouble("drug_Price");
		Double marketPrice = dataJo.optDouble("marketPrice");

		if (!goodsName.isEmpty()) {
			tv_goods_name.setText(goodsName);
		}
		if (!describe.isEmpty()) {
			tv_goods_describe.setText(describe);
		}
		if (!price.isNaN()) {
			tv_goods_price.setText(DataDispose.doubleToString(price));
		}

		if (!marketPrice.isNaN()) {
			tv_goods_market_price.setText(DataDispose.doubleToString(marketPrice));
			// Draws the market price struck through, beside the selling price.
			tv_goods_market_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// 数据轮播图片
		imageJsonArray = dataJo.optJSONArray("productBanners");
		// A missing or empty banner list leaves the carousel untouched and stores an empty array,
		// so imageJsonArray is non-null after this method.
		if (imageJsonArray != null && imageJsonArray.length() > 0) {
			scrollImgView.setData(imageJsonArray);
		} else {
			imageJsonArray = new JSONArray();
		}
		// 数据轮播图片 end
	}


	private void addListener() {
		btn_immediate_purchase.setOnClickListener(this);
		btn_add_cart.setOnClickListener(this);
		// rightView belongs to Activity_Base; init gives it the share icon, and a tap opens the
		// share dialog.
		rightView.setOnClickListener(this);
		ll_call_phone.setOnClickListener(this);
		ll_collection.setOnClickListener(this);
	}


	private void getViewId() {
		btn_immediate_purchase = (Button) findViewById(R.id.btn_immediate_purchase);
		btn_add_cart = (Button) findViewById(R.id.btn_add_cart);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_describe = (TextView) findViewById(R.id.tv_goods_describe);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_goods_market_price = (TextView) findViewById(R.id.tv_goods_market_price);

		ll_call_phone = (LinearLayout) findViewById(R.id.ll_call_phone);
		ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		context = this;
		titletext.setText("药品详情");

		setRightViewIcon(R.mipmap.img_share48, 25, 25);
		// 轮播图初始化
		scrollImgView = new ScrollImgView(this, findViewById(R.id.scrollimg_rl));

		// Non-null placeholder until a successful response replaces it.
		dataJo = new JSONObject();

	}


	/**
	 * Fills the carousel with three entries that all use the same fixed image URL under key "img",
	 * posting setData through runOnUiThread.
	 */
	private void getUIData() {
		try {

			JSONArray jsonArray = new JSONArray();

			for (int i = 0; i < 3; i++) {
				JSONObject object1 = new JSONObject();
				object1.put("img", "https://timgsa.baidu" +
						".com/timg?image&quality=80&size=b9999_10000&sec=1522217180834&di=441581529ad3a471faed042e3903255a&imgtype=0&src=http" +
						"%3A%2F%2Fi13.wkimg.com%2Ffiles%2Fpicture%2F221_544e35b906403.jpg");
				jsonArray.put(object1);
			}

			final JSONObject jo = new JSONObject();
			jo.put("img", jsonArray);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scrollImgView.setData(jo.optJSONArray("img"));
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void getPreviousParameter() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is absent.
			goodsId = bundle.getInt("goodsId");
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_collection:
				UserHelper.showToast(context, "暂不开放");
				break;
			case R.id.ll_call_phone:
				callPhone("10000000000");
				break;
			case R.id.btn_add_cart:
				// An empty userId means no logged-in user, so the login screen opens instead of
				// the cart request.
				if (UserHelper.userId.isEmpty()) {
					IntentDispose.startActivity(context, Activity_Login.class);
				} else {
					addShoppingCart();
				}

				break;
			case R.id.btn_immediate_purchase:
				if (UserHelper.userId.isEmpty()) {
					IntentDispose.startActivity(context, Activity_Login.class);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("goodsId", goodsId);
					// Hands the current goodsId to the distribution screen.
					IntentDispose.startActivity(context, Activity_Distribution_Information.class, bundle);
				}

				break;
			case R.id.rightView:
				ShareSDKUtils.showShareDialog(this, "标题", "内容");
				break;
			default:
				break;
		}
	}


	private void addShoppingCart() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// The response's "data" string is toasted as-is, whatever its success flag
					// says.
					String result = NetDataLayer.get_Http_Post("https://www.shop.example/ServiceSSM/android/drug/addShoppingCart"
							, "goodsId=" + goodsId + "&userId=" + UserHelper.userId + "");

					JSONObject jsonObject = new JSONObject(result);

					toastStr = jsonObject.optString("data");
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a null or non-JSON response, becomes a generic
					// server-error toast.
					toastStr = "服务器出错";
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
				}
			}
		}).start();
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case AndroidPermission.CALL_PHONE_CODE:// 处理打电话权限回调
				// An empty grantResults array counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Dials the same fixed number once the permission result reports a grant.
					callPhone("10000000000");
				} else {// 权限被拒绝
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("小郎中需要电话权限\n是否去设置");
					builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
									.setData(Uri.fromParts("package", context.getPackageName(), null));
							startActivity(intent);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = builder.create();
					// Not cancelable, so the user has to choose one of the two buttons.
					dialog.setCancelable(false);
					dialog.show();
				}
				break;
		}
	}



	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_TOAST:
					UserHelper.showToast(context, toastStr);
					break;
				case HANDLER_SETDATA_SUCCESS:
					initTextView();
					break;
			}
		}
	};
}
