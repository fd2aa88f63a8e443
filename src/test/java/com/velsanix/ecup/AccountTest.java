/*
 * Drives the app's account screens end to end under Robolectric against the server started in
 * AppTest. Each test opens a screen, types into fields and taps views, then checks the next
 * started activity, toasts, dialogs, values stored through SPUtil and the server's own records.
 * The server is a static shared by every test, so each test uses a phone number of its own and
 * accounts never meet across tests. Services are bound before every test, countdown timers started
 * by code requests are cancelled after it, and WeChat auth codes set on WXAPIFactory are reset to
 * null in finally blocks.
 */
package com.velsanix.ecup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** Accounts: register, password login, forgotten password, WeChat sign-in, log out. Phones 1381000xxxx. */
public class AccountTest extends AppTest {

	// ---- the jobs ----

	@Before
	public void servicesBind() {
		// This runs after AppTest's startHost, since JUnit runs a superclass's @Before first;
		// services() binds only once per test, because AppTest's @After clears the list.
		services();
	}

	@Test
	public void registerWithSmsCodeOpensProfileForm() throws Exception {
		WXEntryActivity login = open(WXEntryActivity.class, new Intent());
		// Calls the first ClickableSpan of the hint's text directly, since performClick on the
		// TextView would not reach a span.
		clickSpan(login.findViewById(R.id.register_hint_text_tv));
		screenshot(login, "acc_login");
		// next() pops the intent the login screen started and builds that activity through
		// setup().
		RegisterActivity reg = next();
		clickSpan(reg.findViewById(R.id.reg_deal_agree_tv));
		// The agreement link starts DealActivity for a result, so the intent is read from the
		// register screen's own shadow.
		assertEquals(DealActivity.class.getName(), shadowOf(reg).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(texts(next()).contains("用户协议"));
		type(reg, R.id.input_phone_number_edit_tv, "13810000001");
		getCode(reg, R.id.get_auto_code_btn);
		// The server records the code it sends to each phone; waitFor runs the main looper until
		// the request has come back, for at most ten seconds.
		assertTrue(waitFor(() -> server.smsCode("13810000001") != null));
		type(reg, R.id.input_auto_code_edit_tv, server.smsCode("13810000001"));
		type(reg, R.id.input_login_pwd_edit_tv, "secret01");
		screenshot(reg, "acc_register");
		click(reg, R.id.reg_next_tv);
		// A successful registration stores the new uid and the typed password locally before the
		// profile form opens.
		assertTrue(waitFor(() -> started(FillInPersonInfoActivity.class)));
		String uid = server.uid("13810000001");
		assertNotNull(uid);
		assertEquals(uid, SPUtil.getDataFromLoacl(reg, "id"));
		assertEquals("secret01", SPUtil.getDataFromLoacl(reg, "userpass"));
		FillInPersonInfoActivity fill = next();
		idle(300);
		assertTrue(texts(fill).contains("保存"));
	}

	@Test
	public void phoneAndPasswordLogInToMainScreen() throws Exception {
		// registerUser returns the uid the server gave the new account.
		String uid = server.registerUser("13810000002", "secret02", "小二", "1");
		WXEntryActivity login = open(WXEntryActivity.class, new Intent());
		logIn(login, "13810000002", "secret02");
		assertTrue(waitFor(() -> started(XCupMainActivity.class)));
		assertEquals(uid, SPUtil.getDataFromLoacl(login, "id"));
		// The chat client is connected under the phone number, not under the uid.
		assertEquals("13810000002", RongIM.getInstance().getRongIMClient().getCurrentUserId());
		assertTrue(login.isFinishing());
		assertTrue(texts(next()).contains("首页"));
	}

	@Test
	public void wrongPasswordShowsMessage() throws Exception {
		server.registerUser("13810000003", "secret03", "小三", "1");
		WXEntryActivity login = open(WXEntryActivity.class, new Intent());
		logIn(login, "13810000003", "wrong03");
		// alertAfter(null) skips progress dialogs and waits for an alert that has a non-empty
		// message.
		assertEquals("密码错误", shadowOf(alertAfter(null)).getMessage().toString());
		assertFalse(login.isFinishing());
		// A failed login stores no token, so the stored value reads back as an empty string.
		assertEquals("", SPUtil.getDataFromLoacl(login, "token"));
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneWorks() throws Exception {
		server.registerUser("13810000004", "secret04", "小四", "1");
		WXEntryActivity login = open(WXEntryActivity.class, new Intent());
		click(login, R.id.userpass_forget_tv);
		// Peeked rather than popped, so next() can still open the reset screen and this same
		// request can be answered later through receiveResult.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		ResetPasswdActivity reset = next();
		type(reset, R.id.reset_input_phone_number_edit_tv, "13810000004");
		getCode(reset, R.id.reset_get_auto_code_btn);
		assertTrue(waitFor(() -> server.smsCode("13810000004") != null));
		type(reset, R.id.reset_input_auto_code_edit_tv, server.smsCode("13810000004"));
		type(reset, R.id.reset_input_login_pwd_edit_tv, "newpass04");
		screenshot(reset, "acc_reset");
		click(reset, R.id.reset_next_tv);
		assertTrue(waitFor(reset::isFinishing));
		// Robolectric does not hand a finished activity's result back by itself; passing the reset
		// screen's result code and intent to the login screen makes it show the success toast.
		shadowOf(login).receiveResult(request, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		assertEquals("重置密码成功,请登录!", ShadowToast.getTextOfLatestToast());
		logIn(login, "13810000004", "newpass04");
		assertTrue(waitFor(() -> started(XCupMainActivity.class)));
	}

	@Test
	public void weChatSignInBindsPhoneThenOpensProfileForm() throws Exception {
		// Sets the auth code the WeChat factory hands to the login screen; the finally block sets
		// it back to null so later tests get none.
		WXAPIFactory.setAuthCode("wx13810000005");
		try {
			// Built through a controller rather than open(), because weChatAnswer needs the
			// controller to deliver the WeChat answer as a new intent.
			ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
			ThrdLoginBindToPhoneActivity bind = weChatSignIn(c);
			type(bind, R.id.input_phone_number_edit_tv, "13810000005");
			getCode(bind, R.id.get_auto_code_btn);
			assertTrue(waitFor(() -> server.smsCode("13810000005") != null));
			type(bind, R.id.input_auto_code_edit_tv, server.smsCode("13810000005"));
			screenshot(bind, "acc_bind");
			click(bind, R.id.bind_done_tv);
			assertTrue(waitFor(() -> started(FillInPersonInfoActivity.class)));
			assertEquals(server.uid("13810000005"), SPUtil.getDataFromLoacl(bind, "id"));
			FillInPersonInfoActivity fill = next();
			// Uses waitFor because the nickname the server gave the WeChat account appears only
			// after the form has opened.
			assertTrue(waitFor(() -> texts(fill).contains("微信用户0005")));
			idle(2000);
			screenshot(fill, "acc_fill_wechat");
		} finally {
			WXAPIFactory.setAuthCode(null);
		}
	}

	@Test
	public void logOutReturnsToLoginAndClearsStoredLogin() throws Exception {
		// loggedIn registers the phone if needed, stores its credentials and lets AppStart's
		// automatic login reach the main screen.
		XCupMainActivity main = loggedIn("13810000006", "小六");
		String token = SPUtil.getDataFromLoacl(main, "token");
		SPUtil.insertBooleanDataToLoacl(main, "isVip", true); // as buying VIP on this phone leaves it
		click(main, R.id.id_indicator_mine);
		click(main, R.id.layout_setting_container);
		assertTrue(started(SettingActivity.class));
		SettingActivity setting = next();
		click(setting, R.id.layout_setting_login_out_container);
		// The log-out confirmation is the latest dialog shown.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("确定退出登录吗？"));
		ask.findViewById(R.id.layout_confirm_btn_container).performClick();
		assertTrue(waitFor(() -> started(WXEntryActivity.class)));
		assertEquals("", SPUtil.getDataFromLoacl(setting, "token"));
		assertEquals("", SPUtil.getDataFromLoacl(setting, "userpass"));
		assertFalse(SPUtil.getBooleanDataFromLoacl(setting, "isVip"));
		// After log-out the server refuses the old token with code 4000001.
		assertTrue(api("/user/info/", "token=" + token).contains("\"code\":\"4000001\""));
		WXEntryActivity login = next();
		// The login screen comes back with the phone number already filled in.
		assertEquals("13810000006", ((EditText) login.findViewById(R.id.username_login_edit_tv)).getText().toString());
	}

	// ---- rules and error paths ----

	@Test
	public void registerChecksEmptyFieldsWrongCodeAndRegisteredPhone() throws Exception {
		server.registerUser("13810000007", "secret07", "小七", "1");
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		// The empty-field checks run in the order phone, code, password, so each tap reports only
		// the first field still empty.
		click(reg, R.id.reg_next_tv);
		assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.input_phone_number_edit_tv, "13810000007");
		click(reg, R.id.reg_next_tv);
		assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.input_auto_code_edit_tv, "123456");
		click(reg, R.id.reg_next_tv);
		assertEquals("登录密码不能为空!", ShadowToast.getTextOfLatestToast());
		// Asking for a code for a phone that is already registered is refused, and the toast
		// carries the server's error code 4000203.
		getCode(reg, R.id.get_auto_code_btn);
		assertTrue(waitFor(() -> "该手机号已注册[4000203]".equals(ShadowToast.getTextOfLatestToast())));
		type(reg, R.id.input_phone_number_edit_tv, "13810000008");
		getCode(reg, R.id.get_auto_code_btn);
		assertTrue(waitFor(() -> server.smsCode("13810000008") != null));
		// wrong() gives a six-digit code that differs from the one the server issued.
		type(reg, R.id.input_auto_code_edit_tv, wrong(server.smsCode("13810000008")));
		type(reg, R.id.input_login_pwd_edit_tv, "secret08");
		click(reg, R.id.reg_next_tv);
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// No account exists for this phone after the refused registration.
		assertNull(server.uid("13810000008"));
	}

	@Test
	public void loginChecksFieldsAndSendsIncompleteProfileToTheForm() throws Exception {
		// A null nick and a null fourth argument leave this account's profile incomplete.
		server.registerUser("17710000009", "secret09", null, null);
		WXEntryActivity login = open(WXEntryActivity.class, new Intent());
		logIn(login, "", "");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// 13810000009 is not registered, but the empty password is what gets reported.
		logIn(login, "13810000009", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A number starting with 12 is refused as an invalid phone even though the password is
		// right.
		logIn(login, "12810000009", "secret09");
		assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
		logIn(login, "17710000009", "secret09");
		assertTrue(waitFor(() -> started(FillInPersonInfoActivity.class)));
		Intent form = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// An incomplete profile sends the person to the form with goal getinfo and the account's
		// uid.
		assertEquals("getinfo", form.getStringExtra("goal"));
		assertEquals(server.uid("17710000009"), form.getStringExtra("uidParam"));
	}

	@Test
	public void resetRefusesShortPasswordAndWrongCodeAndKeepsPassword() throws Exception {
		server.registerUser("13810000010", "secret10", "小十", "1");
		ResetPasswdActivity reset = open(ResetPasswdActivity.class, new Intent());
		type(reset, R.id.reset_input_phone_number_edit_tv, "13810000010");
		getCode(reset, R.id.reset_get_auto_code_btn);
		assertTrue(waitFor(() -> server.smsCode("13810000010") != null));
		type(reset, R.id.reset_input_auto_code_edit_tv, wrong(server.smsCode("13810000010")));
		// A three-character password together with a wrong code: the server answers with the
		// length error 4000202, not the code error.
		type(reset, R.id.reset_input_login_pwd_edit_tv, "123");
		click(reset, R.id.reset_next_tv);
		assertTrue(waitFor(() -> "密码长度应为6-16位[4000202]".equals(ShadowToast.getTextOfLatestToast())));
		// Runs the looper for 2.2 seconds, then checks that no loading dialog is still showing.
		idle(2200);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(reset, R.id.reset_input_login_pwd_edit_tv, "newpass10");
		click(reset, R.id.reset_next_tv);
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(reset.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The old password still logs in, so neither refused reset changed anything on the server.
		assertTrue(api("/login/", "user_name=13810000010&pwd=secret10").contains("\"code\":\"0\""));
	}

	@Test
	public void resetEndsWhenItsReplyComesLateOrItsRequestFails() throws Exception {
		server.registerUser("13810000013", "secret13", "十三", "1");
		ResetPasswdActivity reset = open(ResetPasswdActivity.class, new Intent());
		type(reset, R.id.reset_input_phone_number_edit_tv, "13810000013");
		getCode(reset, R.id.reset_get_auto_code_btn);
		assertTrue(waitFor(() -> server.smsCode("13810000013") != null));
		type(reset, R.id.reset_input_auto_code_edit_tv, server.smsCode("13810000013"));
		type(reset, R.id.reset_input_login_pwd_edit_tv, "newpass13");
		// the reply is taken in only after the two seconds that the screen used to wait, as on a slow network
		reset.findViewById(R.id.reset_next_tv).performClick();
		sleep(2500);
		assertTrue(waitFor(reset::isFinishing));
		// The screen finishes and its loading dialog is gone even though the reply was handled
		// late.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(api("/login/", "user_name=13810000013&pwd=newpass13").contains("\"code\":\"0\""));
		// the request fails on the way: the screen says so and stays
		ResetPasswdActivity again = open(ResetPasswdActivity.class, new Intent());
		type(again, R.id.reset_input_phone_number_edit_tv, "13810000013");
		type(again, R.id.reset_input_auto_code_edit_tv, "123456");
		type(again, R.id.reset_input_login_pwd_edit_tv, "newpass14");
		// Makes the server fail requests to this path; heal in the finally block lets later tests
		// reach it again.
		server.breakPath("/user/resetpwd/", 0, null);
		try {
			click(again, R.id.reset_next_tv);
			assertTrue(waitFor(() -> "网络连接异常,请稍后再试!".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.heal("/user/resetpwd/");
		}
		// The screen stays open after the failed request.
		assertFalse(again.isFinishing());
	}

	@Test
	public void weChatBindOfAPhoneWhoseAccountIsCompleteLogsInToTheMainScreen() throws Exception {
		// the account an earlier WeChat sign-in made and filled in; another WeChat account binds its phone
		String uid = server.registerUser("13810000014", null, "十四", "1");
		WXAPIFactory.setAuthCode("wx13810000014");
		try {
			ThrdLoginBindToPhoneActivity bind = weChatSignIn(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup());
			type(bind, R.id.input_phone_number_edit_tv, "13810000014");
			getCode(bind, R.id.get_auto_code_btn);
			assertTrue(waitFor(() -> server.smsCode("13810000014") != null));
			type(bind, R.id.input_auto_code_edit_tv, server.smsCode("13810000014"));
			click(bind, R.id.bind_done_tv);
			// Binding a phone whose account already has a full profile goes straight to the main
			// screen under the existing uid.
			assertTrue(waitFor(() -> started(XCupMainActivity.class)));
			assertEquals(uid, SPUtil.getDataFromLoacl(bind, "id"));
			assertEquals("13810000014", SPUtil.getDataFromLoacl(bind, "username"));
			// The server accepts the token stored by the bind, answering with code 0.
			assertTrue(api("/user/info/", "token=" + SPUtil.getDataFromLoacl(bind, "token")).contains("\"code\":\"0\""));
			assertTrue(bind.isFinishing());
		} finally {
			WXAPIFactory.setAuthCode(null);
		}
	}

	@Test
	public void regionDataThatDidNotComeIsFetchedWhenTheLoginScreenOpensAgain() throws Exception {
		// Deleted first so that the login screen has to fetch the region data.
		File data = new File(Environment.getExternalStorageDirectory(), "Xcup/locationData/locateData.txt");
		data.delete();
		// Region requests fail while the first login screen opens, and heal in the finally block
		// undoes this.
		server.breakPath("/area/all/", 0, null);
		try {
			open(WXEntryActivity.class, new Intent());
			idle(500);
		} finally {
			server.heal("/area/all/");
		}
		// File.length gives 0 both for a missing file and for an empty one, so nothing was written
		// while the path was failing.
		assertEquals(0, data.length());
		open(WXEntryActivity.class, new Intent());
		// Opening the login screen a second time fetches the data again and writes the file.
		assertTrue(waitFor(() -> data.length() > 0));
	}

	@Test
	public void weChatCancelledRefusedAndRegisteredPhoneGoBackToLogin() throws Exception {
		server.registerUser("13810000011", "secret11", "十一", "1");
		ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
		// No auth code is set at this point, so the WeChat answer counts as cancelled.
		weChatAnswer(c);
		assertEquals("您已取消微信登录", ShadowToast.getTextOfLatestToast());
		try {
			// An empty auth code is refused by the server with 4000401, and the loading dialog
			// must be closed afterwards.
			WXAPIFactory.setAuthCode("");
			weChatAnswer(c);
			assertTrue(waitFor(() -> "微信授权码无效[4000401]".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(c.get().getMpDialog().isShowing());
			WXAPIFactory.setAuthCode("wx13810000011");
			ThrdLoginBindToPhoneActivity bind = weChatSignIn(c);
			type(bind, R.id.input_phone_number_edit_tv, "13810000011");
			getCode(bind, R.id.get_auto_code_btn);
			// A phone that is already registered is not bound; instead the dialog announces a jump
			// to the login screen.
			assertTrue(waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("手机号已注册,即将跳转到登录界面...")));
			// Runs the looper for 3.2 seconds so the redirect announced by the dialog can happen.
			idle(3200);
			assertTrue(waitFor(() -> started(WXEntryActivity.class)));
			// No SMS code was sent to the registered phone.
			assertNull(server.smsCode("13810000011"));
		} finally {
			WXAPIFactory.setAuthCode(null);
		}
	}

	@Test
	public void returningWeChatUserWithFullProfileGoesToMainScreen() throws Exception {
		WXAPIFactory.setAuthCode("wx13810000012");
		try {
			ThrdLoginBindToPhoneActivity bind = weChatSignIn(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup());
			type(bind, R.id.input_phone_number_edit_tv, "13810000012");
			getCode(bind, R.id.get_auto_code_btn);
			assertTrue(waitFor(() -> server.smsCode("13810000012") != null));
			type(bind, R.id.input_auto_code_edit_tv, server.smsCode("13810000012"));
			click(bind, R.id.bind_done_tv);
			assertTrue(waitFor(() -> started(FillInPersonInfoActivity.class)));
			// Pops the form's intent; otherwise started() would keep seeing the form instead of
			// the main screen checked further on.
			next();
			String uid = server.uid("13810000012");
			// Waits until the server holds an avatar for the new account.
			assertTrue(waitFor(() -> !server.avatar(uid).isEmpty()));
			// Completes the profile directly on the server, so the next WeChat sign-in finds it
			// full.
			api("/user/profile/", "token=" + SPUtil.getDataFromLoacl(bind, "token") + "&nick=wx12&sex=m&area=110105&birthday=1990-01-01");
			ActivityController<WXEntryActivity> again = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
			// The same auth code again: the account is now bound and complete, so the main screen
			// opens without the bind screen.
			weChatAnswer(again);
			assertTrue(waitFor(() -> started(XCupMainActivity.class)));
			assertEquals(uid, SPUtil.getDataFromLoacl(again.get(), "id"));
			assertEquals("13810000012", RongIM.getInstance().getRongIMClient().getCurrentUserId());
			assertTrue(again.get().isFinishing());
		} finally {
			WXAPIFactory.setAuthCode(null);
		}
	}

	// ---- helpers ----

	private static final List<Activity> counting = new ArrayList<>();

	/** Taps "获取验证码"; the screen's countdown timer is stopped after the test (it would tick into the next one). */
	private static void getCode(Activity a, int id) {
		// Recorded before the click, so stopCountdowns still reaches this screen if an assertion
		// fails later in the test.
		counting.add(a);
		click(a, id);
	}

	@After
	public void stopCountdowns() throws Exception {
		for (Activity a : counting) {
			// getDeclaredField looks only in the screen's own class, so each screen passed to
			// getCode must declare myTimer itself, or NoSuchFieldException fails the test.
			Field f = a.getClass().getDeclaredField("myTimer");
			f.setAccessible(true);
			// The field is null when the screen has not assigned a timer.
			if (f.get(a) != null) {
				((Timer) f.get(a)).cancel();
			}
		}
		// The list is static and outlives each test instance, so it is cleared to keep the next
		// test from cancelling timers on screens it never used.
		counting.clear();
	}

	/** Taps the WeChat button; the stand-in's answer comes back to the login screen on top as a new Intent. */
	private static void weChatAnswer(ActivityController<WXEntryActivity> c) {
		click(c.get(), R.id.webchat_login_thrid_rb_btn);
		assertTrue(waitFor(() -> started(WXEntryActivity.class)));
		// Pops the WeChat answer's intent and delivers it through onNewIntent to the login screen
		// the controller already holds, instead of building a second one.
		c.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static ThrdLoginBindToPhoneActivity weChatSignIn(ActivityController<WXEntryActivity> c) throws Exception {
		weChatAnswer(c);
		// Fails the test if the answer does not lead to the bind screen within ten seconds.
		assertTrue(waitFor(() -> started(ThrdLoginBindToPhoneActivity.class)));
		return next();
	}

	private static void logIn(Activity login, String phone, String pwd) {
		type(login, R.id.username_login_edit_tv, phone);
		type(login, R.id.userpass_login_edit_tv, pwd);
		// Taps login with whatever was typed, empty strings included, so that the field checks can
		// be driven.
		click(login, R.id.login_submit_btn_tv);
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so tapping a view that has no
		// listener fails here; the 100 ms idle lets any work posted by the click run.
		assertTrue(a.findViewById(id).performClick());
		idle(100);
	}

	private static void clickSpan(android.view.View view) {
		TextView tv = (TextView) view;
		// The text must be Spanned, and the first ClickableSpan anywhere in it is the one called.
		ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ClickableSpan.class);
		spans[0].onClick(tv);
	}

	private static String wrong(String code) {
		// For an issued 123456 this returns 000000; only when the issued code is itself 000000
		// does it return 000001.
		return code.equals("000000") ? "000001" : "000000";
	}

	/** A form post straight to the stub server, for checking what it now holds. */
	private static String api(String path, String form) throws Exception {
		// Joins the server's base address to the path, and the form is sent as the POST body.
		HttpURLConnection con = (HttpURLConnection) new URL("http://api.drinkapp.example:2010" + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		// Closing the output stream ends the request body before the reply is read.
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection's getInputStream throws IOException on an HTTP error status, so a
		// returned string is always a reply body; the tests look for its code field.
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
