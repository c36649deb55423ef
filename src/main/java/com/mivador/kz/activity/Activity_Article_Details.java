/*
 * Shows one article's detail screen: it fetches the article JSON by id on a background thread,
 * renders its HTML body in a WebView, and fills in the title, counters, comment list and title
 * image. It also handles the like, comment, collect and comment-removal actions. Worker threads
 * make the HTTP calls and report back through the main-thread handler by message code, passing the
 * article in dataList and the toast text in the static toastStr. Each successful action ends in a
 * full reload through loadHttpData, so counters and comments always come back from the server.
 * Embedded page video can go fullscreen in a black holder added to the decor view, and the back
 * key leaves that view first.
 */
package com.mivador.kz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.share.library.util.ShareSDKUtils;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.ShareCallBack;
import com.mivador.kz.adapter.Comment_ListViewAdapter;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.HttpCallbackListener;
import com.mivador.kz.utils.HttpUtil;
import com.mivador.kz.view.KZProgressDialog;
import com.mivador.kz.view.WrapContentListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields titletext and rightView and the method setRightViewIcon are not declared here; they
 * come from Activity_Base and are used in init and addListener.
 */
public class Activity_Article_Details extends Activity_Base {

    private WebView tv_content;
    private TextView tv_author;
    private TextView tv_intro;
    private TextView tv_articleTitle;
    private TextView tv_good_num;
    private TextView tv_comment_num;
    private TextView tv_collection_num;
    private ImageView iv_collection;
    private WrapContentListView lv_comment;
    /**
     * Static and shared by every worker thread: each thread writes it just before posting
     * HANDLER_SHOW_TOAST, and the handler reads it only when that message runs on the main thread.
     */
    private static String toastStr = "";
    private LinearLayout ll_good;
    private LinearLayout ll_comment;
    private LinearLayout ll_collection;
    private LinearLayout ll_comment_content;
    private LinearLayout ll_hot_comment;
    /**
     * Message codes for handler; worker threads post these so that view and dialog work happens on
     * the main thread.
     */
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_GETDATA_SUCCESS = 2;
    private final int HANDLER_COMMENTDATA_SUCCESS = 3;
    private final int HANDLER_COMMENT_SUCCESS = 5;
    private final int HANDLER_COLLECTION_SUCCESS=4;
    private final int HANDLER_ADDCOLLECTION=6;
    private final int HANDLER_CANCELCOLLECTION=7;
    private final int HANDLER_GET_FIRST_IMAGE = 8;
    private final int HANDLER_DIALOG_DISMISS = 9;
    Button btn_comment_submit;
    /**
     * Static, so it outlives this instance; getPreviousParameter overwrites it only when the
     * launching intent has extras, otherwise the last article id is reused.
     */
    public static String articleId = "";

    /**
     * The "data" object of the latest successful detail response; setTextView and the
     * HANDLER_COMMENTDATA_SUCCESS case both read from it.
     */
    private JSONObject dataList = null;
    private JSONArray commentDList = null;

    private Comment_ListViewAdapter adapter;
    private Context context;
    //全局变量
    KZProgressDialog loadingDialog = null;

    private VideoView mVideo;//视频组件
    private FrameLayout mControl;
    private ImageView mPlayer, mImage;//获取固定的默认图片
    private String mPlayerPath;

    /**
     * Holds one of PLAY, PAUSE or COMPLETE; the play-button listener uses it to choose between
     * start() and resume().
     */
    private int state;
    private final int PLAY = 0;
    private final int PAUSE = 1;
    private final int COMPLETE = 2;

    /**
     * True until the first tap on the play button; that first tap prepares the VideoView instead
     * of toggling playback.
     */
    private boolean isFirst = true;// 是否第一次播放
    /**
     * Match-parent in both directions; used both to put the page's video view into the holder and
     * to put the holder onto the decor view.
     */
    protected static final WindowManager.LayoutParams COVER_SCREEN_PARAMS = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null exactly while a page video is shown fullscreen; showCustomView and hideCustomView
     * both test it to avoid adding or removing twice.
     */
    private View customView;

    /**
     * Copies of the server counters, refreshed by setTextView on every load; the like and comment
     * requests send these plus one as the new totals.
     */
    private int scanCount = 0;
    private int likenum = 0;
    private int commentNum = 0;
    /**
     * Taken from the article's "collection" flag; it decides both the bookmark icon and which way
     * the collection button toggles.
     */
    boolean isCollection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);
        getViewId();
        getPreviousParameter();
        init();
        loadHttpData();
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tv_content != null) {
            tv_content.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tv_content != null) {
            tv_content.onPause();
        }
    }

    /**
     * Wires the like, comment, collect, share and play controls together with the WebView clients;
     * these actions need tv_content and mPlayer to be already found.
     */
    private void addListener() {
        //赞
        ll_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id means no one is logged in, so the login screen opens instead of
                // the action; the comment and collect buttons below make the same check.
                if (UserHelper.userId.isEmpty()) {
                    //没登陆
                    IntentDispose.startActivity(context, Activity_Login.class);
                } else {
                    dianZan();
                }
            }
        });
        //评论
        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserHelper.userId.isEmpty()) {
                    //没登陆
                    IntentDispose.startActivity(context, Activity_Login.class);
                } else {
                    showCommentDialog();
                }
            }
        });

        //收藏和取消
        ll_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserHelper.userId.isEmpty()) {
                    //没登陆
                    IntentDispose.startActivity(context, Activity_Login.class);
                } else {
                    // The counters are changed before the request and sent as the new totals, and
                    // the flag is the negation of isCollection. For example, with likenum 3 and
                    // not collected, the call is addLikenum(true, 4, UserHelper.likeNum + 1); a
                    // successful reply then reloads the article, and likenum is replaced by the
                    // server value.
                    if (isCollection) {
                        // 取消收藏
                        addLikenum(isCollection ? false : true, --likenum, --UserHelper.likeNum);
                    } else {
                        // 收藏
                        addLikenum(isCollection ? false : true, ++likenum, ++UserHelper.likeNum);
                    }
                }
            }
        });
        //分享
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSDKUtils.showShareDialog(Activity_Article_Details.this, "我是标题", "我是内容，描述内容。", "https://www.baidu.com", "https://www.baidu.com/img/bd_logo1.png");
            }
        });

        //点击播放按钮
        mPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap prepares the video, and onPrepared starts it; later taps toggle
                // between pause and play, dimming the overlay and showing the button while paused.
                if (isFirst) {
                    initVideo();
                    isFirst = false;
                } else {
                    if (mVideo.isPlaying()) {
                        mVideo.pause();
                        state = PAUSE;
                        mControl.setBackgroundColor(0x66000000);
                        mPlayer.setVisibility(View.VISIBLE);
                    } else if(state!=COMPLETE){
                        mVideo.start();
                        state = PLAY;
                        mControl.setBackgroundColor(Color.TRANSPARENT);
                        mPlayer.setVisibility(View.GONE);
                    } else {
                        // Once playback has completed, resume() is used here instead of start() to
                        // play again.
                        mVideo.resume();
                        state = PLAY;
                        mControl.setBackgroundColor(Color.TRANSPARENT);
                        mPlayer.setVisibility(View.GONE);
                    }
                }
            }
        });

        //webViews相关设置
        tv_content.setWebViewClient(new MyWebViewClient());
        // This client replaces the plain WebChromeClient set in init; without it, a page video
        // requesting fullscreen would have no custom view to show.
        tv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(Activity_Article_Details.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

        });

        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHelper.showToast(context, "被点击");
            }
        });
    }

    /**
     * Runs JavaScript in the loaded page that caps every img at the container width with automatic
     * height, so wide images keep their aspect ratio instead of overflowing.
     */
    private void imgReset() {
        tv_content.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img');" +
                " for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i]; " +
                "      img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }


    //退出
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled in three steps: it first leaves fullscreen video, then steps back in the
        // WebView history, and only then finishes. In all three cases it returns true, so the
        // default back handling never runs.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    hideCustomView();
                } else {
                    if (tv_content.canGoBack()) {
                        tv_content.goBack();
                    } else {
                        this.finish();
                    }
                }
                ret = true;
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return ret;
    }

    private void showRemoveCommentDialog(final int commentId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] arr = {"删除", "取消"};
        // Item index 0 is the delete entry and 1 is cancel; both dismiss the dialog, and only
        // index 0 sends the removal request.
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        removeComment(commentId);
                        break;
                    case 1:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    private void removeComment(final Integer commentId) {
        // Posts the comment id off the main thread; on success it toasts the server's "data" text
        // and then reloads the article through HANDLER_COLLECTION_SUCCESS so the list and count
        // refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://www.app-server.example/KuaiZhenSSM/android/comment/removeComment";
                    String data = "commentId=" + String.valueOf(commentId);
                    String result = NetDataLayer.get_Http_Post(url, data);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        toastStr = jsonObject.optString("data");
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_COLLECTION_SUCCESS);
                    }
                } catch (Exception e) {
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 查询是否收藏过该文章
     */
    private void queryCollection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://www.app-server.example/KuaiZhenSSM/android/address/queryCollection";
                    String data = "userId=" + UserHelper.userId + "&articleId=" + articleId;
                    String result = NetDataLayer.get_Http_Post(url, data);
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.optBoolean("success")){
                        handler.sendEmptyMessage(HANDLER_CANCELCOLLECTION);
                    }else{
                        handler.sendEmptyMessage(HANDLER_ADDCOLLECTION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //播放视频
    private void initVideo() {
        mVideo.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        mVideo.setVideoPath(mPlayerPath);
        mVideo.setMediaController(new MediaController(this));
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideo.start();
                state = PLAY;
                mControl.setBackgroundColor(Color.TRANSPARENT);
                mPlayer.setVisibility(View.GONE);
            }
        });
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                state = COMPLETE;
                mControl.setBackgroundColor(0x66000000);
                mPlayer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dianZan() {
        // Sends the incremented like count as the new value, for example scanCount 7 gives
        // scan_count=8. The toast shows the server's "data" text whether or not success is true,
        // but only success triggers a reload.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //点赞+1
                try {
                    /*
                     * 赞
					 */
                    String url = "https://www.app-server.example/KuaiZhenSSM/android/article/addScanCount";
                    String data = "scan_count=" + (scanCount + 1) + "&article_id=" + articleId;
                    String result = NetDataLayer.get_Http_Post(url, data);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        handler.sendEmptyMessage(HANDLER_COLLECTION_SUCCESS);
                    }
                    toastStr = jsonObject.optString("data");
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "服务器出错";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
            }
        }).start();
    }

    //收藏/取消收藏文章
    public void addLikenum(final boolean flag, final int likeNum, final int userLikeNum) {
        // Sends the whole request as one form field holding a JSON object. On success it stores
        // userLikeNum into UserHelper.likeNum, writes it to App.sp under "likeNum", toasts a
        // message chosen by flag and reloads the article.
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

                    String url = "https://www.app-server.example/KuaiZhenSSM/android/article/addOrCancelCollectArticle";
                    // The JSON text is appended raw as the value of jsonData, without form
                    // encoding.
                    String data = "jsonData=" + jsonData.toString();
                    String result = NetDataLayer.get_Http_Post(url, data);

                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        handler.sendEmptyMessage(HANDLER_COLLECTION_SUCCESS);
                        if (flag) {
                            toastStr = "添加收藏成功";
                        } else {
                            toastStr = "取消收藏成功";
                        }
                        UserHelper.likeNum = userLikeNum;
                        App.sp.putInt("likeNum", UserHelper.likeNum);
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
     * 评论
     */

    private void showCommentDialog() {
        // The dialog is shown first and only then given its custom layout through its window,
        // because the window content is set on the dialog that is already showing. It sits at the
        // bottom at full width.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
        final EditText et_comment_content = (EditText) v.findViewById(R.id.et_comment_content);
        btn_comment_submit = (Button) v.findViewById(R.id.btn_comment_submit);
        final Dialog dialog = builder.create();
        dialog.show();

        //自定义弹框位置
        Window window = dialog.getWindow();
        window.setContentView(v);
        window.setGravity(Gravity.BOTTOM);//居底部显示
        window.setWindowAnimations(R.style.mystyle);//动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1.0f;//透明度
        window.setAttributes(lp);
        // A transparent window background lets the custom layout supply its own look; the focus
        // flag cleared next lets the EditText in this AlertDialog raise the soft keyboard.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 允许对话框弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        et_comment_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field greys the submit button and makes it unclickable, and any text
                // re-enables it. Before the first edit, the button keeps whatever state the layout
                // gives it.
                if (s.length() == 0) {
                    btn_comment_submit.setBackgroundResource(R.drawable.bg_gray_frame);
                    btn_comment_submit.setTextColor(getResources().getColor(R.color.main_color_gray));
                    btn_comment_submit.setClickable(false);
                } else {
                    btn_comment_submit.setBackgroundResource(R.drawable.btn_bg_change1);
                    btn_comment_submit.setTextColor(getResources().getColor(R.color.White));
                    btn_comment_submit.setClickable(true);
                }
            }
        });
        btn_comment_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_comment_content.getWindowToken(), 0);
                dialog.dismiss();
                // The keyboard is hidden and the dialog closed on every tap, but whitespace-only
                // text is dropped without sending; the untrimmed text is what gets posted.
                if (!et_comment_content.getText().toString().trim().equals("")) {
                    addAppArticleComment(et_comment_content.getText().toString());
                }
            }
        });
    }

    /**
     * Looks up every view that the later setup steps use, so it must run right after
     * setContentView.
     */
    private void getViewId() {
        mImage = (ImageView) findViewById(R.id.iv_titleImg);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        tv_articleTitle = (TextView) findViewById(R.id.tv_articleTitle);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_content = (WebView) findViewById(R.id.tv_content);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        tv_collection_num = (TextView) findViewById(R.id.tv_collection_num);

        lv_comment = (WrapContentListView) findViewById(R.id.lv_comment);
        ll_good = (LinearLayout) findViewById(R.id.ll_good);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
        ll_comment_content = (LinearLayout) findViewById(R.id.ll_comment_content);
        ll_hot_comment = (LinearLayout) findViewById(R.id.ll_hot_comment);

        mVideo = (VideoView) findViewById(R.id.videoView);
        mControl = (FrameLayout) findViewById(R.id.control);
        mPlayer = (ImageView) findViewById(R.id.player);
    }


    /**
     * If a view is already fullscreen, the newly offered one is ended at once through its
     * callback; otherwise the view is wrapped in a black holder on the decor view, the status bar
     * is hidden, and the callback is kept for hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The cast relies on the window's decor view being a FrameLayout, which lets the holder be
        // layered over the whole activity.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Undoes showCustomView in reverse: it restores the status bar, removes the holder, clears
     * both fields, then tells the WebView the custom view has been hidden.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        tv_content.setVisibility(View.VISIBLE);
    }

    /**
     * A black full-size container for the page's fullscreen video.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        /**
         * Consuming every touch keeps taps from passing through to the article views underneath.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void setStatusBarVisibility(boolean visible) {

        // FLAG_FULLSCREEN is the mask, so a flag of 0 clears it and shows the status bar, and the
        // flag itself sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Runs on the main thread after each successful load and copies the server values into the
     * views and counter fields. It then queues the comment-list update and loads the title image.
     */
    private void setTextView() {
        if (dataList != null) {
            tv_articleTitle.setText(dataList.optString("article_title"));
            tv_author.setText(dataList.optString("author"));
            tv_intro.setText(dataList.optString("intro"));

            String content = dataList.optString("content");
            String css = "<style type=\"text/css\"> " +
                    "img {" +
                    "width:100%;height:auto;}" +
                    "body {" +
                    "margin-right:15px;" +
                    "margin-left:15px;" +
                    "margin-top:15px;" +
                    "font-size:40px;" +
                    "word-break:break-all;" +
                    "overflow-x:hidden;" +
                    "word-wrap:break-word;" +
                    "}" +
                    "</style>";
            // The CSS forces full-width images, 15px margins, large text and word breaking, and is
            // wrapped around the server's HTML body before loading.
            String html = "<html><header>" + css + "</header>" + content + "</html>";
            // With a null base URL the content loads as about:blank, so only absolute URLs in the
            // article resolve.
            tv_content.loadDataWithBaseURL(null,
                    DataDispose.getNewContent(html), "text/html", "utf-8", null);

            scanCount = dataList.optInt("scan_count");
            isCollection = dataList.optBoolean("collection");
            // Zero or a missing value shows an empty label instead of "0"; the collection and
            // comment counts below follow the same rule.
            if (scanCount > 0) {
                tv_good_num.setText("" + scanCount);
            } else {
                tv_good_num.setText("");
            }

            likenum = dataList.optInt("likenum");
            if (likenum > 0) {
                tv_collection_num.setText("" + likenum);
            } else {
                tv_collection_num.setText("");
            }

            commentNum = dataList.optInt("comment_num");
            if (commentNum > 0) {
                tv_comment_num.setText("" + commentNum);
            } else {
                tv_comment_num.setText("");
            }
        }
        if (isCollection) {
            iv_collection.setImageResource(R.mipmap.img_collection1);
        } else {
            iv_collection.setImageResource(R.mipmap.img_collection);
        }
        // 评论内容
        commentDList = dataList.optJSONArray("commentData");
        // The comment list is updated in a separate handler message, so it applies after the text
        // fields are already set.
        handler.sendEmptyMessage(HANDLER_COMMENTDATA_SUCCESS);//请求成功

        // title_img is a path relative to the server root; when it is empty, the layout's image is
        // left unchanged. Skipping the memory cache makes each reload decode the image again.
        String titleImg = dataList.optString("title_img");
        if (!titleImg.isEmpty()) {
            Glide.with(context).load("https://www.app-server.example/KuaiZhenSSM/" + titleImg)
                    .placeholder(R.mipmap.icon_kepu_title)//加载中显示的图片
                    .error(R.mipmap.icon_my_avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(mImage);
        }
    }

    //数据
    private void loadHttpData() {
        // Fetches the full article for articleId on a new thread. It is called at start-up and
        // after every successful action, so each call replaces dataList and redraws the whole
        // screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A logged-out user is sent as userId 0; otherwise the stored id string is parsed
                // as an integer.
                int userId = 0;
                if (!UserHelper.userId.isEmpty()) {
                    userId = Integer.parseInt(UserHelper.userId);
                }
                String url = "https://www.app-server.example/KuaiZhenSSM/android/article/getArticleDetailedInfo";
                String data = "articleId=" + articleId + "&userId=" + userId;
                String result = NetDataLayer.get_Http_Post(url, data);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success needs both the success flag and a "data" object; anything else
                    // counts as a failure.
                    if (jsonObject.optBoolean("success") && jsonObject.optJSONObject("data") != null) {
                        dataList = jsonObject.optJSONObject("data");
                        handler.sendEmptyMessage(HANDLER_GETDATA_SUCCESS);//请求成功
                        handler.sendEmptyMessage(HANDLER_GET_FIRST_IMAGE);
                        // On success the loading dialog closes one second later; on failure or
                        // exception it closes at once, after the error toast.
                        handler.sendEmptyMessageDelayed(HANDLER_DIALOG_DISMISS, 1000);
                    } else {
                        //请求失败
                        toastStr = "加载失败";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                    }
                } catch (Exception e) {
                    toastStr = "服务器错误";
                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void init() {
        // Sets up context, the title bar, the comment adapter, the video overlay, the loading
        // dialog and the WebView settings; context must be set first because the adapter and
        // dialog are built with it.
        this.context = this;
        titletext.setText("科普");
        setRightViewIcon(R.mipmap.img_share48, 25, 25);
        // lv_comment
        adapter = new Comment_ListViewAdapter(context, new Comment_ListViewAdapter.SetData() {
            // When the adapter reports an action result, the whole article reloads, and with it
            // the comment list.
            @Override
            public void setSuccess(boolean isSuccess) {
                loadHttpData();
            }
        });
        lv_comment.setAdapter(adapter);
        mPlayerPath = "http://i.snssdk.com/neihan/video/playback/?video_id=8d58f72376a54c5b913a62b4c777c824&quality=480p&line=0&is_gif=0.mp4";//视频源
        // Starts with the dimmed overlay (0x66 alpha black) and the play button visible until the
        // user taps play.
        mControl.setBackgroundColor(0x66000000);
        mPlayer.setVisibility(View.VISIBLE);
        //全局变量
        loadingDialog = new KZProgressDialog(context);
        loadingDialog.setProgressText("正在加载文章...");
        loadingDialog.show();
        WebChromeClient wvcc = new WebChromeClient();
        WebSettings webSettings = tv_content.getSettings();
        // WebView设置
        // 打开js支持
        webSettings.setJavaScriptEnabled(true);
        // 设置弹出窗口在同一个窗口处理
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置此属性，可任意比例缩放。
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setBuiltInZoomControls(true);//是否支持缩放按钮
        webSettings.setSupportZoom(true);//是否支持缩放
        webSettings.setLoadWithOverviewMode(true);//是答应自适应屏幕
        // Resources are always fetched from the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        tv_content.setWebChromeClient(wvcc);
        // 显示webview缩放按钮
        webSettings.setDisplayZoomControls(true);
        // 排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A null user agent makes the WebView use its default string.
        webSettings.setUserAgentString(null);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }


    private int mCurrentDialog = 0;

    //调节字体
    private void ChangeWebViewTextSize() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = {"超大号字体", "大号字体", "普通字体", "小号字体", "超小号字体"};
        builder.setTitle("设置字体");
        //点击监听之前显示选中普通字体
        builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //设置字体
                mCurrentDialog = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebSettings webview_Dialog_settings = tv_content.getSettings();
                switch (mCurrentDialog) {
                    case 0:
                        webview_Dialog_settings.setTextSize(WebSettings.TextSize.LARGEST);
                        break;
                    case 1:
                        webview_Dialog_settings.setTextSize(WebSettings.TextSize.LARGER);
                        break;
                    case 2:
                        webview_Dialog_settings.setTextSize(WebSettings.TextSize.NORMAL);
                        break;
                    case 3:
                        webview_Dialog_settings.setTextSize(WebSettings.TextSize.SMALLER);
                        break;
                    case 4:
                        webview_Dialog_settings.setTextSize(WebSettings.TextSize.SMALLEST);
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //获取第一帧画面
    private void initImage() {
        mImage.setVisibility(View.VISIBLE);
        mVideo.setVisibility(View.GONE);
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            /**
             *根据文件路径获取缩略图
             */
            mmr.setDataSource(mPlayerPath, new HashMap());
            /**
             * 获得第一帧图片
             */
            Bitmap bitmap = mmr.getFrameAtTime();
            mImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获得上一个界面传过来的数据，为articleId
    private void getPreviousParameter() {
        // Reads the id under the "articleId" key; without extras, the static articleId keeps its
        // earlier value.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            articleId = bundle.getString("articleId");
        }
    }


    /**
     * Ties page load completion to the image resize script and sends link taps to a separate
     * screen.
     */
    private class MyWebViewClient extends WebViewClient {

        //页面加载完成执行的方法。在这里执行图片重置的方法
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The resize script needs the DOM to exist, so it runs only after the page has
            // finished loading.
            imgReset();
        }

        //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens in Activity_Web with the URL and a fixed title, and returning true
            // keeps this WebView on the article.
            Bundle bundle = new Bundle();
            bundle.putString("url",url);//传递需访问的URL
            bundle.putString("title","测试");//传递页面的标题
            IntentDispose.startActivity(context, Activity_Web.class, bundle);
            return true;
        }
    }

    /**
     * Created on the main thread with the default constructor, so it runs each message on the main
     * looper. This is why worker threads can safely ask it to update views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context, toastStr);
                    break;
                case HANDLER_GETDATA_SUCCESS:
                    setTextView();
                    break;
                case HANDLER_COMMENTDATA_SUCCESS:
                    adapter.setListData(dataList);
                    // The hot-comment header is shown only when the response contains at least one
                    // comment; a null or empty array hides it.
                    ll_hot_comment.setVisibility(commentDList != null && commentDList.length() > 0 ? View.VISIBLE : View.GONE);
                    break;
                case HANDLER_COLLECTION_SUCCESS:
                    // Every successful action is routed here, so it reloads the whole article.
                    loadHttpData();
                    break;
                case HANDLER_DIALOG_DISMISS:
                    // The dialog is closed only if it is still showing, and any exception from
                    // dismissing is swallowed.
                    try {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_ADDCOLLECTION:
                    // Makes the same counter bump as the collection button and then sends the
                    // request.
                    addLikenum(true, ++likenum, ++UserHelper.likeNum);
                    break;
                case HANDLER_CANCELCOLLECTION:
                    addLikenum(false, --likenum, --UserHelper.likeNum);
                    break;
            }
        }
    };


    /**
     * 添加评论
     *
     * @param commentContent
     */
    private void addAppArticleComment(final String commentContent) {
        // Sends the comment as query parameters on a new thread and reports through HttpUtil's
        // callback; the results go back through the handler for the UI work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The comment text is URI-encoded so spaces, ampersands and non-ASCII text can't
                // break the query, and the comment count plus one is sent as the new total.
                String url = "https://www.app-server.example/KuaiZhenSSM/android/article/addAppArticleComment?user_id="
                        + UserHelper.userId + "&article_id=" + articleId + "&comment="
                        + Uri.encode(commentContent) + "&commentNum=" + (commentNum + 1);
                HttpUtil.sendHttpRequest(url, new HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optBoolean("success")) {
                                toastStr = "评论成功！";
                                handler.sendEmptyMessage(HANDLER_COMMENT_SUCCESS);
                                handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                                // A successful comment reloads the article, which brings back the
                                // new comment and the server's comment count.
                                handler.sendEmptyMessage(HANDLER_COLLECTION_SUCCESS);
                            } else {
                                toastStr = "评论失败！";
                                handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toastStr = "服务器出错！";
                            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        toastStr = "连接出错";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    }
                });
            }
        }).start();
    }

    //请求评论
    public void loadCommentData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://www.app-server.example/KuaiZhenSSM/android/article/getCommentList";
                    String data = "articleId=" + articleId;
                    String result = NetDataLayer.get_Http_Post(url, data);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        commentDList = new JSONArray(jsonObject.optString("data"));
                        if (commentDList.length() > 0) {
                            handler.sendEmptyMessage(HANDLER_COMMENTDATA_SUCCESS);//请求成功
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only results for the share request code are forwarded; missing extras fall back to -1 for
     * both channel and status, and a null intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ShareSDKUtils.SHARE_REQUEST_CODE) {
            if(data != null) {
                int channel = data.getIntExtra("extra_show_channel", -1);
                int status = data.getIntExtra("extra_share_status", -1);
                onShareCallback(channel, status);
            }
        }
    }

    /**
     * 设置分享监听
     * @param channel     分享渠道
     * @param status      分享状态
     */
    private void onShareCallback(int channel, int status) {
        // Hands the share outcome to a new ShareCallBack on each result.
        ShareCallBack callBack = new ShareCallBack();
        callBack.onShareCallback(channel, status);
    }

    @Override
    protected void onStop() {
        // Reloading on stop resets the page, which stops any embedded media that is still playing.
        super.onStop();
        if (tv_content != null) {
            tv_content.reload();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView; it must not be used after this call.
        super.onDestroy();
        if (tv_content != null) {
            tv_content.destroy();
        }
    }
}
