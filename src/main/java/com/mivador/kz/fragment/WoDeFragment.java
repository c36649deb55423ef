/*
 * Shows the account tab: the avatar, the user name and the follow and like counts, all read from
 * static UserHelper fields, plus rows that open other screens. onCreateView inflates the layout,
 * onActivityCreated looks up the views and attaches listeners, and onResume calls init on every
 * return to the tab so that the display follows login changes made elsewhere. onClick dispatches
 * on the tapped view's id. Most rows need a non-empty UserHelper.userId and open Activity_Login
 * otherwise. Share results come back through onActivityResult and go to a ShareCallBack.
 */
package com.mivador.kz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.IntentDispose;
import com.talsarex.share.library.util.ShareSDKUtils;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.ShareCallBack;
import com.mivador.kz.activity.Activity_About_We;
import com.mivador.kz.activity.Activity_Login;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.activity.Activity_MyReservation;
import com.mivador.kz.activity.Activity_My_Navigation1;
import com.mivador.kz.activity.Activity_My_Order;
import com.mivador.kz.activity.Activity_Setting;
import com.mivador.kz.activity.Activity_Shopping_Cart;
import com.mivador.kz.activity.Activity_UserInfo;
import com.mivador.kz.fragment.myfragment.Fragment_Skin_Peeler;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.utils.ApkVersionUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WoDeFragment extends Fragment implements View.OnClickListener {
	private Context context;
	// 下拉刷新控件
	private SwipeRefreshLayout mSwipeRefresh;
	// 所属View
	private View mView;
	// 头像
	private CircleImageView iv_user_avatar;
	// 用户名
	private TextView tv_username;
	// 关注数
	private TextView tv_followNum;
	// 收藏数
	private TextView tv_likeNum;
	// 个人资料RelativeLayout
	private RelativeLayout rl_personal_data;
	private RelativeLayout leftView;
	// 设置
	private RelativeLayout rl_setting;
	// 案例
	private LinearLayout ll_case;
	// 关注
	private LinearLayout ll_follow;
	// 收藏
	private LinearLayout ll_collection;
	// 登录
	private Button btn_login;
	// 购物车
	private RelativeLayout rl_shopping_cart;
	// 我的订单
	private RelativeLayout rl_my_order;
	// 我的预约
	private RelativeLayout rl_my_reservation;
	// 关于我们
	private RelativeLayout rl_about;
	// 版本升级
	private RelativeLayout rl_version_update;
	// 推荐给好友
	private RelativeLayout rl_recommend;
	// Apk信息
	private JSONObject apkJo = null;
	/**
	 * Stays 1 until init finds an "apkInfo" object; if that object lacks "versionCode", optInt
	 * gives 0.
	 */
	private int versionCode = 1;
	/**
	 * Shared static instance that getInstance hands out; replaceFragment hides this instance, not
	 * necessarily the one on screen.
	 */
	public static WoDeFragment instance;

	/**
	 * Lazily creates the instance on the first call and returns that same object on every later
	 * call.
	 */
	public static WoDeFragment getInstance() {
		if (instance == null) {
			instance = new WoDeFragment();
		}
		return instance;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onActivityCreated in the fragment lifecycle, so the views and context that
		// init uses are already set.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied to the root;
		// the view is kept for the findViewById calls in getViewId.
		mView = inflater.inflate(R.layout.fragment_wo_de, null);
		return mView;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored for the Glide, IntentDispose and ApkVersionUtils calls, which all run after this
		// point.
		context = getActivity();
		// Must precede addListener, which dereferences every field that getViewId assigns.
		getViewId();
		addListener();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// A non-empty userId means logged in: the name shows and the login button hides, or the
		// reverse. Both branches then refresh the avatar and counts.
		if (!UserHelper.userId.isEmpty()) {
			tv_username.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.GONE);
			loadUserInfo();
		} else {
			tv_username.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
			loadUserInfo();
		}
		// 设置下拉刷新颜色
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		// Sets where the refresh spinner ends, using a 24dp value converted by DataDispose.dip2px
		// for this device.
		mSwipeRefresh.setProgressViewOffset(false, 0,
				DataDispose.dip2px(context, 24));
		// optJSONObject returns null if the key is absent or not an object. The empty fallback
		// then leaves versionCode at its previous value.
		apkJo = App.mainUIDataJO.optJSONObject("apkInfo");
		if (apkJo == null) {
			apkJo = new JSONObject();
		} else {
			versionCode = apkJo.optInt("versionCode");
		}
	}

	// 加载用户信息
	private void loadUserInfo() {

		// The trim makes a blank avatar URL fall back to the bundled icon instead of starting a
		// Glide load.
		if (!UserHelper.userFace.trim().isEmpty()) {
			// 加载头像
			Glide.with(context).load(UserHelper.userFace)
					.error(R.mipmap.icon_my_avatar) // 加载失败时显示
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(iv_user_avatar);
		} else {
			// 加载头像
			iv_user_avatar.setImageResource(R.mipmap.icon_my_avatar);
		}
		// 显示用户名
		tv_username.setText(UserHelper.userName);
		// 显示关注数
		if (UserHelper.followNum != 0) {
			// Zero shows as empty text rather than "0". For example, followNum 3 gives "3" and
			// followNum 0 gives "".
			tv_followNum.setText(UserHelper.followNum + "");
		} else {
			tv_followNum.setText("");
		}
		// 显示收藏数
		if (UserHelper.likeNum != 0) {
			// Same rule as the follow count: a likeNum of 0 leaves the view blank.
			tv_likeNum.setText(UserHelper.likeNum + "");
		} else {
			tv_likeNum.setText("");
		}
	}

	private void addListener() {
		iv_user_avatar.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		ll_case.setOnClickListener(this);
		ll_follow.setOnClickListener(this);
		ll_collection.setOnClickListener(this);
		// 刷新界面
		mSwipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Re-applies the static UserHelper values synchronously, so the spinner is
						// stopped right away. Only the avatar image loads asynchronously through
						// Glide.
						loadUserInfo();
						mSwipeRefresh.setRefreshing(false);
					}
				});
		rl_personal_data.setOnClickListener(this);
		leftView.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_shopping_cart.setOnClickListener(this);
		rl_my_order.setOnClickListener(this);
		rl_my_reservation.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_version_update.setOnClickListener(this);
		rl_recommend.setOnClickListener(this);
        // 消息列表
        mView.findViewById(R.id.rl_message_list).setOnClickListener(this);
	}

	private void getViewId() {
		mSwipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.my_swiperefresh);
		iv_user_avatar = (CircleImageView) mView
				.findViewById(R.id.iv_user_avatar);
		tv_username = (TextView) mView.findViewById(R.id.tv_username);
		tv_followNum = (TextView) mView.findViewById(R.id.tv_followNum);
		tv_likeNum = (TextView) mView.findViewById(R.id.tv_likeNum);
		rl_personal_data = (RelativeLayout) mView
				.findViewById(R.id.rl_personal_data);
		leftView = (RelativeLayout) mView.findViewById(R.id.leftView);
		rl_setting = (RelativeLayout) mView.findViewById(R.id.rl_setting);
		ll_case = (LinearLayout) mView.findViewById(R.id.ll_case);
		ll_follow = (LinearLayout) mView.findViewById(R.id.ll_follow);
		ll_collection = (LinearLayout) mView.findViewById(R.id.ll_collection);
		btn_login = (Button) mView.findViewById(R.id.btn_login);
		rl_shopping_cart = (RelativeLayout) mView
				.findViewById(R.id.rl_shopping_cart);
		rl_my_order = (RelativeLayout) mView.findViewById(R.id.rl_my_order);
		rl_my_reservation = (RelativeLayout) mView.findViewById(R.id.rl_my_reservation);
		rl_about = (RelativeLayout) mView.findViewById(R.id.rl_about);
		rl_version_update = (RelativeLayout) mView
				.findViewById(R.id.rl_version_update);
		rl_recommend = (RelativeLayout) mView
				.findViewById(R.id.rl_recommend);

	}

	@Override
	public void onClick(View v) {
		// Each case either opens a screen directly or first checks userId and sends a logged-out
		// user to Activity_Login.
		switch (v.getId()) {
		case R.id.leftView:
			// Switches the main pager to page 1 and hides the group in Activity_Main through their
			// static fields. No login is needed.
			MySkinManager.main_viewpager.setCurrentItem(1);
			Activity_Main.group.setVisibility(View.GONE);
			break;
		case R.id.ll_collection:
			if (!UserHelper.userId.isEmpty()) {
				// 我的收藏
				startActivity_My_Navigation(2);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
		case R.id.iv_user_avatar:
			if (!UserHelper.userId.isEmpty()) {
				IntentDispose.startActivity(context, Activity_UserInfo.class,
						null);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
		case R.id.btn_login:
			// Always opens login, even when a user is already logged in.
			IntentDispose.startActivity(context, Activity_Login.class, null);
			break;
		case R.id.ll_case:
			if (!UserHelper.userId.isEmpty()) {
                // 我的案例
				startActivity_My_Navigation(0);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
		case R.id.ll_follow:
			if (!UserHelper.userId.isEmpty()) {
                // 我的关注
				startActivity_My_Navigation(1);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
		case R.id.rl_setting:
			if (!UserHelper.userId.isEmpty()) {
				IntentDispose.startActivity(context,
						Activity_Setting.class,
						null);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
		case R.id.rl_shopping_cart:
			if (!UserHelper.userId.isEmpty()) {
                // 购物车界面
				IntentDispose.startActivity(context,
						Activity_Shopping_Cart.class);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
            // 消息
            case R.id.rl_message_list:
                if (!UserHelper.userId.isEmpty()) {
                    // 启动消息列表界面
                    if (RongIM.getInstance() != null) {
                        Map<String, Boolean> map = new HashMap<String, Boolean>();
                        map.put(Conversation.ConversationType.PRIVATE.getName(), false);
                        RongIM.getInstance().startConversationList(getActivity());
                    }
                } else {
                    IntentDispose.startActivity(context, Activity_Login.class);
                }
                break;
		case R.id.rl_my_order:
			if (!UserHelper.userId.isEmpty()) {
				IntentDispose.startActivity(context, Activity_My_Order.class);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
		case R.id.rl_my_reservation:
			if (!UserHelper.userId.isEmpty()) {
				IntentDispose.startActivity(context, Activity_MyReservation.class);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
		case R.id.rl_personal_data:
			if (!UserHelper.userId.isEmpty()) {
				IntentDispose.startActivity(context, Activity_UserInfo.class,null);
			} else {
				IntentDispose.startActivity(context, Activity_Login.class);
			}
			break;
		case R.id.rl_about:
			// About and version update are the rows that open without a login check.
			IntentDispose.startActivity(context, Activity_About_We.class);
			break;
		case R.id.rl_version_update:
			// 版本升级
			ApkVersionUtils.checkVersion(versionCode, context);
			break;
		case R.id.rl_recommend:
			// 推荐给好友
			ShareSDKUtils.showShareDialog(getActivity(),
					"小郎中APP分享",
					"我正在使用小郎中客户端，你也来使用一下吧。",
					"http://zhushou.360.cn/detail/index/soft_id/3986566",
					"https://www.app.example/KuaiZhenSSM/images/app_info1/1801.logo.png");
			break;
		default:
			break;
		}
	}

	Fragment_Skin_Peeler skin_peeler;

	/**
	 * Builds the transaction in the static MyFragmentManager.transaction field. It hides the
	 * singleton, adds the given fragment to first_frament_manager and pushes the change on the
	 * back stack, so Back removes the added fragment and shows this one again.
	 */
	private void replaceFragment(Fragment fragment) {
		MyFragmentManager.transaction = MyFragmentManager.fragmentManager
				.beginTransaction();
		MyFragmentManager.transaction.hide(instance);
		MyFragmentManager.transaction.add(R.id.first_frament_manager,
				fragment);
		MyFragmentManager.transaction.addToBackStack(null);
		MyFragmentManager.transaction.commit();
	}

	// 打开我的快针导航
	private void startActivity_My_Navigation(int flag) {
		// The flag selects what Activity_My_Navigation1 shows: 0 for cases, 1 for follows and 2
		// for collections, matching the ll_case, ll_follow and ll_collection clicks.
		Bundle bundle = new Bundle();
		bundle.putInt("flag", flag);
		IntentDispose.startActivity(context, Activity_My_Navigation1.class,
				bundle);
	}

	// 接收分享标记，回调
	private void onShareCallback(int showChannel, int shareStatus) {
		// A new ShareCallBack is created for each result and receives the channel and status
		// unchanged.
		ShareCallBack scb = new ShareCallBack();
		scb.onShareCallback(showChannel, shareStatus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other request codes, or with no Intent, are ignored. Missing extras arrive
		// as -1.
		if (requestCode == ShareSDKUtils.SHARE_REQUEST_CODE && data != null) {
			int showChannel = data.getIntExtra("extra_show_channel", -1);
			int shareStatus = data.getIntExtra("extra_share_status", -1);
			onShareCallback(showChannel, shareStatus);
		}
	}

}
