/*
 * Shows the details of a red packet that was opened in a conversation. onCreate reads the intent
 * extras and binds the views. It then sets up the status bar and posts a detail request, keyed by
 * hongbaoId and the stored token, before filling in the sender header. The response is parsed
 * asynchronously with Gson. Code "0" goes to setViewData, which picks the layout from the packet
 * type and whether the current user is in the recipient list; any other result shows a tips
 * dialog.
 */
package com.velsanix.ecup;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanix.ecup.adapter.ConversationDoubaoAdapter;
import com.velsanix.ecup.bean.RedDetailDataVo;
import com.velsanix.ecup.bean.RedDetailVo;
import com.velsanix.ecup.bean.RedItemVo;
import com.velsanix.ecup.bean.RedVo;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.common.FindValueById;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.view.RoundImageView;

import java.util.ArrayList;

import org.apache.http.Header;

public class ConversationOpenDouBaoActivity extends BaseActivity {

	private static final String TAG = "ConversationOpenDouBaoActivity";
	/**
	 * Raw intent extras; each stays null when the launching intent lacks that key.
	 */
	private String senderId;
	private String extra;
	private String hongbaoId;
	private String conversationType;

	private ImageView btnBack;
	private RoundImageView imgHead;
	private TextView tvName;
	private TextView tvMessage;
	private TextView tvCount;
	private TextView tvWait;
	
	private ListView listView;
	private ConversationDoubaoAdapter adapter;

	private LinearLayout statusBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_doubao);

		// Must run before findViews, because findViews reads extra to prefill the message view.
		getIntentData();
		findViews();
		// Runs after setContentView because it looks up the status_bar placeholder in the inflated
		// layout.
		initStatusBar();

		getDetail();
		setSenderInfo();
	}

	private void initStatusBar() {
		statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);

		// On API 19 and later the status bar is translucent, so the placeholder is shown to keep
		// content below it; iskitkat is inherited from BaseActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// KitKat
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			iskitkat = true;
			statusBarLayout.setVisibility(View.VISIBLE);
		} else {
			iskitkat = false;
			statusBarLayout.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		btnBack = (ImageView) findViewById(R.id.id_img_back);
		btnBack.setOnClickListener(clickListener);

		tvWait = (TextView) findViewById(R.id.id_tv_wait);
		tvCount = (TextView) findViewById(R.id.id_tv_doudou_count);
		tvName = (TextView) findViewById(R.id.id_tv_name);
		tvMessage = (TextView) findViewById(R.id.id_tv_msg);
		imgHead = (RoundImageView) findViewById(R.id.id_img_head);
		
		listView = (ListView) findViewById(R.id.id_lv_doudou);
		adapter = new ConversationDoubaoAdapter(this);
		listView.setAdapter(adapter);

		// When extra is absent, the message view keeps whatever text the layout defines.
		if (extra != null) {
			tvMessage.setText(extra);
		}
	}

	private void getIntentData() {
		senderId = getIntent().getStringExtra("senderId");
		LogTrace.i(TAG, "getIntentData", "senderId = " + senderId);
		extra = getIntent().getStringExtra("extra");
		hongbaoId = getIntent().getStringExtra("hongbaoId");
		conversationType = getIntent().getStringExtra("conversationType");
		LogTrace.i(TAG, "getIntentData", "extra = " + extra + "      hongbaoId = " + hongbaoId
		        + "       conversationType = " + conversationType);
	}

	private void setSenderInfo() {
		// A null senderId leaves the header untouched; a sender equal to the session phone uses
		// the user's own nick and avatar, and anyone else is looked up as a friend.
		if (senderId != null) {
			if (senderId.equals(SessionVo.getDefault().getPhone())) {
				tvName.setText(SessionVo.getDefault().getNick() + "的红包");
				ImageLoader.getInstance().displayImage(SessionVo.getDefault().getAvatar(), imgHead,
				        ConfigUtil.getUserMainImgOptions());
			} else {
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

	private void getDetail() {
		RequestParams params = new RequestParams();
		// serial is hongbaoId, so a missing extra sends a null serial.
		params.put("token", SPUtil.getDataFromLoacl(this, "token"));
		params.put("serial", hongbaoId);
		HttpClientUtil.post(this, "/red/detail/", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogTrace.i(TAG, "getDetail", "onSuccess------content = " + content);
				Gson gson = new Gson();
				RedDetailVo redDetailVo = null;
				// A parse exception is swallowed, leaving redDetailVo null so the raw response
				// text is shown in the dialog instead.
				try {
					redDetailVo = gson.fromJson(content, RedDetailVo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (redDetailVo != null) {
					// Only code "0" counts as success; any other code shows the server's msg.
					if (redDetailVo.getCode().equals("0")) {
						setViewData(redDetailVo.getData());
					} else {
						showTipsDialog(redDetailVo.getMsg());
					}
				} else {
					showTipsDialog(content);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
				// Failures are only logged, so the views stay in their layout state.
				LogTrace.i(TAG, "getDetail", "onFailure------error = " + error);

			}
		});
	}

	/**
	 * getMe() is the index of the current user's entry in the list, or -1 when absent; for
	 * example, me = 2 with three entries shows the third entry's bean for a single packet.
	 */
	private void setViewData(RedDetailDataVo rDataVo) {
		ArrayList<RedItemVo> list = rDataVo.getList();
		RedVo red = rDataVo.getRed();
		int index = rDataVo.getMe();
		// 单包红包
		if (red.getType().equals("single")) {
			// 红包是被我抢到的
			if (index != -1 && list.size() != 0) {
				RedItemVo itemVo = rDataVo.getList().get(index);
				tvCount.setText(itemVo.getBean());
				tvCount.setVisibility(View.VISIBLE);
				tvWait.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
			// 红包已经被别人抢了
			else if (list.size() != 0) {
				adapter.setContentList(list);
				adapter.notifyDataSetChanged();
				tvCount.setVisibility(View.GONE);
				tvWait.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				// 红包等待被领取
				tvWait.setText("豆包数额" + red.getBean() + "，等待对方领取");
				tvCount.setVisibility(View.GONE);
				tvWait.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		// 随机红包
		else {
			// Non-single packets always show the count and total summary plus the list, even when
			// the list is empty.
			tvWait.setText(red.getNum() + "个豆包" + "共" + red.getBean() + "个玩玩豆");
			adapter.setContentList(list);
			adapter.notifyDataSetChanged();
			tvCount.setVisibility(View.GONE);
			tvWait.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the back image is wired to this listener, and it closes the screen.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.id_img_back:
					finish();
					break;
				default:
					break;
			}
		}
	};
}
