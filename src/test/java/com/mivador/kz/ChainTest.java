/*
 * Drives the consultation chain through Robolectric against the test server's data. The chain runs
 * from the department grid to disease classes, the symptom list, symptom details and the
 * dosage-form dialog, ending on the prescription screen. Each step clicks a row with pick and
 * takes the activity that click started with next, so every screen is checked on the one the
 * previous click launched. The last part presses cart and buy-now before and after login. The
 * other tests build single screens from hand-made intents to cover missing extras, a reload racing
 * a click, a failing server, late picture loads and a drug without a price.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivador.kz.activity.Activity_CM_Anagraph;
import com.mivador.kz.activity.Activity_CM_CaseSymptoms;
import com.mivador.kz.activity.Activity_CM_InternalMedicine;
import com.mivador.kz.activity.Activity_CM_Symptoms_Details;
import com.mivador.kz.activity.Activity_Distribution_Information;
import com.mivador.kz.activity.Activity_Intelligence_WenZhen;
import com.mivador.kz.activity.Activity_Login;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.adapter.CM_GridViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job A8: departments, disease classes, symptoms, dosage form, prescription; cart and buy now. */
public class ChainTest extends AppTestBase {

	/** Waits for the list's rows and clicks one. */
	private static void pick(final AbsListView list, int rows, int position) {
		// The count must match before clicking, so the click lands on loaded rows rather than an
		// empty adapter; performItemClick gets a null view and the position doubles as the row id.
		until("the rows", () -> list.getAdapter().getCount() == rows);
		list.performItemClick(null, position, position);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the screen only once its product name has arrived, so callers read fields filled by
	 * the load and not the layout's defaults.
	 */
	private static Activity_CM_Anagraph loaded(final Activity_CM_Anagraph a) {
		until("the prescription", () -> text(a, R.id.tv_goods_name).equals("感冒清热颗粒"));
		return a;
	}

	@Test
	public void chainLeadsToPrescriptionThatGoesToCartAndBuysAfterLogin() throws Exception {
		final Activity_Main main = startApp();
		until("the consult tab", () -> main.findViewById(R.id.ll_intelligence_wenzhen) != null);
		main.findViewById(R.id.ll_intelligence_wenzhen).performClick();
		Activity_Intelligence_WenZhen depts = next(main);
		pick((AbsListView) depts.findViewById(R.id.gridview1), 5, 0);
		Activity_CM_InternalMedicine classes = next(depts);
		assertEquals("内科", text(classes, R.id.titletext));
		pick((AbsListView) classes.findViewById(R.id.gridview1), 2, 0);
		Activity_CM_CaseSymptoms symptoms = next(classes);
		assertEquals("感冒", text(symptoms, R.id.titletext));
		pick((AbsListView) symptoms.findViewById(R.id.lv_case_symptoms), 2, 0);
		Activity_CM_Symptoms_Details details = next(symptoms);
		assertEquals("感冒症状详解", text(details, R.id.titletext));
		assertTrue(text(details, R.id.tv_symptom_describe).startsWith("恶寒重"));
		// Seek-drug opens a dialog, not a screen, so the dosage forms are picked from the latest
		// dialog; entry 1 of four is the form that later appears as the dosage style on the
		// prescription.
		details.findViewById(R.id.btn_seek_drug).performClick();
		Dialog forms = ShadowDialog.getLatestDialog();
		pick((AbsListView) forms.findViewById(R.id.listview1), 4, 1);

		Activity_CM_Anagraph a = loaded(next(details));
		assertEquals("风寒感冒", text(a, R.id.tv_disease));
		assertEquals("片剂", text(a, R.id.tv_duagstyle));
		assertEquals("18.50", text(a, R.id.tv_goods_price));
		// Before login, cart and buy-now both only start the login screen; each
		// getNextStartedActivity call consumes one started intent, so each check sees exactly the
		// launch of the click before it.
		a.findViewById(R.id.btn_add_cart).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_immediate_purchase).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login("13900000002");
		a.findViewById(R.id.btn_add_cart).performClick();
		until("the cart toast", () -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		// The new cart row is at index 2, after the two rows already in the seed data, and belongs
		// to user 2, the account just logged in, and goods 101.
		JSONObject cart = server.db.getJSONArray("carts").getJSONObject(2);
		assertEquals(2, cart.getInt("userId"));
		assertEquals(101, cart.getInt("goodsId"));
		a.findViewById(R.id.btn_immediate_purchase).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_Distribution_Information.class.getName(), buy.getComponent().getClassName());
		assertEquals(101, buy.getIntExtra("goodsId", 0));
	}

	@Test
	public void chainScreensWithoutExtrasOrDuringARefreshOrWithoutDosageForms() throws Exception {
		Activity_CM_InternalMedicine classes = Robolectric.buildActivity(Activity_CM_InternalMedicine.class).setup().get();
		assertEquals("", text(classes, R.id.titletext));

		Intent i = new Intent().putExtra("virusClass", "感冒").putExtra("virusClassId", "1");
		i.setClassName("com.mivador.kz", Activity_CM_CaseSymptoms.class.getName());
		Activity_CM_CaseSymptoms symptoms = Robolectric.buildActivity(Activity_CM_CaseSymptoms.class, i).setup().get();
		AbsListView list = symptoms.findViewById(R.id.lv_case_symptoms);
		until("the rows", () -> list.getAdapter().getCount() == 2);
		// Running all pending main-looper work first means the isIdle loop below reacts only to
		// work posted by the reload.
		shadowOf(Looper.getMainLooper()).idle();
		server.db.getJSONArray("symptoms").remove(0);
		symptoms.loadData();
		// Sleeps, for at most 10 s, while the main looper is idle; it stops as soon as the reload
		// posts its result, before that result runs, so the click below hits the list as it is
		// still shown.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10); // the new rows are parsed, not yet shown
		}
		// The click must report the name in the row on screen, the first symptom from before the
		// reload, and not the row of the newly parsed data.
		list.performItemClick(null, 0, 0);
		assertEquals("风寒感冒", shadowOf(symptoms).getNextStartedActivity().getStringExtra("uniqueName"));

		i = new Intent().putExtra("virusClass", "感冒").putExtra("uniqueName", "风寒感冒");
		i.setClassName("com.mivador.kz", Activity_CM_Symptoms_Details.class.getName());
		Activity_CM_Symptoms_Details details = Robolectric.buildActivity(Activity_CM_Symptoms_Details.class, i).setup().get();
		server.failing = true;
		details.findViewById(R.id.btn_seek_drug).performClick();
		until("the error toast", () -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void classCellsKeepThePlaceholderWhenTheirItemsLoseThePicture() throws Exception {
		Intent i = new Intent().putExtra("doc_id", "1").putExtra("doc_dep", "内科");
		i.setClassName("com.mivador.kz", Activity_CM_InternalMedicine.class.getName());
		Activity_CM_InternalMedicine classes = Robolectric.buildActivity(Activity_CM_InternalMedicine.class, i).setup().get();
		final GridView grid = classes.findViewById(R.id.gridview1);
		until("the cells", () -> grid.getChildCount() == 2);
		server.db.getJSONArray("viruses").getJSONObject(0).put("virusImage", "images/virus/new.png");
		shadowOf(Looper.getMainLooper()).idle();
		classes.loadData();
		final CM_GridViewAdapter adapter = (CM_GridViewAdapter) grid.getAdapter();
		until("the new picture", () -> adapter.getListData().toString().contains("new.png"));
		synchronized (server) {
			// the new picture's load is still pending while its cell gets an item without a picture
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// A copy of the shown items with empty picture paths is bound while the picture reply
			// is held back; once the lock is released the late picture must not land in either
			// cell.
			JSONArray shown = new JSONArray(adapter.getListData().toString());
			shown.getJSONObject(0).put("virusImage", "");
			shown.getJSONObject(1).put("virusImage", "");
			adapter.setListData(shown);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		// Waits a fixed 3 s so that the late picture load has time to finish before both cells are
		// checked for the error_image_big placeholder.
		final long late = System.currentTimeMillis() + 3000;
		until("the late picture", () -> System.currentTimeMillis() > late);
		for (int c = 0; c < 2; c++) {
			Drawable shown = ((ImageView) grid.getChildAt(c).findViewById(R.id.iv_symptom_item)).getDrawable();
			assertEquals(R.mipmap.error_image_big, shadowOf(shown).getCreatedFromResId());
		}
	}

	@Test
	public void prescriptionWithoutPriceLeavesThePriceBlank() throws Exception {
		// Removing drug_Price from the first drug, the one drugId 1 loads, must leave the price
		// field blank instead of failing the load.
		JSONArray drugs = server.db.getJSONArray("drugs");
		drugs.getJSONObject(0).remove("drug_Price");
		Intent i = new Intent().putExtra("drugId", "1").putExtra("uniqueName", "风寒感冒").putExtra("duagstyle", "颗粒剂");
		i.setClassName("com.mivador.kz", Activity_CM_Anagraph.class.getName());
		assertEquals("", text(loaded(Robolectric.buildActivity(Activity_CM_Anagraph.class, i).setup().get()), R.id.tv_goods_price));
	}
}
