/*
 * Robolectric tests of the shop screens: the account page, recharging beans through the WeChat and
 * Alipay pay screens, buying VIP with beans, the bean store and prize web pages, the invite code,
 * the update check and cache clearing. Each test creates a logged-in user on the inherited server,
 * taps views with performClick, and takes each started activity's Intent from the Robolectric
 * application's queue to build the next screen by hand. Users, beans and orders stay on the server
 * for the whole test, so steps that read them must follow the steps that write them. The static
 * paid switches on WXAPIFactory and PayTask are turned off again in finally blocks. The static
 * XCupApplication.appContext.isPaiedSucceed flag is set back to false by hand.
 */
package com.velsanix.ecup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ShopTest extends AppTest {

	/**
	 * The Robolectric application; its shadow holds the queue of activity intents that the screens
	 * started.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A person with this many beans, logged in, on the main screen. */
	private static XCupMainActivity person(String phone, String nick, int beans) throws Exception {
		// Registers only an unknown phone, so a second call for the same phone reuses the account
		// and only resets its balance. The password is derived from the phone so the same login
		// can be built again later.
		if (server.uid(phone) == null) {
			server.registerUser(phone, "pw" + phone, nick, "m");
		}
		// Runs on every call, so calling again overwrites the balance; buyVipWithBeans relies on
		// this to log back in with 20 beans.
		server.setBeans(server.uid(phone), beans);
		return loggedIn(phone, nick);
	}

	/** Main screen → 我的 tab → 我的账户. */
	private static ActivityController<MyAccountActivity> account(XCupMainActivity main) throws Exception {
		main.findViewById(R.id.id_indicator_mine).performClick();
		// Lets the tab load its profile before the next wait.
		idle(800);
		// the tab's profile (name, VIP badge and the stored isVip) has come in
		assertTrue(waitFor(() -> ((TextView) main.findViewById(R.id.mine_name_tv)).length() > 0));
		main.findViewById(R.id.layout_my_account_container).performClick();
		// The tap only queues the account screen's intent, so the screen is built here from that
		// intent and set up through resume.
		ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class, waitForStart()).setup();
		idle(500);
		return account;
	}

	private static List<String> dialogTexts() {
		// A dialog must have been shown; this reads every text in the latest dialog's window.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static Intent waitForStart() {
		// peek waits without removing the intent, and get removes it, so the next call sees the
		// following start. If nothing is started, get returns null and the caller fails on it.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	private static String lastOrder() {
		List<String> orders = server.orders();
		// The newest order is last. This throws if no order has been made yet, so call it only
		// after an order request.
		return orders.get(orders.size() - 1);
	}

	/** Payment method screen as the recharge screen opens it, the method chosen and confirmed; returns the pay screen's controller. */
	private static <T extends Activity> ActivityController<T> order(String price, int method, Class<T> payScreen) {
		// Builds the intent the recharge screen would send, with "price" as a string. method is
		// the view id of the pay option to tap.
		PayWaysActivity ways = open(PayWaysActivity.class, new Intent(app(), PayWaysActivity.class).putExtra("price", price));
		ways.findViewById(method).performClick();
		ways.findViewById(R.id.beans_recharged_btn_tv).performClick();
		Intent intent = waitForStart();
		// Checks that the chosen option led to that pay screen before building it.
		assertEquals(payScreen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(payScreen, intent).setup();
	}

	/** Taps WeChat pay; the billing service's notice (if any) reaches the server; WeChat's answer comes back to the pay screen. */
	private static void payByWechat(ActivityController<WXPayEntryActivity> pay, boolean notice) {
		pay.get().findViewById(R.id.pay).performClick();
		// The tap queues WeChat's answer as a started intent and does not deliver it, so the test
		// decides what happens before the answer arrives.
		Intent answer = waitForStart();
		if (notice) {
			// The server must mark the order paid before the answer comes back, because the pay
			// screen checks the order with the server when the answer arrives.
			assertTrue(server.markOrderPaid(lastOrder()));
		}
		// Delivers the answer to the pay screen that is still open, as a new intent, rather than
		// starting a fresh one.
		pay.newIntent(answer);
		idle(800);
	}

	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body and decodes it as UTF-8 so the Chinese text on the
			// page can be matched.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void myAccountShowsBeansFromServerAndVipPrivileges() throws Exception {
		// A stale local VIP flag is set first; the assertions show that the screen follows the
		// server profile instead.
		SPUtil.insertBooleanDataToLoacl(app(), "isVip", true); // left on this phone by someone whose VIP has run out
		MyAccountActivity account = account(person("13870000001", "杯主", 120)).get();
		assertTrue(texts(account).contains("120玩玩豆"));
		assertTrue(texts(account).contains("你还不是会员"));
		assertFalse(account.findViewById(R.id.vip_iv).isShown());
		screenshot(account, "shop_account");
		account.findViewById(R.id.vip_privilege_check_out_tv).performClick();
		VipPrivilegeActivity privileges = next();
		assertTrue(texts(privileges).contains("专属标识"));
	}

	@Test
	public void rechargeByWechatRaisesBeansOnceTheOrderIsPaid() throws Exception {
		ActivityController<MyAccountActivity> account = account(person("13870000002", "充值人", 5));
		String uid = server.uid("13870000002");
		account.get().findViewById(R.id.layout_bean_recharged_container).performClick();
		XCupBeanRechargedActivity recharge = next();
		recharge.findViewById(R.id.recharge_num_rb2).performClick();
		recharge.findViewById(R.id.beans_recharged_btn_tv).performClick();
		screenshot(recharge, "shop_recharge");
		// The second preset amount is 300 yuan. At 10 beans per yuan this gives the 3000 beans
		// that make 5 + 3000 = 3005 below.
		assertTrue(dialogTexts().contains("您此次充值人民币300元"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		PayWaysActivity ways = next();
		ways.findViewById(R.id.wechat_pay).performClick();
		screenshot(ways, "shop_payways");
		ways.findViewById(R.id.beans_recharged_btn_tv).performClick();
		ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class, waitForStart()).setup();
		assertTrue(texts(pay.get()).contains("300元"));
		WXAPIFactory.setPaid(true);
		// The paid switch is static, so it is turned off in finally; otherwise later payments
		// would report paid by default.
		try {
			payByWechat(pay, true);
		} finally {
			WXAPIFactory.setPaid(false);
		}
		TextView payBtn = pay.get().findViewById(R.id.pay);
		assertEquals("已支付", payBtn.getText().toString());
		assertFalse(payBtn.isEnabled());
		assertTrue(dialogTexts().contains("微信支付成功"));
		screenshot(pay.get(), "shop_wechat_paid");
		assertEquals(3005, server.beans(uid));
		assertTrue(XCupApplication.appContext.isPaiedSucceed);
		// A static flag that outlives this test; unpaidOrdersStayUnpaid and the closed-screen test
		// assert that it is false.
		XCupApplication.appContext.isPaiedSucceed = false;
		pay.pause().stop().destroy();
		// Pausing and resuming the account screen makes it reload the balance, which the wait
		// below looks for.
		account.pause().resume();
		assertTrue(waitFor(() -> texts(account.get()).contains("3005玩玩豆")));
	}

	@Test
	public void rechargeByAlipayRaisesBeansOnceTheOrderIsPaid() throws Exception {
		person("13870000003", "支付宝", 0);
		String uid = server.uid("13870000003");
		ActivityController<AliPayActivity> pay = order("50", R.id.alipay_cb, AliPayActivity.class);
		assertTrue(texts(pay.get()).contains("50元"));
		// The order number shown is the server's newest order, so the later markOrderPaid call
		// marks this same order.
		assertTrue(texts(pay.get()).contains("订单号: " + lastOrder()));
		PayTask.setPaidForTest(true);
		try {
			pay.get().findViewById(R.id.ali_pay_btn).performClick();
			// The order is marked paid after the tap, so the success text appears only once the
			// server says the order is paid.
			assertTrue(server.markOrderPaid(lastOrder()));
			assertTrue(waitFor(() -> texts(pay.get()).contains("支付宝支付成功")));
		} finally {
			PayTask.setPaidForTest(false);
		}
		assertEquals("已支付", ((TextView) pay.get().findViewById(R.id.ali_pay_btn)).getText().toString());
		screenshot(pay.get(), "shop_alipay_paid");
		// 50 yuan times 10 beans per yuan, starting from 0, gives 500.
		assertEquals(500, server.beans(uid));
		XCupApplication.appContext.isPaiedSucceed = false;
	}

	@Test
	public void unpaidOrdersStayUnpaid() throws Exception {
		person("13870000004", "没付钱", 7);
		String uid = server.uid("13870000004");
		// WeChat's stand-in answers unpaid by default: the screen says so and closes.
		ActivityController<WXPayEntryActivity> wechat = order("100", R.id.wechat_pay, WXPayEntryActivity.class);
		// No notice is sent and the answer says unpaid, so the screen shows the cancel toast and
		// finishes.
		payByWechat(wechat, false);
		assertEquals("您取消了微信支付", ShadowToast.getTextOfLatestToast());
		assertTrue(wechat.get().isFinishing());
		// WeChat says paid, but no billing notice reached the server: /order/get/ refuses, nothing is marked paid.
		wechat = order("100", R.id.wechat_pay, WXPayEntryActivity.class);
		WXAPIFactory.setPaid(true);
		try {
			payByWechat(wechat, false);
		} finally {
			WXAPIFactory.setPaid(false);
		}
		TextView payBtn = wechat.get().findViewById(R.id.pay);
		// The answer said paid but the server has no paid order, so the button keeps its unpaid
		// text and stays tappable.
		assertEquals("立即支付", payBtn.getText().toString());
		assertTrue(payBtn.isEnabled());
		assertFalse(XCupApplication.appContext.isPaiedSucceed);
		// Alipay's stand-in answers unpaid by default.
		ActivityController<AliPayActivity> ali = order("100", R.id.alipay_cb, AliPayActivity.class);
		ali.get().findViewById(R.id.ali_pay_btn).performClick();
		assertTrue(waitFor(() -> texts(ali.get()).contains("支付宝支付未完成, 订单未付款")));
		screenshot(ali.get(), "shop_alipay_unpaid");
		// No path paid anything, so the 7 beans set at the start remain.
		assertEquals(7, server.beans(uid));
	}

	@Test
	public void anOrderThatFailsClosesItsDialogAndSaysSo() throws Exception {
		person("13870000012", "下单", 0);
		PayWaysActivity ways = open(PayWaysActivity.class, new Intent(app(), PayWaysActivity.class).putExtra("price", "100"));
		ways.findViewById(R.id.wechat_pay).performClick();
		// The order request now gets HTTP 500; heal in finally restores the path for the other
		// tests.
		server.breakPath("/order/add/", 500, "{\"code\":\"1\"}");
		try {
			ways.findViewById(R.id.beans_recharged_btn_tv).performClick();
			assertTrue(waitFor(() -> "网络连接异常,请稍后再试!".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			server.heal("/order/add/");
		}
		// After the failure the progress dialog is dismissed, but the pay-method screen stays open
		// so the user can try again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ways.isFinishing());
	}

	@Test
	public void weChatsAnswerAfterThePayScreenHasGoneClosesTheScreenItOpens() throws Exception {
		person("13870000013", "关页", 0);
		ActivityController<WXPayEntryActivity> pay = order("100", R.id.wechat_pay, WXPayEntryActivity.class);
		WXAPIFactory.setPaid(true);
		try {
			pay.get().findViewById(R.id.pay).performClick();
			Intent answer = waitForStart();
			// The first pay screen is destroyed before WeChat's answer is delivered.
			pay.pause().stop().destroy();
			WXPayEntryActivity fresh = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
			// The answer opens a new pay screen that has no order in progress; it finishes at once
			// and sets no paid flag.
			assertTrue(fresh.isFinishing());
		} finally {
			WXAPIFactory.setPaid(false);
		}
		assertFalse(XCupApplication.appContext.isPaiedSucceed);
	}

	@Test
	public void rechargeAmountAndPayMethodChecks() throws Exception {
		person("13870000005", "算数", 0);
		XCupBeanRechargedActivity recharge = open(XCupBeanRechargedActivity.class, new Intent(app(), XCupBeanRechargedActivity.class));
		TextView btn = recharge.findViewById(R.id.beans_recharged_btn_tv);
		btn.performClick();
		// An empty amount is rejected before any dialog appears.
		assertEquals("请输入或选择充值金额", ShadowToast.getTextOfLatestToast());
		EditText input = recharge.findViewById(R.id.recharged_input_number_tv);
		input.setText("25");
		btn.performClick();
		// 25 is rejected because the amount must be a multiple of 10.
		assertEquals("请输入10的整数倍", ShadowToast.getTextOfLatestToast());
		// 0 passes the local checks because it is a multiple of 10, and it reaches the confirm
		// dialog; the server is the one that refuses it.
		input.setText("0");
		btn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		PayWaysActivity ways = next();
		ways.findViewById(R.id.beans_recharged_btn_tv).performClick();
		assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());
		int orders = server.orders().size();
		ways.findViewById(R.id.wechat_pay).performClick();
		ways.findViewById(R.id.beans_recharged_btn_tv).performClick();
		// The server refuses the 0 price. The assertions that follow show that no pay screen was
		// started and no order was added.
		assertTrue(waitFor(() -> "msg:价格错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(orders, server.orders().size());
	}

	@Test
	public void buyVipWithBeans() throws Exception {
		ActivityController<MyAccountActivity> controller = account(person("13870000006", "会员", 100));
		MyAccountActivity account = controller.get();
		account.findViewById(R.id.vip_privilege_get_tv).performClick();
		// Captures the request intent now, because receiveResult needs it after
		// VipPrivilegeAccessActivity finishes.
		ShadowActivity.IntentForResult asked = shadowOf(account).peekNextStartedActivityForResult();
		VipPrivilegeAccessActivity vip = next();
		vip.findViewById(R.id.access_vip_privilege_second_item).performClick();
		screenshot(vip, "shop_vip_access");
		vip.findViewById(R.id.access_vip_privilege_btn_tv).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("开通成功")));
		// The second plan costs 80 beans: 100 - 80 = 20.
		assertEquals(20, server.beans(server.uid("13870000006")));
		ShadowDialog.getLatestDialog().findViewById(R.id.message_confirm_tv).performClick();
		assertTrue(vip.isFinishing());
		controller.pause();
		// The result is delivered while the account screen is paused, and the resume below then
		// refreshes it, as on a phone.
		shadowOf(account).receiveResult(asked.intent, shadowOf(vip).getResultCode(), shadowOf(vip).getResultIntent());
		controller.resume();
		assertTrue(waitFor(() -> texts(account).contains("20玩玩豆")));
		assertTrue(texts(account).contains("您当前已是VIP用户"));
		assertTrue(account.findViewById(R.id.vip_iv).isShown());
		assertFalse(account.findViewById(R.id.vip_privilege_get_tv).isShown());
		assertTrue(SPUtil.getBooleanDataFromLoacl(account, "isVip"));
		screenshot(account, "shop_account_vip");
		// logged out and in again, the account still knows the VIP from the profile
		SPUtil.clearDataFromLoacl(account);
		assertTrue(texts(account(person("13870000006", "会员", 20)).get()).contains("您当前已是VIP用户"));
	}

	@Test
	public void vipRefusedWithoutEnoughBeans() throws Exception {
		person("13870000007", "差点", 50);
		VipPrivilegeAccessActivity vip = open(VipPrivilegeAccessActivity.class, new Intent(app(), VipPrivilegeAccessActivity.class));
		// The third plan costs more than the 50 beans held, so the server refuses it. No confirm
		// dialog appears and the screen stays open.
		vip.findViewById(R.id.access_vip_privilege_thrid_item).performClick();
		vip.findViewById(R.id.access_vip_privilege_btn_tv).performClick();
		assertTrue(waitFor(() -> "余额不足,请先充值玩玩豆".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(vip.isFinishing());
		assertEquals(50, server.beans(server.uid("13870000007")));
		assertFalse(SPUtil.getBooleanDataFromLoacl(vip, "isVip"));
	}

	@Test
	public void beanStorePageShowsBeansAndClosesByItsLink() throws Exception {
		XCupMainActivity main = person("13870000008", "逛店", 42);
		main.findViewById(R.id.id_indicator_toasting).performClick();
		idle(500);
		main.findViewById(R.id.layout_bean_shop_container).performClick();
		XCupBeanStoreActivity store = next();
		WebView web = store.findViewById(R.id.bean_shopping_webview_container);
		String url = shadowOf(web).getLastLoadedUrl();
		// The store URL ends with the token stored at login, so the page can identify the user.
		assertEquals("http://shop.beanstore.example:2030/mall/product/?token=" + SPUtil.getDataFromLoacl(store, "token"), url);
		String html = page(url);
		// The page served for that token carries the user's nickname and bean count (42).
		assertTrue(html.contains("玩玩豆商城") && html.contains("逛店 · 玩玩豆 42"));
		// The page's close link is handled by the WebViewClient, which finishes the activity
		// instead of loading a page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "velsanix://web-close");
		assertTrue(store.isFinishing());
	}

	@Test
	public void prizePageOpensFromMainScreenAndClosesByItsLink() throws Exception {
		XCupMainActivity main = person("13870000009", "中奖", 0);
		// the button dragged up and to the left stays where it is let go and opens nothing
		android.view.View button = main.findViewById(R.id.lucky_prize);
		int left = button.getLeft();
		fingerOnPrize(main, -80);
		// A drag moves the button by the same distance it was dragged: 80 pixels to the left.
		assertEquals(left - 80, button.getLeft());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// a tap opens the prize page
		fingerOnPrize(main, 0);
		XCupPrizeActivity prize = next();
		assertTrue(waitFor(() -> prize.findViewById(R.id.bean_prize_webview_container) != null));
		WebView web = prize.findViewById(R.id.bean_prize_webview_container);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://shop.app.example:2030/prize/?token=" + SPUtil.getDataFromLoacl(prize, "token"), url);
		String html = page(url);
		assertTrue(html.contains("碰杯有奖") && html.contains("velsanix://web-close"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "velsanix://web-close");
		assertTrue(prize.isFinishing());
	}

	/** A finger on the prize button moved by this far in both directions, a frame at a time, and lifted. */
	private static void fingerOnPrize(Activity main, int by) {
		// Events go to the decor view so the button receives them through normal touch dispatch.
		android.view.View button = main.findViewById(R.id.lucky_prize), window = main.getWindow().getDecorView();
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// Starts at the centre of the button in window coordinates.
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			// Eight moves, each by/8 further along both axes, with event times 16 ms apart. For by
			// = -80 the steps are -10 pixels each and end 80 pixels up and to the left.
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 16, android.view.MotionEvent.ACTION_MOVE, x + by * i / 8f, y + by * i / 8f, 0));
			idle(20);
		}
		// Lifts the finger at the final point, 200 ms after the down event, so the release point
		// matches the last move.
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 200, android.view.MotionEvent.ACTION_UP, x + by, y + by, 0));
		idle(100);
	}

	@Test
	public void inviteCodeIsShownAndCopied() throws Exception {
		XCupMainActivity main = person("13870000010", "推荐人", 0);
		main.findViewById(R.id.id_indicator_mine).performClick();
		idle(800);
		main.findViewById(R.id.layout_benefit_ways_container).performClick();
		XCupInviteInstructActivity invite = next();
		String code = ((TextView) invite.findViewById(R.id.invite_code_tv)).getText().toString();
		// The code is six characters, each a digit or an uppercase letter; the message shows the
		// actual code when the match fails.
		assertTrue(code, code.matches("[0-9A-Z]{6}"));
		screenshot(invite, "shop_invite");
		invite.findViewById(R.id.invite_code_copy_btn).performClick();
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
		// Copying puts exactly the shown code on the system clipboard.
		assertEquals(code, ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void updateCheckOffersNewerReleaseInBrowser() throws Exception {
		// 1.2 is newer than the app's 1.1.5, part by part.
		String url = "http://shop.drinkapp.example:2030/app/ecup-1.2.apk";
		server.setRelease("1.2", "normal", url);
		try {
			SettingActivity setting = open(SettingActivity.class, new Intent(app(), SettingActivity.class));
			setting.findViewById(R.id.layout_setting_update_check_container).performClick();
			AlertDialog dialog = alertAfter(null);
			assertEquals("有新版本更新，是否立即更新？", shadowOf(dialog).getMessage().toString());
			// The positive button opens the release URL in a browser through a VIEW intent.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent browser = waitForStart();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(url, browser.getDataString());
			// the main screen checks again on each resume
			person("13870000011", "更新", 0);
			assertEquals("有新版本更新，是否立即更新？", shadowOf(alertAfter(dialog)).getMessage().toString());
		} finally {
			// Clears the release so the other tests see no newer version.
			server.setRelease(null, "normal", "");
		}
	}

	@Test
	public void updateCheckSaysLatestWhenNoNewerRelease() throws Exception {
		SettingActivity setting = open(SettingActivity.class, new Intent(app(), SettingActivity.class));
		setting.findViewById(R.id.layout_setting_update_check_container).performClick();
		// No release is set on the server here, so the check reports that the app is current.
		assertEquals("当前版本是最新版本", shadowOf(alertAfter(null)).getMessage().toString());
	}

	@Test
	public void cacheCleanEmptiesTheCacheAndShowsItsSize() throws Exception {
		File cached = new File(app().getCacheDir(), "img/a.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// Writes 3 × 1024 zero bytes, which is exactly 3 KB.
			out.write(new byte[3 * 1024]);
		}
		SettingActivity setting = open(SettingActivity.class, new Intent(app(), SettingActivity.class));
		TextView size = setting.findViewById(R.id.cache_size_shown_tv);
		// The size is shown in KB with two decimals, such as 3.00KB, so only the whole part is
		// fixed.
		assertTrue(size.getText().toString(), size.getText().toString().matches("3\\.\\d\\dKB"));
		screenshot(setting, "shop_setting");
		setting.findViewById(R.id.layout_setting_cache_clear_container).performClick();
		// After clearing, the label reads 0K and the cached file is gone.
		assertEquals("0K", size.getText().toString());
		assertFalse(cached.exists());
	}
}
