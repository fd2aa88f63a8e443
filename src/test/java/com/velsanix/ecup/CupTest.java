/*
 * Drives the app's cup features end to end: binding by QR scan, mood colours written to the cup
 * over GATT, clinks relayed over the socket, clink and explore records, unbinding, and the failure
 * paths of each. Each test logs a phone in through onCupTab or loggedIn and registers cups in the
 * fake server with cup(n). It then clicks views of main and checks both the last bytes written to
 * the shadowed gatt and the server's own records. Paths broken with breakPath are healed in a
 * finally block, so a failed assertion still leaves a working server for later tests. The helpers
 * text, dialogView and closed read from main or from the newest dialog, so they are only
 * meaningful after the click that produced that screen.
 */
package com.velsanix.ecup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mobilereal.zxing.CaptureActivity;
import com.velsanix.ecup.fragment.TabToastFragment;
import com.velsanix.ecup.util.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CupTest extends AppTest {

	/**
	 * Set by onCupTab or loggedIn at the start of each test; text() and the clicks in the tests
	 * read from it, so it must be set before either is used.
	 */
	private XCupMainActivity main;

	/** A cup of this area's own in the server's registry: QR text XCUP-1385-0N, address 00:13:85:00:00:0N, id 1385000N. */
	private static String cup(int n) {
		// n is appended as written, so single digits give the documented pattern; cup(12) would
		// give XCUP-1385-012 and id 138500012.
		String qr = "XCUP-1385-0" + n;
		// The fourth argument "1" is the value the first test later finds stored locally as barId
		// after a bind.
		server.addCup(qr, "00:13:85:00:00:0" + n, "1385000" + n, "1");
		return qr;
	}

	/**
	 * The phone: the person logged in, the socket authenticated; then the cup tab.
	 */
	private String onCupTab(String phone, String nick) throws Exception {
		// Keeps the screen in the field so later helpers act on the same activity, and returns the
		// server's uid so tests can check ownership, mood and clinks against it.
		main = cupTab(phone, nick);
		return server.uid(phone);
	}

	/** A scan of a registered cup and its bind, as the person does it. */
	private void bindCup(int n) throws Exception {
		// The address passed here must be the one cup(n) registered for the same n, or the scan
		// would look for a different device than the server names.
		bindByScan(main, cup(n), "00:13:85:00:00:0" + n);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static TextView dialogView(int id) {
		// Looks only at the most recent dialog; an id that dialog lacks gives null.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	/**
	 * The bytes each clink test expects the app to write back right after cupNotifies, whether or
	 * not the clink is complete.
	 */
	private static final byte[] ACK = {(byte) 0xEF, 0x01, 0x03, 0x13, 0x16};

	@Test
	public void scanningACupBindsItToTheBarAndLightsItInTheMoodColour() throws Exception {
		String uid = onCupTab("13850000001", "杯一");
		// Binding is where the gift dialog, the stored bar id, the server owner and the GATT
		// connection checked below all come from.
		bindCup(1);
		// the bind-done dialog draws its gift
		android.widget.ImageView gift = (android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.giftView);
		assertTrue(gift.getVisibility() == android.view.View.VISIBLE && gift.getDrawable() != null);
		assertTrue(XCupApplication.isBinded());
		// "1" is the last argument cup(n) gave addCup.
		assertEquals("1", SPUtil.getDataFromLoacl(main, "barId"));
		assertEquals(uid, server.cupOwner("XCUP-1385-01"));
		assertTrue(XCupApplication.localBinder.getService().isConnected());
		// the relight after binding: light packet, mode 2, brightness 1, speed 1, green (the calm default)
		assertArrayEquals(new byte[] {(byte) 0xEF, 0x01, 0x09, 0x01, 0x02, 0x01, 0x01, 0x00, (byte) 0xFF, 0x00, 0x0D},
				shadowOf(gatt).getLatestWrittenBytes());
		broadcastsStayedInTheApp();
	}

	@Test
	public void moodButtonLightsTheCupInItsColourAndTellsTheServer() throws Exception {
		String uid = onCupTab("13850000002", "杯二");
		bindCup(2);
		// Compared with the green packet after binding, only bytes 7 and 8 differ: 0xFF moves from
		// index 8 to index 7.
		main.findViewById(R.id.my_mood_smile_rb).performClick();
		assertArrayEquals(new byte[] {(byte) 0xEF, 0x01, 0x09, 0x01, 0x02, 0x01, 0x01, (byte) 0xFF, 0x00, 0x00, 0x0D},
				shadowOf(gatt).getLatestWrittenBytes());
		// The server learns the mood asynchronously, so it is polled with waitFor rather than
		// checked at once.
		assertTrue(waitFor(() -> "happy".equals(server.mood(uid))));
		assertEquals(1, TabToastFragment.position);
		main.findViewById(R.id.my_mood_sad_rb).performClick();
		// Only the two bytes that change are checked for the sad button: index 8 becomes 0x00 and
		// index 9 becomes 0xFF.
		assertEquals(0x00, shadowOf(gatt).getLatestWrittenBytes()[8]);
		assertEquals((byte) 0xFF, shadowOf(gatt).getLatestWrittenBytes()[9]);
		assertTrue(waitFor(() -> "bad".equals(server.mood(uid))));
	}

	@Test
	public void clinkOfTwoBoundCupsGoesOverTheSocketAndIsRecordedForBothOwners() throws Exception {
		// The other owner and its cup 4 exist before this phone binds cup 3, so the clink below
		// names two cups that both have owners.
		String other = server.registerUser("13850000013", "pw13850000013", "对杯", "2");
		server.bindCup(other, cup(4));
		String uid = onCupTab("13850000003", "杯三");
		bindCup(3);
		// The byte groups 13 85 00 03 and 13 85 00 04 follow the ids that cup(3) and cup(4)
		// registered, 13850003 and 13850004.
		cupNotifies(0xEF, 0x01, 0x0B, 0x03, 0x13, 0x85, 0x00, 0x03, 0x13, 0x85, 0x00, 0x04, 0x45);
		assertArrayEquals(ACK, shadowOf(gatt).getLatestWrittenBytes());
		// The clink is recorded in both directions; the reverse count is read only after the first
		// has appeared.
		assertTrue(waitFor(() -> server.clinks(uid, other) == 1));
		assertEquals(1, server.clinks(other, uid));
		// three seconds later the cup shows the mood colour again
		idle(3200);
		assertEquals((byte) 0xFF, shadowOf(gatt).getLatestWrittenBytes()[8]);
	}

	@Test
	public void clinkRecordsListThePeopleClinkedAndDeleteOne() throws Exception {
		String uid = onCupTab("13850000005", "杯五");
		String a = server.registerUser("13850000015", "pw13850000015", "甲杯", "1");
		String b = server.registerUser("13850000016", "pw13850000016", "乙杯", "2");
		// Two clinks with b and one with a, so b's row reads 2 times and a's row reads 1 time.
		server.addClink(uid, a);
		server.addClink(uid, b);
		server.addClink(uid, b);
		main.findViewById(R.id.id_indicator_mine).performClick();
		main.findViewById(R.id.layout_cup_binded_container).performClick();
		AllClinkRecordActivity records = next();
		assertTrue(waitFor(() -> texts(records).contains("碰杯2次")));
		assertTrue(texts(records).containsAll(java.util.Arrays.asList("乙杯", "甲杯", "碰杯1次")));
		android.widget.ListView list = (android.widget.ListView) records.findViewById(R.id.click_record_listview);
		// Position 0 is not a record row here; the assertions that follow show the row at position
		// 1 was b's.
		list.getChildAt(1).findViewById(R.id.del_btn).performClick();
		dialogView(R.id.confirm_btn).performClick();
		assertTrue(waitFor(() -> "碰杯记录删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, server.clinks(uid, b));
		assertEquals(1, server.clinks(uid, a));
		assertTrue(!texts(records).contains("乙杯"));
	}

	@Test
	public void pulledClinkRecordsRedrawKeepTheirRowsWhenThePullFailsAndEndOnAnEmptyOrLoggedOutReply() throws Exception {
		// loggedIn is used instead of onCupTab, and no cup is bound; the records screen is still
		// reached from the mine tab.
		main = loggedIn("13850002501", "杯二五");
		String uid = server.uid("13850002501");
		String a = server.registerUser("13850002502", "pw13850002502", "甲酒", "1");
		server.addClink(uid, a);
		main.findViewById(R.id.id_indicator_mine).performClick();
		main.findViewById(R.id.layout_cup_binded_container).performClick();
		AllClinkRecordActivity records = next();
		android.widget.ListView list = (android.widget.ListView) records.findViewById(R.id.click_record_listview);
		assertTrue(waitFor(() -> texts(records).contains("甲酒")));
		// a pull while the server can't be reached: the row stays, the pull ends, the person is told
		server.breakPath("/cup/toastlist/", 0, null);
		try {
			pull(list);
			assertTrue(waitFor(() -> "网络连接异常,请稍后再试!".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(texts(records).contains("甲酒") && texts(records).contains("下拉刷新"));
		} finally {
			// Healed in finally so the later pulls and the following tests reach the server even
			// if the asserts above fail.
			server.heal("/cup/toastlist/");
		}
		// a pull brings in a new clink: its row shows as soon as the reply is in, before the header winds down
		server.addClink(uid, server.registerUser("13850002503", "pw13850002503", "乙酒", "2"));
		// The second pull runs after the heal, so its reply brings in the new clink.
		pull(list);
		assertTrue(waitFor(() -> texts(records).contains("乙酒")));
		// The refreshing label is still shown at the moment the new row appears, which is what
		// shows the rows are redrawn before the header winds down.
		assertTrue(texts(records).contains("正在刷新..."));
		assertTrue(waitFor(() -> texts(records).contains("下拉刷新")));
		// both rows deleted, a pull finds none and ends
		for (int i = 0; i < 2; i++) {
			// The order of the two rows is not fixed, so the name is read from the row about to be
			// deleted.
			String name = texts(list.getChildAt(1)).contains("甲酒") ? "甲酒" : "乙酒";
			list.getChildAt(1).findViewById(R.id.del_btn).performClick();
			dialogView(R.id.confirm_btn).performClick();
			// Clinks expected to remain after this deletion: 1 after the first pass, 0 after the
			// second.
			int left = 1 - i;
			// gone on the server and from the list the next tap reads
			assertTrue(waitFor(() -> server.clinks(uid, a) + server.clinks(uid, server.uid("13850002503")) == left
					&& !texts(records).contains(name)));
		}
		// With no rows left, the pull must still return the header to its resting label.
		pull(list);
		assertTrue(waitFor(() -> texts(records).contains("下拉刷新")));
		// logged in elsewhere since: the pull asks to sign in again
		server.login("13850002501");
		pull(list);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogView(R.id.login_toast_btn) != null));
	}

	/** Pulls the list down past its header, as a finger does, and lets go. */
	private static void pull(android.widget.ListView list) {
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; the finger
		// goes down at y 10.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
		// 16 moves in steps of 20, from y 30 to 330, so the drag covers 320 px from the down
		// point; the event time follows y.
		for (int y = 30; y <= 330; y += 20) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 400, android.view.MotionEvent.ACTION_UP, 50, 330, 0));
		// Gives the release 100 ms to be handled before the caller starts polling.
		idle(100);
	}

	@Test
	public void unbindPowersTheCupOffAndFreesItOnTheServer() throws Exception {
		onCupTab("13850000006", "杯六");
		bindCup(6);
		main.findViewById(R.id.layout_my_cup_binded_container).performClick();
		dialogView(R.id.confirm_btn).performClick();
		// The power-off packet is the last write once the unbind is confirmed.
		assertArrayEquals(new byte[] {(byte) 0xEF, 0x01, 0x03, 0x08, 0x0B}, shadowOf(gatt).getLatestWrittenBytes());
		// the cup turns off at once and the link drops before the app lets it go
		shadowOf(gatt).notifyDisconnection("00:13:85:00:00:06");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		// The GATT link is closed only after the disconnection reported above has been handled.
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(waitFor(() -> server.cupOwner("XCUP-1385-06") == null));
		// Once the cup is freed on the server, the row's mark shows again and the label goes back
		// to the unbound text.
		assertTrue(waitFor(() -> main.findViewById(R.id.cup_bind_mark_iv).getVisibility() == android.view.View.VISIBLE));
		assertEquals("绑定酒杯", text(R.id.cup_bind_tv));
		assertEquals("解绑酒杯成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(!XCupApplication.isBinded());
		// a tap now scans again
		main.findViewById(R.id.layout_my_cup_binded_container).performClick();
		// With no cup bound, the same row starts the QR capture screen instead of asking to
		// unbind.
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyAFreeRegisteredCupIsBoundAndTheMoodNeedsABoundCup() throws Exception {
		server.bindCup(server.registerUser("13850000017", "pw13850000017", "杯主", "2"), cup(7));
		onCupTab("13850000007", "杯七");
		// A link without the expected host is refused at once, so a 300 ms idle is enough before
		// reading the toast.
		scan(main, "http://example.com/?sn=XCUP-1385-07");
		idle(300);
		assertEquals("这不是一个有效的酒杯!", ShadowToast.getTextOfLatestToast());
		// A known host but an unregistered serial goes to the server, whose error code appears in
		// brackets in the toast.
		scan(main, "http://down.cupmaker.example/xcup?sn=XCUP-9999-99");
		assertTrue(waitFor(() -> "无效的杯子二维码[4000801]".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("绑定酒杯", text(R.id.cup_bind_tv));
		// The mood buttons refuse to act while no cup is bound and show a tips dialog instead.
		main.findViewById(R.id.my_mood_sad_rb).performClick();
		assertEquals("请先绑定酒杯", dialogView(R.id.tips_tv).getText().toString());
		// someone else's cup: the server refuses, and the refusal is all the person is told
		cupInReach("00:13:85:00:00:07");
		scan(main, "http://down.cupmaker.example/xcup?sn=XCUP-1385-07");
		assertTrue(waitFor(() -> ShadowToast.showedToast("该杯子已被他人绑定[4000802]")));
		// 1.5 s later the refusal is still the latest toast, so no later message replaced it; the
		// owner on the server is unchanged.
		idle(1500);
		assertEquals("该杯子已被他人绑定[4000802]", ShadowToast.getTextOfLatestToast());
		assertEquals("绑定酒杯", text(R.id.cup_bind_tv));
		assertEquals(server.uid("13850000017"), server.cupOwner("XCUP-1385-07"));
	}

	@Test
	public void cupNotificationsThatAreNotAWholeClinkAreNotSentAndLowBatteryWarns() throws Exception {
		String uid = onCupTab("13850000008", "杯八");
		String other = server.registerUser("13850000018", "pw13850000018", "对杯", "2");
		server.bindCup(other, cup(9));
		bindCup(8);
		// a clink packet one id byte short is acknowledged but carries no pair of cups
		cupNotifies(0xEF, 0x01, 0x0A, 0x03, 0x13, 0x85, 0x00, 0x08, 0x13, 0x85, 0x00, 0x45);
		assertArrayEquals(ACK, shadowOf(gatt).getLatestWrittenBytes());
		idle(1000);
		// A second was allowed for any relay before checking that no clink was recorded.
		assertEquals(0, server.clinks(uid, other));
		// This short notification puts the screen back in its unbound state and shows a dialog
		// with a confirm button.
		cupNotifies(0xEF, 0x01, 0x03, 0x04, 0x07);
		idle(300);
		assertEquals("绑定酒杯", text(R.id.cup_bind_tv));
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.cup_bind_mark_iv).getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.toast_confirm_btn) != null);
		// the row reads 绑定酒杯 again, and a tap scans again
		dialogView(R.id.toast_confirm_btn).performClick();
		main.findViewById(R.id.layout_my_cup_binded_container).performClick();
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherCupBoundAfterALowBatteryTakesOverAndTheFirstCupIsLetGo() throws Exception {
		String uid = onCupTab("13850000021", "杯廿一");
		bindCup(5);
		// Kept because the gatt field points to the new cup's link after the second bind.
		android.bluetooth.BluetoothGatt first = gatt;
		cupNotifies(0xEF, 0x01, 0x03, 0x04, 0x07);
		idle(300);
		dialogView(R.id.toast_confirm_btn).performClick();
		server.addCup("XCUP-1385-21", "00:13:85:00:00:21", "13850021", "1");
		// A new cup is registered and bound by scan right after the low-battery dialog is
		// dismissed.
		bindByScan(main, "XCUP-1385-21", "00:13:85:00:00:21");
		// the first cup is powered off and its link dropped and released; that drop unbinds nothing
		assertArrayEquals(new byte[] {(byte) 0xEF, 0x01, 0x03, 0x08, 0x0B}, shadowOf(first).getLatestWrittenBytes());
		assertTrue(gatt != first && !shadowOf(first).isConnected() && shadowOf(first).isClosed());
		// The drop of the first link must not go through the unbind path, so its success toast
		// never appears.
		assertTrue(!ShadowToast.showedToast("解绑酒杯成功!"));
		assertEquals(uid, server.cupOwner("XCUP-1385-21"));
		// The first cup, XCUP-1385-05, has no owner on the server afterwards.
		assertEquals(null, server.cupOwner("XCUP-1385-05"));
		main.findViewById(R.id.my_mood_smile_rb).performClick();
		// The mood packet goes to the new link, the one gatt now refers to.
		assertArrayEquals(new byte[] {(byte) 0xEF, 0x01, 0x09, 0x01, 0x02, 0x01, 0x01, (byte) 0xFF, 0x00, 0x00, 0x0D},
				shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void aFailedUnbindLookupOrBindRequestClosesItsLoadingDialog() throws Exception {
		onCupTab("13850000022", "杯廿二");
		// cup(0) registers XCUP-1385-00, the serial the two scans below use.
		bindCup(0);
		try {
			// Each break is healed before the next one, so only one request fails at a time; the
			// finally block heals all three again in case an assertion ends the test early.
			server.breakPath("/cup/unbind/", 0, null);
			main.findViewById(R.id.layout_my_cup_binded_container).performClick();
			dialogView(R.id.confirm_btn).performClick();
			idle(600);
			// The loading dialog must close even though the unbind request failed, and no success
			// toast is shown.
			assertTrue(waitFor(() -> closed("解绑中,请稍候...")));
			assertTrue(!ShadowToast.showedToast("解绑酒杯成功!"));
			server.heal("/cup/unbind/");

			server.breakPath("/cup/info/", 0, null);
			scan(main, "http://down.cupmaker.example/xcup?sn=XCUP-1385-00");
			assertTrue(waitFor(() -> closed("绑定中,请稍候...")));
			server.heal("/cup/info/");

			// Unlike the two breaks above, this one gives a status of 500 with a body, and the app
			// shows its bind-failed toast.
			server.breakPath("/cup/bind/", 500, "oops");
			scan(main, "http://down.cupmaker.example/xcup?sn=XCUP-1385-00");
			assertTrue(waitFor(() -> "绑定酒杯失败,请检查网络设置!".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(closed("绑定中,请稍候..."));
			assertEquals("绑定酒杯", text(R.id.cup_bind_tv));
		} finally {
			server.heal("/cup/unbind/");
			server.heal("/cup/info/");
			server.heal("/cup/bind/");
		}
	}

	/** Whether the latest dialog is the loading dialog with this text, and it has closed. */
	private static boolean closed(String tip) {
		TextView tv = dialogView(R.id.tip_tv);
		// False when the latest dialog has no tip_tv, shows another text, or is still showing.
		return tv != null && tip.equals(tv.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void aSocketServiceDownAtTheStartIsToldAndAClinkMeanwhileBreaksNothing() throws Exception {
		// A copy-on-write list because the handler can be called from any thread while the test
		// reads it.
		java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// as on a phone, where an exception no thread catches ends the app
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		server.socket().down();
		try {
			// Reset before login so the app starts this test with no cup bound.
			XCupApplication.setBinded(false);
			main = loggedIn("13850000023", "杯廿三");
			main.findViewById(R.id.id_indicator_toasting).performClick();
			assertTrue(waitFor(() -> ShadowToast.showedToast("网络环境不可用,请稍后再试!")));
			server.addCup("XCUP-1385-23", "00:13:85:00:00:23", "13850023", "1");
			bindByScan(main, "XCUP-1385-23", "00:13:85:00:00:23");
			// The clink arrives while the socket service is still down; 13 85 00 23 follows the id
			// 13850023 registered just above.
			cupNotifies(0xEF, 0x01, 0x0B, 0x03, 0x13, 0x85, 0x00, 0x23, 0x13, 0x85, 0x00, 0x04, 0x45);
			assertArrayEquals(ACK, shadowOf(gatt).getLatestWrittenBytes());
			idle(500);
			// The collected exceptions are the failure message, so any crash shows in the report.
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			server.socket().up();
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void aSocketLinkTheServerDropsIsMadeAndSignedInAgainOrTheLackOfNetworkIsTold() throws Exception {
		String uid = onCupTab("13850000025", "杯廿五");
		server.socket().down();
		try {
			// Waited inside try so the socket is brought back up even if the wait fails.
			assertTrue(waitFor(() -> !server.socket().connected(uid)));
		} finally {
			server.socket().up();
		}
		// Once the server is back, the app reconnects and signs the same uid in again without any
		// action by the person.
		assertTrue(waitFor(() -> server.socket().connected(uid)));
		// the phone is offline when the link drops again
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, the next drop is reported as the phone being offline instead of
		// a reconnect.
		shadowOf(network).setActiveNetworkInfo(null);
		server.socket().down();
		try {
			assertTrue(waitFor(() -> ShadowToast.showedToast("网络连接不可用,请稍后再试!")));
		} finally {
			server.socket().up();
			// The saved network info is put back so later tests see the phone online.
			shadowOf(network).setActiveNetworkInfo(online);
		}
	}

	@Test
	public void socketFrameLengthCountsTheUtf8BytesOfChineseText() throws Exception {
		onCupTab("13850000010", "杯十");
		// Each of the two Chinese characters takes three bytes in UTF-8, so the token is 8 bytes
		// long but only 4 characters.
		SPUtil.insertDataToLoacl(main, "token", "令牌tk");
		XCupApplication.mClientBinder.getService().authenticationCheck();
		assertTrue(waitFor(() -> server.socket().lastFrame() != null && server.socket().lastFrame().contains("令牌tk")));
		// A length counted in characters would fall 4 bytes short for this token, and the frame
		// would end before the closing brace.
		assertTrue(server.socket().lastFrame().endsWith("}"));
	}

	@Test
	public void exploreRecordsShowWhereIExploredAndWhoExploredMeInPinyinOrder() throws Exception {
		onCupTab("13850000011", "杯十一");
		main.findViewById(R.id.id_indicator_mine).performClick();
		main.findViewById(R.id.layout_explorer_record_container).performClick();
		// The list of who explored this person shows on opening.
		ExploreRecordActivity explore = next();
		assertTrue(texts(explore).contains("狗哥"));
		explore.findViewById(R.id.explorer_mine_record_rb).performClick();
		idle(300);
		android.widget.ListView list = (android.widget.ListView) explore.findViewById(R.id.explorer_mine_content_listview);
		// Items are clicked by position, and each toast shows that row's name, so the two toasts
		// prove the order.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("阿里郎", ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The Latin-lettered name sorts after the one whose pinyin starts with A.
		assertEquals("Bobo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cupDetailShowsTheCupsPicturesItsDrinkersAndTheClinkRanking() throws Exception {
		// Opened with a bare intent carrying no extras; everything shown comes from the server's
		// replies.
		XCuperDetailActivity detail = open(XCuperDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), XCuperDetailActivity.class));
		idle(300);
		android.support.v4.view.ViewPager pictures = (android.support.v4.view.ViewPager) detail.findViewById(R.id.xcup_detail_pic_viewpager);
		assertEquals(4, pictures.getAdapter().getCount());
		// Selecting page 2 must move the selected dot to index 2 and clear index 0.
		pictures.setCurrentItem(2);
		android.view.ViewGroup dots = (android.view.ViewGroup) ((android.view.ViewGroup) detail.findViewById(R.id.layout_bottom_xcup_detail_dots_container)).getChildAt(0);
		assertTrue(dots.getChildAt(2).isSelected() && !dots.getChildAt(0).isSelected());
		assertEquals(8, ((android.widget.GridView) detail.findViewById(R.id.xcup_detail_user_list_gridview)).getCount());
		assertEquals(9, ((android.support.v7.widget.RecyclerView) detail.findViewById(R.id.xcup_detail_click_record_recyclerView)).getAdapter().getItemCount());
	}
}
