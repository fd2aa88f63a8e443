/*
 * Shows and edits the member grid of a RongIM discussion whose id, member ids, creator id and name
 * arrive in the intent. The screen fetches the friend list from the server and shows, between a
 * leading self entry and a trailing add tile, each friend whose phone matches a member id. Tapping
 * the add tile opens FriendListActivity for a multi-choice pick, which is merged into the grid,
 * and tapping the name opens ConversationEditDiscussionNameActivity. Saving sends only ids not
 * already in mTargetIds, and the delete text quits the discussion and removes its conversation.
 * The caller gets RESULT_OK with a content extra of exit after quitting, or refresh after members
 * were added, or after the name or a member was changed before saving.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velsanix.ecup.adapter.AddConversationMemberAdapter;
import com.velsanix.ecup.bean.FriendListDataVo;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.FriendListVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.view.NoScrollGridView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 编辑圈组类型聊天的成员列表
 * 
 */
public class ConversationEditMemberActivity extends BaseActivity {

	private static final String TAG = "ConversationEditMemberActivity";

	/**
	 * Request codes that onActivityResult uses to tell the friend-picker result from the
	 * name-editor result.
	 */
	private static final int ADD_MEMBER = 10;
	private static final int EDIT_NAME = 11;

	private NoScrollGridView gridView;
	private AddConversationMemberAdapter adapter;
	private TextView tvName; // 显示圈组聊天名称的TextView
	private TextView tvDelete; // 删除并退出的TextView

	/**
	 * Grid backing list: index 0 is the self entry and the last index is the add tile, with
	 * members between them, which is why loops run from 1 to size - 1 and inserts go at size - 1.
	 */
	ArrayList<FriendListItemVo> contentList = new ArrayList<FriendListItemVo>();

	private String mTargetId; // 会话ID
	/**
	 * Member ids are phone numbers, since they are compared with FriendListItemVo.getPhone(); this
	 * is null if the intent has no such extra.
	 */
	private ArrayList<String> mTargetIds; // 成员ID的列表
	private String curUserId; // 自己ID
	private String creatorId; // 圈主ID
	private String discussionName; // 圈组名称
	/**
	 * Set when the name is edited or a member is removed, so that saving without new members still
	 * returns a refresh result.
	 */
	private boolean isModify = false; // 标记是否有过修改

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_edit_member);
		// Intent data must be read first, because findViews compares curUserId with creatorId and
		// shows discussionName.
		getIntentData();
		initTopViews();
		setTopViews();
		findViews();
		// Runs after findViews, since the response handler writes to the adapter created there.
		getFriendList(); // 获取好友列表，显示的圈组成员需从好友列表中取
	}

	/**
	 * 初始化各个视图
	 */
	private void findViews() {
		tvDelete = (TextView) findViewById(R.id.id_tv_delete);
		tvDelete.setOnClickListener(clickListener);
		tvName = (TextView) findViewById(R.id.id_et_group_name);
		tvName.setOnClickListener(clickListener);

		gridView = (NoScrollGridView) findViewById(R.id.id_noscroll_gridview_list);
		adapter = new AddConversationMemberAdapter(this);
		// A null creatorId makes equals false, so deletion is turned off as well.
		if (!curUserId.equals(creatorId))
			adapter.canDelete = false; // 不是创建者则不能删除成员
		adapter.setDeleteIconListener(delete); // 设置adapter删除成员的监听器
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemListener);

		tvName.setText(discussionName);
	}

	/**
	 * 设置TopViews
	 */
	private void setTopViews() {
		hideRightBtn(false);

		setTopTitle(R.string.str_title_group_chat);

		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);

		setTopRightBtnText(R.string.btn_save);
		showView(top_right_btn_text);
		showView(top_right_btn);

		hideLeftBtn(false);

		top_right_btn.setOnClickListener(clickListener);
		top_left_btn.setOnClickListener(clickListener);
	}

	/*
	 * 获取Intent中的数据
	 */
	private void getIntentData() {
		mTargetIds = getIntent().getStringArrayListExtra("mTargetIds");
		mTargetId = getIntent().getStringExtra("mTargetId");
		creatorId = getIntent().getStringExtra("creatorId");
		discussionName = getIntent().getStringExtra("discussionName");
		curUserId = RongIM.getInstance().getRongIMClient().getCurrentUserId();
		LogTrace.i(TAG, "getIntentData", "mTargetIds = " + mTargetIds
				+ "\nmTargetId = " + mTargetId + "\ncurUserId = " + curUserId
				+ "\ncreatorId = " + creatorId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled child screen leaves the grid and the name unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_MEMBER:
				getMemberData(data);
				break;
			case EDIT_NAME:
				if (data != null) {
					discussionName = data.getStringExtra("discussionName");
					tvName.setText(discussionName);
					isModify = true;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取所选的成员
	 * 
	 * @param data
	 */
	private void getMemberData(Intent data) {
		// The picker returns its selection as a JSON array, parsed with a Gson TypeToken so the
		// element type is kept for the generic list.
		String selectArray = data.getStringExtra("selectItem");
		if (selectArray != null) {
			Gson gson = new Gson();
			ArrayList<FriendListItemVo> selectItem = gson.fromJson(
					selectArray, new TypeToken<ArrayList<FriendListItemVo>>() {
					}.getType());
			// Appends nicknames after 我, separated by commas, only while the text is under 40
			// characters, so a single long name can carry it past the limit.
			if (selectItem.size() > 0) {
				StringBuilder builder = new StringBuilder();
				builder.append("我");
				for (int i = 0; i < selectItem.size(); i++) {
					if (builder.length() < 40) {
						if (selectItem.get(i).getNick() != null) {
							builder.append(",").append(selectItem.get(i).getNick());
						}
					}
				}
			}
			// A grid holding only the self entry and the add tile (size 2) is kept; any other size
			// is rebuilt to just those two, so the picked items replace the members shown before.
			if (contentList.size() != 2) {
				contentList.clear();
				getMemberData(); // 更新数据
			}
			// Example: with [self, add], size - 1 is 1, so the picks go in at index 1, giving
			// [self, picks..., add].
			contentList.addAll(contentList.size() - 1, selectItem); // 在+号前插入成员
			adapter.setContentList(contentList); // 更新数据
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * 点击事件监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.id_tv_delete: // 删除并退出
				exitGroup();
				break;
			// Saving commits pending additions through addMember, which also closes the screen.
			case R.id.top_right_btn: // 确认添加成员
				addMember();
				break;
			case R.id.top_left_btn: // 返回
				AppManager.getAppManager().finishActivity(
						ConversationEditMemberActivity.this);
				break;
			case R.id.id_et_group_name: // 是否修改圈组名称
				modifyDiscussionName();
				break;
			}
		}

	};

	/**
	 * 退出并删除当前圈组
	 */
	private void exitGroup() {
		// Quitting comes first; the local conversation is removed only after the server confirms,
		// and the exit result is set only after that removal succeeds. An error at either step
		// leaves the screen open.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().getRongIMClient()
					.quitDiscussion(mTargetId, new RongIMClient.OperationCallback() {

						@Override
						public void onSuccess() {
							RongIM.getInstance()
									.getRongIMClient()
									.removeConversation(
											Conversation.ConversationType.DISCUSSION,
											mTargetId,
											new RongIMClient.ResultCallback<Boolean>() {

												@Override
												public void onSuccess(
														Boolean aBoolean) {
													Intent intent = new Intent();
													intent.putExtra("content", "exit"); // 标记退出当前圈组
													setResult(RESULT_OK, intent);
													finish();
												}

												@Override
												public void onError(
														RongIMClient.ErrorCode errorCode) {

												}
											});
						}

						@Override
						public void onError(RongIMClient.ErrorCode arg0) {

						}
					});
		}
	}

	/**
	 * 添加新成员至当前圈组
	 */
	private void addMember() {
		// Collects phones of shown members that are not in the original mTargetIds, so only
		// newcomers are sent to the discussion.
		ArrayList<String> userIds = new ArrayList<String>();
		boolean hasId;
		// 判断该用户是否已存在于当前圈组中
		for (int i = 1; i < contentList.size() - 1; i++) {
			hasId = false;
			String phone = contentList.get(i).getPhone();
			LogTrace.i(TAG, "addMember", "phone = " + phone);
			// When StringUtil.isEmpty(mTargetIds) holds, the inner scan is skipped and every shown
			// member is queued as new.
			if(!StringUtil.isEmpty(mTargetIds)){
				for (int j = 0; j < mTargetIds.size(); j++) {
					if (phone.equals(mTargetIds.get(j))) {
						LogTrace.i(TAG, "addMember", "mTargetIds = " + mTargetIds.get(j));
						hasId = true;
						break;
					}
				}
			}
			if (!hasId) {
				userIds.add(phone);
			}
		}
		LogTrace.i(TAG, "addMember", "userIds = " + userIds.toString());
		
		// 已在当前圈组中的用户不再重复添加
		if(!StringUtil.isEmpty(userIds)){
		RongIM.getInstance().getRongIMClient()
				.addMemberToDiscussion(mTargetId, userIds, new RongIMClient.OperationCallback() {

					@Override
					public void onSuccess() {
						Intent intent = new Intent();
						intent.putExtra("content", "refresh"); // 标记刷新
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {

					}
				});
		}else{
			if(isModify){
				Intent intent = new Intent();
				intent.putExtra("content", "refresh"); // 标记刷新
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	/*
	 * 获取adapter中显示的成员列表
	 */
	private void getMemberData() {
		// Appends rather than resets, so contentList must be empty beforehand or the self and add
		// entries would appear twice.
		FriendListItemVo myself = new FriendListItemVo();
		myself.setNick("我");
		myself.setAvatar(SessionVo.getDefault().getAvatar());
		
		FriendListItemVo addBtn = new FriendListItemVo();
		addBtn.setNick("");
		addBtn.setAvatar("drawable://" + R.drawable.addfriend);
		
		contentList.add(myself);
		contentList.add(addBtn);
	}

	/*
	 * 获取好友列表
	 */
	private void getFriendList() {
		RequestParams params = new RequestParams();
		// The stored login token authenticates the friend-list request.
		params.put("token", SPUtil.getDataFromLoacl(this, "token"));
		
		HttpClientUtil.post(this, "/friend/list/", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						LogTrace.i(TAG, "get firend list", "onSuccess------content = "
								+ content);
						Gson gson = new Gson();
						FriendListVo fListVo = null;
						// A malformed body is caught and leaves fListVo null, and the else branch
						// then shows the raw content in a dialog.
						try {
							fListVo = gson.fromJson(content, FriendListVo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(fListVo!=null){
							// A code of "0" means success; any other code shows the server's
							// message.
							if(fListVo.getCode().equals("0") ){
								
								getGroupMemberInfo(fListVo.getData()); // 处理好友列表数据
							}else{
								showTipsDialog(fListVo.getMsg());
							}	
						}else{
							showTipsDialog(content);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String error, Throwable throwable) {
						// On network failure this only logs, so contentList keeps neither members
						// nor the self and add entries.
						LogTrace.i(TAG, "get firend list", "onFailure------error = "
								+ error);
					}

				});
	}
	
	/*
	 * 处理好友列表数据
	 */
	private void getGroupMemberInfo(FriendListDataVo data) {
		// Only the old part of the response is searched for members.
		ArrayList<FriendListItemVo> old = data.getOld();
		// With no member ids passed in, nothing is added and the adapter is never given a list.
		if(!StringUtil.isEmpty(mTargetIds)){
			
			getMemberData();
			ArrayList<FriendListItemVo> selectItem = new ArrayList<FriendListItemVo>();
			
			// Keeps each friend whose phone equals a member id; if mTargetIds holds the same id
			// twice, that friend is added twice.
			for(int i=0; i < old.size(); i++){
				for(int j=0; j < mTargetIds.size(); j++){
					if(old.get(i).getPhone().equals(mTargetIds.get(j))){
						selectItem.add(old.get(i));
					}
				}
			}
			
			contentList.addAll(contentList.size() - 1, selectItem); // 在+号前插入成员
			adapter.setContentList(contentList); // 更新数据
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置删除成员的监听器
	 */
	private AddConversationMemberAdapter.OnDeleteIconListener delete = new AddConversationMemberAdapter.OnDeleteIconListener() {
		
		// The member is taken at click time and removed by itself in the callback, as an earlier
		// removal may have shifted the positions by then.
		public void onDeleteIconClick(View view, final int position) {
			final FriendListItemVo member = adapter.getContentList().get(position);
			// The phone field serves as the user id sent to the server.
			final String userId = adapter.getContentList().get(position).getPhone();
			final String nickName = adapter.getContentList().get(position).getNick();
			RongIM.getInstance().getRongIMClient()
					.removeMemberFromDiscussion(mTargetId, userId, new RongIMClient.OperationCallback() {

						@Override
						public void onSuccess() {
							// The entry is removed only after the server confirms, and isModify
							// then makes saving return refresh.
							adapter.getContentList().remove(member);
							adapter.notifyDataSetChanged();
							
							isModify = true;
						}

						@Override
						public void onError(RongIMClient.ErrorCode arg0) {
							showToast("删除成员失败");
						}
					});
		}
	};
	
	/**
	 * 监听gridview中的item点击事件
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the last cell, the add tile, reacts; taps on members do nothing.
			if (position == adapter.getContentList().size() - 1) { // 点击的是+号
				// This local list hides the field of the same name and holds the members currently
				// shown, which are passed to the picker.
				ArrayList<String> mTargetIds = new ArrayList<String>();
				for (int i = 1; i < contentList.size() - 1; i++) {
					mTargetIds.add(contentList.get(i).getPhone());
				}
				Intent intent = new Intent(ConversationEditMemberActivity.this,
						FriendListActivity.class);
				intent.putStringArrayListExtra("mTargetIds", mTargetIds); // 传递当前圈组所有成员的id列表
				intent.putExtra("isMultiChoice", true); // 传递标记：可多选
				startActivityForResult(intent, ADD_MEMBER);
			}
		}

	};

	/**
	 * 判断是否需要修改圈组名称
	 */
	protected void modifyDiscussionName() {
		// Without a conversation id the name editor is not opened.
		if (mTargetId != null) {
			Intent intent = new Intent(this,
					ConversationEditDiscussionNameActivity.class);
			intent.putExtra("mTargetId", mTargetId); // 当前会话ID
			intent.putExtra("discussionName", discussionName); // 当前圈组聊天名称
			startActivityForResult(intent, EDIT_NAME);
		}
	}
}
