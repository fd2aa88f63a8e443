/*
 * Hosts the messaging tab: a top bar with a title and an add button over a RongCloud conversation
 * list fragment nested in the tab layout. onCreateView sets up the bar and, when the stored
 * isNewer flag is false, gives the nested list its URI. Each time the tab becomes visible after
 * its view exists, the list is detached and reattached so it rebuilds. Page start and end events
 * go to Umeng analytics in onResume and onPause, and the add button opens the screen for adding
 * members to a new group chat.
 */
package com.velsanix.ecup.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.ConversationAddMemberActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.SPUtil;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * @category 首页-消息模块
 * @usage ecup消息
 */
public class TabMessageFragment extends BaseFragment
{
    private static final String TAB_TAG = "TabMessageFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogTrace.i(TAB_TAG, "onCreateView", "-------------");
        layout_view = inflater.inflate(R.layout.tab_message, container, false);
        initTopViews(layout_view);
        setTopViews();
        // Runs after inflation, since findViews looks up the nested list through the child
        // fragment manager.
        findViews(layout_view);
        return layout_view;
    }

    private void findViews(View v)
    {
        // When the stored isNewer value is true, the list gets no URI here.
        if (!SPUtil.getBooleanDataFromLoacl(getActivity(), "isNewer"))
        {
            enterFragment();
        }
    }

    /**
     * 设置顶部
     */
    private void setTopViews()
    {
        setTopTitle(R.string.str_tab_message);
        // 隐藏左侧按钮
        hideLeftBtn(true);
        hideRightBtn(false);
        setTopRightBtnImage(R.drawable.btn_add);
        showView(top_right_btn_image);
        // The click listener field is set at construction, so it exists by this line.
        top_right_btn.setOnClickListener(clickListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogTrace.i(TAB_TAG, "onResume", "-------------");
        // The page name must match the onPageEnd call in onPause so the two events pair up.
        MobclickAgent.onPageStart("PageMessage");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        LogTrace.i(TAB_TAG, "onDestroyView", "-------------");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogTrace.i(TAB_TAG, "onDestroy", "-------------");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogTrace.i(TAB_TAG, "onPause", "-------------");
        MobclickAgent.onPageEnd("PageMessage");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        LogTrace.i(TAB_TAG, "onStart", "-------------");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LogTrace.i(TAB_TAG, "onStop", "-------------");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        LogTrace.i(TAB_TAG, "setUserVisibleHint", "isVisibleToUser-------------" + isVisibleToUser);
        if (isVisibleToUser)
        {
            setViewsData();
        }
    }

    /**
     * 重新挂载会话列表以刷新显示
     */
    private void setViewsData()
    {
        // Before the view is made there is no list yet; the view makes it fresh.
        if (getView() == null)
        {
            return;
        }
        // Requires a fragment with the id conversation_list in the child manager. Detaching and
        // then attaching it makes it tear down and rebuild its view.
        Fragment mFragment = getChildFragmentManager().findFragmentById(R.id.conversation_list);
        // The detach and attach go to the manager that holds the list, in one transaction;
        // commitAllowingStateLoss lets this run even after state has been saved.
        FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
        fragTransaction.detach(mFragment);
        fragTransaction.attach(mFragment);
        fragTransaction.commitAllowingStateLoss();
    }

    /**
     * 进入 ConversationListFragment，初始化会话列表
     */
    private void enterFragment()
    {
        // The cast requires the layout's conversation_list fragment to be a
        // ConversationListFragment.
        ConversationListFragment fragment = (ConversationListFragment) getChildFragmentManager().findFragmentById(
                R.id.conversation_list);
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")// 设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")// 设置群组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")// 设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")// 设置公共服务号非聚合显示
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")// 设置公共服务号非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        fragment.setUri(uri);
        Log.i(TAB_TAG, "融云消息列表初始化执行了...");
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {

            switch (v.getId())
            {
                case R.id.top_right_btn:
                    createGroupConversation();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 创建群聊
     */
    private void createGroupConversation()
    {
        // No extras are added to the Intent.
        Intent intent = new Intent(getActivity(), ConversationAddMemberActivity.class);
        startActivity(intent);
    }
}
