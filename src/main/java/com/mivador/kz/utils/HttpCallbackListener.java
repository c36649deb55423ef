package com.mivador.kz.utils;

public interface HttpCallbackListener {
	void onFinish(String response);

	void onError(Exception e);
}
