/*
 * Shows a red packet with its sender's name and avatar and the message attached to it, and claims
 * the packet when the user taps open. Tapping open hides the button, starts the frame animation
 * taken from imgAnim's background and posts a delayed message. After 2 seconds the handler stops
 * the animation and, if the network is available, posts the packet serial to /red/rush/. A
 * response code of "0" passes the message, serial, sender and conversation type on to
 * ConversationOpenDouBaoActivity and closes this screen.
 */
package com.velsanix.ecup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.bean.RedRushVo;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.common.FindValueById;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.RoundImageView;

import org.apache.http.Header;

/**
 * 抢红包类界面
 * 
 */
public class ConversationGetDouBaoActivity extends BaseActivity {

	private static final String TAG = "ConversationGetDouBaoActivity";

	private TextView tvName; // 显示发送者用户名的TextView
	private TextView tvMessage; // 显示留言的TextView
	private TextView tvOpen; // 开抢的TextView
	private ImageView imgClose; // 关闭红包的ImageView
	private RoundImageView imgHead; // 显示发送者头像的ImageView
	private ImageView imgAnim; // 动画效果的ImageView

	private AnimationDrawable animationDrawable; // 动画

	/**
	 * These four values come from the intent in getIntentData and are forwarded unchanged to the
	 * detail screen after a successful rush.
	 */
	private String senderId; // 发送者ID
	private String extra; // 红包留言信息
	private String hongbaoId; // 红包ID
	private String conversationType; // 简单聊天或者圈组聊天

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_doubao);
		// Intent data is read first because findViews shows extra and setSenderInfo needs
		// senderId.
		getIntentData();
		findViews();
		setSenderInfo();
	}

	/**
	 * 初始化视图
	 */
	private void findViews() {
		tvName = (TextView) findViewById(R.id.id_tv_name);
		tvMessage = (TextView) findViewById(R.id.id_tv_msg);
		tvOpen = (TextView) findViewById(R.id.id_tv_open);
		imgClose = (ImageView) findViewById(R.id.id_img_close);
		imgHead = (RoundImageView) findViewById(R.id.id_img_head);
		imgAnim = (ImageView) findViewById(R.id.id_img_anim);

		tvOpen.setOnClickListener(clickListener);
		imgClose.setOnClickListener(clickListener);

		// A null background leaves animationDrawable null, and clickOpenBtn checks for that before
		// starting anything.
		animationDrawable = (AnimationDrawable) imgAnim.getBackground();
		if (extra != null) {
			tvMessage.setText(extra);
		}
	}

	/**
	 * 设置TopViews
	 */
	private void setTopViews() {
		hideRightBtn(true);
		hideLeftBtn(false);

		setTopTitle(R.string.str_title_doubao);

		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);

		top_left_btn.setOnClickListener(clickListener);
	}

	/*
	 * 获取Intent传递过来的数据
	 */
	private void getIntentData() {
		senderId = getIntent().getStringExtra("senderId");
		extra = getIntent().getStringExtra("extra");
		hongbaoId = getIntent().getStringExtra("hongbaoId");
		conversationType = getIntent().getStringExtra("conversationType");
		LogTrace.i(TAG, "getIntentData", "extra = " + extra
				+ "      hongbaoId = " + hongbaoId);
	}

	/*
	 * 设置红包的发送头像与用户名
	 */
	private void setSenderInfo() {
		if (senderId != null) {
			// When the sender phone matches the session user's phone, the session's own nick and
			// avatar are used; other senders are looked up by id through FindValueById.
			if(senderId.equals(SessionVo.getDefault().getPhone())){ // 自己发送的红包
				tvName.setText(SessionVo.getDefault().getNick() + "的红包");
				ImageLoader.getInstance().displayImage(SessionVo.getDefault().getAvatar(), imgHead,
						ConfigUtil.getUserMainImgOptions());
			}else{
				tvName.setText(FindValueById.FriendName(senderId) + "的红包");
				ImageLoader.getInstance().displayImage(FindValueById.FriendHead(senderId), imgHead,
						ConfigUtil.getUserMainImgOptions());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击开抢后播放动画
	 */
	private void clickOpenBtn() {
		// The button is hidden before the check, so it disappears even when the animation is
		// already running and no new request is scheduled.
		tvOpen.setVisibility(View.GONE);
		if (animationDrawable != null && !animationDrawable.isRunning()) {
			animationDrawable.start();
			// Message 1 fires after 2000 ms; handleMessage does not read what, so any message
			// triggers the rush.
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	}
	
	/*
	 * 动画结束后的UI操作
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			animationDrawable.stop();
			// Without a network only a toast is shown, and the open button stays hidden.
			if (NetworkState.getNetworkState(getApplicationContext())) {
				rushRed(ConversationGetDouBaoActivity.this, hongbaoId, extra,
						conversationType, senderId);
			} else {
				TipsUtil.toast(ConversationGetDouBaoActivity.this,
						"网络连接不可用,请稍后再试!");
			}
		};
	};

	/**
	 * 转至红包详情界面
	 * @param serial
	 */
	private void hongbaoDetail(String serial) {
		Intent intent = new Intent(this, ConversationOpenDouBaoActivity.class);
		intent.putExtra("extra", extra);
		// The serial just rushed is sent as hongbaoId, and finish takes this screen off the back
		// stack.
		intent.putExtra("hongbaoId", serial);
		intent.putExtra("senderId", senderId);
		intent.putExtra("conversationType", conversationType);
		startActivity(intent);
		finish();
	}

	/*
	 * 抢红包的网络请求
	 */
	private void rushRed(final Context context, final String hongbaoId,
			String extra, String conversationType, String senderId) {
		RequestParams params = new RequestParams();
		// The request carries the stored token and the packet serial.
		params.put("token", SPUtil.getDataFromLoacl(context, "token"));
		params.put("serial", hongbaoId);
		
		HttpClientUtil.post(context, "/red/rush/", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						LogTrace.i(TAG, "rushRed", "onSuccess------content = "
								+ content);
						Gson gson = new Gson();
						RedRushVo redRushVo = null;
						try {
							redRushVo = gson.fromJson(content, RedRushVo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(redRushVo!=null){
							// Only code "0" moves on; other codes, unparsable bodies and failures
							// leave the screen on the stopped animation.
							if(redRushVo.getCode().equals("0")){
								
								hongbaoDetail(hongbaoId); // 跳转到红包详情页面
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String error, Throwable throwable) {
						LogTrace.i(TAG, "rushRed", "onFailure------error = "
								+ error);
					}

				});

	}

	/**
	 * 抢红包界面按钮的监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.id_img_close:
				finish();
				break;
			case R.id.id_tv_open:
				clickOpenBtn();
				break;
			default:
				break;
			}
		}
	};
}
