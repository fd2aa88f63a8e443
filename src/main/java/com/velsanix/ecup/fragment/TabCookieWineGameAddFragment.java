/*
 * Shows the waiting screen of a wine game, with up to eight player slots, each made of a
 * container, an avatar and a nickname. On attach it casts the host to CookieWineGameActivity, sets
 * its back flag and registers a receiver for join broadcasts. The receiver parses each join reply
 * as JSON with Gson. On a success code it updates the session's user list, fills the slots, and
 * shows the start button only to the player whose nick matches the run field. The start button
 * checks the network and the bound service, then sends a run request with the locally stored
 * token. One static instance is shared: newInstance reuses it and replaces its arguments, and
 * onCreateView reads them.
 */
package com.velsanix.ecup.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.CookieWineGameActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.bean.WineGameJoinVo;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.util.AppInfoUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.RoundImageView;

import java.util.ArrayList;

public class TabCookieWineGameAddFragment extends BaseFragment {

    /**
     * Set in onAttach; the host must be a CookieWineGameActivity, or the cast throws
     * ClassCastException.
     */
    private CookieWineGameActivity mCookieWineGameActivity;

    public static final String TAG = "TabCookieWineGameAddFragment";
    /**
     * 记录Fragment
     */
    private static TabCookieWineGameAddFragment mTabCookieWineGameAddFragment = null;
    /**
     * Hidden or shown by extractJoinParam depending on whether this user is the one who may start
     * the game.
     */
    private TextView startBtn;
    /**
     * Read from the arguments in onCreateView; a non-empty value puts the current session user
     * into slot 0.
     */
    private String roleParam;
    /**
     * Three parallel arrays of eight, where index i is the same on-screen slot in each; they are
     * filled by initViewArrays.
     */
    private LinearLayout[] mCircleContainers;
    private RoundImageView[] mCircleViews;
    private TextView[] mCircleNameTvs;
    private TextView tipTv;
    /**
     * Registered in onAttach and unregistered in onDetach, so it only listens while the fragment
     * is attached.
     */
    private MyJoinReceiver myJoinReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page record that onResume starts under the same page name.
        MobclickAgent.onPageEnd("TabHeroAdd");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TabHeroAdd");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCookieWineGameActivity = (CookieWineGameActivity) activity;
        // Back flag 2 is the state set on attach and again after a successful join; onCreateView
        // switches it to 1 for the "join" role.
        mCookieWineGameActivity.setIsBackFlag(2);
        initJoinReceiver();

    }

    private void initJoinReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        // Only broadcasts with this exact action reach MyJoinReceiver.
        intentfilter.addAction("com.velsanix.ecup.wineGameJoin");
        myJoinReceiver = new MyJoinReceiver();
        AppInfoUtil.registerOwnReceiver(getActivity(), myJoinReceiver, intentfilter);
    }

    private void initViewArrays(View convertView) {
        // Each size matches the eight slot ids looked up below; extractUserList indexes these same
        // arrays.
        mCircleContainers = new LinearLayout[8];
        mCircleViews = new RoundImageView[8];
        mCircleNameTvs = new TextView[8];
        mCircleContainers[0] = (LinearLayout) convertView.findViewById(R.id.the_first_container);
        mCircleContainers[1] = (LinearLayout) convertView.findViewById(R.id.the_second_container);
        mCircleContainers[2] = (LinearLayout) convertView.findViewById(R.id.the_thrid_container);
        mCircleContainers[3] = (LinearLayout) convertView.findViewById(R.id.the_fourth_container);
        mCircleContainers[4] = (LinearLayout) convertView.findViewById(R.id.the_fiveth_container);
        mCircleContainers[5] = (LinearLayout) convertView.findViewById(R.id.the_sixth_container);
        mCircleContainers[6] = (LinearLayout) convertView.findViewById(R.id.the_seventh_container);
        mCircleContainers[7] = (LinearLayout) convertView.findViewById(R.id.the_eighth_container);

        mCircleViews[0] = (RoundImageView) convertView.findViewById(R.id.the_first_user_avatar_icon);
        mCircleViews[1] = (RoundImageView) convertView.findViewById(R.id.the_second_user_avatar_icon);
        mCircleViews[2] = (RoundImageView) convertView.findViewById(R.id.the_thrid_user_avatar_icon);
        mCircleViews[3] = (RoundImageView) convertView.findViewById(R.id.the_fourth_user_avatar_icon);
        mCircleViews[4] = (RoundImageView) convertView.findViewById(R.id.the_fiveth_user_avatar_icon);
        mCircleViews[5] = (RoundImageView) convertView.findViewById(R.id.the_sixth_user_avatar_icon);
        mCircleViews[6] = (RoundImageView) convertView.findViewById(R.id.the_seventh_user_avatar_icon);
        mCircleViews[7] = (RoundImageView) convertView.findViewById(R.id.the_eighth_user_avatar_icon);

        mCircleNameTvs[0] = (TextView) convertView.findViewById(R.id.the_first_user_nick_tv);
        mCircleNameTvs[1] = (TextView) convertView.findViewById(R.id.the_second_user_nick_tv);
        mCircleNameTvs[2] = (TextView) convertView.findViewById(R.id.the_thrid_user_nick_tv);
        mCircleNameTvs[3] = (TextView) convertView.findViewById(R.id.the_fourth_user_nick_tv);
        mCircleNameTvs[4] = (TextView) convertView.findViewById(R.id.the_fiveth_user_nick_tv);
        mCircleNameTvs[5] = (TextView) convertView.findViewById(R.id.the_sixth_user_nick_tv);
        mCircleNameTvs[6] = (TextView) convertView.findViewById(R.id.the_seventh_user_nick_tv);
        mCircleNameTvs[7] = (TextView) convertView.findViewById(R.id.the_eighth_user_nick_tv);
    }

    public static TabCookieWineGameAddFragment newInstance(String roleParam) {
        // Returns the shared static instance, creating it only on the first call, and then
        // replaces its arguments with a bundle holding just roleParam.
        if (mTabCookieWineGameAddFragment == null) {
            mTabCookieWineGameAddFragment = new TabCookieWineGameAddFragment();
        }
        Bundle mBundle = new Bundle();
        mBundle.putString("roleParam", roleParam);
        mTabCookieWineGameAddFragment.setArguments(mBundle);
        return mTabCookieWineGameAddFragment;
    }

    /**
     * Also replaces the shared instance's arguments; afterwards the bundle has no "roleParam", so
     * getString returns null and onCreateView skips filling slot 0.
     */
    public static TabCookieWineGameAddFragment newInstance(int flag) {
        {
            if (mTabCookieWineGameAddFragment == null) {
                mTabCookieWineGameAddFragment = new TabCookieWineGameAddFragment();
            }
            Bundle mBundle = new Bundle();
            mBundle.putInt("flagParam", flag);
            mTabCookieWineGameAddFragment.setArguments(mBundle);
            return mTabCookieWineGameAddFragment;
        }

    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_cookie_wine_game_added, container, false);

        initViewArrays(convertView);
        findViews(convertView);

        // A null or empty value, as after newInstance(int), is treated by TextUtils.isEmpty as
        // empty, so no slot is filled here.
        roleParam = getArguments().getString("roleParam");
        if (!TextUtils.isEmpty(roleParam)) {
            // The "join" role sets back flag 1 before the own-user slot is filled.
            if (roleParam.equals("join")) {
                mCookieWineGameActivity.setIsBackFlag(1);
            }
            executeParamWidget(roleParam);
        }
        return convertView;
    }

    private void findViews(View convertView) {
        startBtn = (TextView) convertView.findViewById(R.id.game_start_btn);
        tipTv = (TextView) convertView.findViewById(R.id.add_game_tip_tv);

        startBtn.setOnClickListener(onClickListener);
    }

    /**
     * The parameter is not read; every non-empty role shows the current session user's avatar and
     * nick in slot 0.
     */
    private void executeParamWidget(String roleParam) {
        mCircleContainers[0].setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(
                SessionVo.getDefault().getAvatar(),
                mCircleViews[0]
        );
        mCircleNameTvs[0].setText(SessionVo.getDefault().getNick());
    }

    @Override
    public void onDetach() {
        // The receiver is removed through the activity that registerOwnReceiver was given in
        // onAttach.
        getActivity().unregisterReceiver(myJoinReceiver);
        super.onDetach();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.game_start_btn:
                    // 网络状况判断再提交
                    if (NetworkState.getNetworkState(getActivity())) {
                        // The request is only sent while the application's client binder has a
                        // live service; otherwise the user gets a toast.
                        if (XCupApplication.getInstance().mClientBinder.getService() != null) {
                            // The progress dialog is shown before the request is sent; this
                            // listener does not handle the reply.
                            mCookieWineGameActivity.showProgressGameDialog("开始游戏...");
                            XCupApplication.getInstance().mClientBinder.getService().gameWineRunRequest(
                                    "/game/hit/run/",
                                    SPUtil.getDataFromLoacl(
                                            getActivity(),
                                            "token"
                                    )
                            );
                        } else
                            TipsUtil.toast(getActivity(), "service is gone,please restart app and try it again !");
                    } else
                        TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
                    break;
            }
        }
    };

    class MyJoinReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the intent and its "flag" extra are checked; broadcasts whose flag is not
            // "wineGameJoin" are ignored.
            if((intent != null) && "wineGameJoin".equals(intent.getStringExtra("flag"))){
                String respMsg = intent.getStringExtra("joinRespMsg");
                Gson gson = new Gson();
                // The "joinRespMsg" extra is expected to be JSON that maps onto WineGameJoinVo.
                WineGameJoinVo mWineGameJoinVo = gson.fromJson(respMsg,WineGameJoinVo.class);
                extractJoinParam(mWineGameJoinVo);
            }
        }
    }

    private void extractJoinParam(WineGameJoinVo mWineGameJoinVo) {
        // Any code other than "2001" only shows a toast, and the slots and buttons stay unchanged.
        if("2001".equals(mWineGameJoinVo.getCode())){
            // The session list is replaced only when StringUtil.isEmpty reports the new list as
            // non-empty; otherwise the earlier session list is kept and shown.
            if(!StringUtil.isEmpty(mWineGameJoinVo.getData().getUser())){
                SessionVo.getDefault().setUserList(mWineGameJoinVo.getData().getUser());
            }
            // The run field is compared with this user's nick: on a match the start button and
            // start text appear, otherwise a waiting message naming the run player is shown.
            if(mWineGameJoinVo.getData().getRun().equals(SessionVo.getDefault().getNick())){
                startBtn.setVisibility(View.VISIBLE);
                tipTv.setVisibility(View.VISIBLE);
                tipTv.setText(R.string.str_cookie_wine_game_start_text);
            } else {
                startBtn.setVisibility(View.GONE);
                tipTv.setVisibility(View.VISIBLE);
                tipTv.setText(String.format("等待%s开始游戏",mWineGameJoinVo.getData().getRun()));
            }

            // Read back from the session, so it holds either the list just stored or the one kept
            // from before.
            ArrayList<WineGameJoinVo.UserJoinVo> userList = SessionVo.getDefault().getUserList();

            extractUserList(userList);

            // Resets the back flag to 2 after each successful join.
            mCookieWineGameActivity.setIsBackFlag(2);

        }
        else TipsUtil.toast(getActivity(),"error message");
    }

    private void extractUserList(ArrayList<WineGameJoinVo.UserJoinVo> userList) {
        // User i fills slot i, and only slots 0 to 7 exist. Slots past the list's size keep
        // whatever visibility and content they already had.
        for(int i = 0; i< userList.size(); i++){
            mCircleContainers[i].setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    userList.get(i).getAvatar_thumb(),
                    mCircleViews[i]
            );
            mCircleNameTvs[i].setText(userList.get(i).getNick());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
