package com.velsanix.ecup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.common.FindValueById;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.log.LogTrace;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 会话界面
 */
public class ConversationActivity extends BaseFragmentActivity {
	private static final String TAG = "ConversationActivity";

	/**
	 * Request code for ConversationEditMemberActivity; onActivityResult matches on it.
	 */
	private static final int EDIT_MEMBER = 10;

	/** 会话类型 */
	private Conversation.ConversationType mConversationType;

	/** target */
	private String mTargetId, mTargetIds;

	/** 讨论组群成员列表ID */
	private List<String> mIdList;

	/** 讨论组群名称 */
	private String discussionName;

	/** 讨论组群创建者ID */
	private String creatorId;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.top_left_btn:
					finish();
					break;

				// mConversationType is already set, because getIntentData runs in onCreate before
				// setTopViews attaches this listener. Other conversation types make this button do
				// nothing.
				case R.id.top_right_btn:
					if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
						startFriendDetail();
					} else if (mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {
						//讨论组详情
						startEditMember();
					}

					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);

		Intent intent = getIntent();
		// This must run before setViews, which branches on mTargetId, mTargetIds and
		// mConversationType.
		getIntentData(intent);
		
		initTopViews();
		setTopViews();
		setViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the page's time is
		// paired up.
		MobclickAgent.onPageStart("PageChat");
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PageChat");
		MobclickAgent.onPause(this);
	}

	private void setTopViews() {
		showView(top_left_btn_image);
		setTopLeftBtnImage(R.drawable.left_back);
		top_right_btn.setOnClickListener(clickListener);
		top_left_btn.setOnClickListener(clickListener);
	}
	
	/**
	 * Expects a URI such as .../conversation/private?targetId=X. The last path segment "private"
	 * is upper-cased to PRIVATE for valueOf. Locale.US keeps casing fixed, so under a Turkish
	 * locale "discussion" still becomes DISCUSSION and not a dotted capital I.
	 */
	private void getIntentData(Intent intent) {
		mTargetId = intent.getData().getQueryParameter("targetId");
		mTargetIds = intent.getData().getQueryParameter("targetIds");
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
		// Stores in the session the uid that FindValueById.FriendId gives for the target;
		// startFriendDetail later sends it as uidParam.
		SessionVo.getDefault().setmUid(FindValueById.FriendId(mTargetId));
		LogTrace.i(TAG, "getIntentData", "mTargetId = " + mTargetId + "\n" +
				"mTargetIds = " + mTargetIds + "\n" + "mConversationType = " + mConversationType);
	}

	private void setViews() {
		// There are three cases: an existing conversation with targetId, a new discussion with
		// only targetIds, or neither, which leaves the title untouched.
		if (mTargetId != null) {
			if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {//单聊
				LogTrace.i(TAG, "setViews", "mConversationType = " + mConversationType);
				setTopTitle(FindValueById.FriendName(mTargetId));
				showView(top_right_btn_image);
				setTopRightBtnImage(R.drawable.mine_icon_selected);
			} else if (mConversationType.equals(Conversation.ConversationType.DISCUSSION)) {//讨论组
				LogTrace.i(TAG, "setViews", "mConversationType = DISCUSSION");
				showView(top_right_btn_image);
				setTopRightBtnImage(R.drawable.friends_icon);
				// This is asynchronous. The title and the name, member and creator fields are
				// filled only on success, so until then startEditMember finds creatorId null and
				// does nothing.
				RongIM.getInstance().getRongIMClient().getDiscussion(mTargetId, new RongIMClient.ResultCallback<Discussion>() {
					@Override
					public void onSuccess(Discussion discussion) {
						discussionName = discussion.getName();
						mIdList = discussion.getMemberIdList();
						creatorId = discussion.getCreatorId();
						LogTrace.i(TAG, "getDiscussion", "onSuccess = mIdList==========" + mIdList.toString() + "\ncreatorId = " + creatorId + "\ndiscussionName = " + discussionName);
						setTopTitle(discussionName);
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {
						setTopTitle("不在讨论组中");
					}
				});
			}
		} else if (mTargetIds != null) {// 新建的讨论组
			setTopTitle(SessionVo.getDefault().getDiscussionName());
			showView(top_right_btn_image);
			setTopRightBtnImage(R.drawable.friends_icon);
		}
		// Runs synchronously in every branch, so the fragment gets its URI before any discussion
		// lookup returns.
		enterFragment(mConversationType, mTargetId);
	}

	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
		ConversationFragment fragment = (ConversationFragment)getSupportFragmentManager().findFragmentById(R.id.conversation);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
						.appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
						.appendQueryParameter("targetId", mTargetId).build();
		fragment.setUri(uri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK from the member editor matters. "exit" closes this screen, "refresh"
		// re-fetches the discussion, and any other content is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case EDIT_MEMBER: {
					if (data != null) {
						String content = data.getStringExtra("content");
						if (content.equals("exit")) {
							finish();
							break;
						}
						if (content.equals("refresh")) {
							refreshMembers();
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Repeats the lookup from setViews, replacing the name, member ids and creator. The next
	 * startEditMember then sends the updated member list.
	 */
	private void refreshMembers() {
		RongIM.getInstance().getRongIMClient().getDiscussion(mTargetId, new RongIMClient.ResultCallback<Discussion>() {
			@Override
			public void onSuccess(Discussion discussion) {
				discussionName = discussion.getName();
				mIdList = discussion.getMemberIdList();
				creatorId = discussion.getCreatorId();
				LogTrace.i(TAG, "getDiscussion", "onSuccess = mIdList==========" + mIdList.toString() + "\ncreatorId = " + creatorId + "\ndiscussionName = " + discussionName);
				setTopTitle(discussionName);
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				setTopTitle("不在讨论组中");
			}
		});
	}
	
	/**
	 * The target id is sent under the "phone" key.
	 */
	protected void startFriendDetail() {
		final Intent intent = new Intent(this, XCupUserDetailActivity.class);
		intent.putExtra("phone", mTargetId);
		intent.putExtra("fromChat", true);
		intent.putExtra("tokenParam", SessionVo.getDefault().getToken());
		intent.putExtra("uidParam", SessionVo.getDefault().getmUid());
		startActivity(intent);
	}

	private void startEditMember() {
		if (mTargetId != null) {
			// creatorId is set only by a successful discussion lookup, so before then this press
			// is ignored.
			if (creatorId != null) {
				Intent intent = new Intent(this, ConversationEditMemberActivity.class);
				intent.putStringArrayListExtra("mTargetIds", (ArrayList) mIdList);
				intent.putExtra("mTargetId", mTargetId);
				intent.putExtra("creatorId", creatorId);
				intent.putExtra("discussionName", discussionName);
				startActivityForResult(intent, EDIT_MEMBER);
			}
		} else if (mTargetIds != null) {
			// A new discussion has no targetId of its own, so it is taken from the URI of the
			// first fragment. Once found it is stored in mTargetId, and later presses take the
			// first branch.
			UriFragment fragment = (UriFragment) getSupportFragmentManager().getFragments().get(0);
			String targetId = fragment.getUri().getQueryParameter("targetId");
			if (targetId != null) {
				mTargetId = targetId;
				// Fetches the discussion first and opens the member editor inside the success
				// callback, so the editor receives the member list and creator.
				RongIM.getInstance().getRongIMClient().getDiscussion(mTargetId, new RongIMClient.ResultCallback<Discussion>() {
					@Override
					public void onSuccess(Discussion discussion) {
						discussionName = discussion.getName();
						mIdList = discussion.getMemberIdList();
						creatorId = discussion.getCreatorId();
						LogTrace.i(TAG, "startEditMember", "onSuccess = mIdList==========" + mIdList.toString() + "\ncreatorId = " + creatorId + "\ndiscussionName = " + discussionName);
						setTopTitle(discussionName);
						Intent intent = new Intent(ConversationActivity.this, ConversationEditMemberActivity.class);
						intent.putStringArrayListExtra("mTargetIds", (ArrayList) mIdList);
						intent.putExtra("mTargetId", mTargetId);
						intent.putExtra("creatorId", creatorId);
						intent.putExtra("discussionName", discussionName);
						startActivityForResult(intent, EDIT_MEMBER);
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {
						setTopTitle("不在讨论组中");
					}
				});
			}
		}
	}
}
