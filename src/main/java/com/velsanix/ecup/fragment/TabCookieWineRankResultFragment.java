/*
 * Shows the game's rank result page inside CookieWineGameActivity and decides who may start the
 * next round. The score list given to newInstance becomes the fragment arguments. onCreateView
 * reads that list back, binds it to a GameRankListAdapter and shows either a start button or a
 * wait message, depending on whether the current user is the sponsor. A broadcast receiver is
 * registered in onAttach and unregistered in onDetach; on an exit broadcast it reruns the sponsor
 * check with the sponsor id it carries. Tapping the start button sends a run request through the
 * application's client service, after a network check and a service check.
 */
package com.velsanix.ecup.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.CookieWineGameActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.adapter.GameRankListAdapter;
import com.velsanix.ecup.bean.WineGameJoinVo;
import com.velsanix.ecup.bean.WineGamePointResultVo;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.util.AppInfoUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;

import java.util.ArrayList;

public class TabCookieWineRankResultFragment extends BaseFragment {

    /**
     * Host activity, cast in onAttach, so any other host activity fails there with a
     * ClassCastException.
     */
    private CookieWineGameActivity mCookieWineGameActivity;
    /**
     * Registered in onAttach and unregistered in onDetach, and these two calls must stay paired.
     */
    private MyResultReceiver myResultReceiver;
    private ImageView bottomTipIv;
    private TextView bottomTipTv;
    private GameRankListAdapter mRankListAdapter;
    /**
     * Rank labels from the game_rank_no_list array resource, handed to the adapter alongside the
     * scores.
     */
    private String[] rankNoList;
    /**
     * Read from the arguments; its first entry is treated as the sponsor of the next round.
     */
    private ArrayList<WineGamePointResultVo.ScoreVo> scoreList;
    private ListView mRankListView;
    /**
     * The one shared instance that newInstance hands out and refills.
     */
    public static TabCookieWineRankResultFragment mTabCookieWineResultFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart in onResume, so the analytics page session opens
        // and closes under one key.
        MobclickAgent.onPageEnd("TabHeroRankResult");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TabHeroRankResult");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Back flag 2 marks the result page; the rule page sets 1.
        mCookieWineGameActivity = (CookieWineGameActivity) activity;
        mCookieWineGameActivity.setIsBackFlag(2);
        mCookieWineGameActivity.hideRightBtn(false);
        // Registering here means exit broadcasts reach this fragment from attach until onDetach.
        initResultReceiver();
    }

    /*
 *初始化广播接收者
 */
    private void initResultReceiver() {
        //设置过滤器
        IntentFilter intentfilter = new IntentFilter();
        // onReceive then narrows further by the flag extra, so other messages on this action are
        // ignored.
        intentfilter.addAction("com.velsanix.ecup.wineGameCommon"); //只有持有相同的action的接受者才能接收此广播
        //注册广播接收者
        myResultReceiver = new MyResultReceiver();

        AppInfoUtil.registerOwnReceiver(getActivity(), myResultReceiver, intentfilter);
    }

    /*
    * 创建Fragment工厂
    * */
    public static TabCookieWineRankResultFragment newInstance(ArrayList<WineGamePointResultVo.ScoreVo> scoreList) {
        // Creates the instance only on the first call; later calls return the same object with its
        // arguments replaced by the new list.
        if (mTabCookieWineResultFragment == null) {
            mTabCookieWineResultFragment = new TabCookieWineRankResultFragment();
        }
        Bundle mBundle = new Bundle();

        // This key must match the one read in findViews.
        mBundle.putParcelableArrayList("scoreList", scoreList);
        mTabCookieWineResultFragment.setArguments(mBundle);
        return mTabCookieWineResultFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_cookie_wine_result, container, false);
        findViews(convertView);
        return convertView;
    }

    @Override
    public void onDetach() {
        // 解绑
        getActivity().unregisterReceiver(myResultReceiver);
        // Undoes the registration made in onAttach, so exit broadcasts stop updating views once
        // detached.
        super.onDetach();
    }

    private void findViews(View convertView) {
        // Relies on newInstance having set the arguments; both the rank labels and the scores are
        // loaded before any view is bound.
        rankNoList = getActivity().getResources().getStringArray(R.array.game_rank_no_list);
        scoreList = getArguments().getParcelableArrayList("scoreList");
        mRankListView = (ListView) convertView.findViewById(R.id.cookie_wine_result_rank_score_listview);
        bottomTipTv = (TextView) convertView.findViewById(R.id.bottom_center_tip_tv);
        bottomTipIv = (ImageView) convertView.findViewById(R.id.bottom_center_tip_iv);
        bottomTipIv.setOnClickListener(onClickListener);
        // Runs only after every view above is found, because filling writes to both bottom
        // widgets.
        fillWidgetWithDataSet(scoreList);
    }

    private void fillWidgetWithDataSet(ArrayList<WineGamePointResultVo.ScoreVo> scoreList) {
        mRankListAdapter = new GameRankListAdapter(scoreList, rankNoList, getActivity());
        mRankListView.setAdapter(mRankListAdapter);
        // Takes the first score entry as the sponsor, so the list must hold at least one entry.
        // Example: session uid "7" and first uid "7" show the start image and hide the text; first
        // uid "9" with nick "A" hides the image and shows 等待A开始游戏.
        if (SessionVo.getDefault().getUid().equals(scoreList.get(0).getUid())) {
            bottomTipIv.setVisibility(View.VISIBLE);
            bottomTipTv.setVisibility(View.GONE);
        } else {
            bottomTipIv.setVisibility(View.GONE);
            bottomTipTv.setVisibility(View.VISIBLE);
            bottomTipTv.setText(String.format("等待%s开始游戏", scoreList.get(0).getNick()));
        }
    }

    /**
     * Inner class so it can reach the fragment's bottom widgets; any intent whose flag extra is
     * not wineGameExit is ignored.
     */
    class MyResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 有人退出游戏时，按新的发起人刷新底部控件
            if (intent != null && "wineGameExit".equals(intent.getStringExtra("flag"))) {
                // executeWidgetParam applies the same show-or-wait rule as fillWidgetWithDataSet,
                // but looks the nick up in the session user list.
                String sponsorId = intent.getStringExtra("sponsorId");
                executeWidgetParam(sponsorId);
            }
        }
    }

    /*
    * 底部按钮监听器
    * */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the start image gets this listener in findViews, so the default branch does
                // nothing.
                case R.id.bottom_center_tip_iv:
                    sendGameWineRunSocketRequest("/game/hit/run/",
                            SPUtil.getDataFromLoacl(getActivity(), "token")
                    );
                    break;
                default:
                    break;
            }
        }
    };

    /*
    * 发送开始游戏Socket请求
    * */
    private void sendGameWineRunSocketRequest(String methodName, String tokenParam) {
        // Network is checked first, then the service; either failure only shows a toast and sends
        // nothing.
        if (NetworkState.getNetworkState(getActivity())) {
            if (XCupApplication.getInstance().mClientBinder.getService() != null) {
                // The progress dialog is shown before the request goes out.
                mCookieWineGameActivity.showProgressGameDialog("开始游戏,请稍后...");
                XCupApplication.getInstance().mClientBinder.getService().gameWineRunRequest(methodName, tokenParam);
            } else {
                TipsUtil.toast(getActivity(), "service is gone,please restart app and try it again !");
            }
        } else {
            TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
        }
    }

    /*
    * 页面参数处理（若下一个游戏发起人是自己，可以点击开始游戏按钮，否则表示等待发起人玩快酒游戏）
    * */
    private void executeWidgetParam(String sponsorId) {
        // When the session uid equals sponsorId, the start image is shown; otherwise the wait text
        // shows the sponsor's nick.
        if (SessionVo.getDefault().getUid().equals(sponsorId)) {
            bottomTipIv.setVisibility(View.VISIBLE);
            bottomTipTv.setVisibility(View.GONE);
        } else {
            bottomTipIv.setVisibility(View.GONE);
            bottomTipTv.setVisibility(View.VISIBLE);
            bottomTipTv.setText(String.format("等待%s开始游戏", getUserNickById(sponsorId)));
        }
    }

    /*
    * 通过用户ID获取用户昵称
    * */
    private String getUserNickById(String sponsorId) {
        // Scans the session user list in order, keeping the first match. Example: ids "3" and "5"
        // with sponsor "5" give that user's nick; sponsor "8" matches none and returns 未知.
        ArrayList<WineGameJoinVo.UserJoinVo> mUserList = SessionVo.getDefault().getUserList();
        String nick = "未知";
        for (WineGameJoinVo.UserJoinVo mUserJoinVo : mUserList) {
            if (mUserJoinVo.getId().equals(sponsorId)) {
                nick = mUserJoinVo.getNick();
                break;
            }
        }
        return nick;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
