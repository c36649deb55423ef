/*
 * Robolectric tests reach the address list as a user does: log in, open the first product, tap buy
 * now, tap the address row. openAddresses stores that path's order screen, the intent it started,
 * the select screen and its list, and every test then works on them. Results are checked on the
 * list rows, in toasts and directly in the server's addresses array.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.mivador.kz.activity.Activity_Add_Receiving_Address;
import com.mivador.kz.activity.Activity_Distribution_Information;
import com.mivador.kz.activity.Activity_Select_Receiving_Address;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job B7: addresses, reached as a user does, from an order (details, buy now, choose the address). */
public class AddressTest extends AppTestBase {

	private Activity_Distribution_Information order;
	/**
	 * The intent the order screen started; it builds the select screen and later delivers that
	 * screen's result back to the order.
	 */
	private Intent pick;
	private ActivityController<Activity_Select_Receiving_Address> sel;
	private ListView list;

	private void openAddresses() throws Exception {
		login("13800000000");
		Activity details = ShopTest.details(startApp(), 0);
		details.findViewById(R.id.btn_immediate_purchase).performClick();
		order = next(details);
		order.findViewById(R.id.ll_select_address).performClick();
		pick = shadowOf(order).getNextStartedActivity();
		sel = Robolectric.buildActivity(Activity_Select_Receiving_Address.class, pick).setup();
		list = sel.get().findViewById(R.id.lv_case_symptoms);
		// The seeded account starts with two addresses.
		rows(2);
	}

	private void rows(final int n) {
		until(n + " rows", () -> list.getChildCount() == n);
	}

	private String row(int i) {
		return texts(list.getChildAt(i));
	}

	private void toast(final String text) {
		until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void longPressChoose(int row, int item) {
		// Calls the long-click listener directly, then picks a dialog item: in these tests item 0
		// sets the default and item 1 deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
	}

	private JSONObject address(int id) throws Exception {
		JSONArray a = server.db.getJSONArray("addresses");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("address_id") == id) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private Activity_Add_Receiving_Address form(String name, String phone, String address, String detailed) {
		// Takes the add or edit screen that the select screen just started and fills its four
		// fields.
		Activity_Add_Receiving_Address add = next(sel.get());
		((EditText) add.findViewById(R.id.et_real_name)).setText(name);
		((EditText) add.findViewById(R.id.et_phone)).setText(phone);
		((EditText) add.findViewById(R.id.et_address)).setText(address);
		((EditText) add.findViewById(R.id.et_detailed_address)).setText(detailed);
		return add;
	}

	@Test
	public void chooseAddressForOrder() throws Exception {
		openAddresses();
		// The substring runs up to the character after "101", so the row must open with name,
		// phone and full address followed by a line break.
		assertEquals("张三\n13800000000\n北京市朝阳区建国路88号1单元101\n", row(0).substring(0, row(0).indexOf("101") + 4));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(sel.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel.get()).getResultCode());
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel.get()).getResultIntent());
		assertTrue(texts(order.findViewById(R.id.ll_select_address_after)).contains("张三\n13800000000\n北京市海淀区中关村大街1号"));
	}

	@Test
	public void addWithMistakesEditAndRemoveOne() throws Exception {
		openAddresses();
		sel.get().findViewById(R.id.ll_add_address).performClick();
		// Peeked rather than taken, so that form() can still take the started activity and this
		// intent can return its result.
		Intent req = shadowOf(sel.get()).peekNextStartedActivity();
		Activity_Add_Receiving_Address add = form("李雷", "", "上海市浦东新区", "世纪大道100号");
		add.findViewById(R.id.sure_btn).performClick();
		assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_phone)).setText("12345");
		add.findViewById(R.id.sure_btn).performClick();
		assertEquals("请输入11位正确的手机号码!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_phone)).setText("13700001111");
		add.findViewById(R.id.sure_btn).performClick();
		until("saved", add::isFinishing);
		// The new address gets id 3, after the two seeded ones.
		assertEquals("李雷/13700001111/上海市浦东新区/世纪大道100号", address(3).getString("realName") + "/"
				+ address(3).getString("phone") + "/" + address(3).getString("address") + "/" + address(3).getString("detailedAddress"));
		// Delivering the result reloads the list, which then shows three rows.
		shadowOf(sel.get()).receiveResult(req, Activity.RESULT_OK, null);
		rows(3);
		assertTrue(row(2).contains("李雷\n13700001111\n上海市浦东新区世纪大道100号"));

		list.getChildAt(2).findViewById(R.id.rl_edit_address).performClick();
		add = next(sel.get());
		assertTrue(texts(add.getWindow().getDecorView()).contains("编辑收货地址"));
		assertEquals("世纪大道100号", ((EditText) add.findViewById(R.id.et_detailed_address)).getText().toString());
		((EditText) add.findViewById(R.id.et_detailed_address)).setText("世纪大道200号");
		add.findViewById(R.id.sure_btn).performClick();
		until("saved", add::isFinishing);
		assertEquals("世纪大道200号", address(3).getString("detailedAddress"));
		assertEquals(3, server.db.getJSONArray("addresses").length());
		// Blanks address 1's phone directly in the db; after pause and resume, the reloaded row 0
		// shows no phone line.
		address(1).put("phone", "");
		sel.pause().resume();
		until("the edited row", () -> row(2).contains("上海市浦东新区世纪大道200号"));
		assertTrue(row(0).startsWith("张三\n北京市朝阳区"));

		// all three selected, then one removed: the shorter list has nothing selected
		sel.get().findViewById(R.id.rightView).performClick();
		sel.get().findViewById(R.id.rl_check_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		longPressChoose(0, 1);
		toast("删除成功");
		rows(2);
		assertEquals(null, address(1));
		// Removing the default address 1 makes address 2 the default.
		assertTrue(address(2).getBoolean("isDefault"));
		sel.get().findViewById(R.id.rl_delete_mul).performClick();
		// After the removal nothing is selected, so a bulk delete reports 未勾选地址.
		assertEquals("未勾选地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setDefaultAndRemoveSeveral() throws Exception {
		openAddresses();
		server.failing = true;
		// A second select screen, built from the same intent while the server fails, reports 连接失败.
		Robolectric.buildActivity(Activity_Select_Receiving_Address.class, pick).setup().get().findViewById(R.id.rl_check_all).performClick();
		toast("连接失败");
		longPressChoose(1, 0);
		toast("设置失败");
		sel.pause().resume();
		toast("连接失败");
		server.failing = false;

		longPressChoose(1, 0);
		toast("设置默认地址成功");
		// The new default moves to the first row.
		until("the default first", () -> row(0).contains("海淀区"));
		assertTrue(address(2).getBoolean("isDefault") && !address(1).getBoolean("isDefault"));

		sel.get().findViewById(R.id.rightView).performClick();
		sel.get().findViewById(R.id.rl_delete_mul).performClick();
		assertEquals("未勾选地址", ShadowToast.getTextOfLatestToast());
		sel.get().findViewById(R.id.rl_check_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		sel.get().findViewById(R.id.rl_delete_mul).performClick();
		// The confirmation counts the two selected addresses.
		assertTrue(dialogText().contains("您一共选中了2项,确定要删除吗"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		until("no rows", () -> list.getCount() == 0);
		assertEquals(0, server.db.getJSONArray("addresses").length());
	}
}
