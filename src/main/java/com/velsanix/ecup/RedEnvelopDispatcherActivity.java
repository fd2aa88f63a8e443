/*
 * Lets the user send a red envelope of 玩玩豆 beans for another player, whose avatar and nickname
 * come from the launching intent. At creation it fetches the user's own bean balance from
 * /user/owner/ and registers a receiver for the "com.velsanix.ecup.redPagGo" action. Pressing the
 * dispatch button posts the typed count to /red/send/. On code "0" the returned serial is passed
 * to a service request, and the outcome comes back later as a broadcast that either returns the
 * serial to the caller and finishes, or shows a toast. Code 4000001 opens a login-expired dialog,
 * and 4000502 or 4000503 open a bean-count warning dialog.
 */
package com.velsanix.ecup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.velsanix.ecup.bean.RedPagDispatchVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.util.AppInfoUtil;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.RoundImageView;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *发送红包
 */
public class RedEnvelopDispatcherActivity extends BaseActivity {

	private TextView	   		  packageDispatchBtn;
	private Intent      		  subIntent;
	private MySubReceiver		   mySubReceiver;
	private TextView        		    backBtn;
	private EditText          	   beanInputTv;
	private TextView          	   beanCountTv;
	private TipsDialog             tipDialog;
	private TipsDialog        loginToastDialog; 	  
	private TextView 			   loginConfirmTv;
	
	/**
	 * Balance text from the last /user/owner/ reply, set to "0" when the server sends an empty
	 * bean value; it only feeds the balance label.
	 */
	private String 				      countStr;
	private RoundImageView       caughterImgIv;
	private TextView          caughterNickNameTv;
	
	/**
	 * Envelope count from the "num" extra, or -1 when the extra is absent; it is forwarded
	 * unchanged as the "num" request parameter.
	 */
	private int 					    numParam;
	/**
	 * Parsed reply of the last successful send; its serial is what the service request refers to.
	 */
	private RedPagDispatchVo mRedPagDispatchVo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_game_package_dispatch);
		initTopViews();
		setTipViews();
		findViews();
		initMySubReceiver();
		getIntentData();
	}
	
	
	/**
	 * 设置相关提示信息
	 */
	private void setTipViews() {
		hideLeftBtn(false);
		setTopLeftBtnImage(R.drawable.left_back);
		setTopTitle("抢红包");
		// The back button shares the one click listener, which routes by view id.
		top_left_btn.setOnClickListener(clickListener);
	}

	
	/**
	 * 初始化广播
	 */
	private void initMySubReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		// 抢红包的GO
		intentfilter.addAction("com.velsanix.ecup.redPagGo");
		mySubReceiver = new MySubReceiver();
		// This is the only registration, made once per onCreate; onDestroy unregisters the same
		// receiver instance.
		AppInfoUtil.registerOwnReceiver(RedEnvelopDispatcherActivity.this, mySubReceiver, intentfilter);
	}

	/**
	 * 获取其他activity传递过来的参数
	 */
	private void getIntentData() {
		if (getIntent() != null) {
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("caughter_head_url"),new ImageViewAware(caughterImgIv), ConfigUtil.getUserMainImgOptions());
			// 红包数量
			numParam =  getIntent().getIntExtra("num", -1);
			caughterNickNameTv.setText(getIntent().getStringExtra("caughter_name"));
			// The balance is requested only when a network is available; otherwise the label keeps
			// its layout text and only a toast is shown.
			if (NetworkState.getNetworkState(this)) {
				// 请求自己的玩玩豆个数
				sendMineCharmRequest(SPUtil.getDataFromLoacl(this, "token"));
			} else {
				TipsUtil.toast(RedEnvelopDispatcherActivity.this, "网络连接不可用,请稍后再试!");
			}
		}			
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initMySubReceiver, so broadcasts stop reaching this
		// activity once it is destroyed.
		unregisterReceiver(mySubReceiver);	
		super.onDestroy();
	}

	/**
	 * 控件初始化
	 */
	private void findViews() {
		caughterImgIv       =   (RoundImageView) findViewById(R.id.item_package_caughter_iv);
		caughterNickNameTv  =         (TextView) findViewById(R.id.item_package_caughter_nickname_tv);
		beanInputTv         =           (EditText)findViewById(R.id.my_bean_count_input_tv);
		beanCountTv         =           (TextView)findViewById(R.id.my_bean_count_tv);
		packageDispatchBtn  =           (TextView)findViewById(R.id.red_package_dispatch_tv);
		packageDispatchBtn.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves the page views and the buttons inside both dialogs, told apart by id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(
						RedEnvelopDispatcherActivity.this);
				break;
			case R.id.back_btn:
				hideTipDialog();
				break;			
			case R.id.red_package_dispatch_tv:
				// Empty or all-whitespace input is rejected here, before any request is built.
				if (TextUtils.isEmpty(beanInputTv.getText().toString().trim())) {
					TipsUtil.toast(RedEnvelopDispatcherActivity.this,"请输入玩玩豆个数");
					return;
				}
				try {
				String count = beanInputTv.getText().toString().trim();
				if (NetworkState.getNetworkState(getApplicationContext())) {
					// The trimmed text is sent as is, without being parsed. For example, input "
					// 20 " with numParam 5 posts bean="20", num="5", type="grp-rd".
					sendPackageDispatchRequest(SPUtil.getDataFromLoacl(getApplicationContext(), "token"),"grp-rd", count, String.valueOf(numParam));
				} else {
					TipsUtil.toast(RedEnvelopDispatcherActivity.this, "网络连接不可用,请稍后再试!");
				}
				} catch (NumberFormatException e) {
					System.out.println(e);
				}
				break;
			case R.id.login_toast_btn:
				hideTipErrorDialog();
				// Clears the whole activity stack before opening the WeChat entry screen, so that
				// the user signs in again from a fresh start.
				AppManager.getAppManager().finishAllActivity();
				startActivity(new Intent(RedEnvelopDispatcherActivity.this,WXEntryActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求红包发送接口
	 */
	private void sendPackageDispatchRequest(String tokenParam,String typeParam,String beanParam,String numParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		params.put("type",  typeParam);
		params.put("bean",  beanParam);
		params.put("num",   numParam);
		
		// The reply's "code" field picks the branch: "0" succeeds, 4000001 means the login is no
		// longer valid, 4000502 or 4000503 lead to the bean warning, and any other code is toasted
		// as "msg[code]".
		HttpClientUtil.post("/red/send/", params, new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {	
				System.out.println("红包发送 response="+response.toString());				
				if ("0".equals(response.optString("code"))) {
					Gson gson = new Gson();
					mRedPagDispatchVo = gson.fromJson(response.toString(), RedPagDispatchVo.class);
					// 请求抢红包 Service
					XCupApplication.mClientBinder.getService().packagePunishRequest("/game/red/punish/", SPUtil.getDataFromLoacl(getApplicationContext(), "token"), "red", mRedPagDispatchVo.getData().getSerial());
				} else if ("4000001".equals(response.optString("code"))) {
					showTipErrorDialog();
				}else if ("4000502".equals(response.optString("code"))
						|| "4000503".equals(response.optString("code"))) {
					showTipDialog();
				} else {
					TipsUtil.toast(RedEnvelopDispatcherActivity.this, response.optString("msg")+"["+response.optString("code")+"]");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A transport failure is only logged, so the user sees no message.
				System.out.println("failed reason:" + responseString);
			}
		});
	}
	
	/**
	 * 登录失效提示框
	 */
	private void showTipErrorDialog() {
		// A new dialog is built on each call, and its confirm button is wired to the shared
		// listener, which calls hideTipErrorDialog before restarting the login flow.
		loginToastDialog = new TipsDialog(this, false, null,R.layout.layout_dialog_login_error_toast);
		loginToastDialog.show();
		loginConfirmTv = (TextView) loginToastDialog.findViewById(R.id.login_toast_btn);
		loginConfirmTv.setOnClickListener(clickListener);
	}

	/**
	 * 关闭登录失效提示框
	 */
	private void hideTipErrorDialog(){
		if (null != loginToastDialog && loginToastDialog.isShowing()) {
			loginToastDialog.dismiss();
		}
	}

	/**
	 * 显示玩玩豆的对话框
	 */
	private void showTipDialog() {
		tipDialog = new TipsDialog(this, true, null,
				R.layout.layout_dialog_bean_count_warning);
		tipDialog.show();
		// The dialog's back button goes to the shared listener, whose back_btn case calls
		// hideTipDialog.
		backBtn = (TextView) tipDialog.findViewById(R.id.back_btn);
		// 取消按钮
		backBtn.setOnClickListener(clickListener);
	}
	
	/**
	 * 隐藏对话框
	 */
	private void hideTipDialog() {
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
		// Clearing the reference means the next showTipDialog always builds a fresh dialog.
		tipDialog = null;
	}
	
	/**
	 * 展示玩玩豆的个数
	 */
	private void sendMineCharmRequest(String tokenParam) {
		RequestParams params = new RequestParams();
		params.put("token", tokenParam);
		HttpClientUtil.post("/user/owner/", params, new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			};
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {						
				super.onSuccess(statusCode, headers, response);		
				if ("0".equals(response.optString("code"))) {
					// A missing or empty bean value is shown as zero. For example, data
					// {"bean":""} gives the label "现有0个玩玩豆".
					if (TextUtils.isEmpty(response.optJSONObject("data").optString("bean"))) {
						countStr = "0";
						beanCountTv.setText("现有" + countStr + "个玩玩豆");
					} else {
						countStr = response.optJSONObject("data").optString("bean");
						beanCountTv.setText("现有" + countStr + "个玩玩豆");
					}
				} else if ("4000001".equals(response.optString("code"))) {
					// An expired session here uses the same login dialog as the send request.
					showTipErrorDialog();
				} else {
					TipsUtil.toast(
							RedEnvelopDispatcherActivity.this,
							response.optString("msg") + "["
									+ response.optString("code") + "]");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println("失败的结果=" + responseString);
			}
		});
	}

	public class MySubReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			// The filtered action may carry other events, so only broadcasts whose "flag" extra is
			// "packageGo" are handled.
			if (intent == null || !"packageGo".equals(intent.getStringExtra("flag"))) {
				return;
			}
			// statusCode "0" hands the serial back to the caller as RESULT_OK and closes this
			// screen. Any other code stays on the screen and toasts "statusMsg[statusCode]".
			if ("0".equals(intent.getStringExtra("statusCode"))) {
				Intent newIntent = new Intent();
				newIntent.putExtra("serial", intent.getStringExtra("serial"));
				RedEnvelopDispatcherActivity.this.setResult(RESULT_OK,newIntent);
				AppManager.getAppManager().finishActivity(RedEnvelopDispatcherActivity.this);
			} else {
				TipsUtil.toast(RedEnvelopDispatcherActivity.this, intent.getStringExtra("statusMsg") + "[" + intent.getStringExtra("statusCode") + "]");
			}
		}
	}
}
