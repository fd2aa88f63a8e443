package com.velsanix.ecup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The two party games over the socket: the app's person on its screens, the other players as raw socket clients. */
public class GameTest extends AppTest {

	/**
	 * Shared by the Player frames and the HTTP replies; serialises and parses maps only.
	 */
	private static final Gson GSON = new Gson();
	@Before
	public void cups() {
		// GAME-0001 to GAME-0004 get addresses ending 01 to 04 and ids 6A000001 to 6A000004; tests
		// refer to the host's cup by these ids.
		for (int i = 1; i <= 4; i++) {
			server.addCup("GAME-000" + i, "00:11:22:33:66:0" + i, "6A00000" + i, "1");
		}
	}

	// ---- the red envelope game ----

	@Test
	public void redEnvelopeGameShakeCatchGrabDrinkAndExit() throws Exception {
		RedEnvelopeGameActivity game = redGame("13860000001", "红包主", "GAME-0001").get();
		String me = server.uid("13860000001");
		// Both bottom buttons are shown with a background before the person picks a side.
		for (int id : new int[] {R.id.bottom_left_tv, R.id.bottom_right_tv}) {
			assertTrue(game.findViewById(id).isShown() && game.findViewById(id).getBackground() != null);
		}
		game.findViewById(R.id.bottom_left_tv).performClick();
		// The left button opens the sponsor fragment, making this phone the host.
		assertTrue(waitFor(() -> !fragment(game, R.id.tabSponsorFragment).isHidden()));
		try (Player b = new Player("13860000002", "小杯", "GAME-0002")) {
			// b joins by clinking the host's cup, GAME-0001, whose id is 6A000001.
			b.joinBy("/game/red/start/", "6A000001");
			assertTrue(waitFor(() -> texts(game).contains("小杯")));
			shake(game);
			// The shake becomes a hit message naming b as the player caught.
			assertEquals(b.uid, b.await("/game/red/hit/").get("hit"));
			// Lets 6.5 s of app time pass before the caught name is read.
			idle(6500);
			assertEquals("小杯", text(game, R.id.item_caughter_name_tv));
			assertTrue(game.findViewById(R.id.bottom_left_tv).getVisibility() != View.VISIBLE);

			server.setBeans(b.uid, 50);
			int before = server.beans(me);
			// b gets 50 beans, then sends a one-share packet of 12 beans; the serial from the
			// reply is what the punish message carries.
			String serial = (String) data(b.http("/red/send/", "type", "grp-rd", "bean", "12", "num", "1")).get("serial");
			b.send("/game/red/punish/", "punish", "red", "serial", serial);
			assertTrue(waitFor(() -> !fragment(game, R.id.tabGameWinnerEnvelopFragment).isHidden()));
			game.findViewById(R.id.game_envelop_rush_iv).performClick();
			assertTrue(waitFor(() -> texts(game).contains("小杯的红包")));
			assertEquals("12", text(game, R.id.red_envelop_count_tv));
			// Grabbing the packet adds its 12 beans to the host's count read before the send.
			assertEquals(before + 12, server.beans(me));
			b.await("/game/red/rush-over/");

			b.send("/game/red/run/");
			// Now the host is caught, so the right button is tagged "drink" and tapping it sends a
			// punish of "beer".
			assertEquals(me, b.await("/game/red/hit/").get("hit"));
			idle(6500);
			assertEquals("drink", game.findViewById(R.id.bottom_right_tv).getTag());
			game.findViewById(R.id.bottom_right_tv).performClick();
			assertEquals("beer", b.await("/game/red/punish/").get("punish"));
			View shakeAgain = fragment(game, R.id.tabGameCaughtFragment).getView().findViewById(R.id.red_envelop_game_shake_again_iv);
			assertTrue(waitFor(shakeAgain::isShown));

			game.findViewById(R.id.top_right_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.exit_btn).performClick();
			// Exiting through the dialog ends the game for b as well, and the server drops b from
			// the game's players.
			assertEquals("over", b.await("/game/red/exit/").get("status"));
			assertTrue(waitFor(game::isFinishing));
			assertTrue(server.socket().players(b.uid).isEmpty());
		}
	}

	@Test
	public void caughtJoinerSendsRedPacketOnlyWithinTheirBeans() throws Exception {
		RedEnvelopeGameActivity game = redGame("13860000021", "发包人", "GAME-0001").get();
		String me = server.uid("13860000021");
		// 20 beans, so the 30 tried below is more than the person has and the 8 fits.
		server.setBeans(me, 20);
		try (Player b = new Player("13860000022", "庄家", "GAME-0002")) {
			// Here b is the master, and the app's person joins through the right button and the
			// player fragment.
			b.send("/game/red/start/", "role", "master", "version", "1.1.3");
			b.await("/game/red/start/");
			game.findViewById(R.id.bottom_right_tv).performClick();
			assertTrue(waitFor(() -> !fragment(game, R.id.tabPlayerFragment).isHidden()));
			// b clinks its own cup with the host's cup to let the app's person in.
			b.send("/cup/toast/", "fs", b.cupId, "ts", "6A000001");
			assertTrue(waitFor(() -> texts(game).contains("庄家")));
			b.send("/game/red/run/");
			assertEquals(me, b.await("/game/red/hit/").get("hit"));
			idle(6500);
			assertEquals("redPackage", game.findViewById(R.id.bottom_left_tv).getTag());
			game.findViewById(R.id.bottom_left_tv).performClick();
			// The requesting intent is kept so the result can be handed back to the game screen
			// below.
			Intent asked = shadowOf(game).peekNextStartedActivityForResult().intent;
			RedEnvelopDispatcherActivity pack = next();
			assertTrue(waitFor(() -> texts(pack).contains("现有20个玩玩豆")));

			pack.findViewById(R.id.red_package_dispatch_tv).performClick();
			// Sending with an empty input is refused with a toast and nothing is charged.
			assertEquals("请输入玩玩豆个数", ShadowToast.getTextOfLatestToast());
			((TextView) pack.findViewById(R.id.my_bean_count_input_tv)).setText("30");
			pack.findViewById(R.id.red_package_dispatch_tv).performClick();
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
			ShadowDialog.getLatestDialog().findViewById(R.id.back_btn).performClick();
			// Backing out of the too-many-beans dialog leaves the count at 20.
			assertEquals(20, server.beans(me));

			((TextView) pack.findViewById(R.id.my_bean_count_input_tv)).setText("8");
			pack.findViewById(R.id.red_package_dispatch_tv).performClick();
			assertTrue(waitFor(pack::isFinishing));
			assertEquals(Activity.RESULT_OK, shadowOf(pack).getResultCode());
			// The dispatcher's result is handed to the game screen by hand, as the test runs the
			// two screens apart.
			shadowOf(game).receiveResult(asked, Activity.RESULT_OK, shadowOf(pack).getResultIntent());
			idle(200);
			assertFalse(fragment(game, R.id.tabEnvelopAgainFragment).isHidden());
			assertEquals("发包人", text(game, R.id.item_package_punish_nickname_tv));
			// 20 − 8 = 12 beans once the packet is sent.
			assertEquals(12, server.beans(me));

			String serial = (String) b.await("/game/red/punish/").get("serial");
			// b grabs the packet through its serial and receives the 8 beans the app's person put
			// in.
			assertEquals("8", data(b.http("/red/rush/", "serial", serial)).get("bean"));
			View shakeAgain = fragment(game, R.id.tabEnvelopAgainFragment).getView().findViewById(R.id.red_envelop_game_shake_again_iv);
			assertTrue(waitFor(() -> shakeAgain.getVisibility() == View.VISIBLE));
		}
		broadcastsStayedInTheApp();
	}

	@Test
	public void shakingAloneIsRefusedALeaverIsDroppedAndTheLastLeaverEndsTheGame() throws Exception {
		RedEnvelopeGameActivity game = redGame("13860000031", "桌主", "GAME-0001").get();
		game.findViewById(R.id.bottom_left_tv).performClick();
		assertTrue(waitFor(() -> !fragment(game, R.id.tabSponsorFragment).isHidden()));
		// With no other player, the shake only gives a waiting toast.
		shake(game);
		assertTrue(waitFor(() -> "等待其他玩家碰杯加入".equals(ShadowToast.getTextOfLatestToast())));
		try (Player b = new Player("13860000032", "阿甲", "GAME-0002"); Player c = new Player("13860000033", "阿乙", "GAME-0003")) {
			b.joinBy("/game/red/start/", "6A000001");
			c.joinBy("/game/red/start/", "6A000001");
			assertTrue(waitFor(() -> texts(game).contains("阿乙") && texts(game).contains("阿甲")));
			// With two players joined, the first leaver is only dropped from the table and the
			// game goes on.
			c.send("/game/red/exit/");
			assertTrue(waitFor(() -> !texts(game).contains("阿乙")));
			assertEquals("阿乙退出了游戏", ShadowToast.getTextOfLatestToast());
			assertFalse(game.isFinishing());
			b.send("/game/red/exit/");
			// The last leaver ends the game and finishes the screen.
			assertTrue(waitFor(game::isFinishing));
			assertEquals("阿甲退出了游戏,游戏结束", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aRedEnvelopeGameFeelsShakesAfterAPauseAndEndsQuietlySoonAfterACatch() throws Exception {
		ActivityController<RedEnvelopeGameActivity> screen = redGame("13860000041", "回桌主", "GAME-0001");
		RedEnvelopeGameActivity game = screen.get();
		game.findViewById(R.id.bottom_left_tv).performClick();
		assertTrue(waitFor(() -> !fragment(game, R.id.tabSponsorFragment).isHidden()));
		try (Player b = new Player("13860000042", "回桌客", "GAME-0002")) {
			b.joinBy("/game/red/start/", "6A000001");
			assertTrue(waitFor(() -> texts(game).contains("回桌客")));
			// the person looks away from the screen and back, then shakes
			screen.pause().resume();
			shake(game);
			assertEquals(b.uid, b.await("/game/red/hit/").get("hit"));
			// the other player leaves before the catch is shown: the game is over and its screen goes
			b.send("/game/red/exit/");
			assertTrue(waitFor(game::isFinishing));
		}
		screen.pause().stop().destroy();
		// Lets any delayed work left by the caught player run after the screen is destroyed.
		idle(6500);
	}

	// ---- the cookie wine game ----

	@Test
	public void cookieWineGameStartedWhileItsScreenIsAwayShowsOnReturn() throws Exception {
		ActivityController<CookieWineGameActivity> screen = fromCupTab("13860000051", "离桌主", "GAME-0003", R.id.layout_cookie_wine_game_content_container);
		CookieWineGameActivity game = screen.get();
		game.findViewById(R.id.sponsor_icon_iv).performClick();
		// The instance state is saved before stop, as the system does when a screen goes to the
		// background.
		screen.pause().saveInstanceState(new android.os.Bundle()).stop();
		idle(1000);
		screen.restart().resume();
		// The start button shows only once the screen has been resumed.
		assertTrue(waitFor(() -> game.findViewById(R.id.game_start_btn) != null));
		screen.pause().stop().destroy();
	}

	@Test
	public void cookieWineGameTapRankWinnerStartsAndTheMoodLightReturnsAfterIt() throws Exception {
		ActivityController<CookieWineGameActivity> screen = fromCupTab("13860000011", "快酒主", "GAME-0003", R.id.layout_cookie_wine_game_content_container);
		CookieWineGameActivity game = screen.get();
		game.findViewById(R.id.sponsor_icon_iv).performClick();
		assertTrue(waitFor(() -> game.findViewById(R.id.game_start_btn) != null));
		try (Player b = new Player("13860000012", "快手", "GAME-0004")) {
			b.joinBy("/game/hit/start/", "6A000003");
			assertTrue(waitFor(() -> texts(game).contains("快手")));
			broadcastsStayedInTheApp();
			assertEquals(View.VISIBLE, game.findViewById(R.id.game_start_btn).getVisibility());
			game.findViewById(R.id.game_start_btn).performClick();
			// The times value from the run message is sent back with b's score.
			String times = (String) b.await("/game/hit/run/").get("times");
			assertTrue(waitFor(() -> game.findViewById(R.id.the_first_cup_tv) != null && game.findViewById(R.id.the_first_cup_tv).getTag() != null));

			// Tag name of each cup mapped to its points; the screen's tags decide the expected
			// score tap by tap.
			Map<String, Integer> points = new HashMap<>();
			String[] names = {"血", "洋酒", "毒药", "红酒", "水"};
			int[] values = {2, 5, 0, 3, 0};
			for (int i = 0; i < names.length; i++) {
				points.put(names[i], values[i]);
			}
			int expected = 0;
			// Taps each of the eight cups once, in CUPS order; after three taps of, say, 2, 0 and
			// 5 points the score must read 7.
			for (int tap = 0; tap < 8; tap++) {
				View cup = game.findViewById(CUPS[tap]);
				expected += points.get(cup.getTag());
				cup.performClick();
				// View animations advance only when drawn, so the screen is drawn for 400 ms
				// before each score is read.
				frames(game, 400);
				assertEquals(String.valueOf(expected), text(game, R.id.cookie_wine_game_my_score_tv));
			}
			b.send("/game/hit/score/", "score", "0", "times", times);
			// Waits up to 70 s of wall time for the result list, idling half a second each round.
			long end = System.currentTimeMillis() + 70000;
			while (game.findViewById(R.id.cookie_wine_result_rank_score_listview) == null && System.currentTimeMillis() < end) {
				idle(500);
			}
			List<String> shown = texts(game);
			// b scored 0, so the host's name must come first in the ranking.
			assertTrue(shown.toString(), shown.indexOf("快酒主") < shown.indexOf("快手"));
			assertTrue(shown.contains("第一名") && shown.contains(expected + "分"));
			broadcastsStayedInTheApp();
			// the round's winner starts the next one
			ImageView start = (ImageView) game.findViewById(R.id.bottom_center_tip_iv);
			assertTrue(start.isShown() && start.getDrawable() != null);
			// The round's winner gets the start image, and tapping it sends a new run to b.
			start.performClick();
			b.await("/game/hit/run/");

			b.send("/game/hit/exit/");
			assertTrue(waitFor(game::isFinishing));
			// The exit toast's text is only checked to contain the message.
			assertTrue(ShadowToast.getTextOfLatestToast().contains("快手退出了游戏,游戏结束"));
		}
		screen.pause().stop().destroy();
		// a clink after the game: the cup shows the mood colour again three seconds later (light command, mode 2)
		cupNotifies(0xEF, 0x01, 0x0B, 0x03, 0x6A, 0x00, 0x00, 0x03, 0x6A, 0x00, 0x00, 0x04, 0x45);
		idle(3200);
		assertEquals(0x02, shadowOf(gatt).getLatestWrittenBytes()[4]);
		// the countdown of the round left behind runs out without its screen
		idle(60000);
	}

	/**
	 * The eight cup views in the order the score loop taps them.
	 */
	private static final int[] CUPS = {R.id.the_first_cup_tv, R.id.the_second_cup_tv, R.id.the_thrid_cup_tv, R.id.the_fourth_cup_tv,
			R.id.the_fiveth_cup_tv, R.id.the_sixth_cup_tv, R.id.the_seventh_cup_tv, R.id.the_eighth_cup_tv};

	// ---- helpers ----

	/** The person on the cup tab binds this cup by its QR code, then taps the game's row under 欢乐杯游戏; the game screen opens as the system would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> ActivityController<T> fromCupTab(String phone, String nick, String cup, int row) throws Exception {
		XCupMainActivity main = cupTab(phone, nick);
		// The address is rebuilt from the last character of the cup's name, as in cups();
		// GAME-0003 gives 00:11:22:33:66:03.
		bindByScan(main, cup, "00:11:22:33:66:0" + cup.charAt(cup.length() - 1));
		assertTrue(main.findViewById(row).isShown());
		main.findViewById(row).performClick();
		// The row's click only asks for the screen; its intent is taken from the application and
		// built here with setup(), which runs the screen through to resumed.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The cast is unchecked: T must match the screen that row starts, or the caller's use of
		// get() fails.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	private ActivityController<RedEnvelopeGameActivity> redGame(String phone, String nick, String cup) throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added only if none exists, so getDefaultSensor in shake finds one.
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		return this.<RedEnvelopeGameActivity>fromCupTab(phone, nick, cup, R.id.layout_my_happy_cup_game_content_container);
	}

	private static void shake(Activity game) {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends one reading of 20 on the x axis with gravity on z to every listener of the sensor.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {20f, 0f, 9.8f}).build());
	}

	private static android.support.v4.app.Fragment fragment(FragmentActivity activity, int id) {
		return activity.getSupportFragmentManager().findFragmentById(id);
	}

	/** Draws the screen frame by frame for a while, as the display does; view animations move only when drawn. */
	private static void frames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		// Sizes are kept at least 1 because createBitmap rejects a width or height of 0, which the
		// decor view has before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			// Each pass draws into a fresh Canvas on the same bitmap, then lets 50 ms go by, so a
			// 400 ms call draws about eight frames.
			root.draw(new Canvas(bitmap));
			idle(50);
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> data(Map<String, Object> reply) {
		// The server's replies carry their payload under "data"; the cast assumes it parses as a
		// JSON object.
		return (Map<String, Object>) reply.get("data");
	}

	/** Another player at the table: a phone of its own that speaks the app's frames to the game socket. */
	private static class Player implements AutoCloseable {
		/**
		 * uid and token come from the server at construction; cupId is the id of the bound cup,
		 * such as 6A000002 for GAME-0002.
		 */
		final String uid, token, cupId;
		final Socket socket;
		/**
		 * Filled by the reader thread and drained by await, in the order the frames arrive.
		 */
		final BlockingQueue<Map<String, Object>> in = new LinkedBlockingQueue<>();

		Player(String phone, String nick, String cup) throws Exception {
			// Registered only on first use, so a test may make a Player for a phone that already
			// exists.
			if (server.uid(phone) == null) {
				server.registerUser(phone, "pw" + phone, nick, "2");
			}
			uid = server.uid(phone);
			// Logging in gives the token that send puts in every message and http puts in every
			// form.
			token = server.login(phone);
			server.bindCup(uid, cup);
			cupId = "6A00000" + cup.charAt(cup.length() - 1);
			socket = new Socket("127.0.0.1", 2020);
			// The reader starts before the auth frame is sent, and is a daemon so a socket left
			// open cannot keep the JVM running.
			Thread reader = new Thread(this::read);
			reader.setDaemon(true);
			reader.start();
			send("auth", "version", "1.1.5", "platform", "2");
			// The constructor returns only after the server has answered the auth, so a new Player
			// is signed in.
			await("auth");
		}

		/** Asks to join the game, then clinks its cup with the cup of a player in it. */
		void joinBy(String start, String otherCup) throws Exception {
			send(start, "role", "join", "version", "1.1.3");
			// The start reply comes first; only after the clink does the join push come, named by
			// the start path with start replaced by join, e.g. /game/red/join/.
			await(start);
			send("/cup/toast/", "fs", cupId, "ts", otherCup);
			await(start.replace("start", "join"));
		}

		void send(String method, String... kv) throws IOException {
			Map<String, Object> data = new HashMap<>();
			data.put("token", token);
			// kv is read in pairs, key then value; an odd count would fail on the last key.
			for (int i = 0; i < kv.length; i += 2) {
				data.put(kv[i], kv[i + 1]);
			}
			Map<String, Object> msg = new HashMap<>();
			msg.put("method", method);
			// Every frame carries the same seq, so await matches replies by method, not by seq.
			msg.put("seq", "1");
			msg.put("data", data);
			byte[] json = GSON.toJson(msg).getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(0xAA);
			// The length counts the whole frame: 1 start byte, 4 length bytes, the JSON and 1
			// trailing byte; 100 JSON bytes give 106.
			int len = json.length + 6;
			// Written low byte first: a length of 262 goes out as 06 01 00 00.
			for (int i = 0; i < 4; i++) {
				frame.write(len >> (8 * i) & 0xff);
			}
			frame.write(json);
			// 0x0A closes the frame and is the byte the reader skips after each JSON.
			frame.write(0x0A);
			OutputStream out = socket.getOutputStream();
			out.write(frame.toByteArray());
			out.flush();
		}

		private void read() {
			try (DataInputStream stream = new DataInputStream(socket.getInputStream())) {
				int b;
				// Bytes before a 0xAA are skipped, so the reader finds the next frame start.
				while ((b = stream.read()) != -1) {
					if (b != 0xAA) {
						continue;
					}
					byte[] head = new byte[4];
					stream.readFully(head);
					// Rebuilds the little-endian length that send writes, then subtracts the 6
					// framing bytes to get the JSON size.
					int len = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
					byte[] json = new byte[len - 6];
					stream.readFully(json);
					// Drops the trailing byte without checking it.
					stream.read();
					in.add(GSON.fromJson(new String(json, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType()));
				}
			} catch (IOException ignored) {
			}
		}

		/** The next message of this kind: a reply (method) or a push (data.method); what came before it is dropped. */
		Map<String, Object> await(String method) throws InterruptedException {
			// Gives up after 10 s of wall time and fails with the method name and the player's
			// uid.
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				// An idle between polls lets app time pass while the player waits for the app's
				// side.
				idle(20);
				Map<String, Object> msg = in.poll(50, TimeUnit.MILLISECONDS);
				if (msg == null) {
					continue;
				}
				if (method.equals(msg.get("method"))) {
					return msg;
				}
				// A push has no matching top-level method, so its data map is checked and returned
				// instead.
				if (method.equals(data(msg).get("method"))) {
					return data(msg);
				}
			}
			throw new AssertionError("no " + method + " came to " + uid);
		}

		/** An HTTP form post of this player to the server. */
		Map<String, Object> http(String path, String... kv) throws IOException {
			// Only the values are URL-encoded; the token and keys are added as they are.
			StringBuilder body = new StringBuilder("token=" + token);
			for (int i = 0; i < kv.length; i += 2) {
				body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			// Posted to the server's HTTP port, 2010, apart from the socket's 2020.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:2010" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			// The reply is read whole and parsed as a JSON object map; a non-2xx status throws
			// from getInputStream.
			try (InputStream res = c.getInputStream()) {
				return GSON.fromJson(new String(res.readAllBytes(), StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
			}
		}

		@Override
		public void close() throws IOException {
			// Closing the socket also ends the reader thread's loop.
			socket.close();
		}
	}
}
