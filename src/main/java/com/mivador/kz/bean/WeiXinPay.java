package com.mivador.kz.bean;

import org.json.JSONObject;

/**
 * WeChat pay parameters of a prepaid order.
 */
public class WeiXinPay {
	private String noncestr, package_value, sign, partnerid, prepayid, timestamp;

	public static WeiXinPay parseJson(JSONObject jo) {
		WeiXinPay pay = new WeiXinPay();
		pay.noncestr = jo.optString("noncestr");
		pay.package_value = jo.optString("package");
		pay.sign = jo.optString("sign");
		pay.partnerid = jo.optString("partnerid");
		pay.prepayid = jo.optString("prepayid");
		pay.timestamp = jo.optString("timestamp");
		return pay;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getPackage_value() {
		return package_value;
	}

	public String getSign() {
		return sign;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
