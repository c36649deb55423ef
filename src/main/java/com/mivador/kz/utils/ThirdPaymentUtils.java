package com.mivador.kz.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.talsarex.share.library.util.ManifestUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;

public class ThirdPaymentUtils {
	/**
	 * Lets the user choose how to pay totalFeeInFen for the order outTradeNo. The WeChat result comes back
	 * through com.mivador.kz.wxapi.WXPayEntryActivity as the EventBus event WeiXin(3, errCode).
	 */
	public static void showPaymentMethodDialog(final Context context, String body, final String outTradeNo, String totalFeeInFen) {
		new AlertDialog.Builder(context)
				.setTitle(body + "  ￥" + String.format(Locale.US, "%.2f", Long.parseLong(totalFeeInFen) / 100.0))
				.setItems(new String[]{"微信支付"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayReq req = new PayReq();
						req.appId = ManifestUtil.getWeixinKey(context);
						req.prepayId = outTradeNo;
						req.packageValue = "Sign=WXPay";
						req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
						WXAPIFactory.createWXAPI(context, req.appId).sendReq(req);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
