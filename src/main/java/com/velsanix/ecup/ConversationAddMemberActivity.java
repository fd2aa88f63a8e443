/*
 * Collects members and a name for a new discussion. contentList holds "me" at index 0, the chosen
 * friends in the middle and an add button last, so indices 1 to size-2 are the members. Tapping
 * the add button opens FriendListActivity in multi-choice mode. Its JSON result replaces the
 * middle entries. createGroup passes the members' phones and the typed name to
 * RongIM.createDiscussionChat and saves the name in SessionVo, where ConversationActivity reads it
 * for its title.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsanix.ecup.adapter.AddConversationMemberAdapter;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.SessionVo;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.NoScrollGridView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

/**
 * 创建群聊界面
 */
public class ConversationAddMemberActivity extends BaseActivity {
	/**
	 * Request code for FriendListActivity; onActivityResult matches on it.
	 */
	private static final int ADD_MEMBER = 10;

	/** 显示联系人截图的布局 */
	private NoScrollGridView gridView;

	/** 群聊名称 */
	private EditText etName;

	private AddConversationMemberAdapter adapter;

	/**
	 * Layout: [me, member..., add button]. getMemberData(), getMemberData(Intent) and both member
	 * loops depend on this order.
	 */
	ArrayList<FriendListItemVo> contentList = new ArrayList<FriendListItemVo>();

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.top_left_btn:
					AppManager.getAppManager().finishActivity(ConversationAddMemberActivity.this);
					break;

				case R.id.top_right_btn:
					createGroup();
					break;
			}
		}
	};

	/**
	 * Also strips ",name" from the group name. For example, "Team,Ann,Bob" becomes "Team,Bob" when
	 * Ann is deleted.
	 */
	private AddConversationMemberAdapter.OnDeleteIconListener delete = new AddConversationMemberAdapter.OnDeleteIconListener() {
		@Override
		public void onDeleteIconClick(View view, int position) {
			String name = adapter.getContentList().get(position).getNick();
			String group_name = etName.getEditableText().toString().replace("," + name, "");
			etName.setText(group_name);
			adapter.getContentList().remove(position);
			adapter.notifyDataSetChanged();
		}
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the last cell, the add button, reacts. With [me, Ann, add] that is position 2.
			if (position == adapter.getContentList().size() - 1) {
				ArrayList<String> mTargetIds = new ArrayList<String>();
				// Skips index 0 (me) and the last entry (add button). With size 4 it sends the
				// phones at indices 1 and 2 as the current members.
				for (int i = 1; i < contentList.size() - 1; i++) {
					mTargetIds.add(contentList.get(i).getPhone());
				}
				Intent intent = new Intent(ConversationAddMemberActivity.this, FriendListActivity.class);
				intent.putStringArrayListExtra("mTargetIds", mTargetIds);
				intent.putExtra("isMultiChoice", true);
				startActivityForResult(intent, ADD_MEMBER);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_add_member);

		getIntentData();
		initTopViews();
		setTopViews();

		findViews();
		// 添加自己和加号按钮
		getMemberData();
		// 刷新列表
		refreshList();
	}

	private void findViews() {
		etName = (EditText) findViewById(R.id.id_et_group_name);
		gridView = (NoScrollGridView) findViewById(R.id.id_noscroll_gridview_list);
		//设置适配器
		adapter = new AddConversationMemberAdapter(this);
		adapter.setDeleteIconListener(delete);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemListener);
	}

	private void setTopViews() {
		hideRightBtn(false);
		setTopTitle(R.string.str_title_group_chat);
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		setTopRightBtnText(R.string.btn_create);
		showView(top_right_btn_text);
		showView(top_right_btn);
		hideLeftBtn(false);
		top_right_btn.setOnClickListener(clickListener);
		top_left_btn.setOnClickListener(clickListener);
	}

	private void getIntentData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADD_MEMBER: {
					getMemberData(data);
					break;
				}

			}
		}
	}

	/**
	 * Called only with RESULT_OK data. A missing "selectItem" extra leaves the list unchanged.
	 */
	private void getMemberData(Intent data) {
		String selectArray = data.getStringExtra("selectItem");
		//追加用户
		if (selectArray != null) {
			Gson gson = new Gson();
			// "selectItem" holds a JSON array of FriendListItemVo.
			ArrayList<FriendListItemVo> selectList = gson.fromJson(selectArray, new TypeToken<ArrayList<FriendListItemVo>>() {}.getType());
			selectList.size();
			// With more than the two placeholders, the list is rebuilt as [me, add] so the new
			// selection replaces the old members. For example, [me, Ann, add] becomes [me, add]
			// before the insert.
			if (contentList.size() != 2) {// 已有成员时重置为初始列表
				contentList.clear();
				getMemberData();
			}
			// 将添加的item添加到他应在的位置
			contentList.addAll(contentList.size() - 1, selectList);
			// Inserted before the add button, so the add button stays last.
			adapter.setContentList(contentList);
			adapter.notifyDataSetChanged();
		}
	}

	protected void createGroup() {
		// A blank name only shows a toast; nothing is created.
		if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
			// 创建讨论组
			ArrayList<String> userIds = new ArrayList<String>();
			// Same index range as the picker loop: everything between "me" and the add button.
			for (int i = 1; i < contentList.size() - 1; i++) {
				userIds.add(contentList.get(i).getPhone());
			}
			// With no members picked, nothing happens and the screen stays open.
			if (userIds.size() != 0) {
				RongIM.getInstance().createDiscussionChat(this, userIds, etName.getText().toString());
				// ConversationActivity shows this name as its title while the new discussion has
				// only targetIds.
				SessionVo.getDefault().setDiscussionName(etName.getText().toString());
				finish();
			}
		} else {
			TipsUtil.toast(this, "群聊名称不能为空!");
		}
	}

	/**
	 * Appends the two placeholders. It must run on an empty list to keep the layout, which holds
	 * in onCreate and right after the clear in getMemberData(Intent).
	 */
	private void getMemberData() {
		FriendListItemVo myself = new FriendListItemVo();
		myself.setNick("我");
		myself.setAvatar(SessionVo.getDefault().getAvatar());
		FriendListItemVo addBtn = new FriendListItemVo();
		addBtn.setNick("");
		addBtn.setAvatar("drawable://" + R.drawable.addfriend);
		contentList.add(myself);
		contentList.add(addBtn);
	}

	private void refreshList() {
		adapter.setContentList(contentList);
		adapter.notifyDataSetChanged();
	}
}
