/*
 * Lists entries by username and tracks a checked flag for each row in a multi-select mode. Parsed
 * rows go into listData, and initData seeds isSelected with false for each index.
 * changeShowSelectImage toggles whether every row's selection panel is visible. Tapping a visible
 * panel flips that row's flag and rebinds, and getView copies the flag onto the row's CheckBox.
 * isSelected is static, so it is shared through getIsSelected and setIsSelected with code outside
 * any one instance, and each new adapter replaces it with an empty map.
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

import com.mivador.kz.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message_Center_ListViewAdapter extends BaseAdapter {

    private JSONArray listData = null;   //对应数据数组:要加载的信息
    private Context context;
    /**
     * This flag is false until changeShowSelectImage(true) is called. It only hides or shows the
     * select panel and leaves isSelected untouched.
     */
    private boolean isShow;
    private static HashMap<Integer, Boolean> isSelected;   //用来控制CheckBox的选中状态



    public Message_Center_ListViewAdapter(Context context ) {
        this.context = context;
        listData = new JSONArray();    //数据内容
        isSelected = new HashMap<Integer, Boolean>();   //用来控制CheckBox的选中状态
    }

    public void changeShowSelectImage(boolean isShow){
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    /**
     * After parsing, initData seeds one false entry per row. getView unboxes these values, so
     * every bound position needs an entry.
     */
    public void setListData(JSONObject listDataobj) {
        String str = listDataobj.optString("data");

        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here keeps the previous rows and their selection flags rather than
            // clearing them.
            return;
        }
        listData = jsonArray;
        //初始化数据
        initData();
        notifyDataSetChanged();
    }

    public JSONArray getListData() {
        return listData;
    }

    //初始化：isSelected中的数据
    private void initData() {
        // Keys 0..length-1 are overwritten, so every current row is reset to unchecked. Keys
        // beyond a shorter new list stay in the map.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.message_center_listview_item, null);
            viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.rl_select = (RelativeLayout) convertView.findViewById(R.id.rl_select);
            viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jo = listData.optJSONObject(position);
        viewHolder.tv_username.setText(jo.optString("username"));

        //设置选择框显示或者隐藏
        if (isShow) {
            viewHolder.rl_select.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_select.setVisibility(View.GONE);
        }

        //点击事件：点击选择面板切换选中状态
        viewHolder.rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this row was bound, and the listener is
                // replaced at each bind, so a reused row view toggles the row it currently shows.
                // Example: tapping row 2 while its flag is false stores true, and the rebind then
                // checks its CheckBox.
                if (getIsSelected().get(position)) {
                    getIsSelected().put(position, false);
                    setIsSelected(getIsSelected());
                } else {
                    getIsSelected().put(position, true);
                    setIsSelected(getIsSelected());
                }
                notifyDataSetChanged();
            }
        });

        //根据isSelected来设置checkbox的选中状况
        viewHolder.cb.setChecked(getIsSelected().get(position));
        return convertView;
    }

    public class ViewHolder {
        TextView tv_username;   //用户名
        RelativeLayout  rl_select;  //图像有无选中的控制面板
        ImageView iv_select;    //点击前的图像(有无选中)
        CheckBox cb;    //选中图像（有无打钩）
    }


    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * This replaces the static map for every instance, and later reads through getIsSelected see
     * the new map.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        Message_Center_ListViewAdapter.isSelected = isSelected;
    }

}
