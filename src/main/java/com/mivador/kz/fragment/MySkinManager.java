package com.mivador.kz.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsarex.myworklib.adapter.MainPagerAdapter;
import com.talsarex.myworklib.view.NoScrollViewPager;
import com.mivador.kz.R;
import com.mivador.kz.fragment.myfragment.Fragment_Skin_Peeler;

import java.util.ArrayList;

/**
 * 我的 tab: page 0 WoDeFragment, page 1 the skin chooser; both switch pages through main_viewpager.
 */
public class MySkinManager extends Fragment {
	public static MySkinManager instance = null;
	public static NoScrollViewPager main_viewpager;
	private View mView;

	public static MySkinManager getInstance() {
		if (instance == null)
			instance = new MySkinManager();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_skin_manager, null);
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(WoDeFragment.getInstance());
		fragmentList.add(Fragment_Skin_Peeler.getInstance());

		main_viewpager = (NoScrollViewPager) mView.findViewById(R.id.skin_viewpager);
		main_viewpager.setNoScroll(true);
		main_viewpager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), fragmentList));
	}
}
