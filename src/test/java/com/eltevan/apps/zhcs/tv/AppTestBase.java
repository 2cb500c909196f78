package com.eltevan.apps.zhcs.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.DBHelper;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once on an ephemeral port
 * before ApiConstant reads its address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StandInServer server;

	/** Nothing listens here: a test points one of ApiConstant's addresses at it for a network fault. */
	protected static final String UNREACHABLE = "http://127.0.0.1:1/x";

	/** ApiConstant's addresses as the app read them, put back after each test. */
	private static final Map<Field, Object> apis = new HashMap<Field, Object>();

	static {
		try {
			server = StandInServer.start(0, "CHANGEME");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("zhcs.server", server.baseUrl());
		try {
			for (Field api : ApiConstant.class.getFields()) {
				apis.put(api, api.get(null));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's singletons outlive a test; each test gets a fresh database and request queue. */
	@After
	public void releaseSingletons() throws Exception {
		for (Map.Entry<Field, Object> api : apis.entrySet()) {
			api.getKey().set(null, api.getValue());
		}
		Field helper = DBHelper.class.getDeclaredField("sDbHelper");
		helper.setAccessible(true);
		if (helper.get(null) != null) {
			((DBHelper) helper.get(null)).close();
			helper.set(null, null);
		}
		Field queue = JsonObjectRequestManager.class.getDeclaredField("mQueue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(null)).stop();
	}

	/**
	 * Runs the main looper, 10 ms of the app's clock at a time, until the condition holds (answers
	 * arrive from other threads).
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for another half second, for answers that should not come. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static void waitGone(final View view) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.GONE;
			}
		});
	}

	/** A remote key press: down and up through the activity. */
	protected static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Focus on the view, then OK. */
	protected static void ok(Activity activity, View view) {
		view.requestFocus();
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	protected static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list's item at the adapter position, scrolled into view. */
	protected static View item(final RecyclerView list, final int position) throws Exception {
		list.scrollToPosition(position);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.findViewHolderForAdapterPosition(position) != null;
			}
		});
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the screen that the activity asked for, as the system would. */
	protected static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls =
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
