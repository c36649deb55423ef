/*
 * Fills a grid with drug-type labels: the "data" string of a JSON object, or a ready array,
 * becomes the rows, and each cell shows the item's "duagstyle" text. Only the first cell gets the
 * highlighted dot and every other cell gets the grey dot; nothing in this adapter tracks a
 * selection.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivador.kz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drug_Seeking_Dialog_GridViewAdapter extends BaseAdapter{
    private Context context;
    private JSONArray listData = null;
    public Drug_Seeking_Dialog_GridViewAdapter(Context context){
        this.context = context;
        listData = new JSONArray();
    }
    /**
     * If "data" is not a valid JSON array, listData becomes null and getCount's catch reports 0
     * cells.
     */
    public void setListData(JSONObject listDataobj)
    {
        String str = listDataobj.optString("data");
        JSONArray jsonArray=null;
        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.listData = jsonArray;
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
        int count = 0;
        try {
            // A null listData throws here and is counted as 0.
            count = listData.length();
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Cells read listData by position, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public class ViewHolder{
        TextView symptomType;
        ImageView iv_ischeck;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drug_Seeking_Dialog_GridViewAdapter.ViewHolder viewHolder;
        // Reuses the recycled cell and its cached holder when one is given.
        if(convertView == null)
        {
            viewHolder = new Drug_Seeking_Dialog_GridViewAdapter.ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.type_chinese_medicine_item,null);
            viewHolder.symptomType=(TextView)convertView.findViewById(R.id.tv_symptom_item);
            viewHolder.iv_ischeck=(ImageView) convertView.findViewById(R.id.iv_ischeck);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(Drug_Seeking_Dialog_GridViewAdapter.ViewHolder)convertView.getTag();
        }
        JSONObject jo = listData.optJSONObject(position);
        viewHolder.symptomType.setText(jo.optString("duagstyle"));
        // The dot is set on every bind, so a recycled cell never keeps the wrong dot: position 0
        // is always highlighted and every other position is grey.
        if(position==0){
            viewHolder.iv_ischeck.setImageResource(R.mipmap.dot_shape_app);
        }else{
            viewHolder.iv_ischeck.setImageResource(R.mipmap.dot_shape_gray);
        }
        return convertView;
    }
}
