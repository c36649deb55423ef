/*
 * Drives the app under Robolectric against the stub server's seed data, clicking real views and
 * then checking both the screens and the server's JSON tables in server.db. Most tests call login
 * before startApp or before building an activity, so the screens come up with user 1 already
 * logged in. Lists fill asynchronously, so each check goes through until, and reads a row with
 * row, which binds a fresh view to the adapter's current data. The helpers find, all, has and last
 * read the server tables, shown reads the adapter's own JSONArray, and assertOpens consumes the
 * next intent an activity started.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivador.kz.activity.*;
import com.mivador.kz.fragment.KePuFragment;
import com.mivador.kz.fragment.MySkinManager;
import com.mivador.kz.fragment.WoDeFragment;
import com.mivador.kz.fragment.childfragment.MenFragment;
import com.mivador.kz.fragment.childfragment.NeiKeFragment;
import com.mivador.kz.fragment.childfragment.SurgeryFragment;
import com.mivador.kz.fragment.myfragment.CaseFragment;
import com.mivador.kz.fragment.myfragment.CollectionFragment;
import com.mivador.kz.fragment.myfragment.FollowFragment;
import com.mivador.kz.fragment.myfragment.Fragment_Skin_Peeler;
import com.mivador.kz.helper.UserHelper;
import com.talsarex.myworklib.pulltorefresh.PullToRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import skin.support.SkinCompatManager;

/** Jobs D1-D6: the articles tab, article details, the "my" tab, my cases/follows/collections, reservations, skins. */
public class ArticlesMyTest extends AppTestBase {
	/**
	 * The seed's user 1; the table checks below compare userId against 1 for this login.
	 */
	private static final String PHONE = "13800000000";

	@Test
	public void articleListsCollectLikeShareAndOpen() throws Exception {
		login(PHONE);
		Activity_Main main = startApp();
		((RadioButton) main.findViewById(R.id.rb_kepu)).performClick();
		// The surgery list sits in a child fragment of the articles tab and is found by class; the
		// internal-medicine and men's lists further down are reached through their static
		// instances instead.
		final ListView surgery = list(child(KePuFragment.instance, SurgeryFragment.class), R.id.lv_case_symptoms);
		// The list is empty until the server's answer arrives, so the count is polled rather than
		// asserted.
		until("外科 articles", () -> surgery.getAdapter().getCount() == 2);
		assertTrue(texts(row(surgery, 0)).contains("小伤口怎么处理才不留疤"));

		row(surgery, 0).findViewById(R.id.ll_like).performClick();
		// Both conditions are needed: the server row proves the request was sent, and the adapter
		// flag proves the row was updated from the answer.
		until("collected", () -> has("collections", "userId", 1, "articleId", 1) && shown(surgery, 0).optBoolean("collection"));
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
		// likeNum counts the user's collections: the seed user has 1 (article 3), and collecting
		// article 1 makes 2; uncollecting article 3 below brings it back to 1.
		assertEquals(2, UserHelper.likeNum);

		row(surgery, 0).findViewById(R.id.ll_dianzan).performClick();
		// The like raises the article's scan_count by one; the check needs both the server row and
		// the adapter data at 13.
		until("liked", () -> find("articles", "article_id", 1).optInt("scan_count") == 13 && shown(surgery, 0).optInt("scan_count") == 13);

		row(surgery, 0).findViewById(R.id.rl_share).performClick();
		// Sharing goes through a chooser started for result, which assertShared checks.
		assertShared(main, "先用清水冲洗伤口");

		// Position 1 is the second row, whose article id is 2.
		surgery.performItemClick(row(surgery, 1), 1, 1);
		assertOpens(main, Activity_Article_Details.class, "articleId", "2");

		// 内科: article 3 is collected in the seed; the row shows it, uncollects it and opens it
		final ListView neike = list(NeiKeFragment.instance, R.id.lv_case_symptoms);
		until("内科 articles", () -> neike.getAdapter().getCount() == 2 && shown(neike, 0).optBoolean("collection"));
		// Clears earlier toasts so showedToast below sees only what the uncollect click shows.
		ShadowToast.reset();
		row(neike, 0).findViewById(R.id.ll_like).performClick();
		until("uncollected", () -> !has("collections", "userId", 1, "articleId", 3) && !shown(neike, 0).optBoolean("collection"));
		assertTrue(ShadowToast.showedToast("取消收藏成功"));
		// Uncollecting must not also report a like.
		assertFalse(ShadowToast.showedToast("点赞成功"));
		assertEquals(1, UserHelper.likeNum);
		neike.performItemClick(row(neike, 0), 0, 0);
		assertOpens(main, Activity_Article_Details.class, "articleId", "3");

		final ListView men = list(MenFragment.instance, R.id.lv_case_symptoms);
		until("男科 articles", () -> men.getAdapter().getCount() == 2);
		// The second men's row opens article 6.
		men.performItemClick(row(men, 1), 1, 1);
		assertOpens(main, Activity_Article_Details.class, "articleId", "6");
	}

	@Test
	public void articleDetailsCountsCommentsRepliesAndLinks() throws Exception {
		login(PHONE);
		Activity_Main main = startApp();
		((RadioButton) main.findViewById(R.id.rb_kepu)).performClick();
		final ListView neike = list(NeiKeFragment.instance, R.id.lv_case_symptoms);
		until("内科 articles", () -> neike.getAdapter().getCount() == 2);
		neike.performItemClick(row(neike, 0), 0, 0);
		// next builds the details screen from the intent the list click started.
		final Activity_Article_Details d = next(main);
		until("the article", () -> text(d, R.id.tv_articleTitle).equals("风寒感冒与风热感冒的区别"));
		// The three counters read scan_count, comments and collections; 20 matches the seed
		// scan_count that the logged-out test checks for article 3.
		assertEquals("20|2|1", text(d, R.id.tv_good_num) + "|" + text(d, R.id.tv_comment_num) + "|" + text(d, R.id.tv_collection_num));
		final ListView comments = d.findViewById(R.id.lv_comment);
		assertEquals(2, comments.getAdapter().getCount());
		// The hot-comment header shows only when the article has comments; article 1, with none,
		// has it hidden.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_hot_comment).getVisibility());

		d.findViewById(R.id.ll_good).performClick();
		until("scan count", () -> text(d, R.id.tv_good_num).equals("21"));
		d.findViewById(R.id.ll_collection).performClick();
		// With no collections left the count text is blank, not "0".
		until("uncollected", () -> !has("collections", "userId", 1, "articleId", 3) && text(d, R.id.tv_collection_num).isEmpty());
		d.rightView.performClick();
		// The right title button shares through the same request code 20112 as the list rows.
		assertEquals(20112, shadowOf(d).getNextStartedActivityForResult().requestCode);

		d.findViewById(R.id.ll_comment).performClick();
		// The text holds & and + so the check below proves they reach the server unchanged.
		type("寒热要分清 & 对症+用药");
		until("the comment", () -> comments.getAdapter().getCount() == 3 && text(d, R.id.tv_comment_num).equals("3"));
		assertEquals("寒热要分清 & 对症+用药", last("comments").getString("comment"));

		row(comments, 0).findViewById(R.id.rl_reply).performClick();
		type("多谢分享");
		until("the reply", () -> ((ListView) row(comments, 0).findViewById(R.id.lv_reply)).getAdapter().getCount() == 2);
		// The reply is addressed to user 2, the author of the first comment.
		assertEquals("多谢分享 2", last("replies").getString("reply_msg") + " " + last("replies").getInt("to_user_id"));
		ListView replies = row(comments, 0).findViewById(R.id.lv_reply);
		// Clicking a reply opens an item dialog; the first item removes the user's own reply, id
		// 1.
		replies.performItemClick(replies.getAdapter().getView(0, null, replies), 0, 0);
		chooseItem(0);
		until("own reply deleted", () -> find("replies", "id", 1) == null);

		// Clicking the comment text of the second row offers the same delete choice for the user's
		// own comment, id 2.
		row(comments, 1).findViewById(R.id.tv_comment).performClick();
		chooseItem(0);
		until("own comment deleted", () -> find("comments", "id", 2) == null && comments.getAdapter().getCount() == 2);

		row(comments, 0).findViewById(R.id.clv_user_avatar).performClick();
		final Activity other = next(d);
		assertTrue(other instanceof Activity_OtherUser);
		until("the other user's page", () -> texts(other.getWindow().getDecorView()).contains("李四"));

		WebView web = d.findViewById(R.id.tv_content);
		// Calls the WebView client as a link tap would; the app opens its own web screen for the
		// URL instead of loading it in place.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.health.example/cold.html");
		Activity_Web page = next(d);
		assertEquals("测试", page.titletext.getText().toString());
		assertEquals("http://www.health.example/cold.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Article 1 starts with no comments, so adding and deleting one must leave an empty list and
	 * the header hidden again.
	 */
	@Test
	public void deletingTheLastCommentEmptiesTheList() throws Exception {
		login(PHONE);
		final Activity_Article_Details d = article("1");
		final ListView comments = d.findViewById(R.id.lv_comment);
		until("the article", () -> text(d, R.id.tv_articleTitle).equals("小伤口的正确处理方法"));
		assertEquals(View.GONE, d.findViewById(R.id.ll_hot_comment).getVisibility());
		d.findViewById(R.id.ll_comment).performClick();
		type("有用");
		until("the comment", () -> comments.getAdapter().getCount() == 1);
		row(comments, 0).findViewById(R.id.tv_comment).performClick();
		chooseItem(0);
		until("the list emptied", () -> comments.getAdapter().getCount() == 0
				&& d.findViewById(R.id.ll_hot_comment).getVisibility() == View.GONE);
		// The server keeps no comment for article 1 after the delete.
		assertTrue(all("comments", "article_id", 1) == 0);
	}

	@Test
	public void articleDetailsAskLoginFirstAndReportFailure() throws Exception {
		// Loads the stored user state without logging in, so the screens below act as a guest.
		UserHelper.initInf(RuntimeEnvironment.getApplication());
		// No article 99 exists, so the load reports failure.
		article("99");
		until("the failure", () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog here is the loading spinner, which must close after the failure.
		until("the spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());

		Activity_Article_Details d = article("3");
		// Each of like, comment and collect sends a guest to the login screen.
		for (int id : new int[]{R.id.ll_good, R.id.ll_comment, R.id.ll_collection}) {
			d.findViewById(id).performClick();
			assertOpens(d, Activity_Login.class, null, null);
		}
		// The guest's like click reached neither the server nor the counter: scan_count stays 20.
		assertEquals(20, find("articles", "article_id", 3).getInt("scan_count"));
	}

	@Test
	public void myTabShowsProfileAndOpensEachRow() throws Exception {
		login(PHONE);
		Activity_Main main = startApp();
		View my = myTab(main);
		// Name, follow count and like count of the seed user.
		assertEquals("张三|1|1", text(my, R.id.tv_username) + "|" + text(my, R.id.tv_followNum) + "|" + text(my, R.id.tv_likeNum));
		assertEquals(View.GONE, my.findViewById(R.id.btn_login).getVisibility());
		int[] rows = {R.id.rl_personal_data, R.id.iv_user_avatar, R.id.rl_setting, R.id.rl_shopping_cart, R.id.rl_my_order,
				R.id.rl_my_reservation, R.id.ll_case, R.id.ll_follow, R.id.ll_collection};
		Class<?>[] screens = {Activity_UserInfo.class, Activity_UserInfo.class, Activity_Setting.class, Activity_Shopping_Cart.class,
				Activity_My_Order.class, Activity_MyReservation.class, Activity_My_Navigation1.class, Activity_My_Navigation1.class,
				Activity_My_Navigation1.class};
		// Each row must start its own screen; assertOpens consumes one started intent per click.
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			Intent in = assertOpens(main, screens[i], null, null);
			// The last three rows all open Activity_My_Navigation1 and differ only by flag: cases
			// 0, follows 1, collections 2, so ll_follow at i = 7 sends 1.
			if (i >= 6) {
				assertEquals(i - 6, in.getExtras().getInt("flag"));
			}
		}
		my.findViewById(R.id.rl_about).performClick();
		Activity about = next(main);
		assertTrue(texts(about.getWindow().getDecorView()).contains("版本号：1.0"));

		my.findViewById(R.id.rl_version_update).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		my.findViewById(R.id.rl_recommend).performClick();
		assertShared(main, "我正在使用小郎中客户端");
		// conversationListOpens counts openings of the message list, so the check compares before
		// and after the click.
		int opens = RongIM.conversationListOpens;
		my.findViewById(R.id.rl_message_list).performClick();
		assertEquals(opens + 1, RongIM.conversationListOpens);
	}

	/**
	 * Logged out, the tab shows the login button instead of the name, and every row but "about"
	 * leads to login.
	 */
	@Test
	public void myTabAsksLoginFirst() {
		Activity_Main main = startApp();
		View my = myTab(main);
		assertEquals(View.VISIBLE, my.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.tv_username).getVisibility());
		int opens = RongIM.conversationListOpens;
		for (int id : new int[]{R.id.btn_login, R.id.rl_personal_data, R.id.iv_user_avatar, R.id.rl_setting, R.id.rl_shopping_cart,
				R.id.rl_my_order, R.id.rl_my_reservation, R.id.ll_case, R.id.ll_follow, R.id.ll_collection, R.id.rl_message_list}) {
			my.findViewById(id).performClick();
			assertOpens(main, Activity_Login.class, null, null);
		}
		// The message row opened login, not the conversation list.
		assertEquals(opens, RongIM.conversationListOpens);
		my.findViewById(R.id.rl_about).performClick();
		assertOpens(main, Activity_About_We.class, null, null);
	}

	@Test
	public void myCasesFollowsAndCollections() throws Exception {
		login(PHONE);
		Activity_Main main = startApp();
		myTab(main).findViewById(R.id.ll_case).performClick();
		Activity_My_Navigation1 nav = next(main);
		final ListView cases = list(CaseFragment.instance, R.id.lv_medical_records);
		until("the cases", () -> cases.getAdapter().getCount() == 1);
		// The row text is title, content and time, one per line.
		assertEquals("急性上呼吸道感染\n发热、咽痛三天，服药一周后痊愈。\n2024-01-15 16:00:00\n", texts(row(cases, 0)));

		CaseFragment.instance.getView().findViewById(R.id.rl_add_case).performClick();
		final Activity_AddCase_History add = next(nav);
		((EditText) add.findViewById(R.id.et_title)).setText("过敏性鼻炎");
		add.findViewById(R.id.sure_btn).performClick();
		// With a title but no content the case is refused and nothing is sent.
		assertEquals("请填写病历标题和内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_content)).setText("体温38.5度 & 咽痛，服药50%好转");
		add.findViewById(R.id.sure_btn).performClick();
		// The add screen closes itself once the save succeeds.
		until("the case saved", add::isFinishing);
		assertEquals("1|过敏性鼻炎|体温38.5度 & 咽痛，服药50%好转", last("cases").getInt("userId") + "|" + last("cases").getString("title")
				+ "|" + last("cases").getString("content"));
		// The new case is listed first.
		until("the new case listed", () -> cases.getAdapter().getCount() == 2 && texts(row(cases, 0)).startsWith("过敏性鼻炎\n体温38.5度 & 咽痛"));
		// Adds a copy under another title straight into the server table, so only a reload can
		// show it.
		server.db.getJSONArray("cases").put(new JSONObject(last("cases").toString()).put("title", "鼻炎复诊"));
		// The pull listener is private, so refresh calls it through reflection as a pull gesture
		// would.
		refresh(CaseFragment.instance.getView().findViewById(R.id.my_swiperefresh));
		until("the pulled case", () -> cases.getAdapter().getCount() == 3 && texts(row(cases, 0)).startsWith("鼻炎复诊\n"));

		nav.findViewById(R.id.ll_follow).performClick();
		final ListView follows = list(FollowFragment.instance, R.id.lv_medical_records);
		until("the follows", () -> follows.getAdapter().getCount() == 1);
		assertTrue(texts(row(follows, 0)).contains("王明"));
		follows.performItemClick(row(follows, 0), 0, 0);
		// A follow row opens the doctor's page with the doctor's id.
		assertOpens(nav, Activity_DoctorInformation1.class, "DoctorId", "1");
		row(follows, 0).findViewById(R.id.ll_chat).performClick();
		// privateChats records each started chat as {target id, name}; the last entry is this
		// click's.
		String[] chat = RongIM.privateChats.get(RongIM.privateChats.size() - 1);
		assertEquals("13700000001 王明", chat[0] + " " + chat[1]);
		// The user info provider knows the followed doctor's phone but returns null for the user's
		// own.
		assertEquals("王明", RongIM.userInfoProvider.getUserInfo("13700000001").getName());
		assertNull(RongIM.userInfoProvider.getUserInfo(PHONE));

		nav.findViewById(R.id.ll_collection).performClick();
		final ListView collections = list(CollectionFragment.instance, R.id.lv_medical_records);
		until("the collections", () -> collections.getAdapter().getCount() == 1);
		assertTrue(texts(row(collections, 0)).contains("风寒感冒怕冷重"));
		// load more: the server sends the whole list again, which replaces the rows; a refresh after that replaces them too
		PullToRefreshLayout pull = CollectionFragment.instance.getView().findViewById(R.id.refresh_view);
		server.db.getJSONArray("collections").put(new JSONObject().put("userId", 1).put("articleId", 1));
		CollectionFragment.instance.new MyListener().onLoadMore(pull);
		until("more loaded", () -> collections.getAdapter().getCount() != 1);
		assertEquals(2, collections.getAdapter().getCount());
		// Takes out the row added above, so the refresh returns only article 3.
		server.db.getJSONArray("collections").remove(1);
		CollectionFragment.instance.new MyListener().onRefresh(pull);
		until("refreshed", () -> collections.getAdapter().getCount() == 1 && shown(collections, 0).optInt("article_id") == 3);
		collections.performItemClick(row(collections, 0), 0, 0);
		assertOpens(nav, Activity_Article_Details.class, "articleId", "3");
		row(collections, 0).findViewById(R.id.rl_delete).performClick();
		assertTrue(dialogText().contains("确定要删除吗？"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until("removed", () -> collections.getAdapter().getCount() == 0 && all("collections", "userId", 1) == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		nav.finish();
		// Resuming the tab reloads the profile; with no collections left the like count is blank.
		WoDeFragment.instance.onResume();
		assertEquals("", text(WoDeFragment.instance.getView(), R.id.tv_likeNum));
	}

	@Test
	public void otherNavigationOpensAndFailedCollectionsLoadIsReported() throws Exception {
		login(PHONE);
		Intent in = new Intent().putExtra("flag", 1);
		// Activity_My_Navigation with flag 1 opens on the follows page and shows the user's name.
		Activity_My_Navigation nav = Robolectric.buildActivity(Activity_My_Navigation.class, in).setup().get();
		assertEquals("张三", text(nav, R.id.tv_username));
		final ListView follows = list(FollowFragment.instance, R.id.lv_medical_records);
		until("the follows", () -> follows.getAdapter().getCount() == 1);

		// Clears the fragment instances so the next screen builds its own fragments.
		freshStatics();
		server.failing = true;
		// putExtra changes the same intent to flag 2, the collections page, whose load fails.
		Robolectric.buildActivity(Activity_My_Navigation1.class, in.putExtra("flag", 2)).setup();
		until("the failure", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reservationsListAndClearDialog() throws Exception {
		login(PHONE);
		Activity_Main main = startApp();
		myTab(main).findViewById(R.id.rl_my_reservation).performClick();
		Activity_MyReservation r = next(main);
		final ListView lv = r.findViewById(R.id.lv_case_symptoms);
		// The seed user has one reservation.
		until("the reservations", () -> lv.getAdapter().getCount() == 1);
		assertEquals("我的预约", r.titletext.getText().toString());
		r.rightView.performClick();
		assertTrue(dialogText().contains("确认清除所有已过期内容？"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until("the dialog closed", () -> dialogText().isEmpty());
		// After the clear is confirmed, the list still holds its one row.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void skinVersion2ColoursTitleBars() {
		Activity_Main main = startApp();
		View my = myTab(main);
		// The left button in the tab pages the main pager to the skin fragment and hides the
		// bottom bar.
		my.findViewById(R.id.leftView).performClick();
		assertEquals(1, MySkinManager.main_viewpager.getCurrentItem());
		assertEquals(View.GONE, Activity_Main.group.getVisibility());
		View skin = child(MySkinManager.instance, Fragment_Skin_Peeler.class).getView();
		skin.findViewById(R.id.rl_version2).performClick();
		// The skin loads in the background, so the name is polled.
		until("skin loaded", () -> "skin-night-debug.skin".equals(SkinCompatManager.getInstance().getCurSkinName()));
		assertEquals(View.VISIBLE, skin.findViewById(R.id.iv_version2).getVisibility());
		assertEquals(View.GONE, skin.findViewById(R.id.iv_default).getVisibility());
		my.findViewById(R.id.rl_about).performClick();
		// A title bar built after the skin change takes the version2 colour.
		assertEquals(colour(R.color.version2), titleColour(next(main)));

		skin.findViewById(R.id.rl_default).performClick();
		// The default skin clears the skin name at once, with no wait.
		assertEquals("", SkinCompatManager.getInstance().getCurSkinName());
		my.findViewById(R.id.rl_about).performClick();
		assertEquals(colour(R.color.Whole), titleColour(next(main)));
		skin.findViewById(R.id.leftView).performClick();
		assertEquals(0, MySkinManager.main_viewpager.getCurrentItem());
		assertEquals(View.VISIBLE, Activity_Main.group.getVisibility());

		// The stand-alone skin screen records the choice in the isSkinVersion2 preference.
		Activity_Skin_Peeler a = Robolectric.buildActivity(Activity_Skin_Peeler.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_default).getVisibility());
		a.findViewById(R.id.rl_version2).performClick();
		until("skin loaded", () -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(App.sp.getBoolean("isSkinVersion2", false));
		a.findViewById(R.id.rl_default).performClick();
		assertFalse(App.sp.getBoolean("isSkinVersion2", true));
		a.findViewById(R.id.leftView).performClick();
		assertTrue(a.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static View myTab(Activity_Main main) {
		((RadioButton) main.findViewById(R.id.rb_my)).performClick();
		// The tab fragment is reached through its static instance after the radio click selects
		// it.
		return WoDeFragment.instance.getView();
	}

	private static Activity_Article_Details article(String id) {
		// Opens the details screen straight from an intent, without the main screen.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Activity_Article_Details.class).putExtra("articleId", id);
		return Robolectric.buildActivity(Activity_Article_Details.class, in).setup().get();
	}

	private static Fragment child(Fragment parent, Class<?> cls) {
		// Returns the first child fragment of that class, or fails naming the class.
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(cls.getSimpleName());
	}

	private static ListView list(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	private static View row(ListView lv, int position) {
		// A null convertView makes the adapter bind a new view to its current data, so clicks hit
		// the state just loaded rather than a stale on-screen child.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The row data the list's adapter now shows. */
	private static JSONObject shown(ListView lv, int position) throws Exception {
		// The adapter class must have a public getListData; inside until, any exception from it
		// just means "not there yet".
		JSONArray a = (JSONArray) lv.getAdapter().getClass().getMethod("getListData").invoke(lv.getAdapter());
		return a.getJSONObject(position);
	}

	private static String text(Object root, int id) {
		// Accepts an Activity or a View as the root.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Types into the open comment dialog and sends. */
	private static void type(String s) {
		// Acts on the latest dialog, so a comment or reply dialog must have been opened just
		// before.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_comment_content)).setText(s);
		d.findViewById(R.id.btn_comment_submit).performClick();
	}

	private static void chooseItem(int i) {
		// Clicks item i of the latest AlertDialog's list.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
	}

	private static void refresh(SwipeRefreshLayout s) throws Exception {
		java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
	}

	private static Intent assertOpens(Activity from, Class<?> cls, String key, String value) {
		// Each call consumes one started intent; a null key skips the extra check.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		if (key != null) {
			assertEquals(value, in.getExtras().getString(key));
		}
		return in;
	}

	private static void assertShared(Activity from, String text) {
		ShadowActivity.IntentForResult share = shadowOf(from).getNextStartedActivityForResult();
		// 20112 is the request code the app uses for its share chooser; the chooser wraps the send
		// intent in EXTRA_INTENT.
		assertEquals(20112, share.requestCode);
		Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text));
	}

	private static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static int titleColour(Activity_Base a) {
		// The title bar background must be a plain ColorDrawable.
		return ((ColorDrawable) a.app_title_main.getBackground()).getColor();
	}

	/**
	 * Returns the first matching row or null; optInt reads a missing key as 0, so a value of 0
	 * also matches rows without that key.
	 */
	private JSONObject find(String table, String key, int value) {
		JSONArray a = server.db.optJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optInt(key) == value) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Counts the rows whose key equals the value.
	 */
	private int all(String table, String key, int value) {
		int n = 0;
		JSONArray a = server.db.optJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			n += a.optJSONObject(i).optInt(key) == value ? 1 : 0;
		}
		return n;
	}

	/**
	 * True when one row matches both keys at once.
	 */
	private boolean has(String table, String k1, int v1, String k2, int v2) {
		JSONArray a = server.db.optJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optInt(k1) == v1 && a.optJSONObject(i).optInt(k2) == v2) {
				return true;
			}
		}
		return false;
	}

	private JSONObject last(String table) {
		JSONArray a = server.db.optJSONArray(table);
		// The newest appended row; with an empty table optJSONObject(-1) returns null.
		return a.optJSONObject(a.length() - 1);
	}
}
