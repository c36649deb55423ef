/*
 * Order list screen with five ViewPager pages, each a MyOrderFragment built from its own status
 * code string. Five icons sit above the pager; changeIconAndTextColor shows the "on" drawable for
 * the selected index and the "off" drawable for the rest. Swipes reach it through the page
 * listener, and the five buttons call it directly and switch pages. onCreate finds the views,
 * loads the drawables, builds the pager and then adds listeners.
 */
package com.mivador.kz.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mivador.kz.R;
import com.talsarex.myworklib.adapter.MainPagerAdapter;
import com.mivador.kz.fragment.myfragment.MyOrderFragment;

import java.util.ArrayList;

public class Activity_My_Order extends Activity_Base implements View.OnClickListener {
    private Context context;
    private ViewPager main_viewpager;
    /**
     * Index-aligned with the pager pages and with img_on and img_off; every loop assumes exactly
     * five entries.
     */
    private ImageView[] mRadioButton_icon;
    public ArrayList<Fragment> fragmentList = null;

    /**
     * One drawable per index for the selected and unselected states; as loaded, every slot holds
     * the same two resources.
     */
    Drawable[] img_on;
    Drawable[] img_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        getViewId();
        // Fills the drawable arrays, which must exist before changeIconAndTextColor runs on any
        // click or swipe.
        myInitialize();
        init();
        addListener();
    }

    private void myInitialize() {
        img_on = new Drawable[5];
        img_off = new Drawable[5];
        Resources res = getResources();
        img_on[0] = res.getDrawable(R.mipmap.kepu_icon1);
        img_on[1] = res.getDrawable(R.mipmap.kepu_icon1);
        img_on[2] = res.getDrawable(R.mipmap.kepu_icon1);
        img_on[3] = res.getDrawable(R.mipmap.kepu_icon1);
        img_on[4] = res.getDrawable(R.mipmap.kepu_icon1);

        img_off[0] = res.getDrawable(R.mipmap.kepu_icon2);
        img_off[1] = res.getDrawable(R.mipmap.kepu_icon2);
        img_off[2] = res.getDrawable(R.mipmap.kepu_icon2);
        img_off[3] = res.getDrawable(R.mipmap.kepu_icon2);
        img_off[4] = res.getDrawable(R.mipmap.kepu_icon2);
    }

    private void getViewId() {
        mRadioButton_icon = new ImageView[5];
        mRadioButton_icon[0] = (ImageView) findViewById(R.id.iv_imag0);
        mRadioButton_icon[1] = (ImageView) findViewById(R.id.iv_imag1);
        mRadioButton_icon[2] = (ImageView) findViewById(R.id.iv_imag2);
        mRadioButton_icon[3] = (ImageView) findViewById(R.id.iv_imag3);
        mRadioButton_icon[4] = (ImageView) findViewById(R.id.iv_imag4);
        main_viewpager = (ViewPager) findViewById(R.id.kp_main_viewpager);
    }

    private void init() {
        context = this;
        titletext.setText("我的订单");
        fragmentList = new ArrayList<Fragment>();
        // The code string passed to getInstance is not the page index: from page 2 on they differ,
        // so page 2 gets "3" and page 4 gets "5".
        MyOrderFragment allOrderFragment = MyOrderFragment.
                getInstance("0");
        MyOrderFragment paymentFragment = MyOrderFragment.
                getInstance("1");
        MyOrderFragment deliverFragment = MyOrderFragment.
                getInstance("3");
        MyOrderFragment receiptFragment = MyOrderFragment.
                getInstance("4");

        MyOrderFragment evaluateFragment = MyOrderFragment.
                getInstance("5");

        fragmentList.add(allOrderFragment);
        fragmentList.add(paymentFragment);
        fragmentList.add(deliverFragment);
        fragmentList.add(receiptFragment);

        fragmentList.add(evaluateFragment);
        MainPagerAdapter viewPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
        // No start page is set, so the pager opens on page 0 and the icons keep their layout
        // images until the first change.
        main_viewpager.setAdapter(viewPagerAdapter);
    }

    private void addListener() {
        findViewById(R.id.radio_button0).setOnClickListener(this);
        findViewById(R.id.radio_button1).setOnClickListener(this);
        findViewById(R.id.radio_button2).setOnClickListener(this);
        findViewById(R.id.radio_button3).setOnClickListener(this);
        findViewById(R.id.radio_button4).setOnClickListener(this);

        main_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls that change the page.
                changeIconAndTextColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Loops over all five icons, setting the selected one on and the rest off; with id 2, icon 2
     * gets img_on[2] and the other four get their off drawables. An id outside 0..4 turns them all
     * off.
     */
    public void changeIconAndTextColor(int id) {
        for (int i = 0; i < 5; i++) {
            if (i == id) {
                mRadioButton_icon[i].setImageDrawable(img_on[i]);
            } else {
                mRadioButton_icon[i].setImageDrawable(img_off[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_button0:
                // The direct call covers a tap on the page already shown, where setCurrentItem
                // triggers no onPageSelected.
                changeIconAndTextColor(0);
                main_viewpager.setCurrentItem(0);
                break;
            case R.id.radio_button1:
                main_viewpager.setCurrentItem(1);
                break;
            case R.id.radio_button2:
                changeIconAndTextColor(2);
                main_viewpager.setCurrentItem(2);
                break;
            case R.id.radio_button3:
                changeIconAndTextColor(3);
                main_viewpager.setCurrentItem(3);
                break;
            case R.id.radio_button4:
                changeIconAndTextColor(4);
                main_viewpager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

}
