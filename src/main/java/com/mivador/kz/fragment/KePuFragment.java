package com.mivador.kz.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsarex.myworklib.adapter.MainPagerAdapter;
import com.mivador.kz.R;
import com.mivador.kz.fragment.childfragment.MenFragment;
import com.mivador.kz.fragment.childfragment.NeiKeFragment;
import com.mivador.kz.fragment.childfragment.SurgeryFragment;

import java.util.ArrayList;

/**
 * 科普: 外科, 内科 and 男科 article lists in tabs.
 */
public class KePuFragment extends Fragment {
	public static KePuFragment instance = null;
	private static final String[] TITLES = {"外科", "内科", "男科"};
	private View mView;

	public static KePuFragment getInstance() {
		if (instance == null)
			instance = new KePuFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ke_pu, null);
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(SurgeryFragment.getInstance("1"));
		fragmentList.add(NeiKeFragment.getInstance());
		fragmentList.add(MenFragment.getInstance());

		ViewPager viewPager = (ViewPager) mView.findViewById(R.id.kp_main_viewpager);
		viewPager.setOffscreenPageLimit(fragmentList.size());
		viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), fragmentList) {
			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
		((TabLayout) mView.findViewById(R.id.kp_tablayout)).setupWithViewPager(viewPager);
	}
}
