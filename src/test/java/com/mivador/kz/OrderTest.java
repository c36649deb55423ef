/*
 * Drives ordering against the test server's data: buy-now from a product, checkout from the cart,
 * paying through the payment dialog, the order lists by status, order details with pay and cancel,
 * and refunds. Shared helpers log in, open tabs, pick an address and pay. Setting server.failing
 * or editing server.db forces the error paths, and those waits also require the progress dialog to
 * have closed. WXAPIFactory.answerPaidForTest decides whether a payment succeeds and is reset
 * after each test.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mivador.kz.activity.Activity_Confirm_Order;
import com.mivador.kz.activity.Activity_Distribution_Information;
import com.mivador.kz.activity.Activity_Login;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.activity.Activity_Medicine_Details;
import com.mivador.kz.activity.Activity_My_Order;
import com.mivador.kz.activity.Activity_Order_Details;
import com.mivador.kz.activity.Activity_Order_Details1;
import com.mivador.kz.activity.Activity_Payment_Order;
import com.mivador.kz.adapter.ShoppingCart_ListViewAdapter;
import com.mivador.kz.fragment.myfragment.MyOrderFragment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Jobs B5 (checkout from the cart), B6 (buy now), B8 (pay), B9 (my orders), B10 (order details), B11 (refund), B12. */
public class OrderTest extends AppTestBase {

	@After
	public void unpaid() {
		WXAPIFactory.answerPaidForTest(false);
	}

	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Picks the first address on the screen that the order screen started, and hands it back. */
	static void chooseAddress(Activity order) {
		// The address screen is started by the order screen; its first row is clicked, it must
		// finish, and its result goes back with RESULT_OK through receiveResult.
		order.findViewById(R.id.ll_select_address).performClick();
		final Activity sel = next(order);
		final ListView list = sel.findViewById(R.id.lv_case_symptoms);
		until("the addresses", () -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(sel.isFinishing());
		shadowOf(order).receiveResult(sel.getIntent(), Activity.RESULT_OK, shadowOf(sel).getResultIntent());
	}

	/** Chooses WeChat in the payment dialog; the WeChat stand-in answers through WXPayEntryActivity. */
	static void payWithWeChat(Activity a) {
		// Entry 0 of the latest dialog's list is the payment method; next(a) takes the activity
		// the payment started, which answers paid or cancelled as answerPaidForTest set.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(d.getListView().getChildAt(0), 0, 0);
		next(a);
	}

	static JSONObject lastOrder(JSONObject db) throws Exception {
		// The newest order is the last element of the orders table.
		JSONArray o = db.getJSONArray("orders");
		return o.getJSONObject(o.length() - 1);
	}

	Activity_Main loggedIn() throws Exception {
		Activity_Main main = startApp();
		login("13800000000");
		return main;
	}

	/** Opens a row of the "my" tab (购物车, 我的订单). */
	static <T extends Activity> T fromMyTab(Activity_Main main, int row) {
		((RadioButton) main.findViewById(R.id.rb_my)).performClick();
		// The row may appear only after the tab is built; before login the started screen is the
		// login screen.
		until("the my tab", () -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
		return next(main);
	}

	Activity_Distribution_Information buyNow() throws Exception {
		// Logs in, opens the shop tab, clicks the first product and its buy-now button, and
		// returns once the delivery screen shows that product.
		Activity_Main main = loggedIn();
		((RadioButton) main.findViewById(R.id.rb_shangcheng)).performClick();
		final GridView grid = main.findViewById(R.id.gridview1);
		until("the grid", () -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity_Medicine_Details d = next(main);
		until("details", () -> shown(d).contains("感冒清热颗粒"));
		d.findViewById(R.id.btn_immediate_purchase).performClick();
		final Activity_Distribution_Information b = next(d);
		until("the product", () -> shown(b).contains("感冒清热颗粒"));
		return b;
	}

	@Test
	public void buyNowCreatesOrderAndUnpaidLeavesItPending() throws Exception {
		final Activity_Distribution_Information b = buyNow();
		assertTrue(shown(b).contains("￥18.50"));
		b.findViewById(R.id.ll_submit_order).performClick();
		// Without an address, submit only toasts; minus at quantity 1 is refused with a toast.
		assertEquals("请选择一个收货地址", ShadowToast.getTextOfLatestToast());
		b.findViewById(R.id.rl_minus).performClick();
		assertEquals("至少买1件商品哦", ShadowToast.getTextOfLatestToast());
		// Two adds take the quantity from 1 to 3, so the total becomes 3 × 18.50 = 55.50.
		b.findViewById(R.id.rl_add).performClick();
		b.findViewById(R.id.rl_add).performClick();
		b.findViewById(R.id.rl_distribution_info).performClick();
		// The delivery dialog's delayed option sets the arrival text checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delayed_arrival).performClick();
		chooseAddress(b);
		assertTrue(shown(b).contains("3天到达\n"));
		assertTrue(shown(b).contains("张三\n13800000000\n北京市朝阳区建国路88号1单元101\n"));
		assertTrue(shown(b).contains("￥55.50"));
		Thread.sleep(1000);
		// Submitting adds exactly one order with num 3, payment 55.5 and the chosen address, then
		// opens the payment dialog with that total.
		int before = server.db.getJSONArray("orders").length();
		b.findViewById(R.id.ll_submit_order).performClick();
		until("the payment dialog", () -> dialogText().contains("感冒清热颗粒  ￥55.50"));
		assertEquals(before + 1, server.db.getJSONArray("orders").length());
		JSONObject o = lastOrder(server.db);
		assertEquals(3, o.getInt("num"));
		assertEquals(55.5, o.getDouble("payment"), 0);
		assertEquals("北京市朝阳区建国路88号1单元101", o.getString("receiver_address"));
		payWithWeChat(b);
		until("the cancel toast", () -> "微信支付取消".equals(ShadowToast.getTextOfLatestToast()));
		// A cancelled payment leaves the new order at status 1.
		assertEquals(1, lastOrder(server.db).getInt("status"));
	}

	@Test
	public void buyNowPaidMarksOrderPaidAndOpensItsDetails() throws Exception {
		final Activity_Distribution_Information b = buyNow();
		chooseAddress(b);
		// The first submit fails on the server and the second is refused because the first drug
		// was removed; only the third, after the drug is restored, reaches the payment dialog.
		server.failing = true;
		b.findViewById(R.id.ll_submit_order).performClick();
		until("the server error", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()) && dialogText().isEmpty());
		server.failing = false;
		JSONArray drugs = server.db.getJSONArray("drugs");
		JSONObject gone = drugs.getJSONObject(0);
		drugs.remove(0);
		Thread.sleep(1000);
		b.findViewById(R.id.ll_submit_order).performClick();
		until("the refused order", () -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()) && dialogText().isEmpty());
		drugs.put(gone);
		Thread.sleep(1000);
		b.findViewById(R.id.ll_submit_order).performClick();
		until("the payment dialog", () -> dialogText().contains("￥18.50"));
		WXAPIFactory.answerPaidForTest(true);
		payWithWeChat(b);
		assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
		final Activity[] d = new Activity[1];
		// next(b) is retried until the details screen has been started; the array carries it out
		// of the lambda.
		until("the order details", () -> (d[0] = next(b)) != null);
		assertEquals(3, lastOrder(server.db).getInt("status"));
		until("the paid order", () -> shown(d[0]).contains("买家已付款"));
		assertTrue(shown(d[0]).contains(lastOrder(server.db).getString("order_id")));
	}

	@Test
	public void cartCheckoutCreatesAnOrderPerProductAndPaysThem() throws Exception {
		Activity_Main main = loggedIn();
		final Activity cart = fromMyTab(main, R.id.rl_shopping_cart);
		final ListView rows = cart.findViewById(R.id.lv_case_symptoms);
		until("the cart", () -> rows.getChildCount() == 2);
		// Check-all marks both rows; the adapter's map holds one entry per checked row.
		cart.findViewById(R.id.ll_check_all).performClick();
		until("both rows checked", () -> ((ShoppingCart_ListViewAdapter) rows.getAdapter()).map.size() == 2);
		cart.findViewById(R.id.btn_settlement).performClick();
		final Activity c = next(cart);
		until("the products", () -> shown(c).contains("银翘解毒片"));
		// The two checked products total 30.50 before submitting.
		assertTrue(shown(c).contains("共\n2\n件，合计：\n￥\n30.50"));
		c.findViewById(R.id.ll_submit_order).performClick();
		assertEquals("请选择一个收货地址", ShadowToast.getTextOfLatestToast());
		chooseAddress(c);
		// Without the second drug the server refuses the order, and no payment dialog with a price
		// appears.
		JSONArray drugs = server.db.getJSONArray("drugs");
		JSONObject gone = drugs.getJSONObject(1);
		drugs.remove(1);
		Thread.sleep(1000);
		c.findViewById(R.id.ll_submit_order).performClick();
		until("the refused order", () -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()) && !dialogText().contains("正在"));
		assertTrue(!dialogText().contains("￥"));
		drugs.put(gone);
		server.failing = true;
		Thread.sleep(1000);
		c.findViewById(R.id.ll_submit_order).performClick();
		until("the server error", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()) && dialogText().isEmpty());
		server.failing = false;
		Thread.sleep(1000);
		int before = server.db.getJSONArray("orders").length();
		c.findViewById(R.id.ll_submit_order).performClick();
		until("the payment dialog", () -> dialogText().contains("小郎中商品  ￥30.50"));
		JSONArray orders = server.db.getJSONArray("orders");
		assertEquals(before + 2, orders.length());
		// Checkout creates one order per product, both sharing one out_trade_no, so one payment
		// moves both to status 3.
		assertEquals(orders.getJSONObject(before).getString("out_trade_no"), orders.getJSONObject(before + 1).getString("out_trade_no"));
		WXAPIFactory.answerPaidForTest(true);
		payWithWeChat(c);
		assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
		until("both paid", () -> orders.getJSONObject(before).getInt("status") == 3 && orders.getJSONObject(before + 1).getInt("status") == 3);
	}

	@Test
	public void cartCheckoutAfterAFailedLoadAsksNoPayment() throws Exception {
		Activity_Main main = loggedIn();
		// The confirm screen is built with goods ids, quantities as JSON text and a total, while
		// the server fails; after that failed load, submit creates no order and shows no payment
		// dialog.
		Bundle b = new Bundle();
		b.putString("goodsIds", "101");
		b.putString("goodsNum", "[1]");
		b.putDouble("totalMoney", 18.5);
		server.failing = true;
		final Activity c = Robolectric.buildActivity(Activity_Confirm_Order.class, new Intent(main, Activity_Confirm_Order.class).putExtras(b)).setup().get();
		until("the load error", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()) && dialogText().isEmpty());
		server.failing = false;
		chooseAddress(c);
		int before = server.db.getJSONArray("orders").length();
		c.findViewById(R.id.ll_submit_order).performClick();
		until("the submit to end", () -> !dialogText().contains("正在"));
		assertEquals(before, server.db.getJSONArray("orders").length());
		assertTrue(!dialogText().contains("￥"));
	}

	static ListView orders(Activity_My_Order m, int page) {
		// Page 0 lists all orders and pages 1 to 4 follow the tab buttons; each page's fragment
		// has its own list.
		return ((MyOrderFragment) m.fragmentList.get(page)).getView().findViewById(R.id.lv_case_symptoms);
	}

	@Test
	public void myOrdersListByStatusAndLongPressDeletes() throws Exception {
		Activity_Main main = startApp();
		assertTrue(fromMyTab(main, R.id.rl_my_order) instanceof Activity_Login);
		login("13800000000");
		main.findViewById(R.id.rl_my_order).performClick();
		final Activity_My_Order m = next(main);
		final ListView all = orders(m, 0);
		// Four orders are in the seed data, and the first row shown is a closed order.
		until("all orders", () -> all.getAdapter().getCount() == 4 && all.getChildCount() > 0);
		assertTrue(texts(all.getChildAt(0)).contains("银翘解毒片\n疏风解表") && texts(all.getChildAt(0)).contains("交易关闭\n"));
		String[] tabs = {"待付款", "未发货", "已收货", "待评价"};
		int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
		// Expected rows per status tab; the last tab is empty, so its row text is not checked.
		int[] counts = {1, 1, 1, 0};
		for (int i = 1; i <= 4; i++) {
			m.findViewById(buttons[i - 1]).performClick();
			assertEquals(i, ((ViewPager) m.findViewById(R.id.kp_main_viewpager)).getCurrentItem());
			final ListView l = orders(m, i);
			final int n = counts[i - 1];
			until(tabs[i - 1], () -> l.getAdapter().getCount() == n && l.getChildCount() == n);
			if (n > 0) {
				assertTrue(texts(l.getChildAt(0)).contains(tabs[i - 1] + "\n"));
			}
		}
		// Long-press on row 0, the first menu entry, then the confirm button: order 4 leaves the
		// server and the list drops to 3 rows.
		all.getOnItemLongClickListener().onItemLongClick(all, all.getChildAt(0), 0, 0);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
		assertTrue(dialogText().contains("删除之后不可恢复，确定要删除该订单吗？"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until("the list without it", () -> all.getAdapter().getCount() == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.db.getJSONArray("orders").length());
		assertTrue(!server.db.getJSONArray("orders").toString().contains("\"order_id\":4,"));
		m.findViewById(R.id.radio_button0).performClick();
		until("all orders again", () -> orders(m, 0).getAdapter().getCount() == 3 && orders(m, 0).getChildCount() > 0);
		final ListView l0 = orders(m, 0);
		// a new order whose product has left the shop (no description, no market price) comes in by a reload
		server.db.getJSONArray("orders").put(new JSONObject().put("order_id", 5).put("user_id", 1).put("goodsId", 999).put("num", 1)
				.put("status", 1).put("title", "停售药品").put("pic_path", "").put("total_fee", 5.0).put("payment", 5.0));
		((MyOrderFragment) m.fragmentList.get(0)).loadData();
		// The sleep lets the reload finish without running main-looper work, so the click still
		// hits row 0 of the old list, order 3.
		Thread.sleep(1000);
		l0.performItemClick(l0.getChildAt(0), 0, 0);
		assertEquals("3", shadowOf(m).getNextStartedActivity().getStringExtra("orderId"));
		// Once the posted result runs, the new order is first; lacking description and market
		// price, its row shows neither the old row's description nor NaN.
		until("the new order on top", () -> l0.getAdapter().getCount() == 4 && texts(l0.getChildAt(0)).contains("停售药品\n"));
		assertTrue(!texts(l0.getChildAt(0)).contains("清热宣肺") && !texts(l0.getChildAt(0)).contains("NaN"));
	}

	@Test
	public void orderDetailsShowTheOrderPayAndCancel() throws Exception {
		// A payment of 19.99 on order 1 lets the details and the payment dialog be checked against
		// the stored amount.
		server.db.getJSONArray("orders").getJSONObject(0).put("payment", 19.99);
		Activity_My_Order m = fromMyTab(loggedIn(), R.id.rl_my_order);
		m.findViewById(R.id.radio_button1).performClick();
		final ListView l = orders(m, 1);
		until("the unpaid order", () -> l.getChildCount() == 1);
		l.performItemClick(l.getChildAt(0), 0, 0);
		final Activity d = next(m);
		until("the details", () -> shown(d).contains("等待买家付款"));
		assertTrue(shown(d).contains("张三\n13800000000\n北京市朝阳区建国路88号1单元101\n感冒清热颗粒\n"));
		assertTrue(shown(d).contains("共计2件商品\n需付款\n：\n￥ 19.99\n"));
		assertTrue(shown(d).contains("订单编号：\n1\n创建时间：\n2024-03-01 10:00:00\n取消订单\n立即付款"));
		d.findViewById(R.id.rl_order_payment).performClick();
		assertTrue(dialogText().contains("感冒清热颗粒  ￥19.99"));
		payWithWeChat(d);
		assertEquals("微信支付取消", ShadowToast.getTextOfLatestToast());
		// Cancel is refused while the order is at status 3, fails on a server error, then succeeds
		// and sets status 6, after which the pay button is gone.
		server.db.getJSONArray("orders").getJSONObject(0).put("status", 3);
		d.findViewById(R.id.rl_cancel_order).performClick();
		until("the refused cancel", () -> "订单状态更新失败".equals(ShadowToast.getTextOfLatestToast()) && dialogText().isEmpty());
		server.db.getJSONArray("orders").getJSONObject(0).put("status", 1);
		server.failing = true;
		d.findViewById(R.id.rl_cancel_order).performClick();
		until("the failed cancel", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()) && dialogText().isEmpty());
		server.failing = false;
		d.findViewById(R.id.rl_cancel_order).performClick();
		until("closed", () -> shown(d).contains("交易关闭"));
		assertEquals(6, server.db.getJSONArray("orders").getJSONObject(0).getInt("status"));
		assertTrue(!shown(d).contains("立即付款"));
	}

	@Test
	public void paidOrderGetsRefundAppliedAndAppliedAgain() throws Exception {
		Activity_Main main = loggedIn();
		synchronized (server) { // the details reply waits until the user has left the screen
			Robolectric.buildActivity(Activity_Order_Details.class, new Intent(main, Activity_Order_Details.class).putExtra("orderId", "1"))
					.setup().pause().stop().destroy();
		}
		// Sleeps and idles so the held reply reaches the destroyed screen, then opens a fresh
		// details screen for the same order.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<Activity_Order_Details> dc = Robolectric.buildActivity(Activity_Order_Details.class,
				new Intent(main, Activity_Order_Details.class).putExtra("orderId", "1")).setup();
		final Activity d = dc.get();
		until("the details", () -> shown(d).contains("等待买家付款"));
		WXAPIFactory.answerPaidForTest(true);
		d.findViewById(R.id.rl_order_payment).performClick();
		payWithWeChat(d);
		assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
		until("paid", () -> shown(d).contains("买家已付款\n"));
		final JSONObject order = server.db.getJSONArray("orders").getJSONObject(0);
		assertEquals(3, order.getInt("status"));
		// The paid amount of 37.00 and the stored payment time are shown.
		assertTrue(shown(d).contains("已付\n：\n￥ 37.00\n") && shown(d).contains("付款时间：\n" + order.getString("payment_time")));

		// Opened while the server fails, the refund screen shows a load error yet still shows
		// 37.00 as the maximum.
		server.failing = true;
		d.findViewById(R.id.tv_state3_refund).performClick();
		final Activity r = next(d);
		until("the load error", () -> "加载出错，请检查网络状态".equals(ShadowToast.getTextOfLatestToast()));
		server.failing = false;
		assertTrue(shown(r).contains("最多可退：￥\n37.00\n"));
		EditText money = r.findViewById(R.id.et_money);
		// Text that is not a number and 0 are rejected, 40 exceeds the 37.00 maximum, and 10 with
		// a reason is accepted.
		money.setText("abc");
		r.findViewById(R.id.ll_apply_refund).performClick();
		assertEquals("请输入正确的退款金额", ShadowToast.getTextOfLatestToast());
		money.setText("40");
		r.findViewById(R.id.ll_apply_refund).performClick();
		assertEquals("不能超过原本金额，请重新输入", ShadowToast.getTextOfLatestToast());
		money.setText("0");
		r.findViewById(R.id.ll_apply_refund).performClick();
		assertEquals("请输入正确的退款金额", ShadowToast.getTextOfLatestToast());
		money.setText("10");
		((EditText) r.findViewById(R.id.et_reason)).setText("买多了");
		r.findViewById(R.id.ll_apply_refund).performClick();
		until("applied", () -> shown(r).contains("重新申请"));
		assertEquals("申请成功，请耐心等待卖家审核", ShadowToast.getTextOfLatestToast());
		final JSONArray refunds = server.db.getJSONArray("refunds");
		// One refund is already in the data, so applying makes two; applying again with 12 updates
		// that entry instead of adding a third.
		assertEquals(2, refunds.length());
		assertEquals(10, refunds.getJSONObject(1).getDouble("refundMoney"), 0);
		money.setText("12");
		r.findViewById(R.id.ll_apply_refund).performClick();
		until("applied again", () -> refunds.getJSONObject(1).getDouble("refundMoney") == 12);
		assertEquals(2, refunds.length());
		// After a pause and resume, the details screen shows the pending refund.
		dc.pause().resume();
		until("the pending refund", () -> shown(d).contains("退款中"));
	}

	@Test
	public void ordersSubmittedInOneSecondGetTheirOwnTradeNumbers() throws Exception {
		Activity_Main main = loggedIn();
		Activity[] a = new Activity[4];
		for (int i = 0; i < 4; i++) {
			Class<? extends Activity> cls = i < 2 ? Activity_Distribution_Information.class : Activity_Confirm_Order.class;
			// One intent carries the extras of both screen kinds: two buy-now screens and two
			// confirm screens, all for goods 101.
			Intent in = new Intent(main, cls).putExtra("goodsId", 101).putExtra("goodsIds", "101").putExtra("goodsNum", "[1]").putExtra("totalMoney", 18.5);
			final Activity x = a[i] = Robolectric.buildActivity(cls, in).setup().get();
			// Waits for the product and for the progress dialog to close before choosing the
			// address.
			until("the product", () -> shown(x).contains("感冒清热颗粒") && dialogText().isEmpty());
			chooseAddress(x);
		}
		final JSONArray orders = server.db.getJSONArray("orders");
		final int before = orders.length();
		// Sleeps to the start of the next whole second, e.g. 1000 − 250 = 750 ms when the clock
		// reads x.250 s, so all four submits fall in the same second.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		for (Activity x : a) {
			x.findViewById(R.id.ll_submit_order).performClick();
		}
		until("four orders", () -> orders.length() == before + 4);
		Set<String> tradeNos = new HashSet<>();
		for (int i = before; i < before + 4; i++) {
			tradeNos.add(orders.getJSONObject(i).getString("out_trade_no"));
		}
		// Four distinct trade numbers, one per order.
		assertEquals(4, tradeNos.size());
	}

	@Test
	public void paymentChoiceAndStaticDetailsOpen() {
		// Built with no extras; choosing the second payment method swaps the check marks, and
		// confirming shows success and hides the confirm button.
		Activity p = Robolectric.buildActivity(Activity_Payment_Order.class).setup().get();
		assertTrue(shown(p).contains("支付订单\n请尽快完成支付\n选择支付方式\n支付宝支付\n微信支付\n确认支付"));
		p.findViewById(R.id.rl_weixin_payment).performClick();
		assertEquals(R.mipmap.img_check_true, shadowOf(((ImageView) p.findViewById(R.id.iv_weixin)).getDrawable()).getCreatedFromResId());
		assertEquals(R.mipmap.img_check_nor, shadowOf(((ImageView) p.findViewById(R.id.iv_zhifubao)).getDrawable()).getCreatedFromResId());
		p.findViewById(R.id.btn_sure_parment).performClick();
		assertTrue(shown(p).contains("支付订单\n支付成功\n订单信息"));
		assertTrue(!shown(p).contains("确认支付"));
		// Order_Details1 opens without extras and shows its fixed layout.
		Activity d1 = Robolectric.buildActivity(Activity_Order_Details1.class).setup().get();
		assertTrue(shown(d1).contains("订单详情\n等待买家付款\n收货信息"));
	}
}
