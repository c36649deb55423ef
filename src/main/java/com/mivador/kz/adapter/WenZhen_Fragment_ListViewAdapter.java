/*
 * Shows a list of doctors from a JSON array, each row holding an avatar, name, subject and
 * synopsis. Data arrives either as an array or as an object whose "data" field holds the array
 * text. Tapping an avatar opens Activity_DoctorInformation with the row's "id" passed as
 * "DoctorId".
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_DoctorInformation;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WenZhen_Fragment_ListViewAdapter extends BaseAdapter
{
	private JSONArray listData;
	private Context context; // 上下文对象
	
	public WenZhen_Fragment_ListViewAdapter(Context context)
	{
		this.listData = null;
		this.context = context;
		// Starts empty so getCount is 0 before data arrives.
		listData = new JSONArray();
	}
	
	public void setListData(JSONObject listData)
	{
		// If the "data" text fails to parse, listData becomes null and getCount's catch returns 0.
		String data = listData.optString("data");
		JSONArray jsonArray = null;
		try
		{
			jsonArray = new JSONArray(data);
		}  catch (JSONException e)
		{
			e.printStackTrace();
		}

		this.listData = jsonArray;
		notifyDataSetChanged();
	}

	public void setListData(JSONArray listData)
	{
		this.listData = listData;
		notifyDataSetChanged();
	}
	
	public JSONArray getListData()
	{
		return this.listData;
	}
	
	@Override
	public int getCount()
	{
		int count = 0;
		try
		{
			count = listData.length();
		} catch(Exception e){}
		return count;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Always null; read rows through getListData().
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Rows are recycled, and the child views are kept in the tag to skip repeated lookups.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wen_zhen_fragment_listview_item, null);

			viewHolder.user_avatar = (CircleImageView) convertView
					.findViewById(R.id.user_avatar);
			viewHolder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.tv_subject = (TextView) convertView
					.findViewById(R.id.tv_subject);
			viewHolder.tv_synopsis = (TextView) convertView
					.findViewById(R.id.tv_synopsis);
			
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final JSONObject jo = listData.optJSONObject(position);

		String picture = "";
		// Surrounding whitespace is trimmed, so a blank path counts as no picture.
		picture = jo.optString("picture").trim();
		if (picture.length() > 0)
			Glide.with(context).load("https://www.clinic-app.example/KuaiZhenSSM/" + picture)
					.error(R.mipmap.img_user_avatar)
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(viewHolder.user_avatar);
		else {
			// Clearing cancels any Glide load still pending on this recycled view, so it cannot
			// replace the fallback image set next.
			Glide.clear(viewHolder.user_avatar);
			viewHolder.user_avatar.setImageResource(R.mipmap.error_image_big);
		}

		viewHolder.tv_username.setText(jo.optString("name"));
		viewHolder.tv_subject.setText(jo.optString("subject"));
		viewHolder.tv_synopsis.setText(jo.optString("synopsis"));

		viewHolder.user_avatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// The id is read from the row object captured at bind time, when the tap happens.
				bundle.putString("DoctorId", jo.optString("id"));
				IntentDispose.startActivity(context, Activity_DoctorInformation.class, bundle);
			}
		});
		return convertView;
	}
	public class ViewHolder
	{
		CircleImageView user_avatar;
		TextView tv_username;
		TextView tv_subject;
		TextView tv_synopsis;
	}
}
