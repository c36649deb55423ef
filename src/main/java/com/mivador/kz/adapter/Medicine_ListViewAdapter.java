/*
 * Binds a JSON array of entries to list rows that show a photo, a name, recipe text and a price.
 * Data arrives through setListData, either as an array or as a string under "data" that is parsed.
 * Each call replaces listData and triggers a rebind. getView inflates a row only when no view is
 * recycled, caches its four views in a ViewHolder stored as the tag, and on reuse rewrites them
 * from the entry at that position.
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
import com.talsarex.myworklib.helper.DataDispose;
import com.mivador.kz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Medicine_ListViewAdapter extends BaseAdapter {

    private JSONArray listData = null;   //对应数据数组:要加载的信息
    private Context context;

    public Medicine_ListViewAdapter(Context context ) {
        this.context = context;

        listData = new JSONArray();

    }
    /**
     * A parse failure prints the trace and sets listData to null. getCount's catch then reports 0
     * rows.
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
    public Object getItem(int id) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.medicine_listview_item , null);
            viewHolder.iv_goods_photo = (ImageView) convertView.findViewById(R.id.iv_goods_photo);
            viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_goods_describe = (TextView) convertView.findViewById(R.id.tv_goods_describe);
            viewHolder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jo = listData.optJSONObject(position);
        // optString returns "" for a missing key and optDouble returns NaN, and the checks below
        // test for those values. The id read here is not displayed.
        int id = jo.optInt("id");
        String goodsName = jo.optString("drugName");    //商品名称
        String photo = jo.optString("photo");
        String drugRecipe = jo.optString("drugRecipe");
        Double price = jo.optDouble("drug_Price");

        // Name and recipe are set only when non-empty, so an entry without them keeps whatever
        // text the reused row view last showed.
        if (!goodsName.isEmpty()){
            viewHolder.tv_goods_name.setText(goodsName);
        }
        if (!drugRecipe.isEmpty()){
            viewHolder.tv_goods_describe.setText(drugRecipe);
        }
        if (!price.isNaN()){
            // The price gets the yuan sign and a space in front, and is formatted by
            // DataDispose.doubleToString. A missing or non-numeric price leaves the row without one.
            viewHolder.tv_goods_price.setText("￥ " + DataDispose.doubleToString(price));
        } else {
            viewHolder.tv_goods_price.setText("");
        }

        // With no photo, Glide is not called and the image view keeps its previous picture. With a
        // photo, the file name is appended to the fixed base path, a failed load shows
        // icon_my_avatar, the memory cache is skipped and the resized result is kept on disk.
        if (!photo.isEmpty()) {
            Glide.with(context)
                    .load("https://www.medshop.example/files/" + photo)
                    .error(R.mipmap.icon_my_avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(viewHolder.iv_goods_photo);
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_goods_photo;   //商品封面
        TextView tv_goods_name; //商品名称
        TextView tv_goods_describe; //商品描述
        TextView tv_goods_price;    //商品价格
    }
}
