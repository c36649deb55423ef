/*
 * Sets up the order-details screen from its own layout and sets the title bar text; getViewId()
 * binds nothing, so it shows no order data.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;

import com.mivador.kz.R;

/**
 * 订单详情
 */
public class Activity_Order_Details1 extends Activity_Base{
	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details1);
		getViewId();
		init();
	}

	private void getViewId() {}

	private void init() {
        context=this;
        titletext.setText("订单详情");
    }


}
