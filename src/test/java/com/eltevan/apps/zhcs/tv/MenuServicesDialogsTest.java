/*
 * Robolectric tests for the home screen's side menu, the services screen's tiles, two notice
 * screens, and the error and network-fault dialogs that ErrorDialogUtil opens. Each test drives
 * the UI with focus requests and key events, then runs the paused main looper forward so that
 * animations and posted clicks finish before anything is checked. Popups and dialogs take their OK
 * key through their own root view, because the activity's window does not hold their focus.
 * Results are read through Robolectric shadows: started intents, the latest popup, dialog and
 * toast.
 */
package com.eltevan.apps.zhcs.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltevan.apps.zhcs.tv.utils.ErrorDialogUtil;
import com.eltevan.apps.zhcs.tv.utils.FocusUtils;
import com.eltevan.apps.zhcs.tv.view.DravaZoErrorDialog;
import com.eltevan.apps.zhcs.tv.view.DravaZoNetFaultDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MenuServicesDialogsTest extends AppTestBase {

	/**
	 * Toast text expected from every menu item and service tile that has no server interface
	 * behind it; it is compared character for character.
	 */
	private static final String NO_API = "服务器未提供此接口！";

	/** Lets the app's animations run for the given time. */
	private static void idle(long ms) {
		// idleFor runs every task queued on the paused main looper that falls due within ms;
		// idle(0) runs only tasks already due, such as clicks posted by a key event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** OK on a view of a popup or dialog: the key goes to that window, which has the focus. */
	private static void okInWindow(View view) {
		// Focus has to land first, because the root view hands the key to its focused child; if
		// the view cannot take focus, the test fails here instead of pressing something else.
		assertTrue(view.requestFocus());
		View root = view.getRootView();
		// Down and up are both sent because a view performs its click for DPAD_CENTER on key up,
		// after a matching key down.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		idle(0);
	}

	/**
	 * Returns the popup's content view; as the tests use it, its first child holds the menu rows
	 * and its last child is the focus frame.
	 */
	private static ViewGroup openMenu(MainActivity home) {
		press(home, KeyEvent.KEYCODE_MENU);
		// The latest popup of the whole application is taken, so this relies on the menu being the
		// last popup shown; the 1000 ms idle below lets its entry animation end.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		idle(1000);
		return (ViewGroup) menu.getContentView();
	}

	private static String text(Dialog dialog, int id) {
		// Throws if the id is missing from the dialog or is not a TextView.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void menuKeyOpensSideMenuWhoseItemsOpenUserCentreToastOrHelp() throws Exception {
		MainActivity home = MainActivityTest.home();
		// Rows and divider lines alternate, so the title and the three items sit at even indexes
		// 0, 2, 4 and 6.
		ViewGroup items = (ViewGroup) openMenu(home).getChildAt(0);
		// title, line, item, line, item, line, item
		assertEquals(7, items.getChildCount());
		String[] names = {"菜单", "个人中心", "消息通知", "帮助中心"};
		for (int i = 0; i < 4; i++) {
			// For i from 0 to 3 this reads children 0, 2, 4 and 6; the label is the second child
			// of each row.
			TextView name = (TextView) ((ViewGroup) items.getChildAt(2 * i)).getChildAt(1);
			assertEquals(names[i], name.getText());
			// items read at about the title's 21 sp
			assertTrue(name.getTextSize() >= 20);
		}
		// Index 4 is the second item: it only shows the toast, starts nothing, and the menu stays
		// open.
		okInWindow(items.getChildAt(4));
		waitForToast(NO_API);
		assertNull(shadowOf(home).getNextStartedActivity());
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());

		// Index 6 starts the help screen with type "help"; the menu closes afterwards, not at
		// once, so the test waits for it.
		okInWindow(items.getChildAt(6));
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(UserHelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("help", help.getStringExtra("type"));
		waitFor(() -> !menu.isShowing());

		// The help item dismissed the menu, so it is opened again before index 2, the first item,
		// is tried.
		items = (ViewGroup) openMenu(home).getChildAt(0);
		okInWindow(items.getChildAt(2));
		assertEquals(UserActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> !menu.isShowing());
	}

	@Test
	public void menuFocusFrameFollowsFocusedItem() throws Exception {
		ViewGroup content = openMenu(MainActivityTest.home());
		ViewGroup items = (ViewGroup) content.getChildAt(0);
		// The frame is the content's last child, and its background must be built from
		// R.drawable.app_focus.
		View frame = content.getChildAt(content.getChildCount() - 1);
		assertEquals(R.drawable.app_focus, shadowOf(frame.getBackground()).getCreatedFromResId());
		int edge = FocusUtils.FOCUS_EDGE_WIDTH;
		// Index 6 and then index 2 make the frame move down and then back up, so a frame that
		// never moves cannot pass.
		for (int index : new int[] {6, 2}) {
			View item = items.getChildAt(index);
			assertTrue(item.requestFocus());
			// 500 ms lets the frame finish sliding.
			idle(500);
			int[] at = new int[2];
			item.getLocationInWindow(at);
			// The frame sits FOCUS_EDGE_WIDTH outside the item on every side: with an edge of 10,
			// an item at x 100 that is 60 high puts the frame at x 90 and makes it 80 high. The
			// 0.5 tolerance absorbs float rounding.
			assertEquals(at[0] - edge, frame.getX(), 0.5f);
			assertEquals(at[1] - edge, frame.getY(), 0.5f);
			assertEquals(item.getHeight() + 2 * edge, frame.getLayoutParams().height);
		}
	}

	@Test
	public void servicesTilesCarryFocusFrameAndToastOnOk() throws Exception {
		MainActivity home = MainActivityTest.home();
		RecyclerView tiles = (RecyclerView) home.findViewById(R.id.myRecyclerView);
		// The tile tagged "3" in the first home row opens the services screen.
		ok(home, tiles.getChildAt(0).findViewWithTag("3"));
		Activity services = follow(home);
		assertTrue(services instanceof ServicesActivity);
		View frame = services.findViewById(R.id.app_focus);
		// Here the frame is placed by translation, so the expected offset is the tile's window
		// position minus these margins; the int cast truncates each dimension to whole pixels.
		int left = (int) services.getResources().getDimension(R.dimen.services_leftMargin);
		int top = (int) services.getResources().getDimension(R.dimen.services_topMargin);
		int[] ids = {R.id.imageView5, R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
		// Earlier toasts are cleared, so a count of i + 1 after tile i proves that each OK showed
		// exactly one new toast.
		ShadowToast.reset();
		for (int i = 0; i < ids.length; i++) {
			View tile = services.findViewById(ids[i]);
			ok(services, tile);
			// 300 ms lets the frame slide onto the tile before its translation is read.
			idle(300);
			int[] at = new int[2];
			tile.getLocationInWindow(at);
			assertEquals(at[0] - left, frame.getTranslationX(), 0.5f);
			assertEquals(at[1] - top, frame.getTranslationY(), 0.5f);
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(NO_API, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void busAndPoliceNoticeScreensAreDeclaredAndShowTheirLayouts() {
		Class<?>[] screens = {ServicesBusActivity.class, com.dravazo.error.MainActivity.class};
		String[][] texts = {{"公交查询", "公交查询服务暂未开通，敬请期待。"}, {"交警服务", "交警服务暂未开通，敬请期待。"}};
		for (int i = 0; i < 2; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screens[i]);
			// A non-null resolve shows that each screen, including the one from the other package,
			// is declared in the app's manifest.
			assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<Activity>) screens[i], intent);
			// The layout's root is the first child of android.R.id.content; its first two children
			// are the title and the notice text.
			ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(texts[i][0], ((TextView) root.getChildAt(0)).getText());
			assertEquals(texts[i][1], ((TextView) root.getChildAt(1)).getText());
		}
	}

	@Test
	public void errorDialogShowsCodeTextAndCloseFinishesHostOnlyWhenAsked() {
		// ServicesBusActivity serves only as the host window for the dialogs.
		Activity host = start(ServicesBusActivity.class, new Intent());
		new ErrorDialogUtil(host).showErrorDialog("E000106", true, 1);
		idle(0);
		Dialog known = ShadowDialog.getLatestDialog();
		assertTrue(known instanceof DravaZoErrorDialog && known.isShowing());
		// This code has its own message; the unknown code below gets empty text, but its code line
		// is still filled in.
		assertEquals("用户不存在", text(known, R.id.tv_error_text));
		assertEquals("错误代码：E000106", text(known, R.id.tv_error_code_text));
		okInWindow(known.findViewById(R.id.v_close));
		assertFalse(known.isShowing());
		assertTrue(host.isFinishing());

		Activity other = start(ServicesBusActivity.class, new Intent());
		ErrorDialogUtil util = new ErrorDialogUtil(other);
		util.showErrorDialog("E999999", false, 1);
		idle(0);
		Dialog unknown = ShadowDialog.getLatestDialog();
		// A new dialog instance opens for the second host.
		assertTrue(unknown != known && unknown.isShowing());
		assertEquals("", text(unknown, R.id.tv_error_text));
		assertEquals("错误代码：E999999", text(unknown, R.id.tv_error_code_text));
		okInWindow(unknown.findViewById(R.id.v_close));
		assertFalse(unknown.isShowing());
		assertFalse(other.isFinishing());
		// the same util shows the next code it is given
		util.showErrorDialog("E000106", false, 1);
		idle(0);
		assertEquals("错误代码：E000106", text(ShadowDialog.getLatestDialog(), R.id.tv_error_code_text));
	}

	@Test
	public void networkFaultDialogCancelsOrOpensNetworkSettings() {
		Activity host = start(ServicesBusActivity.class, new Intent());
		ErrorDialogUtil util = new ErrorDialogUtil(host);
		// This code brings up the network-fault dialog instead of the error dialog.
		util.showErrorDialog("E0000599", false, 1);
		idle(0);
		Dialog fault = ShadowDialog.getLatestDialog();
		assertTrue(fault instanceof DravaZoNetFaultDialog && fault.isShowing());
		assertEquals("亲，您的网络连接异常。", text(fault, R.id.tv_content));
		assertEquals("设置网络", text(fault, R.id.tv_confirm));
		assertEquals("取消", text(fault, R.id.tv_cancel));
		// Cancel only dismisses the dialog: nothing is started.
		okInWindow(fault.findViewById(R.id.tv_cancel));
		assertFalse(fault.isShowing());
		assertNull(shadowOf(host).getNextStartedActivity());

		util.showErrorDialog("E0000599", false, 1);
		idle(0);
		Dialog again = ShadowDialog.getLatestDialog();
		// Showing the dialog again after a cancel opens a fresh dialog.
		assertTrue(again != fault && again.isShowing());
		// Confirm starts the network settings action in the default category, dismisses the
		// dialog, and leaves the host running because the finish flag was false.
		okInWindow(again.findViewById(R.id.tv_confirm));
		Intent settings = shadowOf(host).getNextStartedActivity();
		assertEquals("com.dravazo.domybox.ACTION_SETTING_NET", settings.getAction());
		assertTrue(settings.hasCategory(Intent.CATEGORY_DEFAULT));
		assertFalse(again.isShowing());
		assertFalse(host.isFinishing());
	}
}
