package com.mivador.kz;

import android.util.Log;

/**
 * Result of the share dialog (request code 20112): the channel and status it reports.
 */
public class ShareCallBack {
	public void onShareCallback(int channel, int status) {
		Log.i("ShareCallBack", "share channel " + channel + ", status " + status);
	}
}
