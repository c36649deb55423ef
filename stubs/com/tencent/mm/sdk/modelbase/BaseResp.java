// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): errCode 0 ok, -2 cancelled, -4 denied.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}
