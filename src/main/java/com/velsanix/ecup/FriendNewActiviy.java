/*
 * Shows the new-friend list stored in the "new_friend" preferences and opens a private chat when a
 * row is tapped. readPreferences takes the stored JSON, clears it straight away, and turns each
 * entry into a FriendListItemVo. findViews then hands that list to the adapter, so readPreferences
 * has to run first in onCreate. The title bar offers only a back button, which closes the page
 * through AppManager.
 */
package com.velsanix.ecup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsanix.ecup.adapter.FriendNewAdapter;
import com.velsanix.ecup.bean.FriendListDataVo;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.FriendNewVo;
import com.velsanix.ecup.common.AppManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友列表Activity
 */
public class FriendNewActiviy extends BaseActivity {

	private static final String TAG = "FriendNewActiviy";
	private ListView listView;
	private FriendNewAdapter adapter;
	private ArrayList<FriendListItemVo> contentList;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_new_list);

		// Has to come before findViews, because the adapter is given contentList there.
		readPreferences();// 读取本地数据
		initTopViews();
		setTopViews();
		findViews();
	}

	/**
	 * 初始化ListView
	 */
	private void findViews() {
		listView = (ListView) findViewById(R.id.id_listview_friend_new);
		adapter = new FriendNewAdapter(this);
		adapter.setContentList(contentList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The phone number is the chat target id, and an empty or missing nick falls back
				// to a fixed name.
				String name = adapter.getItem(position).getNick();
				if (name == null || name.isEmpty()) {
					name = "好友"; // 或是别的默认值
				}
				String phone = adapter.getItem(position).getPhone();

				RongIM.getInstance().startConversation(
						FriendNewActiviy.this, Conversation.ConversationType.PRIVATE, phone,
						name);
			}
		});
	}

	/**
	 * 设置顶部标题栏
	 */
	private void setTopViews() {
		// Only the back button is shown, since this page has no confirm action.
		hideRightBtn(true);
		hideLeftBtn(false);
		setTopTitle("新朋友");
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(clickListener);
	}

	/**
	 * 获取intent内容
	 */
	private void getIntentData() {
		content = getIntent().getStringExtra("content");
		Gson gson = new Gson();
		FriendListDataVo fDataVo = gson.fromJson(content,
				FriendListDataVo.class);
		contentList = fDataVo.getNewFriend();
	}

	/**
	 * 读取本地数据
	 */
	private void readPreferences() {
		SharedPreferences preference = getSharedPreferences("new_friend",
				MODE_PRIVATE);
		// Returns an empty string when nothing has been stored.
		String friendStr = preference.getString("friends", "");

		// 读到新朋友后让preference的friend内容为空
		SharedPreferences.Editor editor = preference.edit(); // 获取编辑器
		// The value is cleared before it is parsed, so each stored batch is shown only once.
		// Opening the page again shows an empty list until new data is written.
		editor.putString("friends", "");
		editor.commit();

		// Only a non-empty string containing "avatar" is parsed. Anything else leaves an empty
		// list, so the adapter never gets null.
		if (!friendStr.isEmpty() && friendStr.contains("avatar")) {
			contentList = new ArrayList<FriendListItemVo>();
			Gson gson = new Gson();
			List<FriendNewVo.DataVo> datas = gson.fromJson(friendStr,
					new TypeToken<List<FriendNewVo.DataVo>>() {
					}.getType());
			// Each entry's fields are copied one by one into a FriendListItemVo, the item type the
			// adapter displays.
			for (FriendNewVo.DataVo dataVo : datas) {
				FriendListItemVo item = new FriendListItemVo();
				item.setAvatar(dataVo.getAvatar());
				item.setAvatar_name(dataVo.getAvatar_name());
				item.setAvatar_thumb(dataVo.getAvatar_thumb());
				item.setId(dataVo.getId());
				item.setIntro(dataVo.getIntro());
				item.setNick(dataVo.getNick());
				item.setPhone(dataVo.getPhone());
				item.setPin(dataVo.getPin());
				contentList.add(item);
			}
		} else {
			contentList = new ArrayList<FriendListItemVo>(); // 返回空列表
		}
	}

	/**
	 * 顶部标题栏按钮监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_btn:
				AppManager.getAppManager().finishActivity(FriendNewActiviy.this);
				break;
			default:
				break;
			}
		}
	};

}
