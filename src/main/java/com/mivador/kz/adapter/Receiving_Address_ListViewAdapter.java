/*
 * Lists address entries, letting each row open an edit screen and, in select mode, be checked.
 * Rows come from setListData. Each call replaces listData, rebinds, and resets the selection
 * through initData. isSelected holds one flag per position, toggled by the row's select panel. map
 * collects, for each bound row that is checked, its position as a string mapped to the numeric
 * address_id. isSelected is static and reached via getIsSelected, and each new adapter replaces
 * it.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Add_Receiving_Address;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receiving_Address_ListViewAdapter extends BaseAdapter {

    private JSONArray listData = null;   //对应数据数组:要加载的信息
    private Context context;
    private boolean isShow;
    private static HashMap<Integer, Boolean> isSelected;   //用来控制CheckBox的选中状态
    /**
     * This map is filled only in getView, so it holds checked rows that have been bound since the
     * last reset. A checked row that scrolls away keeps its entry until it is bound again while
     * unchecked.
     */
    public Map<String,Integer> map;


    public Receiving_Address_ListViewAdapter(Context context ) {
        this.context = context;
        listData = new JSONArray();    //数据内容
        isSelected = new HashMap<Integer, Boolean>();   //用来控制CheckBox的选中状态
        map = new HashMap<String, Integer>();
    }

    /**
     * Like the JSONArray overload, this seeds one false entry per row.
     */
    public void setListData(JSONObject listDataobj) {
        String str = listDataobj.optString("data");

        // Starting from an empty array means a parse failure leaves listData empty rather than
        // null. initData's length() call still works, and the list shows no rows.
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listData = jsonArray;
        notifyDataSetChanged();
        initData();
    }

    public void setListData(JSONArray listData) {
        this.listData = listData;
        notifyDataSetChanged();
        //初始化数据
        initData();

    }

    public void changeShowSelectImage(boolean isShow){
        this.isShow = isShow;
        notifyDataSetChanged();
    }
    public JSONArray getListData() {
        return listData;
    }

    //初始化：isSelected中的数据
    private void initData() {
        // Only keys 0..length-1 are reset. Keys left from a longer earlier list remain in
        // isSelected; map is emptied, as no row is selected now.
        map.clear();
        for (int i = 0; i < listData.length(); i++) {
            getIsSelected().put(i, false);
        }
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

    /**
     * No item object is exposed here. A row's JSON is read via getListData() and the position,
     * which getItemId returns as the id.
     */
    @Override
    public Object getItem(int id) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.receiving_address_listview_item, null);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.rl_edit_address = (RelativeLayout) convertView.findViewById(R.id.rl_edit_address);

            viewHolder.rl_select = (RelativeLayout) convertView.findViewById(R.id.rl_select);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jo = listData.optJSONObject(position);

        final String phone = jo.optString("phone"); //客户联系电话
        final String realName = jo.optString("realName"); //客户真实姓名
        final String address = jo.optString("address"); //客户地址
        final String detailedAddress = jo.optString("detailedAddress"); //详细地址
        final String address_id = jo.optString("address_id"); //地址id

        if (!phone.isEmpty()){
            viewHolder.tv_phone.setText(phone);
        } else {
            viewHolder.tv_phone.setText("");
        }

        if (!realName.isEmpty()){
            viewHolder.tv_realname.setText(realName);
        } else {
            viewHolder.tv_realname.setText("");
        }

        if (!address.isEmpty()){
            // The two parts are joined with no separator: "Main St" + "No. 5" shows "Main StNo.
            // 5". Without an address the row shows none.
            viewHolder.tv_address.setText(address + detailedAddress);
        } else {
            viewHolder.tv_address.setText("");
        }
        // The row's values are captured as finals and the listener is replaced at each bind, so a
        // reused view opens the editor with the address it currently shows. The Bundle carries
        // isEdit=true and the five fields under their JSON key names.
        viewHolder.rl_edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("isEdit",true);
                b.putString("phone",phone);
                b.putString("realName",realName);
                b.putString("address",address);
                b.putString("detailedAddress",detailedAddress);
                b.putString("address_id",address_id);

                IntentDispose.startActivity(context,Activity_Add_Receiving_Address.class,b);
            }
        });


        // Hiding the panel leaves isSelected and map unchanged, so earlier checks survive leaving
        // select mode.
        if (isShow){
            viewHolder.rl_select.setVisibility(View.VISIBLE);
        }else {
            viewHolder.rl_select.setVisibility(View.GONE);
        }
        //点击事件：点击选择面板切换选中状态
        viewHolder.rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip unboxes the entry that initData seeded for this position. The rebind
                // that follows updates the CheckBox and map.
                if (getIsSelected().get(position)) {
                    getIsSelected().put(position, false);
                } else {
                    getIsSelected().put(position, true);
                }
                notifyDataSetChanged();
            }
        });

        //根据isSelected来设置checkbox的选中状况
        viewHolder.cb.setChecked(getIsSelected().get(position));
        // address_id must parse as an int here. Example: position 2 checked with address_id "17"
        // maps key "2" to 17, and unchecking that row removes key "2".
        if (getIsSelected().get(position)){
            map.put(""+position,Integer.parseInt(address_id));
        }else {
            map.remove(""+position);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tv_address;    //客户地址
        TextView tv_realname;   //客户真实姓名
        TextView tv_phone;  //客户联系电话
        RelativeLayout rl_edit_address;    //修改地址界面
        RelativeLayout rl_select;  //图像有无选中的控制面板
        CheckBox cb;    //选中图像（有无打钩）
    }

    /**
     * Returns the static map shared by all instances, which is the one created by the most
     * recently constructed adapter.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

}
