package com.mivador.kz.bean;

/**
 * EventBus event of a WeChat result. type 3: pay result; errCode 0 paid, -2 cancelled, -4 denied.
 */
public class WeiXin {
	private int type;
	private int errCode;

	public WeiXin(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}

	public int getErrCode() {
		return errCode;
	}
}
