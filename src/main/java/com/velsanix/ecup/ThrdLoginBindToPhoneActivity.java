/*
 * Binds the openId received in the launching intent to a phone number confirmed by an SMS code.
 * The user types a phone number and taps the code button, which posts it to /sms/wechat/. Once the
 * server accepts it, a one-second Timer counts down on the button through the Handler. The confirm
 * button or the keyboard's done key then posts openId, phone and code to /wechat/bind/. On success
 * the uid, phone and token are saved locally and the user goes to profile completion or the main
 * screen; a phone already registered instead triggers WaitAsyncTask, which redirects to
 * WXEntryActivity after three seconds.
 */
package com.velsanix.ecup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.bean.AuthCodeVo;
import com.velsanix.ecup.bean.WeChatBindDoneVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.CommDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class ThrdLoginBindToPhoneActivity extends BaseActivity implements
		TextWatcher, TextView.OnEditorActionListener {
	private EditText phoneNumberInputTv;
	private EditText autoCodeInputTv;
	private TextView bindConfirmTv;
	private TextView autoCodeGetTv;
	private CommDialog dialog;
	private WeChatBindDoneVo weChatBindDoneVo;
	private WaitAsyncTask waitTask;
	/**
	 * Both strings are read fresh from the trimmed fields at click time, so they hold the values
	 * last submitted rather than live input.
	 */
	private String phoneNumberStr;
	private String autoCodeStr;
	private InputMethodManager inputMethodManager;
	// 时间
	private Timer myTimer;
	/**
	 * Seconds left in the countdown; each tick shows the value and then decrements it, and it is
	 * reset to 60 when it reaches -1 so the next request starts over.
	 */
	private int period = 60;
	// 页面消息通信
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 4130:
					autoCodeGetTv.setText((String) msg.obj);
					break;
				case 4608:
					phoneNumberInputTv.addTextChangedListener(ThrdLoginBindToPhoneActivity.this);
					autoCodeGetTv.setOnClickListener(clickListener);
					autoCodeGetTv.setText("获取验证码");
					break;
				}
			}
		}
	};
	private AuthCodeVo authCodeVo;
	/**
	 * Stays null when the intent extra is missing or empty, and is then sent as-is in the bind
	 * request.
	 */
	private String openId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thrd_login_phone_binded);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(!TextUtils.isEmpty(getIntent().getStringExtra("openId"))){
			openId = getIntent().getStringExtra("openId");
		}
		initTopViews();
		setTopViews();
	}

	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(false);
		top_left_btn_image.setBackgroundResource(R.drawable.left_back);
		setTopTitle("绑定手机号");
		top_left_btn.setOnClickListener(clickListener);
		phoneNumberInputTv = (EditText) findViewById(R.id.input_phone_number_edit_tv);
		autoCodeInputTv = (EditText) findViewById(R.id.input_auto_code_edit_tv);
		autoCodeGetTv = (TextView) findViewById(R.id.get_auto_code_btn);
		// The code button starts without a click listener; onTextChanged attaches it only once the
		// phone field holds text.
		autoCodeGetTv.setOnClickListener(null);
		bindConfirmTv = (TextView) findViewById(R.id.bind_done_tv);
		// The activity itself is the phone field's watcher; executeTimeTask detaches it during the
		// countdown so typing cannot re-enable the button early.
		phoneNumberInputTv.addTextChangedListener(this);
		autoCodeInputTv.addTextChangedListener(autoCodeWatcher);
		autoCodeInputTv.setOnEditorActionListener(this);
		bindConfirmTv.setOnClickListener(clickListener);// 绑定完成
	}

	// 验证参数
	private void verifyIsParamNull(View v) {
		// Checks run in order: phone empty, then code empty, then network; only when all pass is
		// the bind request sent, and the keyboard is hidden first in every case.
		phoneNumberStr = phoneNumberInputTv.getText().toString().trim();
		autoCodeStr = autoCodeInputTv.getText().toString().trim();
		if (inputMethodManager != null && inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		if (TextUtils.isEmpty(phoneNumberStr)) {
			TipsUtil.toast(ThrdLoginBindToPhoneActivity.this, "手机号码不能为空!");
		} else if (TextUtils.isEmpty(autoCodeStr)) {
			TipsUtil.toast(ThrdLoginBindToPhoneActivity.this, "验证码不能为空!");
		} else {
			if (NetworkState.getNetworkState(getApplicationContext())) {
				sendWXBindPhoneRequest(openId,phoneNumberStr,autoCodeStr);
			} else {
				TipsUtil.toast(ThrdLoginBindToPhoneActivity.this,
						"网络连接不可用,请稍后再试!");
			}
		}
	}
	
	/**
	 * The result is chosen by the response's code string: "0" logs the user in, 400201 and 4000304
	 * get fixed toasts, and any other value shows msg followed by the code in brackets, for
	 * example msg "x" with code "9" gives "x[9]".
	 */
	private void sendWXBindPhoneRequest(String openId, String phoneNumberStr,
			String autoCodeStr) {
		RequestParams params = new RequestParams();
		params.put("openid", openId);
		params.put("phone", phoneNumberStr);
		params.put("captcha", autoCodeStr);
		HttpClientUtil.post("/wechat/bind/", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("response=" + response.optString("code"));
						Gson gson = new Gson();
						if (response.optString("code").equals("0")) {
							weChatBindDoneVo = gson.fromJson(
									response.toString(),
									WeChatBindDoneVo.class);
							// The uid is reported to the analytics sign-in, then uid, phone and
							// token are stored under the keys id, username and token.
							MobclickAgent.onProfileSignIn(weChatBindDoneVo.getData().getUid());
							SPUtil.insertDataToLoacl(
									ThrdLoginBindToPhoneActivity.this, "id",
									weChatBindDoneVo.getData().getUid());
							SPUtil.insertDataToLoacl(
									ThrdLoginBindToPhoneActivity.this,
									"username", weChatBindDoneVo.getData()
											.getPhone());
							SPUtil.insertDataToLoacl(
									ThrdLoginBindToPhoneActivity.this,
									"token", weChatBindDoneVo.getData()
											.getToken());
							if (weChatBindDoneVo.getData().getTodo().size()!=0) {
								Intent subIntent = new Intent(
										ThrdLoginBindToPhoneActivity.this,
										FillInPersonInfoActivity.class);
								subIntent.putExtra("login_way", "wechat");
								startActivity(subIntent);
							} else {
								// The phone's account already has a whole profile: it is logged in
								// and goes on to the main screen, as a saved profile does.
								SPUtil.insertBooleanDataToLoacl(
										ThrdLoginBindToPhoneActivity.this, "isNewer", false);
								// All tracked activities are finished before the main screen
								// starts, so back cannot return into the login flow.
								AppManager.getAppManager().finishAllActivity();
								startActivity(new Intent(ThrdLoginBindToPhoneActivity.this,
										XCupMainActivity.class));
							}
						} else if (response.optString("code").equals("400201")) {
							TipsUtil.toast(ThrdLoginBindToPhoneActivity.this,
									"数据流异常");
						} else if (response.optString("code").equals("4000304")) {
							TipsUtil.toast(ThrdLoginBindToPhoneActivity.this,
									"验证码输入有误");
						} else {
							TipsUtil.toast(ThrdLoginBindToPhoneActivity.this, new StringBuilder(response.optString("msg")).append(
									"[").append(response.optString("code"))
											.append("]").toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Network failures are only logged; the user sees no message.
						System.out.println("fail reason：" + responseString);
					}
				});
	}
	
	/**
	 * Code 4000203 (phone already registered) starts the redirect task, 0 starts the countdown and
	 * parses the reply into authCodeVo, and any other code shows msg[code].
	 */
	private void sendThrdLgCaptchaRequest(String phoneNumber) {
		RequestParams params = new RequestParams();
		params.put("phone", phoneNumber);
		HttpClientUtil.post("/sms/wechat/", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("success=" + response.toString());
						if (response.optString("code").equals("4000203")) {// 已注册
							waitTask = new WaitAsyncTask(
									ThrdLoginBindToPhoneActivity.this);
							waitTask.execute();
						}else if(response.optString("code").equals("0")){
							// The countdown starts only after the server accepts the request, so a
							// rejected or failed request leaves the button usable.
							executeTimeTask();
							authCodeVo = new AuthCodeVo();
							Gson gson = new Gson();
							authCodeVo = gson.fromJson(response.toString(),AuthCodeVo.class);
						}else {
							TipsUtil.toast(ThrdLoginBindToPhoneActivity.this, new StringBuilder(response.optString("msg")).append("[").append(response.optString("code"))
									.append("]").toString());
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}
	
	/**
	 * 监听当验证码获得时间单位时，以重新获取验证码文本形式显示
	 */
	private void executeTimeTask() {
		phoneNumberInputTv.removeTextChangedListener(this);
		autoCodeGetTv.setOnClickListener(null);
		autoCodeGetTv.setTextColor(Color.parseColor("#E0E0E0"));
		autoCodeGetTv.setTextSize(12);
		// 开始任务
		myTimer = new Timer();
		// No delay and a 1000 ms period: the first tick shows 60s and leaves period at 59, and the
		// 61st tick shows 0s, drops period to -1, resets it to 60, posts the end message and
		// cancels this task.
		myTimer.schedule(new TimerTask() {
			public void run() {
				// 通知页面
				Message msg = myHandler.obtainMessage();
				msg.what = 4130;
				msg.obj = "重新获取验证码" + (period--) + "s";
				msg.sendToTarget();
				if (period == -1) {// 重新获取
					period = 60;
					Message endMsg = myHandler.obtainMessage();
					endMsg.what = 4608;
					endMsg.sendToTarget();
					this.cancel();
				}
			}
		}, 0, 1000);// 立即执行任务
	}

	/**
	 * One listener serves the back button, the code button and the confirm button, dispatched by
	 * view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(ThrdLoginBindToPhoneActivity.this);
				break;
			case R.id.get_auto_code_btn:
				if (inputMethodManager != null
						&& inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				}
				phoneNumberStr = phoneNumberInputTv.getText().toString().trim();
				if (NetworkState.getNetworkState(getApplicationContext())) {
					sendThrdLgCaptchaRequest(phoneNumberStr);
				} else {
					TipsUtil.toast(ThrdLoginBindToPhoneActivity.this,
							"网络连接不可用,请稍后再试!");
				}
				break;
			case R.id.bind_done_tv:
				verifyIsParamNull(v);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// EditText手机号码输入监听
	}

	/**
	 * Only recolors the confirm button, active when both trimmed fields are non-empty; the click
	 * listener stays attached, so verifyIsParamNull does the real empty checks.
	 */
	TextWatcher autoCodeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(s.toString().trim())
					|| TextUtils.isEmpty(phoneNumberInputTv.getText()
							.toString().trim())) {
				bindConfirmTv.setTextColor(Color.parseColor("#CCCCCC"));
			} else {
				bindConfirmTv.setTextColor(Color.parseColor("#51C4D4"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void onDestroy() {
		// Cancelling the wait task here means onCancelled runs instead of onPostExecute, so
		// WXEntryActivity is not launched after this screen is gone.
		stopProgressDialog();
		cancelTaskRequest();
		super.onDestroy();
	}

	private void cancelTaskRequest() {
		if (waitTask != null && !waitTask.isCancelled()) {
			waitTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing back cancels a pending redirect before the default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			cancelTaskRequest();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The phone field's check uses untrimmed text, unlike autoCodeWatcher, and toggles both
		// the code button's color and its click listener.
		if (TextUtils.isEmpty(s.toString())) {
			autoCodeGetTv.setTextColor(Color.parseColor("#E0E0E0"));
			autoCodeGetTv.setOnClickListener(null);
		} else {
			autoCodeGetTv.setTextColor(Color.WHITE);
			autoCodeGetTv.setOnClickListener(clickListener);
		}

		if (TextUtils.isEmpty(s.toString())
				|| TextUtils.isEmpty(autoCodeInputTv.getText().toString().trim())) {
			bindConfirmTv.setTextColor(Color.parseColor("#CCCCCC"));
		} else {
			bindConfirmTv.setTextColor(Color.parseColor("#51C4D4"));
		}
	}
	
	/**
	 * The constructor builds the shared dialog field and ties the dialog's cancel to cancelling
	 * the task; onPreExecute shows it, doInBackground sleeps three seconds, then onPostExecute
	 * dismisses it and opens WXEntryActivity.
	 */
	private class WaitAsyncTask extends AsyncTask<Void, Void, Void> {
		public WaitAsyncTask(Activity activity) {
			dialog = new CommDialog(
					ThrdLoginBindToPhoneActivity.this,
					"手机号已注册,即将跳转到登录界面...");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the sleeping background thread; the
					// InterruptedException is caught, and onCancelled dismisses the dialog.
					WaitAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isCancelled()) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			stopProgressDialog();
			Intent intent = new Intent(ThrdLoginBindToPhoneActivity.this,
					WXEntryActivity.class);
			// With CLEAR_TOP, if WXEntryActivity is already in the task, the activities above it,
			// this one included, are closed rather than a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that no child view consumes cancels the pending redirect, like the back key
			// and cancelling the dialog.
			cancelTaskRequest();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void startProgressDialog() {
		// dialog is assigned only in the WaitAsyncTask constructor, so this is called only from
		// onPreExecute, after that constructor has run.
		dialog.show();
	}

	private void stopProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's done key submits like the confirm button; returning false keeps the
		// default handling.
		if(actionId==EditorInfo.IME_ACTION_DONE){
			verifyIsParamNull(v);
		}
		return false;
	}
}
