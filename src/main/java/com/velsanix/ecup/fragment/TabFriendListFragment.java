/*
 * Shows the user's friends as a list grouped under letter headers, with a letter index bar, a
 * nickname search box and a badge for new friend requests. When the tab first becomes visible, the
 * friend list is requested from the server and sortFriend turns the reply into groups. sortFriend
 * merges the reply into the session's friend list, saves it, gives each friend a first letter and
 * builds the sorted groups that the adapter and the index bar show. contentList keeps the full
 * grouped list, while the search box may give the adapter a filtered copy. Tapping a friend opens
 * a private chat, and a confirmed long press deletes the friend and reloads.
 */
package com.velsanix.ecup.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.FriendNewActiviy;
import com.velsanix.ecup.R;
import com.velsanix.ecup.XCupMainActivity;
import com.velsanix.ecup.adapter.FriendListAdapter;
import com.velsanix.ecup.bean.FriendListDataVo;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.FriendListVo;
import com.velsanix.ecup.bean.FriendNewVo;
import com.velsanix.ecup.bean.FriendSortGoupVo;
import com.velsanix.ecup.common.FirstSpellComparator;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.PingYinUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.view.AssortView;
import com.velsanix.ecup.view.SearchEditText;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class TabFriendListFragment extends BaseFragment {

	protected static final String TAG = TabFriendListFragment.class.getSimpleName();

	/**
	 * Row that opens the new-friends screen; it is shown only while newFriend has entries.
	 */
	private LinearLayout lyFriend;// 新朋友view
	private TextView tvCount;

	private PinnedHeaderListView listView;
	private FriendListAdapter adapter;
	private AssortView assortView;
	/**
	 * Full grouped list from the last load; search results are built from it and never replace it,
	 * so clearing the search restores everything.
	 */
	private ArrayList<FriendSortGoupVo> contentList = new ArrayList<FriendSortGoupVo>();
	private SearchEditText queryTv;// 搜索好友
	/**
	 * Set true after the first successful sortFriend, so later visibility changes do not reload
	 * unless friendNewFlag is set.
	 */
	private boolean isLoad;	
	private boolean friendNewFlag;

	public boolean isFriendNewFlag() {
		return friendNewFlag;
	}

	public void setFriendNewFlag(boolean friendNewFlag) {
		this.friendNewFlag = friendNewFlag;
	}

	/**
	 * Pending new friends, taken from the host activity and extended with waiting requests from
	 * the server; its size is the badge count.
	 */
	ArrayList<FriendNewVo.DataVo> newFriend;
	/**
	 * False here, so a tap opens a chat; when true, a tap toggles the item's selection instead.
	 */
	private boolean isMultiChoice = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTrace.i(TAG, "onCreateView", "-------------");
		// initTopViews must run before setTopViews, because setTopViews uses top_right_btn.
		layout_view = inflater.inflate(R.layout.tab_friend_list, container, false);
		initTopViews(layout_view);
		setTopViews();
		findViews(layout_view);
		return layout_view;
	}

	private void findViews(View v) {
		// 处理好友昵称搜索
		queryTv = (SearchEditText) v.findViewById(R.id.sosoByNickName_EditText);

		queryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置允许光标
				queryTv.setCursorVisible(true);
				// 设置搜索框左对齐
				queryTv.setGravity(Gravity.LEFT);
			}
		});
		queryTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty or all-space query gives the adapter the full list again; any other
				// query is trimmed before filtering.
				if (TextUtils.isEmpty(s.toString().trim())) {
					adapter.setContentList(contentList);
					adapter.notifyDataSetChanged();
				} else {
					filterFriendByNick(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		lyFriend = (LinearLayout) v.findViewById(R.id.id_ly_new_friend);
		lyFriend.setOnClickListener(clickListener);
		tvCount = (TextView) v.findViewById(R.id.id_tv_new_friend_count);
		listView = (PinnedHeaderListView) v.findViewById(R.id.id_pinnedListView);
		adapter = new FriendListAdapter(getActivity());
		// The multi-choice mode is set before the adapter is attached, so the first draw already
		// uses it.
		adapter.setMultiChoice(isMultiChoice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				if (isMultiChoice) {
					if (adapter.getItem(section, position).isSelect()) {
						adapter.getItem(section, position).setSelect(false);
					} else {
						adapter.getItem(section, position).setSelect(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					// 点击好友item时跳转到会话
					String name = adapter.getItem(section, position).getNick();
					String phone = adapter.getItem(section, position).getPhone();
					String uid = adapter.getItem(section, position).getId();
					// The friend's id goes into the session before the chat opens; the phone
					// number is the chat target id and the nick is its title.
					SessionVo.getDefault().setmUid(uid);
					RongIM.getInstance().startPrivateChat(getActivity(), phone, name);
				}

			}
		});
		// 长按删除好友
		listView.setOnItemLongClickListener(new PinnedHeaderListView.OnItemLongClickListener() {

			@Override
			public void onSectionLongClick(AdapterView<?> adapterView, View view, int section, long id) {

			}

			@Override
			public void OnItemLongClick(AdapterView<?> adapterView, View view, final int section, final int position,
					long id) {
				// section and position are captured when pressed, and the item at those indices is
				// the one deleted once the dialog is confirmed.
				showConfirmDialog("确定删除好友吗？", true, new OnPositiveClickListener() {
					@Override
					public void positiveClick() {
						deleteFriend(adapter.getItem(section, position).getId());
					}
				}, new OnNegitiveClickListener() {

					@Override
					public void NegitiveClick() {

					}

				});

			}
		});

		assortView = (AssortView) v.findViewById(R.id.id_assort);
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			PopupWindow popupWindow;
			// The popup layout is inflated once per listener and reused; text shows the letter
			// under the finger.
			View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_assort_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.id_text_content);

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				popupWindow = null;
			}

			@Override
			public void onTouchAssortListener(String s, int index) {

				LogTrace.i(TAG, "onTouchAssortListener", "index = " + index);
				ArrayList<FriendSortGoupVo> group = adapter.getContentList();
				int position = 0;
				// Index 0 always jumps to the top. Example: with groups A (3 friends), B (2) and C
				// (4), touching C gives (3+1)+(2+1) = 7.
				if (index != 0) {
					// The touched letter's section is looked up by name, so a filtered list scrolls
					// to the same section.
					for (int i = 0; i < group.size() && !group.get(i).getName().equals(s); i++) {
						// Each earlier section counts its header row plus its items.
						position += group.get(i).getItem().size() + 1;
					}
				}
				LogTrace.i(TAG, "onTouchAssortListener", "postion = " + position);
				// setSelection is guarded, because a letter missing from the current list yields a
				// position past the last row.
				try {
					listView.setSelection(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
				text.setText(s);
			}
		});
	}

	/**
	 * 好友昵称过滤
	 * 
	 * @param nickName
	 *            需要过滤的字符串
	 */
	private void filterFriendByNick(String nickName) {

		// Builds a new grouped list with only matching friends and leaves contentList unchanged.
		ArrayList<FriendSortGoupVo> mContentList = new ArrayList<FriendSortGoupVo>();
		for (int i = 0; i < contentList.size(); i++) {
			FriendSortGoupVo mFriendSortGroupVo = contentList.get(i);
			ArrayList<FriendListItemVo> mFriendList = mFriendSortGroupVo.getItem();
			ArrayList<FriendListItemVo> mTempList = new ArrayList<FriendListItemVo>();

			for (int j = 0; j < mFriendList.size(); j++) {
				// A friend matches if the nick starts with the query (case-sensitive) or the
				// upper-cased query starts with the group letter. So "ben" becomes "BEN", which
				// starts with "B", and the whole B group matches.
				if (mFriendList.get(j).getNick().startsWith(nickName)
						|| nickName.toUpperCase().startsWith(mFriendSortGroupVo.getName())) {
					// Matches are copied with only nick, avatar, thumbnail, phone and id, so other
					// fields such as selection and first letter start fresh in the copy.
					FriendListItemVo mFredVo = new FriendListItemVo();
					mFredVo.setNick(mFriendList.get(j).getNick());
					mFredVo.setAvatar(mFriendList.get(j).getAvatar());
					mFredVo.setAvatar_thumb(mFriendList.get(j).getAvatar_thumb());
					mFredVo.setPhone(mFriendList.get(j).getPhone());
					mFredVo.setId(mFriendList.get(j).getId());
					mTempList.add(mFredVo);

				}
			}
			// Groups with no matches are dropped; the index bar finds a touched letter's
			// section in adapter.getContentList() by name.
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

	/**
	 * One listener for the new-friend row and the refresh button. A refresh shows a progress
	 * dialog that the request's response handlers hide.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.id_ly_new_friend:
				startNewFriend();
				break;
			case R.id.top_right_btn:
				showProgressDialog("正在刷新好友列表");
				getFriendList();
				break;

			default:
				break;
			}
		}
	};

	private void setTopViews() {
		hideLeftBtn(true);
		hideRightBtn(false);
		setTopTitle(R.string.str_title_friend_group);
		setTopRightBtnImage(R.drawable.icon_reload);
		top_right_btn.setOnClickListener(clickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTrace.i(TAG, "onResume", "-------------");
		// Starts the analytics page timing that onPause ends.
		MobclickAgent.onPageStart("PageFriend");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogTrace.i(TAG, "onDestroyView", "-------------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTrace.i(TAG, "onDestroy", "-------------");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogTrace.i(TAG, "onPause", "-------------");
		MobclickAgent.onPageEnd("PageFriend");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTrace.i(TAG, "onStart", "-------------");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogTrace.i(TAG, "onStop", "-------------");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogTrace.i(TAG, "setUserVisibleHint", "isVisibleToUser-------------" + isVisibleToUser);
		// Loads on the first visible call. While friendNewFlag is true, every visible call
		// reloads, and if nothing was loaded yet, both checks call setViewsData.
		if (isVisibleToUser) {
			if (!isLoad) {
				setViewsData();
			}
			if (friendNewFlag) {
				setViewsData();
			}
		}
	}

	private void setViewsData() {
		// The hint can arrive before onCreateView. Then nothing loads and isLoad stays false, so
		// the next visible call tries again.
		if (listView != null) {
			getFriendList();

			// The host activity must be an XCupMainActivity.
			newFriend = ((XCupMainActivity) getActivity()).getNewFriend();
			showNewFriend();
		}
	}

	private void showNewFriend() {
		// An empty list hides both the badge and the new-friend row; otherwise the badge shows the
		// count.
		if (StringUtil.isEmpty(newFriend)) {
			tvCount.setVisibility(View.GONE);
			lyFriend.setVisibility(View.GONE);
		} else {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(newFriend.size() + "");
			lyFriend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 等待中的好友申请（对方申请时我不在线）跟推送来的一样加入新朋友，并存到本地给新朋友页面读取
	 */
	private void addNewFriend(ArrayList<FriendListItemVo> waiting) {
		// Nothing to merge, so the stored list and the badge stay as they are.
		if (StringUtil.isEmpty(waiting)) {
			return;
		}
		if (newFriend == null) {
			newFriend = new ArrayList<FriendNewVo.DataVo>();
		}
		Gson gson = new Gson();
		for (FriendListItemVo item : waiting) {
			boolean hasItem = false;
			for (FriendNewVo.DataVo added : newFriend) {
				// The whole list is scanned; the result is true if any entry has the same id, so a
				// repeated request is added only once.
				hasItem |= added.getId().equals(item.getId());
			}
			if (!hasItem) {
				// The item becomes a DataVo by a Gson round trip, which copies the fields whose
				// JSON names match.
				newFriend.add(gson.fromJson(gson.toJson(item), FriendNewVo.DataVo.class));
			}
		}
		// The full pending list is written synchronously with commit, so the new-friends screen
		// can read it when it opens.
		getActivity().getSharedPreferences(XCupMainActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(XCupMainActivity.NEW_FRIENDS_KEY, gson.toJson(newFriend)).commit();
		showNewFriend();
	}

	private void startNewFriend() {
		// Does nothing when there are no new friends. Otherwise it opens the screen and then
		// clears the in-memory list and hides the badge.
		if (!StringUtil.isEmpty(newFriend)) {
			Intent intent = new Intent(getActivity(), FriendNewActiviy.class);
			startActivity(intent);
			newFriend.clear();
			lyFriend.setVisibility(View.GONE);
			tvCount.setVisibility(View.GONE);
		}
	}

	private void getFriendList() {
		RequestParams params = new RequestParams();
		// This request takes the token from local storage, while deleteFriend takes it from the
		// session.
		params.put("token", SPUtil.getDataFromLoacl(getActivity(), "token"));
		HttpClientUtil.post(getActivity(), "/friend/list/", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String error, Throwable arg3) {
				LogTrace.i(TAG, "get firend list", "onFailure------error = " + error);
				// A reply that comes in after the tab has left its screen has nothing to show on.
				if (getActivity() == null) {
					return;
				}
				// On failure the dialog is only hidden; the current list stays on screen.
				hideProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {

				System.out.println("get firend list=" + content);
				// Skips the reply when the fragment is no longer attached.
				if (getActivity() == null) {
					return;
				}

				LogTrace.i(TAG, "get firend list", "onSuccess------content = " + content);
				Gson gson = new Gson();
				FriendListVo fListVo = null;
				// Unparseable content leaves fListVo null, and the raw reply is shown as the tip.
				try {
					fListVo = gson.fromJson(content, FriendListVo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (fListVo != null) {
					// Code "0" is success; any other code shows the server's message.
					if (fListVo.getCode().equals("0")) {
						sortFriend(fListVo.getData());
					} else {
						showTipsDialog(fListVo.getMsg());
					}
				} else {
					showTipsDialog(content);
				}
				hideProgressDialog();

			}
		});
	}

	/**
	 * Expects the data's old-friend list to be non-null, since it is iterated below.
	 */
	private void sortFriend(FriendListDataVo data) {
		addNewFriend(data.getNewFriend());
		// 把好友信息存到本地
		ArrayList<FriendListItemVo> oldFriend = data.getOld();
		Gson gson = new Gson();
		ArrayList<FriendListItemVo> friendList = SessionVo.getDefault().getOldFriend();
		// The old-friend list from the server is added to whatever the session already holds
		// (other chat partners stay); an entry for the same friend from an earlier load gives way
		// to the server's, so a reload lists each friend once.
		if (!StringUtil.isEmpty(friendList)) {
			// The loop runs backwards so that removing index i does not shift entries still to be
			// checked. Example: removing index 3 of 5 leaves indices 0 to 2 where they were.
			for (int i = friendList.size() - 1; i >= 0; i--) {
				for (FriendListItemVo item : oldFriend) {
					if (item.getId().equals(friendList.get(i).getId())) {
						friendList.remove(i);
						break;
					}
				}
			}
			friendList.addAll(oldFriend);
			SessionVo.getDefault().setOldFriend(friendList);

		} else {
			friendList = new ArrayList<FriendListItemVo>();
			friendList.addAll(oldFriend);
			SessionVo.getDefault().setOldFriend(friendList);
		}
		Gson mGson = new Gson();
		String chatStr = mGson.toJson(friendList);
		// The merged list, not just the server's, is saved as JSON under "Chat_List_Data".
		SPUtil.insertDataToLoacl(getActivity(), "Chat_List_Data", chatStr);
		for (int i = 0; i < oldFriend.size(); i++) {
			FriendListItemVo item = oldFriend.get(i);
			// The first letter comes from the nick's first-letter spelling, upper-cased. Anything
			// outside A–Z, such as a digit, or an empty spelling, files the friend under "#".
			String user = PingYinUtil.converterToFirstSpell(item.getNick());
			if (!StringUtil.isEmpty(user)) {
				String sortString = user.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					item.setFirstSpell(sortString);
				} else {
					item.setFirstSpell("#");
				}
			} else {
				item.setFirstSpell("#");
			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(oldFriend, new FirstSpellComparator());
		LogTrace.i(TAG, "sortFriend", "old = " + gson.toJson(oldFriend));
		ArrayList<FriendSortGoupVo> group = new ArrayList<FriendSortGoupVo>();
		ArrayList<FriendListItemVo> child = new ArrayList<FriendListItemVo>();
		// The loop walks the sorted list and starts a new group whenever the letter changes. A
		// group's child list is attached when the next letter starts or at the last item. Example:
		// A1, A2, B1 attaches [A1, A2] to A on reaching B1, and [B1] to B because B1 is last. An
		// empty list gives no groups.
		for (int i = 0; i < oldFriend.size(); i++) {
			FriendListItemVo item = oldFriend.get(i);
			String firstSpell = item.getFirstSpell();
			if (group.size() == 0) {// 刚开始group一个都没有，把第一个a开头的先保存进去
				child.add(item);
				FriendSortGoupVo fGoupVo = new FriendSortGoupVo();
				fGoupVo.setName(firstSpell);
				group.add(fGoupVo);
				if (i == oldFriend.size() - 1) {
					group.get(group.size() - 1).setItem(child);
				}
			} else {// 不是第一个a开头的名字
				String groupName = group.get(group.size() - 1).getName();
				if (groupName.equals(firstSpell)) {// groupName跟需要保存的是一样的时候，详细信息加到child里面，最后保存到group里面
					child.add(item);
					if (i == oldFriend.size() - 1) {
						group.get(group.size() - 1).setItem(child);
					}
				} else {// groupName跟需要保存的name不一样了，把之前的child保存到group里面，大组名加入group
					group.get(group.size() - 1).setItem(child);
					FriendSortGoupVo fGoupVo = new FriendSortGoupVo();
					fGoupVo.setName(firstSpell);
					group.add(fGoupVo);
					child = new ArrayList<FriendListItemVo>();
					child.add(item);
					if (i == oldFriend.size() - 1) {
						group.get(group.size() - 1).setItem(child);
					}
				}
			}
		}
		LogTrace.i(TAG, "after sortFriend", "group = " + gson.toJson(group));
		// The new list goes to the adapter even while a search query is typed; the filter runs
		// again only on the next text change.
		contentList = group;
		adapter.setContentList(contentList);
		adapter.notifyDataSetChanged();
		// With no groups, the index bar is hidden rather than left showing stale letters.
		if (group.size() != 0) {
			updateAssortView(group);
		} else {
			assortView.setVisibility(View.INVISIBLE);
		}
		isLoad = true;
	}

	// 长按删除好友
	private void deleteFriend(String id) {

		RequestParams params = new RequestParams();
		// The server deletes by the friend's id, sent as fid, with the session token.
		params.put("token", SessionVo.getDefault().getToken());
		params.put("fid", id);

		HttpClientUtil.post(getActivity(), "/friend/del/", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String error, Throwable arg3) {
				// A failed delete is only logged; the list stays as it is.
				LogTrace.i(TAG, "deleteFriend", "onFailure------error = " + error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {

				LogTrace.i(TAG, "deleteFriend", "onSuccess------content = " + content);
				if (getActivity() == null) {
					return;
				}
				Gson gson = new Gson();
				FriendListVo fListVo = null;
				try {
					fListVo = gson.fromJson(content, FriendListVo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (fListVo != null) {
					if (fListVo.getCode().equals("0")) {
						// 删除成功刷新列表
						getFriendList();
						showTipsDialog(fListVo.getMsg());
					} else {
						showTipsDialog(fListVo.getMsg());
					}
				} else {
					showTipsDialog(content);
				}

			}
		});

	}

	/**
	 * Fills the index bar with the group letters in list order. Text size is screen width divided
	 * by 30, so a 1080-pixel width gives 36.
	 */
	private void updateAssortView(ArrayList<FriendSortGoupVo> group) {
		assortView.setVisibility(View.VISIBLE);
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int textSize = (int) (width / 30.f);
		String[] assort = new String[group.size()];
		for (int i = 0; i < group.size(); i++) {
			assort[i] = group.get(i).getName();
		}
		if (assort.length != 0) {
			assortView.setTextSize(textSize);
			assortView.setAssort(assort);
			assortView.invalidate();
		}
	}
}
