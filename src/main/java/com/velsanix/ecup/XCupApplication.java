/*
 * Sets up app-wide services once per process start and keeps shared static state that other
 * screens read. onCreate first stores the instance, because later setup reads it. init() then
 * configures the image loader, screen size, the Qiniu upload manager with a resume record, the
 * analytics session length and WeChat registration, and caches the default Display. initRong()
 * starts RongIM only in the main or push process, registers custom message types only in the main
 * process, and installs a click listener that opens image messages in a viewer. The static binders
 * are filled only when some caller binds a service through connection or clientSocketConnection.
 */
package com.velsanix.ecup;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.xcup.app.imageviewer.activity.ImageViewerActivity;
import com.velsanix.ecup.ble.CupService;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.rongrun.DoubaoMessage;
import com.velsanix.ecup.rongrun.DoubaoMessageProvider;
import com.velsanix.ecup.rongrun.PrizeMessage;
import com.velsanix.ecup.rongrun.PrizeMessageProvider;
import com.velsanix.ecup.rongrun.RongCloudEvent;
import com.velsanix.ecup.service.ClientSocketService;
import com.velsanix.ecup.util.MD5File;
import com.velsanix.ecup.util.TipsUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class XCupApplication extends Application {
    private static final String TAG = XCupApplication.class.getSimpleName();
    /**
     * Null until onCreate runs; getInstance() returns this same reference.
     */
    public static XCupApplication appContext = null;
    public static UploadManager uploadManager;
    /**
     * Set only by connection.onServiceConnected. Because onServiceDisconnected does nothing, it
     * keeps the last binder after a disconnect.
     */
    public static CupService.LocalBinder localBinder;
    /**
     * Set only by clientSocketConnection.onServiceConnected and likewise never cleared on
     * disconnect.
     */
    public static ClientSocketService.LocalBinder mClientBinder;
	/**
	 * Stays 0 until getScreenData() runs during init().
	 */
	public static int screenHeight = 0;
	public static int screenWidth = 0;

	// 微信appid
	private static final String APP_ID = "YOUR_WX_APP_ID";

	// IWXAPI 是第三方app和微信通信的openapi接口
	public static IWXAPI api;
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/**
	 * Evaluated once at class load. FileRecorder keeps its upload-progress records here so
	 * interrupted chunked uploads can resume.
	 */
	public static final String DIRPATH =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/Xcup/uploadBrokenRecord";
	private Display display;

	/** 判断是否支付成功(微信) */
	public boolean isPaiedSucceed = false;
	/**
	 * Static, so every caller sees one flag; it changes only through setBinded.
	 */
	private static boolean binded = false;
	public boolean isGamePlaying = false;
	public String friendId;

	public ServiceConnection connection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			localBinder = (CupService.LocalBinder) service;
		}
	};

	public ServiceConnection clientSocketConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mClientBinder = (ClientSocketService.LocalBinder) service;
		}
	};

	private Intent cupServiceIntent;
	private Intent clientSocketIntent;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "app application被杀重启了!!!");
		// Must come before init(). initImageLoader builds its downloader with appContext, which
		// would still be null if this moved later.
		appContext = this;
		init();
		AppManager.getAppManager();
		initRong();

	}

	private void regToWx() {
		// 通过WXAPIFactory工厂获取IWXApI的示例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将应用的appid注册到微信
		boolean result = api.registerApp(APP_ID);
		System.out.println("已注册到微信" + result);
	}

	public static XCupApplication getInstance() {
		return appContext;
	}

	private void init() {
		initImageLoader(getApplicationContext());
		getScreenData();
		initUploadConfiguration();
		// 每个session持续50s，超过50s计为新的session
		MobclickAgent.setSessionContinueMillis(50 * 1000);
		//像微信注册
		regToWx();
		// The cached Display backs getWindowWidth, getWindowHeight and the half and quarter
		// helpers; those would fail if called before init().
		if (display == null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			display = windowManager.getDefaultDisplay();
		}
	}

	public void getScreenData() {
		// 获取屏幕和密度
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWindowsManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWindowsManager.getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	private void initUploadConfiguration() {
		Configuration cfg;
		try {
			Recorder recorder = new FileRecorder(DIRPATH);
			// Record keys combine the upload key and the file's MD5, e.g. key "a.jpg" plus digest
			// D gives "a.jpg_._D". A changed file under the same key therefore does not resume a
			// stale record.
			KeyGenerator keyGen = new KeyGenerator() {
				public String gen(String key, File file) {
					return key + "_._" + MD5File.getFileMD5(file);
				}
			};
			// Files larger than the 512 KiB threshold go up in 256 KiB chunks, so a 1 MiB file
			// takes 4 chunks, while a 400 KiB file is sent in one request.
			cfg = new Configuration.Builder()
					.chunkSize(256 * 1024)  // 分块上传时，每块的大小
					.putThreshhold(512 * 1024)  // 启用分块上传阀值
					.connectTimeout(10) // 链接超时10秒
					.responseTimeout(60) // 服务器响应超时60秒
					.recorder(recorder, keyGen) // 上传状态记录
					.build();
			// 重用uploadManager。一般地，只需要创建一个uploadManager对象
			initUploadManager(cfg);
		} catch (IOException e) {
			// If FileRecorder cannot open DIRPATH, initUploadManager is skipped and uploadManager
			// stays null.
			e.printStackTrace();
		}
	}

	private void initUploadManager(Configuration cfg) {
		// Builds the upload manager only once, so a later call with another Configuration has no
		// effect.
		if (uploadManager == null) {
			uploadManager = new UploadManager(cfg);
		}
	}

	/**
	 * Five threads, LIFO order so the most recently requested images load first, MD5-named disk
	 * files and a 1000 MB disk cache. The downloader times out after 5 s for both connect and
	 * read. The downloader takes the static appContext, not the context argument.
	 */
	public static void initImageLoader(Context context) {
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY);
		config.denyCacheImageMultipleSizesInMemory();
		config.threadPoolSize(5);
		config.memoryCacheSize(2 * 1024 * 1024);// 2 Mb
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.memoryCache(new WeakMemoryCache());
		config.diskCacheSize(1000 * 1024 * 1024); // 1000 Mb
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		BaseImageDownloader downloader = new BaseImageDownloader(appContext, 5 * 1000,  //
				5 * 1000); // connectTimeout (5 s), readTimeout (5 s)超时时间  
		config.imageDownloader(downloader);
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Prefers the external app cache when storage is mounted and falls back to internal cache
	 * otherwise. Creates the directory if it is missing before returning its absolute path.
	 */
	public String getCachePath() {//文件储存路径
		File cacheDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = getExternalCacheDir();
		} else {
			cacheDir = getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir.getAbsolutePath();
	}

	@Override
	public void onTerminate() {
		Log.e(TAG, "app application被杀了!!!");
		super.onTerminate();
		// Ends the whole process after the framework callback.
		System.exit(0);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees decoded bitmaps held in memory; the disk cache is untouched.
		ImageLoader.getInstance().clearMemoryCache();
	}

	public int getWindowWidth() {
		return display.getWidth();
	}

	public int getWindowHeight() {
		return display.getHeight();
	}

	public int getHalfWidth() {
		// Integer division, e.g. a 1080-pixel width gives 540 here and 270 from getQuarterWidth.
		return display.getWidth() / 2;
	}

	public int getQuarterWidth() {
		return display.getWidth() / 4;
	}
	
	/** 
	* 初始化融云 
	*/
	private void initRong() {
		// Application.onCreate runs in every process of the app. RongIM is started only in the
		// main package process or the push process; getCurProcessName scans the running-process
		// list on each call.
		if ("com.velsanix.ecup".equals(getCurProcessName(getApplicationContext())) ||  
            "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {  

            //融云初始化   
            RongIM.init(this);
            System.out.println("RongIm init.....");
            
            // The event hooks and the custom message types with their display templates are
            // registered only in the main process, not in the push process.
            if ("com.velsanix.ecup".equals(getCurProcessName(getApplicationContext()))) {  
	            RongCloudEvent.init(this);  
	            try {
					RongIM.registerMessageType(DoubaoMessage.class);
					RongIM.registerMessageType(PrizeMessage.class);
					RongIM.registerMessageTemplate(new DoubaoMessageProvider());
					RongIM.registerMessageTemplate(new PrizeMessageProvider());
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		}
		// Installed in every process, whatever the checks above decided.
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {

			@Override
			public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				return false;
			}

			@Override
			public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				return false;
			}

			@Override
			public boolean onMessageLongClick(Context context, View view, Message message) {
				return false;
			}

			@Override
			public boolean onMessageLinkClick(Context context, String link) {
				return false;
			}

			@Override
			public boolean onMessageClick(Context mContext, View view, Message message) {
				// Only image messages react. While the remote URI is still null, the image is
				// still uploading, so the code shows a toast instead of opening the viewer.
				if (!(message.getContent() instanceof TextMessage) && message.getContent() instanceof ImageMessage) {
					ImageMessage imgMsg = (ImageMessage) message.getContent();
					if (imgMsg.getRemoteUri() == null) {
						TipsUtil.toast(mContext, "图片发送中...");
					} else if (!TextUtils.isEmpty(imgMsg.getRemoteUri().toString())) {
						ArrayList<String> picList = new ArrayList<String>();
						picList.add(imgMsg.getRemoteUri().toString());
						Intent intent = new Intent(mContext, ImageViewerActivity.class);
						// Needed because the activity is started from the Application context,
						// which has no task of its own.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putStringArrayListExtra("image_urls", picList);
						startActivity(intent);
					}
				}
				// Returns false for every message, including images, so the SDK's own click
				// handling still runs.
				return false;
			}
		});
	}
	
	
	/** 
	* 获取当前进程名称 
	* @param context 
	* @return 当前进程名称，找不到时为null 
	*/ 
	public static String getCurProcessName(Context context) {
		// Returns null when no running-process entry matches this pid, so callers compare with
		// "literal".equals(...) to avoid a null dereference.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	public static boolean isBinded() {
		return binded;
	}

	public static void setBinded(boolean b) {
		binded = b;
	}
}
