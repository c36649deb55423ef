/*
 * Receives WeChat's answer to a pay request. onCreate builds the API with the key read by the
 * manifest helper, and handleIntent routes the launching intent to onResp. onResp posts the error
 * code on the default EventBus and closes the screen, while incoming requests are ignored.
 */
package com.mivador.kz.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.talsarex.share.library.util.ManifestUtil;
import com.mivador.kz.bean.WeiXin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat's pay result entry: hands the result to the waiting screens as WeiXin type 3.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ManifestUtil.getWeixinKey(this));
		// handleIntent calls back onReq or onResp on this activity; without it the result carried
		// in the intent would never be read.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		EventBus.getDefault().post(new WeiXin(3, resp.errCode));
		// No layout is ever set and the activity closes right after posting, so it is only passed
		// through.
		finish();
	}
}
