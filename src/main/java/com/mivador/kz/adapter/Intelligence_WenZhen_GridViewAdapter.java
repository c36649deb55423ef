/*
 * Binds a JSON array of entries to grid cells, each showing the entry's doc_dep text and an image
 * loaded by Glide from doc_image. setListData takes either a ready array or the string under
 * "data" of a response object, which it parses. Both overloads replace the shared listData and
 * call notifyDataSetChanged so the grid rebinds. getView reuses inflated cells through the
 * ViewHolder kept in each view's tag.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Intelligence_WenZhen_GridViewAdapter extends BaseAdapter {

    private JSONArray listData = null;   //对应数据数组:要加载的信息
    private Context context;

    public Intelligence_WenZhen_GridViewAdapter(Context context ) {
        this.context = context;

        listData = new JSONArray();

    }
    /**
     * If the "data" string does not parse, the stack trace is printed and listData becomes null.
     * getCount then catches the failed length() call and reports 0, so the grid shows no cells.
     */
    public void setListData(JSONObject listDataobj) {
        String str = listDataobj.optString("data");
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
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
        int count = 0;
        try {
            count = listData.length();
        } catch (Exception e) {

        }
        return count;
    }

    @Override
    public Object getItem(int item) {
        // No item object is exposed here. A cell's JSON is read through getListData() and the
        // position, which getItemId also returns as the id.
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    @SuppressWarnings("unused")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.intelligence_wenzhen_gridview_item, null);
            viewHolder.tv_subject_classification = (TextView) convertView.findViewById(R.id.tv_subject_classification);
            viewHolder.iv_subject_classification = (ImageView) convertView.findViewById(R.id.iv_subject_classification);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jo = listData.optJSONObject(position);
        viewHolder.tv_subject_classification.setText(jo.optString("doc_dep"));

        String image = jo.optString("doc_image");
        // An empty doc_image skips Glide and sets the fallback drawable directly, so a reused cell
        // does not keep the previous entry's picture. Otherwise the file name is appended to the
        // fixed base path. The same drawable shows while loading and on failure, the memory cache
        // is skipped, and the RESULT strategy keeps the resized image on disk.
        if (!image.isEmpty()) {
            Glide.with(context)
                    .load("https://www.medshop.example/files/" + image)
                    .placeholder(R.mipmap.img_cmim)
                    .error(R.mipmap.img_cmim)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(viewHolder.iv_subject_classification);
        } else {
            viewHolder.iv_subject_classification.setImageResource(R.mipmap.img_cmim);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView tv_subject_classification;
        ImageView iv_subject_classification;

    }
}
