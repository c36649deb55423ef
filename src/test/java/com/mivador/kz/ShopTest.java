/*
 * Robolectric tests of the shop tab, the drug list with its search, and the drug details screen.
 * They drive the real views by clicks and use until to wait for content that loads from the test
 * server, whose data sits in server.db. The details helper is shared by several tests: it switches
 * to the shop tab, waits for the eight-cell grid, clicks one cell and returns the opened details
 * activity once it is filled in. Tests that change server data, by removing prices or setting
 * server.failing, do so before the step that fetches it.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mivador.kz.activity.Activity_Distribution_Information;
import com.mivador.kz.activity.Activity_Login;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.activity.Activity_Medicine;
import com.mivador.kz.activity.Activity_Medicine_Details;
import com.mivador.kz.fragment.ShangChengFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs B1 (shop tab), B2 (drug list and search), B3 (drug details). */
public class ShopTest extends AppTestBase {

	/**
	 * Joins the texts of every view in the activity's window into one string, which the assertions
	 * search with \n between values.
	 */
	static String text(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The shop tab, then the product in grid cell i. */
	static Activity_Medicine_Details details(Activity_Main main, int i) {
		((RadioButton) main.findViewById(R.id.rb_shangcheng)).performClick();
		final AdapterView<?> grid = main.findViewById(R.id.gridview1);
		// Waits for all eight cells to be laid out, because getChildAt(i) gives null for a cell
		// that does not exist yet.
		until("the product grid", () -> grid.getChildCount() == 8);
		grid.performItemClick(grid.getChildAt(i), i, i);
		// This is the details screen started by the click; its content arrives later, hence the
		// wait below.
		final Activity_Medicine_Details d = next(main);
		// The market-price label 市场价 is taken as the sign that the details have been filled in.
		until("the details", () -> text(d).contains("市场价"));
		return d;
	}

	@Test
	public void shopTabShowsProductsDepartmentsAndDetails() throws Exception {
		Activity_Main main = startApp();
		// Opens cell 2, which the detail assertion below shows is 川贝枇杷露 at 26.80 with a market
		// price of 32.00.
		Activity_Medicine_Details d = details(main, 2);
		String grid = texts(main.findViewById(R.id.gridview1));
		assertTrue(grid.contains("感冒清热颗粒\n￥ 18.50") && grid.contains("小儿感冒颗粒\n￥ 16.00"));
		// ShangChengFragment.instance is read statically and holds the live fragment, which the
		// shop tab click has already shown.
		assertEquals(3, ((ViewGroup) ShangChengFragment.instance.getView().findViewById(R.id.point_group_ll)).getChildCount());
		// Price, market price and the description heading must appear in this order, each on its
		// own line.
		assertTrue(text(d).contains("川贝枇杷露\n￥\n26.80\n市场价：\n32.00\n药品说明\n清热宣肺"));

		// The surgery department entry opens the drug list narrowed to the two surgery drugs.
		main.findViewById(R.id.ll_surgery).performClick();
		final Activity_Medicine list = next(main);
		final AdapterView<?> lv = list.findViewById(R.id.lv_case_symptoms);
		until("the surgery drugs", () -> lv.getChildCount() == 2);
		assertTrue(texts(lv).contains("云南白药创可贴") && texts(lv).contains("京万红软膏"));

		// a refresh of main data without products empties the grid, which then opens nothing
		final AdapterView<?> gv = main.findViewById(R.id.gridview1);
		// Replaces the cached products with an empty array, then reloads the fragment from that
		// cached main data.
		App.mainUIDataJO.put("products", new JSONArray());
		ShangChengFragment.instance.loadData();
		until("the emptied grid", () -> gv.getChildCount() == 0);
		// With the products key gone entirely, loadData must still leave the grid empty; getCount
		// reads the adapter, not only the drawn rows.
		App.mainUIDataJO.remove("products");
		ShangChengFragment.instance.loadData();
		assertEquals(0, gv.getCount());
	}

	@Test
	public void searchByTypedNameOpensDetailsAndFailureShowsToast() throws Exception {
		// Drug 7 in the server data loses both of its prices before startApp, so every later fetch
		// returns it without them.
		JSONObject child = server.db.getJSONArray("drugs").getJSONObject(7);
		child.remove("drug_Price");
		child.remove("marketPrice");
		Activity_Main main = startApp();
		((RadioButton) main.findViewById(R.id.rb_shangcheng)).performClick();
		final AdapterView<?> grid = main.findViewById(R.id.gridview1);
		until("the product grid", () -> grid.getChildCount() == 8);
		// A drug that has no prices must not be shown as NaN anywhere in the grid.
		assertTrue(texts(grid).contains("小儿感冒颗粒") && !texts(grid).contains("NaN"));
		main.findViewById(R.id.rl_search).performClick();
		final Activity_Medicine list = next(main);
		final AdapterView<?> lv = list.findViewById(R.id.lv_case_symptoms);
		// getCount counts all eight drugs in the adapter, even those whose rows are not drawn.
		until("all drugs", () -> lv.getCount() == 8);
		((EditText) list.findViewById(R.id.et_search)).setText("感冒");
		// Typing the text alone filters the list, with no button press needed.
		until("the matches", () -> lv.getChildCount() == 2);
		assertTrue(texts(lv).contains("感冒清热颗粒") && texts(lv).contains("小儿感冒颗粒"));
		assertFalse(texts(lv).contains("NaN") || texts(lv).contains("12.00"));
		// Row 1 is the second match, 小儿感冒颗粒, which the details wait below expects.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		final Activity_Medicine_Details d = next(list);
		until("the details", () -> text(d).contains("小儿感冒颗粒"));
		assertFalse(text(d).contains("NaN"));

		// From here every server call fails, so the request sent by delete_btn ends in the
		// server-error toast.
		server.failing = true;
		list.findViewById(R.id.delete_btn).performClick();
		until("the error toast", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addToCartAndBuyNowNeedLogin() throws Exception {
		// Without a login, both buttons open the login screen instead of acting.
		Activity_Medicine_Details d = details(startApp(), 0);
		d.findViewById(R.id.btn_add_cart).performClick();
		// getNextStartedActivity removes the intent it returns, so the second check sees only the
		// intent from the second click.
		assertEquals(Activity_Login.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.findViewById(R.id.btn_immediate_purchase).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addToCartBuyNowShareAndCall() throws Exception {
		// Logs in as the user whose id is 2, as the cart row checked below shows.
		login("13900000002");
		// Grid cell 3 holds goods 104, as both the cart row and the buy intent below confirm.
		final Activity_Medicine_Details d = details(startApp(), 3);
		d.findViewById(R.id.btn_add_cart).performClick();
		until("added", () -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray carts = server.db.getJSONArray("carts");
		JSONObject last = carts.getJSONObject(carts.length() - 1);
		assertEquals("2/104", last.optString("userId") + "/" + last.optString("goodsId"));
		d.findViewById(R.id.btn_add_cart).performClick();
		// Adding the same goods a second time gives the already-in-cart toast and must add no row.
		until("already there", () -> "该商品已在购物车中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(carts.length(), server.db.getJSONArray("carts").length());

		d.findViewById(R.id.btn_immediate_purchase).performClick();
		Intent buy = shadowOf(d).getNextStartedActivity();
		assertEquals(Activity_Distribution_Information.class.getName(), buy.getComponent().getClassName());
		// The goods id travels as an int extra; the default of 0 would stand for a missing extra.
		assertEquals(104, buy.getIntExtra("goodsId", 0));

		// The right view of the title bar shares through a chooser that wraps a text intent.
		d.findViewById(R.id.rightView).performClick();
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("内容", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		String[] call = {Manifest.permission.CALL_PHONE};
		d.findViewById(R.id.ll_call_phone).performClick();
		// The phone permission is requested with code 10, and no call may start before the answer
		// arrives.
		assertEquals(10, shadowOf(d).getLastRequestedPermission().requestCode);
		assertFalse(Intent.ACTION_CALL.equals(shadowOf(d).getNextStartedActivity().getAction()));
		// Robolectric shows no permission prompt, so the result is passed in by hand; a denial
		// brings up the dialog that explains the permission.
		d.onRequestPermissionsResult(10, call, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(dialogText().contains("小郎中需要电话权限"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the pending main-thread work before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(d).getNextStartedActivity().getAction());
		// Grants the permission in the application too, so a check of the held permission agrees
		// with the grant result passed in below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call);
		d.onRequestPermissionsResult(10, call, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:10000000000", dial.getDataString());
	}
}
