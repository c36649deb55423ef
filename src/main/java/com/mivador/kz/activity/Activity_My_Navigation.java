/*
 * Profile screen with a three-page ViewPager holding the case, follow and collection fragments, in
 * that order. An optional "flag" extra picks the starting page. initFlag shows the one indicator
 * image that matches the current page. It runs once at startup and again on every page change.
 * Tapping a header row switches pages. The header reads the user's avatar and name from
 * UserHelper's static fields.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivador.kz.R;
import com.talsarex.myworklib.adapter.MainPagerAdapter;
import com.mivador.kz.fragment.myfragment.CaseFragment;
import com.mivador.kz.fragment.myfragment.CollectionFragment;
import com.mivador.kz.fragment.myfragment.FollowFragment;
import com.mivador.kz.helper.UserHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Activity_My_Navigation extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout leftView;

    private ImageView iv1, iv2, iv3;
    private LinearLayout ll_case, ll_follow, ll_collection;

    private CircleImageView iv_user_avatar;
    private TextView tv_username, tv_likeNum;
    private Button btn_login;
    private ViewPager main_viewpager;
    public ArrayList<Fragment> fragmentList = null;
    private Context context;
    /**
     * Start page index, 0 to 2; stays 0 when the intent carries no extras.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_navigation);
        getViewId();
        // Must run before initFlag and initViewPager so both see the page from the intent.
        getPreviousParameter();
        init();
        // Called by hand because the page listener is added later, so the startup setCurrentItem
        // in initViewPager does not reach it.
        initFlag(flag);
        initViewPager(flag);
        addListener();
    }

    private void initViewPager(int flag) {
        // Insertion order fixes the page indices that onClick and initFlag rely on: 0 case, 1
        // follow, 2 collection.
        fragmentList = new ArrayList<Fragment>();
        CaseFragment caseFragment = CaseFragment.getInstance();
        FollowFragment followFragment = FollowFragment.getInstance();
        CollectionFragment collectionFragment = CollectionFragment.getInstance();
        fragmentList.add(caseFragment);
        fragmentList.add(followFragment);
        fragmentList.add(collectionFragment);
        MainPagerAdapter viewPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
        main_viewpager.setAdapter(viewPagerAdapter);
        main_viewpager.setCurrentItem(flag);
    }

    private void addListener() {
        leftView.setOnClickListener(this);

        main_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls from onClick, so both keep the
                // indicators in step.
                initFlag(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        ll_case.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
    }

    private void getViewId() {

        iv_user_avatar = (CircleImageView) findViewById(R.id.iv_user_avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_likeNum = (TextView) findViewById(R.id.tv_likeNum);
        btn_login = (Button) findViewById(R.id.btn_login);
        leftView = (RelativeLayout) findViewById(R.id.leftView);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        main_viewpager = (ViewPager) findViewById(R.id.kp_main_viewpager);
        ll_case = (LinearLayout) findViewById(R.id.ll_case);
        ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
    }

    private void init() {
        context = this;
        // A non-empty userId shows the name text; otherwise the login button takes its place.
        if (!UserHelper.userId.isEmpty()) {
            tv_username.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.GONE);
            loadUserInfo();
        } else {
            tv_username.setVisibility(View.GONE);
            btn_login.setVisibility(View.VISIBLE);
            loadUserInfo();
        }
    }

    private void getPreviousParameter() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without "flag" opens the first
            // page.
            flag = bundle.getInt("flag");
        }
    }

    /**
     * Exactly one of the three indicators is visible; INVISIBLE keeps the others' space, so the
     * row does not shift. Values outside 0..2 change nothing.
     */
    private void initFlag(int flag) {
        if (flag == 0) {
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.INVISIBLE);
            iv3.setVisibility(View.INVISIBLE);
        } else if (flag == 1) {
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.VISIBLE);
            iv3.setVisibility(View.INVISIBLE);
        } else if (flag == 2) {
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.INVISIBLE);
            iv3.setVisibility(View.VISIBLE);
        }
    }

    private void loadUserInfo() {
        // Trimming means a whitespace-only URL also falls back to the bundled avatar.
        if (!UserHelper.userFace.trim().isEmpty()) {
            // The memory cache is skipped, so each visit decodes the avatar again from the disk
            // cache, which keeps the transformed result; a failed load shows the default icon.
            Glide.with(context)
                    .load(UserHelper.userFace)
                    .error(R.mipmap.icon_my_avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(iv_user_avatar);
        } else {
            iv_user_avatar.setImageResource(R.mipmap.icon_my_avatar);
        }
        tv_username.setText(UserHelper.userName);
    }

    @Override
    public void onClick(View v) {
        // The targets match the list order built in initViewPager; each switch reaches initFlag
        // through onPageSelected.
        switch (v.getId()) {
            case R.id.leftView:
                finish();
                break;
            case R.id.ll_collection:
                main_viewpager.setCurrentItem(2);
                break;

            case R.id.ll_case:
                main_viewpager.setCurrentItem(0);
                break;
            case R.id.ll_follow:
                main_viewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

}
