/*
 * Robolectric tests of the launch path and the main screen. They cover the loading activity
 * getting main data from the server or from a cache, the retry dialog after a server failure, tab
 * switching, the offline banner, the update dialog, exit on a second back press and a popup menu.
 * Most tests go through startApp from AppTestBase and then act on Activity_Main. server.failing
 * and server.db change what the test server answers, and freshStatics runs between two starts
 * within one test.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivador.kz.activity.Activity_CM_CaseSymptoms;
import com.mivador.kz.activity.Activity_Loading;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.fragment.WenZhenFragment;
import com.mivador.kz.view.ScrollImgView;
import com.talsarex.myworklib.view.NoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Jobs A1 (start) and A2 (main screen). */
public class StartTest extends AppTestBase {

	@Test
	public void startLoadsMainDataAndOpensMainScreen() {
		Activity_Main main = startApp();
		// App.mainUIDataJO holds the loaded main data; its doctor array shows that the load
		// reached the app.
		assertNotNull(App.mainUIDataJO.optJSONArray("doctor"));
		assertTrue(texts(main.getWindow().getDecorView()).contains("小郎中"));
	}

	@Test
	public void laterStartGetsInFromTheCacheAndBackDuringTheSplashOpensNothing() throws Exception {
		startApp();
		// After a first start that succeeds, freshStatics runs and the server is made to fail, so
		// the second start can only get in through what the first one cached.
		freshStatics();
		server.failing = true;
		assertNotNull(startApp());
		assertNotNull(App.mainUIDataJO.optJSONArray("doctor"));

		freshStatics();
		// setup() takes the splash through create, start and resume; pressing back and then
		// destroying it must cancel its move to the main screen.
		ActivityController<Activity_Loading> splash = Robolectric.buildActivity(Activity_Loading.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Advances the main looper by four seconds, so any delayed start would already have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void serverFailureOffersRetryThatThenGetsIn() {
		server.failing = true;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		final Activity_Loading loading = Robolectric.buildActivity(Activity_Loading.class).setup().get();
		// The failure dialog offers retry as its positive button and close as its other button.
		until("the failure dialog", () -> dialogText().contains("连接服务器失败，请重试！"));
		assertTrue(dialogText().contains("重试") && dialogText().contains("关闭"));

		// The server recovers before retry is pressed, so the repeated request succeeds and the
		// splash finishes after starting the main screen.
		server.failing = false;
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// isFinishing is polled because the retry completes asynchronously; the started intent is
		// checked only afterwards.
		until("the main screen", loading::isFinishing);
		assertEquals(Activity_Main.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchPagesAndTitles() {
		Activity_Main main = startApp();
		NoScrollViewPager pager = main.findViewById(R.id.main_viewpager);
		TextView title = main.findViewById(R.id.tv_title);
		((RadioButton) main.findViewById(R.id.rb_shangcheng)).performClick();
		// The pages are ordered home 0, shop 1, science 2 and my 3, and the my page hides the
		// title bar instead of setting a title.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("商城", title.getText().toString());
		((RadioButton) main.findViewById(R.id.rb_kepu)).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("科普", title.getText().toString());
		((RadioButton) main.findViewById(R.id.rb_my)).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.rl_main_title).getVisibility());
		((RadioButton) main.findViewById(R.id.rb_home)).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("小郎中", title.getText().toString());
	}

	@Test
	public void offlineBannerFollowsConnectivity() {
		Activity_Main main = startApp();
		View banner = main.findViewById(R.id.netlayout1);
		assertEquals(View.GONE, banner.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network stands for being offline; the broadcast makes the screen read the
		// connectivity state again.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until("the offline banner", () -> banner.getVisibility() == View.VISIBLE);
		// A connected Wi-Fi network info is set to bring the screen back online.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until("the banner to hide", () -> banner.getVisibility() == View.GONE);
	}

	@Test
	public void newerServerVersionShowsUpdateDialog() throws Exception {
		// With a versionCode of 2 in the server's apkInfo, startApp must leave an update dialog
		// showing; only its presence is checked, not its text.
		server.db.getJSONObject("apkInfo").put("versionCode", 2);
		startApp();
		assertTrue(dialogText().length() > 0);
	}

	@Test
	public void backTwiceExits() throws Exception {
		Activity_Main main = startApp();
		// The first back press only shows a warning toast and keeps the activity open.
		main.onBackPressed();
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		// Reads the non-public scrollImgView field by reflection to reach the home banner's
		// handler.
		Field f = WenZhenFragment.class.getDeclaredField("scrollImgView");
		f.setAccessible(true);
		ScrollImgView banner = (ScrollImgView) f.get(WenZhenFragment.instance);
		// While the activity is alive, the banner has an auto-scroll message pending.
		assertTrue(banner.handler.hasMessages(banner.HANDLER_HEAD_VIEW_SCROLL));
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// After four seconds of looper time following the finish, no scroll message may remain, so
		// the banner has stopped rescheduling itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(banner.handler.hasMessages(banner.HANDLER_HEAD_VIEW_SCROLL));
	}

	@Test
	public void popupHomeItemClosesThePopupAndOpensTheMainScreen() {
		startApp();
		Bundle b = new Bundle();
		b.putString("virusClass", "感冒");
		b.putString("virusClassId", "1");
		// The symptoms screen is started with a virus class name and id in its extras.
		Activity_CM_CaseSymptoms symptoms = Robolectric.buildActivity(Activity_CM_CaseSymptoms.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_CM_CaseSymptoms.class).putExtras(b)).setup().get();
		symptoms.findViewById(R.id.rightView).performClick();
		// The popup is read from the shadow application, and clicking its home item must both
		// dismiss it and start Activity_Main.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.rl_home).performClick();
		assertFalse(popup.isShowing());
		assertEquals(Activity_Main.class.getName(),
				shadowOf(symptoms).getNextStartedActivity().getComponent().getClassName());
	}
}
