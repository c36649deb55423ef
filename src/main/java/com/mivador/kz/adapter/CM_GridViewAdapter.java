/*
 * Fills a grid with symptom categories from a JSON array, each cell showing the item's
 * "virusClass" text and an image loaded through Glide from the "virusImage" path. The array is set
 * whole, either directly or by parsing the "data" string of a response object, and each setter
 * triggers a redraw. getView then reads cells by position and reuses recycled cell views through a
 * holder kept in the view's tag.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivador.kz.R;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * className   :  CM_GridViewAdapter
 * Description : 症状类型展示适配器
 */

public class CM_GridViewAdapter extends BaseAdapter {
    private Context context;
    private JSONArray listData = null;

    public CM_GridViewAdapter(Context context) {
        this.context = context;
        listData = new JSONArray();

    }

    /**
     * On a parse failure a toast is shown and listData is set to null; getCount then reports 0, so
     * the grid shows no cells.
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
        // Any exception from reading the length, such as from a null array, leaves the count at 0.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cm_symptom_type_item, null);
            viewHolder.symptomType = convertView.findViewById(R.id.tv_symptom_item);
            viewHolder.iv_symptom_item = convertView.findViewById(R.id.iv_symptom_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jo = listData.optJSONObject(position);
        viewHolder.symptomType.setText(jo.optString("virusClass"));
        String url = jo.optString("virusImage");
        // The image path is appended to the server base address; a failed load shows the launcher
        // icon, and the memory cache is skipped while the transformed result is kept on disk.
        if(!url.isEmpty()){
            Glide.with(context).load("https://www.server.example/KuaiZhenSSM/"+url).error(R.mipmap.ic_launcher)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.iv_symptom_item);
        }else {
            // Clearing cancels any Glide request still bound to a recycled cell, so a late load
            // cannot overwrite the placeholder set next.
            Glide.clear(viewHolder.iv_symptom_item);
            viewHolder.iv_symptom_item.setImageResource(R.mipmap.error_image_big);
        }
        return convertView;
    }
    public class ViewHolder {
        TextView symptomType;
        ImageView iv_symptom_item;
    }
}
