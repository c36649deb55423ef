/*
 * Backs a shopping-cart ListView whose rows show a good's photo, name, recipe text, price,
 * quantity and a selection CheckBox. Loading data through setListData replaces the JSONArray and,
 * via initData, marks each position unselected with quantity 1. Per-position state lives in
 * isSelected (static, reached through getIsSelected), mapNum for quantities, and map, which
 * getView fills with the ids of selected rows keyed by the position as a string. Row taps are
 * handed to a CheckInterface and a ModifyCountInterface; both must be set before any row is
 * tapped, as the click handlers call them directly.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.DataDispose;
import com.mivador.kz.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCart_ListViewAdapter extends BaseAdapter {

    /**
     * Maps a position, written as a string, to the good's id while that row is selected; getView
     * keeps it in step with isSelected, and initData empties it.
     */
    public Map<String,Integer> map;
    /**
     * Quantity per position; initData sets each to 1 and getView only reads it, so nothing in this
     * class changes a value afterwards.
     */
    public Map<Integer, Integer> mapNum;
    private Context context;
    private JSONArray listData = null;
    /**
     * Static, so one map is shared by every instance, and each constructor call replaces it with
     * an empty map.
     */
    private static HashMap<Integer, Boolean> isSelected;
    /**
     * Reassigned on every getView call, so it only ever refers to the most recently bound row.
     */
    private ViewHolder viewHolder;
    private ModifyCountInterface modifyCountInterface;
    private CheckInterface checkInterface;

    public ShoppingCart_ListViewAdapter(Context context) {
        this.context = context;
        listData = new JSONArray();
        isSelected = new HashMap<Integer, Boolean>();
        map = new HashMap<String, Integer>();
        mapNum = new HashMap<Integer, Integer>();
    }

    /**
     * 数据更新
     * @param listDataobj
     */
    public void setListData(JSONObject listDataobj) {
        // Like the JSONArray overload, initData gives every row an entry in isSelected and mapNum.
        String str_listDataobj = listDataobj.optString("data");
        // Starts as an empty array, so a failed parse leaves the adapter with zero rows rather
        // than a null array.
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(str_listDataobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.listData = jsonArray;
        // initData runs after notifyDataSetChanged, so the new positions receive their isSelected
        // and mapNum entries only after the change has been announced.
        notifyDataSetChanged();
        initData();
    }
    public void setListData(JSONArray listData) {
        this.listData = listData;
        notifyDataSetChanged();
        initData();
    }
    public JSONArray getListData() {
        return listData;
    }

    public void setCheckInterface(CheckInterface checkInterface){
        this.checkInterface=checkInterface;
    }
    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface){
        this.modifyCountInterface=modifyCountInterface;
    }


    // 初始化isSelected的数据
    private void initData(){
        // Only positions 0 to length-1 are reset, to unselected with quantity 1. Entries past the
        // new length stay in isSelected and mapNum; map is emptied, as no row is selected now.
        map.clear();
        // For a 3-row list, positions 0, 1 and 2 each become false in isSelected and 1 in mapNum.
        for (int i = 0; i < listData.length(); i++) {
            getIsSelected().put(i, false);
            mapNum.put(i,1);

        }
    }

    @Override
    public int getCount() {
        int i = 0;
        try {
            // Falls back to 0 if listData.length() throws.
            i = listData.length();
        } catch (Exception e) {
            //不处理
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        JSONObject jsonObject = null;
        try {
            // getJSONObject throws for an out-of-range position or a non-object entry; the
            // exception is logged and null is returned.
            jsonObject = listData.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a new row is inflated and its nine views looked up; a recycled row returns its
        // holder from getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_cart_listview_item, null);
            viewHolder.iv_goods_photo=(ImageView)convertView.findViewById(R.id.iv_goods_photo);
            viewHolder.tv_goods_name=(TextView)convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_goods_describe=(TextView)convertView.findViewById(R.id.tv_goods_describe);
            viewHolder.tv_goods_price=(TextView)convertView.findViewById(R.id.tv_goods_price);
            viewHolder.tv_num=(TextView)convertView.findViewById(R.id.tv_num);
            viewHolder.rl_add=(RelativeLayout)convertView.findViewById(R.id.rl_add);
            viewHolder.rl_minus=(RelativeLayout)convertView.findViewById(R.id.rl_minus);
            viewHolder.rl_select=(RelativeLayout)convertView.findViewById(R.id.rl_select);
            viewHolder.cb=(CheckBox)convertView.findViewById(R.id.item_cb);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jo=listData.optJSONObject(position);
        Integer goodsId=jo.optInt("id");
        String goodsName=jo.optString("drugName");
        String photo=jo.optString("photo");
        String content=jo.optString("drugRecipe");
        // optDouble gives NaN for a missing or non-numeric drug_Price, which clears the price
        // label below.
        Double price=jo.optDouble("drug_Price");
        if(!goodsName.isEmpty()){
            viewHolder.tv_goods_name.setText(goodsName);
        }
        // The price is always rewritten, so a recycled row shows no stale price.
        if(!price.isNaN()){
            viewHolder.tv_goods_price.setText("￥"+" "+ DataDispose.doubleToString(price));
        }else{
            viewHolder.tv_goods_price.setText("");
        }
        if(!photo.isEmpty()) {
            // The load skips Glide's memory cache, caches transformed results on disk and shows
            // R.mipmap.icon_my_avatar on error; an empty photo starts no load.
            Glide.with(context).load("https://www.clinic-shop.example/server/" + photo).error(R.mipmap.icon_my_avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.iv_goods_photo);
        }
        if(!content.isEmpty()){
            viewHolder.tv_goods_describe.setText(content);
        }
        // 本行的数量控件，点击时不能取共享的viewHolder
        final TextView tvNum = viewHolder.tv_num;
        // 增加
        viewHolder.rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current selection goes along so the listener knows whether the
                // quantity change concerns a selected item; the Boolean is unboxed, so the
                // position needs an entry from initData.
                modifyCountInterface.doIncrease(position,tvNum,getIsSelected().get(position));
            }
        });

        // 删减
        viewHolder.rl_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with increase, this adapter does not change mapNum here; any change to the
                // shown count comes from what the listener does with tvNum.
                modifyCountInterface.doDecrease(position,tvNum,getIsSelected().get(position));
            }
        });

        // 点击商品CheckBox
        viewHolder.rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对当前状态取反
                getIsSelected().put(position,!getIsSelected().get(position));
                // The redraw reruns getView, which is where the CheckBox and map catch up with the
                // flipped state; checkChild receives the new value, so tapping unselected row 2
                // passes 2 and true.
                notifyDataSetChanged();
                checkInterface.checkChild(position,getIsSelected().get(position));
            }
        });


        // CheckBox的选中状态
        viewHolder.cb.setChecked(getIsSelected().get(position));
        // map follows the selection as each row is bound: a selected row 0 whose good has id 17
        // puts key "0" with value 17, and unselecting it removes key "0".
        if(getIsSelected().get(position)){
            map.put(position+"",goodsId);
        }else{
            map.remove(position+"");
        }


        // 商品数量
        viewHolder.tv_num.setText(""+String.valueOf(mapNum.get(position)));
        return convertView;
    }
    /**
     * Static accessor for the shared selection map; entries changed through it show in the rows
     * after the next notifyDataSetChanged.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    /**
     * Implemented by the caller to react to a row's selection toggle; it is called after the
     * flipped state has been stored in isSelected.
     */
    public interface CheckInterface {
        /**
         * 商品选中状态改变触发的事件
         * @param position
         * @param isChecked
         */
        void checkChild(int position, boolean isChecked);
    }
    /**
     * Implemented by the caller to change a row's quantity; the adapter passes that row's tv_num
     * as showCountView along with its selection state.
     */
    public interface ModifyCountInterface{
        /**
         * 增加
         * @param position
         * @param showCountView 组件
         * @param isChecked 该商品的选中状态
         */
        void doIncrease(int position, View showCountView, boolean isChecked);

        /**
         * 删减
         * @param position
         * @param showCountView 组件
         * @param isChecked 该商品的选中状态
         */
        void doDecrease(int position, View showCountView, boolean isChecked);
    }


    /**
     * Caches one row's views so findViewById runs only when a row is inflated.
     */
    public class ViewHolder {
        ImageView iv_goods_photo;
        TextView tv_goods_name,tv_goods_describe,tv_goods_price,tv_num;
        RelativeLayout rl_add,rl_minus,rl_select;
        CheckBox cb;
    }
}
