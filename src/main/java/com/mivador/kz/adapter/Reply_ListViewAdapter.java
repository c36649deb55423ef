/*
 * Feeds a ListView with reply rows held in a JSONArray, each row showing the reply text plus the
 * sender's and recipient's user names. Either setListData overload swaps in a whole new array and
 * calls notifyDataSetChanged. getCount then sizes the list from that array, and getView binds each
 * position's JSON object to a recycled row whose TextViews are cached in a ViewHolder kept in the
 * view's tag.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivador.kz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply_ListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty array so getCount reports 0 before any data arrives; a failed parse in
     * setListData(JSONObject) leaves it null.
     */
    private JSONArray listData = null;
    public Reply_ListViewAdapter(Context context) {
        this.context = context;
        listData = new JSONArray();
    }

    /**
     * 数据更新
     * @param listDataobj
     */
    public void setListData(JSONObject listDataobj) {
        // optString returns the "data" value as text, whether the server sent an array or a
        // string, and returns an empty string when the key is missing, which JSONArray then fails
        // to parse.
        String str_listDataobj = listDataobj.optString("data");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str_listDataobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing threw, jsonArray is still null here, and getCount's catch turns that into 0
        // rows.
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
        // Falls back to 0 when listData.length() throws, as it does on a null array.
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
        // The position doubles as the row id, so ids move with the array order after each
        // setListData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh view is inflated and its TextViews looked up; a recycled view hands its
        // holder back through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.reply_listview_item, null);
            viewHolder.tv_reply_content=(TextView)convertView.findViewById(R.id.tv_reply_content);
            viewHolder.tv_from_username=(TextView)convertView.findViewById(R.id.tv_from_username);
            viewHolder.tv_to_username=(TextView)convertView.findViewById(R.id.tv_to_username);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Reply_ListViewAdapter.ViewHolder) convertView.getTag();
        }
        JSONObject jo=listData.optJSONObject(position);
        String reply_msg=jo.optString("reply_msg");
        // setText runs only for a non-empty value; otherwise the TextView keeps the text it
        // already had.
        if(!reply_msg.isEmpty()){
            viewHolder.tv_reply_content.setText(reply_msg);
        }
        // The sender name sits one level down, in the nested fromUser object's userName field; the
        // recipient is read the same way from toUser.
        String fromUserName=jo.optJSONObject("fromUser").optString("userName");
        if(!fromUserName.isEmpty()){
            viewHolder.tv_from_username.setText(fromUserName);
        }
        String toUserName=jo.optJSONObject("toUser").optString("userName");
        if(!toUserName.isEmpty()){
            viewHolder.tv_to_username.setText(toUserName);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tv_reply_content,tv_from_username,tv_to_username;
    }
}
