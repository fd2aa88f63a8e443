/*
 * Hosts a cup drinking game whose screens are fragments swapped in one container as service
 * replies arrive. The replies come through a broadcast receiver as JSON strings keyed by a "flag"
 * extra. The rule fragment is shown first. A start reply loads the add fragment, a run reply the
 * main fragment, a rank reply the result fragment, and an exit reply may close the activity or
 * re-broadcast who left. A dim wake lock is held only between onResume and onPause. Leaving goes
 * through a confirm dialog whose behaviour depends on isBackFlag, set from outside through the
 * public setter. Cup light changes go to the local binder service, with the colour chosen by the
 * intent's position.
 */
package com.velsanix.ecup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.bean.WineGameExitVo;
import com.velsanix.ecup.bean.WineGamePointResultVo;
import com.velsanix.ecup.bean.WineGameRunVo;
import com.velsanix.ecup.bean.WineGameStartRespVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.fragment.BaseFragment;
import com.velsanix.ecup.fragment.TabCookieWineGameAddFragment;
import com.velsanix.ecup.fragment.TabCookieWineMainFragment;
import com.velsanix.ecup.fragment.TabCookieWineRankResultFragment;
import com.velsanix.ecup.fragment.TabCookieWineRuleFragment;
import com.velsanix.ecup.fragment.TabToastFragment;
import com.velsanix.ecup.util.AppInfoUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.TipsDialog;

public class CookieWineGameActivity extends BaseActivity {

    private static final String TAG = CookieWineGameActivity.class.getSimpleName();
    private TabCookieWineRuleFragment mTabCookieWineRuleFragment;
    /**
     * From the "position" extra, default -1; used 1-based as lightColor[mPosition - 1], so
     * position 1 selects lightColor[0].
     */
    private int mPosition;
    private MySubReceiver mySubReceiver;
    private ProgressDialog mProgressDialog;
    private TipsDialog mTipsDialog;

    private TextView exitTv;
    private TextView cancelTv;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * isBackFlag values: 0 ignores the back key, 1 exits directly, 2 asks the server to exit
     * first.
     */
    private static final int COOKIE_WINE_GAME_AGAIN_FLAG = 1;
    private int isBackFlag;

    public int getIsBackFlag() {
        return isBackFlag;
    }

    public void setIsBackFlag(int flag) {
        this.isBackFlag = flag;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_layout_cookie_wine);
        getIntentData();
        initTopViews();
        setTopViews();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        initMySubReceiver();
        initWakeLockManager();
        initCookieWineRuleFragment();
    }

    private void initWakeLockManager() {
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed; onResume and onPause acquire and
        // release it in pairs.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the screen can sleep once the game is in the
        // background.
        mWakeLock.release();
        super.onPause();
        MobclickAgent.onPageEnd("PageHero");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PageHero");
        MobclickAgent.onResume(this);
        mWakeLock.acquire();
    }

    private void getIntentData() {
        mPosition = getIntent().getIntExtra("position", -1);
    }

    private void initMySubReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        // Service replies must be sent with exactly this action to reach the receiver.
        intentfilter.addAction("com.velsanix.ecup.wineGame");
        mySubReceiver = new MySubReceiver();
        AppInfoUtil.registerOwnReceiver(this, mySubReceiver, intentfilter);
    }

    private void initCookieWineRuleFragment() {
        if (mTabCookieWineRuleFragment == null) {
            mTabCookieWineRuleFragment = new TabCookieWineRuleFragment();
        }
        // Uses plain commit, which is fine during onCreate; later swaps from the receiver use
        // commitAllowingStateLoss, so they still go through if state was already saved.
        showFirstFragment(mTabCookieWineRuleFragment);
    }

    private void setTopViews() {
        hideLeftBtn(true);
        hideRightBtn(false);
        setTopTitle(R.string.str_cookie_wine_game);
        setTopRightBtnImage(R.drawable.close_black);
        // top_right_btn_image and the hide/set helpers come from BaseActivity; the close icon
        // opens the exit dialog.
        top_right_btn_image.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves the top close icon and both dialog buttons, dispatching by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
            case R.id.top_right_btn_image:
                showTipsDialog();
                break;
            case R.id.exit_btn:
                // Flag 1 closes immediately; flag 2 keeps the dialog open until the wineGameExit
                // broadcast answers; any other flag does nothing.
                if (getIsBackFlag() == COOKIE_WINE_GAME_AGAIN_FLAG) {
                    hideTipsDialog();
                    AppManager.getAppManager().finishActivity(CookieWineGameActivity.this);
                } else if (getIsBackFlag() == 2) {
                    // The exit request goes through mClientBinder, not the localBinder used for
                    // lights; without the service the user is told to restart.
                    if (XCupApplication.getInstance().mClientBinder.getService() != null) {
                        XCupApplication.getInstance().mClientBinder.getService().gameWineExitRequest("/game/hit/exit/",
                                SPUtil.getDataFromLoacl(CookieWineGameActivity.this, "token"));
                    } else {
                        hideTipsDialog();
                        TipsUtil.toast(CookieWineGameActivity.this,"service is gone,please restart app and try it again !");
                    }
                }
                break;
            case R.id.cancel_btn:
                hideTipsDialog();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Each call creates a new dialog, so hideProgressGameDialog only dismisses the most recent
     * one.
     */
    public void showProgressGameDialog(String tempStr) {
        mProgressDialog = new ProgressDialog(CookieWineGameActivity.this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(tempStr);
        mProgressDialog.show();
    }

    public void hideProgressGameDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mySubReceiver);
        // Clears the flag that the start reply sets, so the application no longer reports a game
        // in progress.
        XCupApplication.getInstance().isGamePlaying = false;
        super.onDestroy();
    }

    /**
     * Builds a fresh dialog on every call and rebinds its buttons; hideTipsDialog nulls the
     * reference after dismissing.
     */
    private void showTipsDialog() {
        mTipsDialog = new TipsDialog(this, R.style.style_custom_no_touch_dialog,
                R.layout.layout_cookie_wine_game_over_dialog);
        mTipsDialog.setCanceledOnTouchOutside(true);
        mTipsDialog.show();
        exitTv = (TextView) mTipsDialog.findViewById(R.id.exit_btn);
        cancelTv = (TextView) mTipsDialog.findViewById(R.id.cancel_btn);
        exitTv.setOnClickListener(onClickListener);
        cancelTv.setOnClickListener(onClickListener);

    }

    private void hideTipsDialog() {
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
            mTipsDialog = null;
        }
    }

    private FragmentManager getFrgmentManager() {
        return getSupportFragmentManager();
    }

    private FragmentTransaction getFragmentTransAction() {
        return getSupportFragmentManager().beginTransaction();
    }

    private void showFirstFragment(BaseFragment mFragment) {
        getFragmentTransAction().replace(R.id.layout_cookie_wine_content_container, mFragment).commit();
    }

    /**
     * Each branch reads a different extra holding a JSON string, chosen by the "flag" extra;
     * unknown flags are ignored.
     */
    class MySubReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            if ("wineGameStart".equals(intent.getStringExtra("flag"))) {
                hideProgressGameDialog();
                String respMsg = intent.getStringExtra("startRespMsg");
                Gson gson = new Gson();
                WineGameStartRespVo mWineGameStartRespVo = gson.fromJson(respMsg, WineGameStartRespVo.class);
                // The start reply succeeds on code "0", while the exit, rank and run replies
                // succeed on "2001".
                if ("0".equals(mWineGameStartRespVo.getCode())) {
                    XCupApplication.getInstance().isGamePlaying = true;
                    // The role is stored in the session; only the master switches the cup light to
                    // mode 1 in its position's colour.
                    SessionVo.getDefault().setRoleParam(mWineGameStartRespVo.getDebug().getRole());
                    if ("master".equals(mWineGameStartRespVo.getDebug().getRole())) {
                        // change light
                        changeCupLight(TabToastFragment.lightColor[mPosition - 1], (byte) 1, (byte) 1,
                                (byte) 1);
                    }
                    getFragmentTransAction()
                            .replace(R.id.layout_cookie_wine_content_container,
                                    TabCookieWineGameAddFragment
                                            .newInstance(mWineGameStartRespVo.getDebug().getRole()))
                            .commitAllowingStateLoss();
                } else {
                    TipsUtil.toast(CookieWineGameActivity.this, mWineGameStartRespVo.getMsg());
                }

            } else if ("wineGameExit".equals(intent.getStringExtra("flag"))) {
                String respMsg = intent.getStringExtra("endRespMsg");
                Gson gson = new Gson();
                WineGameExitVo mWineGameExitVo = gson.fromJson(respMsg, WineGameExitVo.class);
                // Status "over" ends the game: the light switches to mode 2, then the dialog is
                // closed and the activity finished. "continue" is passed on, and any other status
                // does nothing.
                if ("2001".equals(mWineGameExitVo.getCode())) {
                    if ("over".equals(mWineGameExitVo.getData().getStatus())) {
                        TipsUtil.toast(context, mWineGameExitVo.getData().getMsg());
                        changeCupLight(TabToastFragment.lightColor[mPosition - 1], (byte) 2,
                                (byte) 1, (byte) 1);
                        hideTipsDialog();
                        AppManager.getAppManager().finishActivity(CookieWineGameActivity.this);
                    } else if("continue".equals(mWineGameExitVo.getData().getStatus())){
                        hideTipsDialog();
                        executeWineGameArrange(mWineGameExitVo);
                    }
                } else {
                    TipsUtil.toast(context, mWineGameExitVo.getData().getMsg() + "error message");
                }
            } else if ("wineGameRank".equals(intent.getStringExtra("flag"))) {
                hideProgressGameDialog();
                String respMsg = intent.getStringExtra("rankRespMsg");
                Gson gson = new Gson();
                WineGamePointResultVo mWineGamePointResultVo = gson.fromJson(respMsg, WineGamePointResultVo.class);
                // On success, the rank result fragment is built from the reply's score.
                if ("2001".equals(mWineGamePointResultVo.getCode())) {
                    getFragmentTransAction()
                            .replace(R.id.layout_cookie_wine_content_container,
                                    TabCookieWineRankResultFragment.newInstance(mWineGamePointResultVo.getData()
                                            .getScore())).commitAllowingStateLoss();
                } else {
                    TipsUtil.toast(context, "error message");
                }
            } else if ("wineGameRun".equals(intent.getStringExtra("flag"))) {
                hideProgressGameDialog();
                String respMsg = intent.getStringExtra("runRespMsg");
                Gson gson = new Gson();
                WineGameRunVo mWineGameRunVo = gson.fromJson(respMsg, WineGameRunVo.class);
                // On success, the main fragment gets the constant 61 and the reply's times value.
                if ("2001".equals(mWineGameRunVo.getCode())) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.layout_cookie_wine_content_container,
                                    TabCookieWineMainFragment.newInstance(61, mWineGameRunVo.getData().getTimes()))
                            .commitAllowingStateLoss();
                } else {
                    TipsUtil.toast(context, "error message");
                }
            }
        }
    }

    /**
     * An empty run value means no new sponsor, so only the player who left, matched by uid,
     * finishes. Otherwise the light switches to mode 2, and the leaver finishes while the others
     * broadcast the exit and sponsor ids within this package.
     */
    private void executeWineGameArrange(WineGameExitVo mWineGameExitVo) {
        if (TextUtils.isEmpty(mWineGameExitVo.getData().getRun())) {
            TipsUtil.toast(this, mWineGameExitVo.getData().getMsg());
            if (SessionVo.getDefault().getUid().equals(mWineGameExitVo.getData().getUid())) {
                AppManager.getAppManager().finishActivity(CookieWineGameActivity.this);
            }
        } else {
            TipsUtil.toast(this, mWineGameExitVo.getData().getMsg());
            changeCupLight(TabToastFragment.lightColor[mPosition - 1], (byte) 2, (byte) 1,
                    (byte) 1);
            if (SessionVo.getDefault().getUid().equals(mWineGameExitVo.getData().getUid())) {
                AppManager.getAppManager().finishActivity(CookieWineGameActivity.this);
            } else {
                Intent subIntent = new Intent();
                subIntent.putExtra("flag", "wineGameExit");
                subIntent.setAction("com.velsanix.ecup.wineGameCommon");
                subIntent.setPackage(getPackageName());
                subIntent.putExtra("exitId", mWineGameExitVo.getData().getUid());
                subIntent.putExtra("sponsorId", mWineGameExitVo.getData().getRun());
                sendBroadcast(subIntent);
            }
        }
    }

    /**
     * Uses localBinder; mode, brightness and rate are passed through unchanged as bytes.
     */
    private void changeCupLight(String rgbValue, byte mode, byte brightness, byte rate) {
        if (XCupApplication.getInstance().localBinder.getService() != null) {
            XCupApplication.getInstance().localBinder.getService().changeLight(rgbValue, mode, brightness, rate);
        } else {
            TipsUtil.toast(this, "the service is gone,please restart app again !");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so with flag 0 back does nothing, and any other
        // flag opens the exit dialog.
        if (getIsBackFlag() != 0) {
            showTipsDialog();
        }
    }

}
