/*
 * Runs the refund request screen for one order. The launching intent supplies the trade number,
 * order id and amount paid. Every time the screen resumes, a worker thread asks the server for the
 * order's refund record and posts a message to the handler, which fills the reason and amount
 * fields on the main thread. Worker threads write the shared fields dataJo and toastStr before
 * posting the message that reads them. Submitting checks the amount against the amount paid, posts
 * the form as JSON, and after success reloads the record.
 */
package com.mivador.kz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsarex.myworklib.helper.DataDispose;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.view.KZProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Goods_Refund extends Activity_Base {

	/**
	 * Set in init and used by the handler and click code, so init must run before any message or
	 * click arrives.
	 */
	private Context context;
	private final int HANDLER_SHOW_TOAST = 1, HANDLER_GETDATA_SUCCESS = 2,
			HANDLER_REFRESHDATA_SUCCESS = 3, HANDLER_DIALOG_DISMISS = 5;
	/**
	 * Written by a worker thread just before it posts HANDLER_SHOW_TOAST, which shows whatever
	 * text is here when the message runs.
	 */
	String toastStr = "";
	KZProgressDialog loadingDialog = null;
	EditText et_money, et_reason;
	TextView tv_apply_refund, tv_most_money;
	/**
	 * The "data" object from the last successful query; initTextView reads it on the main thread.
	 */
	JSONObject dataJo = null;
	/**
	 * Stays 0 until the server returns a record; a nonzero id relabels the button and goes back
	 * with the next application.
	 */
	int refundId = 0;
	String refundReason = "";
	Double refundMoney = 0.00;
	LinearLayout ll_apply_refund;
	int status = 0;// 状态
	String out_trade_no = "";
	String orderId = "";
	/**
	 * Upper bound for the refund. Bundle.getDouble gives 0.0 when the key is absent, and then
	 * every positive amount is rejected.
	 */
	Double realPayment = 0.00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_refund);

		// getViewId must come before init, which writes tv_most_money, and getPreviousParameter
		// must come before init, which displays realPayment.
		getViewId();
		getPreviousParameter();
		init();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show after onCreate and again after returning from any other screen.
		loadRefundData("正在加载");
	}

	private void getPreviousParameter() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			out_trade_no = bundle.getString("out_trade_no");
			orderId = bundle.getString("orderId");
			realPayment = bundle.getDouble("realPayment");
		}

	}

	private void addListener() {

		ll_apply_refund.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 判断退款金额是否超出原金额
				Double  refundMoney;
				try {
					// Empty or non-numeric text such as "abc" throws NumberFormatException and
					// stops the submit with a toast.
					refundMoney = Double.valueOf(et_money.getText().toString().trim());
				} catch (NumberFormatException e) {
					UserHelper.showToast(context, "请输入正确的退款金额");
					return;
				}
				// Written as a negation so that NaN is also rejected: "NaN" parses, but NaN > 0 is
				// false. Zero and negative amounts are rejected the same way.
				if (!(refundMoney > 0)) {
					UserHelper.showToast(context, "请输入正确的退款金额");
					return;
				}

				// An amount equal to the payment passes: with 50.0 paid, 50 is accepted and 50.01
				// is refused.
				if ((refundMoney) > realPayment) {

					UserHelper.showToast(context, "不能超过原本金额，请重新输入");

				} else {

					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("refundId", refundId);
						jsonData.put("order_id", orderId);
						jsonData.put("out_trade_no", out_trade_no);
						jsonData.put("refundReason", et_reason.getText()
								.toString().trim());
						// Sends the trimmed text as typed, not the parsed Double, so "050" goes to
						// the server unchanged.
						jsonData.put("refundMoney", et_money.getText()
								.toString().trim());
						applyRefund(jsonData.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	private void getViewId() {
		ll_apply_refund = (LinearLayout) findViewById(R.id.ll_apply_refund);
		et_money = (EditText) findViewById(R.id.et_money);
		et_reason = (EditText) findViewById(R.id.et_reason);
		tv_apply_refund = (TextView) findViewById(R.id.tv_apply_refund);
		tv_most_money = (TextView) findViewById(R.id.tv_most_money);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_TOAST:
				Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_GETDATA_SUCCESS:

				initTextView();

				break;
			case HANDLER_REFRESHDATA_SUCCESS:
				// Follows a successful application, so the fields and button label show the
				// server's updated record.
				loadRefundData("重新加载中...");
				break;

			case HANDLER_DIALOG_DISMISS:
				try {
					// The dialog may already be gone or its window detached, so dismissal is
					// guarded and any exception is caught.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void init() {
		context = this;
		titletext.setText("申请退款");
		tv_most_money.setText(DataDispose.doubleToString(realPayment));
	}

	private void initTextView() {

		// optInt and optString fall back to 0 and "" when a key is absent.
		refundId = dataJo.optInt("id");
		orderId = dataJo.optString("order_id");
		out_trade_no = dataJo.optString("out_trade_no");
		refundReason = dataJo.optString("refundReason");
		refundMoney = dataJo.optDouble("refundMoney");
		status = dataJo.optInt("status");

		// Inputs are overwritten only when the server holds a value, so a first request leaves
		// whatever the user typed.
		if (!refundReason.isEmpty()) {
			et_reason.setText(refundReason);
		}
		if (refundMoney != 0) {
			et_money.setText(DataDispose.doubleToString(refundMoney));
		}

		if (refundId != 0) {
			tv_apply_refund.setText("重新申请");
		}

		if (realPayment != 0) {
			tv_most_money.setText(DataDispose.doubleToString(realPayment));
		}
	}

	// 查询退款详情数据
	private void loadRefundData(final String toast) {

		// Each load makes a new dialog and replaces the field, so any later dismiss message closes
		// the newest one.
		loadingDialog = new KZProgressDialog(context);
		loadingDialog.setProgressText(toast);
		loadingDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = NetDataLayer.get_Http_Post("https://server.example/KuaiZhenSSM/android/refund/queryRefundByOrderId",
						"orderId=" + orderId);

				try {
					JSONObject jo = new JSONObject(result);
					// When success is false nothing is shown, but the dialog is still dismissed
					// below.
					if (jo.optBoolean("success")) {

						dataJo = jo.optJSONObject("data");
						handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);

					}
				} catch (Exception e) {
					e.printStackTrace();
					toastStr = "加载出错，请检查网络状态";
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);

				}
				// Posted on every path, 1.5 s after the request ends.
				handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, 1500);
			}
		}).start();
	}

	// 申请退款
	private void applyRefund(final String jsonData) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					String result = NetDataLayer.get_Http_Post("https://server.example/KuaiZhenSSM/android/refund/applyRefund",
							"jsonData=" + jsonData);

					// Trace: DISMISS is posted with a delay and REFRESH at once, so the refresh
					// replaces loadingDialog first, and 1.5 s later DISMISS closes the refresh's
					// own dialog.
					if (new JSONObject(result).optBoolean("success")) {
						toastStr = "申请成功，请耐心等待卖家审核";
						handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS,
								1500);
						handler.sendEmptyMessage(HANDLER_REFRESHDATA_SUCCESS);

					} else {
						toastStr = "申请失败";
						handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
					}
				} catch (Exception e) {
					// Also covers a response that is not valid JSON.
					toastStr = "服务器出错";
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
					e.printStackTrace();
				}
			}
		}).start();
	}

}
