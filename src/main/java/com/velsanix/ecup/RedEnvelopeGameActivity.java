/*
 * Runs a multiplayer shake game around red envelopes, in which the local user starts a round as
 * "master" or joins as "join", and the players shown in eight slots take turns shaking the phone.
 * Button clicks and shakes send requests through the application's client service. Replies come
 * back as broadcasts on the action "com.velsanix.ecup.redGame", which MySubReceiver either handles
 * itself or turns into myHandler messages. Those handlers switch between fragments that all come
 * from the layout, redraw the player slots and change the light through the local service.
 * mPlayerList is shared state and is copied to SessionVo after each change. gamePlayer, serialNum
 * and the flags isShaked, isPermitted, isBack and flag carry the round's state between handlers.
 */
package com.velsanix.ecup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.bean.GamePlayerVo;
import com.velsanix.ecup.bean.RankBangVo;
import com.velsanix.ecup.bean.RedGameExitRespVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.fragment.TabGameCaughtedFragment;
import com.velsanix.ecup.fragment.TabGameEnvelopAgainFragment;
import com.velsanix.ecup.fragment.TabGameEnvelopResultFragment;
import com.velsanix.ecup.fragment.TabGameGuidFragment;
import com.velsanix.ecup.fragment.TabPlayerGameFragment;
import com.velsanix.ecup.fragment.TabSponsorGameFragment;
import com.velsanix.ecup.fragment.TabToastFragment;
import com.velsanix.ecup.fragment.TabWinnerEnvelopFragment;
import com.velsanix.ecup.util.AppInfoUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.RoundImageView;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity is also its own accelerometer listener, so registering and unregistering pass
 * "this" and shakes arrive in onSensorChanged.
 */
public class RedEnvelopeGameActivity extends BaseActivity implements
		SensorEventListener {

	/**
	 * Also serves as the tag of the screen wake lock created in initWakeLockManager.
	 */
	private static final String TAG = (RedEnvelopeGameActivity.class
			.getSimpleName());

	/**
	 * The seven fragments are declared in the activity layout and looked up by id in initFragment;
	 * the screen changes by hiding one and showing another.
	 */
	private TabGameGuidFragment mTabGuideFragment;

	private TabSponsorGameFragment mTabSponsorGameFragment;

	private TabPlayerGameFragment mTabPlayerGameFragment;

	private TabGameCaughtedFragment mTabGameCaughtFragment;

	private TabGameEnvelopAgainFragment mTabEnvelopAgainFragment;

	private TabWinnerEnvelopFragment mTabWinnerEnvelopFragment;

	private TabGameEnvelopResultFragment mTabEnvelopResultFragment;

	/**
	 * The two bottom buttons are reused across stages, and their view tag, not their id alone,
	 * decides what a click does; the last four views belong to dialogs and are bound each time a
	 * dialog is shown.
	 */
	private TextView bottomLeftTv, bottomRightTv, leftTipTv, loginConfirmTv,
			exitTv, cancelTv;

	private RelativeLayout bottomContainer;

	private View grayView;

	/**
	 * These views live inside fragment views, not in the activity layout, so they can only be
	 * found after initFragment has run.
	 */
	private TextView mBottomTipTv, mEnvelopCountTv, mEnvelopNickNameTv,
			mPunishNickNameTv, caughterNameTv, caughterNameTv2, shakeGameTv,
			shakeAgainTv2, shakeTipTv, shakeTipTv2, clinkTipTv;

	private RoundImageView caughterRoundIv, mEnvelopPortiartIv,
			mPunishPortiartIv, caughterRoundIv2;

	private ImageView caughtedIv, panIv, mGameWaitAgainIv, sadIv;

	/**
	 * Comes from the "position" intent extra, default -1, and is used as lightColor[mPosition -
	 * 1], so position 1 selects index 0.
	 */
	private int mPosition;

	/**
	 * The player caught in the current round, found by id in executeCaughtOperation; it stays null
	 * until a catch arrives, and the envelope, winner and result screens all read its avatar and
	 * nick.
	 */
	private GamePlayerVo gamePlayer;

	private Intent subIntent;

	private String gameFlag = "once";

	/**
	 * "waving" before the first catch and "gameing" after a gameCaughted broadcast; the gameOver
	 * "continue" branch uses it to choose how to react to a leaving player.
	 */
	private String gameFlagStr = "waving";

	/**
	 * Set to "master" or "join" by the bottom buttons before the start request; while it is null
	 * the role-based branches in the receiver and handler do nothing.
	 */
	private String myRole;

	/**
	 * Request code for RedEnvelopDispatcherActivity; its OK result is forwarded to myHandler as
	 * message 4137.
	 */
	private static final int REQUEST_PACKAGE_DISPATCHER = 1;

	/**
	 * tipDialog is the exit confirmation, and loginToastDialog is shown when the rush request
	 * returns code "4000001".
	 */
	private TipsDialog tipDialog, loginToastDialog;

	private SensorManager mSensorManager = null;

	private Vibrator mVibrator = null;

	/**
	 * Decides what the exit button does: while true a joiner just leaves, and a master sends the
	 * exit request; once false, set by a clink list or the again buttons, every role sends the
	 * exit request.
	 */
	private boolean isBack = true;

	/**
	 * Becomes true after a start result or a clink list, from which point the top close button
	 * asks for confirmation instead of finishing at once.
	 */
	private boolean flag = false;

	/**
	 * Index i in each container, avatar and nick array is slot i of the sponsor (1) or player (2)
	 * fragment, and each array has eight entries.
	 */
	private LinearLayout[] mLinearLayoutContainer1;

	private LinearLayout[] mLinearLayoutContainer2;

	private RoundImageView[] mRoundImageViewArray1;

	private RoundImageView[] mRoundImageViewArray2;

	private TextView[] mNickTvArray1;

	private TextView[] mNickTvArray2;

	private MySubReceiver mySubReceiver;

	private ProgressDialog mProgressDialog;

	private List<RankBangVo.UserVo> mUserList;

	/**
	 * Current players of the game; every change is followed by SessionVo.getDefault().setmUserList
	 * so that code reading SessionVo sees the same list.
	 */
	private List<GamePlayerVo> mPlayerList;

	/**
	 * Guard that lets one strong shake send one run request; reset to false by the start,
	 * gameMore, drink, rushOver and gameOver handlers so that the next shake counts.
	 */
	private boolean isShaked;

	/**
	 * Local user id read from stored data and compared with player ids, the caught id and the ids
	 * in the exit response.
	 */
	private String myId;

	/**
	 * True when the local user is the one caught, false when someone else is; message 4136 uses it
	 * to choose which drink image to show.
	 */
	public static boolean isCaughtFlag;

	/**
	 * Envelope serial from the dispatcher result (4137) or a packageRush broadcast (4144), sent
	 * with the rush request.
	 */
	private String serialNum;

	private PowerManager mPowerManager;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * When true, pressing back opens the exit confirmation dialog; stages where the user must act,
	 * such as being caught or facing the envelope, set it to false.
	 */
	private boolean isPermitted;

	/** Whether the game listens for shakes; a pause stops listening, and the resume listens again. */
	private boolean isListening;

	/**
	 * setContentView must come before findViews because every fragment and view is looked up from
	 * that layout, and myId is read first because the handlers compare it with player ids.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_xcup_game);
		myId = SPUtil.getDataFromLoacl(RedEnvelopeGameActivity.this, "id");
		initTopViews();
		setTopViews();
		initMySubReceiver();
		getIntentData();
		findViews();
		initWakeLockManager();
		initSystematicManager();
	}

	/**
	 * SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while held; onResume acquires it and
	 * onPause releases it, so the calls stay paired.
	 */
	private void initWakeLockManager() {
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
	}

	/**
	 * Both game fragments use the same ids for their slots, so looking up one id set in each
	 * fragment's view gives two separate sets of eight; getView() must already be non-null, which
	 * is why findViews calls this after initFragment.
	 */
	private void initArrayViews() {

		mLinearLayoutContainer1 = new LinearLayout[8];
		mRoundImageViewArray1 = new RoundImageView[8];
		mNickTvArray1 = new TextView[8];

		mLinearLayoutContainer1[0] = (LinearLayout) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_first_container);
		mLinearLayoutContainer1[1] = (LinearLayout) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_second_container);
		mLinearLayoutContainer1[2] = (LinearLayout) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_thrid_container);
		mLinearLayoutContainer1[3] = (LinearLayout) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_fourth_container);
		mLinearLayoutContainer1[4] = (LinearLayout) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_fiveth_container);
		mLinearLayoutContainer1[5] = (LinearLayout) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_sixth_container);
		mLinearLayoutContainer1[6] = (LinearLayout) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_seventh_container);
		mLinearLayoutContainer1[7] = (LinearLayout) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_eighth_container);

		mRoundImageViewArray1[0] = (RoundImageView) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_first_user_avatar_icon);
		mRoundImageViewArray1[1] = (RoundImageView) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_second_user_avatar_icon);
		mRoundImageViewArray1[2] = (RoundImageView) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_thrid_user_avatar_icon);
		mRoundImageViewArray1[3] = (RoundImageView) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_fourth_user_avatar_icon);
		mRoundImageViewArray1[4] = (RoundImageView) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_fiveth_user_avatar_icon);
		mRoundImageViewArray1[5] = (RoundImageView) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_sixth_user_avatar_icon);
		mRoundImageViewArray1[6] = (RoundImageView) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_seventh_user_avatar_icon);
		mRoundImageViewArray1[7] = (RoundImageView) mTabSponsorGameFragment
				.getView().findViewById(R.id.the_eighth_user_avatar_icon);

		mNickTvArray1[0] = (TextView) mTabSponsorGameFragment.getView()
				.findViewById(R.id.the_first_user_nick_tv);
		mNickTvArray1[1] = (TextView) mTabSponsorGameFragment.getView()
				.findViewById(R.id.the_second_user_nick_tv);
		mNickTvArray1[2] = (TextView) mTabSponsorGameFragment.getView()
				.findViewById(R.id.the_thrid_user_nick_tv);
		mNickTvArray1[3] = (TextView) mTabSponsorGameFragment.getView()
				.findViewById(R.id.the_fourth_user_nick_tv);
		mNickTvArray1[4] = (TextView) mTabSponsorGameFragment.getView()
				.findViewById(R.id.the_fiveth_user_nick_tv);
		mNickTvArray1[5] = (TextView) mTabSponsorGameFragment.getView()
				.findViewById(R.id.the_sixth_user_nick_tv);
		mNickTvArray1[6] = (TextView) mTabSponsorGameFragment.getView()
				.findViewById(R.id.the_seventh_user_nick_tv);
		mNickTvArray1[7] = (TextView) mTabSponsorGameFragment.getView()
				.findViewById(R.id.the_eighth_user_nick_tv);
		// The sponsor fragment's shake tip uses the id red_envelop_game_shake_again_iv, the same
		// id as the shake views of the caught and again fragments, and is found here in the
		// sponsor view.
		shakeTipTv2 = (TextView) mTabSponsorGameFragment.getView().findViewById(
				R.id.red_envelop_game_shake_again_iv);

		clinkTipTv = (TextView) mTabSponsorGameFragment.getView().findViewById(
				R.id.clink_tip_tv);

		// Same eight slots again, now taken from the player fragment's view.
		mLinearLayoutContainer2 = new LinearLayout[8];
		mRoundImageViewArray2 = new RoundImageView[8];
		mNickTvArray2 = new TextView[8];

		mLinearLayoutContainer2[0] = (LinearLayout) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_first_container);
		mLinearLayoutContainer2[1] = (LinearLayout) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_second_container);
		mLinearLayoutContainer2[2] = (LinearLayout) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_thrid_container);
		mLinearLayoutContainer2[3] = (LinearLayout) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_fourth_container);
		mLinearLayoutContainer2[4] = (LinearLayout) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_fiveth_container);
		mLinearLayoutContainer2[5] = (LinearLayout) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_sixth_container);
		mLinearLayoutContainer2[6] = (LinearLayout) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_seventh_container);
		mLinearLayoutContainer2[7] = (LinearLayout) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_eighth_container);

		mRoundImageViewArray2[0] = (RoundImageView) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_first_user_avatar_icon);
		mRoundImageViewArray2[1] = (RoundImageView) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_second_user_avatar_icon);
		mRoundImageViewArray2[2] = (RoundImageView) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_thrid_user_avatar_icon);
		mRoundImageViewArray2[3] = (RoundImageView) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_fourth_user_avatar_icon);
		mRoundImageViewArray2[4] = (RoundImageView) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_fiveth_user_avatar_icon);
		mRoundImageViewArray2[5] = (RoundImageView) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_sixth_user_avatar_icon);
		mRoundImageViewArray2[6] = (RoundImageView) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_seventh_user_avatar_icon);
		mRoundImageViewArray2[7] = (RoundImageView) mTabPlayerGameFragment
				.getView().findViewById(R.id.the_eighth_user_avatar_icon);

		mNickTvArray2[0] = (TextView) mTabPlayerGameFragment.getView()
				.findViewById(R.id.the_first_user_nick_tv);
		mNickTvArray2[1] = (TextView) mTabPlayerGameFragment.getView()
				.findViewById(R.id.the_second_user_nick_tv);
		mNickTvArray2[2] = (TextView) mTabPlayerGameFragment.getView()
				.findViewById(R.id.the_thrid_user_nick_tv);
		mNickTvArray2[3] = (TextView) mTabPlayerGameFragment.getView()
				.findViewById(R.id.the_fourth_user_nick_tv);
		mNickTvArray2[4] = (TextView) mTabPlayerGameFragment.getView()
				.findViewById(R.id.the_fiveth_user_nick_tv);
		mNickTvArray2[5] = (TextView) mTabPlayerGameFragment.getView()
				.findViewById(R.id.the_sixth_user_nick_tv);
		mNickTvArray2[6] = (TextView) mTabPlayerGameFragment.getView()
				.findViewById(R.id.the_seventh_user_nick_tv);
		mNickTvArray2[7] = (TextView) mTabPlayerGameFragment.getView()
				.findViewById(R.id.the_eighth_user_nick_tv);

		shakeTipTv = (TextView) mTabPlayerGameFragment.getView().findViewById(
				R.id.player_game_shake_tv);

	}

	/**
	 * The null checks make repeated calls harmless and keep services already fetched.
	 */
	private void initSystematicManager() {
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) this
					.getSystemService(Context.SENSOR_SERVICE);
		}
		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	@Override
	protected void onPause() {
		// Releases the lock taken in onResume, keeping acquire and release balanced over each
		// pause and resume.
		mWakeLock.release();
		super.onPause();
		MobclickAgent.onPageEnd("PageGameQHB");
		MobclickAgent.onPause(this);
		// Unregisters without going through unRegisterSensorListener, so isListening keeps its
		// value and onResume restores listening.
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PageGameQHB");
		MobclickAgent.onResume(this);
		mWakeLock.acquire();
		// Re-registers only if the game was listening when paused, so a stage that stopped shaking
		// does not resume it.
		if (isListening) {
			registerSensorListener();
		}
	}

	/**
	 * SENSOR_DELAY_GAME asks for accelerometer events at the rate meant for games; if the manager
	 * is missing the method only toasts and leaves isListening unchanged.
	 */
	private void registerSensorListener() {
		if (mSensorManager != null) {
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			isListening = true;
		} else {
			TipsUtil.toast(this, "SensorManager not initialized");
		}
	}

	private void unRegisterSensorListener() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			isListening = false;
		} else {
			TipsUtil.toast(this, "SensorManager not registered");
		}
	}

	private void getIntentData() {
		// -1 is the value when the extra is absent.
		mPosition = getIntent().getIntExtra("position", -1);
	}

	/**
	 * Listens for the single action the game broadcasts use; onDestroy unregisters the same
	 * receiver.
	 */
	private void initMySubReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.velsanix.ecup.redGame");
		mySubReceiver = new MySubReceiver();
		AppInfoUtil.registerOwnReceiver(this, mySubReceiver, intentfilter);
	}

	/**
	 * Shown when the rush request returns "4000001"; its button runs hideTipsDialog.
	 */
	private void showTipsDialog() {
		loginToastDialog = new TipsDialog(this, false, null,
				R.layout.layout_dialog_login_error_toast);
		loginToastDialog.show();
		loginConfirmTv = (TextView) loginToastDialog
				.findViewById(R.id.login_toast_btn);
		loginConfirmTv.setOnClickListener(clickListener);
	}

	/**
	 * Finishes every activity AppManager tracks and opens WXEntryActivity, so the user restarts
	 * from that screen rather than returning to the game.
	 */
	private void hideTipsDialog() {
		if (null != loginToastDialog && loginToastDialog.isShowing()) {
			loginToastDialog.dismiss();
		}
		AppManager.getAppManager().finishAllActivity();
		startActivity(new Intent(this, WXEntryActivity.class));
	}

	/**
	 * initFragment must run before any fragment view lookup below. At the end every game fragment
	 * is hidden and only the guide fragment is left as it was, so the user first sees the guide
	 * with the two start buttons.
	 */
	private void findViews() {

		bottomLeftTv = (TextView) findViewById(R.id.bottom_left_tv);
		bottomRightTv = (TextView) findViewById(R.id.bottom_right_tv);

		initFragment();

		caughterRoundIv = (RoundImageView) mTabGameCaughtFragment.getView()
				.findViewById(R.id.item_caughter_face_iv);
		caughterNameTv = (TextView) mTabGameCaughtFragment.getView()
				.findViewById(R.id.item_caughter_name_tv);
		caughtedIv = (ImageView) mTabGameCaughtFragment.getView().findViewById(
				R.id.item_caughter_language_iv);
		shakeGameTv = (TextView) mTabGameCaughtFragment.getView().findViewById(
				R.id.red_envelop_game_shake_again_iv);

		caughterRoundIv2 = (RoundImageView) mTabWinnerEnvelopFragment.getView()
				.findViewById(R.id.item_caughter_face_iv);

		mEnvelopCountTv = (TextView) mTabEnvelopResultFragment.getView()
				.findViewById(R.id.red_envelop_count_tv);
		mEnvelopPortiartIv = (RoundImageView) mTabEnvelopResultFragment
				.getView().findViewById(R.id.item_caughter_face_iv);
		mEnvelopNickNameTv = (TextView) mTabEnvelopResultFragment.getView()
				.findViewById(R.id.item_caughter_nickname_tv);
		mBottomTipTv = (TextView) mTabEnvelopResultFragment.getView()
				.findViewById(R.id.bottom_tip_tv);

		panIv = (ImageView) mTabWinnerEnvelopFragment.getView().findViewById(
				R.id.game_envelop_rush_iv);
		panIv.setOnClickListener(clickListener);

		caughterNameTv2 = (TextView) mTabWinnerEnvelopFragment.getView()
				.findViewById(R.id.item_caughter_nickname_tv);

		mPunishNickNameTv = (TextView) mTabEnvelopAgainFragment.getView()
				.findViewById(R.id.item_package_punish_nickname_tv);

		mGameWaitAgainIv = (ImageView) mTabEnvelopAgainFragment.getView()
				.findViewById(R.id.red_envelop_game_wait_iv);

		shakeAgainTv2 = (TextView) mTabEnvelopAgainFragment.getView()
				.findViewById(R.id.red_envelop_game_shake_again_iv);

		mPunishPortiartIv = (RoundImageView) mTabEnvelopAgainFragment.getView()
				.findViewById(R.id.item_package_punish_portiart_iv);

		mUserList = new ArrayList<RankBangVo.UserVo>();
		sadIv = (ImageView) mTabGameCaughtFragment.getView().findViewById(
				R.id.sad_iv);
		mPlayerList = new ArrayList<GamePlayerVo>();

		grayView = findViewById(R.id.layout_bottom_gray_separate_id);
		bottomContainer = (RelativeLayout) findViewById(R.id.layout_game_btn_bottom_container);

		// The tags select the start-as-master and join branches in clickListener; later stages
		// retag these same buttons.
		bottomLeftTv.setTag("sponsor");
		bottomRightTv.setTag("player");
		bottomLeftTv.setOnClickListener(clickListener);
		bottomRightTv.setOnClickListener(clickListener);

		initArrayViews();

		hideFragment(mTabPlayerGameFragment);
		hideFragment(mTabSponsorGameFragment);
		hideFragment(mTabGameCaughtFragment);
		hideFragment(mTabEnvelopAgainFragment);
		hideFragment(mTabWinnerEnvelopFragment);
		hideFragment(mTabEnvelopResultFragment);
	}

	private void initFragment() {
		mTabGuideFragment = (TabGameGuidFragment) getFragmntManager()
				.findFragmentById(R.id.tabGameGuideFragment);

		mTabSponsorGameFragment = (TabSponsorGameFragment) getFragmntManager()
				.findFragmentById(R.id.tabSponsorFragment);

		mTabPlayerGameFragment = (TabPlayerGameFragment) getFragmntManager()
				.findFragmentById(R.id.tabPlayerFragment);

		mTabGameCaughtFragment = (TabGameCaughtedFragment) getFragmntManager()
				.findFragmentById(R.id.tabGameCaughtFragment);

		mTabEnvelopAgainFragment = (TabGameEnvelopAgainFragment) getFragmntManager()
				.findFragmentById(R.id.tabEnvelopAgainFragment);

		mTabEnvelopResultFragment = (TabGameEnvelopResultFragment) getFragmntManager()
				.findFragmentById(R.id.tabGameEnvelopResultFragment);

		mTabWinnerEnvelopFragment = (TabWinnerEnvelopFragment) getFragmntManager()
				.findFragmentById(R.id.tabGameWinnerEnvelopFragment);
	}

	/**
	 * Thin wrappers over the support fragment manager; each show, hide or remove starts and
	 * commits its own transaction.
	 */
	private FragmentManager getFragmntManager() {
		return getSupportFragmentManager();
	}

	private FragmentTransaction getFragmntTransaction() {
		return getFragmntManager().beginTransaction();
	}

	private void hideFragment(Fragment fragment) {
		// commitAllowingStateLoss lets broadcast-driven changes go through even after the activity
		// state was saved, for example while paused.
		getFragmntTransaction().hide(fragment).commitAllowingStateLoss();
	}

	private void showFragment(Fragment fragment) {
		getFragmntTransaction().show(fragment).commitAllowingStateLoss();
	}

	private void removeFragment(Fragment fragment) {
		getFragmntTransaction().remove(fragment).commitAllowingStateLoss();
	}

	/**
	 * top_right_btn comes from BaseActivity; its clicks go to the shared listener, which closes or
	 * confirms depending on flag.
	 */
	private void setTopViews() {
		hideLeftBtn(true);
		hideRightBtn(false);
		top_right_btn.setOnClickListener(clickListener);
		setTopRightBtnImage(R.drawable.close_black);
		setTopTitle("天下大乱");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mySubReceiver);
		// Drops a delayed 4135 catch message that would otherwise reach views after the activity
		// is gone.
		myHandler.removeMessages(4135);
		super.onDestroy();
	}

	private void hideCaughtedImg() {
		caughtedIv.setVisibility(View.INVISIBLE);
	}

	private void showCaughtedImg() {
		caughtedIv.setVisibility(View.VISIBLE);
	}

	private void hideTipDialog() {
		if (null != tipDialog && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
	}

	private void showLeftTipTv() {
		leftTipTv.setVisibility(View.VISIBLE);
	}

	private void hideBottomLeftBtn() {
		bottomLeftTv.setVisibility(View.GONE);
	}

	private void showBottomLeftTv() {
		bottomLeftTv.setVisibility(View.VISIBLE);
	}

	private void hideBottomRightBtn() {
		bottomRightTv.setVisibility(View.GONE);
	}

	private void showBottomRightTv() {
		bottomRightTv.setVisibility(View.VISIBLE);
	}

	private void hideBottomContainer() {
		grayView.setVisibility(View.INVISIBLE);
		bottomContainer.setVisibility(View.INVISIBLE);
	}

	private void showBottomContainer() {
		grayView.setVisibility(View.VISIBLE);
		bottomContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * A new dialog is built on each call, so exitTv and cancelTv always point to the views of the
	 * dialog currently shown; the exit branch of the right button renames exitTv right after this
	 * returns.
	 */
	private void showTipDialog() {
		tipDialog = new TipsDialog(this, R.style.style_custom_no_touch_dialog,
				R.layout.layout_game_over_tip_dialog);
		tipDialog.setCanceledOnTouchOutside(false);
		tipDialog.show();
		exitTv = (TextView) tipDialog.findViewById(R.id.exit_btn);
		cancelTv = (TextView) tipDialog.findViewById(R.id.cancel_btn);
		exitTv.setOnClickListener(clickListener);
		cancelTv.setOnClickListener(clickListener);
	}

	/**
	 * Opened before a start request and dismissed when the start result reaches message 4133.
	 */
	private void showProgressGameDialog(String message) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	private void hideProgressGameDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// super is never called, so back never takes its default action; it opens the confirmation
		// when allowed and finishes only while no game is marked as playing.
		if (isPermitted) {
			showTipDialog();
		}
		if (!XCupApplication.getInstance().isGamePlaying) {
			AppManager.getAppManager().finishActivity(this);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the dispatcher request is used; its "serial" extra goes through
		// myHandler as 4137 so the screen change happens in one place with the other stages.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PACKAGE_DISPATCHER:
				Message msg = myHandler.obtainMessage();
				msg.what = 4137;
				msg.obj = data.getStringExtra("serial");
				myHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		// Buttons are told apart first by id and then, for the two bottom buttons, by the tag the
		// current stage set on them.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_left_tv:
				// Start as sponsor: the role is stored before the request so the 4133 and 4134
				// handlers can choose the layout.
				if (v.getTag().equals("sponsor")) {
					myRole = "master";
					showProgressGameDialog("发起游戏中...");
					XCupApplication.getInstance().mClientBinder.getService()
							.gameRedStartRequest("/game/red/start/",
									SPUtil.getDataFromLoacl(
											RedEnvelopeGameActivity.this,
											"token"), myRole, "1.1.3");
				} else if (v.getTag().equals("redPackage")) {
					// The caught player opens the dispatcher with their own avatar and nick; "num"
					// is the number of other players, so with four entries in mPlayerList it
					// passes 3.
					subIntent = new Intent(RedEnvelopeGameActivity.this,
							RedEnvelopDispatcherActivity.class);
					subIntent.putExtra("caughter_head_url",
							gamePlayer.getAvatar());
					subIntent.putExtra("caughter_name", gamePlayer.getNick());
					subIntent.putExtra("num", mPlayerList.size() - 1);
					startActivityForResult(subIntent,
							REQUEST_PACKAGE_DISPATCHER);
				} else if (v.getTag().equals("again")) {
					// Hides the bottom bar and sends a run request directly, the same request a
					// shake sends.
					hideBottomContainer();
					XCupApplication.getInstance().mClientBinder.getService()
							.gameRedRunRequest("/game/red/run/",
									SPUtil.getDataFromLoacl(
											RedEnvelopeGameActivity.this,
											"token"));
				} else if (v.getTag().equals("again_v1")) {
					// Both "again" variants move back to the sponsor screen from the fragment they
					// start on, make back ask for confirmation, and set isBack to false so exit
					// always sends the exit request.
					isBack = false;
					isPermitted = true;
					hideLeftBtn(false);
					hideFragment(mTabEnvelopAgainFragment);
					showFragment(mTabSponsorGameFragment);
					hideBottomLeftBtn();
					hideBottomRightBtn();
				} else if (v.getTag().equals("again_v2")) {
					isBack = false;
					isPermitted = true;
					hideLeftBtn(false);
					hideFragment(mTabGameCaughtFragment);
					showFragment(mTabSponsorGameFragment);
					hideBottomLeftBtn();
					hideBottomRightBtn();
				}
				break;
			case R.id.bottom_right_tv:
				// Join as player, the counterpart of the sponsor branch with the role "join".
				if (v.getTag().equals("player")) {
					myRole = "join";
					showProgressGameDialog("参与游戏中...");
					XCupApplication.getInstance().mClientBinder.getService()
							.gameRedStartRequest("/game/red/start/",
									SPUtil.getDataFromLoacl(
											RedEnvelopeGameActivity.this,
											"token"), myRole, "1.1.3");
				} else if (v.getTag().equals("drink")) {
					// The caught player accepts the drink punishment; the reply comes back as a
					// gameDrink broadcast and is handled by 4136.
					XCupApplication.getInstance().mClientBinder.getService()
							.drinkPunishRequest("/game/red/punish/",
									SPUtil.getDataFromLoacl(
											RedEnvelopeGameActivity.this,
											"token"), "beer");
				} else if (v.getTag().equals("exit")) {
					showTipDialog();
					exitTv.setText("退出");
				}
				break;
			// Before any game state exists (flag false) the close button just finishes; afterwards
			// it asks for confirmation.
			case R.id.top_right_btn:
				if (!flag) {
					AppManager.getAppManager().finishActivity(
							RedEnvelopeGameActivity.this);
				} else {
					showTipDialog();
				}
				break;
			case R.id.exit_btn:
				// Clears the app-wide playing flag first, so a later back press can finish the
				// activity.
				XCupApplication.getInstance().isGamePlaying = false;
				if (isBack) {
					// With isBack still true a joiner simply leaves and only a master tells the
					// server; when myRole is null neither branch runs.
					if ("join".equals(myRole)) {
						hideTipDialog();
						AppManager.getAppManager().finishActivity(
								RedEnvelopeGameActivity.this);
					} else if ("master".equals(myRole)) {
						XCupApplication.getInstance().mClientBinder.getService()
								.gameOverRequest("/game/red/exit/",
										SPUtil.getDataFromLoacl(
												getApplicationContext(),
												"token"));
					}
				} else {
					// Once the game has moved on (isBack false) any role sends the exit request,
					// and the gameOver broadcast decides whether to finish.
					XCupApplication.getInstance().mClientBinder.getService()
							.gameOverRequest("/game/red/exit/",
									SPUtil.getDataFromLoacl(
											getApplicationContext(), "token"));
				}

				break;
			case R.id.cancel_btn:
				hideTipDialog();
				break;
			case R.id.login_toast_btn:
				hideTipsDialog();
				break;
			case R.id.game_envelop_rush_iv:
				// The rush request is only sent when the network check passes; otherwise a fixed
				// message is toasted and nothing else changes.
				if (NetworkState.getNetworkState(getApplicationContext())) {
					sendRedPagRushRequest(
							SPUtil.getDataFromLoacl(getApplicationContext(),
									"token"), serialNum);
				} else {
					TipsUtil.toast(RedEnvelopeGameActivity.this, "网络连接不可用,请稍后再试!");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Requires at most eight players, one per slot. All slots are hidden first so that slots left
	 * over from a longer previous list disappear; with three players slots 0 to 2 are shown and 3
	 * to 7 stay hidden. The thumbnail is preferred, and the full avatar is used when the thumbnail
	 * is null or empty.
	 */
	private void executeSponsorRoleLayout(List<GamePlayerVo> mGameUserList) {

		for (int j = 0; j < 8; j++) {
			mLinearLayoutContainer1[j].setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < mGameUserList.size(); i++) {
			mLinearLayoutContainer1[i].setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(mGameUserList.get(i).getAvatar_thumb())) {
				ImageLoader.getInstance().displayImage(
						mGameUserList.get(i).getAvatar(),
						mRoundImageViewArray1[i]);
			} else {
				ImageLoader.getInstance().displayImage(
						mGameUserList.get(i).getAvatar_thumb(),
						mRoundImageViewArray1[i]);
			}
			mNickTvArray1[i].setText(mGameUserList.get(i).getNick());
		}

	}

	/**
	 * Same slot rendering as executeSponsorRoleLayout, applied to the player fragment's arrays.
	 */
	private void executePartRoleLayout(List<GamePlayerVo> mGameUserList) {

		for (int j = 0; j < 8; j++) {
			mLinearLayoutContainer2[j].setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < mGameUserList.size(); i++) {
			mLinearLayoutContainer2[i].setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(mGameUserList.get(i).getAvatar_thumb())) {
				ImageLoader.getInstance().displayImage(
						mGameUserList.get(i).getAvatar(),
						mRoundImageViewArray2[i]);
			} else {
				ImageLoader.getInstance().displayImage(
						mGameUserList.get(i).getAvatar_thumb(),
						mRoundImageViewArray2[i]);
			}
			mNickTvArray2[i].setText(mGameUserList.get(i).getNick());
		}

	}

	/**
	 * Removes only the first player whose id matches and then copies the list to SessionVo; an
	 * empty or null uid, or an id not in the list, leaves both unchanged.
	 */
	private void deleteUserListById(String uid) {
		if (!TextUtils.isEmpty(uid)) {
			for (int i = 0; i < mPlayerList.size(); i++) {
				if (uid.equals(mPlayerList.get(i).getId())) {
					mPlayerList.remove(i);
					SessionVo.getDefault().setmUserList(mPlayerList);
					return;
				}
			}
		}
	}

	/**
	 * Finds the caught player by id and shows the caught screen in one of two forms. When the id
	 * is not in the list, gamePlayer stays null and nothing on screen changes. The caught user
	 * sees the punishment buttons; everyone else sees who was caught and loses the bottom bar.
	 */
	private void executeCaughtOperation(String caughterId,
			List<GamePlayerVo> mPlayerList) {
		// Cleared first so a failed lookup cannot leave the previous round's player in place.
		gamePlayer = null;
		if (mPlayerList != null) {
			for (int i = 0; i < mPlayerList.size(); i++) {
				GamePlayerVo mGamePlayer = mPlayerList.get(i);
				if (caughterId.equals(mGamePlayer.getId())) {
					gamePlayer = mGamePlayer;
					break;
				}
			}
		}
		if (gamePlayer != null) {
			// The local user is the one caught.
			if (myId.equals(gamePlayer.getId())) {
				XCupApplication
						.getInstance()
						.localBinder
						.getService()
						.changeLight(
								TabToastFragment.lightColor[0],
								(byte) 2,
								(byte) 1,
								(byte) 1);

				hideFragment(mTabEnvelopAgainFragment);
				hideFragment(mTabSponsorGameFragment);
				hideFragment(mTabPlayerGameFragment);
				showFragment(mTabGameCaughtFragment);
				showCaughtedImg();
				sadIv.setVisibility(View.GONE);
				caughtedIv.setBackgroundResource(R.drawable.caughted_language);
				ImageLoader.getInstance().displayImage(gamePlayer.getAvatar(),
						new ImageViewAware(caughterRoundIv),
						ConfigUtil.getUserMainImgOptions());
				caughterNameTv.setText(gamePlayer.getNick());
				hideLeftBtn(true);
				showBottomContainer();
				showBottomLeftTv();
				showBottomRightTv();
				// Retags the bottom buttons so that the next clicks open the envelope dispatcher
				// and the drink punishment instead of the start requests.
				bottomLeftTv.setTag("redPackage");
				bottomLeftTv.setBackgroundResource(R.drawable.pic_envelop_game_envelop);
				bottomRightTv.setTag("drink");
				bottomRightTv
						.setBackgroundResource(R.drawable.pic_envelop_game_drink);
				// Back must not open the exit dialog here because the caught user has to choose a
				// punishment first.
				isCaughtFlag = true;
				isBack = false;
				isPermitted = false;
			} else {
				// Another player was caught: the same caught fragment shows the punish image
				// without the shake text, and back may ask to exit.
				XCupApplication.getInstance()
						.localBinder
						.getService()
						.changeLight(TabToastFragment.lightColor[0],
								(byte) 1,
								(byte) 1,
								(byte) 1);

				hideFragment(mTabEnvelopAgainFragment);
				hideFragment(mTabSponsorGameFragment);
				hideFragment(mTabPlayerGameFragment);
				showFragment(mTabGameCaughtFragment);
				caughtedIv
						.setBackgroundResource(R.drawable.pic_envelop_game_caught_punish);
				sadIv.setVisibility(View.GONE);
				shakeGameTv.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(gamePlayer.getAvatar(),
						new ImageViewAware(caughterRoundIv),
						ConfigUtil.getUserMainImgOptions());
				caughterNameTv.setText(gamePlayer.getNick());
				hideBottomContainer();
				hideRightBtn(false);
				isCaughtFlag = false;
				isPermitted = true;
			}
		}
	}

	/**
	 * Reads the "flag" extra to choose a branch. Most branches put the needed extras into a
	 * Message for myHandler, joining two values with a single space that the handler splits again;
	 * for example statusCode "0" and role "master" travel as "0 master".
	 */
	public class MySubReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("startGame".equals(intent.getStringExtra("flag"))) {
					Message message = myHandler.obtainMessage();
					message.what = 4133;
					message.obj = intent.getStringExtra("statusCode") + " "
							+ intent.getStringExtra("role");
					myHandler.sendMessage(message);
				} else if ("gameClink".equals(intent.getStringExtra("flag"))) {
					Message message = myHandler.obtainMessage();
					message.what = 4134;
					message.obj = intent.getParcelableArrayListExtra("clinkList");
					myHandler.sendMessage(message);
				} else if ("gameCaughted".equals(intent.getStringExtra("flag"))) {
					hideRightBtn(true);
					isPermitted = false;
					XCupApplication
							.getInstance()
							.localBinder
							.getService()
							.changeLight(
									TabToastFragment.lightColor[0],
									(byte) 3,
									(byte) 5,
									(byte) 7);

					unRegisterSensorListener();
					hideBottomContainer();
					hideFragment(mTabEnvelopResultFragment);
					hideFragment(mTabGameCaughtFragment);
					hideFragment(mTabEnvelopAgainFragment);
					hideFragment(mTabGuideFragment);
					hideFragment(mTabWinnerEnvelopFragment);
					shakeGameTv.setVisibility(View.GONE);
					// Marks that a catch has happened, which the gameOver "continue" branch reads.
					gameFlag = "again";
					gameFlagStr = "gameing";
					// The caught user is shown the player layout and everyone else the sponsor
					// layout, in each case with the shake tips hidden, until the delayed 4135
					// reveals the caught screen.
					if (myId.equals(intent.getStringExtra("caughtId"))) {
						hideFragment(mTabSponsorGameFragment);
						executePartRoleLayout(SessionVo.getDefault()
								.getmUserList());
						showFragment(mTabPlayerGameFragment);

						shakeTipTv.setVisibility(View.INVISIBLE);
					} else {
						hideFragment(mTabPlayerGameFragment);
						executeSponsorRoleLayout(SessionVo.getDefault()
								.getmUserList());
						showFragment(mTabSponsorGameFragment);

						shakeTipTv2.setVisibility(View.INVISIBLE);
						clinkTipTv.setVisibility(View.INVISIBLE);
					}
					Message message = myHandler.obtainMessage();
					message.what = 4135;
					message.obj = intent.getStringExtra("caughtId");
					// The caught screen appears 6000 ms later through message 4135; onDestroy
					// removes this message if the activity ends first.
					myHandler.sendMessageDelayed(message, 6000);
				} else if ("gameMore".equals(intent.getStringExtra("flag"))) {
					// The server refused the shake, so isShaked is cleared and the next shake
					// sends another run request.
					isShaked = false;
					TipsUtil.toast(context, intent.getStringExtra("statusStr"));
				} else if ("gameStatus".equals(intent.getStringExtra("flag"))) {

					Message message = myHandler.obtainMessage();
					message.what = 4150;
					message.obj = intent.getStringExtra("statusCode") + " "
							+ intent.getStringExtra("statusMsg");
					myHandler.sendMessage(message);
				} else if ("gameDrink".equals(intent.getStringExtra("flag"))) {
					Message message = myHandler.obtainMessage();
					message.what = 4136;
					message.obj = intent.getStringExtra("statusCode") + " "
							+ intent.getStringExtra("punish");
					myHandler.sendMessage(message);
				} else if ("packageRush".equals(intent.getStringExtra("flag"))) {
					Message message = myHandler.obtainMessage();
					message.what = 4144;
					message.obj = intent.getStringExtra("serial");
					myHandler.sendMessage(message);
				} else if ("rushOver".equals(intent.getStringExtra("flag"))) {

					String statusCode = intent.getStringExtra("statusCode");
					// Only status "2001" moves on to 4148; any other code is only toasted, with
					// the code in brackets.
					if ("2001".equals(statusCode)) {
						Message message = myHandler.obtainMessage();
						message.what = 4148;
						message.obj = intent.getStringExtra("flag");
						myHandler.sendMessage(message);
					} else {
						TipsUtil.toast(context, "error message[" + statusCode
								+ "]");
					}
				} else if ("gameOver".equals(intent.getStringExtra("flag"))) {
					// The exit reply arrives as raw JSON and is parsed with Gson into
					// RedGameExitRespVo before branching on its code and status.
					String exitResp = intent.getStringExtra("exitResp");
					Gson gson = new Gson();
					RedGameExitRespVo mRedGameExitRespVo = gson.fromJson(
							exitResp, RedGameExitRespVo.class);
					if ("2001".equals(mRedGameExitRespVo.getCode())) {
						// "over" ends the game for everyone: other users are told who left, the
						// light is changed, and the activity finishes.
						if ("over".equals(mRedGameExitRespVo.getData()
								.getStatus())) {

							if (!myId.equals(mRedGameExitRespVo.getData()
									.getUid())) {
								TipsUtil.toast(RedEnvelopeGameActivity.this,
										mRedGameExitRespVo.getData().getMsg());
							}
							hideTipDialog();
							// The light is set three times: at once, after 500 ms, and 1000 ms
							// after that, 1500 ms in total; the runnables are posted to myHandler
							// and run after finishActivity.
							XCupApplication
									.getInstance()
									.localBinder
									.getService()
									.changeLight(
											TabToastFragment.lightColor[mPosition - 1],
											(byte) 2, (byte) 1, (byte) 1);
							myHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									XCupApplication
											.getInstance()
											.localBinder
											.getService()
											.changeLight(
													TabToastFragment.lightColor[mPosition - 1],
													(byte) 2, (byte) 1,
													(byte) 1);
									myHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											XCupApplication
													.getInstance()
													.localBinder
													.getService()
													.changeLight(
															TabToastFragment.lightColor[mPosition - 1],
															(byte) 2,
															(byte) 1, (byte) 1);
										}
									}, 1000);
								}
							}, 500);
							AppManager.getAppManager().finishActivity(
									RedEnvelopeGameActivity.this);
						} else if ("continue".equals(mRedGameExitRespVo
								.getData().getStatus())) {
							// A player left before any catch (gameFlagStr still "waving").
							if ("waving".equals(gameFlagStr)) {
								// Someone else left: drop them from the list and redraw the layout
								// for this role.
								if (!myId.equals(mRedGameExitRespVo.getData()
										.getUid())) {
									TipsUtil.toast(RedEnvelopeGameActivity.this,
											mRedGameExitRespVo.getData()
													.getMsg());
									deleteUserListById(mRedGameExitRespVo
											.getData().getUid());
									if ("master".equals(myRole)) {
										executeSponsorRoleLayout(mPlayerList);
									} else if ("join".equals(myRole)) {
										// A joiner named as the next runner gets shaking back and
										// sees the shake tip again.
										if (myId.equals(mRedGameExitRespVo
												.getData().getRun())) {
											isShaked = false;
											registerSensorListener();
											shakeTipTv
													.setVisibility(View.VISIBLE);
										}
										executePartRoleLayout(mPlayerList);
									}
								} else {
									hideTipDialog();
									XCupApplication
											.getInstance()
											.localBinder
											.getService()
											.changeLight(
													TabToastFragment.lightColor[mPosition - 1],
													(byte) 2, (byte) 1,
													(byte) 1);
									myHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											XCupApplication
													.getInstance()
													.localBinder
													.getService()
													.changeLight(
															TabToastFragment.lightColor[mPosition - 1],
															(byte) 2,
															(byte) 1, (byte) 1);
											myHandler.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															XCupApplication
																	.getInstance()
																	.localBinder
																	.getService()
																	.changeLight(
																			TabToastFragment.lightColor[mPosition - 1],
																			(byte) 2,
																			(byte) 1,
																			(byte) 1);
														}
													}, 1000);
										}
									}, 500);
									AppManager
											.getAppManager()
											.finishActivity(
													RedEnvelopeGameActivity.this);
								}
							} else if ("gameing".equals(gameFlagStr)) {
								// The local user left: same light sequence and finish as above.
								if (myId.equals(mRedGameExitRespVo.getData()
										.getUid())) {
									hideTipDialog();
									XCupApplication
											.getInstance()
											.localBinder
											.getService()
											.changeLight(
													TabToastFragment.lightColor[mPosition - 1],
													(byte) 2, (byte) 1,
													(byte) 1);
									myHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											XCupApplication
													.getInstance()
													.localBinder
													.getService()
													.changeLight(
															TabToastFragment.lightColor[mPosition - 1],
															(byte) 2,
															(byte) 1, (byte) 1);
											myHandler.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															XCupApplication
																	.getInstance()
																	.localBinder
																	.getService()
																	.changeLight(
																			TabToastFragment.lightColor[mPosition - 1],
																			(byte) 2,
																			(byte) 1,
																			(byte) 1);
														}
													}, 1000);
										}
									}, 500);
									AppManager
											.getAppManager()
											.finishActivity(
													RedEnvelopeGameActivity.this);
								} else {
									// run names the player who shakes next; when it is empty the
									// leaver is just removed and the message toasted.
									if (!TextUtils.isEmpty(mRedGameExitRespVo
											.getData().getRun())) {
										// The local user runs next: back is locked, the leaver is
										// removed, the player layout is rebuilt from SessionVo and
										// shown over any result screens, and shaking is turned
										// back on.
										if (myId.equals(mRedGameExitRespVo
												.getData().getRun())) {
											isShaked = false;
											isPermitted = false;
											deleteUserListById(mRedGameExitRespVo
													.getData().getUid());
											executePartRoleLayout(SessionVo
													.getDefault()
													.getmUserList());
											hideFragment(mTabWinnerEnvelopFragment);
											hideFragment(mTabEnvelopResultFragment);
											hideFragment(mTabGameCaughtFragment);
											showFragment(mTabPlayerGameFragment);
											shakeTipTv
													.setVisibility(View.VISIBLE);
											registerSensorListener();
										} else {
											// Another player runs next: the result screen's tip
											// names them, using a fixed fallback text when their
											// id is not in SessionVo's list.
											mBottomTipTv.setText(String.format(
													"等待%s开始游戏",
													findPlayerNickById(mRedGameExitRespVo
															.getData().getRun())));
											deleteUserListById(mRedGameExitRespVo
													.getData().getUid());
											TipsUtil.toast(
													context,
													mRedGameExitRespVo
															.getData()
															.getMsg());
										}
									} else {
										deleteUserListById(mRedGameExitRespVo
												.getData().getUid());
										TipsUtil.toast(
												context,
												mRedGameExitRespVo.getData()
														.getMsg());
									}
								}
							}
						}
					} else {
						// Any code other than "2001" only toasts the message with the code in
						// brackets.
						TipsUtil.toast(context, mRedGameExitRespVo.getData()
								.getMsg() + "["
								+ mRedGameExitRespVo.getCode() + "]");
					}
				}
			}
		}
	}

	/**
	 * POSTs the token and envelope serial to "/red/rush/". Code "0" sends 4147 to myHandler,
	 * "4000001" opens the login dialog, and any other code is toasted with the code in brackets; a
	 * transport failure is only printed.
	 */
	private void sendRedPagRushRequest(String tokenParam, String serialParam) {

		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("serial", serialParam);

		HttpClientUtil.post("/red/rush/", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("拆红包的结果=" + response.toString());
						if ("0".equals(response.optString("code"))) {
							Message msg = myHandler.obtainMessage();
							msg.what = 4147;
							// The bean value and the message are joined with "--" so 4147 can
							// split them; "12" and "ok" travel as "12--ok".
							msg.obj = response.optJSONObject("data").optString(
									"bean")
									+ "--"
									+ response.optString("msg");
							// sendToTarget delivers the message to myHandler, which obtainMessage
							// set as its target.
							msg.sendToTarget();
						} else if ("4000001"
								.equals(response.optString("code"))) {
							showTipsDialog();
						} else {
							TipsUtil.toast(RedEnvelopeGameActivity.this,
									response.optString("msg") + "["
											+ response.optString("code") + "]");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println("failed reason=" + responseString);
					}
				});
	}

	/**
	 * Looks the player up in SessionVo's list, not mPlayerList, and returns the first matching
	 * nick or a fixed fallback text.
	 */
	private String findPlayerNickById(String playId) {
		String nick;
		List<GamePlayerVo> mGamePlayList = SessionVo.getDefault()
				.getmUserList();
		for (int i = 0; i < mGamePlayList.size(); i++) {
			if (playId.equals(mGamePlayList.get(i).getId())) {
				nick = mGamePlayList.get(i).getNick();
				return nick;
			}
		}
		nick = "未知";
		return nick;
	}

	/**
	 * Created as a field while the activity is built, so it uses the main thread's looper and
	 * every UI change queued from the receiver, the activity result and the HTTP callback runs
	 * there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Result of the start request, sent as "code role". The local user is added to
			// mPlayerList before the code is checked, so each start result adds one entry.
			case 4133:
				isPermitted = true;
				isBack = true;
				flag = true;
				hideProgressGameDialog();
				String[] codeAndRole = ((String) msg.obj).split(" ");

				GamePlayerVo mGamePlayerVo = new GamePlayerVo();
				mGamePlayerVo
						.setAvatar(SessionVo.getDefault().getAvatar());
				mGamePlayerVo.setAvatar_name(SessionVo.getDefault()
						.getAvatar_name());
				mGamePlayerVo.setId(SessionVo.getDefault().getUid());
				mGamePlayerVo.setNick(SessionVo.getDefault().getNick());
				mPlayerList.add(mGamePlayerVo);
				SessionVo.getDefault().setmUserList(mPlayerList);

				// Code "0" marks the game as playing and shows the screen for the role the reply
				// names; "2002" only toasts a fixed message, and any other code changes no screen.
				if ("0".equals(codeAndRole[0])) {
					XCupApplication.getInstance().isGamePlaying = true;
					if ("master".equals(codeAndRole[1])) {
						hideFragment(mTabGuideFragment);
						showFragment(mTabSponsorGameFragment);
						hideBottomLeftBtn();
						hideBottomRightBtn();
						executeSponsorRoleLayout(mPlayerList);
						hideBottomContainer();
						// The master starts listening at once with isShaked cleared; a joiner does
						// not listen here.
						registerSensorListener();
						isShaked = false;
						XCupApplication
								.getInstance()
								.localBinder
								.getService()
								.changeLight(
										TabToastFragment.lightColor[mPosition - 1],
										(byte) 1,
										(byte) 1, (byte) 1);
					} else if ("join".equals(codeAndRole[1])) {
						hideBottomContainer();
						hideFragment(mTabGuideFragment);
						showFragment(mTabPlayerGameFragment);
						executePartRoleLayout(mPlayerList);
					}
				} else if ("2002".equals(codeAndRole[0])) {
					TipsUtil.toast(RedEnvelopeGameActivity.this, "游戏已经创建");
				}

				break;
			// A clink list replaces the whole player list, including the entry added in 4133, and
			// is copied to SessionVo before the role's slots are redrawn.
			case 4134:

				isPermitted = true;
				isBack = false;
				mPlayerList.clear();
				mPlayerList.addAll((ArrayList<GamePlayerVo>) msg.obj);
				SessionVo.getDefault().setmUserList(mPlayerList);
				if ("master".equals(myRole)) {
					executeSponsorRoleLayout(mPlayerList);
				} else if ("join".equals(myRole)) {
					executePartRoleLayout(mPlayerList);
				}
				flag = true;
				break;
			// Delayed catch message from the gameCaughted broadcast; obj is the caught player's
			// id.
			case 4135:
				top_left_btn.setEnabled(true);
				String caughterId = (String) msg.obj;
				executeCaughtOperation(caughterId, mPlayerList);
				break;
			case 4136:
				String resultString = (String) msg.obj;
				// resultString is "code punish"; only "2001" with punish "beer" changes the
				// screen.
				if ("2001".equals(resultString.split(" ")[0])) {
					hideBottomContainer();
					// The caught user who drank gets the drink image, the shake text and shaking
					// back, and may exit again.
					if (isCaughtFlag && "beer".equals(resultString.split(" ")[1])) {
						caughtedIv
								.setBackgroundResource(R.drawable.pic_envelop_game_caught_punish_drink);
						shakeGameTv.setVisibility(View.VISIBLE);
						registerSensorListener();
						isShaked = false;
						hideRightBtn(false);
						isPermitted = true;
						sadIv.setVisibility(View.GONE);
					} else if (!isCaughtFlag
							&& "beer".equals(resultString.split(" ")[1])) {
						// Other players only see the drink image.
						showCaughtedImg();
						caughtedIv.setBackgroundResource(R.drawable.drink_more);
					}
				}
				break;
			// The caught user came back from the dispatcher: keep the serial, show the waiting
			// stage with that player's face, and allow exit.
			case 4137:
				serialNum = (String) msg.obj;
				hideBottomContainer();
				hideRightBtn(false);
				isPermitted = true;

				mGameWaitAgainIv.setVisibility(View.VISIBLE);
				shakeAgainTv2.setVisibility(View.GONE);

				ImageLoader.getInstance().displayImage(
						gamePlayer.getAvatar(),
						new ImageViewAware(mPunishPortiartIv),
						ConfigUtil.getUserMainImgOptions());
				mPunishNickNameTv.setText(gamePlayer.getNick());

				hideFragment(mTabGameCaughtFragment);
				showFragment(mTabEnvelopAgainFragment);

				break;
			// The envelope is ready to be grabbed: keep the serial, lock back and show the winner
			// screen with the caught player, whose image panIv sends the rush request.
			case 4144:
				serialNum = (String) msg.obj;
				hideRightBtn(true);
				isPermitted = false;
				hideFragment(mTabGameCaughtFragment);
				showFragment(mTabWinnerEnvelopFragment);

				ImageLoader.getInstance().displayImage(gamePlayer.getAvatar(),
						caughterRoundIv2, ConfigUtil.getUserMainImgOptions());
				caughterNameTv2.setText(gamePlayer.getNick());
				break;
			// Repeats the rush request with the stored serial after the same network check as the
			// rush click.
			case 4145:
				if (NetworkState.getNetworkState(getApplicationContext())) {
					sendRedPagRushRequest(
							SPUtil.getDataFromLoacl(getApplicationContext(),
									"token"), serialNum);
				} else {
					TipsUtil.toast(RedEnvelopeGameActivity.this, "网络连接不可用,请稍后再试!");
				}
				break;
			// Rush result from sendRedPagRushRequest: beanAndMsg[0] is the bean count shown on the
			// result screen and beanAndMsg[1] is the message toasted.
			case 4147:
				String[] beanAndMsg = ((String) msg.obj).split("--");
				TipsUtil.toast(RedEnvelopeGameActivity.this, beanAndMsg[1]);
				hideRightBtn(false);
				isPermitted = true;
				hideFragment(mTabWinnerEnvelopFragment);
				showFragment(mTabEnvelopResultFragment);

				ImageLoader.getInstance().displayImage(gamePlayer.getAvatar(),
						new ImageViewAware(mEnvelopPortiartIv),
						ConfigUtil.getUserMainImgOptions());
				mEnvelopNickNameTv.setText(String.format("%s的红包",
						gamePlayer.getNick()));
				mEnvelopCountTv.setText(beanAndMsg[0]);
				mBottomTipTv.setText(String.format("等待%s开始游戏",
						gamePlayer.getNick()));

				break;
			// obj holds the broadcast flag, which is "rushOver" from the receiver. The wait image
			// gives way to the shake text, and only the caught player starts listening again,
			// since that player runs next.
			case 4148:
				if ("rushOver".equals(msg.obj)) {
					isShaked = false;
					mGameWaitAgainIv.setVisibility(View.GONE);
					shakeAgainTv2.setVisibility(View.VISIBLE);
					if (myId.equals(gamePlayer.getId())) {
						registerSensorListener();
					}
				}
				break;
			case 4150:
				String statusCodeAndMsg = (String) msg.obj;
				// Only a non-"0" status is shown, and the split keeps the message only up to its
				// first space.
				if (!"0".equals(statusCodeAndMsg.split(" ")[0])) {
					TipsUtil.toast(RedEnvelopeGameActivity.this, statusCodeAndMsg.split(" ")[1]);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Android reports accelerometer values in m/s² with gravity included, so a limit of 17, close
	 * to twice gravity, is passed only by a sharp movement; a reading of (3, 18, 9) counts because
	 * |18| > 17. Only the first strong reading after isShaked was cleared sends a run request and
	 * vibrates for 500 ms, and later readings are ignored until a handler clears the flag.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// a strong shake on any axis counts as one shake
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
					.abs(values[2]) > 17)) {
				Log.d("sensor x ", "============ values[0] = " + values[0]);
				Log.d("sensor y ", "============ values[1] = " + values[1]);
				Log.d("sensor z ", "============ values[2] = " + values[2]);
				if (!isShaked) {
					XCupApplication.getInstance().mClientBinder.getService()
							.gameRedRunRequest("/game/red/run/",
									SPUtil.getDataFromLoacl(this, "token"));

					mVibrator.vibrate(500);
					isShaked = true;
				}
			}
		}
	}

	/**
	 * Required by SensorEventListener; accuracy changes do not affect the game.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
