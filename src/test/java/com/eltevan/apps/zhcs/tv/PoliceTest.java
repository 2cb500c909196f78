/*
 * Robolectric tests for the traffic police hub and its vehicle, licence and violation queries.
 * Each query screen checks its fields in screen order, asks the server, and opens a result screen;
 * vehicle and licence answers are also stored in the app's database, which the tests read through
 * DBHelper's DAOs. A repeat query must refresh the stored row instead of adding one, and the
 * history button must show the same text as the latest result. Unreachable servers are simulated
 * by overwriting ApiConstant fields.
 */
package com.eltevan.apps.zhcs.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.eltevan.apps.zhcs.tv.entity.PoliceCarEntity;
import com.eltevan.apps.zhcs.tv.entity.PoliceJszEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

public class PoliceTest extends AppTestBase {

	/** OK on the query button, which sits level with the history button, then the answer. */
	private static void query(Activity activity) throws Exception {
		// Layout check: the query and history buttons share a top edge.
		assertEquals(activity.findViewById(R.id.tv_history).getTop(), activity.findViewById(R.id.layout_ok).getTop());
		ok(activity, activity.findViewById(R.id.layout_ok));
		// The loading view hiding is the sign that the answer has been handled.
		waitGone(activity.findViewById(R.id.lv_loading));
	}

	private static List<PoliceCarEntity> cars() throws Exception {
		// Reads the whole table, so the size is the number of stored rows.
		return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getPoliceCarDao().queryForAll();
	}

	private static List<PoliceJszEntity> licences() throws Exception {
		return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getPoliceJszDao().queryForAll();
	}

	/**
	 * Queries again a second later: the one stored row takes the new time, and the result shows it
	 * alone. Then the history button opens the result screen, which is returned.
	 */
	private static Activity repeatThenHistory(Activity screen, Callable<? extends List<?>> rows, Callable<String> time)
			throws Exception {
		// The stored time before the repeat, used to see when the row has been rewritten.
		String first = time.call();
		Thread.sleep(1100); // the stored time counts whole seconds
		query(screen);
		String shown = text(follow(screen), R.id.tv_result);
		// The row is written after the result opens, so the test waits for its time to change
		// rather than checking at once.
		waitFor(() -> !time.call().equals(first));
		// Still exactly one row, so the repeat updated the row instead of inserting a new one.
		assertEquals(1, rows.call().size());
		// Cleared so that the activity seen next is the history screen and not an earlier start.
		shadowOf(screen).clearNextStartedActivities();
		ok(screen, screen.findViewById(R.id.tv_history));
		// History opens after an asynchronous read, so the test waits until some activity has been
		// started.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Activity history = follow(screen);
		assertEquals(shown, text(history, R.id.tv_result));
		return history;
	}

	@Test
	public void hubFromHeaderIconTwoOpensTheThreeQueries() throws Exception {
		MainActivity home = MainActivityTest.home();
		// The first home row's tile tagged "2" opens the hub.
		ok(home, MainActivityTest.tile(home, 0).findViewWithTag("2"));
		Activity hub = follow(home);
		assertEquals("交警服务", text(hub, R.id.head_title));
		// The three tiles open the vehicle, licence and violation queries, in that order.
		ok(hub, hub.findViewById(R.id.imageView1));
		assertEquals(PoliceCarActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		ok(hub, hub.findViewById(R.id.imageView2));
		assertEquals(PoliceJszActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		View tile = hub.findViewById(R.id.imageView3);
		ok(hub, tile);
		assertEquals(PoliceIllegalActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// the focus frame has slid onto the focused tile
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		int[] at = new int[2];
		tile.getLocationInWindow(at);
		View frame = hub.findViewById(R.id.app_focus);
		// Frame translation is the tile's window position minus the police margins, and its width
		// is the tile width plus police_width; for example, a tile at x 300 with a 40 px left
		// margin gives a translation of 260.
		assertEquals(at[0] - (int) hub.getResources().getDimension(R.dimen.police_leftMargin), frame.getTranslationX(), 0.5f);
		assertEquals(at[1] - (int) hub.getResources().getDimension(R.dimen.police_topMargin), frame.getTranslationY(), 0.5f);
		assertEquals(tile.getWidth() + (int) hub.getResources().getDimension(R.dimen.police_width),
				frame.getLayoutParams().width);
	}

	@Test
	public void vehicleQueryAsksForEmptyFieldsInScreenOrderThenShowsAndStoresTheRecord() throws Exception {
		PoliceCarActivity car = start(PoliceCarActivity.class, new Intent());
		// With every field empty, only the first empty one in screen order is named: card type,
		// then number, then the last five engine digits.
		ok(car, car.findViewById(R.id.layout_ok));
		assertEquals("请输入号牌种类", ShadowToast.getTextOfLatestToast());
		type(car, R.id.et_cardtype, "02");
		ok(car, car.findViewById(R.id.layout_ok));
		assertEquals("请输入号牌号码", ShadowToast.getTextOfLatestToast());
		type(car, R.id.et_card, "A12345");
		ok(car, car.findViewById(R.id.layout_ok));
		assertEquals("请输入发动机号后五位", ShadowToast.getTextOfLatestToast());
		type(car, R.id.et_last5, "12345");
		query(car);
		Activity result = follow(car);
		assertEquals("机动车查询结果", text(result, R.id.head_title));
		// Result lines end in "\n", so matching with the newline checks the whole value.
		assertTrue(text(result, R.id.tv_result).contains("号牌号码：A12345\n"));
		assertTrue(text(result, R.id.tv_result).contains("机动车所有人：张三\n"));
		// The row is stored after the result is shown, hence the wait.
		waitFor(() -> cars().size() == 1);
		assertEquals("A12345", cars().get(0).getHphm());
	}

	@Test
	public void vehicleRepeatQueryRefreshesItsRowAndHistoryListsIt() throws Exception {
		PoliceCarActivity car = start(PoliceCarActivity.class, new Intent());
		// History before any query has nothing to show, so it only toasts.
		ok(car, car.findViewById(R.id.tv_history));
		waitForToast("没有查询结果！");
		type(car, R.id.et_cardtype, "02");
		type(car, R.id.et_card, "A12345");
		type(car, R.id.et_last5, "12345");
		query(car);
		// The row has to exist before the repeat, so that repeatThenHistory can read its first
		// time.
		waitFor(() -> cars().size() == 1);
		Activity history = repeatThenHistory(car, PoliceTest::cars, () -> cars().get(0).getTime());
		assertEquals("机动车查询历史", text(history, R.id.head_title));
		assertTrue(text(history, R.id.tv_result).contains("号牌号码：A12345\n"));
	}

	@Test
	public void vehicleUnknownToTheServerShowsItsMessage() throws Exception {
		PoliceCarActivity car = start(PoliceCarActivity.class, new Intent());
		type(car, R.id.et_cardtype, "02");
		// The server has no record for Z99999, so its message is toasted and no result screen
		// opens.
		type(car, R.id.et_card, "Z99999");
		type(car, R.id.et_last5, "12345");
		query(car);
		assertEquals("没有查询到相关记录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void queriesThatCannotReachTheServerHandTheScreenBack() throws Exception {
		// Both endpoints are made unreachable; query still waits for the loading view to hide, and
		// no result screen may follow.
		ApiConstant.API_POLICE_CAR = UNREACHABLE;
		PoliceCarActivity car = start(PoliceCarActivity.class, new Intent());
		type(car, R.id.et_cardtype, "02");
		type(car, R.id.et_card, "A12345");
		type(car, R.id.et_last5, "12345");
		query(car);
		assertNull(shadowOf(car).getNextStartedActivity());
		ApiConstant.API_POLICE_JSZ = UNREACHABLE;
		PoliceJszActivity jsz = start(PoliceJszActivity.class, new Intent());
		type(jsz, R.id.et_sfz, "430100199001011234");
		type(jsz, R.id.et_dabh, "430100000001");
		query(jsz);
		assertNull(shadowOf(jsz).getNextStartedActivity());
	}

	@Test
	public void licenceQueryShowsStoresOneRowPerNumberAndListsHistory() throws Exception {
		final PoliceJszActivity jsz = start(PoliceJszActivity.class, new Intent());
		ok(jsz, jsz.findViewById(R.id.layout_ok));
		assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
		type(jsz, R.id.et_sfz, "430100199001011234");
		ok(jsz, jsz.findViewById(R.id.layout_ok));
		assertEquals("请输入档案编号", ShadowToast.getTextOfLatestToast());
		type(jsz, R.id.et_dabh, "430100000001");
		query(jsz);
		Activity result = follow(jsz);
		assertEquals("驾驶证查询结果", text(result, R.id.head_title));
		assertTrue(text(result, R.id.tv_result).contains("姓名：张三\n"));
		waitFor(() -> licences().size() == 1);
		Activity history = repeatThenHistory(jsz, PoliceTest::licences, () -> licences().get(0).getTime());
		assertEquals("驾驶证查询历史", text(history, R.id.head_title));
		// indexOf against -1 is the same check as contains.
		assertNotEquals(-1, text(history, R.id.tv_result).indexOf("身份证号码：430100199001011234\n"));
	}

	@Test
	public void violationQueryListsNumberedRecordsOrToastsNone() throws Exception {
		PoliceIllegalActivity wf = start(PoliceIllegalActivity.class, new Intent());
		ok(wf, wf.findViewById(R.id.layout_ok));
		assertEquals("请输入号牌种类", ShadowToast.getTextOfLatestToast());
		type(wf, R.id.et_cardtype, "02");
		type(wf, R.id.et_card, "A12345");
		type(wf, R.id.et_last5, "12345");
		query(wf);
		Activity result = follow(wf);
		// The result has a count line, and its records are numbered from 1, each under its own
		// heading.
		assertEquals("您有2条违法记录", text(result, R.id.tv_result_sum));
		assertTrue(text(result, R.id.tv_result).startsWith("第1条\n号牌种类："));
		assertTrue(text(result, R.id.tv_result).contains("第2条\n"));

		// Only the number and the engine digits change; the card type entered earlier stays.
		type(wf, R.id.et_card, "B67890");
		type(wf, R.id.et_last5, "67890");
		query(wf);
		assertEquals("没有违法记录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wf).getNextStartedActivity());
		// The violation screen has no history yet and only toasts.
		ok(wf, wf.findViewById(R.id.tv_history));
		assertEquals("此功能正在建设中！", ShadowToast.getTextOfLatestToast());
	}
}
