/*
 * Checks the main screen's city label and the city chooser, with a Geocoder shadow so that a
 * location fix resolves to a chosen locality. Tests set a fix with fixAt before startApp, open the
 * chooser from the main screen and pick a city by hot-city grid, side bar, search, the nationwide
 * entry or the located city. The back helper passes the chooser's result to the main screen with
 * receiveResult and reads the label, and stored choices are checked in App.sp.
 */
package com.mivador.kz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivador.kz.activity.Activity_CityChoose;
import com.mivador.kz.activity.Activity_Main;
import com.talsarex.myworklib.view.SideBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Job A3: the city chooser and the located city. */
@Config(shadows = CityTest.CityGeocoder.class)
public class CityTest extends AppTestBase {

	/** Geocoder answering every fix with the city set here (Robolectric's own shadow keeps its answer per instance). */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static, so fixAt can set the answer before the app creates its own Geocoder instance.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			return Collections.singletonList(a);
		}
	}

	private static void fixAt(String city) {
		CityGeocoder.city = city;
		// A last-known GPS location stamped with the current time; the coordinates only have to
		// exist, since the shadow Geocoder ignores them.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.23);
		l.setLongitude(121.47);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static Activity_CityChoose openCities(Activity_Main main) {
		main.findViewById(R.id.choose_city_ll).performClick();
		return next(main);
	}

	/** Hands the chooser's result back to the main screen and returns its city label. */
	private static String back(Activity_Main main, Activity_CityChoose c) {
		assertTrue(c.isFinishing());
		// The chooser must already be finishing; its request intent, result code and result intent
		// are handed to the main screen, which then updates its label.
		shadowOf(main).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		return ((TextView) main.findViewById(R.id.city_tv)).getText().toString();
	}

	@Test
	public void hotCitySearchSideBarAndNationwideSetTheLabel() {
		Activity_Main main = startApp();
		assertEquals("城市选择", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());

		Activity_CityChoose c = openCities(main);
		ListView list = c.findViewById(R.id.pinned_city_list);
		// Header view 0 of the pinned list is the hot-city grid, and its item 1 is the city the
		// label must then show.
		GridView hot = (GridView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		hot.performItemClick(null, 1, 1);
		assertEquals("上海", back(main, c));
		assertEquals("上海", App.sp.getString("chooseCity", ""));

		c = openCities(main);
		list = c.findViewById(R.id.pinned_city_list);
		SideBar bar = c.findViewById(R.id.sideBar);
		// The side bar is split into 26 letter bands; 7.5/26 of its height is the middle of band 7
		// counting from 0, which is H, so the touch scrolls the list to the H header.
		float y = bar.getHeight() * 7.5f / 26;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("H", ((TextView) list.getChildAt(0).findViewById(R.id.content_tv)).getText().toString());

		((EditText) c.findViewById(R.id.search_et)).setText("hangz");
		shadowOf(Looper.getMainLooper()).idle();
		// The search text leaves three rows, and row 2 is the expected city.
		assertEquals(3, list.getCount());
		assertTrue(texts(list).contains("杭州"));
		list.performItemClick(null, 2, 2);
		assertEquals("杭州", back(main, c));

		c = openCities(main);
		c.findViewById(R.id.all_city_tv).performClick();
		assertEquals("全国", back(main, c));
	}

	@Test
	public void locationFixSetsTheCityOnFirstRun() {
		fixAt("上海市");
		final Activity_Main main = startApp();
		// A fix whose locality ends in 市 sets the label without that suffix, and stores the city
		// both as chosen and as own city.
		until("the located city", () -> "上海".equals(((TextView) main.findViewById(R.id.city_tv)).getText().toString()));
		assertEquals("上海", App.sp.getString("chooseCity", ""));
		assertEquals("上海", App.sp.getString("selfCity", ""));

		// Calling the permission callback with request code 80 and empty result arrays makes the
		// screen show the dialog about the location permission.
		main.onRequestPermissionsResult(80, new String[0], new int[0]);
		assertTrue(dialogText().contains("定位当前位置需要定位权限"));
	}

	@Test
	public void fixElsewhereAsksAndCancelKeepsTheChosenCity() {
		App.sp.putString("selfCity", "北京");
		App.sp.putString("chooseCity", "北京");
		fixAt("上海市");
		Activity_Main main = startApp();
		// The stored own city differs from the fix, so a dialog asks; its negative button keeps
		// the stored choice on the label and in App.sp.
		until("the mismatch dialog", () -> dialogText().contains("定位城市与所选城市不一致"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("北京", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());
		assertEquals("北京", App.sp.getString("chooseCity", ""));

		Activity_CityChoose c = openCities(main);
		TextView current = c.findViewById(R.id.current_city_tv);
		// The chooser still offers the located city as the current one, and clicking it returns
		// that city.
		assertEquals("上海", current.getText().toString());
		current.performClick();
		assertEquals("上海", back(main, c));
	}
}
