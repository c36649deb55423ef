/*
 * Shows one prescription's details: drugId, uniqueName and duagstyle arrive as intent extras, a
 * background thread posts uniqueName to the server, and the handler fills the text views and
 * banner on the main thread. Buy and add-to-cart need a logged-in user, otherwise they open the
 * login screen; buying forwards the goodsId read from the response. onCreate's order matters:
 * views are found after the layout is added, and extras are read before the request that uses
 * them.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.view.ScrollImgView;

import org.json.JSONArray;
import org.json.JSONObject;

//中药 药方 详情页面
public class Activity_CM_Anagraph extends Activity_Base implements View.OnClickListener{
	private Button btn_immediate_purchase,btn_add_cart;//立即购买,加入购物车
	private TextView tv_disease,tv_formula,tv_describe,tv_duagstyle,tv_goods_name,
					 tv_goods_describe,tv_goods_price,tv_goods_market_price;
	private LinearLayout ll_call_phone,ll_collection;
	private Context context;

	/**图片轮播*/
	ScrollImgView scrollImgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through Activity_Base's override, so the layout lands below the shared title bar
		// and its views can be found next.
		setContentView(R.layout.activity_cm_anagraph);
		getViewId();
		getPreviousParameter();
		init();
		loadData();
		addListener();
	}

	private void addListener(){
		btn_add_cart.setOnClickListener(this);
		btn_immediate_purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goodsId stays 0 until the detail response has been applied, so a tap before then
				// forwards 0.
				if (!UserHelper.userId.isEmpty()){
					Bundle bundle = new Bundle();
					bundle.putInt("goodsId",goodsId);
					IntentDispose.startActivity(context, Activity_Distribution_Information.class,bundle);
				}else {
					IntentDispose.startActivity(context, Activity_Login.class);
				}
			}
		});
		//打开右侧菜单
		rightView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initPopupWindow(context);
			}
		});
		ll_call_phone.setOnClickListener(this);
		ll_collection.setOnClickListener ( this );
	}


	private void getViewId() {
		btn_immediate_purchase = (Button) findViewById(R.id.btn_immediate_purchase);
		btn_add_cart = (Button)findViewById(R.id.btn_add_cart);

		tv_disease = (TextView) findViewById(R.id.tv_disease);
		tv_formula = (TextView) findViewById(R.id.tv_formula);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_duagstyle = (TextView) findViewById(R.id.tv_duagstyle);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_describe = (TextView) findViewById(R.id.tv_goods_describe);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_goods_market_price = (TextView) findViewById(R.id.tv_goods_market_price);
		ll_call_phone = (LinearLayout)findViewById(R.id.ll_call_phone);
		ll_collection = (LinearLayout)findViewById ( R.id.ll_collection );

	}

	private void init() {
		context = this;
		titletext.setText("药方详情");
		setRightViewIcon(R.mipmap.img_popup,20,20);
		scrollImgView = new ScrollImgView(this,findViewById(R.id.scrollimg_rl));
		// The strike-through marks the market price as the crossed-out original next to the
		// selling price.
		tv_goods_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

	}

	private void initTextView(){
		// optString gives "" for absent keys and optDouble gives NaN, so each check keeps the
		// layout's text when a field is absent; the goods id is taken from the "drugId" key.
		String symotom = dataJo.optString("Symotom");
		String drugRecipe = dataJo.optString("DrugRecipe");
		String uniqueName = dataJo.optString("UniqueName");
		String DrugName = dataJo.optString("DrugName");
		Double DrugPrice = dataJo.optDouble("DrugPrice");
		goodsId = dataJo.optInt("drugId");

		if (!symotom.isEmpty()){
			tv_describe.setText(symotom);
		}
		if (!drugRecipe.isEmpty()){
			tv_formula.setText(drugRecipe);
			tv_goods_describe.setText(drugRecipe);
		}
		if (!uniqueName.isEmpty()){
			tv_disease.setText(uniqueName);
		}
		if (!DrugName.isEmpty()){
			tv_goods_name.setText(DrugName);
		}
		if (!DrugPrice.isNaN()){
			tv_goods_price.setText(DataDispose.doubleToString(DrugPrice));
		}
		tv_duagstyle.setText(duagstyle);
		/**轮播图*/
		imageJsonArray = dataJo.optJSONArray("productBanners");
		// With no banners the array is replaced by an empty one, so imageJsonArray is non-null
		// once this has run.
		if (imageJsonArray != null && imageJsonArray.length()>0 ){
			scrollImgView.setData(imageJsonArray);
		}else {
			imageJsonArray = new JSONArray();
		}
	}

	private void getUIData(){
		try {
			// Builds three entries with the same imageUrl and hands them to the carousel on the UI
			// thread.
			JSONArray jsonArray = new JSONArray();
			for (int i = 0;i<3;i++){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("imageUrl","https://timgsa.baidu.com/timg?image" +
						"&quality=80&size=b9999_10000&sec=1522217180834" +
						"&di=441581529ad3a471faed042e3903255a&imgtype=0&src=http%3A%2F%2Fi13.wkimg" +
						".com%2Ffiles%2Fpicture%2F221_544e35b906403.jpg");
				jsonArray.put(jsonObject);
			}
			final JSONObject jo = new JSONObject();
			jo.put("img",jsonArray);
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

	private String drugId = "";//药ID
	private String uniqueName = "";//病机UniqueName
	String duagstyle = "";//剂型
	/** 获取上一个Activity传递来的参数 */
	private void getPreviousParameter() {
		// Bundle.getString returns null for an absent key, which replaces the "" defaults; an
		// absent uniqueName is then sent as the text "null".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			drugId = bundle.getString("drugId");
			uniqueName = bundle.getString("uniqueName");
			duagstyle = bundle.getString("duagstyle");
		}
	}

	JSONObject dataJo = null;//存放药详情数据的JSONObject
	JSONArray imageJsonArray = null;//存放轮播图JsonArray
	JSONObject datajo1 = new JSONObject();

	public void loadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because the call blocks. The response's "data" field is
				// itself a JSON string that is parsed a second time. When success is false or
				// parsing fails, nothing is shown.
				String result = NetDataLayer.get_Http_Post("https://api.example/KuaiZhenSSM/android/inquiry/selectDrug",
						"uniqueName=" + uniqueName);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("success")) {
						dataJo = new JSONObject(jsonObject.optString("data"));
						handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	Integer goodsId = 0;//商品ID
	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_GETDATA_SUCCESS = 2;
	String toastStr = "";
	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and handleMessage may touch views. Worker threads set toastStr or dataJo before
	 * sending the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_TOAST://Toast
					UserHelper.showToast(context,toastStr);
					break;
				case HANDLER_GETDATA_SUCCESS://数据向UI同步
					initTextView();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ll_call_phone://联系电话
				callPhone("13800000000");
				break;
			case R.id.btn_add_cart://加入购物车
				// Adding to the cart requires a non-empty user id.
				if (!UserHelper.userId.isEmpty()){
					addShoppingCart();
				}else {
					IntentDispose.startActivity(context, Activity_Login.class);
				}
				break;
		    case R.id.ll_collection:
			    // Favourites are not available yet; the toast says so.
			    UserHelper.showToast ( context,"暂不开放" );
			    break;

		}
	}

	private void  addShoppingCart(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String result = NetDataLayer.get_Http_Post("https://api.example/KuaiZhenSSM/android/drug/addShoppingCart",
							"goodsId=" + goodsId + "&userId=" +UserHelper.userId);
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("success")){

					}
					// The server's "data" text is shown whether success is true or false. Any
					// exception, from the network or from parsing, shows the server-error message
					// instead.
					toastStr = jsonObject.optString("data");
					handler.sendEmptyMessage (HANDLER_SHOW_TOAST);
				}catch (Exception e){
					e.printStackTrace();
					toastStr = "服务器出错";
					handler.sendEmptyMessage (HANDLER_SHOW_TOAST);
				}
			}
		}).start();
	}


}
