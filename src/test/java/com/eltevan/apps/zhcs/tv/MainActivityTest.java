/*
 * Robolectric tests of the launcher screen against the local test server that AppTestBase starts.
 * They cover the login label, the clock, the news tiles and which screen each tile or header icon
 * opens. They also cover the right-key edge of the list, the double back press to leave and the
 * toast for a refused signature. Most tests start the screen through home and drive it with remote
 * key presses. Each then reads the started intent from the shadow activity without launching it.
 */
package com.eltevan.apps.zhcs.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class MainActivityTest extends AppTestBase {

	/** Starts the launcher activity and waits until its news tiles are laid out. */
	static MainActivity home() throws Exception {
		// Uses the package's launch intent, so the activity under test is the one the manifest
		// marks as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.eltevan.apps.zhcs.tv");
		MainActivity home = start(MainActivity.class, launch);
		final RecyclerView tiles = (RecyclerView) home.findViewById(R.id.myRecyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than one child means at least one news tile has arrived from the server
				// besides the header row.
				return tiles.getChildCount() > 1;
			}
		});
		return home;
	}

	/**
	 * Position 0 is the header row of icons; news tiles start at position 1.
	 */
	static View tile(MainActivity home, int position) throws Exception {
		return item((RecyclerView) home.findViewById(R.id.myRecyclerView), position);
	}

	@Test
	public void launcherShowsLoginLabelClockAndNewsTiles() throws Exception {
		MainActivity home = home();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals("未登录", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		// A hidden loading view shows the news request has finished.
		assertEquals(View.GONE, home.findViewById(R.id.lv_loading).getVisibility());
		RecyclerView tiles = (RecyclerView) home.findViewById(R.id.myRecyclerView);
		// the header row and the 27 news of class 1201 asked for
		assertEquals(28, tiles.getAdapter().getItemCount());
		assertEquals("城市新区建设全面提速",
				((TextView) tile(home, 1).findViewById(R.id.tv_news_title)).getText().toString());
	}

	@Test
	public void okOnTileOpensDetailByNewstypeOrOnlyToastsAnotherType() throws Exception {
		MainActivity home = home();
		// Tiles 1 to 6 each carry a different news type. Each getNextStartedActivity call also
		// removes that intent from the shadow's queue, so the next read sees only the next tile's
		// intent.
		ok(home, tile(home, 1));
		Intent news = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("news", news.getStringExtra("newstype"));
		assertEquals("120101", news.getStringExtra("newsid"));
		ok(home, tile(home, 2));
		Intent video = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailVideoActivity.class.getName(), video.getComponent().getClassName());
		// Only the tail of the video address is checked, because its host holds the server's
		// ephemeral port.
		assertTrue(video.getStringExtra("video_url").endsWith("/video/120102.mp4"));
		ok(home, tile(home, 3));
		Intent photo = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringExtra("photo").contains("120103_1.png"));
		ok(home, tile(home, 4));
		Intent url = shadowOf(home).getNextStartedActivity();
		assertEquals("url", url.getStringExtra("newstype"));
		// A url-type tile passes its address through as given, with no server host in it.
		assertEquals("https://www.example.org/guide", url.getStringExtra("url"));
		ok(home, tile(home, 5));
		Intent bigphoto = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), bigphoto.getComponent().getClassName());
		assertEquals("https://www.example.org/share/120105", bigphoto.getStringExtra("url"));
		ok(home, tile(home, 6));
		// The live tile only shows a toast, and the null next intent proves nothing was started.
		assertEquals("新闻类型不合法！此类型是live）", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void headerIconsOneAndFourOpenNewsAndLocalLifeLists() throws Exception {
		MainActivity home = home();
		// Header icons are found by their tag strings: 1 opens the news list with type_id 1200,
		// and 4 opens local life with 1210.
		ok(home, tile(home, 0).findViewWithTag("1"));
		Intent news = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("news", news.getStringExtra("type"));
		assertEquals("1200", news.getStringExtra("type_id"));
		ok(home, tile(home, 0).findViewWithTag("4"));
		Intent life = shadowOf(home).getNextStartedActivity();
		assertEquals("local_life", life.getStringExtra("type"));
		assertEquals("1210", life.getStringExtra("type_id"));
	}

	@Test
	public void rightOnTheLastTileOpensNewsList() throws Exception {
		MainActivity home = home();
		RecyclerView tiles = (RecyclerView) home.findViewById(R.id.myRecyclerView);
		// From the first tile, right only moves focus along the list, so no screen opens.
		tile(home, 1).requestFocus();
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		// The last laid-out child, not the last adapter item; pressing right there has nowhere to
		// go and opens the full news list instead.
		tiles.getChildAt(tiles.getChildCount() - 1).requestFocus();
		press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1200", intent.getStringExtra("type_id"));
	}

	@Test
	public void backTwiceWithinThreeSecondsFinishes() throws Exception {
		MainActivity home = home();
		press(home, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次我就离开你了！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
		// more than three seconds after a prompt it prompts again instead; right after that, it leaves
		home = home();
		press(home, KeyEvent.KEYCODE_BACK);
		// 4500 ms of looper time is past the 3000 ms window, so the next back counts as a first
		// press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		// Clears earlier toasts, so the assertion below passes only if the next press shows the
		// prompt again.
		ShadowToast.reset();
		press(home, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次我就离开你了！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
	}

	@Test
	public void wrongSignatureKeyIsRefusedAndShown() throws Exception {
		// password_key is a public static field. It is changed here and restored in finally, so
		// later tests sign correctly even if an assertion fails.
		String key = com.eltevan.apps.zhcs.tv.utils.ApiConstant.password_key;
		com.eltevan.apps.zhcs.tv.utils.ApiConstant.password_key = "WRONG";
		try {
			// home() is not used, because its wait for news tiles would time out when the request
			// is refused.
			MainActivity home = start(MainActivity.class, new Intent());
			waitGone(home.findViewById(R.id.lv_loading));
			// The server's refusal text reaches the user as a toast.
			assertEquals("p值不合法", ShadowToast.getTextOfLatestToast());
			// With an error answer no adapter is ever set, so the list stays empty.
			assertEquals(null, ((RecyclerView) home.findViewById(R.id.myRecyclerView)).getAdapter());
		} finally {
			com.eltevan.apps.zhcs.tv.utils.ApiConstant.password_key = key;
		}
	}
}
