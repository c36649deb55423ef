/*
 * Builds a looping image banner from a JSONArray. setData makes one indicator dot per entry and
 * inflates one page per entry, or two copies of every page when there are 2 or 3 entries. It hands
 * the pages to a ViewPager adapter and starts near the middle of the int range so the pager can
 * scroll both ways. Each page change highlights the matching dot and restarts a 3-second timer.
 * When the timer fires, the handler moves one page forward and restarts the timer. The timer is
 * started only through resettime, which is called from page selection and from the handler itself.
 */
package com.mivador.kz.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.DataDispose;
import com.mivador.kz.R;
import com.mivador.kz.adapter.ScrollViewPagerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Auto-scrolling image banner with one indicator dot per item, advancing every 3 seconds until its activity finishes.
 */
public class ScrollImgView {

	LinearLayout point_group_ll;
	ArrayList<ImageView> point_img_array;
	
	public final int HANDLER_HEAD_VIEW_SCROLL = 102;

	ViewPager viewPager;
	ArrayList<View> img_content_list = null;
    /**
     * The no-argument Handler uses the Looper of the thread that builds this object. Any
     * exception, such as dataArray still being null before setData, skips resettime, so no further
     * tick is scheduled.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_HEAD_VIEW_SCROLL:
                    try {
						// With a single entry the page stays put, but the timer keeps being
						// rescheduled.
						if(dataArray.length()>1){
							viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
						}
                        resettime();
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

	Activity activity;
	View mainView;

	public ScrollImgView(Activity activity,View mainView) {
		this.activity = activity;
		this.mainView = mainView;
		
		getViewId();
		initView();
		addListener();
	}

	private void addListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position is a virtual index. With 2 entries the list holds 4 pages, and pos
				// % 2 maps pages 0,1,2,3 to dots 0,1,0,1, so both copies of an entry light the
				// same dot.
				int pos = position % img_content_list.size();
				for (int i = 0; i < point_img_array.size(); i++) {
					if (i == pos % point_img_array.size()) {
						point_img_array.get(i).setBackgroundResource(R.mipmap.dot_shape_app);
					} else {
						point_img_array.get(i).setBackgroundResource(R.mipmap.dot_shape_gray);
					}
				}
				resettime();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	private void initView() {
		point_img_array = new ArrayList<ImageView>();
		img_content_list = new ArrayList<View>();
	}

	private void getViewId() {
		viewPager = (ViewPager) mainView.findViewById(R.id.scrollimg_vp);
		point_group_ll = (LinearLayout) mainView.findViewById(R.id.point_group_ll);
	}
	
	private void resettime() {
		// Removing first keeps at most one pending tick, so repeated calls do not speed up
		// scrolling. Once the activity finishes no new tick is scheduled.
		handler.removeMessages(HANDLER_HEAD_VIEW_SCROLL);
		if (!activity.isFinishing()) {
			handler.sendEmptyMessageDelayed(HANDLER_HEAD_VIEW_SCROLL, 3000);
		}
    }
	
	
	JSONArray dataArray;
	
	// 滚动图片
	public void setData(JSONArray dataArray) {
		// Dots and pages are rebuilt on every call; both lists are cleared first, so repeated
		// calls do not pile up views.
		this.dataArray = dataArray;
		addPointsView();
		initScrollImgView();
		
		viewPager.setAdapter(new ScrollViewPagerAdapter(img_content_list));
		// 从中间位置开始，以便左右循环滚动
		if (!img_content_list.isEmpty())
			viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % img_content_list.size());
	}

	public void addPointsView() {
		point_group_ll.removeAllViews();
		point_img_array.clear();
		for (int i = 0; i < dataArray.length(); i++) {
			ImageView img = new ImageView(activity);
			// Only the first dot starts highlighted, matching the starting page chosen in setData.
			if (i == 0) {
				img.setBackgroundResource(R.mipmap.dot_shape_app);
			} else {
				img.setBackgroundResource(R.mipmap.dot_shape_gray);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DataDispose.dip2px(activity, 10), DataDispose.dip2px(activity, 10));
			params.setMargins(DataDispose.dip2px(activity, 3), DataDispose.dip2px(activity, 7), DataDispose.dip2px(activity, 3), DataDispose.dip2px(activity, 7));
			img.setLayoutParams(params);
			point_img_array.add(img);
			point_group_ll.addView(point_img_array.get(i));
			point_group_ll.setGravity(Gravity.CENTER);
		}
	}

	private void initScrollImgView() {
		img_content_list.clear();
		// 2或3张时添加两遍，保证循环滚动有足够的页面
		if (dataArray.length() == 2 || dataArray.length() == 3) {
			setScrollImgViewData();
			setScrollImgViewData();
		} else {
			setScrollImgViewData();
		}
	}
	
	
	private void setScrollImgViewData() {
		for (int i = 0; i < dataArray.length(); i++) {
			View topview = LayoutInflater.from(activity).inflate(R.layout.wenzhen_scrollimg_item, null);

			ImageView top_title_pic = (ImageView) topview.findViewById(R.id.item_img);
			TextView top_title_text = (TextView) topview.findViewById(R.id.description_tv);

			try {
				top_title_text.setText(dataArray.getJSONObject(i).getString("title"));
				// Both copies store the same entry index. If reading the title throws, the tag is
				// never set, and a click on that image ends in the catch below.
				top_title_pic.setTag(R.id.banner_index, i);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stays as the shown image if building the Glide request throws, for example when
			// "imageUrl" is missing.
			top_title_pic.setImageResource(R.mipmap.error_image_big);

			try {
				// The image URL is a fixed base plus the entry's "imageUrl". The memory cache is
				// skipped, and only the transformed result is cached on disk.
				Glide.with(activity).load("https://images.example/app/" + dataArray.getJSONObject(i).getString("imageUrl"))
						.placeholder(R.mipmap.error_image_big).error(R.mipmap.error_image_big).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(top_title_pic);
			} catch (Exception e) {
				e.printStackTrace();
			}

			img_content_list.add(topview);

			top_title_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos;
					try {
						pos = (Integer) v.getTag(R.id.banner_index);
						dataArray.optJSONObject(pos);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
}
