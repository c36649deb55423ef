/*
 * Covers the consult tab of the main screen and the doctor screens it opens. These are the banner
 * indicators and doctor rows, the profile with follow, consult and share, and the doctor info
 * screen with its avatar preview. Clicks are checked through the intents they start, read in
 * launch order with started. Actions that need an account first lead to the login screen and take
 * effect after login. Other tests strip the banner or the doctor list from the main data, close
 * doctor screens before their answer comes, or make the server fail.
 */
package com.mivador.kz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivador.kz.activity.Activity_Artificial_Interrogation;
import com.mivador.kz.activity.Activity_DoctorInformation;
import com.mivador.kz.activity.Activity_DoctorInformation1;
import com.mivador.kz.activity.Activity_Intelligence_WenZhen;
import com.mivador.kz.activity.Activity_Login;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.activity.Activity_Medicine;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import io.rong.imkit.RongIM;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A4 (consult tab), A5 (doctor profile), A6 (doctor info), A7 (doctor list screen). */
public class ConsultTest extends AppTestBase {

	/** The started activity's class, checked, and its intent. */
	private static Intent started(Activity from, Class<?> cls) {
		// Each call consumes the next started intent, so calls must follow their clicks one for
		// one and in order.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static ListView doctors(Activity_Main main) {
		// Three doctor rows must be laid out before any row or avatar inside them can be clicked.
		until("the doctor rows", () -> ((ListView) main.findViewById(R.id.lv_case_symptoms)).getChildCount() == 3);
		return main.findViewById(R.id.lv_case_symptoms);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void consultTabShowsBannerAndDoctorsAndOpensItsScreens() {
		Activity_Main main = startApp();
		ListView list = doctors(main);
		String shown = texts(main.getWindow().getDecorView());
		assertTrue(shown.contains("名医在线问诊") && shown.contains("王明") && shown.contains("中医内科 主任医师"));
		// One page indicator per banner item: three with the seed data, none when the banner list
		// is empty.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.point_group_ll)).getChildCount());

		// Row 1 opens the profile with DoctorId 2, while the avatar of row 0 opens the info screen
		// with DoctorId 1, so a row and its avatar lead to different screens.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("2", started(main, Activity_DoctorInformation1.class).getStringExtra("DoctorId"));
		list.getChildAt(0).findViewById(R.id.user_avatar).performClick();
		assertEquals("1", started(main, Activity_DoctorInformation.class).getStringExtra("DoctorId"));
		main.findViewById(R.id.ll_artificial_wenzhen).performClick();
		started(main, Activity_Artificial_Interrogation.class);
		main.findViewById(R.id.rl_more).performClick();
		started(main, Activity_Artificial_Interrogation.class);
		main.findViewById(R.id.ll_intelligence_wenzhen).performClick();
		started(main, Activity_Intelligence_WenZhen.class);
		main.findViewById(R.id.rl_search).performClick();
		// The search bar opens the medicine screen with a deptID of 0.
		assertEquals(0, started(main, Activity_Medicine.class).getIntExtra("deptID", -1));
	}

	@Test
	public void emptyBannerStillShowsTheConsultTab() throws Exception {
		server.db.put("banners", new JSONArray());
		Activity_Main main = startApp();
		doctors(main);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.point_group_ll)).getChildCount());
	}

	@Test
	public void mainDataWithoutDoctorsStillShowsTheConsultTab() throws Exception {
		// Fetches the main data through NetDataLayer, removes its doctor key and stores the rest
		// in App.mainUIDataJO before the app starts, so the tab must show the banner with no
		// doctor rows.
		JSONObject data = new JSONObject(NetDataLayer.get_Http_Post("https://server.example/KuaiZhenSSM/android/index/list", ""));
		App.mainUIDataJO = data.getJSONObject("data");
		App.mainUIDataJO.remove("doctor");
		Activity_Main main = startApp();
		until("the banner", () -> ((ViewGroup) main.findViewById(R.id.point_group_ll)).getChildCount() == 3);
		assertEquals(0, ((ListView) main.findViewById(R.id.lv_case_symptoms)).getChildCount());
	}

	@Test
	public void doctorScreensClosedBeforeTheirAnswerOrWithABrokenAnswer() throws Exception {
		Intent i = new Intent().putExtra("DoctorId", "1");
		for (Class<? extends Activity> cls : Arrays.asList(Activity_DoctorInformation1.class, Activity_DoctorInformation.class)) {
			ActivityController<? extends Activity> c;
			// Each screen is created and destroyed while the server's monitor is held, so its
			// answer can only arrive after the screen is gone.
			synchronized (server) {
				// the server answers once the screen is gone
				c = Robolectric.buildActivity(cls, i.setClassName("com.mivador.kz", cls.getName())).setup();
				c.get().onBackPressed();
				c.pause().stop().destroy();
			}
			// Waits a fixed 2 s for that late answer to be handled by the destroyed screen.
			final long end = System.currentTimeMillis() + 2000;
			until("the late answer", () -> System.currentTimeMillis() > end);
		}
		server.failing = true;
		for (Class<? extends Activity> cls : Arrays.asList(Activity_DoctorInformation1.class, Activity_DoctorInformation.class)) {
			// Clearing the toasts first keeps the previous screen's error toast from satisfying
			// this screen's wait.
			ShadowToast.reset();
			Robolectric.buildActivity(cls, i.setClassName("com.mivador.kz", cls.getName())).setup();
			until("the error toast", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void doctorListScreenOpensTheProfile() {
		Activity_Main main = startApp();
		doctors(main);
		main.findViewById(R.id.ll_artificial_wenzhen).performClick();
		Activity_Artificial_Interrogation doctors = next(main);
		final ListView list = doctors.findViewById(R.id.lv_doctor);
		until("the rows", () -> list.getChildCount() == 3);
		assertTrue(texts(list).contains("刘芳"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		final Activity_DoctorInformation1 profile = next(doctors);
		until("the profile", () -> text(profile, R.id.tv_edit_username).equals("刘芳"));
		assertTrue(texts(profile.getWindow().getDecorView()).contains("擅长皮肤外伤、烫伤的处理与术后康复。"));
	}

	@Test
	public void profileFollowsAfterLoginConsultsAndShares() throws Exception {
		Activity_Main main = startApp();
		ListView list = doctors(main);
		list.performItemClick(list.getChildAt(1), 1, 1);
		final Activity_DoctorInformation1 p = next(main);
		until("the profile", () -> text(p, R.id.tv_edit_username).equals("刘芳"));
		assertEquals("关注", text(p, R.id.tv_is_follow));
		p.findViewById(R.id.rl_follow).performClick();
		started(p, Activity_Login.class);
		p.findViewById(R.id.btn_consultant).performClick();
		started(p, Activity_Login.class);

		login("13800000000");
		// followNum is 1 right after login; follow raises it to 2 in memory, in App.sp and in the
		// follows table, and unfollow brings both memory and table back to 1.
		assertEquals(1, UserHelper.followNum);
		p.findViewById(R.id.rl_follow).performClick();
		until("followed", () -> text(p, R.id.tv_is_follow).equals("取消关注"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, UserHelper.followNum);
		assertEquals(2, App.sp.getInt("followNum", 0));
		assertEquals(2, server.db.getJSONArray("follows").length());
		p.findViewById(R.id.rl_follow).performClick();
		until("unfollowed", () -> text(p, R.id.tv_is_follow).equals("关注"));
		assertEquals(1, UserHelper.followNum);
		assertEquals(1, server.db.getJSONArray("follows").length());

		p.findViewById(R.id.btn_consultant).performClick();
		// Consult opens a private chat whose last recorded entry holds the doctor's account and
		// the window title; the user-info provider names the doctor and answers null for the
		// signed-in user.
		assertArrayEquals(new String[]{"13700000002", "咨询窗口"}, RongIM.privateChats.get(RongIM.privateChats.size() - 1));
		assertEquals("刘芳", RongIM.userInfoProvider.getUserInfo("13700000002").getName());
		assertNull(RongIM.userInfoProvider.getUserInfo("13800000000"));
		p.findViewById(R.id.rl_share).performClick();
		// Share starts a chooser intent rather than a fixed target.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());
	}

	@Test
	public void doctorInfoShowsDetailsPreviewsAvatarAndConsults() throws Exception {
		Activity_Main main = startApp();
		doctors(main).getChildAt(0).findViewById(R.id.user_avatar).performClick();
		final Activity_DoctorInformation d = next(main);
		until("the details", () -> text(d, R.id.tv_edit_username).equals("王明"));
		assertEquals("13700000001", text(d, R.id.tv_edit_phone));
		assertEquals("48", text(d, R.id.tv_edit_age));
		assertEquals("医生信息", text(d, R.id.titletext));

		// Clicking the face shows a preview dialog, which is dismissed before the consult button
		// is pressed.
		d.findViewById(R.id.iv_edit_face).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		preview.dismiss();
		d.findViewById(R.id.btn_consultant).performClick();
		started(d, Activity_Login.class);
		login("13800000000");
		d.findViewById(R.id.btn_consultant).performClick();
		assertArrayEquals(new String[]{"13700000001", "咨询窗口"}, RongIM.privateChats.get(RongIM.privateChats.size() - 1));
	}
}
