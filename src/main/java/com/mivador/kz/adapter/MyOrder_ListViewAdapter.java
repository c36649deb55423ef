/*
 * Binds order entries to list rows. Each row shows the nested productData's photo, name, recipe
 * text, price and struck-through market price, plus a status label. setListData accepts a ready
 * array or parses the string under "data", and shows a toast when parsing fails. Both overloads
 * replace listData and rebind. getView reuses rows via the ViewHolder tag and rewrites every view
 * on each bind, and the order's numeric status is mapped to one of six fixed labels.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.graphics.Paint;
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

public class MyOrder_ListViewAdapter extends BaseAdapter {

    private JSONArray listData = null;   //对应数据数组:要加载的信息
    private Context context;

    public MyOrder_ListViewAdapter(Context context ) {
        this.context = context;

        listData = new JSONArray();

    }
    /**
     * Rows come as a JSON string under "data". A parse failure sets listData to null, and the list
     * then shows no rows and a toast.
     */
    public void setListData(JSONObject listDataobj) {
        String str = listDataobj.optString("data");
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(str);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.my_order_listview_item , null);
            viewHolder.iv_goods_photo = (ImageView) convertView.findViewById(R.id.iv_goods_photo);
            viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_goods_describe = (TextView) convertView.findViewById(R.id.tv_goods_describe);
            viewHolder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            viewHolder.tv_goods_market_price = (TextView) convertView.findViewById(R.id.tv_goods_market_price);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every displayed product field comes from the nested productData object. Only status is
        // taken from the order entry itself, and the order_id, num and id reads are not displayed.
        JSONObject jo = listData.optJSONObject(position);
        String orderId = jo.optString("order_id");
        int num = jo.optInt("num");
        int status = jo.optInt("status");
        final JSONObject productData = jo.optJSONObject("productData");
        Integer id = productData.optInt("id");
        String goodsName = productData.optString("drugName");
        String photo = productData.optString("photo");
        String content = productData.optString("drugRecipe");
        // optDouble yields NaN when a price is absent or not numeric, and the checks below test
        // for that value.
        Double price = productData.optDouble("drug_Price");
        Double marketPrice = productData.optDouble("marketPrice");

        // A recycled row keeps the previous order's views, so an empty or absent field clears its view.
        if (!goodsName.isEmpty()) {
            viewHolder.tv_goods_name.setText(goodsName);
        } else {
            viewHolder.tv_goods_name.setText("");
        }

        if (!price.isNaN()) {
            viewHolder.tv_goods_price.setText("￥ " + DataDispose.doubleToString(price));
        } else {
            viewHolder.tv_goods_price.setText("");
        }

        if (!marketPrice.isNaN()) {
            viewHolder.tv_goods_market_price.setText("" + DataDispose.doubleToString(marketPrice));
            // The strike-through flag is set on the view's paint and stays set on a reused row.
            // When the market price is absent, the text is emptied, so no struck-through text
            // shows.
            viewHolder.tv_goods_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
        } else {
            viewHolder.tv_goods_market_price.setText("");
        }

        if (!photo.isEmpty()) {
            // The file name is appended to the fixed base path. A failed load shows
            // icon_my_avatar, the memory cache is skipped and the resized result is kept on disk.
            Glide.with(context)
                    .load("https://www.medshop.example/files/" + photo)
                    .error(R.mipmap.icon_my_avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(viewHolder.iv_goods_photo);
        } else {
            // Clearing first cancels any load still pending from the row's previous binding, so a
            // late image cannot land on a row that has no photo.
            Glide.clear(viewHolder.iv_goods_photo);
            viewHolder.iv_goods_photo.setImageDrawable(null);
        }

        if (!content.isEmpty()) {
            viewHolder.tv_goods_describe.setText(content);
        } else {
            viewHolder.tv_goods_describe.setText("");
        }

        // This initial value equals case 1's label and is replaced by the switch in every case.
        // optInt reads a missing status as 0, so 0, 2 and any code outside 1 and 3–6 get the
        // default label. For example, status 2 shows the same text as status 7.
        String strStatus = "待付款";
        switch (status){
            case 1:
                strStatus = "待付款";
                break;
            case 3:
                strStatus = "未发货";
                break;
            case 4:
                strStatus = "已收货";
                break;
            case 5:
                strStatus = "待评价";
                break;
            case 6:
                strStatus = "交易关闭";
                break;
            default:
                strStatus = "已完成";
                break;
        }
        viewHolder.tv_status.setText(strStatus);
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_goods_photo;   //商品封面
        TextView tv_goods_name; //商品名称
        TextView tv_goods_describe; //商品描述
        TextView tv_goods_price;    //商品价格
        TextView tv_goods_market_price; //商品市场价
        TextView tv_status; //订单状态
    }
}
