package com.velsanix.ecup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.bean.FriendListDataVo;
import com.velsanix.ecup.bean.FriendListVo;
import com.velsanix.ecup.bean.LoginDataVo;
import com.velsanix.ecup.bean.LoginRequestVo;
import com.velsanix.ecup.bean.LoginVo;
import com.velsanix.ecup.bean.RongTokenVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.rongrun.RongCloudEvent;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class AppStart extends BaseActivity {
	
	private static final String TAG = AppStart.class.getSimpleName();
	/**
	 * Launch counter read from the "app_count" preference and written back after being raised by
	 * one.
	 */
	private int count;
	private Intent subIntent;
	private LoginRequestVo loginRequestVo;
	/**
	 * Set by the LoginUser success handler and read later by getRongyunToken to choose the next
	 * screen, so the token request must not finish before a login has succeeded.
	 */
	private LoginDataVo loginDataVo;
	private LinearLayout statusBarLayout;
	 
	/**
	 * Message 4113 is posted from onCreate and runs the routing on the main thread after the
	 * delay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 4113:
				verifyIsFirst();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_app_page);
		initStatusBar();
		// Turns off Umeng's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
		// The 1500 ms delay keeps the splash layout on screen before verifyIsFirst picks the next
		// activity.
		myHandler.sendEmptyMessageDelayed(4113, 1500);
	}

	/**
	 * 初始化状态栏
	 */
	private void initStatusBar() {
		statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			//透明状态栏  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			// Records in the inherited iskitkat flag whether the translucent status bar was
			// applied.
			iskitkat = true;
			// The status_bar placeholder is shown only when the status bar is translucent and is
			// gone otherwise.
			statusBarLayout.setVisibility(View.VISIBLE);
		}else{
			iskitkat = false;
			statusBarLayout.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 判断是不是应用的第一次启动
	 */
	private void verifyIsFirst() {
		// A stored count of 0 means the guide has not been shown. It is raised to 1 and saved as
		// "1", so the next launch takes the else branch: for example, "0" becomes count 1, then
		// "1" is stored.
		if(Integer.parseInt(SPUtil.getFliterDataFromLoacl(this, "app_count")) == 0){
			count = Integer.parseInt(SPUtil.getFliterDataFromLoacl(this, "app_count"));
			count++;
			SPUtil.insertDataToLoacl(this, "app_count", ""+count);
			startActivity(new Intent(this,AppGuideActivity.class));
			AppManager.getAppManager().finishActivity(this);
		}else{
			System.out.println("uid自动登录=" + SPUtil.getDataFromLoacl(this, "id"));
			// With no stored token the user counts as not logged in: isNewer is set to true and
			// the main screen opens without any network call.
			if(TextUtils.isEmpty(SPUtil.getDataFromLoacl(this, "token"))){
				SPUtil.insertBooleanDataToLoacl(this, "isNewer", true);
				subIntent = new Intent(this, XCupMainActivity.class);
				startActivity(subIntent);
				AppManager.getAppManager().finishActivity(this);
			}else{
				System.out.println("username=" +SPUtil.getDataFromLoacl(this, "username"));
				System.out.println("userpass=******");
				System.out.println("doneFlag=" +FillInPersonInfoActivity.doneFlag);
				// A token without a username sends the user to WXEntryActivity.
				if(TextUtils.isEmpty(SPUtil.getDataFromLoacl(this, "username"))){//用户名
					startActivity(new Intent(this,WXEntryActivity.class));
					AppManager.getAppManager().finishActivity(this);
				}else{
					// A username without a password skips the network login. The stored id is
					// reported to Umeng as the signed-in profile, and the static doneFlag decides
					// between the main screen and WXEntryActivity.
					if(TextUtils.isEmpty(SPUtil.getDataFromLoacl(this, "userpass"))){//密码
						MobclickAgent.onProfileSignIn(SPUtil.getDataFromLoacl(getApplicationContext(), "id"));//以字符型帐号登录
						if(FillInPersonInfoActivity.doneFlag){
							startActivity(new Intent(this, XCupMainActivity.class));
							AppManager.getAppManager().finishActivity(this);
						}else{
							startActivity(new Intent(this,WXEntryActivity.class));
							AppManager.getAppManager().finishActivity(this);
						}
					}else{
						// Both credentials are stored, so the login is repeated online; offline, a
						// toast is shown and WXEntryActivity opens instead.
						if(NetworkState.getNetworkState(this)){
							LoginUser(SPUtil.getDataFromLoacl(this, "username"), 
									SPUtil.getDataFromLoacl(this, "userpass"));
						}else{
							TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
							startActivity(new Intent(this,WXEntryActivity.class));
							AppManager.getAppManager().finishActivity(this);
						}
					}
				}
			}
		}
	}
	

	/**
	 * 发送登陆请求
	 * @param userNameParam 用户名
	 * @param pwdParam 密码
	 */
	private void sendLoginRequest(String userNameParam, String pwdParam) {
		RequestParams param = new RequestParams();
		param.put("user_name", userNameParam);
		param.put("pwd", pwdParam);
		HttpClientUtil.post("/login/", param, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("自动登录返回的数据=" + response.optString("code"));
				if(statusCode == 200){
					if("0".equals(response.optString("code"))){
						Gson gson = new Gson();
						loginRequestVo = gson.fromJson(response.toString(), LoginRequestVo.class);
						SPUtil.insertDataToLoacl(AppStart.this, "token", loginRequestVo.getData().getToken());
						SPUtil.insertDataToLoacl(AppStart.this, "id", loginRequestVo.getData().getUid());
						SPUtil.insertDataToLoacl(AppStart.this, "username", loginRequestVo.getData().getPhone());
						SPUtil.insertBooleanDataToLoacl(AppStart.this, "isNewer",false);
						getRongyunToken();//要先获取融云的token,再决定是否进入填写个人信息
					}else if("4000103".equals(response.optString("code"))){
						TipsUtil.toast(AppStart.this, "用户名或密码错误");
					}else if("4000104".equals(response.optString("code"))){
						TipsUtil.toast(AppStart.this, "用户名或密码错误");
					}else if("4000105".equals(response.optString("code"))){
						TipsUtil.toast(AppStart.this, "用户名或密码错误");
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println("statusCode=" + statusCode);
				System.out.println("failed reason :" + responseString);
			}
			
		});
	}

	/**
	 * Posts user_name and pwd to /login/ and parses the text reply into LoginVo. A parse error is
	 * only printed and leaves loginVo null, which leads to a dialog showing the raw reply.
	 */
	private void LoginUser(String username , final String password){
		String url = "/login/";
		RequestParams params = new RequestParams();
		params.put("user_name", username);
		params.put("pwd", password);
		System.out.println("当前的用户名=" + username);
		 
		HttpClientUtil.post(this, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int code, Header[] headers , String content) {
				LogTrace.i(TAG, "LoginUser", "onSuccess------statusCode = " + code);
				Gson gson = new Gson();
				LoginVo loginVo = null;
				try{
					loginVo = gson.fromJson(content, LoginVo.class);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(loginVo != null){
					if(loginVo.getCode().equals("0")){
						//保存用户信息至本地.
						loginDataVo = loginVo.getData();
						// Saves token, id, the phone as the new username, isNewer as false and the
						// whole login data as JSON, so the next launch takes the same path.
						SPUtil.insertDataToLoacl(AppStart.this, "token", loginDataVo.getToken());
						SPUtil.insertDataToLoacl(AppStart.this, "id", loginDataVo.getUid());
						SPUtil.insertDataToLoacl(AppStart.this, "username", loginDataVo.getPhone());
						SPUtil.insertBooleanDataToLoacl(AppStart.this, "isNewer",false);
						SPUtil.insertDataToLoacl(AppStart.this, "loginData", gson.toJson(loginDataVo));
						// Fills the SessionVo singleton before getFriendList is called, because
						// getRongyunToken later reads the token from SessionVo rather than from
						// preferences.
						SessionVo.getDefault().setData(loginDataVo);
						SessionVo.getDefault().setLoginName(username);
						SessionVo.getDefault().setLoginPass(password);
						SessionVo.getDefault().setToken(loginDataVo.getToken());
						SessionVo.getDefault().setAvatar(loginDataVo.getAvatar());
						SessionVo.getDefault().setAvatar_name(loginDataVo.getAvatar_name());
						SessionVo.getDefault().setNick(loginDataVo.getNick());
						SessionVo.getDefault().setUid(loginDataVo.getUid());
						SessionVo.getDefault().setPhone(loginDataVo.getPhone());
						MobclickAgent.onProfileSignIn(SessionVo.getDefault().getUid());
						System.out.println("app傻吊之后登陆调用了...");
						// Order matters: the friend list is fetched first and its success handler
						// then requests the RongCloud token, so the main screen or the form opens only
						// after both calls succeed; a failed call goes on to the login screen.
						getFriendList();//登陆成功获取好友列表,接着获取融云token
					}else{
						// A refused stored login goes on to the login screen, as the offline branch does.
						TipsUtil.toast(AppStart.this, loginVo.getMsg());
						startActivity(new Intent(AppStart.this,WXEntryActivity.class));
						AppManager.getAppManager().finishActivity(AppStart.this);
					}
				}else{
					// An unparseable reply is shown in a dialog and no screen is opened, so this
					// activity stays in front.
					showTipsDialog(content);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String error,
					Throwable throwable) {
				// A failed stored login goes on to the login screen, as the offline branch does.
				LogTrace.i(TAG, "LoginUser", "onFailure------error = " + error);
				TipsUtil.toast(AppStart.this, "网络连接异常,请稍后再试!");
				startActivity(new Intent(AppStart.this,WXEntryActivity.class));
				AppManager.getAppManager().finishActivity(AppStart.this);
			}
		});
	}
	
	
	/**
	 * 获取融云Token
	 */
	private void getRongyunToken() {
		String url = "/rongyun/token/";
		RequestParams params = new RequestParams();
		params.put("token",SessionVo.getDefault().getToken() );
		HttpClientUtil.post(this, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int code, Header[] headers, String content) {
			
				LogTrace.i(TAG, "getRongyunToken", "onSuccess------statusCode = " + code);
				Gson gson = new Gson();
				RongTokenVo rongTokenVo = null;
				try{
					rongTokenVo = gson.fromJson(content, RongTokenVo.class);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(rongTokenVo != null){
					if(rongTokenVo.getCode().equals("0")){
						//连接融云服务器
						String token = rongTokenVo.getData().getToken();//申请的融云token 
						connect(token);
						// The default RongCloud listener is set up here and again in the connect
						// success callback.
						RongCloudEvent.getInstance().initDefaultListener();
						//login success and get rongyun token
						if(StringUtil.isEmpty(loginDataVo.getTodo())){
							startActivity(new Intent(AppStart.this, XCupMainActivity.class));
							AppManager.getAppManager().finishActivity(AppStart.this);
						}else{
							Intent subIntent = new Intent(AppStart.this, FillInPersonInfoActivity.class);
							subIntent.putExtra("goal", "getinfo");
							subIntent.putExtra("flag", "infoFlag");
							// The token and uid extras come from the preferences written by the
							// LoginUser handler just before.
							subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(AppStart.this, "token"));
							subIntent.putExtra("uidParam", SPUtil.getDataFromLoacl(AppStart.this, "id"));
							
							startActivity(subIntent);
							AppManager.getAppManager().finishActivity(AppStart.this);
						}
					}else{
						// A non-zero code shows the server message in a dialog and leaves this
						// activity open.
						showTipsDialog(rongTokenVo.getMsg());
					}
				}else{
					showTipsDialog(content);
				}
					
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String error,
					Throwable throwable) {
				LogTrace.i(TAG, "getRongyunToken", "onFailure------error = " + error);
				// A failed token request sends the user to WXEntryActivity, as a failed login
				// does.
				TipsUtil.toast(AppStart.this, "网络连接异常,请稍后再试!");
				startActivity(new Intent(AppStart.this,WXEntryActivity.class));
				AppManager.getAppManager().finishActivity(AppStart.this);
			}
		});
		
	}
	
	/**
	 * 连接融云服务器
	 * @param token 融云token
	 */
	private void connect(String token) {

		// Connects only when the current process name equals the package name, that is in the
		// app's main process; in any other process nothing is connected.
		if (getApplicationInfo().packageName.equals(XCupApplication.getCurProcessName(getApplicationContext()))) {
			
			LogTrace.d(TAG, "connect", "--------------connect---------------");

			// The callbacks only log, except that a successful connect also registers the extra
			// RongCloud listeners; navigation has already happened by then.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {
					LogTrace.d(TAG, "connect", "--onTokenIncorrect");

				}

				/**
				 *  连接融云成功
				 * @param userid 当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userid) {

					LogTrace.d(TAG, "connect", "--onSuccess" + userid);
					RongCloudEvent.getInstance().setOtherListener();
					RongCloudEvent.getInstance().initDefaultListener();
				}

				/**
				 *  连接融云失败
				 * @param errorCode 错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

					LogTrace.d(TAG, "connect", "--onError" + errorCode);
				}
			});
		}
	}
	
	
	
	/**
	 * 获取好友列表
	 */
	private void getFriendList() {
		// Posts the stored token to /friend/list/. On code "0" it saves the list and goes on to
		// the token request; other codes or an unparseable reply show a dialog and stop there.
		String url = "/friend/list/";
		RequestParams params = new RequestParams();
		params.put("token", SPUtil.getDataFromLoacl(AppStart.this, "token"));
		
		HttpClientUtil.post(this, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int code, Header[] headers, String content) {
				LogTrace.i(TAG, "get firend list", "onSuccess------statusCode = " + code);
				
				Gson gson = new Gson();
				FriendListVo fListVo = null;
				try{
					fListVo = gson.fromJson(content, FriendListVo.class);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(fListVo != null){
					if(fListVo.getCode().equals("0")){
						//保存好友列表至本地.
						initFriendDataToLocal(fListVo.getData());
						getRongyunToken();
					}else{
						showTipsDialog(fListVo.getMsg());
					}
				}else{
					showTipsDialog(content);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String error,
					Throwable throwable) {
				LogTrace.i(TAG, "get firend list", "onFailure------error = " + error);
				// A failed friend-list request sends the user to WXEntryActivity, as a failed
				// login does.
				TipsUtil.toast(AppStart.this, "网络连接异常,请稍后再试!");
				startActivity(new Intent(AppStart.this,WXEntryActivity.class));
				AppManager.getAppManager().finishActivity(AppStart.this);
			}
		});
	}
	
	
	/**
	 * 将好友列表数据保存至本地
	 * @param data
	 */
	private void initFriendDataToLocal(FriendListDataVo data) {
		// Saves the list only when both the data and its old part are non-null; otherwise nothing
		// is stored and SessionVo keeps its earlier old-friend list.
		if(data!=null && data.getOld()!=null){
			Gson gson = new Gson();
			String friendData = gson.toJson(data);
			SPUtil.insertDataToLoacl(AppStart.this, "Friend_List_Data", friendData);
			SessionVo.getDefault().setOldFriend(data.getOld());
		}
	}
	
}
