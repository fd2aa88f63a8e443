/*
 * Drives a password-reset screen where the user enters a phone number, requests a verification
 * code, then submits the phone number, code and new password. Requesting a code posts to the SMS
 * endpoint; a success reply starts a one-second Timer that counts the code button down through
 * myHandler and re-enables the button at the end. Submitting runs ResetPwdAsyncTask, which shows a
 * blocking dialog, posts the reset through responseHandler and polls until that handler fills in
 * the task's result. onPostExecute then either returns a result to the caller and finishes, or
 * shows the server's message. Three TextWatchers recolour the submit button so it looks active
 * only when all three fields are non-empty.
 */
package com.velsanix.ecup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.bean.AuthCodeVo;
import com.velsanix.ecup.bean.ResetPwdVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.dialog.CommDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResetPasswdActivity extends BaseActivity implements
		TextWatcher {
	private EditText phoneNumberInputTv;
	private TextView resetPwdBtn;
	private EditText autoCodeInputTv;
	private EditText passwordInputTv;
	private TextView autoCodeBtn;
	private CommDialog dialog;
	private AuthCodeVo authCodeVo;
	private ResetPwdVo resetPwdVo;
	private String phoneNumberStr;
	private String autoCodeStr;
	private String passwordStr;
	private String resultStr;
	private ResetPwdAsyncTask resetPwdTask;
	/**
	 * Seconds left on the code countdown. The timer task shows the value, decrements it, and
	 * resets it to 60 right after showing 0, so one countdown shows 61 labels from 60 down to 0.
	 */
	private int period = 60;
	private Timer myTimer;
	private InputMethodManager inputMethodManager;
	/**
	 * Result code passed to setResult on a successful reset, together with a result_flag extra of
	 * true.
	 */
	private static final int RESULT_RESET_PWD = 1;
	/**
	 * Created on the main thread while the activity is constructed, so it is bound to that
	 * thread's looper and the timer thread's messages touch views only there. 4130 carries the
	 * countdown label text; 4608 ends the countdown by reattaching the phone watcher and click
	 * listener and restoring the button text.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 4130:
					autoCodeBtn.setText((String) msg.obj);
					break;
				case 4608:
					// Reattached here because executeTimeTask removed it, which kept phone edits
					// from re-enabling the button during the countdown.
					phoneNumberInputTv.addTextChangedListener(ResetPasswdActivity.this);
					autoCodeBtn.setOnClickListener(clickListener);
					autoCodeBtn.setText("获取验证码");
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initTopViews();
		setTopViews();
		findViews();
	}

	/**
	 * method for setting views for customer topbar
	 */
	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle("忘记密码");
		top_left_btn_image.setBackgroundResource(R.drawable.left_back);
		top_left_btn.setOnClickListener(clickListener);
	}

	/**
	 * method for initialize listener object variables
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(ResetPasswdActivity.this);
				break;
			case R.id.reset_get_auto_code_btn:
				// The number is trimmed and sent as typed; no format check is made before the
				// request.
				phoneNumberStr = phoneNumberInputTv.getText().toString().trim();
				// Hides the soft keyboard only if one is active; the null check covers
				// getSystemService returning null.
				if (inputMethodManager != null) {
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
					}
				}
				if (NetworkState.getNetworkState(getApplicationContext())) {
					sendResetCaptchaRequest(phoneNumberStr);
				} else {
					TipsUtil.toast(ResetPasswdActivity.this,
							"网络连接不可用,请稍后再试!");
				}

				break;
			case R.id.reset_next_tv:
				phoneNumberStr = phoneNumberInputTv.getText().toString().trim();
				autoCodeStr = autoCodeInputTv.getText().toString().trim();
				passwordStr = passwordInputTv.getText().toString().trim();
				// Fields are checked in the order phone, code, password, and only the first empty
				// one is reported.
				if (TextUtils.isEmpty(phoneNumberStr)) {
					TipsUtil.toast(ResetPasswdActivity.this,
							"手机号不能为空!");
				} else if (TextUtils.isEmpty(autoCodeStr)) {
					TipsUtil.toast(ResetPasswdActivity.this,
							"验证码不能为空!");
				} else if (TextUtils.isEmpty(passwordStr)) {
					TipsUtil.toast(ResetPasswdActivity.this,
							"登录密码不能为空!");
				} else {
					if (NetworkState.getNetworkState(getApplicationContext())) {
						// execute takes varargs, so the single parameter set is wrapped in a
						// one-element array that doInBackground reads as params[0].
						RequestParams[] params = new RequestParams[1];
						RequestParams param = new RequestParams();
						param.put("phone", phoneNumberStr);
						param.put("captcha", autoCodeStr);
						param.put("pwd", passwordStr);
						params[0] = param;
						// A new task is built for every submission, and its constructor also
						// replaces the activity's dialog field with a fresh dialog.
						resetPwdTask = new ResetPwdAsyncTask(
								ResetPasswdActivity.this);
						resetPwdTask.execute(params);
					} else {
						TipsUtil.toast(ResetPasswdActivity.this,
								"网络连接不可用,请稍后再试!");
					}

				}
				break;

			}
		}
	};
	/**
	 * Shared by every submission; it always reports into whichever task resetPwdTask holds when
	 * the reply arrives, so replies go to the latest task.
	 */
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			System.out.println("重置密码:" + response.toString());
			if (statusCode == 200) {
				// A code of "0" maps to result "0", which finishes the screen; "4000304" maps to
				// "1", which only shows the server message. Any other code is shown here as
				// msg[code], closes the dialog and ends the task's wait with result "2".
				if ("0".equals(response.optString("code"))) {
					Gson gson = new Gson();
					resetPwdVo = gson.fromJson(response.toString(),
							ResetPwdVo.class);
					// The result goes through the task's handler instead of being written
					// directly, so it is set on that handler's thread.
					resultStr = "0";
					Message msg = new Message();
					msg.what = 4659;
					msg.obj = resultStr;
					resetPwdTask.myHandler.sendMessage(msg);
				} else if ("4000304".equals(response.opt("code"))) {
					Gson gson = new Gson();
					resetPwdVo = gson.fromJson(response.toString(),
							ResetPwdVo.class);
					resultStr = "1";
					Message msg = new Message();
					msg.what = 4660;
					msg.obj = resultStr;
					resetPwdTask.myHandler.sendMessage(msg);
				} else {
					// This branch closes the dialog itself, because onPostExecute only handles
					// results "0" and "1".
					dialog.dismiss();
					TipsUtil.toast(ResetPasswdActivity.this,
							response.optString("msg") + "["
									+ response.optString("code") + "]");
					resetPwdTask.result = "2";
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			System.out.println("failed reason:" + responseString);
			dialog.dismiss();
			TipsUtil.toast(ResetPasswdActivity.this, "网络连接异常,请稍后再试!");
			resetPwdTask.result = "2";
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// The JSON-error variant funnels into the string variant, so both failure paths close
			// the dialog and unblock the task the same way; a null errorResponse becomes the text
			// "null".
			onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
		}
	};

	/**
	 * method for initialize all views
	 */
	private void findViews() {
		resetPwdBtn = (TextView) findViewById(R.id.reset_next_tv);
		phoneNumberInputTv = (EditText) findViewById(R.id.reset_input_phone_number_edit_tv);
		autoCodeInputTv = (EditText) findViewById(R.id.reset_input_auto_code_edit_tv);
		passwordInputTv = (EditText) findViewById(R.id.reset_input_login_pwd_edit_tv);
		autoCodeBtn = (TextView) findViewById(R.id.reset_get_auto_code_btn);
		// The code button starts with no listener, so it stays inert until the phone TextWatcher
		// sees non-empty text.
		autoCodeBtn.setOnClickListener(null);
		resetPwdBtn.setOnClickListener(clickListener);
		phoneNumberInputTv.addTextChangedListener(this);
		autoCodeInputTv.addTextChangedListener(autoCodeWatcher);
		passwordInputTv.addTextChangedListener(resetPwdWatcher);
	}

	/**
	 * method for requesting a captcha for resetting the password
	 * @param phoneNumberStr
	 */
	private void sendResetCaptchaRequest(String phoneNumberStr) {
		RequestParams param = new RequestParams();
		param.put("phone", phoneNumberStr);

		// Only the phone number is sent. The countdown starts only when the reply's code is "0",
		// so any other reply leaves the button usable.
		HttpClientUtil.post("/sms/getpwd/", param,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						System.out.println("重置密码 获取验证码="
								+ response.toString());
						if (statusCode == 200) {
							if ("0".equals(response.optString("code"))) {
								// The countdown starts before the body is parsed into authCodeVo.
								executeTimeTask();
								Gson gson = new Gson();
								authCodeVo = gson.fromJson(response.toString(),
										AuthCodeVo.class);

							} else if ("4000203".equals(response
									.optString("code"))) {
								// For this code the server's own message is shown, read through
								// AuthCodeVo rather than from the raw JSON.
								Gson gson = new Gson();
								authCodeVo = gson.fromJson(response.toString(),
										AuthCodeVo.class);
								TipsUtil.toast(ResetPasswdActivity.this,
										authCodeVo.getMsg());
							} else {
								TipsUtil.toast(ResetPasswdActivity.this,
										response.optString("msg") + "["
												+ response.optString("code")
												+ "]");

							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// No toast or state change is made here, so the button stays as it was.
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});

	}

	/**
	 * method for implementing executing task function
	 */
	private void executeTimeTask() {
		// With the phone watcher removed, edits to the phone field cannot reattach the click
		// listener while the countdown runs.
		phoneNumberInputTv.removeTextChangedListener(this);
		autoCodeBtn.setOnClickListener(null);
		autoCodeBtn.setTextColor(Color.parseColor("#E0E0E0"));
		autoCodeBtn.setTextSize(12f);
		// Runs at once and then every 1000 ms on the Timer's own thread, so the task only posts
		// messages and never touches views directly.
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = myHandler.obtainMessage();
				msg.what = 4130;
				msg.obj = "重新获取验证码" + period + "s";
				msg.sendToTarget();
				period--;
				// Example: after the label for 0 is posted, period becomes -1, is reset to 60 for
				// the next countdown, and the end message is sent.
				if (period == -1) {
					period = 60;
					Message endMsg = myHandler.obtainMessage();
					endMsg.what = 4608;
					endMsg.sendToTarget();
					// Stops this TimerTask so no further ticks are posted.
					cancel();
				}
			}
		}, 0, 1000);
	}
	
	/**
	 * auto code text change listener
	 */
	TextWatcher autoCodeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The colour uses the new text s for this field and the current text of the other two.
			// It only recolours the button; the click handler still does its own emptiness checks.
			if (TextUtils.isEmpty(s.toString().trim())
					|| TextUtils.isEmpty(phoneNumberInputTv.getText()
							.toString().trim())
					|| TextUtils.isEmpty(passwordInputTv.getText().toString()
							.trim())) {
				resetPwdBtn.setTextColor(Color.parseColor("#CCCCCC"));
			} else {
				resetPwdBtn.setTextColor(Color.parseColor("#51C4D4"));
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
	/**
	 * resetPwd text change listener
	 */
	TextWatcher resetPwdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same three-field check as autoCodeWatcher, with s standing in for the password
			// field.
			if (TextUtils.isEmpty(s.toString().trim())
					|| TextUtils.isEmpty(phoneNumberInputTv.getText()
							.toString().trim())
					|| TextUtils.isEmpty(autoCodeInputTv.getText().toString()
							.trim())) {
				resetPwdBtn.setTextColor(Color.parseColor("#CCCCCC"));
			} else {
				resetPwdBtn.setTextColor(Color.parseColor("#51C4D4"));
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The phone text is tested untrimmed here, while the click handler trims it before
		// sending.
		if (TextUtils.isEmpty(s.toString())) {
			autoCodeBtn.setTextColor(Color.parseColor("#E0E0E0"));
			autoCodeBtn.setOnClickListener(null);
		} else {
			autoCodeBtn.setTextColor(Color.parseColor("#FFFFFF"));
			autoCodeBtn.setOnClickListener(clickListener);
		}

		if (TextUtils.isEmpty(s.toString())
				|| TextUtils.isEmpty(autoCodeInputTv.getText().toString()
						.trim())
				|| TextUtils.isEmpty(passwordInputTv.getText().toString()
						.trim())) {
			resetPwdBtn.setTextColor(Color.parseColor("#CCCCCC"));
		} else {
			resetPwdBtn.setTextColor(Color.parseColor("#51C4D4"));
		}

	}

	private class ResetPwdAsyncTask extends AsyncTask<RequestParams, Void, String> {

		/**
		 * Null until the reply arrives. It is volatile so the worker thread polling it sees the
		 * write made on the main thread.
		 */
		volatile String result;

		/**
		 * The new dialog is stored in the activity's field, which both responseHandler and
		 * onPostExecute dismiss. It is not cancelable, so the user cannot close it while the
		 * request is pending.
		 */
		public ResetPwdAsyncTask(Activity activity) {
			dialog = new CommDialog(activity, "重置密码中...");
			dialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(RequestParams... params) {
			// The post only queues the request; the response handler later hands "0" or "1" to
			// this task's handler, or sets "2" once it has closed the dialog itself, so the task
			// waits until the reply has set result, however long it takes.
			HttpClientUtil.post("/user/resetpwd/", params[0],
					responseHandler);
			try {
				while (result == null) {
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// If interrupted, the loop exits with result possibly still null, and
				// onPostExecute then matches neither branch.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("resultStr=" + result);
			// Only "0" and "1" are handled here; for "2" responseHandler has already closed the
			// dialog and shown a toast.
			if ("0".equals(result)) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				Intent backIntent = new Intent();
				backIntent.putExtra("result_flag", true);
				// setResult is called before finishing so the caller receives the code and the
				// extra.
				setResult(RESULT_RESET_PWD, backIntent);
				AppManager.getAppManager().finishActivity(ResetPasswdActivity.this);
			} else if ("1".equals(result)) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				// resetPwdVo was parsed by responseHandler just before it sent result "1", so
				// getMsg returns the server's text.
				TipsUtil.toast(ResetPasswdActivity.this,
						resetPwdVo.getMsg());
			}
		}

		@Override
		protected void onPreExecute() {

			/**
			 * 在提交数据之前弹出dialog
			 */
			if (dialog != null) {
				dialog.show();
			}
		}

		/**
		 * Bound to the looper of the thread that builds the task, which is the main thread here,
		 * so result is written on the main thread while doInBackground reads it (volatile) from a
		 * worker thread.
		 */
		private Handler myHandler = new Handler(Looper.myLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					// Both accepted what-values store the string unchanged. Any other value is
					// ignored and leaves result null.
					case 4659:
						result = (String) msg.obj;
						break;
					case 4660:
						result = (String) msg.obj;
						break;
					}
				}
			}
		};

	}
}
