/*
 * Shows a post's comments, each with avatar, name, relative time, text and a nested list of
 * replies. setListData(JSONObject) parses the object's "commentData" string into the rows and also
 * keeps the object so getView can read "comment_num". Taps on a row open another user's profile, a
 * bottom reply dialog, or a delete menu for the signed-in user's own comment or reply. Network
 * requests run on new threads and post messages to the Handler, which shows the shared toastStr
 * and calls SetData.setSuccess(true) so the owner can reload the list.
 */
package com.mivador.kz.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Login;
import com.mivador.kz.activity.Activity_OtherUser;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.FormatCurrentData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment_ListViewAdapter extends BaseAdapter{
    /**
     * Holds the submit button of the most recently opened reply dialog; each showCommentDialog
     * call overwrites it, and that dialog's text watcher reads this field rather than a local.
     */
    Button btn_comment_submit;
    private final int HANDLER_SHOW_TOAST=1;
    private final int HANDLER_UPDATE_SUCCESS=2;
    private Context context;
    private JSONArray listData = null;
    private JSONObject listDataobj = null;
    /**
     * Static, so it is shared by every instance: a worker thread writes it just before sending
     * HANDLER_SHOW_TOAST, and the handler reads whatever value it holds when the message is
     * handled.
     */
    private static String toastStr="";
    private SetData setData;
    /**
     * Created with the constructing thread's looper, so worker threads post toast and refresh work
     * back to that thread through this Handler.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context,toastStr);
                    break;
                case HANDLER_UPDATE_SUCCESS:
                    if(setData!=null)
                        setData.setSuccess(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Callback to the adapter's owner; the adapter calls it only with true, after the server
     * reports success for a removal or an inserted reply.
     */
    public interface SetData{
        public void setSuccess(boolean flag);
    }
    /**
     * Starting with an empty array makes getCount return 0 until data is set.
     */
    public Comment_ListViewAdapter(Context context,SetData setData){
        this.context = context;
        listData = new JSONArray();
        this.setData=setData;
    }
    /**
     * Parses the "commentData" string into the row array and keeps the whole object for
     * "comment_num". If the string is not a valid JSON array, listData becomes null and getCount's
     * catch reports 0 rows.
     */
    public void setListData(JSONObject listDataobj)
    {
        String str = listDataobj.optString("commentData");
        JSONArray jsonArray=null;
        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.listDataobj = listDataobj;
        this.listData = jsonArray;
        notifyDataSetChanged();
    }
    /**
     * Replaces only the rows; listDataobj keeps its earlier value, and getView reads "comment_num"
     * from it, so it must have been set by the other overload first.
     */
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
            // A null listData throws here, and the catch turns that into a count of 0.
            count = listData.length();
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from listData by position, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public class ViewHolder{
        CircleImageView clv_user_avatar;
        TextView tv_username;
        TextView tv_time;
        TextView tv_comment;
        ListView lv_reply;
        RelativeLayout rl_reply;
        Reply_ListViewAdapter adapter;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment_ListViewAdapter.ViewHolder viewHolder;
        // Views are reused: a new holder is built only when there is no recycled view, otherwise
        // the cached holder comes from the tag.
        if(convertView == null)
        {
            viewHolder = new Comment_ListViewAdapter.ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.comment_listview_item,null);
            viewHolder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
            viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
            viewHolder.clv_user_avatar=(CircleImageView)convertView.findViewById(R.id.clv_user_avatar);
            viewHolder.lv_reply=(ListView)convertView.findViewById(R.id.lv_reply);
            viewHolder.rl_reply=(RelativeLayout)convertView.findViewById(R.id.rl_reply);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(Comment_ListViewAdapter.ViewHolder)convertView.getTag();
        }
        // The "userData" field is itself a JSON string and is parsed separately below.
        JSONObject jo = listData.optJSONObject(position);
        final int commentId=jo.optInt("id");
        String user = jo.optString("userData");
        String image="";
        String userName="";
        String userId="";
        // Total comment count taken from the outer object; removal sends it minus one, so a count
        // of 5 is sent as 4.
        final int comment_num = listDataobj.optInt("comment_num");
        JSONObject userjson= null;
        // If "userData" fails to parse, the avatar, name, text, time and userId steps are all
        // skipped; userId then stays "" and the recycled view keeps its old content.
        try {
            userjson = new JSONObject(user);
            image=userjson.optString("image");
            userName=userjson.optString("userName");

            // An empty avatar URL shows the bundled placeholder; otherwise Glide loads the URL,
            // skips the memory cache, and shows a fallback image on error.
            if(image.trim().isEmpty()){
                viewHolder.clv_user_avatar.setImageResource(R.mipmap.img_user_avatar);
            }else{
                Glide.with(context).load(image).error(R.mipmap.icon_my_avatar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.clv_user_avatar);
            }
            viewHolder.tv_username.setText(userName);
            viewHolder.tv_comment.setText(jo.optString("comment"));
            String createTime = jo.optString("commentTime");
            // The time text is set only when "commentTime" is non-empty; otherwise the text view
            // is left as it is.
            if(!createTime.isEmpty()) {
                viewHolder.tv_time.setText(FormatCurrentData.getTimeRange(createTime));
            }
            // The comment author's id; the avatar and reply-area listeners use it.
            userId=jo.optString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Final copies so the anonymous listeners below can capture the parsed values.
        final String finalImage = image;
        final String finalUserName = userName;
        final String finalUserId = userId;
        viewHolder.clv_user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("image", finalImage);
                bundle.putString("userName", finalUserName);
                bundle.putString("userId",finalUserId);
                IntentDispose.startActivity(context, Activity_OtherUser.class, bundle);
            }
        });
        // A fresh reply adapter is made on each bind, so a recycled row never shows the previous
        // row's replies. An empty "replyDatas" array skips setListData on the new adapter.
        viewHolder.adapter = new Reply_ListViewAdapter(context);
        viewHolder.lv_reply.setAdapter(viewHolder.adapter);
        final JSONArray replyDatas = jo.optJSONArray("replyDatas");
        if(replyDatas.length()>0) {
            viewHolder.adapter.setListData(replyDatas);
        }
        viewHolder.rl_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty UserHelper.userId is treated as signed in. The reply goes to the
                // comment author, whose id must parse as an int.
                if(!UserHelper.userId.isEmpty()){
                    showCommentDialog(finalUserName,commentId, Integer.parseInt(finalUserId));
                }else {
                    IntentDispose.startActivity(context, Activity_Login.class);
                }
            }
        });
        viewHolder.lv_reply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Signed-out users are sent to the login screen instead.
                if(!UserHelper.userId.isEmpty()) {
                    // Ids are compared as strings: a from_user_id of 42 becomes "42" and matches a
                    // UserHelper.userId of "42".
                    int fromUserId = replyDatas.optJSONObject(position).optInt("from_user_id");
                    if(UserHelper.userId.equals(""+fromUserId)){
                        // own reply: offer deletion, otherwise reply to its author
                        showDeleteReplyDialog(replyDatas.optJSONObject(position).optInt("id"));
                    }else{
                        showCommentDialog(replyDatas.optJSONObject(position).optJSONObject("fromUser").optString("userName"),commentId,fromUserId);
                    }
                }else {
                    IntentDispose.startActivity(context, Activity_Login.class);
                }
            }
        });

        viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the row again at click time. Only the comment's author gets the remove
                // menu; taps by anyone else do nothing.
                int commentId =listData.optJSONObject(position).optInt("id");
                int userId = listData.optJSONObject(position).optInt("user_id");
                if(UserHelper.userId.equals(""+userId)){
                    showRemoveCommentDialog(commentId,comment_num-1);
                }
            }
        });
        return convertView;
    }

    /**
     * Two-item menu: index 0 closes the menu and removes the comment, index 1 only closes it.
     */
    private void showRemoveCommentDialog(final int commentId, final int commentNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] items=new String[]{"删除","取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              switch(which){
                  case 0:
                      dialog.dismiss();
                      removeComment(commentId,commentNum);
                      break;
                  case 1:
                      dialog.dismiss();
                      break;
              }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends commentId and the already-decremented commentNum as form parameters. On success the
     * server's "data" text is toasted and the owner is told to refresh. A false "success" shows
     * nothing; any exception, such as a network error or a non-JSON reply, shows a fixed error
     * toast.
     */
    private void removeComment(final Integer commentId, final Integer commentNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url="https://www.app-server.example/KuaiZhenSSM/android/comment/removeComment";
                    String params="commentId="+String.valueOf(commentId)+"&commentNum="+String.valueOf(commentNum);
                    String result= NetDataLayer.get_Http_Post(url,params);

                    JSONObject jsonObject=new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    if (success){
                        toastStr=jsonObject.optString("data");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_UPDATE_SUCCESS);
                    }
                } catch (Exception e)
                {
                    toastStr="服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same two-item menu as for comments: index 0 removes the reply, index 1 only dismisses.
     */
    private void showDeleteReplyDialog(final int replyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] items=new String[]{"删除","取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:
                        dialog.dismiss();
                        removeReply(replyId);
                        break;
                    case 1:
                        dialog.dismiss();
                        break;
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Mirrors removeComment with a single replyId parameter, but failures are only logged and no
     * toast is shown.
     */
    private void removeReply(final int replyId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url="https://www.app-server.example/KuaiZhenSSM/android/comment/removeReplyData";
                    String params="replyId="+replyId;
                    String result= NetDataLayer.get_Http_Post(url,params);

                    JSONObject jsonObject=new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    if (success){
                        toastStr=jsonObject.optString("data");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_UPDATE_SUCCESS);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showCommentDialog(String username, final int commentId, final int toUserId) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        final View v = LayoutInflater.from(context).inflate(R.layout.dialog_comment,null);
        final EditText et_comment_content = (EditText) v.findViewById(R.id.et_comment_content);
        btn_comment_submit=(Button) v.findViewById(R.id.btn_comment_submit);
        // The custom layout is set on the window after show(), so it replaces the content the
        // AlertDialog installs while being shown.
        final Dialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(v);
        //设置文字框在下部
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.mystyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full-width window, anchored to the bottom by the gravity set above.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口透明度
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing this flag lets the EditText inside the dialog bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        et_comment_content.setHint("回复"+username+":");
        et_comment_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text greys the button and makes it non-clickable; any text restores the
                // active style. Until the first edit the button keeps its look from the layout.
                if(s.length()==0){

                    btn_comment_submit.setBackgroundResource(R.drawable.bg_gray_frame);
                    btn_comment_submit.setTextColor(context.getResources().getColor(R.color.main_color_gray));
                    btn_comment_submit.setClickable(false);
                }else{
                    btn_comment_submit.setBackgroundResource(R.drawable.btn_bg_change1);
                    btn_comment_submit.setTextColor(context.getResources().getColor(R.color.White));
                    btn_comment_submit.setClickable(true);
                }
            }
        });
        btn_comment_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the dialog is dismissed, while the EditText still
                // has a window token.
                imm.hideSoftInputFromWindow(et_comment_content.getWindowToken(),0);
                dialog.dismiss();
                // Whitespace-only input is dropped; otherwise the untrimmed text is sent.
                if(!et_comment_content.getText().toString().trim().equals("")){
                    addReplyContent(et_comment_content.getText().toString(),commentId,toUserId);
                }
            }
        });
    }

    /**
     * The reply text is URL-encoded as UTF-8; the numeric ids and UserHelper.userId are added as
     * they are. Success only triggers the refresh callback, with no toast, and failures are only
     * logged.
     */
    private void addReplyContent(final String replyContent, final int commentId, final int toUserId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url="https://www.app-server.example/KuaiZhenSSM/android/comment/insertReplyData";
                    String params="commentId="+commentId+"&fromUserId="+UserHelper.userId+"&replyMsg="+URLEncoder.encode(replyContent,"UTF-8")+"&toUserId="+toUserId;
                    String result= NetDataLayer.get_Http_Post(url,params);
                    JSONObject jsonObject=new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    if (success){
                        handler.sendEmptyMessage(HANDLER_UPDATE_SUCCESS);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
