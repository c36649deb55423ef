package com.mivador.kz.adapter;

import android.content.Context;

/**
 * My reservations: the same doctor/bannerList records, shown like the medical history.
 */
public class MyReservation_ListViewAdapter extends Medical_History_ListViewAdapter {
	public MyReservation_ListViewAdapter(Context context) {
		super(context);
	}
}
