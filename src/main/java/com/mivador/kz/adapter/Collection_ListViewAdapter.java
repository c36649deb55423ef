/*
 * Shows a user's collected articles in a list and lets each be removed after a confirmation
 * dialog. Rows come from a JSON array set whole, either directly or parsed from a response's
 * "data" string; each row shows the formatted create time, the content with HTML tags removed, and
 * a title image. Removal runs a POST on a new thread, which writes a message into toastStr and
 * posts codes to a Handler. The Handler, running on the thread that built the adapter, shows the
 * toast or calls the SetData callback so the owner can react.
 */
package com.mivador.kz.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.utils.GlobalInfo;
import com.talsarex.myworklib.utils.TimeUtils;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection_ListViewAdapter extends BaseAdapter {
    private Context context;
    private JSONArray listData = null;
    /**
     * Receives setSuccess(true) on the Handler's thread after the server confirms a removal; may
     * be null, in which case success is shown only as a toast.
     */
    private SetData setData = null;

    public Collection_ListViewAdapter(Context context,SetData setData) {
        this.context = context;
        listData = new JSONArray();
        this.setData = setData;
    }

    /**
     * A parse failure returns early and keeps the current list, posting an error toast through the
     * Handler instead of replacing the data.
     */
    public void setListData(JSONObject listDataobj) {

        String str1 = listDataobj.optString("data");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str1);
        } catch (JSONException e) {
            e.printStackTrace();
            toastStr = "服务器出错";
            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
            return;
        }
        listData = jsonArray;
        notifyDataSetChanged();
    }

    public void setListData(JSONArray listData) {
        this.listData = listData;
        notifyDataSetChanged()
        ;
    }

    public JSONArray getListData() {
        return listData;
    }

    @Override
    public int getCount() {
        // A null listData makes length() throw; the catch leaves the count at 0.
        int i = 0;
        try {
            i = listData.length();
        } catch (Exception e) {
        }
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
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_listview_item, null);
            viewHolder.tv_create_time = convertView.findViewById(R.id.tv_create_time);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
            viewHolder.iv_titleImg = convertView.findViewById(R.id.iv_titleImg);
            viewHolder.rl_delete = convertView.findViewById(R.id.rl_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jo = listData.optJSONObject(position);

        String content = jo.optString("content");
        String createTime = jo.optString("create_time");
        String titleImg = jo.optString("title_img");
        final String articleId = jo.optString("article_id");
        int likeNum = jo.optInt("likenum");
        // The count sent to the server is one below the article's current like number: a likenum
        // of 5 is sent as 4.
        final int finalLikeNum =likeNum-1;

        // Time and content are written only when present; with an empty value the recycled row
        // keeps its earlier text.
        if(!createTime.isEmpty()){
            viewHolder.tv_create_time.setText(TimeUtils.getStrTime(createTime));
        }
        if(!content.isEmpty()){
            viewHolder.tv_content.setText(GlobalInfo.delHTMLTag(content));
        }
        // The title image path is appended to the server base address, and the default title icon
        // shows on a load error or when there is no path.
        if (!titleImg.isEmpty()) {
            Glide.with(context).load("https://www.server.example/KuaiZhenSSM/" + titleImg).error(R.mipmap.icon_kepu_title)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.iv_titleImg);
        } else {
            viewHolder.iv_titleImg.setImageResource(R.mipmap.icon_kepu_title);
        }
        // The listener is set again on every bind so that a recycled row captures this row's
        // articleId and count, not those of the row it last showed.
        viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确定要删除吗？");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first, then the request runs with flag false and
                        // the lowered count, off the UI thread.
                        addLikenum(false,finalLikeNum,articleId);
                    }

                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                Dialog dialog = builder.create();

                dialog.show();
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView tv_create_time;
        TextView tv_content;
        ImageView iv_titleImg;
        RelativeLayout rl_delete;
    }

    /**
     * 删除收藏的文章
     * @param articleId
     */
    private void removeCollectArticle(final String articleId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.get_Http_Post("https://www.server.example/KuaiZhenSSM/android/article/removeCollectArticle",
                            "userId=" + UserHelper.userId + "&articleId=" + articleId);

                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        handler.sendEmptyMessage(HANDLER_UPDATE_SUCCESS);
                    }
                    toastStr = jsonObject.optString("data");
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 收藏或取消收藏文章
     *
     * @param flag 标识
     * @param articleId 文章id
     */
    public void addLikenum(final boolean flag, final int likeNum, final String articleId) {
        // Sends userId, articleId, likeNum and flag as a form-encoded body on a new thread. The
        // response's "success" field picks the success or failure toast, and any exception,
        // including an unparsable reply, gives the server-error toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.get_Http_Post("https://www.server.example/KuaiZhenSSM/android/article/addOrCancelCollectArticle",
                            "userId=" + UserHelper.userId + "&articleId=" + articleId+
                                    "&likeNum="+likeNum+"&flag="+flag);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // The pre-decrement lowers the shared UserHelper.likeNum first, and that
                        // lowered value is what gets stored under "likeNum".
                        App.sp.putInt("likeNum", --UserHelper.likeNum);
                        // The update message is posted before the toast message; both go through
                        // the Handler because this worker thread must not touch views.
                        handler.sendEmptyMessage(HANDLER_UPDATE_SUCCESS);
                        toastStr =  "删除成功";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    } else {
                        toastStr =  "删除失败";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }
        }).start();
    }

    /**
     * Static, so it is shared by every instance. Each worker thread writes it just before posting
     * HANDLER_SHOW_TOAST, and the Handler reads whatever value is current when the message is
     * handled.
     */
    private static String toastStr = "";

    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_UPDATE_SUCCESS = 2;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the adapter; that thread must have a Looper, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(Collection_ListViewAdapter.this.context, toastStr);
                    break;
                case HANDLER_UPDATE_SUCCESS:
                    if(setData != null){
                        setData.setSuccess(true);
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Implemented by the adapter's owner; setSuccess is called only with true, after a confirmed
     * removal.
     */
    public interface SetData{
        void setSuccess(boolean flag);
    }

}
