/*
 * Shows a list of articles built from a JSON array, one recycled row each, with intro,
 * HTML-stripped content, title image, counts and a collection icon. Taps on a row start background
 * threads that POST to the server: one raises the article's scan count, the other adds or cancels
 * a collection. The threads hand results to a main-thread Handler through message codes and the
 * static toastStr, which shows a toast and calls the owner's SetData callback. A successful
 * collection also updates and stores UserHelper.likeNum.
 */
package com.mivador.kz.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.myworklib.utils.GlobalInfo;
import com.talsarex.share.library.util.ShareSDKUtils;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Login;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Surgery_Fragment_ListViewAdapter extends BaseAdapter
{
	private JSONArray listData;
	private Context context; // 上下文对象
	
	/**
	 * Message codes for handler; background threads cannot touch views or show toasts, so they
	 * send these instead.
	 */
	private final int HANDLER_SHOW_TOAST = 1;
	private final int HANDLER_DIANZAN_SUCCESS = 2;
	/**
	 * Static, so every instance of this adapter shares it; the worker thread writes it just before
	 * sending HANDLER_SHOW_TOAST.
	 */
	private static String toastStr = "";
	private SetData setData;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter, so it
	 * should be built on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_SHOW_TOAST:
					UserHelper.showToast(context, toastStr);
					break;
				case HANDLER_DIANZAN_SUCCESS:
					if(setData != null)
						setData.setSuccess(true);
					break;

			}
		}
	};
	
	public Surgery_Fragment_ListViewAdapter(Context context,
	                                        SetData setData)
	{
		this.context = context;
		// Starts empty so getCount reports 0 before any data is set.
		listData = new JSONArray();
		this.setData = setData;
	}
	
	public void setListData(JSONObject listDataobj)
	{
		// Expects the rows as a JSON array stored in the "data" field; if that text does not
		// parse, listData becomes null and getCount falls back to 0.
		String data = listDataobj.optString("data");
		JSONArray jsonArray = null;
		try
		{
			jsonArray = new JSONArray(data);
		}  catch (JSONException e)
		{
			e.printStackTrace();
		}

		this.listData = jsonArray;
		notifyDataSetChanged();
	}

	public void setListData(JSONArray listData)
	{
		this.listData = listData;
		notifyDataSetChanged();
	}
	
	public JSONArray getListData()
	{
		return this.listData;
	}
	
	@Override
	public int getCount()
	{
		int count = 0;
		try
		{
			// The catch covers a null listData, as left by a failed parse.
			count = listData.length();
		} catch(Exception e){}
		return count;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Always null, so callers must read rows through getListData().
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Inflates only when no recycled row exists and caches the child views in the tag, so
		// recycled rows skip the findViewById calls.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.surgery_fragment_listview_item, null);

			viewHolder.iv_titleImg = (ImageView) convertView
					.findViewById(R.id.iv_titleImg);
			viewHolder.tv_intro = (TextView) convertView
					.findViewById(R.id.tv_intro);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_likenum = (TextView) convertView
					.findViewById(R.id.tv_likenum);
			viewHolder.tv_comment_num = (TextView) convertView
					.findViewById(R.id.tv_comment_num);
			viewHolder.scanCount = (TextView) convertView
					.findViewById(R.id.scanCount);
			viewHolder.rl_share = (RelativeLayout) convertView
					.findViewById(R.id.rl_share);
			viewHolder.ll_dianzan = (LinearLayout) convertView
					.findViewById(R.id.ll_dianzan);
			viewHolder.ll_like = (LinearLayout) convertView
					.findViewById(R.id.ll_like);
			viewHolder.iv_collection = (ImageView) convertView
					.findViewById(R.id.iv_collection);
			
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each element must be a JSON object, because the collection flag is read before the try
		// block.
		final JSONObject jo = listData.optJSONObject(position);
		String articleId;
		int likenum;
		int scanCount = 0;
		int commentNum = 0;
		String intro = "";
		String content = "";
		String imageUrl = "";
		final boolean isCollection;
		
		articleId = "";
		likenum = 0;
		isCollection = jo.optBoolean("collection");
		
		try
		{
			intro = jo.optString("intro");
			viewHolder.tv_intro.setText(intro);
			content = jo.optString("content");
			viewHolder.tv_content.setText(GlobalInfo.delHTMLTag(content));
			articleId = jo.optString("article_id");
			likenum = jo.optInt("likenum");
			scanCount = jo.optInt("scan_count");
			commentNum = jo.optInt("comment_num");
			// Counts show only when positive; a missing field reads as 0 and leaves the text
			// blank.
			if(likenum > 0)
				viewHolder.tv_likenum.setText(likenum + "");
			else
				viewHolder.tv_likenum.setText("");
			if(commentNum > 0)
				viewHolder.tv_comment_num.setText(commentNum + "");
			else
				viewHolder.tv_comment_num.setText("");
			if(scanCount > 0)
				viewHolder.scanCount.setText(scanCount + "");
			else
				viewHolder.scanCount.setText("");
			imageUrl = jo.optString("title_img");
			// The image path from title_img is appended to the server base address; placeholder
			// shows while loading and the avatar icon on failure, and the memory cache is skipped
			// while the transformed result is kept on disk.
			Glide.with(context)
					.load("https://www.clinic-app.example/KuaiZhenSSM/" + imageUrl)
					.placeholder(R.mipmap.icon_kepu_title)
					.error(R.mipmap.icon_my_avatar)
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(viewHolder.iv_titleImg);
			if(isCollection){
				viewHolder.iv_collection.setImageResource(R.mipmap.img_collection1);
			}else{
				viewHolder.iv_collection.setImageResource(R.mipmap.img_collection);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Anonymous listeners can only capture final locals, so each bound value is copied first.
		final String finalIntro = intro;
		final String finalContent = content;
		final String finalImageUrl = imageUrl;
		viewHolder.rl_share.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ShareSDKUtils.showShareDialog((Activity)context, finalIntro, finalContent,
						"https://www.clinic-app.example/KuaiZhenSSM/" + finalImageUrl);
			}
		});
		final String finalArticleId = articleId;
		final int finalScanCount = scanCount;
		viewHolder.ll_dianzan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a logged-in user id the tap opens Activity_Login instead of calling the
				// server.
				if(!UserHelper.userId.isEmpty()) {
					// Sends the scan count captured when the row was bound plus one, e.g. 7 shown
					// posts 8; repeated taps before a reload send the same 8.
					dianZan(finalArticleId, finalScanCount + 1);
				}else{
					IntentDispose.startActivity(context, Activity_Login.class);
				}
			}
		});
		final int finalLikenum = likenum;
		viewHolder.ll_like.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(!UserHelper.userId.isEmpty()) {
					// Toggles the state: a collected row with likenum 5 sends likeNum 4, flag
					// false and the user's count minus one; an uncollected row sends 6, true and
					// plus one.
					if(isCollection)
						collection(finalArticleId, finalLikenum - 1, isCollection ? false : true
								, UserHelper.likeNum - 1);
					else
						collection(finalArticleId, finalLikenum + 1, isCollection ? false : true
								, UserHelper.likeNum + 1);
				}else{
					IntentDispose.startActivity(context, Activity_Login.class);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder
	{
		ImageView iv_titleImg;
		TextView tv_intro;
		TextView tv_content;
		TextView tv_likenum;
		TextView tv_comment_num;
		TextView scanCount;
		RelativeLayout rl_share;
		LinearLayout ll_dianzan;
		LinearLayout ll_like;
		ImageView iv_collection;
	}

	/**
	 * Network work runs on a new thread; the server's "data" text is always toasted when a JSON
	 * reply arrives, and success also fires the SetData callback.
	 */
	private void dianZan(final String articleId, final int scanCount){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://www.clinic-app.example/KuaiZhenSSM/android/article/addScanCount";
					String extraArgs = "scan_count=" + scanCount + "&" +
							"article_id=" + articleId + "";
					String result = NetDataLayer.get_Http_Post(url,extraArgs);
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.optBoolean("success"))
						handler.sendEmptyMessage(HANDLER_DIANZAN_SUCCESS);
					// Written after the success message is sent but before the toast message, so
					// the toast reads this reply's text.
					toastStr = jsonObject.optString("data");
					handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
				} catch (Exception e) {
					// Network errors or a non-JSON reply are only printed; no toast or callback
					// follows.
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Posts the whole request as one jsonData form field; flag true adds the collection, false
	 * cancels it.
	 */
	private void collection(final String articleId, final int likeNum, final boolean flag, final int userLikeNum){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonData = new JSONObject();
					jsonData.put("userId", UserHelper.userId);
					jsonData.put("articleId", articleId);
					jsonData.put("likeNum", likeNum);
					jsonData.put("flag", flag);
					jsonData.put("userLikeNum", userLikeNum);
					String url = "https://www.clinic-app.example/KuaiZhenSSM/android/article/addOrCancelCollectArticle";
					String extraArgs = "jsonData=" + jsonData.toString();
					String result = NetDataLayer.get_Http_Post(url,extraArgs);
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.optBoolean("success")) {
						handler.sendEmptyMessage(HANDLER_DIANZAN_SUCCESS);
						if(flag)
							toastStr = "添加收藏成功";
						else
							toastStr = "取消收藏成功";
						// Only on success is the user's total adopted locally and saved through
						// App.sp under "likeNum".
						UserHelper.likeNum = userLikeNum;
						App.sp.putInt("likeNum", UserHelper.likeNum);
						handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void queryCollection(final String articleId, final int likeNum){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://www.clinic-app.example/KuaiZhenSSM/android/address/queryCollection";
					String extraArgs = "userId=" + UserHelper.userId + "&" +
							"articleId=" + articleId;
					String result = NetDataLayer.get_Http_Post(url,extraArgs);
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.optBoolean("success"))
						collection(articleId, likeNum - 1, false, UserHelper.likeNum - 1);
					else
						collection(articleId, likeNum + 1, true, UserHelper.likeNum + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	/**
	 * Callback the owner passes in; setSuccess(true) runs on the handler's thread after a
	 * successful server reply.
	 */
	public interface SetData
	{
		void setSuccess(boolean f);
	}
}
