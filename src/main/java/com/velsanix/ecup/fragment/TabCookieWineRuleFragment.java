/*
 * Shows the game rules page, whose two icons let the user either sponsor a round or join one. Both
 * taps send a start request on the same path with the stored token; only the role argument
 * differs, "master" for the sponsor and "join" for the participant. Each request first needs an
 * available network and a live client service, and it shows a progress dialog before sending.
 * Attaching sets the host activity's back flag to 1, and resume and pause open and close an
 * analytics page session.
 */
package com.velsanix.ecup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.CookieWineGameActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;

/*
*
* 快酒游戏规则
*
* */
public class TabCookieWineRuleFragment extends BaseFragment {

    public static final String TAG = "TabCookieWineRuleFragment";
    private CookieWineGameActivity mCookieWineGameActivity;
    private ImageView mSponsorIv;
    private ImageView mPartIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
    * 在Fragment一创建时，设置返回参数
    * */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 保存宿主Activity
        mCookieWineGameActivity = (CookieWineGameActivity) activity;
        //设置为1时表示属于规则页面
        mCookieWineGameActivity.setIsBackFlag(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart in onResume, so the analytics session opens and
        // closes under one key.
        MobclickAgent.onPageEnd("TabHeroRule");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TabHeroRule");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_cookie_wine_rule, container, false);
        // 查找控件
        mSponsorIv = (ImageView) convertView.findViewById(R.id.sponsor_icon_iv);
        mPartIv = (ImageView) convertView.findViewById(R.id.part_icon_iv);
        // 设置监听器
        mSponsorIv.setOnClickListener(onClickListener);
        mPartIv.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * One listener is shared by both icons and branches on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Sponsor icon: sends the start request with role "master".
                case R.id.sponsor_icon_iv:
                    if (NetworkState.getNetworkState(getActivity())) {
                        if (XCupApplication.getInstance().mClientBinder.getService() != null) {
                            // The dialog is shown only after both checks pass, right before the
                            // request.
                            mCookieWineGameActivity.showProgressGameDialog("发起游戏中,请稍后...");
                            XCupApplication.getInstance().mClientBinder.getService().gameWineStartRequest(
                                    "/game/hit/start/",
                                    SPUtil.getDataFromLoacl(getActivity(), "token"),
                                    "master"
                            );
                        } else {
                            // No service means no dialog and no request, only this toast.
                            TipsUtil.toast(getActivity(), "service is gone,please restart app and try it again !");
                        }
                    } else {
                        TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
                    }
                    break;
                // Participant icon: same path and token as the sponsor branch, with role "join".
                case R.id.part_icon_iv:
                    if (NetworkState.getNetworkState(getActivity())) {
                        if (XCupApplication.getInstance().mClientBinder.getService() != null) {
                            mCookieWineGameActivity.showProgressGameDialog("参与游戏中,请稍后...");
                            XCupApplication.getInstance().mClientBinder.getService().gameWineStartRequest(
                                    "/game/hit/start/",
                                    SPUtil.getDataFromLoacl(getActivity(), "token"),
                                    "join"
                            );
                        } else {
                            TipsUtil.toast(getActivity(), "service is gone,please restart app and try it again !");
                        }
                    } else {
                        TipsUtil.toast(getActivity(), "网络连接不可用,请稍后再试!");
                    }
                    break;
                default:
                    // Only the two icons are given this listener, so the default branch does
                    // nothing.
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
