/*
 * Robolectric tests that drive the account screens as a user would, by tapping, typing and picking
 * dialog items, then check toasts, preferences, UserHelper fields and the fake server's JSON db.
 * The base class supplies the server, `until` to wait for asynchronous results, and `next` to
 * create the activity the previous one started. Stored results are read straight from server.db
 * through user(), so each test proves what its requests actually saved.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivador.kz.activity.Activity_Article_Details;
import com.mivador.kz.activity.Activity_Login;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.activity.Activity_Modify_Phone;
import com.mivador.kz.activity.Activity_OtherUser;
import com.mivador.kz.activity.Activity_Password_Reset;
import com.mivador.kz.activity.Activity_Reg_Success_User;
import com.mivador.kz.activity.Activity_Register;
import com.mivador.kz.activity.Activity_Retrieve_Password;
import com.mivador.kz.activity.Activity_Setting;
import com.mivador.kz.activity.Activity_UserInfo;
import com.mivador.kz.fragment.KePuFragment;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;
import com.talsarex.myworklib.activity.Activity_ImgPreview;
import com.talsarex.myworklib.view.VerificationCodeInput;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.function.Supplier;

/** Jobs C1–C8: SMS login, first-login profile, register, retrieve/reset password, phone, my profile, settings, other user. */
public class AccountTest extends AppTestBase {

	/**
	 * The seeded account; the assertions expect userID 1, name 张三, sex 男 and password 123456 for
	 * it.
	 */
	private static final String PHONE = "13800000000";

	/**
	 * Scans the users array linearly, matching on phone; null when absent, which lets a test prove
	 * that an account does not yet exist.
	 */
	private JSONObject user(String phone) throws Exception {
		for (int i = 0; i < server.db.getJSONArray("users").length(); i++) {
			JSONObject u = server.db.getJSONArray("users").getJSONObject(i);
			if (u.optString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Logs the user with this phone in as the SMS login does: asks for the code, sends it back, hands the record to UserHelper. */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and creates the activity it started. */
	private static <T extends Activity> T open(Activity a, int id) {
		click(a, id);
		// The click is expected to start an activity; next then builds and returns it.
		return next(a);
	}

	/**
	 * Switches to the my tab first and waits for the row, which is not there until the tab's
	 * content is built.
	 */
	private static <T extends Activity> T myTabRow(Activity_Main main, int id) {
		((RadioButton) main.findViewById(R.id.rb_my)).performClick();
		until("the my tab", () -> main.findViewById(id) != null);
		return open(main, id);
	}

	/** Types the phone, asks for the code and waits until the code boxes show. */
	private void askCode(final Activity_Login login, String phone) {
		type(login, R.id.user_phone_et, phone);
		App.clickTime = 0;
		click(login, R.id.get_smscode_tv);
		// The code boxes show only after the code request has been answered.
		until("the code input", () -> login.findViewById(R.id.inputauth_ll).getVisibility() == View.VISIBLE);
	}

	private static void typeCode(Activity_Login login, String code) {
		VerificationCodeInput in = login.findViewById(R.id.input_auth_vcinput);
		// Sets one character per box; each goes through that box's watcher, so the last one
		// completes the code and fires the login.
		for (int i = 0; i < code.length(); i++) {
			((EditText) in.getChildAt(i)).setText(code.substring(i, i + 1));
		}
	}

	/** Asks for an SMS code on a screen whose button is get_smscode_tv and returns the code sent. */
	private String smsCode(final Activity a, String phone) {
		type(a, R.id.user_phone_et, phone);
		App.clickTime = 0;
		click(a, R.id.get_smscode_tv);
		// The countdown text appears only after the request went through; the code is then read
		// from the fake server rather than from any SMS.
		until("the countdown", () -> text(a, R.id.get_smscode_tv).contains("秒后重新获取"));
		return server.smsCode(phone);
	}

	/** Picks a photo in the gallery that the activity opened (request 10002). */
	private static void pickPhoto(Activity a) {
		// The activity must have opened the gallery with request 10002; the test answers with a
		// content URI whose stream serves the embedded image bytes.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(10002, pick.requestCode);
		final byte[] png = Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(png);
			}
		});
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static void dialogItem(int which) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicks the entry at position `which` in the list of the latest support AlertDialog.
		d.getListView().performItemClick(null, which, which);
	}

	@Test
	public void smsLoginFromMyTabLogsInAndGoesBack() throws Exception {
		Activity_Main main = startApp();
		final Activity_Login login = myTabRow(main, R.id.btn_login);
		askCode(login, PHONE);
		typeCode(login, server.smsCode(PHONE));
		until("the login to close", login::isFinishing);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// An existing account returns straight to the caller; no further screen is started.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("1", App.sp.getString("userId", ""));
		assertEquals("张三", App.sp.getString("userName", ""));
		assertEquals("rt-user-1", RongIM.connectedToken);
		assertTrue(App.mainUIDataJO.has("products") && App.mainUIDataJO.has("doctor"));
		// Once logged in, the settings row opens Activity_Setting instead of the login screen.
		assertTrue(myTabRow(main, R.id.rl_setting) instanceof Activity_Setting);
	}

	@Test
	public void loginRefusesBadPhoneAndWrongCode() {
		Activity_Main main = startApp();
		// Logged out, the settings row leads to the login screen, which this test uses.
		final Activity_Login login = myTabRow(main, R.id.rl_setting);
		type(login, R.id.user_phone_et, "12345");
		App.clickTime = 0;
		click(login, R.id.get_smscode_tv);
		assertEquals("请输入11位正确的手机号码!", ShadowToast.getTextOfLatestToast());

		askCode(login, PHONE);
		String code = server.smsCode(PHONE);
		// Picks a code that is surely wrong: 111111 when the real code is 000000, otherwise
		// 000000.
		typeCode(login, code.equals("000000") ? "111111" : "000000");
		until("the refusal", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login leaves the user id empty.
		assertEquals("", UserHelper.userId);

		// phone cleared after the code was sent: the loading dialog goes away with the hint
		type(login, R.id.user_phone_et, "");
		typeCode(login, code);
		assertEquals("请输入账号!", ShadowToast.getTextOfLatestToast());
		until("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void firstLoginGoesOnToProfileSavedOnServer() throws Exception {
		String phone = "13811112222";
		Activity_Main main = startApp();
		final Activity_Login login = myTabRow(main, R.id.btn_login);
		askCode(login, phone);
		// Requesting a code must not create the account; the next step creates it only once the
		// code is proven.
		assertNull("no account before the code is proven", user(phone));
		typeCode(login, server.smsCode(phone));
		until("the login to close", login::isFinishing);
		// A phone with no account goes on to the profile screen after login.
		final Activity_Reg_Success_User reg = next(login);
		assertEquals(Activity_Reg_Success_User.class, reg.getClass());
		assertEquals("", dialogText());

		click(reg, R.id.sure_btn);
		// Nickname is checked before password: the first 完成 with nothing filled reports the empty
		// nickname.
		assertTrue(dialogText().contains("昵称不能为空"));
		click(reg, R.id.set_face_img);
		pickPhoto(reg);
		until("the upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.nick_et, "小王");
		click(reg, R.id.sex_girl_tv);
		until("女 chosen", () -> text(reg, R.id.select_sex_tv).equals("女"));
		type(reg, R.id.password_et, "abc");
		click(reg, R.id.sure_btn);
		assertTrue(dialogText().contains("密码不能小于6位"));
		type(reg, R.id.password_et, "abc123");
		click(reg, R.id.sure_btn);
		until("the main screen", reg::isFinishing);

		JSONObject u = user(phone);
		assertEquals("小王", u.getString("userName"));
		// Choosing 女 is stored as sex "1".
		assertEquals("1", u.getString("sex"));
		assertEquals("abc123", u.getString("passWord"));
		assertTrue(u.getString("image").startsWith(server.url() + "/KuaiZhenSSM/upload/"));
		assertEquals(Activity_Main.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		Activity_Setting setting = myTabRow(main, R.id.rl_setting);
		// A stored password makes the setting row read 修改密码, while an empty one gives 设置密码 at the
		// end of the test.
		assertEquals("修改密码", text(setting, R.id.tv_password));

		// 完成 with the password left empty (the hint allows it): name and sex saved, no password
		login("13811113333");
		// Built directly after the helper login, skipping the SMS flow, since only the
		// empty-password save is under test.
		Activity_Reg_Success_User noPassword = Robolectric.buildActivity(Activity_Reg_Success_User.class).setup().get();
		type(noPassword, R.id.nick_et, "阿明同学");
		click(noPassword, R.id.sex_girl_tv);
		click(noPassword, R.id.sure_btn);
		until("the main screen", noPassword::isFinishing);
		u = user("13811113333");
		// The joined form shows that the password is stored as an empty string.
		assertEquals("阿明同学|1|", u.getString("userName") + "|" + u.getString("sex") + "|" + u.getString("passWord"));
		assertEquals(Activity_Main.class.getName(), shadowOf(noPassword).getNextStartedActivity().getComponent().getClassName());
		assertEquals("设置密码", text(myTabRow(main, R.id.rl_setting), R.id.tv_password));
	}

	@Test
	public void registerOpensAndGoesBack() {
		Activity_Register reg = Robolectric.buildActivity(Activity_Register.class).setup().get();
		click(reg, R.id.leftView);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void retrievePasswordWithSmsCode() throws Exception {
		final Activity_Retrieve_Password a = Robolectric.buildActivity(Activity_Retrieve_Password.class).setup().get();
		click(a, R.id.sure_btn);
		// Submitting an empty form leaves the phone field showing its hint.
		assertEquals("请输入手机号码", ((EditText) a.findViewById(R.id.user_phone_et)).getHint().toString());

		String code = smsCode(a, PHONE);
		type(a, R.id.et_ssm_passwprd, code.equals("000000") ? "111111" : "000000");
		// The characters & = + % check that the password reaches the server unchanged, as the
		// final assertion shows.
		type(a, R.id.et_newpassword, "new&pass=1+%");
		type(a, R.id.et_confirm_password, "newpass2");
		click(a, R.id.sure_btn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_confirm_password, "new&pass=1+%");
		click(a, R.id.sure_btn);
		until("the refusal", () -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused attempt, the seeded password 123456 is unchanged.
		assertEquals("123456", user(PHONE).getString("passWord"));

		type(a, R.id.et_ssm_passwprd, code);
		int toasts = ShadowToast.shownToastCount();
		click(a, R.id.sure_btn);
		until("the screen to close", a::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// Success shows exactly one toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("new&pass=1+%", user(PHONE).getString("passWord"));
	}

	@Test
	public void settingsChangePasswordAndPhone() throws Exception {
		Activity_Main main = startApp();
		login(PHONE);
		final Activity_Setting setting = myTabRow(main, R.id.rl_setting);
		assertEquals("修改密码", text(setting, R.id.tv_password));
		assertEquals("更换手机号", text(setting, R.id.tv_phone));

		final Activity_Password_Reset reset = open(setting, R.id.layout_edit_password);
		// The original-password row is shown because this account already has a password.
		assertEquals(View.VISIBLE, reset.findViewById(R.id.rl_original_password).getVisibility());
		type(reset, R.id.et_original_password, "000000");
		type(reset, R.id.et_newpassword, "se&cr=t+9%");
		type(reset, R.id.et_confirm_password, "se&cr=t+9%");
		click(reset, R.id.sure_btn);
		assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_original_password, "123456");
		click(reset, R.id.sure_btn);
		until("the reset to close", reset::isFinishing);
		assertEquals("se&cr=t+9%", user(PHONE).getString("passWord"));
		// The new password is saved both on the server and in the app's preferences.
		assertEquals("se&cr=t+9%", App.sp.getString("PassWord", ""));

		final Activity_Modify_Phone modify = open(setting, R.id.layout_edit_phone);
		assertEquals("更换手机号", text(modify, R.id.titletext));
		String phone = "13822223333";
		String code = smsCode(modify, phone);
		type(modify, R.id.et_ssm_passwprd, code.equals("000000") ? "111111" : "000000");
		click(modify, R.id.sure_btn);
		until("the refusal", () -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		type(modify, R.id.et_ssm_passwprd, code);
		int toasts = ShadowToast.shownToastCount();
		click(modify, R.id.sure_btn);
		until("the change to close", modify::isFinishing);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The same account, userID 1, now carries the new phone.
		assertEquals(1, user(phone).getInt("userID"));
		assertEquals(phone, App.sp.getString("telephone", ""));
	}

	@Test
	public void myProfileEditsAndAvatar() throws Exception {
		Activity_Main main = startApp();
		login(PHONE);
		final Activity_UserInfo info = myTabRow(main, R.id.rl_personal_data);
		assertEquals("张三", text(info, R.id.tv_edit_username));
		assertEquals(PHONE, text(info, R.id.tv_edit_phone));
		assertEquals("男", text(info, R.id.tv_edit_sex));

		// Parallel arrays: each row and the value typed into its edit dialog.
		int[] rows = {R.id.layout_edit_username, R.id.layout_edit_birthday_date, R.id.layout_edit_address};
		String[] values = {"张小三", "1991-02-03", "北京市东城区"};
		click(info, rows[0]);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_operType)).setText("  ");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i]);
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_operType)).setText(values[i]);
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
			final String v = values[i];
			// Waits until any text in the window shows the new value, wherever that row displays
			// it.
			until("the new value " + v, () -> texts(info.getWindow().getDecorView()).contains(v));
		}
		click(info, R.id.layout_edit_sex);
		// Item 1 of the sex dialog is 女, saved as "1".
		dialogItem(1);
		until("女", () -> text(info, R.id.tv_edit_sex).equals("女"));
		JSONObject u = user(PHONE);
		assertEquals("张小三", u.getString("userName"));
		assertEquals("1991-02-03", u.getString("birthDay"));
		assertEquals("北京市东城区", u.getString("address"));
		assertEquals("1", u.getString("sex"));

		click(info, R.id.layout_edit_face);
		// Item 2 of the avatar dialog opens the gallery, so pickPhoto finds request 10002.
		dialogItem(2);
		pickPhoto(info);
		until("the upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String face = user(PHONE).getString("image");
		assertTrue(face.startsWith(server.url() + "/KuaiZhenSSM/upload/"));
		until("the new avatar", () -> face.equals(UserHelper.userFace));

		click(info, R.id.layout_edit_face);
		// Item 0 of the avatar dialog previews the current avatar by its URL.
		dialogItem(0);
		Activity_ImgPreview preview = next(info);
		assertEquals(1, preview.fragmentList.size());
		assertEquals(face, preview.fragmentList.get(0).getArguments().getString("imageUrl"));

		// a failed request tells the user instead of dropping the change silently
		server.failing = true;
		final int toasts = ShadowToast.shownToastCount();
		click(info, R.id.layout_edit_sex);
		dialogItem(0);
		until("the sex failure", () -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("服务器出错", ShadowToast.getTextOfLatestToast());
		click(info, R.id.layout_edit_address);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_operType)).setText("天津市");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		until("the address failure", () -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("服务器出错", ShadowToast.getTextOfLatestToast());
		assertEquals("女", text(info, R.id.tv_edit_sex));
		server.failing = false;
		assertEquals("1|北京市东城区", user(PHONE).getString("sex") + "|" + user(PHONE).getString("address"));

		// a permission request cancelled by the system delivers empty results
		info.onRequestPermissionsResult(20, new String[0], new int[0]);
		assertTrue(dialogText().contains("拍照需要相机权限"));
		info.onRequestPermissionsResult(50, new String[0], new int[0]);
		assertTrue(dialogText().contains("访问相册需要存储权限"));
	}

	@Test
	public void settingsShowVersionAndLogOutOfQq() throws Exception {
		// Gives the seeded account register_type 2 before the app starts; logout is then expected
		// to raise Tencent.logoutCount by one.
		user(PHONE).put("register_type", 2);
		Activity_Main main = startApp();
		login(PHONE);
		Activity_Setting setting = myTabRow(main, R.id.rl_setting);
		assertEquals("V1.0", text(setting, R.id.tv_version_name));
		int logouts = Tencent.logoutCount;

		click(setting, R.id.radio_btn_logout);
		assertTrue(dialogText().contains("确认退出登录？"));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		until("the logout", setting::isFinishing);
		assertEquals(logouts + 1, Tencent.logoutCount);
		assertEquals("", UserHelper.userId);
		// A default of "x" proves that the key was rewritten to "" rather than removed.
		assertEquals("", App.sp.getString("userId", "x"));
		assertEquals("|", UserHelper.PassWord + "|" + UserHelper.birthdayDate);
		assertEquals("|", App.sp.getString("PassWord", "x") + "|" + App.sp.getString("birthdayDate", "x"));
		assertTrue(myTabRow(main, R.id.rl_setting) instanceof Activity_Login);
	}

	@Test
	public void otherUserFromCommentAvatarConsultsAfterLogin() throws Exception {
		// Adds a comment by user 2 on article 1, so the first article's comment list shows that
		// user's avatar.
		server.db.getJSONArray("comments").put(new JSONObject().put("id", 3).put("article_id", 1).put("user_id", 2)
				.put("comment", "很实用").put("commentTime", "2024-03-01 10:00:00"));
		final Activity_Main main = startApp();
		((RadioButton) main.findViewById(R.id.rb_kepu)).performClick();
		until("the article list", () -> list().getAdapter().getCount() > 0);
		list().performItemClick(null, 0, 0);
		final Activity_Article_Details details = next(main);
		final ListView comments = details.findViewById(R.id.lv_comment);
		until("the comments", () -> comments.getChildCount() > 0);
		comments.getChildAt(0).findViewById(R.id.clv_user_avatar).performClick();
		final Activity_OtherUser other = next(details);
		until("the profile", () -> text(other, R.id.tv_edit_username).equals("李四"));
		assertEquals("用户资料", text(other, R.id.titletext));
		assertEquals("13900000002", text(other, R.id.tv_edit_phone));
		assertEquals("女", text(other, R.id.tv_edit_sex));
		assertEquals("上海市浦东新区", text(other, R.id.tv_edit_address));

		int chats = RongIM.privateChats.size();
		// Consulting while logged out opens the login screen and adds no private chat.
		assertTrue(open(other, R.id.btn_consultant) instanceof Activity_Login);
		assertEquals(chats, RongIM.privateChats.size());
		login(PHONE);
		click(other, R.id.btn_consultant);
		// The new chat entry holds the other user's phone and name, in that order.
		assertEquals("13900000002,李四", String.join(",", RongIM.privateChats.get(chats)));
	}

	/**
	 * The article list lives in the first child fragment of the KePuFragment instance.
	 */
	private static ListView list() {
		return KePuFragment.getInstance().getChildFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.lv_case_symptoms);
	}
}
