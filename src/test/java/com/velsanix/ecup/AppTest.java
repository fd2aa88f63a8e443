package com.velsanix.ecup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velsanix.ecup.ble.CupService;
import com.velsanix.ecup.service.ClientSocketService;
import com.velsanix.ecup.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part shared by the tests and the start: the stub server, the looper, the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	protected static StubServer server;
	private static final List<ServiceController<?>> services = new ArrayList<>();

	@Before
	public void startHost() throws Exception {
		// Static: it starts once and later tests share it. Nothing here stops it.
		if (server == null) {
			server = new StubServer().start();
		}
		// Storage is mounted so the app can write its files on external storage, such as the
		// region data.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The system's part in the app's bindService calls for its two services: each created and its
	 * binder handed to the app, as Android does (Robolectric hands on no binder by itself).
	 * Bluetooth is on, as on a phone in use.
	 */
	protected static void services() {
		// Already bound this test. stopServices empties the list, so binding happens once per
		// test.
		if (!services.isEmpty()) {
			return;
		}
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Turned on before the services are created, so they start with Bluetooth already on.
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		for (Class<? extends android.app.Service> type : java.util.Arrays.asList(ClientSocketService.class, CupService.class)) {
			// Each service is created once. Every bindService for an intent equal to new
			// Intent(app, type) gets this same binder.
			ServiceController<? extends android.app.Service> service = Robolectric.buildService(type).create();
			services.add(service);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
					new android.content.ComponentName(app, type), service.get().onBind(null));
		}
	}

	@After
	public void stopServices() throws Exception {
		for (ServiceController<?> service : services) {
			if (service.get() instanceof CupService) {
				// the connect timer runs on a thread of its own: a link that dropped before its first
				// check would report a failed connect into a later test
				java.lang.reflect.Field field = CupService.class.getDeclaredField("myTimer");
				field.setAccessible(true);
				java.util.Timer timer = (java.util.Timer) field.get(service.get());
				if (timer != null) {
					timer.cancel();
				}
			}
			// Destroyed only after the timer is cancelled.
			service.destroy();
		}
		services.clear();
	}

	/**
	 * A person registered on the server with a complete profile, logged in by the app's own
	 * automatic login at start (stored phone and password); returns the main screen it reaches.
	 */
	protected static XCupMainActivity loggedIn(String phone, String nick) throws Exception {
		// Registered only once per phone. The password is "pw" plus the phone, e.g.
		// "pw13810000006", the same value stored below.
		if (server.uid(phone) == null) {
			server.registerUser(phone, "pw" + phone, nick, "m");
		}
		services();
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Stored before AppStart opens, since the automatic login reads these values.
		com.velsanix.ecup.util.SPUtil.insertDataToLoacl(app, "app_count", "1");
		com.velsanix.ecup.util.SPUtil.insertDataToLoacl(app, "token", "stored");
		com.velsanix.ecup.util.SPUtil.insertDataToLoacl(app, "username", phone);
		com.velsanix.ecup.util.SPUtil.insertDataToLoacl(app, "userpass", "pw" + phone);
		open(AppStart.class, new Intent(Intent.ACTION_MAIN));
		// Runs the looper past the start screen while its login reply comes in.
		idle(1600);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// This assumes the app opened the main screen; any other screen fails the cast.
		XCupMainActivity main = next();
		idle(300);
		return main;
	}

	/** The person logged in, the socket authenticated; then the cup tab, with no cup bound yet. */
	protected static XCupMainActivity cupTab(String phone, String nick) throws Exception {
		// Both are set before loggedIn builds the main screen.
		XCupApplication.setBinded(false);
		com.velsanix.ecup.fragment.TabToastFragment.position = 2;
		XCupMainActivity main = loggedIn(phone, nick);
		String uid = server.uid(phone);
		// The cup tab is opened only once the socket reports this uid as connected.
		org.junit.Assert.assertTrue(waitFor(() -> server.socket().connected(uid)));
		main.findViewById(R.id.id_indicator_toasting).performClick();
		idle(100);
		return main;
	}

	/** The cup's link and its fff1 characteristic, once the app has connected to it. */
	protected android.bluetooth.BluetoothGatt gatt;
	protected android.bluetooth.BluetoothGattCharacteristic fff1;

	/** The cup at this address, as the test plays it: it accepts the link, offers fff0/fff1 and notifies on fff1 once asked to in its descriptor 2902. */
	protected void cupInReach(String mac) {
		android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		// Runs when the app connects to this address. A new service and fff1 are built on each
		// connection, replacing gatt and fff1.
		shadowOf(device).setGattConnectionInterceptor(g -> {
			gatt = g;
			android.bluetooth.BluetoothGattService service = new android.bluetooth.BluetoothGattService(
					java.util.UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
			fff1 = new android.bluetooth.BluetoothGattCharacteristic(java.util.UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
					android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE | android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE);
			fff1.addDescriptor(new android.bluetooth.BluetoothGattDescriptor(java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
					android.bluetooth.BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(fff1);
			shadowOf(g).addDiscoverableService(service);
			// The connection is reported 200 ms later on the main looper, after connectGatt has
			// returned to the app.
			new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(g).notifyConnection(mac), 200);
		});
	}

	/** Taps bind on the cup tab; the scan screen it opens sees a frame holding a QR code with this text; its result goes back to the tab. */
	protected static void scan(XCupMainActivity main, String text) throws Exception {
		main.findViewById(R.id.layout_my_cup_binded_container).performClick();
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		com.mobilereal.zxing.CaptureActivity capture = next();
		java.lang.reflect.Field field = com.mobilereal.zxing.CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		android.hardware.Camera camera = (android.hardware.Camera) field.get(capture);
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR code is a square as tall as the preview. With a 640×480 preview it is 480 wide,
		// so left is (640 − 480) / 2 = 80.
		com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 is a full-size Y plane followed by half as many VU bytes: 640×480×3/2 = 460800. The
		// chroma bytes stay 0.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		int left = (size.width - code.getWidth()) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= left && x - left < code.getWidth() && code.get(x - left, y);
				// Only luminance is written: 0 where the code is dark and 255 elsewhere, including
				// the side margins.
				nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		// The decode and finish happen within the preview callback itself.
		org.junit.Assert.assertTrue(capture.isFinishing());
		// Robolectric does not pass the result on, so it is handed to the main screen here.
		shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** A scan of this registered cup's code and its bind over Bluetooth, as the person does it on the cup tab. */
	protected void bindByScan(XCupMainActivity main, String qr, String mac) throws Exception {
		cupInReach(mac);
		scan(main, "http://down.cupmaker.example/xcup?sn=" + qr);
		org.junit.Assert.assertTrue(waitFor(() -> "解绑酒杯".equals(((TextView) main.findViewById(R.id.cup_bind_tv)).getText().toString())));
		// Runs the looper on after the bind so the Bluetooth exchange that follows can finish.
		idle(1700);
	}

	/** The cup tells the app something on fff1, as a notification; a cup whose notifications the app has not enabled says nothing. */
	protected void cupNotifies(int... bytes) {
		// Descriptor 0 is the 2902 one added in cupInReach. Notifications count as on only if the
		// app wrote ENABLE_NOTIFICATION_VALUE into it.
		if (!java.util.Arrays.equals(android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, fff1.getDescriptors().get(0).getValue())) {
			return;
		}
		byte[] packet = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Each int is cut to its low byte: 0xAA becomes (byte) −86, and bits above 255 are
			// lost.
			packet[i] = (byte) bytes[i];
		}
		fff1.setValue(packet);
		// The callback is called directly on the test thread, as the app's notification.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, fff1);
	}

	/** The app's own broadcasts so far named its package, and their receivers were registered not exported. */
	protected static void broadcastsStayedInTheApp() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		java.util.Set<String> open = new java.util.TreeSet<>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// Counted as open when an app action carries no explicit package equal to this app's.
			if (sent.getAction() != null && sent.getAction().startsWith("com.velsanix.ecup.") && !app.getPackageName().equals(sent.getPackage())) {
				open.add("sent to any app: " + sent.getAction());
			}
		}
		for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			// Only a filter's first action is checked.
			String action = receiver.intentFilter.countActions() > 0 ? receiver.intentFilter.getAction(0) : "";
			if (action.startsWith("com.velsanix.ecup.") && (receiver.flags & android.content.Context.RECEIVER_NOT_EXPORTED) == 0) {
				open.add("exported: " + receiver.broadcastReceiver.getClass().getName());
			}
		}
		org.junit.Assert.assertEquals(java.util.Collections.emptySet(), open);
	}

	/** Runs the main looper for the given time, while replies from the network come in. */
	protected static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each pass moves the looper's clock on by 50 ms and then sleeps 20 ms of real time so
			// network threads can answer. The looper clock therefore runs ahead of real time. At
			// least one pass always runs, even for 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds, at most ten seconds. */
	protected static boolean waitFor(BooleanSupplier condition) {
		// The limit is ten seconds of real time. The condition is checked before any idling, so
		// one that already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(50);
		}
		return true;
	}

	/** The screen that the app asked for last, opened as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// This needs an explicit component; an implicit intent has none, and this line then
		// throws.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Whether the screen the app asked for last is of this type. */
	protected static boolean started(Class<?> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// Peeks without removing, unlike next().
		return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
	}

	/** Types into a text field, as a person would. */
	protected static void type(Activity activity, int id, String text) {
		((android.widget.EditText) activity.findViewById(id)).setText(text);
	}

	/** The latest alert dialog with a message, once one other than the given one is up; not a loading dialog shown before it. */
	protected static AlertDialog alertAfter(AlertDialog before) {
		org.junit.Assert.assertTrue(waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Compared by identity with before. ProgressDialog is a subclass of AlertDialog, so it
			// is excluded explicitly.
			return dialog != before && dialog != null && !(dialog instanceof android.app.ProgressDialog)
					&& shadowOf(dialog).getMessage() != null && shadowOf(dialog).getMessage().length() > 0;
		}));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the row of a list whose text is the given name, once the list shows it. */
	protected static void tapRow(ListView list, String name) {
		idle(100);
		waitFor(() -> texts(list).contains(name));
		// Only rows currently laid out are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(name)) {
				// Rows with their own name view take the tap there; other lists get an item click
				// at the absolute position, first visible plus i.
				if (row.findViewById(R.id.region_name_tv) != null) {
					row.findViewById(R.id.region_name_tv).performClick();
				} else {
					list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				}
				return;
			}
		}
		throw new AssertionError(name + " not in " + texts(list));
	}

	/**
	 * On the region screens that a tap has opened, taps province, city and district (or 全部) and
	 * confirms; returns the intent they hand back to the screen below.
	 */
	protected static Intent region(String province, String city, String district) {
		int[] lists = {R.id.region_listview, R.id.second_region_listview, R.id.thrid_region_listview};
		String[] names = {province, city, district};
		Activity screen = null;
		for (int i = 0; i < lists.length; i++) {
			try {
				// Each tap opens the next level's screen, which next() then builds.
				screen = next();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			tapRow((ListView) screen.findViewById(lists[i]), names[i]);
		}
		// Confirms on the last screen opened, the district one.
		screen.findViewById(R.id.top_right_btn).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts a person sees on the screen. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// Invisible and gone views are skipped with their whole subtree. Texts come in depth-first
		// order.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Draws the screen into target/screens/NAME.png. */
	protected static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1×1, because createBitmap rejects a zero width or height on a screen not yet
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
