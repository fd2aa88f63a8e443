/*
 * Drives the app's profile flows end to end under Robolectric against the test server inherited as
 * `server`: logging in, filling in or editing the profile form, choosing avatars and photos,
 * picking regions and wheel values, the Mine tab, and the failures of token, save and login
 * replies. The helpers chain together: logIn feeds newcomer (profile missing) and mineTab (profile
 * complete), and each ends in form, which builds the form screen from the intent the app started.
 * Sub-screens opened for a result are built by child and answered by giveBack, and that order
 * matters because child only peeks the form's request while giveBack removes it. The `main` field
 * is shared state, set by mineTab and later paused, resumed or destroyed by editing and the tests.
 * Each phone number belongs to one test, so the server's users never collide.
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
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobilereal.image.photo.ChoosePictureActivity;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProfileTest extends AppTest {

	/**
	 * Each test starts only after the base class's services() call has run.
	 */
	@Before
	public void servicesBind() {
		services();
	}

	/** The person logs in on the login screen (which also fetches the region list onto the phone). */
	private static void logIn(String phone) {
		// Written into local storage before the login screen is built, so the value is already
		// there when the screen reads its settings at creation.
		SPUtil.insertDataToLoacl(RuntimeEnvironment.getApplication(), "app_count", "1");
		WXEntryActivity login = open(WXEntryActivity.class, new Intent());
		// Credentials are typed only once the region list file is on external storage and
		// non-empty; later region tests rely on this cache existing.
		waitFor(() -> new File(Environment.getExternalStorageDirectory(), "Xcup/locationData/locateData.txt").length() > 0);
		((EditText) login.findViewById(R.id.username_login_edit_tv)).setText(phone);
		((EditText) login.findViewById(R.id.userpass_login_edit_tv)).setText("pw" + phone);
		// Submitting is asynchronous; callers wait on started(...) rather than assuming the next
		// screen is already up.
		login.findViewById(R.id.login_submit_btn_tv).performClick();
	}

	/** A person registered without a profile logs in and lands on the profile form. */
	private static ActivityController<FillInPersonInfoActivity> newcomer(String phone) throws Exception {
		// Null nick and sex register a person with no profile, which is what sends the login to
		// the form screen instead of the main screen; the password follows the same "pw" + phone
		// rule that logIn types.
		server.registerUser(phone, "pw" + phone, null, null);
		logIn(phone);
		assertTrue(waitFor(() -> started(FillInPersonInfoActivity.class)));
		// getNextStartedActivity removes the intent from the application's queue, so a later
		// lookup sees only screens started after this one.
		return form(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The profile form opened with the intent the app gave, once its photos have loaded. */
	private static ActivityController<FillInPersonInfoActivity> form(Intent intent) {
		// setup() runs create, start and resume; the form counts as ready only when its public
		// photo grid has an adapter, which the waitFor below checks.
		ActivityController<FillInPersonInfoActivity> form = Robolectric.buildActivity(FillInPersonInfoActivity.class, intent).setup();
		assertTrue(waitFor(() -> grid(form.get(), R.id.userinfo_public_photo_gridview).getAdapter() != null));
		return form;
	}

	private static AdapterView<?> grid(Activity activity, int id) {
		return (AdapterView<?>) activity.findViewById(id);
	}

	/** A person with a whole profile logs in on the login screen, opens the Mine tab and taps the avatar. */
	private ActivityController<FillInPersonInfoActivity> editing(String phone, String nick, String sex) throws Exception {
		// The avatar tap starts the form synchronously, so started(...) is asserted without
		// waiting.
		mineTab(phone, nick, sex).findViewById(R.id.mine_roundIv).performClick();
		assertTrue(started(FillInPersonInfoActivity.class));
		// The main screen is paused as the system would pause the screen beneath; saveIsRefused
		// later resumes it to see the refreshed Mine tab.
		main.pause();
		return form(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Controller of the main screen from the last mineTab call; null until a test calls mineTab,
	 * directly or through editing.
	 */
	private ActivityController<XCupMainActivity> main;

	/** Logs in on the login screen and opens the Mine tab of the main screen, once its replies are in. */
	private XCupMainActivity mineTab(String phone, String nick, String sex) throws Exception {
		// Registration is skipped when the phone already has an account, so a test can seed photos
		// on a user it registered itself (as longPressDeletesAPublicPhotoOnTheServer does) before
		// coming here.
		if (server.uid(phone) == null) {
			server.registerUser(phone, "pw" + phone, nick, sex);
		}
		logIn(phone);
		assertTrue(waitFor(() -> started(XCupMainActivity.class)));
		// The main screen is built from the intent the login started, so it carries whatever
		// extras the login put on it.
		main = Robolectric.buildActivity(XCupMainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		XCupMainActivity screen = main.get();
		// Lets the main screen's start-up work run before the Mine tab is chosen.
		idle(300);
		screen.findViewById(R.id.id_indicator_mine).performClick();
		// Both the nick text and a non-empty invite code must appear, which shows that the tab's
		// profile and code replies have both been applied.
		assertTrue(waitFor(() -> texts(screen).contains(nick) && ((TextView) screen.findViewById(R.id.recommand_code_tv)).length() > 0));
		return screen;
	}

	/** A small JPEG saved into the phone's media store (DCIM), where the album lists it; returns its file. */
	private static File pictureOnPhone(String name, int color) throws Exception {
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		// The inserted row's DATA column gives the file path the album later lists, so the picture
		// is written to exactly that path.
		android.net.Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (android.database.Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			row.moveToFirst();
			file = new File(row.getString(0));
		}
		// The media store hands back a path only, so its folder is made before writing.
		file.getParentFile().mkdirs();
		// A 64 x 48 bitmap filled with one color; callers pick distinct colors so that two uploads
		// can be told apart by their bytes.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Opens the screen the activity started for a result. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T child(Activity parent) throws Exception {
		// Only peeked, so the request stays in the parent's queue for giveBack to take and answer
		// with the same request intent.
		ShadowActivity.IntentForResult next = shadowOf(parent).peekNextStartedActivityForResult();
		assertNotNull(next);
		// The same start is also dropped from the application's queue, so later
		// getNextStartedActivity calls skip this screen.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The screen's class is read from the intent's component, which lets one helper open the
		// album, sign, club or hobby screen.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.intent.getComponent().getClassName()), next.intent).setup().get();
	}

	/** Hands the finished screen's result back to the one that asked for it, as the system does. */
	private static void giveBack(Activity parent, Activity child) {
		// The child must already have called finish, normally after setting its result.
		assertTrue(child.isFinishing());
		// Removing the request here means each request is answered once; calling giveBack without
		// a prior child call for the same start would take the wrong request or none.
		ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
		// Answering with the request's own intent lets the shadow match it to the request code the
		// form used.
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(100);
	}

	/** Plays the system's crop screen: it answers the crop request with the cut picture. */
	private static void cropAnswers(Activity parent) {
		ShadowActivity.IntentForResult crop = shadowOf(parent).getNextStartedActivityForResult();
		// The form must have started the system crop action; any other next request fails here.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// 340 x 340 and red 200, unlike the album picture (red 30), so a test can check that the
		// square crop, not the original, was uploaded.
		Bitmap cut = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
		cut.eraseColor(Color.rgb(200, 120, 40));
		shadowOf(parent).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cut));
	}

	private static void tapInDialog(int id) {
		// Acts on the most recently created dialog, which must still be showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		idle(100);
	}

	/** Chooses the avatar from the album: dialog, picture list, crop, upload. */
	private static void chooseAvatar(FillInPersonInfoActivity form) throws Exception {
		// The album picture is made first so the album screen lists it at position 0.
		pictureOnPhone("me.jpg", Color.rgb(30, 140, 200));
		form.findViewById(R.id.layout_user_icon_container).performClick();
		tapInDialog(R.id.layout_addPhoto_fromAlbum_container);
		ChoosePictureActivity album = child(form);
		tapItem(album.findViewById(R.id.album_photo_gridview), 0);
		album.findViewById(R.id.top_right_btn).performClick();
		giveBack(form, album);
		// Gives the form time to act on the album result and start the crop request before
		// cropAnswers takes it.
		idle(300);
		cropAnswers(form);
	}

	@Test
	public void newPersonFillsInProfileAndReachesMainScreen() throws Exception {
		String phone = "13820000001";
		ActivityController<FillInPersonInfoActivity> controller = newcomer(phone);
		FillInPersonInfoActivity form = controller.get();
		String uid = server.uid(phone);

		chooseAvatar(form);
		// The avatar path changes from empty once the upload has been stored.
		assertTrue(waitFor(() -> !server.avatar(uid).isEmpty()));
		// The file key is the part after the last '/' of the stored avatar path; for "a/b/c.jpg"
		// that is "c.jpg".
		byte[] avatar = server.file(server.avatar(uid).substring(server.avatar(uid).lastIndexOf('/') + 1));
		assertNotNull(avatar);
		// the server's avatar is the cropped picture that the form shows, not the album's original
		Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
		assertEquals(uploaded.getWidth(), uploaded.getHeight());
		// A tolerance of 10 allows for JPEG loss; the album picture's red of 30 would fail this
		// check.
		assertEquals(200, Color.red(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2)), 10);

		((EditText) form.findViewById(R.id.userinfo_nick_input_edit_tv)).setText("小满");
		form.findViewById(R.id.group_gender_female_rb).performClick();

		form.findViewById(R.id.layout_userinfo_region_filled_container).performClick();
		Intent back = region("浙江省", "杭州市", "西湖区");
		// The region screen answers with an intent addressed to the form, which clearTop delivers
		// as the system would.
		assertEquals(FillInPersonInfoActivity.class.getName(), back.getComponent().getClassName());
		clearTop(controller, back);
		assertEquals("浙江省/杭州市/西湖区", ((TextView) form.findViewById(R.id.region_area_value_tv)).getText().toString());

		form.findViewById(R.id.layout_userinfo_birthday_filled_container).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Confirming the untouched date picker gives its starting date.
		clickText(picker.getWindow().getDecorView(), "确定");
		assertEquals("1980-01-01", ((TextView) form.findViewById(R.id.userinfo_birthday_shown_tv)).getText().toString());

		form.findViewById(R.id.top_right_btn).performClick();
		assertTrue(waitFor(() -> started(XCupMainActivity.class)));
		Map<String, Object> profile = server.profile(uid);
		assertEquals("小满", profile.get("nick"));
		assertEquals("f", profile.get("sex"));
		// The region is stored as the server's code, not as the shown names.
		assertEquals("330106", profile.get("area"));
		assertEquals("1980-01-01", profile.get("birthday"));
		assertEquals(0, ((java.util.List<?>) profile.get("todo")).size());
		// The base class's next() is used here to open the main screen the save started.
		XCupMainActivity main = next();
		idle(300);
		assertTrue(texts(main).contains("首页"));
	}

	@Test
	public void mineTabShowsNickBeansCharmAndRoundAvatarAndOpensTheProfileOnAFreshInstall() throws Exception {
		String uid = server.registerUser("13820000002", "pw13820000002", "阿梅", "f");
		server.setBeans(uid, 42);
		// A wide 240 x 120 red avatar, used to check how a picture that is not square fills the
		// round view.
		server.setAvatar(uid, Color.RED, 240, 120);
		// a returning person on a fresh install: logged in at start, no region file on the phone
		XCupMainActivity main = loggedIn("13820000002", "阿梅");
		main.findViewById(R.id.id_indicator_mine).performClick();
		ImageView avatar = main.findViewById(R.id.mine_roundIv);
		// The wider-than-tall drawable shows that the server avatar, not a placeholder, is now on
		// the view; ":42" is the beans count set above.
		assertTrue(waitFor(() -> texts(main).contains(":42") && avatar.getDrawable().getIntrinsicWidth() > avatar.getDrawable().getIntrinsicHeight()));
		assertEquals("阿梅", ((TextView) main.findViewById(R.id.mine_name_tv)).getText().toString());
		Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
		avatar.draw(new android.graphics.Canvas(drawn));
		// One eighth of the height down the middle lies inside the circle but above a 2:1 picture
		// that is only fitted, so red there means the picture was scaled to fill.
		assertEquals("the wide avatar fills its circle", Color.RED, drawn.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 8));
		TextView charm = main.findViewById(R.id.mine_attracted_level_tv);
		assertEquals(R.drawable.female_attract_no_5, shadowOf(charm.getCompoundDrawables()[2]).getCreatedFromResId());
		charm.performClick();
		assertTrue(texts(next()).contains("魅力等级说明"));
		avatar.performClick();
		FillInPersonInfoActivity form = form(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
		assertEquals("阿梅", ((EditText) form.findViewById(R.id.userinfo_nick_input_edit_tv)).getText().toString());
		// With no region file on a fresh install, the form shows an empty region rather than one
		// from the profile.
		assertEquals("", ((TextView) form.findViewById(R.id.region_area_value_tv)).getText().toString());
	}

	@Test
	public void mineRowsAnswerBeforeTheirRepliesAndTabRepliesAfterTheMainScreenClosedAreLetGo() throws Exception {
		XCupMainActivity screen = mineTab("13820002501", "阿二五", "m");
		// the profile screen's invite row, tapped while its reply can't come in
		server.breakPath("/user/owner/", 0, null);
		try {
			MineInfoActivity info = open(MineInfoActivity.class, new Intent(screen, MineInfoActivity.class));
			info.findViewById(R.id.layout_benefit_ways_container).performClick();
			// Checked without waiting, so the invite screen must start at the tap rather than
			// after the reply.
			assertTrue(started(XCupInviteInstructActivity.class));
		} finally {
			// Healed in finally so that a failed assertion does not leave the path broken for the
			// other tests.
			server.heal("/user/owner/");
		}
		// the friend, home and Mine tabs shown in turn, and the main screen closed before their replies come in
		screen.findViewById(R.id.id_indicator_friendship).performClick();
		screen.findViewById(R.id.id_indicator_home).performClick();
		screen.findViewById(R.id.id_indicator_mine).performClick();
		// The three tabs' requests are still in flight when the main screen is destroyed; the test
		// passes when the late replies are dropped without throwing during the idle below.
		main.pause().stop().destroy();
		idle(1000);
	}

	@Test
	public void publicAndPrivatePhotosAreAddedFromTheAlbum() throws Exception {
		FillInPersonInfoActivity form = editing("13820000003", "阿宽", "m").get();
		String uid = server.uid("13820000003");
		pictureOnPhone("bar.jpg", Color.rgb(220, 60, 90));
		pictureOnPhone("cup.jpg", Color.rgb(40, 160, 60));
		for (int id : new int[] {R.id.userinfo_public_photo_gridview, R.id.userinfo_private_photo_gridview}) {
			// Position 0 of an empty photo grid is the add tile.
			tapItem(form.findViewById(id), 0);
			tapInDialog(R.id.layout_addPhoto_fromAlbum_container);
			BingoPhotoAlbumTakenActivity album = child(form);
			assertTrue(texts(album).contains(id == R.id.userinfo_public_photo_gridview ? "公开照片" : "私密照片"));
			tapItem(album.findViewById(R.id.album_photo_gridview), 0);
			tapItem(album.findViewById(R.id.album_photo_gridview), 1);
			album.findViewById(R.id.top_right_btn).performClick();
			// given back as giveBack does, but the upload tokens' answers are taken in only once
			// both photos are made (1.5 s apart)
			assertTrue(album.isFinishing());
			// No idle follows the result, so both picked photos are processed before either upload
			// token reply is taken in.
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
			// Covers the two photos made 1.5 s apart plus their token replies.
			sleep(3500);
			// Three items: the two photos and the add tile.
			assertEquals(3, grid(form, id).getAdapter().getCount());
			boolean secret = id == R.id.userinfo_private_photo_gridview;
			assertTrue(waitFor(() -> server.photos(uid, secret) == 2));
			List<byte[]> files = server.photoFiles(uid, secret);
			// The two photos have different colors, so if both had gone up under one key the
			// second would have replaced the first and the bytes would match.
			assertFalse("each photo goes up under its own key", Arrays.equals(files.get(0), files.get(1)));
		}

		// without a network an album photo is listed and the form says why
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// After two photos the add tile sits at position 2.
		tapItem(form.findViewById(R.id.userinfo_public_photo_gridview), 2);
		tapInDialog(R.id.layout_addPhoto_fromAlbum_container);
		BingoPhotoAlbumTakenActivity album = child(form);
		tapItem(album.findViewById(R.id.album_photo_gridview), 0);
		album.findViewById(R.id.top_right_btn).performClick();
		giveBack(form, album);
		// Four items: the photo is listed even though it cannot be uploaded.
		assertEquals(4, grid(form, R.id.userinfo_public_photo_gridview).getAdapter().getCount());
		assertTrue(waitFor(() -> "网络连接不可用,请稍后再试!".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aPhotoTakenWhileTheFormIsMadeAnewIsAddedAndUploaded() throws Exception {
		ActivityController<FillInPersonInfoActivity> controller = newcomer("13820000011");
		String uid = server.uid("13820000011");
		tapItem(controller.get().findViewById(R.id.userinfo_public_photo_gridview), 0);
		tapInDialog(R.id.layout_addPhoto_fromMobile_container);
		ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the system ends the form while the camera is open and makes it anew for the camera's answer
		controller.recreate();
		Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		// The shot is written to the file the form named in EXTRA_OUTPUT, as a camera app would.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// Two items: the new photo and the add tile.
		assertEquals(2, grid(controller.get(), R.id.userinfo_public_photo_gridview).getAdapter().getCount());
		assertTrue(waitFor(() -> server.photos(uid, false) == 1));
	}

	@Test
	public void onAPhoneWithoutStorageThePictureButtonsStartNothingAndTheFormCloses() throws Exception {
		server.registerUser("13820000010", "pw13820000010", null, null);
		logIn("13820000010");
		assertTrue(waitFor(() -> started(FillInPersonInfoActivity.class)));
		// Storage is removed after login, when the region file already exists, but before the form
		// is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<FillInPersonInfoActivity> controller = form(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		FillInPersonInfoActivity form = controller.get();
		form.findViewById(R.id.layout_user_icon_container).performClick();
		tapInDialog(R.id.layout_addPhoto_fromAlbum_container);
		tapItem(form.findViewById(R.id.userinfo_public_photo_gridview), 0);
		tapInDialog(R.id.layout_addPhoto_fromMobile_container);
		// Neither the album button nor the camera button may have started any screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		controller.destroy();
	}

	@Test
	public void aRefusedOrUnansweredAvatarTokenAndAnUnansweredSaveCloseTheirDialogs() throws Exception {
		FillInPersonInfoActivity form = editing("13820000009", "阿九", "m").get();
		String avatar = server.avatar(server.uid("13820000009"));
		try {
			// A 200 reply carrying an error code, which the form shows as "msg[code]" in the toast
			// checked below.
			server.breakPath("/qiniu/token/", 200, "{\"code\":\"4000002\",\"msg\":\"系统错误\"}");
			chooseAvatar(form);
			// The form's progress dialog must have been closed, not left on screen.
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && !ShadowDialog.getLatestDialog().isShowing()));
			assertEquals("系统错误[4000002]", ShadowToast.getTextOfLatestToast());
			Dialog refused = ShadowDialog.getLatestDialog();
			server.breakPath("/qiniu/token/", 0, null);
			chooseAvatar(form);
			// A different TipsDialog than the refused one, so this checks the unanswered second
			// attempt, not the first.
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog() instanceof TipsDialog
					&& !ShadowDialog.getLatestDialog().isShowing()));
			server.breakPath("/user/profile/", 0, null);
			form.findViewById(R.id.top_right_btn).performClick();
			assertTrue(waitFor(() -> "保存信息失败".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.heal("/qiniu/token/");
			server.heal("/user/profile/");
		}
		// Neither failed attempt may have changed the stored avatar.
		assertEquals(avatar, server.avatar(server.uid("13820000009")));
	}

	@Test
	public void regionsComeFromTheServerWhenNoCacheCanBeKeptAndARegionScreenLeftAtOnceLooksForNoPosition() throws Exception {
		ActivityController<FillInPersonInfoActivity> controller = newcomer("13820000012");
		FillInPersonInfoActivity form = controller.get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The listener count before the region screen opens, compared after it closes.
		int listening = shadowOf(location).getLocationUpdateListeners().size();
		form.findViewById(R.id.layout_userinfo_region_filled_container).performClick();
		ActivityController<RegionFilterActivity> left = Robolectric.buildActivity(RegionFilterActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		left.destroy();
		// Three seconds on the main looper lets any delayed location request fire; the count must
		// be unchanged afterwards.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(listening, shadowOf(location).getLocationUpdateListeners().size());

		// the cache's folder can't be made (a file has its name)
		File folder = new File(Environment.getExternalStorageDirectory(), "Xcup/locationData");
		new File(folder, "locateData.txt").delete();
		// The folder is replaced by a plain file of the same name, so the cache folder cannot be
		// made and the regions must come from the server.
		assertTrue(folder.delete() && folder.createNewFile());
		try {
			form.findViewById(R.id.layout_userinfo_region_filled_container).performClick();
			clearTop(controller, region("浙江省", "杭州市", "西湖区"));
		} finally {
			// The blocking file is removed even if the step above fails.
			folder.delete();
		}
		assertEquals("浙江省/杭州市/西湖区", ((TextView) form.findViewById(R.id.region_area_value_tv)).getText().toString());
	}

	@Test
	public void longPressDeletesAPublicPhotoOnTheServer() throws Exception {
		String uid = server.registerUser("13820000004", "pw13820000004", "小葵", "f");
		server.addPhoto(uid, false);
		FillInPersonInfoActivity form = editing("13820000004", "小葵", "f").get();
		AdapterView<?> pub = grid(form, R.id.userinfo_public_photo_gridview);
		// Two items: the seeded photo and the add tile.
		assertTrue(waitFor(() -> pub.getAdapter().getCount() == 2));
		// Lets the grid lay out so that getChildAt(0) gives the photo's view.
		idle(100);
		// The long-press listener is called directly on position 0, the seeded photo.
		pub.getOnItemLongClickListener().onItemLongClick(pub, pub.getChildAt(0), 0, 0);
		tapInDialog(R.id.layout_delPhoto_fromAlbum_container);
		tapInDialog(R.id.layout_confirm_btn_container);
		assertTrue(waitFor(() -> server.photos(uid, false) == 0));
		idle(200);
		// Only the add tile remains.
		assertEquals(1, pub.getAdapter().getCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signClubHobbyJobAndIncomeReturnTheirValues() throws Exception {
		FillInPersonInfoActivity form = newcomer("13820000005").get();

		form.findViewById(R.id.layout_userinfo_signed_filled_container).performClick();
		IndividualSignActivity sign = child(form);
		((EditText) sign.findViewById(R.id.individual_sign_input_edit_tv)).setText("今晚不醉不归");
		sign.findViewById(R.id.top_right_btn).performClick();
		giveBack(form, sign);
		assertEquals("今晚不醉不归", ((TextView) form.findViewById(R.id.user_profile_signed_value_tv)).getText().toString());

		form.findViewById(R.id.layout_access_bar_filled_container).performClick();
		IndividualClubActivity club = child(form);
		((EditText) club.findViewById(R.id.individual_access_club_input_edit_tv)).setText("星光酒吧");
		club.findViewById(R.id.top_right_btn).performClick();
		giveBack(form, club);
		assertEquals("星光酒吧", ((TextView) form.findViewById(R.id.access_bar_edit_tv)).getText().toString());

		form.findViewById(R.id.layout_userinfo_hobby_filled_container).performClick();
		IndividualHobbyActivity hobby = child(form);
		hobby.findViewById(R.id.individual_hobby_fourth_item).performClick();
		hobby.findViewById(R.id.individual_hobby_first_item).performClick();
		// Leaving with the top-left button still hands the ticked hobbies back.
		hobby.findViewById(R.id.top_left_btn).performClick();
		giveBack(form, hobby);
		assertEquals("旅行,唱歌", ((TextView) form.findViewById(R.id.user_profile_hobby_value_tv)).getText().toString());

		form.findViewById(R.id.layout_userinfo_hobby_filled_container).performClick();
		IndividualHobbyActivity again = child(form);
		// The reopened hobby screen starts with the earlier choice ticked, so the form passes its
		// current value in.
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.individual_hobby_fourth_item)).isChecked());
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.individual_hobby_first_item)).isChecked());

		// done on an untouched picker gives its first item
		form.findViewById(R.id.layout_userinfo_job_filled_container).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("学生", ((TextView) form.findViewById(R.id.job_value_tv)).getText().toString());
		form.findViewById(R.id.layout_userinfo_income_filled_container).performClick();
		// The income picker is set to row 2 here, and the last step checks that the job picker's
		// row 7 did not replace it.
		turnWheel(2);
		form.findViewById(R.id.layout_userinfo_job_filled_container).performClick();
		turnWheel(7);
		assertEquals("自由职业", ((TextView) form.findViewById(R.id.job_value_tv)).getText().toString());
		// the income picker opens again at its own choice
		form.findViewById(R.id.layout_userinfo_income_filled_container).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("5000-8000", ((TextView) form.findViewById(R.id.userinfo_income_shown_tv)).getText().toString());
	}

	/** Turns the open picker's wheel to this row and confirms. */
	private static void turnWheel(int row) {
		Dialog picker = ShadowDialog.getLatestDialog();
		((com.velsanix.ecup.datepicker.widget.WheelView) picker.findViewById(R.id.individual_income_range_wheelview)).setCurrentItem(row);
		picker.findViewById(R.id.submit).performClick();
	}

	@Test
	public void saveIsRefusedWithoutAvatarOrNickAndAnEditGoesBackToTheMineTab() throws Exception {
		FillInPersonInfoActivity fresh = newcomer("13820000006").get();
		((EditText) fresh.findViewById(R.id.userinfo_nick_input_edit_tv)).setText("新人");
		fresh.findViewById(R.id.top_right_btn).performClick();
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		// The first form is finished so that the next login's screens are the only ones left
		// running.
		fresh.finish();

		ActivityController<FillInPersonInfoActivity> controller = editing("13820000007", "老张", "m");
		FillInPersonInfoActivity form = controller.get();
		assertEquals("北京市/朝阳区", ((TextView) form.findViewById(R.id.region_area_value_tv)).getText().toString());
		EditText nick = form.findViewById(R.id.userinfo_nick_input_edit_tv);
		// A nick of spaces alone is refused like an empty one.
		nick.setText("  ");
		form.findViewById(R.id.top_right_btn).performClick();
		assertEquals("请设置昵称", ShadowToast.getTextOfLatestToast());
		nick.setText("老张头");
		form.findViewById(R.id.top_right_btn).performClick();
		String uid = server.uid("13820000007");
		assertTrue(waitFor(() -> "老张头".equals(server.profile(uid).get("nick"))));
		assertTrue(waitFor(form::isFinishing));
		// Sex was not touched, so the saved profile keeps the registered value.
		assertEquals("m", server.profile(uid).get("sex"));
		// Resuming the paused main screen must refresh the Mine tab with the saved nick.
		main.resume();
		assertTrue(waitFor(() -> texts(main.get()).contains("老张头")));
	}

	@Test
	public void choosingAllOfARegionGivesTheProvinceOrTheCityAndAStaleLoginAsksToLogInAgain() throws Exception {
		ActivityController<FillInPersonInfoActivity> controller = newcomer("13820000008");
		FillInPersonInfoActivity form = controller.get();
		form.findViewById(R.id.layout_userinfo_region_filled_container).performClick();
		// "全部" under 市辖区 gives the province alone; under 宁波市 below it gives province and city.
		clearTop(controller, region("北京市", "市辖区", "全部"));
		assertEquals("北京市", ((TextView) form.findViewById(R.id.region_area_value_tv)).getText().toString());
		form.findViewById(R.id.layout_userinfo_region_filled_container).performClick();
		clearTop(controller, region("浙江省", "宁波市", "全部"));
		assertEquals("浙江省/宁波市", ((TextView) form.findViewById(R.id.region_area_value_tv)).getText().toString());

		// A second login for the same phone, made on the server, is what leaves the app's login
		// stale in this test.
		server.login("13820000008");
		chooseAvatar(form);
		// The stale login is reported in a dialog with a log-in button, not as a toast.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_toast_btn) != null));
		tapInDialog(R.id.login_toast_btn);
		assertTrue(started(WXEntryActivity.class));
		// The avatar upload was not completed, so the stored avatar stays empty.
		assertEquals("", server.avatar(server.uid("13820000008")));
	}

	/**
	 * Delivers an intent with FLAG_ACTIVITY_CLEAR_TOP to the screen below, as the system does:
	 * to the running one through onNewIntent when the intent or the manifest asks for single-top,
	 * otherwise by finishing it and creating a new one.
	 */
	private static void clearTop(ActivityController<? extends Activity> below, Intent intent) throws Exception {
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The screen's launch mode is read from the manifest entry for the intent's component.
		int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		// Fails, for example, on a standard-mode screen reached without FLAG_ACTIVITY_SINGLE_TOP,
		// where the system would create a new form and lose what was entered.
		assertTrue("the screen below would be created anew and lose what was entered",
				(intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE);
		// newIntent delivers the intent to the running instance through onNewIntent.
		below.newIntent(intent);
		idle(100);
	}

	private static void clickText(View root, String text) {
		// Searches depth first; a match returns only from its own branch, so any other view with
		// the same text is clicked too.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			idle(100);
			return;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/** Taps an item of a grid, through its child view when it is laid out. */
	private static void tapItem(View grid, int position) {
		// The idle lets the grid lay out first, so its child views exist.
		idle(100);
		AdapterView<?> view = (AdapterView<?>) grid;
		// The child's index is its position less the first visible position, e.g. position 2 with
		// first visible 0 is child 2; the position also serves as the item id.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		idle(50);
	}
}
