/*
 * Robolectric tests that drive the app's people screens against the stub server held by AppTest:
 * the nearby grid on the home tab, a person's page, the two visit lists, the block list and the
 * bar grid. Tests create people on the server by phone through person(), log one in through the
 * app with me() or loggedIn(), then click, drag and wait on views and check grids, toasts,
 * dialogs, started intents and server counts. Failures are staged with breakPath or slowPath and
 * undone with heal in a finally block, because the server is shared by later tests. Positions
 * given to logged-in and filter people are collected in placed and removed after each test.
 */
package com.velsanix.ecup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsanix.ecup.bean.XCupUserVo;
import com.velsanix.ecup.fragment.TabHomeFragment;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.wxapi.WXEntryActivity;
import com.xcup.app.imageviewer.activity.ImageViewerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Finding people nearby and in the bar, and their pages. Phones 1383000xxxx; positions around 87.6E 43.8N, bar "9". */
public class PeopleTest extends AppTest {

	/**
	 * The logged-in person's stored position. Neighbours stand on the same latitude, so their
	 * distance comes from longitude alone: 0.001° east at 43.8°N is about 111.3 km × cos 43.8° ×
	 * 0.001 ≈ 80 m, the "80m" the home grid is expected to show.
	 */
	private static final String LNG = "87.6", LAT = "43.8";

	/**
	 * Static, so every test method of the class shares it: the uids whose map position a test set
	 * or caused. leaveTheMap empties it after each test, so no uid carries over into the next
	 * test.
	 */
	private static final java.util.List<String> placed = new java.util.ArrayList<>();

	/** The people I logged in as leave the map, so that they don't stand nearest in other tests. */
	@After
	public void leaveTheMap() {
		// Null for both coordinates is how this class takes a person off the map. People placed by
		// neighbours() are not added to the list and keep their positions between tests.
		for (String uid : placed) {
			server.setPosition(uid, null, null);
		}
		placed.clear();
	}

	/** A person on the server with a complete profile, registered once per JVM. */
	private static String person(String phone, String nick, String sex) {
		// Looking the phone up first means repeated calls with one phone return the same uid
		// instead of registering again. The password is always "pw" followed by the phone.
		String uid = server.uid(phone);
		return uid != null ? uid : server.registerUser(phone, "pw" + phone, nick, sex);
	}

	/** 小美 (f, 80 m away) and 阿强 (m, 1.6 km away). */
	private static String[] neighbours() {
		String near = person("13830000011", "小美", "f"), far = person("13830000012", "阿强", "m");
		// Both stand on LAT. 87.601 is 0.001° east of LNG, about 80 m. 87.62 is 0.02° east,
		// expected later as "1.605km".
		server.setPosition(near, "87.601", LAT);
		server.setPosition(far, "87.62", LAT);
		return new String[] {near, far};
	}

	/** The person logged in through the app, with a position stored by an earlier fix. */
	private static XCupMainActivity me(String phone, String nick) throws Exception {
		// Added before logging in, so the @After also clears whatever position the app sends the
		// server for this person.
		placed.add(person(phone, nick, "m"));
		Context app = RuntimeEnvironment.getApplication();
		// Written under the keys the app keeps its position in, before loggedIn starts the main
		// screen, so the home tab has a position without any location fix.
		SPUtil.insertDataToLoacl(app, "fliter_lngparam", LNG);
		SPUtil.insertDataToLoacl(app, "fliter_latparam", LAT);
		return loggedIn(phone, nick);
	}

	/**
	 * Finds the home tab's view among the main screen's fragments. It fails with a named
	 * AssertionError rather than a NullPointerException further on.
	 */
	private static View home(XCupMainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabHomeFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no home tab");
	}

	/**
	 * Returns the grid once its adapter exists and holds at least atLeast rows. Because waitFor's
	 * result is asserted, a grid that never fills fails here. The lambda re-reads the adapter on
	 * every check because it may still be null when the screen opens.
	 */
	private static GridView grid(View root, int id, int atLeast) {
		GridView grid = (GridView) root.findViewById(id);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= atLeast));
		idle(300);
		return grid;
	}

	private static String idAt(GridView grid, int i) {
		// Only for grids whose adapter holds StarVo items, such as the home grid. The bar grid
		// holds CupUserVo.UserVo and is read directly in its test.
		return ((XCupUserVo.StarVo) grid.getAdapter().getItem(i)).getId();
	}

	private static void tap(AbsListView list, int position) {
		// Lets pending layout run first, so the rows exist as child views.
		idle(200);
		// Child views are indexed from the first visible row: adapter position 3 with first
		// visible 2 is child 1. The id passed is the position itself.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** A finger drag on the view, from one height to another. */
	private static void drag(View v, float fromY, float toY) {
		// Every event of the gesture shares t as its down time.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves in equal steps, 20 ms apart. From 10 to 3000 they land at 608, 1206,
			// 1804, 2402 and 3000, and x stays at 100 throughout.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		// The UP at t + 200 ends the gesture at the target height. Releasing there is what lets go
		// of a pull.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Pull the home list down and let go, then wait out the refresh delay. */
	private static void pullDown(View root) {
		// A 2990 px drag downward from near the top of refresh_root.
		drag(root.findViewById(R.id.refresh_root), 10, 3000);
		idle(1500);
	}

	/**
	 * Returns the newest dialog after a short idle. It may be an older one that is already
	 * dismissed, so callers check isShowing or look for a view only the wanted dialog has.
	 */
	private static Dialog dialog() {
		idle(200);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fails unless the latest toast becomes the expected text.
	 */
	private static void assertToast(String expected) {
		// The result of waitFor is not used. The assertEquals that follows reports the actual
		// latest toast text when the wait runs out.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** The screen a tap asked for, opened as the system would. */
	private static <T extends Activity> T opened(Class<T> type) throws Exception {
		// peek leaves the intent queued, so next() can still open the screen it names. A null
		// intent means the tap started nothing.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return next();
	}

	/** The page of a person, opened as the home list does. */
	private static XCupUserDetailActivity page(Context from, String uid) {
		Intent intent = new Intent(from, XCupUserDetailActivity.class);
		// The stored login token travels with the uid. A test that opens a page by hand later uses
		// the same two extras.
		intent.putExtra("tokenParam", SPUtil.getDataFromLoacl(from, "token"));
		intent.putExtra("uidParam", uid);
		XCupUserDetailActivity page = open(XCupUserDetailActivity.class, intent);
		// A non-empty name field shows that the profile arrived. The wait's result is not
		// asserted, and idle(500) gives the rest of the page time to load.
		waitFor(() -> ((TextView) page.findViewById(R.id.user_detail_name_tv)).length() > 0);
		idle(500);
		return page;
	}

	/** The screen the caller opened for a result: the steps fill it in and confirm; its result goes back. */
	private static void forResult(Activity caller, java.util.function.Consumer<Activity> steps) {
		// Takes the caller's next for-result start. A click that opened no screen for a result
		// fails at the null check.
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull(asked);
		Activity screen;
		try {
			// The started class is resolved by name from the intent, so one helper serves both the
			// home filter and the bar filter. setup() takes it through create, start and resume
			// before the steps run.
			screen = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		steps.accept(screen);
		// A screen whose steps never set RESULT_OK fails this check before anything is sent back.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// by the request code asked with: the region screens' own intent to the filter screen would mislead receiveResult
		shadowOf(caller).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// Gives the caller time to act on the result before the test reads its views.
		idle(800);
	}

	// ---- the home tab ----

	@Test
	public void homeUploadsPositionAndListsPeopleNearestFirst() throws Exception {
		String[] n = neighbours();
		GridView grid = grid(home(me("13830000001", "杯主")), R.id.mainGridView, 2);
		java.util.List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(idAt(grid, i));
		}
		// The far neighbour must be listed, and the near one must come before it. The id list is
		// the failure message, so a wrong order shows.
		assertTrue(ids.toString(), ids.contains(n[1]) && ids.indexOf(n[0]) < ids.indexOf(n[1]));
		// Distances are checked as the grid's visible texts.
		assertTrue(texts(grid).toString(), texts(grid).contains("80m"));
		assertTrue(texts(grid).contains("1.605km"));
	}

	@Test
	public void homeFilterNarrowsTheListToWomenThenByMoodAndRegionMostActiveFirst() throws Exception {
		neighbours();
		// in 宁波: 宁宁 happy, 小芳 calm, 波波 happy and seen last; in 杭州: 阿杭 happy
		String ning = person("13830000031", "宁宁", "f"), fang = person("13830000032", "小芳", "f");
		String hang = person("13830000033", "阿杭", "f"), bo = person("13830000034", "波波", "m");
		// Each row is a uid, a mood and an area code, in the order setMoodAndArea takes them.
		String[][] people = {{ning, "happy", "330203"}, {fang, "calm", "330205"}, {hang, "happy", "330106"}, {bo, "happy", "330205"}};
		for (int i = 0; i < people.length; i++) {
			server.setMoodAndArea(people[i][0], people[i][1], people[i][2]);
			// For i = 0 to 3 the longitudes are 87.602, 87.604, 87.606 and 87.608. All four are
			// farther than 小美 and nearer than 阿强, and 波波 is placed last.
			server.setPosition(people[i][0], "87.60" + (2 + 2 * i), LAT);
			// Their positions leave the map after this test, so they don't crowd the nearest lists
			// of other tests.
			placed.add(people[i][0]);
		}
		XCupMainActivity main = me("13830000002", "筛子");
		View root = home(main);
		GridView grid = grid(root, R.id.mainGridView, 2);
		// The header's right button opens the filter screen for a result, which forResult then
		// drives.
		root.findViewById(R.id.top_right_btn).performClick();
		forResult(main, filter -> {
			filter.findViewById(R.id.gender_female_filter_rb).performClick();
			filter.findViewById(R.id.top_right_btn).performClick();
		});
		// The list reloads after the result, and every row left must have sex "f".
		assertTrue(waitFor(() -> grid.getAdapter().getCount() > 0));
		idle(300);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertEquals("f", ((XCupUserVo.StarVo) grid.getAdapter().getItem(i)).getSex());
		}
		// The subtitle joins region and gender: no region chosen yet, only 女.
		assertEquals("全部地区/女", ((TextView) root.findViewById(R.id.sub_title_tv)).getText().toString());

		root.findViewById(R.id.top_right_btn).performClick();
		forResult(main, filter -> {
			// Gender goes back to all, so this time the list is narrowed only by mood, region and
			// activity order.
			filter.findViewById(R.id.gender_all_filter_rb).performClick();
			filter.findViewById(R.id.mood_value3_filter_rb).performClick();
			filter.findViewById(R.id.active_filter_rb).performClick();
			filter.findViewById(R.id.layout_filter_region_container).performClick();
			// The region reaches the filter screen as a new intent. The test hands it over here
			// instead of walking through the region screens, with region() building it from the
			// three names given.
			ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(filter, region("浙江省", "宁波市", "全部"));
			filter.findViewById(R.id.top_right_btn).performClick();
		});
		// Only the two happy people in 宁波 remain, 波波 first under most-active order and 宁宁 second.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() > 0 && bo.equals(idAt(grid, 0))));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(ning, idAt(grid, 1));
	}

	@Test
	public void homeLoadsTheNextPageWhenDraggedAtTheBottom() throws Exception {
		neighbours();
		// Ten more people, phones 13830000110 to 13830000119, alternating m and f. They stand at
		// longitudes 87.630 to 87.639, all beyond 阿强 at 87.62.
		for (int i = 0; i < 10; i++) {
			server.setPosition(person("138300001" + (10 + i), "路人" + i, i % 2 == 0 ? "m" : "f"), "87.63" + i, LAT);
		}
		View root = home(me("13830000003", "翻页"));
		GridView grid = grid(root, R.id.mainGridView, 10);
		// Exactly ten on the first page, although at least twelve stand on the map, so the rest
		// must come from a second request.
		assertEquals(10, grid.getAdapter().getCount());
		View loading = root.findViewById(R.id.layout_loading_container);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The loading footer sits at or below the grid's bottom edge.
		assertTrue(loading.getTop() >= grid.getBottom());
		ScrollView sv = (ScrollView) root.findViewById(R.id.my_scrollview);
		// Scrolling by the content's full height puts the view at its bottom, where the drag that
		// follows asks for more.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
		idle(300);
		// An upward drag of 180 px near the bottom edge.
		drag(sv, sv.getHeight() - 20, sv.getHeight() - 200);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() >= 12));
		java.util.Set<String> ids = new java.util.HashSet<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Set.add returns false for an id already seen, so a person repeated across the two
			// pages fails here.
			assertTrue(ids.add(idAt(grid, i)));
		}
	}

	@Test
	public void newcomerSeesStarsAndTappingOneAsksToLogIn() throws Exception {
		neighbours();
		// Nobody logs in first, so the app starts as a newcomer from the launcher intent.
		open(AppStart.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Lets the start screen hand over to the guide. The guide's skip text then leads to the
		// main screen.
		idle(1600);
		AppGuideActivity guide = next();
		guide.findViewById(R.id.bottom_tip_tv).performClick();
		XCupMainActivity main = next();
		GridView grid = grid(home(main), R.id.mainGridView, 2);
		tap(grid, 0);
		// A newcomer's tap on a star leads to WXEntryActivity instead of the person's page.
		opened(WXEntryActivity.class);
	}

	@Test
	public void newcomerWhoseStarListIsRefusedIsToldWhy() throws Exception {
		// The path still answers 200, but with an error code and message in the body. The app must
		// show that message as a toast.
		server.breakPath("/star/all/", 200, "{\"code\":\"4000504\",\"msg\":\"系统忙,请稍后再试\"}");
		try {
			open(AppStart.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			idle(1600);
			AppGuideActivity guide = next();
			guide.findViewById(R.id.bottom_tip_tv).performClick();
			XCupMainActivity main = next();
			assertToast("系统忙,请稍后再试");
			// The grid keeps an adapter with no rows.
			assertEquals(0, ((GridView) home(main).findViewById(R.id.mainGridView)).getAdapter().getCount());
		} finally {
			// Healed in finally, because the server is shared and a broken path would disturb
			// later tests that use it.
			server.heal("/star/all/");
		}
	}

	@Test
	public void meetTabStopsAskingWhereThePhoneIsWhenItsScreenCloses() throws Exception {
		services();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted up front, so the meet tab can ask LocationManager for
		// updates.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		org.robolectric.android.controller.ActivityController<MainActivity> screen =
				Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		screen.get().findViewById(R.id.id_indicator_meeting).performClick();
		idle(300);
		// closed before the first fix came in
		screen.pause().stop().destroy();
		// Zero listeners: closing the screen must remove the updates the tab asked for, even
		// though no fix was ever delivered.
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void meetTabsRegionPopupAsksForTheRegionsUntilTheyAreKept() throws Exception {
		services();
		java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Xcup/locationData");
		java.io.File data = new java.io.File(folder, "locateData.txt");
		// The file goes before its folder because File.delete cannot remove a folder that still
		// holds a file. Both calls simply return false when nothing is there.
		data.delete();
		folder.delete();
		org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		screen.get().findViewById(R.id.id_indicator_meeting).performClick();
		idle(300);
		View place = screen.get().findViewById(R.id.club_location_tv);
		// a fresh install, without the cache's folder, whose first request fails
		server.breakPath("/area/all/", 0, null);
		try {
			place.performClick();
			idle(500);
		} finally {
			server.heal("/area/all/");
		}
		// File.length is 0 both for an empty file and for a missing one, so this holds whichever
		// the failed request left behind.
		assertEquals(0, data.length());
		// opened again, the popup asks again
		place.performClick();
		// After heal, the second opening requests the regions again and writes them to the cache.
		assertTrue(waitFor(() -> data.length() > 0));
		screen.pause().stop().destroy();
	}

	@Test
	public void homeWithoutAPositionSaysSoAndAFixThenRefreshListsPeople() throws Exception {
		neighbours();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// Logged in through loggedIn, not me(), so no position is stored for this person.
		placed.add(person("13830000004", "无位", "m"));
		XCupMainActivity main = loggedIn("13830000004", "无位");
		// With no stored position, the app reports 位置信息错误 and lists nobody.
		assertToast("位置信息错误");
		View root = home(main);
		assertEquals(0, ((GridView) root.findViewById(R.id.mainGridView)).getAdapter().getCount());
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(87.6);
		fix.setLatitude(43.8);
		fix.setTime(System.currentTimeMillis());
		// The network provider is enabled before a fix is delivered through it.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		idle(300);
		// The fix is stored as the string "87.6", under the same key that me() writes.
		assertEquals("87.6", SPUtil.getDataFromLoacl(main, "fliter_lngparam"));
		// A pull reloads the list with the stored position, and the 80 m neighbour then appears.
		pullDown(root);
		GridView grid = grid(root, R.id.mainGridView, 2);
		assertTrue(texts(grid).contains("80m"));
	}

	@Test
	public void homeWithAnExpiredLoginOffersToLogInAgain() throws Exception {
		neighbours();
		XCupMainActivity main = me("13830000005", "过期");
		View root = home(main);
		grid(root, R.id.mainGridView, 2);
		// A fresh server login for the same phone, after which the app's stored token is expected
		// to be refused on the next request.
		server.login("13830000005");
		pullDown(root);
		// dialog() is called for each check because every call idles and fetches the newest
		// dialog. The wanted one is showing and has login_toast_btn.
		assertTrue(waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.login_toast_btn) != null));
		dialog().findViewById(R.id.login_toast_btn).performClick();
		opened(WXEntryActivity.class);
	}

	// ---- a person's page ----

	@Test
	public void tappingAPersonOpensTheirPageWithProfileAndPhotos() throws Exception {
		neighbours();
		String photoUid = person("13830000013", "小照", "f");
		// 0.0005° north of 43.8 is about 111.2 km × 0.0005 ≈ 55.6 m, the "56m" checked on the
		// page.
		server.setPosition(photoUid, "87.6", "43.8005");
		// One public photo (false) and one secret photo (true), so each of the page's two grids
		// shows one.
		server.addPhoto(photoUid, false);
		server.addPhoto(photoUid, true);
		XCupMainActivity main = me("13830000006", "看客");
		// At least three rows: the two neighbours and this person. The loop then finds this
		// person's index instead of assuming it.
		GridView grid = grid(home(main), R.id.mainGridView, 3);
		int at = 0;
		while (!photoUid.equals(idAt(grid, at))) {
			at++;
		}
		tap(grid, at);
		XCupUserDetailActivity page = opened(XCupUserDetailActivity.class);
		waitFor(() -> ((TextView) page.findViewById(R.id.user_detail_name_tv)).length() > 0);
		idle(500);
		java.util.List<String> seen = texts(page);
		// Profile values as the page shows them, with the phone masked in the middle. The list of
		// texts is the failure message.
		assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList("小照", "女", "36", "138*****013", "56m")));
		assertEquals(1, grid(page.getWindow().getDecorView(), R.id.user_detail_public_show_gridview, 1).getAdapter().getCount());
		assertEquals(1, grid(page.getWindow().getDecorView(), R.id.user_detail_private_show_gridview, 1).getAdapter().getCount());
		tap((GridView) page.findViewById(R.id.user_detail_public_show_gridview), 0);
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the photo's full URL, which must begin with the stub server's file base.
		assertTrue(viewer.getStringArrayListExtra("image_urls").get(0).startsWith(com.velsanix.ecup.stubserver.StubServer.FILE_BASE));
	}

	/** 小雪 (f) has one public and one secret photo. */
	private static String secretKeeper() {
		// The two photos are added only the first time in a JVM, so both secret-photo tests always
		// find one photo of each kind.
		String uid = server.uid("13830000014");
		if (uid == null) {
			uid = person("13830000014", "小雪", "f");
			server.addPhoto(uid, false);
			server.addPhoto(uid, true);
		}
		return uid;
	}

	@Test
	public void secretPhotosUnlockForBeans() throws Exception {
		String keeper = secretKeeper();
		XCupMainActivity main = me("13830000007", "买家");
		// 30 beans before buying. The price is the difference checked below: 30 − 20 = 10.
		server.setBeans(server.uid("13830000007"), 30);
		XCupUserDetailActivity page = page(main, keeper);
		GridView secret = grid(page.getWindow().getDecorView(), R.id.user_detail_private_show_gridview, 1);
		tap(secret, 0);
		dialog().findViewById(R.id.secret_buy_btn).performClick();
		// The done button appears in the dialog once the purchase has gone through.
		assertTrue(waitFor(() -> dialog().findViewById(R.id.secret_done_btn) != null));
		assertEquals(20, server.beans(server.uid("13830000007")));
		dialog().findViewById(R.id.secret_done_btn).performClick();
		// Tapping the same photo again now opens the viewer instead of the buy dialog.
		tap(secret, 0);
		assertEquals(ImageViewerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secretPhotosStayLockedWithTooFewBeans() throws Exception {
		String keeper = secretKeeper();
		XCupMainActivity main = me("13830000008", "穷鬼");
		// 5 beans, fewer than the 10 the other test sees spent.
		server.setBeans(server.uid("13830000008"), 5);
		XCupUserDetailActivity page = page(main, keeper);
		GridView secret = grid(page.getWindow().getDecorView(), R.id.user_detail_private_show_gridview, 1);
		tap(secret, 0);
		dialog().findViewById(R.id.secret_buy_btn).performClick();
		assertToast("玩玩豆余额不足");
		// A refused purchase leaves the balance untouched.
		assertEquals(5, server.beans(server.uid("13830000008")));
		tap(secret, 0);
		// Still locked: the tap shows the buy dialog again, and no viewer is started.
		assertNotNull(dialog().findViewById(R.id.secret_buy_btn));
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void pageOpenedByPhoneLoadsTheirPhotosAndBlocksThemAndChatWaitsForTheProfile() throws Exception {
		String other = person("13830000040", "号码", "f");
		// A photo is added only when none exists, so the count stays at one across repeated runs
		// in a JVM.
		if (server.photos(other, false) == 0) {
			server.addPhoto(other, false);
		}
		XCupMainActivity main = me("13830000041", "拨号");
		// the profile doesn't come: 聊天 does nothing yet
		server.breakPath("/user/info/", 0, null);
		try {
			Intent byUid = new Intent(main, XCupUserDetailActivity.class);
			byUid.putExtra("tokenParam", SPUtil.getDataFromLoacl(main, "token"));
			byUid.putExtra("uidParam", other);
			XCupUserDetailActivity waiting = open(XCupUserDetailActivity.class, byUid);
			idle(500);
			waiting.findViewById(R.id.chat_rb).performClick();
			idle(200);
			// Nothing was started: the chat button waits for a profile that never arrived.
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// Healed before the by-phone pages open, because they need the profile.
			server.heal("/user/info/");
		}
		// as a chat opens the page of someone not in the friend list: by phone number alone
		Intent byPhone = new Intent(main, XCupUserDetailActivity.class);
		// There is no uid, so the page must find the person from the phone alone.
		byPhone.putExtra("phone", "13830000040");
		byPhone.putExtra("fromChat", true);
		byPhone.putExtra("tokenParam", SPUtil.getDataFromLoacl(main, "token"));
		XCupUserDetailActivity page = open(XCupUserDetailActivity.class, byPhone);
		assertTrue(waitFor(() -> ((TextView) page.findViewById(R.id.user_detail_name_tv)).length() > 0));
		assertEquals(1, grid(page.getWindow().getDecorView(), R.id.user_detail_public_show_gridview, 1).getAdapter().getCount());
		// seen again: the chat list keeps them once
		XCupUserDetailActivity again = open(XCupUserDetailActivity.class, byPhone);
		assertTrue(waitFor(() -> ((TextView) again.findViewById(R.id.user_detail_name_tv)).length() > 0));
		int kept = 0;
		// After two openings, the person must be in the session's old-friend list exactly once.
		for (com.velsanix.ecup.bean.FriendListItemVo f : com.velsanix.ecup.common.SessionVo.getDefault().getOldFriend()) {
			kept += "13830000040".equals(f.getPhone()) ? 1 : 0;
		}
		assertEquals(1, kept);
		// Blocking from this page opens the block list, where this person's nick must appear.
		block(page);
		BlockListActivity list = opened(BlockListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.block_list_listview);
		assertTrue(waitFor(() -> texts(rows).contains("号码")));
	}

	// ---- visitors ----

	/** A form post to the stub server, as this token's phone sends it. */
	private static void post(String path, String... kv) throws Exception {
		// Keys are written as given and only values are URL-encoded, so ("token", "a b", "uid",
		// "7") gives token=a+b&uid=7. kv must hold key-value pairs, or kv[i + 1] runs past the
		// end.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// Goes straight to the stub server's API port on the loopback address, without the app.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + com.velsanix.ecup.stubserver.StubServer.API_PORT + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		// Reading the reply completes the exchange. HttpURLConnection throws here on an error
		// status, which fails the test.
		c.getInputStream().readAllBytes();
	}

	/** Whether the list shows its pull-down bar still refreshing. */
	private static boolean refreshing(View list) {
		// The text the list's pull-down header shows while a refresh is running.
		return texts(list).contains("正在刷新...");
	}

	/**
	 * Returns the list once the nick shows in it, and fails if it never does.
	 */
	private static ListView visits(RecentVisitorsActivity screen, int list, String nick) {
		ListView view = (ListView) screen.findViewById(list);
		assertTrue(waitFor(() -> texts(view).contains(nick)));
		return view;
	}

	@Test
	public void openingAPageShowsInBothVisitLists() throws Exception {
		String host = person("13830000015", "主人", "f");
		placed.add(host);
		XCupMainActivity visitor = me("13830000009", "访客");
		// Opening the host's page is what records the visit on the server.
		page(visitor, host);
		RecentVisitorsActivity mine = open(RecentVisitorsActivity.class, new Intent(visitor, RecentVisitorsActivity.class));
		idle(500);
		mine.findViewById(R.id.my_visit_rb).performClick();
		// The visitor's own list shows the host under pages visited.
		visits(mine, R.id.my_visit_listview, "主人");
		// Now logged in as the host in the same app, whose recent visitors must include 访客.
		XCupMainActivity hostMain = loggedIn("13830000015", "主人");
		RecentVisitorsActivity theirs = open(RecentVisitorsActivity.class, new Intent(hostMain, RecentVisitorsActivity.class));
		ListView list = visits(theirs, R.id.recent_visit_listview, "访客");
		tap(list, 1);
		Intent back = shadowOf(theirs).getNextStartedActivity();
		// The started intent must carry the visitor's uid as uidParam, the extra a person's page
		// is opened with.
		assertEquals(server.uid("13830000009"), back.getStringExtra("uidParam"));
	}

	@Test
	public void visitListsRefreshInPlaceAndAFailedRequestEndsItsDialogAndSpinner() throws Exception {
		String host = person("13830000043", "东家", "f"), host2 = person("13830000048", "西家", "f");
		person("13830000042", "来客", "m");
		person("13830000049", "又来", "m");
		XCupMainActivity main = me("13830000044", "访者");
		// The app's token for 访者, used to post that person's own visits.
		String token = SPUtil.getDataFromLoacl(main, "token");
		// server.login issues a token for 来客, who then posts a visit to 访者's page. Because it is
		// another phone, 访者's stored token still holds.
		post("/user/info/", "token", server.login("13830000042"), "uid", server.uid("13830000044"));
		post("/user/info/", "token", token, "uid", host);
		RecentVisitorsActivity screen = open(RecentVisitorsActivity.class, new Intent(main, RecentVisitorsActivity.class));
		ListView recent = visits(screen, R.id.recent_visit_listview, "来客");
		// a pull after a new visit: the rows change in place
		post("/user/info/", "token", server.login("13830000049"), "uid", server.uid("13830000044"));
		idle(300);
		// The same pull used on the home list, here made on the list itself.
		drag(recent, 10, 3000);
		idle(1700);
		assertTrue(texts(recent).containsAll(java.util.Arrays.asList("来客", "又来")));
		// The header stops saying it is refreshing once the rows have changed in place.
		assertFalse(refreshing(recent));
		screen.findViewById(R.id.my_visit_rb).performClick();
		ListView mine = visits(screen, R.id.my_visit_listview, "东家");
		post("/user/info/", "token", token, "uid", host2);
		idle(300);
		drag(mine, 10, 3000);
		idle(1700);
		assertTrue(texts(mine).containsAll(java.util.Arrays.asList("东家", "西家")));
		assertFalse(refreshing(mine));
		// the network drops: the pull ends, and the loading dialog of a tab switch closes
		server.breakPath("/user/visited/", 0, null);
		server.breakPath("/user/visitor/", 0, null);
		try {
			drag(mine, 10, 3000);
			// The failed pull must still end its spinner.
			assertTrue(waitFor(() -> !refreshing(mine)));
			// The dialog from before the tab switch is remembered, so the check below passes only
			// for a newer dialog that opened and then closed.
			Dialog before = ShadowDialog.getLatestDialog();
			screen.findViewById(R.id.recent_visit_rb).performClick();
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
		} finally {
			server.heal("/user/visited/");
			server.heal("/user/visitor/");
		}
	}

	@Test
	public void myVisitsPageOnAfterTheOtherTabAnswersLate() throws Exception {
		XCupMainActivity main = me("13830000052", "常访");
		String token = SPUtil.getDataFromLoacl(main, "token");
		// Eleven visits for i = 0 to 10, phones 13830000310 to 13830000320: one more than a page
		// of ten.
		for (int i = 0; i <= 10; i++) {
			post("/user/info/", "token", token, "uid", person("138300003" + (10 + i), "访" + i, "f"));
		}
		// /user/visitor/ answers 1500 ms late, so 最近来访's first request is still pending while 我的访问
		// loads.
		server.slowPath("/user/visitor/", 1500);
		try {
			RecentVisitorsActivity screen = open(RecentVisitorsActivity.class, new Intent(main, RecentVisitorsActivity.class));
			screen.findViewById(R.id.my_visit_rb).performClick();
			com.velsanix.ecup.view.XListView mine = (com.velsanix.ecup.view.XListView) screen.findViewById(R.id.my_visit_listview);
			// The XListView wraps its adapter with header and footer. The wrapped adapter counts
			// only the rows.
			android.widget.ListAdapter visited = ((android.widget.HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
			// The first page of 我的访问 shows ten of the eleven.
			assertTrue(waitFor(() -> visited.getCount() == 10));
			// 最近来访's first page, asked for first, comes in now
			idle(2000);
			((android.view.ViewGroup) mine.mFooterView).getChildAt(0).performClick();
			// The footer's first child asks for the next page, which must add the eleventh even
			// after the other tab's late answer.
			assertTrue(waitFor(() -> visited.getCount() == 11));
		} finally {
			server.heal("/user/visitor/");
		}
	}

	// ---- blocking ----

	@Test
	public void blockListRefreshesInPlaceAndAFailedRefreshEndsItsSpinnerWithAMessage() throws Exception {
		String pest = person("13830000045", "刺头", "m"), pest2 = person("13830000050", "二愣", "m");
		XCupMainActivity main = me("13830000046", "清单");
		// Blocking opens the block list, which opened() then takes.
		block(page(main, pest));
		BlockListActivity list = opened(BlockListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.block_list_listview);
		assertTrue(waitFor(() -> texts(rows).contains("刺头")));
		// a pull after another block: the rows change in place
		post("/user/blacklist/ban/", "token", SPUtil.getDataFromLoacl(main, "token"), "bid", pest2);
		idle(300);
		drag(rows, 10, 3000);
		idle(1700);
		assertTrue(texts(rows).containsAll(java.util.Arrays.asList("刺头", "二愣")));
		assertFalse(refreshing(rows));
		// The list path fails, so the next pull gets no answer.
		server.breakPath("/user/blacklist/list/", 0, null);
		try {
			drag(rows, 10, 3000);
			// The failed pull ends in this toast.
			assertToast("网络连接异常,请稍后再试!");
			assertTrue(waitFor(() -> !refreshing(rows)));
		} finally {
			server.heal("/user/blacklist/list/");
		}
	}


	/**
	 * The page's right button opens a dialog whose block-list option opens a confirm dialog.
	 * dialog() is called again at each step to fetch the newest one.
	 */
	private static void block(XCupUserDetailActivity page) {
		page.findViewById(R.id.top_right_btn).performClick();
		dialog().findViewById(R.id.layout_black_list_container).performClick();
		dialog().findViewById(R.id.confirm_btn).performClick();
		// Lets the block request, and the block list it starts, finish.
		idle(800);
	}

	@Test
	public void blockFromAPageThenUnblockInTheBlockList() throws Exception {
		String pest = person("13830000016", "阿黑", "m");
		XCupMainActivity main = me("13830000010", "拉黑者");
		block(page(main, pest));
		BlockListActivity list = opened(BlockListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.block_list_listview);
		assertTrue(waitFor(() -> texts(rows).contains("阿黑")));
		// findViewById returns the first matching view in the list, here the remove button of the
		// only blocked row.
		rows.findViewById(R.id.right_wipe_count_tv).performClick();
		assertToast("移除黑名单成功!");
		idle(300);
		assertFalse(texts(rows).contains("阿黑"));
		// A fresh block list reads the server again, showing the removal held there and not only
		// on screen.
		BlockListActivity again = open(BlockListActivity.class, new Intent(main, BlockListActivity.class));
		idle(1000);
		assertFalse(texts(again.findViewById(R.id.block_list_listview)).contains("阿黑"));
	}

	@Test
	public void blockedPersonLeavesTheNearbyListAndASecondBlockIsRefused() throws Exception {
		String[] n = neighbours();
		XCupMainActivity main = me("13830000017", "再拉");
		View root = home(main);
		grid(root, R.id.mainGridView, 2);
		block(page(main, n[1]));
		// The first block starts a screen. Taking that intent out of the queue leaves the queue
		// empty for the check after the second block.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		block(page(main, n[1]));
		// A second block of the same person is refused.
		assertToast("该用户已拉黑!");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		pullDown(root);
		GridView grid = grid(root, R.id.mainGridView, 1);
		// After the reload, the blocked person is missing from every row.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertFalse(n[1].equals(idAt(grid, i)));
		}
	}

	@Test
	public void blockListLoadsEachFurtherPage() throws Exception {
		XCupMainActivity main = me("13830000051", "多拉");
		// 21 people blocked by direct posts, phones 13830000210 to 13830000230: two full pages and
		// one more.
		for (int i = 0; i <= 20; i++) {
			post("/user/blacklist/ban/", "token", SPUtil.getDataFromLoacl(main, "token"), "bid", person("138300002" + (10 + i), "黑" + i, "m"));
		}
		BlockListActivity list = open(BlockListActivity.class, new Intent(main, BlockListActivity.class));
		com.velsanix.ecup.view.XListView rows = (com.velsanix.ecup.view.XListView) list.findViewById(R.id.block_list_listview);
		android.widget.ListAdapter blocked = ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		assertTrue(waitFor(() -> blocked.getCount() == 10));
		// 查看更多, twice
		for (int shown : new int[] {20, 21}) {
			idle(300);
			((android.view.ViewGroup) rows.mFooterView).getChildAt(0).performClick();
			// Each click on the footer loads one more page, to 20 rows and then to 21.
			assertTrue("rows to " + shown, waitFor(() -> blocked.getCount() == shown));
		}
	}

	// ---- the bar ----

	/** Bar "9", where 酒妹 (f), 酒哥 (m) and I stand with our cups; the app stored the bar at binding. */
	private static XCupClubActivity bar(String phone, String nick) throws Exception {
		// The bar is added on every call. Its id "9" is what the app later finds stored under
		// barId.
		server.addBar("9", "人海酒吧");
		String[] owners = {person("13830000021", "酒妹", "f"), person("13830000022", "酒哥", "m"), person(phone, nick, "m")};
		for (int i = 0; i < 3; i++) {
			// tail is the phone's last three digits plus i. For 13830000018 it is 0180, 0181 and
			// 0182, so cup ids and addresses differ between callers and between the three owners.
			String tail = phone.substring(8) + i;
			// For tail 0180, the cup is XCUP-P0180 with address 00:11:22:33:01:80, built from
			// tail's first two and last two digits, in bar "9".
			server.addCup("XCUP-P" + tail, "00:11:22:33:" + tail.substring(0, 2) + ":" + tail.substring(2), "0A90" + tail, "9");
			server.bindCup(owners[i], "XCUP-P" + tail);
		}
		XCupMainActivity main = me(phone, nick);
		// barId is written after login and before the bar screen opens.
		SPUtil.insertDataToLoacl(main, "barId", "9");
		return open(XCupClubActivity.class, new Intent(main, XCupClubActivity.class));
	}

	@Test
	public void barListShowsWhoIsOnlineInMyBar() throws Exception {
		XCupClubActivity club = bar("13830000018", "酒客");
		GridView grid = grid(club.getWindow().getDecorView(), R.id.myGridView, 2);
		// The title is the bar's name as it was added.
		assertEquals("人海酒吧", ((TextView) club.findViewById(R.id.top_title)).getText().toString());
		assertTrue(texts(grid).containsAll(java.util.Arrays.asList("酒妹", "酒哥")));
		tap(grid, 0);
		Intent page = shadowOf(club).getNextStartedActivity();
		assertEquals(XCupUserDetailActivity.class.getName(), page.getComponent().getClassName());
		// The page opens with the uid of the tapped row, read from the bar grid's own item type.
		assertEquals(((com.velsanix.ecup.bean.CupUserVo.UserVo) grid.getAdapter().getItem(0)).getId(), page.getStringExtra("uidParam"));
	}

	@Test
	public void barListKeepsEachPersonOnceAndAFailedRequestEndsItsDialogAndRefresh() throws Exception {
		XCupClubActivity club = bar("13830000047", "常客");
		View root = club.getWindow().getDecorView();
		GridView grid = grid(root, R.id.myGridView, 2);
		pullDown(root);
		idle(1000);
		// The refresh must finish with 酒妹 still listed.
		assertTrue(waitFor(() -> texts(grid).contains("酒妹") && !refreshing(root)));
		int kept = 0;
		for (com.velsanix.ecup.bean.FriendListItemVo f : com.velsanix.ecup.common.SessionVo.getDefault().getOldFriend()) {
			kept += "13830000021".equals(f.getPhone()) ? 1 : 0;
		}
		// Refreshing must not add 酒妹 to the session's old-friend list a second time.
		assertEquals(1, kept);
		// the network drops: the filter's loading dialog closes and the grid keeps no rows to tap
		server.breakPath("/bar/online/", 0, null);
		try {
			// Only a newer dialog that has closed satisfies the check after the filter.
			Dialog before = ShadowDialog.getLatestDialog();
			club.findViewById(R.id.top_right_btn).performClick();
			forResult(club, filter -> {
				filter.findViewById(R.id.gender_female_filter_rb).performClick();
				// The bar filter confirms with filter_submit_btn_tv, not the header button the
				// home filter uses.
				filter.findViewById(R.id.filter_submit_btn_tv).performClick();
			});
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
			// With the request failed, the grid shows no people.
			assertTrue(waitFor(() -> texts(grid).isEmpty()));
			pullDown(root);
			idle(1000);
			// A pull while the path is still broken must still end its refresh.
			assertTrue(waitFor(() -> !refreshing(root)));
		} finally {
			server.heal("/bar/online/");
		}
	}

	@Test
	public void barFilterKeepsAnEarlierChoiceWhenAnotherGroupChanges() throws Exception {
		XCupClubActivity club = bar("13830000019", "挑客");
		GridView grid = grid(club.getWindow().getDecorView(), R.id.myGridView, 2);
		club.findViewById(R.id.top_right_btn).performClick();
		forResult(club, filter -> {
			filter.findViewById(R.id.gender_female_filter_rb).performClick();
			filter.findViewById(R.id.filter_submit_btn_tv).performClick();
		});
		// Only 酒妹 passes the female filter, because 酒哥 and the logged-in person are male.
		assertTrue(waitFor(() -> texts(grid).equals(java.util.Arrays.asList("酒妹"))));
		// later: only the age group is touched; the stored 女 still holds
		club.findViewById(R.id.top_right_btn).performClick();
		forResult(club, filter -> {
			// Only an age choice this time; the gender stays as stored by the first filter.
			filter.findViewById(R.id.age5_filter_rb).performClick();
			filter.findViewById(R.id.filter_submit_btn_tv).performClick();
		});
		// texts(grid) is the failure message, so it shows what was listed if the wait runs out.
		assertTrue(texts(grid).toString(), waitFor(() -> texts(grid).equals(java.util.Arrays.asList("酒妹"))));
	}
}
