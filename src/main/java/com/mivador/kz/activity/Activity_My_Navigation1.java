/*
 * Collapsing-toolbar profile screen with the same three-page ViewPager of case, follow and
 * collection fragments. An optional "flag" extra picks the starting page. initFlag moves the
 * indicator image and sets the toolbar title to the tab's name, at startup and on each page
 * change. The header shows avatar, name, sex icon and follow and like counts from UserHelper's
 * static fields. onCreate reads the extra before init, because init uses it for the indicator and
 * the pager.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Activity_My_Navigation1 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Package-private view fields, assigned in getViewId before any other setup.
     */
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    CoordinatorLayout activityRecyclerDetail;
    ViewPager viewpager;

    private ImageView iv1, iv2, iv3;
    private LinearLayout ll_case, ll_follow, ll_collection;

    private CircleImageView iv_edit_face;
    private TextView tv_edit_username, tv_followNum, tv_likeNum;
    private ImageView iv_user_sex;

    private Context context;
    public ArrayList<Fragment> fragmentList = null;
    /**
     * Start page index, 0 to 2; stays 0 unless the intent's "flag" extra sets it.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_navigation1);
        getViewId();
        // Must precede init, which passes flag to initFlag and initViewPager.
        getPreviousParameter();
        init();
        addListener();
    }

    private void addListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the toolbar's navigation icon act like the system back key.
                onBackPressed();
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls from onClick, so the indicator and
                // the title follow both.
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

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        activityRecyclerDetail = (CoordinatorLayout) findViewById(R.id.activity_recycler_detail);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        ll_case = (LinearLayout) findViewById(R.id.ll_case);
        ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);

        iv_edit_face = (CircleImageView) findViewById(R.id.iv_edit_face);
        tv_edit_username = (TextView) findViewById(R.id.tv_edit_username);
        tv_followNum = (TextView) findViewById(R.id.tv_followNum);
        tv_likeNum = (TextView) findViewById(R.id.tv_likeNum);
        iv_user_sex = (ImageView) findViewById(R.id.iv_user_sex);
    }

    private void init() {
        context = this;
        // The toolbar must be the support action bar before the up arrow can be enabled on it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs before the page listener exists, so the initial indicator and title have to be set
        // by hand.
        initFlag(flag);
        initViewPager(flag);
        loadUserInfo();
    }

    private void loadUserInfo() {
        if (!UserHelper.userFace.trim().isEmpty()) {
            Glide.with(context)
                    .load(UserHelper.userFace)
                    .error(R.mipmap.icon_my_avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(iv_edit_face);
        } else {
            iv_edit_face.setImageResource(R.mipmap.icon_my_avatar);
        }
        // An empty name leaves whatever text the layout supplies.
        if (!UserHelper.userName.isEmpty()) {
            tv_edit_username.setText(UserHelper.userName);
        }

        // The string "0" selects the sex_man icon; any other value, including an unset one,
        // selects sex_women.
        if (UserHelper.userSex.equals("0")) {
            iv_user_sex.setImageResource(R.mipmap.sex_man);
        } else {
            iv_user_sex.setImageResource(R.mipmap.sex_women);
        }
        // A zero count shows blank instead of "0"; for example, followNum 12 is shown as "12".
        if (UserHelper.followNum != 0) {
            tv_followNum.setText(UserHelper.followNum + "");
        } else {
            tv_followNum.setText("");
        }
        if (UserHelper.likeNum != 0) {
            tv_likeNum.setText(UserHelper.likeNum + "");
        } else {
            tv_likeNum.setText("");
        }

    }

    private void initViewPager(int flag) {
        fragmentList = new ArrayList<Fragment>();
        CaseFragment caseFragment = CaseFragment.getInstance();
        FollowFragment followFragment = FollowFragment.getInstance();
        CollectionFragment collectionFragment = CollectionFragment.getInstance();
        fragmentList.add(caseFragment);
        fragmentList.add(followFragment);
        fragmentList.add(collectionFragment);
        MainPagerAdapter viewPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewpager.setAdapter(viewPagerAdapter);
        // setCurrentItem is called before addListener, so it does not reach onPageSelected.
        viewpager.setCurrentItem(flag);
    }

    private void initFlag(int flag) {
        if (flag == 0) {
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.INVISIBLE);
            iv3.setVisibility(View.INVISIBLE);
            // The title is set with the indicator, so the collapsed toolbar names the visible
            // page.
            collapsingToolbar.setTitle("病例");
        } else if (flag == 1) {
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.VISIBLE);
            iv3.setVisibility(View.INVISIBLE);
            collapsingToolbar.setTitle("关注");
        } else if (flag == 2) {
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.INVISIBLE);
            iv3.setVisibility(View.VISIBLE);
            collapsingToolbar.setTitle("收藏");
        }
    }

    private void getPreviousParameter() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("flag");
        }
    }

    @Override
    public void onClick(View v) {
        // Page indices match the fragment order set in initViewPager: 0 case, 1 follow, 2
        // collection.
        switch (v.getId()) {
            case R.id.leftView:
                finish();
                break;
            case R.id.ll_collection:
                viewpager.setCurrentItem(2);
                break;

            case R.id.ll_case:
                viewpager.setCurrentItem(0);
                break;
            case R.id.ll_follow:
                viewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }


}
