package com.mivador.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivador.kz.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records of doctor/bannerList: title, content and createTime of each.
 */
public class Medical_History_ListViewAdapter extends BaseAdapter {
	private Context context;
	private JSONArray listData = new JSONArray();

	public Medical_History_ListViewAdapter(Context context) {
		this.context = context;
	}

	public void setListData(JSONArray listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		return listData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.medical_history_listview_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jo = listData.optJSONObject(position);
		viewHolder.tv_title.setText(jo.optString("title"));
		viewHolder.tv_content.setText(jo.optString("content"));
		viewHolder.tv_time.setText(jo.optString("createTime"));
		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_content, tv_time;
	}
}
