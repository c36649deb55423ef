/*
 * Drives the cart screen of seed user 1, who has two items, 101 at 18.50 and 102 at 12.00, opened
 * from the "my" tab. openCart logs in, starts the app, can switch the server to failing just
 * before the cart loads, and waits for the two rows; tap clicks a control in an on-screen row and
 * idles the main looper so the total is redrawn. The tests follow selection, quantity and
 * check-all through the shown total, then check multi-delete, the quantity limits and a failed
 * load against both the screen and the server's carts table.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.activity.Activity_Shopping_Cart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job B4: the cart. */
public class CartTest extends AppTestBase {

	/**
	 * Set by openCart and used by tap and total.
	 */
	private Activity_Shopping_Cart cart;
	private ListView list;

	/** User 1 (cart: 101 at 18.50, 102 at 12.00) opens the cart from the "my" tab. */
	private void openCart(boolean failing) throws Exception {
		login("13800000000");
		Activity_Main main = startApp();
		((RadioButton) main.findViewById(R.id.rb_my)).performClick();
		// Set after the app starts, so only the cart request fails.
		server.failing = failing;
		main.findViewById(R.id.rl_shopping_cart).performClick();
		cart = next(main);
		list = cart.findViewById(R.id.lv_case_symptoms);
		// A failing load yields no rows, so the wait is skipped.
		until("the cart rows", () -> failing || list.getChildCount() == 2);
	}

	private void tap(int row, int id) {
		// Uses the on-screen child rather than a fresh adapter view, so the click changes the
		// cart's own row state.
		list.getChildAt(row).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String total() {
		return ((TextView) cart.findViewById(R.id.tv_total_money)).getText().toString();
	}

	@Test
	public void selectQuantityTotalAndDeleteSeveral() throws Exception {
		openCart(false);
		assertTrue(texts(list).contains("感冒清热颗粒") && texts(list).contains("银翘解毒片\n疏风解表"));
		tap(0, R.id.rl_select);
		// Only row 0 is selected: 1 × 18.50.
		assertEquals("￥ 18.50", total());
		tap(0, R.id.rl_add);
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
		// Two of row 0: 2 × 18.50 = 37.00.
		assertEquals("￥ 37.00", total());
		tap(1, R.id.rl_add);
		// Row 1 is unselected, so raising it to 2 leaves the total alone.
		assertEquals("￥ 37.00", total());
		tap(1, R.id.rl_select);
		// Selecting row 1 adds 2 × 12.00: 37.00 + 24.00 = 61.00.
		assertEquals("￥ 61.00", total());
		tap(0, R.id.rl_minus);
		// Row 0 back to 1: 18.50 + 24.00 = 42.50.
		assertEquals("￥ 42.50", total());
		tap(0, R.id.rl_select);
		// Only row 1 remains selected: 24.00.
		assertEquals("￥ 24.00", total());
		cart.findViewById(R.id.ll_check_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Check-all selects both rows again: 18.50 + 24.00.
		assertEquals("￥ 42.50", total());

		// The right button switches the cart to edit mode, where multi-delete is offered.
		cart.findViewById(R.id.rightView).performClick();
		cart.findViewById(R.id.rl_delete_mul).performClick();
		assertTrue(dialogText().contains("您一共选中了2项,确定要删除吗"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until("the cart emptied", () -> list.getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Both rows are removed from the server.
		assertEquals(0, server.db.getJSONArray("carts").length());
		assertEquals("￥ 0.00", total());
	}

	@Test
	public void quantityLimitsAndNothingSelected() throws Exception {
		openCart(false);
		// Row 1 holds 1, the minimum, so minus is refused.
		tap(1, R.id.rl_minus);
		assertEquals("至少买1件商品哦", ShadowToast.getTextOfLatestToast());
		// From 1, five adds reach 6; the sixth is refused with the maximum toast.
		for (int i = 0; i < 6; i++) {
			tap(1, R.id.rl_add);
		}
		assertEquals("最多买6件商品哦", ShadowToast.getTextOfLatestToast());
		assertEquals("6", ((TextView) list.getChildAt(1).findViewById(R.id.tv_num)).getText().toString());
		cart.findViewById(R.id.rightView).performClick();
		cart.findViewById(R.id.rl_delete_mul).performClick();
		// With nothing selected the delete is refused and both server rows stay.
		assertEquals("未勾选商品", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.db.getJSONArray("carts").length());
	}

	@Test
	public void selectAllAfterFailedLoadSelectsNothing() throws Exception {
		openCart(true);
		until("the error toast", () -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		cart.findViewById(R.id.ll_check_all).performClick();
		// With no rows loaded, check-all selects nothing and the total stays zero.
		assertEquals("￥ 0.00", total());
	}
}
