/*
 * Feeds a grid of shop goods from a JSONArray, each cell showing a photo, name and price. Either
 * setListData overload replaces the array and calls notifyDataSetChanged. getCount sizes the grid
 * from it, and getView binds the object at each position to a recycled cell whose views are cached
 * in a ViewHolder tag. Photos load asynchronously through Glide from a fixed server path with the
 * item's photo field appended.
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

public class ShangCheng_GridViewAdapter extends BaseAdapter {
    private Context context;
    private JSONArray listData = null;
    public ShangCheng_GridViewAdapter(Context context) {
        this.context = context;
        listData = new JSONArray();
    }

    /**
     * 数据更新
     * @param listDataobj
     */
    public void setListData(JSONObject listDataobj) {
        // optString gives the "data" value as text, or an empty string when the key is missing,
        // and the text is then parsed into an array.
        String str_listDataobj = listDataobj.optString("data");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str_listDataobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure leaves jsonArray null here; getCount's catch then reports 0 cells.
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
        // Falls back to 0 if listData.length() throws, as with a null array.
        int i = 0;
        try {
            i = listData.length();
        } catch (Exception e) {
            //不处理
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the item id, so ids follow array order rather than the good's own "id".
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new cell; a recycled cell returns its holder
        // from getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shangcheng_gridview_item, null);
            viewHolder.iv_goods_photo=(ImageView)convertView.findViewById(R.id.iv_goods_photo);
            viewHolder.tv_goods_name=(TextView)convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_goods_price=(TextView)convertView.findViewById(R.id.tv_goods_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jo=listData.optJSONObject(position);
        Integer goodsId=jo.optInt("id");
        String goodsName=jo.optString("drugName");
        String photo=jo.optString("photo");
        // optDouble yields NaN when drug_Price is missing or not numeric, and the isNaN check
        // below turns that into an empty price label.
        Double price=jo.optDouble("drug_Price");
        if(!goodsName.isEmpty()){
            viewHolder.tv_goods_name.setText(goodsName);
        }
        // Unlike the name, the price label is always rewritten, so a recycled cell never keeps the
        // previous item's price.
        if(!price.isNaN()){
            viewHolder.tv_goods_price.setText("￥"+" "+DataDispose.doubleToString(price));
        }else{
            viewHolder.tv_goods_price.setText("");
        }
        if(!photo.isEmpty()){
            // Glide skips its memory cache, keeps transformed results on disk and falls back to
            // R.mipmap.icon_my_avatar on a load error; with an empty photo no load starts and the
            // ImageView keeps its current image.
            Glide.with(context).load("https://www.clinic-shop.example/server/" + photo).error(R.mipmap.icon_my_avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.iv_goods_photo);
        }
        return convertView;
    }

    /**
     * Holds one cell's looked-up views so findViewById runs only when a cell is inflated.
     */
    public class ViewHolder {
        ImageView iv_goods_photo;
        TextView tv_goods_name,tv_goods_price;
    }
}
