package com.mivador.kz.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class MyFragmentManager {
	public static FragmentManager fragmentManager;
	public static FragmentTransaction transaction;
}
