/*
 * Robolectric tests that run the app from its launcher entry through a first install, automatic
 * login from stored credentials, refused or interrupted logins, and low memory. The tests seed the
 * test server inherited from AppTest with users, friendships or broken paths. They then start
 * AppStart and advance time with idle. Finally they follow the screens it opens with next or
 * waitFor and check stored preferences, toasts and session state.
 */
package com.velsanix.ecup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	/**
	 * Builds the intent a home screen sends, so AppStart sees an ordinary cold start.
	 */
	private Activity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return open(AppStart.class, launcher);
	}

	/** The phone and password that an earlier login kept on the phone. */
	private static void stored(String phone, String password) {
		Context app = RuntimeEnvironment.getApplication();
		// Written with the token so the launch skips the guide that the fresh install test expects
		// and goes straight to the stored login.
		SPUtil.insertDataToLoacl(app, "app_count", "1");
		SPUtil.insertDataToLoacl(app, "token", "stored");
		SPUtil.insertDataToLoacl(app, "username", phone);
		SPUtil.insertDataToLoacl(app, "userpass", password);
	}

	@Test
	public void freshInstallShowsGuideThenMainScreenAsNewUser() throws Exception {
		launch();
		// Lets the start screen's timed work run before the next started activity is read.
		idle(1600);
		AppGuideActivity guide = next();
		assertTrue(texts(guide).contains("跳过此步骤"));
		guide.findViewById(R.id.bottom_tip_tv).performClick();
		XCupMainActivity main = next();
		idle(500);
		assertTrue(SPUtil.getBooleanDataFromLoacl(main, "isNewer"));
		// The main screen's pager holds five pages.
		assertEquals(5, ((android.support.v4.view.ViewPager) main.findViewById(R.id.id_viewpager)).getAdapter().getCount());
		assertTrue(texts(main).contains("首页"));
	}

	@Test
	public void storedPhoneAndPasswordLogInLoadFriendsAndConnectIm() throws Exception {
		String uid = server.registerUser("13800000001", "pw13800000001", "阿杯", "1");
		server.makeFriends(uid, server.registerUser("13800000002", "pw13800000002", "小酒", "2"));
		XCupMainActivity main = loggedIn("13800000001", "阿杯");
		assertEquals(uid, SPUtil.getDataFromLoacl(main, "id"));
		assertEquals("13800000002", SessionVo.getDefault().getOldFriend().get(0).getPhone());
		assertEquals("13800000001", RongIM.getInstance().getRongIMClient().getCurrentUserId());
	}

	@Test
	public void aRefusedStoredPasswordGoesOnToTheLoginScreen() throws Exception {
		server.registerUser("13800000003", "pw13800000003", "改密", "m");
		stored("13800000003", "changed elsewhere");
		launch();
		idle(1600);
		// Polled rather than read at once, since the refused login may reach the login screen only
		// after idle returns.
		assertTrue(waitFor(() -> started(WXEntryActivity.class)));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoredLoginCutOffOnTheWayGoesOnToTheLoginScreen() throws Exception {
		server.registerUser("13800000004", "pw13800000004", "断网", "m");
		stored("13800000004", "pw13800000004");
		// Breaks each of the three calls of the stored login in turn; a failure at any one must
		// end on the login screen with the network error toast.
		for (String path : new String[] {"/login/", "/friend/list/", "/rongyun/token/"}) {
			// Clears earlier toasts so the check below sees only this round's toast.
			ShadowToast.reset();
			server.breakPath(path, 0, null);
			try {
				launch();
				idle(1600);
				assertTrue(path, waitFor(() -> started(WXEntryActivity.class)));
				assertEquals("网络连接异常,请稍后再试!", ShadowToast.getTextOfLatestToast());
			} finally {
				// Healed in finally so a failed assertion does not leave the path broken for the
				// following rounds.
				server.heal(path);
			}
			// Pops the activity this round started from the shadow's queue, so the next round must
			// start the login screen anew.
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
	}

	@Test
	public void lowMemoryFreesCachedImagesAndTheAppRunsOn() throws Exception {
		server.registerUser("13800000005", "pw13800000005", "内存", "m");
		XCupMainActivity main = loggedIn("13800000005", "内存");
		// Seeds one bitmap so the emptiness check proves onLowMemory cleared the cache rather than
		// finding it empty already.
		ImageLoader.getInstance().getMemoryCache().put("http://api.drinkapp.example:2010/a.png_4x4", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		main.getApplication().onLowMemory();
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		assertFalse(main.isFinishing());
	}
}
