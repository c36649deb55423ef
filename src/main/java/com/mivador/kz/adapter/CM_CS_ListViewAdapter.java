/*
 * Shows symptom entries from a JSON array in a list, one row each, with the entry's "Symotom" text
 * beside a label numbered from 1. Data arrives either as a ready JSONArray or as a response object
 * whose "data" field holds the array as a string. Both setters swap the whole array and trigger a
 * redraw, and getView reads each row straight from that array by position.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivador.kz.R;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * className   : CM_CS_ListViewAdapter
 * Description : 用户症状录入Adapter
 */

public class CM_CS_ListViewAdapter extends BaseAdapter {

    private Context context;
    private JSONArray listData = null;

    public CM_CS_ListViewAdapter(Context context) {
        this.context = context;
        listData = new JSONArray();
    }

    /**
     * Parses the "data" string into a new array; if parsing fails, a toast is shown and listData
     * becomes null, which getCount turns into an empty list.
     */
    public void setListData(JSONObject listDataobj) {

        String str1=listDataobj.optString("data");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str1);
        } catch (JSONException e) {
            e.printStackTrace();
            UserHelper.showToast(context, "加载出错");
        }
        listData = jsonArray;
        notifyDataSetChanged();
    }

    public void setListData(JSONArray listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public JSONArray getListData() {
        return listData;
    }

    @Override
    public int getCount() {
        // The catch also covers a null listData, so the count falls back to 0.
        int i=0;
        try{
            i = listData.length();
        }catch (Exception e){}
        return i;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Views are inflated only when no recycled row is offered; otherwise the holder saved
            // in the tag gives the child views without another lookup.
            convertView = LayoutInflater.from(context).inflate(R.layout.cm_cs_listview_item, null);
            viewHolder.tv_symptom_description = convertView.findViewById(R.id.tv_symptom_description);
            viewHolder.tv_symptom = convertView.findViewById(R.id.tv_symptom);
            viewHolder.rl_details = convertView.findViewById(R.id.rl_details);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jo = listData.optJSONObject(position);
        viewHolder.tv_symptom_description.setText(jo.optString("Symotom"));
        // The label is numbered from 1, so position 0 shows the label followed by 1, position 1 by
        // 2, and so on.
        viewHolder.tv_symptom.setText("症状"+(position+1));
        return convertView;
    }

    public class ViewHolder{
        TextView tv_symptom_description;
        TextView tv_symptom;
        RelativeLayout rl_details;
    }



}
