package com.mivador.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivador.kz.R;

/**
 * The hot cities, one name per cell.
 */
public class ChooseCityGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] cities;

	public ChooseCityGridViewAdapter(Context context, String[] cities) {
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.length;
	}

	@Override
	public Object getItem(int position) {
		return cities[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_city_gridview_item, parent, false);
		}
		((TextView) convertView).setText(cities[position]);
		return convertView;
	}
}
