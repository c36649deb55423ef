/*
 * Lists followed doctors from JSON, showing avatar, name, subject and synopsis, with a chat button
 * on each row. setListData(JSONObject) parses the "data" string into the row array. A tap on chat
 * registers a user-info provider that answers only for that doctor and opens a private chat in the
 * RongIM messaging SDK, using "docPhone" as the conversation id.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivador.kz.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Follow_ListViewAdapter extends BaseAdapter{
    private Context context;
    private JSONArray listData = null;
    public Follow_ListViewAdapter(Context context){
        this.context = context;
        listData = new JSONArray();
    }
    /**
     * If "data" is not a valid JSON array, listData becomes null and getCount's catch reports 0
     * rows.
     */
    public void setListData(JSONObject listDataobj)
    {
        String str = listDataobj.optString("data");
        JSONArray jsonArray=null;
        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        int count = 0;
        try {
            // A null listData throws here and is counted as 0.
            count = listData.length();
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows read listData by position, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public class ViewHolder{
        CircleImageView iv_doctor_avatar;
        TextView tv_doctor_name;
        TextView tv_subject;
        TextView tv_synopsis;
        LinearLayout ll_chat;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Follow_ListViewAdapter.ViewHolder viewHolder;
        // Builds a holder only when no recycled view is given; otherwise it comes from the tag.
        if(convertView == null)
        {
            viewHolder = new Follow_ListViewAdapter.ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.follow_listview_item,null);
            viewHolder.iv_doctor_avatar=(CircleImageView) convertView.findViewById(R.id.iv_doctor_avatar);
            viewHolder.tv_doctor_name=(TextView)convertView.findViewById(R.id.tv_doctor_name);
            viewHolder.tv_subject=(TextView)convertView.findViewById(R.id.tv_subject);
            viewHolder.tv_synopsis=(TextView)convertView.findViewById(R.id.tv_synopsis);
            viewHolder.ll_chat=(LinearLayout)convertView.findViewById(R.id.ll_chat);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(Follow_ListViewAdapter.ViewHolder)convertView.getTag();
        }
        JSONObject jo = listData.optJSONObject(position);
        final String  docPhone= jo.optString("docPhone");
        final String name = jo.optString("name");
        String subject = jo.optString("subject");
        final String picture = jo.optString("picture");
        String synopsis = jo.optString("synopsis");
        // "picture" is a relative path appended to the server base URL and loaded with Glide,
        // skipping the memory cache and falling back on error; an empty path shows the app logo.
        if(!picture.isEmpty()){
            Glide.with(context).load("https://www.app-server.example/KuaiZhenSSM/"+picture).error(R.mipmap.icon_my_avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.iv_doctor_avatar);
        }else{
            viewHolder.iv_doctor_avatar.setImageResource(R.drawable.logo);
        }
        // Each text is set only when non-empty, so for an empty field a recycled row keeps the
        // previous row's text.
        if(!subject.isEmpty()) {
            viewHolder.tv_subject.setText(subject);
        }
        if(!synopsis.isEmpty()) {
            viewHolder.tv_synopsis.setText(synopsis);
        }
        if(!name.isEmpty()){
            viewHolder.tv_doctor_name.setText(name);
        }
        viewHolder.ll_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat opens only when the SDK instance exists; otherwise the tap does
                // nothing.
                if (RongIM.getInstance() != null) {
                    /**
                     * 设置用户信息的提供者，以供 SDK 在需要的情况下提供用户信息。
                     */
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

                        @Override
                        public UserInfo getUserInfo(String s) {
                            // The provider is global and is replaced on each tap. It answers only
                            // for this row's doctor id; for any other id it returns null, leaving
                            // that user's info to the SDK.
                            if (!docPhone.equals(s)) {
                                return null;
                            }
                            // Same URL rule as the avatar: the relative picture path is appended
                            // to the server base.
                            return new UserInfo(docPhone, name, Uri.parse("https://www.app-server.example/KuaiZhenSSM/"+picture));
                        }
                    }, true);
                    // docPhone is the target id and name is the chat title.
                    RongIM.getInstance().startPrivateChat(context, docPhone, name);
                }
            }
        });
        return convertView;
    }
}
