package com.mivador.kz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivador.kz.activity.Activity_Loading;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.fragment.KePuFragment;
import com.mivador.kz.fragment.MySkinManager;
import com.mivador.kz.fragment.ShangChengFragment;
import com.mivador.kz.fragment.WenZhenFragment;
import com.mivador.kz.fragment.WoDeFragment;
import com.mivador.kz.fragment.childfragment.MenFragment;
import com.mivador.kz.fragment.childfragment.NeiKeFragment;
import com.mivador.kz.fragment.myfragment.CaseFragment;
import com.mivador.kz.fragment.myfragment.CollectionFragment;
import com.mivador.kz.fragment.myfragment.FollowFragment;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server, as a user would start it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("kz.server", server.url());
		freshStatics();
	}

	/** Each test is a new start of the app: the app keeps its tab fragments and the EventBus in statics. */
	public static void freshStatics() throws Exception {
		Activity_Loading.isFirst = true;
		App.mainUIDataJO = null;
		WenZhenFragment.instance = null;
		ShangChengFragment.instance = null;
		KePuFragment.instance = null;
		NeiKeFragment.instance = null;
		MenFragment.instance = null;
		MySkinManager.instance = null;
		WoDeFragment.instance = null;
		CaseFragment.instance = null;
		FollowFragment.instance = null;
		CollectionFragment.instance = null;
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper, the background threads and the delayed messages run until the condition holds. */
	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The activity that {@code from} started, created from its intent; null when it started none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher with its permissions granted, through the loading screen to the main screen. */
	public static Activity_Main startApp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		final Activity_Loading loading = Robolectric.buildActivity(Activity_Loading.class).setup().get();
		until("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return loading.isFinishing();
			}
		});
		return next(loading);
	}

	/** Every visible text under the view, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Logs the user with this phone in as the SMS login does: the server's login record handed to UserHelper. */
	public void login(String phone) throws Exception {
		NetDataLayer.http_sendsmscode("message", phone, "");
		String record = NetDataLayer.http_smsLogin(phone, "", server.smsCode(phone));
		UserHelper.loginIn(RuntimeEnvironment.getApplication(), new JSONArray(record).getJSONObject(0));
	}

	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}
}
