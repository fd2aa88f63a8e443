/*
 * Shows the signed-in user's friends fetched from the server, sorted and grouped under pinned
 * letter headers, with a nickname search box and a badge counting new friends. onCreate reads the
 * intent extras and builds the title bar and list, then getFriendList posts the stored token. On
 * success, sortFriend gives each friend a first letter, sorts, marks the preselected phones and
 * groups the friends into contentList. contentList is the state that the search filter and
 * addMember both read. Tapping a friend opens a private chat, or in multi-choice mode toggles a
 * selection that the confirm button returns as JSON.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velsanix.ecup.adapter.FriendListAdapter;
import com.velsanix.ecup.bean.FriendListDataVo;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.FriendListVo;
import com.velsanix.ecup.bean.FriendSortGoupVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.FirstSpellComparator;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.PingYinUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.SearchEditText;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 好友列表页面
 */
public class FriendListActivity extends BaseActivity {

	private static final String TAG = "FriendListActivity";
	private FriendListAdapter adapter;
	private ArrayList<FriendSortGoupVo> contentList = new ArrayList<FriendSortGoupVo>();
	private PinnedHeaderListView listView;
	private TextView tvCount;
	private LinearLayout statusBarLayout;
	private SearchEditText queryTv;// 搜索输入框
	private boolean isMultiChoice = false; // 是不是多选模式
	/**
	 * Phones of friends that should start out selected; sortFriend matches them against each
	 * friend's phone and only checks them after StringUtil.isEmpty says the list is not empty.
	 */
	private ArrayList<String> mTargetIds; // 已选中的人员 phone

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);

		// Must run before setTopViews and findViews, because both branch on isMultiChoice, which
		// would otherwise stay false.
		getIntentData();
		// setTopViews uses the title bar fields (top_left_btn and others), so the title bar has to
		// be set up first.
		initTopViews();
		setTopViews();
		findViews();

		// Without a network connection the list is never requested, so contentList stays empty
		// until a later successful load.
		if (NetworkState.getNetworkState(FriendListActivity.this)) { // 网络可用
			getFriendList();
		} else { // 网络不可用
			TipsUtil.toast(FriendListActivity.this, "网络连接不可用,请稍后再试!");
		}
	}

	/** 初始化系统状态栏 */
	private void initSystemStatusBar() {
		statusBarLayout = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			statusBarLayout.setVisibility(View.VISIBLE);
		} else {
			statusBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置顶部各控件的值
	 */
	private void setTopViews() {
		hideRightBtn(false);
		setTopTitle(R.string.str_title_friend_group);
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(clickListener);
		// In multi-choice mode the right button becomes the confirm button, and clickListener
		// sends its click to addMember.
		if (isMultiChoice) {
			setTopRightBtnText(R.string.btn_ok);
			showView(top_right_btn_text);
			showView(top_right_btn);
			hideLeftBtn(false);
			top_right_btn.setOnClickListener(clickListener);
		} else {
			hideLeftBtn(true);
		}
	}

	/** 获取上一个页面传来的信息 */
	private void getIntentData() {
		isMultiChoice = getIntent().getBooleanExtra("isMultiChoice", false);
		mTargetIds = getIntent().getStringArrayListExtra("mTargetIds");
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		initSystemStatusBar();// 初始化沉浸式状态栏

		queryTv = (SearchEditText) findViewById(R.id.sosoByNickName_EditText);
		queryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				queryTv.setCursorVisible(true);// 设置光标可见
				queryTv.setGravity(Gravity.LEFT);
			}
		});
		queryTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A query that is empty or only spaces puts the full grouped list back; any other
				// query is trimmed and then filtered.
				if (TextUtils.isEmpty(s.toString().trim())) { // 输入框为空
					adapter.setContentList(contentList);
					adapter.notifyDataSetChanged();
				} else { // 输入框不为空
					filterFriendByNick(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tvCount = (TextView) findViewById(R.id.id_tv_new_friend_count);

		listView = (PinnedHeaderListView) findViewById(R.id.id_pinnedListView);
		adapter = new FriendListAdapter(FriendListActivity.this);
		adapter.setMultiChoice(isMultiChoice); // 多选模式
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
				if (isMultiChoice) { // 多选模式
					// Each tap flips the item's selection, and the list is redrawn so its check
					// state updates.
					if (adapter.getItem(section, position).isSelect()) { // 已经被选中的人，现在取消该状态
						adapter.getItem(section, position).setSelect(false);
					} else { // 未被选中的人，现在选中
						adapter.getItem(section, position).setSelect(true);
					}
					adapter.notifyDataSetChanged(); // 更新数据
				} else { // 单一工作模式
					// The phone number is the chat target id, and a missing or empty nick is
					// replaced by a fixed display name.
					String name = adapter.getItem(section, position).getNick();
					if (name == null || name.isEmpty()) {
						name = "好友"; // 或是别的默认值
					}
					String phone = adapter.getItem(section, position)
							.getPhone();

					RongIM.getInstance().startConversation(
							FriendListActivity.this,
							Conversation.ConversationType.PRIVATE, phone, name);
				}
			}
		});
	}

	/**
	 * 按昵称过滤好友
	 * 
	 * @param nickName
	 *            输入框所输内容
	 */
	private void filterFriendByNick(String nickName) {
		// Builds a fresh list of groups, so contentList itself is never changed by searching.
		ArrayList<FriendSortGoupVo> mContentList = new ArrayList<FriendSortGoupVo>();
		for (int i = 0; i < contentList.size(); i++) {
			FriendSortGoupVo mFriendSortGroupVo = contentList.get(i);
			ArrayList<FriendListItemVo> mFriendList = mFriendSortGroupVo
					.getItem();
			ArrayList<FriendListItemVo> mTempList = new ArrayList<FriendListItemVo>();
			for (int j = 0; j < mFriendList.size(); j++) {
				// A friend is kept if the nick starts with the query (case-sensitive), or if the
				// upper-cased query starts with the group letter. For example, the query "li"
				// keeps every friend in group "L".
				if ((mFriendList.get(j).getNick() != null && mFriendList.get(j).getNick().startsWith(nickName))
						|| nickName.toUpperCase().startsWith(
								mFriendSortGroupVo.getName())) {
					// The original item is kept, so a selection made or shown in the filtered
					// list is the one in contentList.
					mTempList.add(mFriendList.get(j));
				}
			}

			// Groups with no matches are left out, so no empty header is shown.
			if (mTempList.size() != 0) {
				FriendSortGoupVo mFriendVo = new FriendSortGoupVo();
				mFriendVo.setName(mFriendSortGroupVo.getName());
				mFriendVo.setItem(mTempList);
				mContentList.add(mFriendVo);
			}
		}
		System.out.println("mContentList===" + mContentList);
		adapter.setContentList(mContentList);
		adapter.notifyDataSetChanged();
	}

	ArrayList<FriendListItemVo> newFriend;

	// 跳转到新朋友页面
	private void startNewFriend() {
		// Only opens the page when there is at least one new friend, passed as FriendListDataVo
		// JSON under "content".
		if (!StringUtil.isEmpty(newFriend)) {
			Gson gson = new Gson();
			FriendListDataVo fDataVo = new FriendListDataVo();
			fDataVo.setNewFriend(newFriend);
			String content = gson.toJson(fDataVo);

			Intent intent = new Intent(this, FriendNewActiviy.class);
			intent.putExtra("content", content);
			startActivity(intent);
		}
	}

	/**
	 * 点击完成，返回选中的好友
	 */
	private void addMember() {
		// The result is a JSON array of the selected items under "selectItem", with RESULT_OK. If
		// nothing is selected it is an empty array.
		ArrayList<FriendListItemVo> selectItem = new ArrayList<FriendListItemVo>();
		// Collects selected items from the full list, so friends hidden by a search filter are
		// returned too.
		for (int i = 0; i < contentList.size(); i++) {
			for (int j = 0; j < contentList.get(i).getItem().size(); j++) {
				FriendListItemVo fItemVo = contentList.get(i)
						.getItem().get(j);
				if (fItemVo.isSelect()) {
					selectItem.add(fItemVo);
				}
			}
		}
		Gson gson = new Gson();
		String selectArray = gson.toJson(selectItem);
		Intent intent = new Intent();
		intent.putExtra("selectItem", selectArray);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 顶部标题栏按钮监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(FriendListActivity.this);
				break;
			case R.id.top_right_btn:
				addMember();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取好友列表数据
	 */
	private void getFriendList() {
		RequestParams params = new RequestParams();
		// The session token is read from local storage. The response arrives later in the handler
		// callbacks.
		params.put("token", SPUtil.getDataFromLoacl(this, "token"));
		HttpClientUtil.post(FriendListActivity.this, "/friend/list/", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] arg1, String content) {
						LogTrace.i(TAG, "get firend list", "onSuccess------content = "
								+ content);
						Gson gson = new Gson();
						FriendListVo fListVo = null;
						try {
							// If parsing fails, fListVo stays null and the raw response text is
							// shown in the dialog instead.
							fListVo = gson.fromJson(content, FriendListVo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (fListVo != null) {
							// Only a code of "0" leads to sorting. Any other code shows the
							// server's msg.
							if (fListVo.getCode().equals("0")) {
								sortFriend(fListVo.getData());
							} else {
								showTipsDialog(fListVo.getMsg());
							}
						} else {
							showTipsDialog(content);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String error,
							Throwable arg3) {
						// A failure is only logged, so the list keeps whatever it showed before.
						LogTrace.i(TAG, "get firend list", "onFailure------error = "
								+ error);
					}
				});
	}

	/**
	 * 对于列表数进行排序
	 * 
	 * @param data
	 *            Service返回Data
	 */
	private void sortFriend(FriendListDataVo data) {
		// Kept in the field for startNewFriend. The badge shows the count and is hidden when there
		// are no new friends.
		newFriend = data.getNewFriend();
		if (StringUtil.isEmpty(newFriend)) {
			tvCount.setVisibility(View.GONE);
		} else {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(String.valueOf(newFriend.size()));
		}
		ArrayList<FriendListItemVo> oldFriend = data.getOld(); // service返回
		for (int i = 0; i < oldFriend.size(); i++) {
			FriendListItemVo item = oldFriend.get(i);
			// The first letter of the nick's first-spell string is upper-cased. For example, a
			// spell starting with "z" gives "Z", while an empty result or a non-letter start such
			// as a digit gives "#".
			final String formateString = PingYinUtil.converterToFirstSpell(item
					.getNick());
			if (!StringUtil.isEmpty(formateString)) {
				String sortString = formateString.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					item.setFirstSpell(sortString);
				} else {
					item.setFirstSpell("#");
				}
			} else {
				item.setFirstSpell("#");
			}
		}
		// Sorting first puts friends with the same letter next to each other, which the grouping
		// below depends on.
		Collections.sort(oldFriend, new FirstSpellComparator()); // 首字母排序
		Gson gson = new Gson();
		LogTrace.i(TAG, "sortFriend", "old = " + gson.toJson(oldFriend));

		// 选中的的person置状态为选择状态
		if (!StringUtil.isEmpty(mTargetIds)) {
			// Every friend whose phone equals any target id is marked selected, so preselection is
			// in place before the list is shown.
			for (int i = 0; i < oldFriend.size(); i++) {
				for (int j = 0; j < mTargetIds.size(); j++) {
					if (oldFriend.get(i).getPhone().equals(mTargetIds.get(j))) {
						oldFriend.get(i).setSelect(true);
					}
				}
			}
		}

		// 按字母分组
		ArrayList<FriendSortGoupVo> group = new ArrayList<FriendSortGoupVo>(); // 分组
		// child gathers the items of the current group. When the letter changes, the previous
		// group gets its child list and a new one starts, and the last item closes the final
		// group. For example, letters A, A, B give "A" with 2 items and "B" with 1. An empty
		// friend list gives no groups.
		ArrayList<FriendListItemVo> child = new ArrayList<FriendListItemVo>();
		for (int i = 0; i < oldFriend.size(); i++) {
			FriendListItemVo item = oldFriend.get(i);
			final String firstSpell = item.getFirstSpell();
			if (group.size() == 0) {
				child.add(item); // 分组第一个item
				FriendSortGoupVo fGoupVo = new FriendSortGoupVo();
				fGoupVo.setName(firstSpell);
				group.add(fGoupVo);
				if (i == (oldFriend.size() - 1)) { // 最后一个item
					group.get(group.size() - 1).setItem(child);
				}
			} else {
				String groupName = group.get(group.size() - 1).getName();
				if (groupName.equals(firstSpell)) { // groupName与当前item的首字母一致，将item加到当前group中
					child.add(item);
					if (i == (oldFriend.size() - 1)) { // 最后一个item
						group.get(group.size() - 1).setItem(child);
					}
				} else {
					group.get(group.size() - 1).setItem(child);
					FriendSortGoupVo fGoupVo = new FriendSortGoupVo();
					fGoupVo.setName(firstSpell);
					group.add(fGoupVo);
					child = new ArrayList<FriendListItemVo>();
					child.add(item);
					if (i == (oldFriend.size() - 1)) { // 最后一个item
						group.get(group.size() - 1).setItem(child);
					}
				}
			}
		}

		LogTrace.i(TAG, "after sortFriend", "group = " + gson.toJson(group));
		// Replaces the shared list that filterFriendByNick and addMember read.
		contentList = group;
		adapter.setContentList(contentList);
		adapter.notifyDataSetChanged();
	}

}
