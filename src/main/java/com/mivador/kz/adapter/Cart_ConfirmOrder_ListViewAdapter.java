/*
 * Lists the goods of an order being confirmed, one row per item with name, recipe text, price,
 * photo and quantity. Item details come from listData, set whole either as a JSONArray or by
 * parsing the "data" string of a response object. Quantities come from goodsNumJA, given once to
 * the constructor and read at the same position, so the two arrays must stay in the same order.
 * Each row blanks any field the item lacks.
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
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * className   : Cart_ConfirmOrder_ListViewAdapter
 * Description : 订单确认Adapter
 */

public class Cart_ConfirmOrder_ListViewAdapter extends BaseAdapter {

    private Context context;
    private JSONArray listData = null;
    /**
     * Quantities parallel to listData: entry i is the count for the item at position i.
     */
    private JSONArray goodsNumJA = null;

    public Cart_ConfirmOrder_ListViewAdapter(Context context,JSONArray goodsNumJA) {
        this.context = context;
        this.goodsNumJA = goodsNumJA;
        listData = new JSONArray();
    }

    /**
     * If parsing fails a toast is shown and listData becomes null; getCount then returns 0.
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
        // Returns 0 when listData is null, because the exception from length() is swallowed.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.cart_confirm_order_item, null);
            viewHolder.iv_goods_photo = convertView.findViewById(R.id.iv_goods_photo);
            viewHolder.tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_goods_describe = convertView.findViewById(R.id.tv_goods_describe);
            viewHolder.tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jo = listData.optJSONObject(position);

        Integer id = jo.optInt("id");
        String goodsName = jo.optString("drugName");
        String photo = jo.optString("photo");
        String content = jo.optString("drugRecipe");
        // optDouble yields NaN when the key is missing or not a number, which the check below
        // treats as no price.
        Double price = jo.optDouble("drug_Price");

        // 复用的行保留上一行的内容，字段为空时清空
        if(!goodsName.isEmpty()){
            viewHolder.tv_goods_name.setText(goodsName);
        }else{
            viewHolder.tv_goods_name.setText("");
        }
        if(!price.isNaN()){
            // The price is shown after a currency sign and a space, formatted by the helper
            // library's double-to-string conversion.
            viewHolder.tv_goods_price.setText("￥ "+ DataDispose.doubleToString(price));
        }else{
            viewHolder.tv_goods_price.setText("");
        }
        if(!photo.isEmpty()){
            // The photo path is appended to the server base address; the avatar icon shows if
            // loading fails.
            Glide.with(context).load("https://www.server.example/KuaiZhenSSM/"+photo).error(R.mipmap.icon_my_avatar)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.iv_goods_photo);
        }else{
            // Clearing stops a pending load for the recycled row before its image is emptied.
            Glide.clear(viewHolder.iv_goods_photo);
            viewHolder.iv_goods_photo.setImageDrawable(null);
        }
        if(!content.isEmpty()){
            viewHolder.tv_goods_describe.setText(content);
        }else{
            viewHolder.tv_goods_describe.setText("");
        }
        // optInt gives 0 for a missing or non-numeric entry, so a quantity of 0 or a position
        // beyond goodsNumJA leaves the field blank; a quantity of 3 shows "3".
        int num = goodsNumJA.optInt(position);
        if(num != 0){
            viewHolder.tv_num.setText(num+"");
        }else{
            viewHolder.tv_num.setText("");
        }
        return convertView;
    }

    public class ViewHolder{
        ImageView iv_goods_photo;
        TextView tv_goods_name;
        TextView tv_goods_describe;
        TextView tv_goods_price;
        TextView tv_num;
    }
}
