/*
 * Hosts the app's five-tab main screen: a ViewPager of home, friend list, toast, conversation list
 * and mine pages, driven by a row of indicator views whose shared click handler also repositions a
 * draggable prize button. On create it registers a receiver for new-friend and prize broadcasts
 * and a per-minute tick receiver that restarts the cup and socket services when they are missing.
 * For users not flagged isNewer, it also starts and binds those services, and their binders are
 * published on XCupApplication. Each resume re-checks a release endpoint and may show an update
 * dialog.
 */
package com.velsanix.ecup;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.bean.CheckVerisonDataVo;
import com.velsanix.ecup.bean.CheckVerisonInfoVo;
import com.velsanix.ecup.bean.CheckVerisonVo;
import com.velsanix.ecup.bean.FriendNewVo.DataVo;
import com.velsanix.ecup.ble.CupService;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.fragment.TabFriendListFragment;
import com.velsanix.ecup.fragment.TabHomeFragment;
import com.velsanix.ecup.fragment.TabMineFragment;
import com.velsanix.ecup.fragment.TabToastFragment;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.service.ClientSocketService;
import com.velsanix.ecup.util.AppInfoUtil;
import com.velsanix.ecup.util.DensityUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.ChangeColorIconWithTextView;
import com.velsanix.ecup.view.MainViewPager;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("ValidFragment")
public class XCupMainActivity extends BaseFragmentActivity implements OnTouchListener {
	private static final String TAG = XCupMainActivity.class.getSimpleName();
	private MainViewPager mViewPager;
	/**
	 * Index of the selected tab, 0 to 4, shared by mTabs and mTabIndicator; onPause, onStop and
	 * the prize click re-light the indicator at this index.
	 */
	private int mPosition;
	/**
	 * Page list in indicator order; slot 3 holds tabHomeFragment only so the list has five
	 * entries, while the adapter serves tabMessageFragment for that position.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();
	private TabHomeFragment tabHomeFragment;
	private TabFriendListFragment tabFriendShipFragment;
	private TabToastFragment tabToastFragment;
	private TabMineFragment tabMineFragment;
	/**
	 * Conversation list page, created lazily by enterFragment the first time the adapter asks for
	 * position 3.
	 */
	private Fragment tabMessageFragment;
	private ImageView newIcon;
	private TipsDialog mTipsDialog;
	/**
	 * Pending friend entries, reloaded from shared preferences and extended by
	 * MainSubBroadReceiver; null until the first new-friend broadcast arrives.
	 */
	private ArrayList<DataVo> newFriend;
	private MainSubBroadReceiver mainSubReceiver;
	private TextView tvCount;
	private LinearLayout messageTitleContainer;
	private View grayLineView;
	/**
	 * Set only by startServices; endServices checks them for null so it stops and unbinds only
	 * services this activity started.
	 */
	Intent cupServiceIntent,clientSocketIntent;
	private ImageView prizeIv;
	private RelativeLayout _root;
	/**
	 * Finger-to-margin offsets captured on ACTION_DOWN, so ACTION_MOVE keeps the button at the
	 * same spot under the finger.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Raw down position, compared on ACTION_UP against the touch slop to tell a drag from a tap.
	 */
	private int _xDown;
	private int _yDown;
	private TimerTickReceiver mTimerTickReceiver;
	/**
	 * Doubles as a flag: non-null means the tick receiver is already registered, so
	 * initTimeTickReceiver registers it only once.
	 */
	private IntentFilter filter;

	
	private LinearLayout lyCount;
	/**
	 * Shared preferences file and key holding the JSON list of pending friends written by
	 * MainSubBroadReceiver.
	 */
	public final static String PREFERENCES_NAME = "new_friend"; 
	public final static String NEW_FRIENDS_KEY = "friends"; 
	/**
	 * Message 4113 is posted by startServices 1500 ms after binding; binding completes
	 * asynchronously through clientSocketConnection, which stores the binder that this handler
	 * reads before calling authenticationCheck.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4113:
				if(XCupApplication.mClientBinder.getService() != null){
					XCupApplication.mClientBinder.getService().authenticationCheck();
				}else{
					TipsUtil.toast(XCupMainActivity.this, "socket authorization failed,please restart app again ！");
				}
				break;

			default:
				break;
			}
		};
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (MainViewPager) findViewById(R.id.id_viewpager);
        newIcon = (ImageView) findViewById(R.id.red_new_iv);
        _root = (RelativeLayout) findViewById(R.id.main_container);
        tvCount = (TextView) findViewById(R.id.id_home_textCount);
        messageTitleContainer = (LinearLayout) findViewById(R.id.layout_main_home_titlebar_id);
        grayLineView = findViewById(R.id.layout_main_gray_line_container);
        lyCount = (LinearLayout) findViewById(R.id.id_layout_home_count);
		// Tabs come first because initTabs builds mAdapter, which setAdapter below needs, and
		// fills mTabIndicator.
		initTabs();
		initTopViews();
		initBroadCastReceiver();
        // initLayoutParams assigns prizeIv, so it must run before prizeVerify touches the button.
        initLayoutParams();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		// A limit of 4 keeps all five pages alive, so switching tabs never destroys a page's
		// views.
		mViewPager.setOffscreenPageLimit(4);
		//启动Socket Service
		if(!SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isNewer")){
			startServices();
		}
        initMessageCount();
        SPUtil.insertBooleanDataToLoacl(this, "show_update_dialog", false);
        prizeVerify();
    }
    /**
     * Shows the coloured or gray prize button from the stored isPrize flag, which
     * MainSubBroadReceiver updates when prize broadcasts arrive.
     */
    private void prizeVerify() {
		if(SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isPrize")){
			prizeIv.setBackgroundResource(R.drawable.pan);
		}else{
			prizeIv.setBackgroundResource(R.drawable.pan_gray);
		}
	}
	/**
     * 初始化按钮的位置及其他一些参数
     */
    @SuppressWarnings("deprecation")
	private void initLayoutParams() {
        // Newer users never see the button; others get it pinned near the bottom-right by margins,
        // e.g. on a 1080-pixel-wide screen where dip2px returns 240 for 80 dp, leftMargin is 840.
        // The touch listener is attached only in this branch, so only a visible button can be
        // dragged.
        prizeIv = (ImageView) findViewById(R.id.lucky_prize);
        prizeIv.setClickable(true);
        prizeIv.setOnClickListener(clickListener);
    	if(SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isNewer")){
    		prizeIv.setVisibility(View.GONE);
    	}else{
    		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		layoutParams.leftMargin = XCupApplication.screenWidth - DensityUtil.dip2px(this, 80);
    		layoutParams.topMargin = XCupApplication.screenHeight - DensityUtil.dip2px(this, 160);
    		prizeIv.setVisibility(View.VISIBLE);
    		prizeIv.setLayoutParams(layoutParams);
    		prizeIv.setOnTouchListener(this);
    	}
    }
    /**
     * Turns the inherited title bar into the message tab's header; the add button it shows routes
     * through clickListener's top_right_btn case to ConversationAddMemberActivity.
     */
    private void setMessageTopView(){
    	setTopTitle(R.string.str_tab_message);
        hideLeftBtn(true);
        hideRightBtn(false);
        setTopRightBtnImage(R.drawable.btn_add);
        showView(top_right_btn_image);
        top_right_btn.setOnClickListener(clickListener);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
		// The red dot follows the pending friend list each time the screen returns to the front.
		if(StringUtil.isEmpty(newFriend) ){
			newIcon.setVisibility(View.GONE);
		}else{
			newIcon.setVisibility(View.VISIBLE);
		}
		// Runs on every resume, so the update check repeats each time the user comes back to this
		// screen.
		checkUpdate();
    }
    
	@Override
	protected void onPause() {
	    super.onPause();
	    // Re-lights the current tab, since clicks such as the prize or add button first clear all
	    // highlights in resetOtherTabs.
	    mTabIndicator.get(mPosition).setIconAlpha(1.0f);
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    mTabIndicator.get(mPosition).setIconAlpha(1.0f);
	}
	/**
	 * 广播接收器
	 */
	private void initBroadCastReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		// Broadcasts on this action carry newFriend, prizeOver or prizeFlag extras, handled in
		// MainSubBroadReceiver.
		intentfilter.addAction("com.velsanix.ecup.mainReceiver");
		mainSubReceiver = new MainSubBroadReceiver();
		AppInfoUtil.registerOwnReceiver(this, mainSubReceiver, intentfilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velsanix.ecup.prizeMessage");
        initTimeTickReceiver();
	}
	private void initTimeTickReceiver(){
        // ACTION_TIME_TICK fires once a minute; this receiver is unregistered in onDestroy.
        if(filter == null){
            filter= new IntentFilter(Intent.ACTION_TIME_TICK);
            mTimerTickReceiver = new TimerTickReceiver();
            registerReceiver(mTimerTickReceiver, filter);
        }
	}

	/**
	 * Builds mTabs and the adapter, then links the indicator row; the order of adds must match
	 * indicator order because click handlers select pages by index.
	 */
	private void initTabs() {
        tabHomeFragment = new TabHomeFragment();
        if (!tabHomeFragment.isAdded()) {
            mTabs.add(tabHomeFragment);
        }
        
        tabFriendShipFragment = new TabFriendListFragment();
        if (!tabFriendShipFragment.isAdded()) {
            mTabs.add(tabFriendShipFragment);
        }
        
        tabToastFragment = new TabToastFragment();
        if (!tabToastFragment.isAdded()) {
            mTabs.add(tabToastFragment);
        }
        // 第4页为会话列表，此处仅占位
        mTabs.add(tabHomeFragment);
        tabMineFragment = new TabMineFragment();
        if (!tabMineFragment.isAdded()) {
            mTabs.add(tabMineFragment);
        }

        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, and
        // then keeps the fragment it returns.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
            	return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
            	Fragment fragment;
            	switch (position) {
				// Position 3 bypasses mTabs and returns the lazily built conversation list.
				case 3:
					enterFragment();
					fragment = tabMessageFragment;
					break;

				default:
					fragment = mTabs.get(position);
					break;
				}
            	return fragment;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
            	return super.instantiateItem(container, position);
            }
        };
        initTabIndicator();
	}
    /**
     * 初始化会话列表
     * */
	private void enterFragment() {
        	if (tabMessageFragment == null) {
				ConversationListFragment fragment = ConversationListFragment.getInstance();
				Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
						.appendPath("conversationlist")
						.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话非聚合显示
						.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
						.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
						.appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
						.appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
						.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
						.build();
				fragment.setUri(uri);
				Log.i(TAG,"融云消息列表初始化执行了...");
				tabMessageFragment = fragment;
			}
	}

	/**
	 * 初始化底部栏
	 */
	private void initTabIndicator() {
		// The five indicators are added in page order, so index i in mTabIndicator lights the tab
		// for page i.
		ChangeColorIconWithTextView one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_home);
		ChangeColorIconWithTextView two = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_friendship);
		ChangeColorIconWithTextView three = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_toasting);
		ChangeColorIconWithTextView four = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_message);
		ChangeColorIconWithTextView five = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_mine);

		mTabIndicator.add(one);
		mTabIndicator.add(two);
		mTabIndicator.add(three);
		mTabIndicator.add(four);
		mTabIndicator.add(five);

		one.setOnClickListener(clickListener);
		two.setOnClickListener(clickListener);
		four.setOnClickListener(clickListener);
		three.setOnClickListener(clickListener);
		five.setOnClickListener(clickListener);

		// Only the home indicator starts lit, matching setCurrentItem(0) in onCreate.
		one.setIconAlpha(1.0f);
	}
	private void createGroupConversation() {
        Intent intent = new Intent(this, ConversationAddMemberActivity.class);
	    startActivity(intent);
	}
	/**
	 * Shared by the tab indicators, the prize button, the title bar's add button and the toast
	 * confirm button.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Every click first clears all five highlights; each tab branch then lights its own,
			// and the other branches must restore one themselves.
			resetOtherTabs();
			switch (v.getId()) {
			case R.id.id_indicator_home:
				// isNewer users are sent to WXEntryActivity; this branch and the next finish only
				// this activity, while the last three finish every activity before starting it.
				if(SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isNewer")){
					startActivity(new Intent(XCupMainActivity.this, WXEntryActivity.class));
					AppManager.getAppManager().finishActivity(XCupMainActivity.this);
				}else{
					// A tab switch moves the prize button back to its default corner, undoing any
					// drag.
					LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = XCupApplication.screenWidth - DensityUtil.dip2px(XCupMainActivity.this, 80);
					layoutParams.topMargin = XCupApplication.screenHeight - DensityUtil.dip2px(XCupMainActivity.this, 160);
					prizeIv.setLayoutParams(layoutParams);
					messageTitleContainer.setVisibility(View.GONE);
					grayLineView.setVisibility(View.GONE);

					mPosition = 0;
					mTabIndicator.get(0).setIconAlpha(1.0f);
					// Passing false switches pages without the scroll animation.
					mViewPager.setCurrentItem(0,false);
				}
				break;
			case R.id.id_indicator_friendship:
				if(SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isNewer")){
					startActivity(new Intent(XCupMainActivity.this, WXEntryActivity.class));
					AppManager.getAppManager().finishActivity(XCupMainActivity.this);
				}else{
					LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = XCupApplication.screenWidth - DensityUtil.dip2px(XCupMainActivity.this, 80);
					layoutParams.topMargin = XCupApplication.screenHeight - DensityUtil.dip2px(XCupMainActivity.this, 160);
					prizeIv.setLayoutParams(layoutParams);
					messageTitleContainer.setVisibility(View.GONE);
					grayLineView.setVisibility(View.GONE);

					mPosition = 1;
					mTabIndicator.get(1).setIconAlpha(1.0f);
					mViewPager.setCurrentItem(1,false);
				}
				break;
			case R.id.id_indicator_toasting:
				if(SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isNewer")){
					AppManager.getAppManager().finishAllActivity();
					startActivity(new Intent(XCupMainActivity.this, WXEntryActivity.class));
				}else{
					LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = XCupApplication.screenWidth - DensityUtil.dip2px(XCupMainActivity.this, 80);
					layoutParams.topMargin = XCupApplication.screenHeight - DensityUtil.dip2px(XCupMainActivity.this, 160);
					prizeIv.setLayoutParams(layoutParams);
					messageTitleContainer.setVisibility(View.GONE);
					grayLineView.setVisibility(View.GONE);

					mPosition = 2;
					mTabIndicator.get(2).setIconAlpha(1.0f);
					mViewPager.setCurrentItem(2,false);
				}
				break;
			case R.id.id_indicator_message:
				if(SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isNewer")){
					AppManager.getAppManager().finishAllActivity();
					startActivity(new Intent(XCupMainActivity.this, WXEntryActivity.class));
				}else{
					LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = XCupApplication.screenWidth - DensityUtil.dip2px(XCupMainActivity.this, 80);
					// 210 dp instead of 160 lifts the button 50 dp higher on the message tab.
					layoutParams.topMargin = XCupApplication.screenHeight - DensityUtil.dip2px(XCupMainActivity.this, 210);
					prizeIv.setLayoutParams(layoutParams);
					// Only the message page shows the title bar and gray divider; every other tab
					// hides them.
					setMessageTopView();
					messageTitleContainer.setVisibility(View.VISIBLE);
					grayLineView.setVisibility(View.VISIBLE);

					
					mPosition = 3;
					mTabIndicator.get(3).setIconAlpha(1.0f);
					mViewPager.setCurrentItem(3,false);
				}
				break;
			case R.id.id_indicator_mine:
				if(SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isNewer")){
					AppManager.getAppManager().finishAllActivity();
					startActivity(new Intent(XCupMainActivity.this, WXEntryActivity.class));
				}else{
					LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = XCupApplication.screenWidth - DensityUtil.dip2px(XCupMainActivity.this, 80);
					layoutParams.topMargin = XCupApplication.screenHeight - DensityUtil.dip2px(XCupMainActivity.this, 160);
					prizeIv.setLayoutParams(layoutParams);
					messageTitleContainer.setVisibility(View.GONE);
					grayLineView.setVisibility(View.GONE);

					mPosition = 4;
					mTabIndicator.get(4).setIconAlpha(1.0f);
					mViewPager.setCurrentItem(4,false);
				}
				break;
			case R.id.lucky_prize:
				// Refreshes the button's drawable from isPrize before opening the prize screen.
				if(SPUtil.getBooleanDataFromLoacl(XCupMainActivity.this, "isPrize")){
					prizeIv.setBackgroundResource(R.drawable.pan);
				}else{
					prizeIv.setBackgroundResource(R.drawable.pan_gray);
					mTabIndicator.get(mPosition).setIconAlpha(1.0f);
				}
				startActivity(new Intent(XCupMainActivity.this, XCupPrizeActivity.class));  
				break;
			case R.id.top_right_btn:
				
				// Re-lights the message tab after resetOtherTabs cleared it, since the add button
				// is shown only on that tab.
				mTabIndicator.get(3).setIconAlpha(1.0f);
				createGroupConversation();
				break;
			case R.id.toast_confirm_btn:
				hideBonusDialog();
				break;
			default:
				break;
			}
		}
	};
	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicator.size(); i++) {
			mTabIndicator.get(i).setIconAlpha(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Receivers are unregistered before endServices, so the tick receiver cannot restart the
		// services once they are stopped.
		unregisterReceiver(mainSubReceiver);
		unregisterReceiver(mTimerTickReceiver);
		endServices();
		System.out.println("主页 mainActivity被销毁了");
		super.onDestroy();
	}
	private void hideBonusDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (mTipsDialog != null && mTipsDialog.isShowing()) {
			mTipsDialog.dismiss();
		}
	}
	/**
	 * 启动两个Service
	 */
	private void startServices() {
		// Each service is both started and bound: started so it keeps running after an unbind,
		// bound so its connection can publish the binder on XCupApplication.
		cupServiceIntent = new Intent(XCupMainActivity.this, CupService.class); 
		startService(cupServiceIntent); 
		bindService(cupServiceIntent, connection,BIND_AUTO_CREATE);  
		
		clientSocketIntent = new Intent(XCupMainActivity.this, ClientSocketService.class); 
		startService(clientSocketIntent); 
		bindService(clientSocketIntent, clientSocketConnection, BIND_AUTO_CREATE);
		
		// Schedules the authentication check handled by myHandler 1.5 seconds later.
		myHandler.sendEmptyMessageDelayed(4113, 1500);
	}
	
	private void endServices(){
		// Intents are null when startServices never ran, as for isNewer users, so nothing is
		// stopped or unbound then.
		if(cupServiceIntent !=null){
			stopService(cupServiceIntent);
			unbindService(connection);
		}
		if(clientSocketIntent !=null){
			stopService(clientSocketIntent);
			unbindService(clientSocketConnection);
		}
	}
	/**
	 * Publishes the cup service binder app-wide on connect; a disconnect leaves the old value in
	 * place.
	 */
	private ServiceConnection connection = new ServiceConnection() {  
		  
		public void onServiceDisconnected(ComponentName name) {  
		}  
		  
		public void onServiceConnected(ComponentName name, IBinder service) {  
			XCupApplication.localBinder = (CupService.LocalBinder)service;  
		}  
	}; 
	/**
	 * Publishes the socket service binder that myHandler's authentication check reads; a
	 * disconnect leaves the old value in place.
	 */
	private ServiceConnection clientSocketConnection = new ServiceConnection() {  
		  
		public void onServiceDisconnected(ComponentName name) {  
		}  
		  
		public void onServiceConnected(ComponentName name, IBinder service) {  
			XCupApplication.mClientBinder = (ClientSocketService.LocalBinder)service;  
		}  	
	};
	
	/**
	 * Returns the field itself, not a copy; it is null before any new-friend broadcast arrives.
	 */
	public ArrayList<DataVo> getNewFriend() {
		return newFriend;
	}

		/**
		 * Acts on one extra per broadcast, checked in the order newFriend, prizeOver, prizeFlag,
		 * so a broadcast carrying newFriend ignores the prize extras.
		 */
		class MainSubBroadReceiver extends BroadcastReceiver {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Context context, Intent intent) {
				if(!TextUtils.isEmpty(intent.getStringExtra("newFriend"))){
					Gson gson = new Gson();
					// The stored list is reloaded on each broadcast so earlier entries survive; a
					// stored string without "avatar" is treated as no list.
					SharedPreferences preference = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
					String newFriends = preference.getString(NEW_FRIENDS_KEY, "");
					if (!newFriends.isEmpty()&&newFriends.contains("avatar")) {
						newFriend = (ArrayList<DataVo>) gson.fromJson(newFriends, new TypeToken<List<DataVo>>() {}.getType());
					} else {
						newFriend = new ArrayList<DataVo>();
					}
					LogTrace.e(TAG, "MainSubBroadReceiver", "-----------onReceive----");
					
					if (intent != null) {
						String content = intent.getStringExtra("newFriend");
						if (newFriend == null) {
							newFriend = new ArrayList<DataVo>();
						}
						if (content != null) {
							DataVo item = null;
							try {
								// A malformed payload leaves item null and is logged below instead
								// of saved.
								item = gson.fromJson(content, DataVo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (item != null) {
								// Duplicates are matched by id only: if the list holds id 7 and id
								// 7 arrives again, nothing is added and no analytics event is
								// sent, but the list is still written back.
								if (newFriend.size() != 0) {
									boolean hasItem = false;
									for (int i = 0; i < newFriend.size(); i++) {
										if (newFriend.get(i).getId().equals(item.getId())) {
											hasItem = true;
											break;
										}
									}
									if (!hasItem) {
										newFriend.add(item);
										newIcon.setVisibility(View.VISIBLE);
										MobclickAgent.onEvent(context, "AddFriend");
									}
								} else {
									newFriend.add(item);
									newIcon.setVisibility(View.VISIBLE);
									MobclickAgent.onEvent(context, "AddFriend");
								}
	
								// The whole list is serialized back under NEW_FRIENDS_KEY; commit
								// writes synchronously on the main thread.
								String addedFriends = gson.toJson(newFriend);
								SharedPreferences.Editor editor = preference.edit();
								editor.putString(NEW_FRIENDS_KEY, addedFriends);
								editor.commit();
								// Depends on mTabs index 1 being the friend list page, as set up
								// in initTabs.
								TabFriendListFragment fragment = (TabFriendListFragment)mTabs.get(1);
								fragment.setFriendNewFlag(true);
	
								// When the friend page is already showing, the visible hint is
								// delivered to it again so it can react to the new flag now.
								if(mViewPager.getCurrentItem() == 1){
									fragment.setUserVisibleHint(true);
								}
							} else {
								LogTrace.e(TAG, "MainSubBroadReceiver", "onReceive--------------解析数据失败");
							}
						}
					}
				} else if(!TextUtils.isEmpty(intent.getStringExtra("prizeOver")) && "/prize/over/".equals(intent.getStringExtra("prizeOver"))) {
					// Only the exact path "/prize/over/" turns the button gray and clears isPrize.
					prizeIv.setBackgroundResource(R.drawable.pan_gray);
					SPUtil.insertBooleanDataToLoacl(context, "isPrize", false);
				} else if (!TextUtils.isEmpty(intent.getStringExtra("prizeFlag"))) {
                    // Any non-empty prizeFlag marks a prize as available; the value "0" also opens
                    // the prize screen, started from the application context.
                    SPUtil.insertBooleanDataToLoacl(context, "isPrize", true);
                    prizeIv.setBackgroundResource(R.drawable.pan);
                    if("0".equals(intent.getStringExtra("prizeFlag")))
                        startActivity(new Intent(XCupApplication.appContext, XCupPrizeActivity.class));
				}
			}
		}
	
		@Override
		public void onBackPressed() {
			// 回到桌面，不结束当前页面
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			// The home intent moves the user to the launcher while this activity stays alive; the
			// forced-update dialog's exit button also goes through here.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(homeIntent);
		}
	
	/**
     * 初始化消息计数
     * */
    private void initMessageCount() {
		// Unread counts are tracked for private and discussion conversations only, and the
		// listener is registered 500 ms later on the main thread.
		Conversation.ConversationType[] conversationTypes={
					Conversation.ConversationType.PRIVATE,
					Conversation.ConversationType.DISCUSSION,};

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
			}
		}, 500) ;
    }
    
    private void checkUpdate() {
		// Sends the package name, platform "2" and the current version name to the release check
		// endpoint.
		RequestParams params = new RequestParams();
		params.put("product_id", AppInfoUtil.getAppPackageName(this));
		params.put("platform", "2");
		params.put("version", AppInfoUtil.getAppVersionName(this));
        HttpClientUtil.post("/release/check/", params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogTrace.i(TAG, "GET_APP_CHECK", "onSuccess------content = " + content);
				Gson gson = new Gson();
				CheckVerisonVo checkVerisonVo = null;
				try {
					checkVerisonVo = gson.fromJson(content, CheckVerisonVo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only code "0" with non-null data, info and version reaches the comparison; parse
				// errors and other codes are dropped without a message.
				if (checkVerisonVo != null &&  checkVerisonVo.getCode().equals("0")) {
					CheckVerisonDataVo data = checkVerisonVo.getData();
					if (data != null) {
						CheckVerisonInfoVo info = data.getInfo();
						if (info != null) {
							if (info.getVersion() != null) {
								compareVersion(info);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String error,
					Throwable throwable) {  
				// Failures are only logged, so the next onResume simply tries again.
				LogTrace.i(TAG, "GET_APP_CHECK", "onFailure------error = " + error);
			}

        });
	}
    private void compareVersion(CheckVerisonInfoVo info) {
		String versionServer = info.getVersion();
		String versionCurrent = AppInfoUtil.getAppVersionName(this);
		try {
			// A positive result means the server version is newer; policy "upgrade" shows the
			// dialog whose negative button leaves through onBackPressed, and any other policy
			// shows the dialog whose cancel does nothing.
			if (AppInfoUtil.compareVersion(versionServer, versionCurrent) > 0) {
				if (info.getPolicy() != null && info.getPolicy().equals("upgrade")) {
					showForceUpdateDialog(info.getUrl());
				} else {
					showUpdateDialog(info.getUrl());
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
    private void showUpdateDialog(final String url) {
    	showConfirmDialog("有新版本更新，是否立即更新？", true, new OnPositiveClickListener() {
			@Override
			public void positiveClick() {
				downloadFromBrowser(url);
			}
		}, new OnNegitiveClickListener() {
			@Override
			public void NegitiveClick() {
				
			}
		});
    }
    
    private void showForceUpdateDialog(final String url) {
    	showConfirmDialog("有新版本更新，是否立即更新？",R.string.btn_quick_update,R.string.btn_exit, true, new OnPositiveClickListener() {
			@Override
			public void positiveClick() {
				downloadFromBrowser(url);
			}
		}, new OnNegitiveClickListener() {
			@Override
			public void NegitiveClick() {
				onBackPressed();
			}
		});
    }
    
    /**
     * Opens the download URL with ACTION_VIEW, leaving the download to whichever app handles the
     * link.
     */
    private void downloadFromBrowser(String url) {
    	Intent intent = new Intent(); 
    	intent.setAction("android.intent.action.VIEW");
    	Uri content_url = Uri.parse(url);
        intent.setData(content_url);     
        startActivity(intent);
    }
	/*------------融云数据----------------*/
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener =
		new RongIM.OnReceiveUnreadCountChangedListener() {

			// Count 0 hides the badge, 1 to 99 shows the number, and anything else shows "...",
			// e.g. 150 becomes "..."; INVISIBLE keeps the badge's space in the layout.
			@Override
			public void onMessageIncreased(int count) {
				if (count == 0) {
					lyCount.setVisibility(View.INVISIBLE);
				} else if (count > 0 && count < 100) {
					lyCount.setVisibility(View.VISIBLE);
					tvCount.setText(count + "");
				} else {
					lyCount.setVisibility(View.VISIBLE);
					tvCount.setText("...");
				}
			}
		};
		
	
	/**
	 * 接收每分钟的时间广播，检查服务是否存活
	 */
	public class TimerTickReceiver extends BroadcastReceiver{
	    /**
	     * Reset at the start of every tick so a service that stopped since the last check is
	     * detected.
	     */
	    boolean isCupServiceRunning = false,isSocketServiceRunning=false;
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
	        	  isCupServiceRunning = false;
	        	  isSocketServiceRunning = false;
	        	  ActivityManager activityManager=(ActivityManager)
			    XCupApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
	            	  // Matches services by fully qualified class name, so these strings must
	            	  // change with any rename of CupService or ClientSocketService.
	            	  List<ActivityManager.RunningServiceInfo> serList=activityManager.getRunningServices(Integer.MAX_VALUE);
			    for (ActivityManager.RunningServiceInfo runningServiceInfo : serList) {
			    	if ("com.velsanix.ecup.ble.CupService".equals(runningServiceInfo.service.getClassName())) {
			    		isCupServiceRunning = true;
	                }
	                if ("com.velsanix.ecup.service.ClientSocketService".equals(runningServiceInfo.service.getClassName())) {
			    		isSocketServiceRunning = true;
	                }
			    }
	            if (!isCupServiceRunning) {
	                Log.e(TAG, "cupService is dead");
	                Intent i = new Intent(context, CupService.class);
	                context.startService(i);
	                // A restarted service is bound again with the same connection, so the binder
	                // on XCupApplication is replaced when it connects.
	                bindService(i, connection, Context.BIND_AUTO_CREATE);
	            }else{
	                Log.e(TAG, "cupService is still alive");
	            }
	            if (!isSocketServiceRunning) {
	                Log.e(TAG, "ClientSocketService is dead");
	                Intent j = new Intent(context, ClientSocketService.class);
	                context.startService(j);
	                bindService(j, clientSocketConnection, Context.BIND_AUTO_CREATE);
	            }else{
	                Log.e(TAG, "ClientSocketService is still alive");
	            }
	            return;
	        }
	    }


	}

	/**
	 * 拖动抽奖按钮
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen coordinates are used because coordinates relative to the view would shift as
		// the view itself moves.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			// E.g. touching down at raw X 900 with leftMargin 840 gives _xDelta 60.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xDown = X;
			_yDown = Y;
			break;
		case MotionEvent.ACTION_UP:
			// Letting go after a drag past the touch slop is no tap: the button's press is
			// dropped, so the prize screen opens on a tap only.
			int slop = ViewConfiguration.get(this).getScaledTouchSlop();
			if (Math.abs(X - _xDown) > slop || Math.abs(Y - _yDown) > slop) {
				v.setPressed(false);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP: 
			break;
		case MotionEvent.ACTION_MOVE:
			LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			// Continuing the example, moving to X 700 sets leftMargin 640, so the button keeps the
			// 60-pixel offset under the finger.
			layoutParams.leftMargin = X - _xDelta;
			layoutParams.topMargin = Y - _yDelta;
			v.setLayoutParams(layoutParams);
			break;
		}
		_root.invalidate();
		// Returning false lets the view's own touch handling run after this, so a tap still
		// reaches clickListener and opens the prize screen.
		return false;
	}

}
