/*
 * Connects the app to the Rong IM SDK as its user-info provider and incoming-message listener.
 * init creates the single instance, whose constructor registers it as the user-info provider.
 * setOtherListener is a separate call that registers the receive listener and installs the image,
 * camera and 豆包 input plugins for each conversation type. getUserInfo resolves an id in order from
 * the session's own profile, the locally stored friend list and cached strangers; failing those,
 * it starts a /user/info/ request whose handler caches the stranger and refreshes the SDK's cache.
 * onReceived turns command and prize messages into "com.velsanix.ecup.mainReceiver" broadcasts for
 * the app.
 */
package com.velsanix.ecup.rongrun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.bean.ComandMsgVo;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.UserInfoVo;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 融云SDK事件监听处理。
 */
public final class RongCloudEvent implements RongIM.UserInfoProvider, RongIMClient.OnReceiveMessageListener {

    private static final String TAG = "RongCloudEvent";
    private Context mContext;
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static RongCloudEvent mRongCloudInstance;


    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {

        // The outer check skips locking once the instance exists. The inner check, inside the
        // lock, stops two racing callers from each building an instance. Later calls to init keep
        // the first context.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    private RongCloudEvent(Context context) {
        mContext = context;
        initDefaultListener();

    }

    public void initDefaultListener() {
        RongIM.setUserInfoProvider(this, true);//设置用户信息提供者。
        RongIM.getInstance().setMessageAttachedUserInfo(true);//设置消息体内是否携带用户信息。
    }

    public void setOtherListener() {

        RongIM.getInstance().getRongIMClient().setOnReceiveMessageListener(this);//设置接收消息的监听器。

        // Two arrays are built, so PRIVATE gets its own plugin instances while DISCUSSION, GROUP
        // and CUSTOMER_SERVICE share the second set. Each DouBaoProvider starts its own worker
        // thread, so each call to this method creates two such threads.
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
                new DouBaoProvider(RongContext.getInstance())//豆包
        };

        InputProvider.ExtendProvider[] provider1 = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
                new DouBaoProvider(RongContext.getInstance())//豆包
        };

        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider1);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider1);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, provider1);
    }

    /**
     * 获取 RongCloud 实例。
     *
     * @return RongCloud。
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }


    @Override
    public UserInfo getUserInfo(String userId) {

        LogTrace.i(TAG, "getUserInfo", "userId = "+userId);
        UserInfo userInfo;
        // User ids are phone numbers here. The logged-in user's profile comes from the session,
        // with no lookup.
        if (userId.equals(SessionVo.getDefault().getPhone())){
            userInfo = new UserInfo(userId, SessionVo.getDefault().getNick(), Uri.parse(SessionVo.getDefault().getAvatar()));
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }else {
            // The friend list is read from local storage and parsed again on every lookup. The
            // parsed list replaces the session's old-friend list before that list is searched.
            String chatDataStr = SPUtil.getDataFromLoacl(mContext, "Chat_List_Data");
            Gson mGson = new Gson();
            // A null stored string parses to null, which the check below treats as having no
            // friends.
            ArrayList<FriendListItemVo> friendList = mGson.fromJson(chatDataStr, new TypeToken<ArrayList<FriendListItemVo>>() {}.getType());
            SessionVo.getDefault().setOldFriend(friendList);
            ArrayList<FriendListItemVo> oldFriend = SessionVo.getDefault().getOldFriend();
            if (oldFriend!=null && oldFriend.size()!=0){
                for (FriendListItemVo friend: oldFriend){
                    // Friends are matched by phone. The first match is pushed into the SDK cache
                    // and returned at once, skipping the stranger lookup.
                    if (friend.getPhone().equals(userId)){
                        userInfo = new UserInfo(userId, friend.getNick(), friend.getAvatar() == null ? null : Uri.parse(friend.getAvatar()));
                        System.out.println("融云 用户的昵称是="+friend.getNick());
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                        return userInfo;
                    }
                }
            }

            // Strangers are profiles that an earlier sendUserRequest response stored through
            // addStranger.
            UserInfoVo stranger = SessionVo.getDefault().getStranger(userId);
            if (stranger!=null){//如果能获取到，说明这个userId是陌生人
                userInfo = new UserInfo(userId, stranger.getData().getInfo().getNick(), stranger.getData().getInfo().getAvatar() == null ? null : Uri.parse(stranger.getData().getInfo().getAvatar()));
                RongIM.getInstance().refreshUserInfoCache(userInfo);
            }else {//如果获取不到，说明该消息来自的陌生人，而主动向服务器发送请求
                System.out.println("RongCloundEvent getuserinfo sendUserinfoRequest");
                LogTrace.i(TAG, "getUserInfo  sendUserRequest", "userId = "+userId);
                // The request is asynchronous, so this call returns the placeholder nickname "玩友"
                // with no avatar. When the response arrives, the handler refreshes the SDK cache
                // with the real profile, and later lookups find it among strangers. Every lookup
                // of this id before the response arrives starts another request.
                sendUserRequest(userId);
                userInfo = new UserInfo(userId, "玩友", null);

            }

        }

        return userInfo;
    }

    /**
     * 根据userId请求userInfo
     * @param userId
     */
    private void sendUserRequest(String userId) {
        RequestParams params = new RequestParams();
        String tokenParam = SPUtil.getDataFromLoacl(mContext, "token");
        params.put("token", tokenParam);
        params.put("phone", userId);
        // One shared handler serves every request. The id it caches under is read from the
        // response body, not from the request.
        HttpClientUtil.post("/user/info/" ,params ,responseHandler);
    }

    private AsyncHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * 返回成功时，把陌生人信息缓存起来并刷新融云的用户信息
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
            // Only code "0" is handled. Any other response, and any failure, leaves the
            // placeholder profile in place.
            if ("0".equals(response.optString("code"))) {

                Gson gson = new Gson();
                UserInfoVo userInfoVo = gson.fromJson(response.toString(), UserInfoVo.class);
                String userId = userInfoVo.getData().getInfo().getPhone();
                String avatar = userInfoVo.getData().getInfo().getAvatar();
                String nick = userInfoVo.getData().getInfo().getNick();

                SessionVo.getDefault().addStranger(userId, userInfoVo);

                UserInfo userInfo = new UserInfo(userId, nick, avatar == null ? null : Uri.parse(avatar));

                // The SDK cache refresh is skipped when no Rong context exists; the stranger is
                // still stored in the session.
                if (RongContext.getInstance() != null) {
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }
    };

    @Override
    public boolean onReceived(Message message, int left) {
        //开发者根据自己需求自行处理
        MessageContent messageContent = message.getContent();
        Log.d("RongCloudEvent", "onReceived-TextMessage:" + messageContent);
        if (messageContent instanceof CommandMessage) {
            CommandMessage commandMessage = (CommandMessage) messageContent;
            String str = commandMessage.getData();
            System.out.println("onReceived-CommandMessage:" + str);
            Gson gson = new Gson();
            // Malformed, empty or null command data is not a command: it is passed over.
            ComandMsgVo mComandMsgVo = null;
            try {
                mComandMsgVo = gson.fromJson(str,
                        ComandMsgVo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Data that fails to parse leaves this null, and the message is not handled further.
            if (mComandMsgVo == null) {
                return false;
            }
            System.out.println("method===" + mComandMsgVo.getMethod());
            // A new-friend notice forwards the raw command JSON in the "newFriend" extra. A
            // prize-over notice puts the method string itself in "prizeOver". Any other method
            // sends no broadcast.
            if ("/friend/new/".equals(mComandMsgVo.getMethod())) {
//              NOTE 添加好友通知
                Intent subIntent = new Intent();
                subIntent.setAction("com.velsanix.ecup.mainReceiver");
                subIntent.setPackage(XCupApplication.appContext.getPackageName());
                subIntent.putExtra("newFriend", str);
                XCupApplication.appContext.sendBroadcast(subIntent);
            } else if ("/prize/over/".equals(mComandMsgVo.getMethod())) {
//              NOTE 抽奖完毕通知
                System.out.println("/prize/over/ 融云触发了");
                Intent subIntent = new Intent();
                subIntent.setAction("com.velsanix.ecup.mainReceiver");
                subIntent.setPackage(XCupApplication.appContext.getPackageName());
                subIntent.putExtra("prizeOver", mComandMsgVo.getMethod());
                XCupApplication.appContext.sendBroadcast(subIntent);
            }
        } else if (messageContent instanceof PrizeMessage) {
//          NOTE 抽奖软件系统通知
            PrizeMessage prizeMessage = (PrizeMessage) messageContent;
            Intent subIntent = new Intent();
            subIntent.setAction("com.velsanix.ecup.mainReceiver");
            subIntent.setPackage(XCupApplication.appContext.getPackageName());
            // The notice "open" gives prizeFlag "0". Any other value, including null or empty,
            // gives "1".
            if (!TextUtils.isEmpty(prizeMessage.getNotice()) &&
                    "open".equals(prizeMessage.getNotice())) {
//              NOTE 弹语音，有了
                subIntent.putExtra("prizeFlag", "0");//0:弹标记
            } else {
//              NOTE 只弹标记，没有了
                subIntent.putExtra("prizeFlag", "1");//1:只弹标记
            }
            XCupApplication.appContext.sendBroadcast(subIntent);

        } else {
//          NOTE 其他融云消息，自己来判断处理
            Log.d("RongCloudEvent", "onReceived-其他消息，自己来判断处理");
        }
        // Every path returns false, including the early return for command data that could not be
        // parsed.
        return false;
    }
}
