/*
 * Shows a swipeable full-screen set of images. The launching intent carries a JSON array whose
 * items each hold an "imageUrl", plus a start index, and each item becomes one PhotoFragment in a
 * ViewPager. onCreate prepares the window, then finds the views, builds the pages and wires the
 * listeners, in that order because init writes to the counter and pager that getViewId finds. A
 * counter text shows the current page as "n/total". startPreview is the launch helper, and it
 * stores its hide flag in a static field that onCreate reads later.
 */
package com.talsarex.myworklib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsarex.myworklib.R;
import com.talsarex.myworklib.adapter.MainPagerAdapter;
import com.talsarex.myworklib.photoview.PhotoFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：图片预览界面
 * 启动参数："imgurl" 为图片信息的 JSON 数组字符串（每项含 "imageUrl"），"position" 为初始显示的下标
 * 简化调用：startPreview(Activity context, int index, String imgurl, int drawable, boolean isHide)
 */

public class Activity_ImgPreview extends FragmentActivity implements View.OnClickListener {
    private ViewPager main_viewpager;
    /**
     * One page per parsed image item, in array order; shared with the adapter and read by the page
     * listener for the total count.
     */
    public ArrayList<Fragment> fragmentList = null;
    private TextView tv_num;
    private RelativeLayout rl_back;

    private JSONArray imgurlArray = null;
    private static int drawableId = 0;
    /**
     * Static and written only by startPreview before launching, so every launch uses the value
     * from the most recent startPreview call.
     */
    private static boolean isHide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because a window feature has to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_img_preview);

        getViewId();
        init();
        addListener();
    }

    private void addListener(){
        main_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Maps the selected index into 0..size-1 for display; with 5 pages, selecting
                // index 2 shows "3/5".
                int position = arg0%fragmentList.size();
                tv_num.setText((position+1)+"/"+fragmentList.size());
            }
        });
        rl_back.setOnClickListener(this);
    }

    private void getViewId(){
        main_viewpager = (ViewPager)findViewById(R.id.viewpager);
        tv_num = (TextView)findViewById(R.id.tv_num);
        rl_back = (RelativeLayout)findViewById(R.id.rl_back);
    }

    private void init(){
        fragmentList = new ArrayList<Fragment>();
        //显示图片
        try {
            // getExtras() and the "imgurl" string must be present. A JSONException from parsing or
            // from an item without "imageUrl" stops the loop, and the pages built before it are
            // kept.
            imgurlArray = new JSONArray(getIntent().getExtras().getString("imgurl"));
            for (int i = 0; i < imgurlArray.length(); i++) {
                JSONObject itemInfo = imgurlArray.getJSONObject(i);
                fragmentList.add(PhotoFragment.newInstance(itemInfo.getString("imageUrl")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isHide){
            tv_num.setVisibility(View.GONE);
        }
        // Sets the first label straight from the start index, e.g. position 0 with 4 images gives
        // "1/4". The page listener is added only after init, so it doesn't see the setCurrentItem
        // call below.
        tv_num.setText( (getIntent().getExtras().getInt("position")+1)+"/"+imgurlArray.length());
        MainPagerAdapter viewPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),fragmentList);
        main_viewpager.setAdapter(viewPagerAdapter);
        // Called after setAdapter so the pager has pages to jump to.
        main_viewpager.setCurrentItem(getIntent().getExtras().getInt("position"));
    }


    /**********************************外部简化调用**************************************************/

    /**
     * 预览图
     */
    public static void startPreview(Activity context, int index , String imgurl , int drawableId, boolean isHide){
        // imgurl must be the JSON array string that init parses; index is the page shown first.
        Intent intent = new Intent(context, Activity_ImgPreview.class);
        intent.putExtra("position", index);
        intent.putExtra("imgurl", imgurl);
        Activity_ImgPreview.drawableId = drawableId;
        Activity_ImgPreview.isHide = isHide;
        context.startActivity(intent);
    }

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try{
            // setStatusBarColor exists only from API 21 and needs
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect; older versions keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorResId));
            }
        }catch (Exception e){
            // Any failure, such as a missing color resource, is only logged so onCreate continues.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back area is registered with this listener, and tapping it closes the preview.
        if (id == R.id.rl_back) {
            finish();
        }
    }
}
