/*
 * Drives the TV app's user screens end to end under Robolectric: registration, login and logout,
 * forgotten password, the user centre tiles, the info pages and the feedback form. Each test
 * starts activities, types into fields and presses OK through helpers inherited from AppTestBase.
 * It then checks toasts, loading-view visibility, the next started activity and the user rows kept
 * by DBHelper's DAO. The private register and logIn helpers chain the flows, so most tests build
 * their state by registering a fresh phone number and then logging in. Some tests point
 * ApiConstant endpoints at UNREACHABLE to check that a failed request toasts an error and hides
 * the loading view.
 */
package com.eltevan.apps.zhcs.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.eltevan.apps.zhcs.tv.entity.UserBean;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.DBHelper;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class UserTest extends AppTestBase {

	// ---- register ----

	@Test
	public void registerWithSmsCodeOpensLogin() throws Exception {
		// register returns the screen started once registration succeeds, so this proves success
		// leads to the login screen and not somewhere else.
		Activity login = register("13900000001", "123456");
		assertTrue(login instanceof UserLoginActivity);
	}

	@Test
	public void registerRefusesMissingOrMismatchedFields() throws Exception {
		// The asserts fix the validation order: phone number first for both the code button and
		// OK, then the code, then a 6-digit password, then the matching second password.
		UserRegisterActivity reg = start(UserRegisterActivity.class, new Intent());
		ok(reg, reg.findViewById(R.id.layout_verification));
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// The OK button checks the phone number before the code, so with every field empty it
		// gives the same toast as the code button.
		ok(reg, reg.findViewById(R.id.layout_ok));
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_phone, "13900000002");
		ok(reg, reg.findViewById(R.id.layout_ok));
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A 5-character password such as 12345 fails the length check even though the code is
		// filled in.
		type(reg, R.id.et_verification, "000000");
		type(reg, R.id.et_password, "12345");
		ok(reg, reg.findViewById(R.id.layout_ok));
		assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_password, "123456");
		ok(reg, reg.findViewById(R.id.layout_ok));
		// With a valid first password but et_password1 still empty, the same 6-digit message
		// appears, so the length check also covers the confirmation field.
		assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_password1, "654321");
		ok(reg, reg.findViewById(R.id.layout_ok));
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// Validation failures only toast: the loading view never showed and no screen was started.
		assertEquals(View.GONE, reg.findViewById(R.id.lv_loading).getVisibility());
		assertNull(shadowOf(reg).getNextStartedActivity());
		// All fields are now valid, so only the request itself can fail in the two calls below.
		type(reg, R.id.et_password1, "123456");
		ApiConstant.API_PHONE_VERIFYCODE = UNREACHABLE;
		ApiConstant.API_REGISTER = UNREACHABLE;
		okUnreachable(reg, R.id.layout_verification);
		okUnreachable(reg, R.id.layout_ok);
	}

	@Test
	public void registerWithWrongCodeShowsServerMessage() throws Exception {
		UserRegisterActivity reg = start(UserRegisterActivity.class, new Intent());
		String phone = "13900000003";
		type(reg, R.id.et_phone, phone);
		ok(reg, reg.findViewById(R.id.layout_verification));
		waitForToast("验证码发送成功");
		// The typed code is picked to differ from the one sent: a sent 000000 gives 111111,
		// anything else gives 000000, so the test cannot pass a correct code by chance.
		String wrong = server.sentCode(phone).equals("000000") ? "111111" : "000000";
		type(reg, R.id.et_verification, wrong);
		type(reg, R.id.et_password, "123456");
		type(reg, R.id.et_password1, "123456");
		ok(reg, reg.findViewById(R.id.layout_ok));
		waitForToast("验证码错误");
		// The server's refusal must hide the loading view again, and the register screen must stay
		// open.
		waitGone(reg.findViewById(R.id.lv_loading));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	// ---- login / logout ----

	@Test
	public void loginShowsUserOnHomeAndInUserCentre() throws Exception {
		String phone = "13900000011";
		// The login screen starts the home screen after success; its tv_login label then shows the
		// phone number.
		Activity home = follow(logIn(register(phone, "123456"), phone, "123456"));
		assertEquals(phone, text(home, R.id.tv_login));
		// A freshly started user centre reads the same stored login and shows the same phone
		// number.
		UserActivity centre = start(UserActivity.class, new Intent());
		assertEquals(phone, text(centre, R.id.tv_login));
	}

	@Test
	public void loginRefusesMissingFieldsAndWrongPassword() throws Exception {
		String phone = "13900000012";
		UserLoginActivity login = (UserLoginActivity) register(phone, "123456");
		ok(login, login.findViewById(R.id.layout_ok));
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, "12345");
		ok(login, login.findViewById(R.id.layout_ok));
		assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "654321");
		ok(login, login.findViewById(R.id.layout_ok));
		waitForToast("密码错误");
		waitGone(login.findViewById(R.id.lv_loading));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login stores no user row; logIn's wait depends on the count reaching exactly 1
		// only after a success.
		assertEquals(0, users().countOf());
		ApiConstant.API_LOGIN = UNREACHABLE;
		okUnreachable(login, R.id.layout_ok);
		// The register link still works after the failed and unreachable attempts, which shows the
		// screen takes input again.
		ok(login, login.findViewById(R.id.layout_register));
		assertEquals(UserRegisterActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void okOnHomeLabelLogsOutAfterConfirmThenOpensLogin() throws Exception {
		String phone = "13900000021";
		logIn(register(phone, "123456"), phone, "123456");
		// Home is started after logIn has stored the user row, so its label starts out showing the
		// phone number.
		MainActivity home = start(MainActivity.class, new Intent());
		final TextView label = (TextView) home.findViewById(R.id.tv_login);
		assertEquals(phone, label.getText().toString());
		// While logged in, OK on the label asks for confirmation instead of opening the login
		// screen.
		ok(home, label);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Logging out updates the label asynchronously, so the test polls until it reads 未登录.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label.getText().toString().equals("未登录");
			}
		});
		// Logging out deletes the stored user row.
		assertEquals(0, users().countOf());
		// Once logged out, the same label opens the login screen.
		ok(home, label);
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- forgot password ----

	@Test
	public void forgotPasswordSetsNewPasswordAndOldOneStopsWorking() throws Exception {
		String phone = "13900000031";
		Activity login = register(phone, "123456");
		ok(login, login.findViewById(R.id.layout_password));
		// The forgot-password link on the login screen started the forget screen, which follow
		// picks up.
		Activity forget = follow(login);
		type(forget, R.id.et_phone, phone);
		ok(forget, forget.findViewById(R.id.layout_verification));
		waitForToast("验证码发送成功！");
		// The test types the code the server recorded for this phone, which is the one that should
		// be accepted.
		type(forget, R.id.et_verification, server.sentCode(phone));
		type(forget, R.id.et_password, "999888");
		ok(forget, forget.findViewById(R.id.layout_ok));
		waitForToast("密码修改成功，请登录");
		// A successful reset starts the login screen.
		login = follow(forget);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, "123456");
		ok(login, login.findViewById(R.id.layout_ok));
		// The old password is refused after the reset.
		waitForToast("密码错误");
		waitGone(login.findViewById(R.id.lv_loading));
		logIn(login, phone, "999888");
	}

	@Test
	public void forgotPasswordWithWrongCodeKeepsOldPassword() throws Exception {
		String phone = "13900000032";
		Activity login = register(phone, "123456");
		// This time the forget screen is started directly and not through the login screen's link.
		UserForgetPwActivity forget = start(UserForgetPwActivity.class, new Intent());
		type(forget, R.id.et_phone, phone);
		ok(forget, forget.findViewById(R.id.layout_verification));
		waitForToast("验证码发送成功！");
		// As in registration, the typed code always differs from the sent one.
		String wrong = server.sentCode(phone).equals("000000") ? "111111" : "000000";
		type(forget, R.id.et_verification, wrong);
		type(forget, R.id.et_password, "999888");
		ok(forget, forget.findViewById(R.id.layout_ok));
		waitForToast("验证码错误");
		waitGone(forget.findViewById(R.id.lv_loading));
		assertNull(shadowOf(forget).getNextStartedActivity());
		ApiConstant.API_PHONE_VERIFYCODE = UNREACHABLE;
		ApiConstant.API_FORGET_PW = UNREACHABLE;
		okUnreachable(forget, R.id.layout_verification);
		okUnreachable(forget, R.id.layout_ok);
		// The failed reset and the unreachable requests left the original password in place.
		logIn(login, phone, "123456");
	}

	// ---- user centre ----

	@Test
	public void loginAndSignTilesOpenLoginWhenLoggedOut() throws Exception {
		UserActivity centre = start(UserActivity.class, new Intent());
		assertEquals("未登录", text(centre, R.id.tv_login));
		// Both imageView1 and imageView2 open login while logged out; getNextStartedActivity
		// consumes each start, so each loop pass checks only its own click.
		for (int id : new int[] {R.id.imageView1, R.id.imageView2}) {
			ok(centre, centre.findViewById(id));
			assertEquals(UserLoginActivity.class.getName(),
					shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void signInMarksTodaySignedAndIsRememberedByNextVisit() throws Exception {
		String phone = "13900000041";
		logIn(register(phone, "123456"), phone, "123456");
		// logging in stores today as the sign date; a user whose row dates from an earlier day
		// may sign in
		assertEquals("已签到", text(start(UserActivity.class, new Intent()), R.id.tv_sign));
		// After logIn exactly one row exists, so get(0) is that user; setting signtime to 20000101
		// (yyyyMMdd, the format used below) makes today count as unsigned.
		UserBean user = users().queryForAll().get(0);
		user.setSigntime("20000101");
		users().update(user);
		final UserActivity centre = start(UserActivity.class, new Intent());
		assertEquals("签到", text(centre, R.id.tv_sign));
		// The real endpoint is saved and restored, so the second OK below reaches the server.
		String sign = ApiConstant.API_SIGN;
		ApiConstant.API_SIGN = UNREACHABLE;
		okUnreachable(centre, R.id.imageView2);
		// A failed sign request leaves the label unsigned.
		assertEquals("签到", text(centre, R.id.tv_sign));
		ApiConstant.API_SIGN = sign;
		ok(centre, centre.findViewById(R.id.imageView2));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(centre, R.id.tv_sign).equals("已签到");
			}
		});
		// The stored signtime becomes today's date in yyyyMMdd form, using the default time zone;
		// the wait ends only when exactly one row carries it.
		final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return users().queryBuilder().where().eq("signtime", today).countOf() == 1;
			}
		});
		// A new user centre reads the signed state from the row and not from the earlier activity.
		UserActivity again = start(UserActivity.class, new Intent());
		assertEquals("已签到", text(again, R.id.tv_sign));
		// When already signed and logged in, both tiles answer with a toast instead of a request
		// or a new screen.
		ok(again, again.findViewById(R.id.imageView2));
		assertEquals("已签到！", ShadowToast.getTextOfLatestToast());
		ok(again, again.findViewById(R.id.imageView1));
		assertEquals("已登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cacheTileEmptiesExternalCacheOnlyAfterConfirm() throws Exception {
		UserActivity centre = start(UserActivity.class, new Intent());
		File cache = centre.getExternalCacheDir();
		// The cache holds two top-level entries: a subdirectory containing a.png, and b.json.
		new File(cache, "dir").mkdirs();
		assertTrue(new File(cache, "dir/a.png").createNewFile());
		assertTrue(new File(cache, "b.json").createNewFile());
		ok(centre, centre.findViewById(R.id.imageView4));
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the dialog leaves both entries in place.
		assertEquals(2, cache.list().length);
		ok(centre, centre.findViewById(R.id.imageView4));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("清理缓存成功！", ShadowToast.getTextOfLatestToast());
		// Confirming removes everything inside the cache, including the nested file, but keeps the
		// cache directory itself.
		assertTrue(cache.isDirectory());
		assertEquals(0, cache.list().length);
	}

	@Test
	public void helpFeedbackAndAboutTilesOpenInfoPages() throws Exception {
		UserActivity centre = start(UserActivity.class, new Intent());
		int[] tiles = {R.id.imageView5, R.id.imageView6, R.id.imageView7};
		// The tiles and types pair by index: imageView5 is help, imageView6 is feedback and
		// imageView7 is us, and each opens UserHelpActivity with that "type" extra.
		String[] types = {"help", "feedback", "us"};
		for (int i = 0; i < tiles.length; i++) {
			ok(centre, centre.findViewById(tiles[i]));
			Intent intent = shadowOf(centre).getNextStartedActivity();
			assertEquals(UserHelpActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getStringExtra("type"));
		}
	}

	// ---- info pages ----

	@Test
	public void helpPageShowsServerHtmlAndItsLinkGoesHome() throws Exception {
		UserHelpActivity help = start(UserHelpActivity.class, new Intent().putExtra("type", "help"));
		// The page loads its text from the server, so nothing is read until the loading view is
		// gone.
		waitGone(help.findViewById(R.id.lv_loading));
		assertEquals("用户帮助", text(help, R.id.head_title));
		TextView body = (TextView) help.findViewById(R.id.tv_help);
		String shown = body.getText().toString();
		assertTrue(shown, shown.contains("按返回键或选择返回首页回到首页。"));
		// The server's HTML is rendered as text, so no tag characters remain.
		assertFalse(shown, shown.contains("<"));
		Spanned spanned = (Spanned) body.getText();
		// Exactly one clickable span exists, and it covers the words 返回首页.
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("返回首页", shown.substring(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])));
		// With the body focused, DPAD_DOWN and then DPAD_CENTER are expected to reach that link
		// and start MainActivity.
		body.requestFocus();
		press(help, KeyEvent.KEYCODE_DPAD_DOWN);
		press(help, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(MainActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutAndFeedbackPagesShowTheirOwnTexts() throws Exception {
		// Each row holds the type extra, the expected title and a phrase the page body must
		// contain.
		String[][] pages = {{"us", "关于我们", "本应用提供城市资讯"}, {"feedback", "意见反馈", "请在下方输入您的意见"}};
		for (String[] page : pages) {
			Activity info = start(UserHelpActivity.class, new Intent().putExtra("type", page[0]));
			waitGone(info.findViewById(R.id.lv_loading));
			assertEquals(page[1], text(info, R.id.head_title));
			assertTrue(text(info, R.id.tv_help).contains(page[2]));
		}
	}

	// ---- feedback form ----

	@Test
	public void feedbackAsksToLogInFirst() throws Exception {
		UserFeedbackActivity form = start(UserFeedbackActivity.class, new Intent());
		type(form, R.id.et_feedback, "无人登录的反馈");
		ok(form, form.findViewById(R.id.layout_ok));
		// The logged-out check comes before any request, so the loading view is never shown.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, form.findViewById(R.id.lv_loading).getVisibility());
	}

	@Test
	public void feedbackSendsTextEncodedAndHidesLoading() throws Exception {
		String phone = "13900000051";
		logIn(register(phone, "123456"), phone, "123456");
		UserFeedbackActivity form = start(UserFeedbackActivity.class, new Intent());
		View send = form.findViewById(R.id.layout_ok);
		ok(form, send);
		// An empty feedback text is refused with a toast before anything is sent.
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		// The text mixes spaces, &, =, +, %20, # and ?, so any wrong form encoding would split or
		// change it; the server's recorded feedback must contain it unchanged.
		String text = "路灯 坏了 & a=b+c%20#1?";
		type(form, R.id.et_feedback, text);
		// OK without running the looper, so the answer cannot hide the loading view before we look.
		send.requestFocus();
		// Dispatching the key events directly lets the VISIBLE check below see the loading view
		// before any reply is handled.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		View loading = form.findViewById(R.id.lv_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitGone(loading);
		// Once loading is hidden, the reply has been handled and the feedback is recorded.
		assertTrue(server.feedback().toString(), server.feedback().contains(text));
		// a request that cannot reach the server hands the form back as well
		ApiConstant.API_FEEDBACK = UNREACHABLE;
		// The form is still focused on the send button from before, so the same key events send
		// again.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitGone(loading);
	}

	// ---- helpers ----

	/** Registers through the login screen's register link; returns the login screen it opens. */
	private Activity register(String phone, String password) throws Exception {
		UserLoginActivity login = start(UserLoginActivity.class, new Intent());
		// Registration starts from the login screen's register link, so the flow also covers that
		// link.
		ok(login, login.findViewById(R.id.layout_register));
		Activity reg = follow(login);
		type(reg, R.id.et_phone, phone);
		ok(reg, reg.findViewById(R.id.layout_verification));
		waitForToast("验证码发送成功");
		// Waiting for loading to hide makes sure the code request has finished before the code is
		// read.
		waitGone(reg.findViewById(R.id.lv_loading));
		// The server keeps the last code sent to each phone; the helper types that code so
		// registration succeeds.
		type(reg, R.id.et_verification, server.sentCode(phone));
		type(reg, R.id.et_password, password);
		type(reg, R.id.et_password1, password);
		ok(reg, reg.findViewById(R.id.layout_ok));
		waitForToast("注册成功,请登录！");
		return follow(reg);
	}

	/** Logs in on the given login screen and waits until the user row is stored. */
	private Activity logIn(Activity login, String phone, String password) throws Exception {
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		ok(login, login.findViewById(R.id.layout_ok));
		waitForToast("登录成功");
		// The wait ends only when exactly one user row exists, so it relies on the DAO holding no
		// other user.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return users().countOf() == 1;
			}
		});
		return login;
	}

	/**
	 * OK on the view while its request cannot reach the server: the screen says so and hides its
	 * loading view (a following OK shows that it takes keys again).
	 */
	private static void okUnreachable(Activity screen, int id) throws Exception {
		// Clearing old toasts stops an identical earlier failure toast from satisfying the wait.
		ShadowToast.reset();
		ok(screen, screen.findViewById(id));
		waitForToast("接口请求失败!");
		assertEquals(View.GONE, screen.findViewById(R.id.lv_loading).getVisibility());
	}

	/** Presses a button of the dialog on screen; the dialog runs its listener through the looper. */
	private static void answerDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The newest dialog must still be showing; pressing a button on a dismissed dialog would
		// prove nothing.
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		// Idling the main looper runs the listener and anything it posts before the caller checks
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dao<UserBean, Integer> users() throws Exception {
		// All tests read and change user rows through the application's DBHelper DAO.
		return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getUserDao();
	}
}
