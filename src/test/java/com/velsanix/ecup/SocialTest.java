/*
 * Robolectric tests of the social features: the friend tab with its letter sections and search,
 * friend requests, private chats, discussions, DouBao bean packets and quiet hours. Each test
 * resets the IM's static MessageStore and starts the socket service. It then sets up people and
 * friendships on the stub server and logs one user in on this phone. Messages from others come in
 * through RongIMClient.receive in arrive. Other people's actions are plain form posts through
 * call. started() and next() build the screens the app asks for, and answer() hands back results.
 * List content is read by building each adapter row and taking its texts. Shared prefs ("token",
 * "Chat_List_Data") and MessageStore hold state across the screens within a test.
 */
package com.velsanix.ecup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static io.rong.imlib.model.Conversation.ConversationType.DISCUSSION;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsanix.ecup.rongrun.DoubaoMessage;
import com.velsanix.ecup.stubserver.StubServer;
import com.velsanix.ecup.util.SPUtil;

import io.rong.imlib.MessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** Friends and chat: the friend tab, new friends, private chats, discussions, DouBao packets, quiet hours. */
public class SocialTest extends AppTest {

	/** The IM starts empty; the socket service binds as on a phone. */
	@Before
	public void emptyImAndSocketService() {
		// MessageStore is static, so without this reset messages and discussions from earlier
		// tests would break checks such as msgs(...).isEmpty() and the unread counts.
		MessageStore.reset();
		services();
	}

	@Test
	public void friendTabSortsFriendsByPinyinAndLetterBarJumpsToSection() throws Exception {
		String me = person("13840000101", "杯主");
		// Ten friends in three sections: A with 4 (阿宝 安娜 艾米 奥利), L with 3 (李四 刘洋 林峰) and Z with 3
		// (张三 赵六 周七). The rows are A at 0, its names at 1–4, L at 5, names at 6–8, Z at 9 and
		// names at 10–12, which is 13 in all.
		for (String[] f : new String[][] {{"13840000102", "张三"}, {"13840000103", "李四"}, {"13840000104", "阿宝"},
				{"13840000105", "安娜"}, {"13840000106", "刘洋"}, {"13840000107", "赵六"}, {"13840000108", "艾米"},
				{"13840000109", "林峰"}, {"13840000110", "周七"}, {"13840000111", "奥利"}}) {
			server.makeFriends(me, person(f[0], f[1]));
		}
		// A 240×120 avatar for 李四, so the wider-than-tall check below proves that the real image
		// was loaded.
		server.setAvatar(server.uid("13840000103"), android.graphics.Color.RED, 240, 120);
		XCupMainActivity main = loggedIn("13840000101", "杯主");
		ListView list = friendTab(main, 10);
		List<String> rows = rows(list);
		assertEquals(Arrays.asList("A", "L", "Z"), Arrays.asList(rows.get(0), rows.get(5), rows.get(9)));
		assertTrue(rows.subList(1, 5).containsAll(Arrays.asList("阿宝", "安娜", "艾米", "奥利")));
		assertTrue(rows.subList(6, 9).containsAll(Arrays.asList("李四", "刘洋", "林峰")));
		assertEquals("A", pinned(list));
		View bar = main.findViewById(R.id.id_assort);
		// 1.5/3 of the bar's height is in the middle third, the second of the three letters, L, so
		// the list jumps to position 5.
		touch(bar, bar.getHeight() * 1.5f / 3);
		idle(200);
		assertEquals(5, list.getFirstVisiblePosition());
		assertEquals("L", pinned(list));
		// the search box keeps the matching friends; the pinned letter follows; the bar's letters still answer a touch
		EditText search = (EditText) main.findViewById(R.id.sosoByNickName_EditText);
		search.setText("李");
		assertEquals(Arrays.asList("L", "李四"), rows(list));
		assertEquals("L", pinned(list));
		ImageView head = (ImageView) list.getChildAt(1).findViewById(R.id.id_friend_img_head);
		assertTrue(waitFor(() -> head.getDrawable().getIntrinsicWidth() > head.getDrawable().getIntrinsicHeight()));
		search.setText("赵");
		assertEquals("Z", pinned(list));
		// A touch on the third letter while the search shows only Z must still be handled.
		touch(bar, bar.getHeight() * 2.5f / 3);
		// A search of only whitespace brings back all 13 rows.
		search.setText(" ");
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void friendSearchBeforeTheListCameInThenLetterBarOnFoundFriendsAndReloadsKeepEachFriendOnce() throws Exception {
		String me = person("13840002511", "杯主");
		// 12 friends: 阿宝 and eleven whose names start with 李, so a search for 李 gives one L header
		// and 11 rows, 12 in all.
		friend(me, "13840002512", "阿宝");
		String[] li = {"李一", "李二", "李三", "李四", "李五", "李六", "李七", "李八", "李九", "李十", "李白"};
		for (int i = 0; i < li.length; i++) {
			friend(me, "138400025" + (20 + i), li[i]);
		}
		XCupMainActivity main = loggedIn("13840002511", "杯主");
		EditText search = (EditText) main.findViewById(R.id.sosoByNickName_EditText);
		// typed before the list has come in: nobody is found yet
		click(main, R.id.id_indicator_friendship);
		// Typed before the friend list has arrived; the test then checks that the search still
		// works once it comes in.
		search.setText("李");
		ListView list = friendTab(main, 12);
		// the found friends are one section; its letter on the bar shows it from its start
		search.setText("");
		search.setText("李");
		assertEquals(12, list.getAdapter().getCount());
		View bar = main.findViewById(R.id.id_assort);
		// With only one section shown, a touch in the lower half of the bar must still scroll to
		// the start of the list (position 0).
		touch(bar, bar.getHeight() * 1.5f / 2);
		idle(200);
		assertEquals(0, list.getFirstVisiblePosition());
		// reloaded, the friends kept on the phone for the chats are each there once
		for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof com.velsanix.ecup.fragment.TabFriendListFragment) {
				// Clicking reload on the friend tab fetches the list again and rewrites the copy
				// kept in prefs.
				tab.getView().findViewById(R.id.top_right_btn).performClick();
			}
		}
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		Set<String> ids = new HashSet<>();
		com.google.gson.JsonArray kept = new Gson().fromJson(SPUtil.getDataFromLoacl(main, "Chat_List_Data"), com.google.gson.JsonArray.class);
		kept.forEach(f -> ids.add(f.getAsJsonObject().get("id").getAsString()));
		// Both 12 distinct ids and 12 entries mean that the reload stored each friend exactly
		// once.
		assertEquals(12, ids.size());
		assertEquals(12, kept.size());
	}

	@Test
	public void messageTabOfTheFiveTabScreenOutlivesTheScreenBeingMadeAgain() throws Exception {
		String me = person("13840002501", "杯主");
		friend(me, "13840002502", "小酒");
		XCupMainActivity phone = loggedIn("13840002501", "杯主");
		org.robolectric.android.controller.ActivityController<MainActivity> screen =
				Robolectric.buildActivity(MainActivity.class, new Intent(phone, MainActivity.class)).setup();
		arrive("13840002502", TextMessage.obtain("在吗"));
		click(screen.get(), R.id.id_indicator_message);
		idle(300);
		// turned, the screen is made again from what it saved
		screen.recreate();
		idle(300);
		assertTrue(texts(screen.get()).contains("小酒  (1)"));
	}

	@Test
	public void friendRequestsArriveByPushOrCommandAndOneIsAccepted() throws Exception {
		String me = person("13840000201", "杯主"), other = person("13840000202", "小酒");
		person("13840000203", "老白");
		XCupMainActivity main = loggedIn("13840000201", "杯主");
		idle(1500);
		// 小酒 asks; the server pushes the request down the socket
		assertEquals("0", call("/friend/apply/", "token", server.login("13840000202"), "fid", me).get("code").getAsString());
		assertTrue(waitFor(() -> main.findViewById(R.id.red_new_iv).getVisibility() == View.VISIBLE));
		// 老白 asks; the request comes as the IM's command message
		call("/friend/apply/", "token", server.login("13840000203"), "fid", me);
		// Takes the second pending request (老白's) from the server and adds a method field, so it
		// can be sent as the IM command's data.
		JsonObject request = call("/friend/list/", "token", SPUtil.getDataFromLoacl(main, "token"))
				.getAsJsonObject("data").getAsJsonArray("new").get(1).getAsJsonObject();
		request.addProperty("method", "/friend/new/");
		arrive("13840000203", CommandMessage.obtain("friend", request.toString()));
		// The command must not show up as a chat: the home unread badge stays hidden and no
		// private message is stored.
		assertFalse(main.findViewById(R.id.id_layout_home_count).isShown());
		assertTrue(msgs(PRIVATE, "13840000203").isEmpty());
		friendTab(main, 0);
		assertEquals("2", ((TextView) main.findViewById(R.id.id_tv_new_friend_count)).getText().toString());
		click(main, R.id.id_ly_new_friend);
		FriendNewActiviy screen = next();
		ListView list = (ListView) screen.findViewById(R.id.id_listview_friend_new);
		assertEquals(Arrays.asList("小酒", "老白"), rows(list));
		// Row 0 is 小酒's request; its accept button is tapped on a freshly built row view.
		list.getAdapter().getView(0, null, list).findViewById(R.id.id_friend_tv_apply).performClick();
		assertTrue(waitFor(() -> server.areFriends(me, other)));
		broadcastsStayedInTheApp();
	}

	@Test
	public void friendAskedFromTheirPageWhileOfflineAcceptsAtNextLogin() throws Exception {
		String me = person("13840001401", "杯主"), other = person("13840001402", "小酒");
		friend(me, "13840001403", "老白");
		XCupMainActivity main = loggedIn("13840001401", "杯主");
		addFriend(main, server.uid("13840001403"));
		// 老白 is already a friend, so the add is answered with a toast and no request is sent.
		assertTrue(waitFor(() -> "你们已经是好友了".equals(ShadowToast.getTextOfLatestToast())));
		addFriend(main, other);
		// For a user who is not a friend, adding shows a tip dialog after the request is sent.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_friendly_tip) != null));
		// 小酒 was offline; the request waits for them on the phone they log in on
		XCupMainActivity theirs = loggedIn("13840001402", "小酒");
		friendTab(theirs, 0);
		TextView count = theirs.findViewById(R.id.id_tv_new_friend_count);
		// The request waits on the server and is counted on 小酒's friend tab when they log in.
		assertTrue(waitFor(() -> count.isShown() && "1".contentEquals(count.getText())));
		click(theirs, R.id.id_ly_new_friend);
		FriendNewActiviy screen = next();
		ListView list = (ListView) screen.findViewById(R.id.id_listview_friend_new);
		assertEquals(Arrays.asList("杯主"), rows(list));
		list.getAdapter().getView(0, null, list).findViewById(R.id.id_friend_tv_apply).performClick();
		assertTrue(waitFor(() -> server.areFriends(me, other)));
	}

	@Test
	public void myFriendsListsEachFriendOnceWithTheirClinks() throws Exception {
		String me = person("13840001501", "杯主");
		friend(me, "13840001502", "小酒");
		friend(me, "13840001503", "老白");
		friend(me, "13840001504", "阿宝");
		server.addClink(me, server.uid("13840001502"));
		// Two clinks with 小酒, so their row shows a count of 2 and 阿宝's shows 0.
		server.addClink(me, server.uid("13840001502"));
		XCupMainActivity main = loggedIn("13840001501", "杯主");
		// 老白 deleted on the friend tab (rows A, 阿宝, L, 老白, X, 小酒) is no longer listed
		ListView tab = friendTab(main, 3);
		// Position 3 is 老白 in the rows A, 阿宝, L, 老白, X, 小酒.
		tab.getOnItemLongClickListener().onItemLongClick(tab, null, 3, 0);
		confirm();
		assertTrue(waitFor(() -> !server.areFriends(me, server.uid("13840001503"))));
		click(main, R.id.id_indicator_mine);
		click(main, R.id.layout_friend_list_container);
		FriendsGroupActivity screen = next();
		ListView list = (ListView) screen.findViewById(R.id.my_friends_listview);
		// Waits for exactly two rows, with 小酒's clink count in them.
		assertTrue(waitFor(() -> rows(list).size() == 2 && texts(list).contains("和我碰杯2次")));
		assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("小酒", "阿宝", "和我碰杯0次")));
		assertFalse(texts(list).contains("老白"));
	}

	@Test
	public void longPressDeletesFriend() throws Exception {
		String me = person("13840000301", "杯主"), other = person("13840000302", "小酒");
		server.makeFriends(me, other);
		XCupMainActivity main = loggedIn("13840000301", "杯主");
		ListView list = friendTab(main, 1);
		// Position 1 is the only friend; position 0 is their letter header.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals("确定删除好友吗？", dialogText());
		confirm();
		assertTrue(waitFor(() -> !server.areFriends(me, other)));
		// With the last friend gone the header goes too, leaving no rows.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
	}

	@Test
	public void privateChatSendsTextThatTheFriendReceives() throws Exception {
		String me = person("13840000401", "杯主");
		friend(me, "13840000402", "小酒");
		XCupMainActivity main = loggedIn("13840000401", "杯主");
		ListView list = friendTab(main, 1);
		list.performItemClick(null, 1, 0);
		ConversationActivity chat = started();
		assertTrue(texts(chat).contains("小酒"));
		ViewGroup fragment = (ViewGroup) chat.findViewById(R.id.conversation);
		// The first shown EditText in the conversation fragment is the message input.
		EditText input = find(fragment, EditText.class, v -> true);
		input.setText("今晚喝一杯?");
		button(fragment, "发送").performClick();
		idle(200);
		assertTrue(texts(chat).contains("今晚喝一杯?"));
		// the friend, logged in on this phone in turn, finds it in the message tab
		XCupMainActivity theirs = loggedIn("13840000402", "小酒");
		click(theirs, R.id.id_indicator_message);
		idle(500);
		List<String> seen = texts(theirs);
		// The message tab shows the sender's name with two spaces and the unread count in
		// brackets.
		assertTrue(seen.toString(), seen.contains("杯主  (1)"));
		assertTrue(seen.contains("今晚喝一杯?"));
	}

	@Test
	public void privateChatOpensUnderATurkishLocale() throws Exception {
		String me = person("13840001601", "杯主");
		friend(me, "13840001602", "小酒");
		XCupMainActivity main = loggedIn("13840001601", "杯主");
		ListView list = friendTab(main, 1);
		Locale before = Locale.getDefault();
		// Turkish is a locale where case conversion of the letter i differs from English. The chat
		// must still open and show the friend's name. The old default is restored in finally so
		// later tests are not affected.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			list.performItemClick(null, 1, 0);
			ConversationActivity chat = started();
			assertTrue(texts(chat).contains("小酒"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void imCommandWithEmptyOrBrokenDataIsPassedOver() throws Exception {
		person("13840001701", "杯主");
		person("13840001702", "小酒");
		XCupMainActivity main = loggedIn("13840001701", "杯主");
		// One command has empty data and one has cut-off JSON. Neither may crash the main screen
		// or be stored as a chat message.
		arrive("13840001702", CommandMessage.obtain("friend", ""));
		arrive("13840001702", CommandMessage.obtain("friend", "{\"method\":"));
		assertFalse(main.isFinishing());
		assertTrue(msgs(PRIVATE, "13840001702").isEmpty());
	}

	@Test
	public void messageTabListsConversationAndOpensIt() throws Exception {
		String me = person("13840000501", "杯主");
		friend(me, "13840000502", "小酒");
		XCupMainActivity main = loggedIn("13840000501", "杯主");
		arrive("13840000502", TextMessage.obtain("在吗"));
		idle(400);
		// The home tab's unread badge counts the one message that has arrived.
		assertEquals("1", ((TextView) main.findViewById(R.id.id_home_textCount)).getText().toString());
		click(main, R.id.id_indicator_message);
		idle(300);
		List<String> seen = texts(main);
		assertTrue(seen.toString(), seen.contains("小酒  (1)"));
		assertTrue(seen.contains("在吗"));
		ConversationActivity chat = openFirstConversation(main);
		assertTrue(texts(chat).contains("在吗"));
		// Opening the conversation marks it read in the IM.
		assertEquals(0, MessageStore.getUnreadCount(PRIVATE, "13840000502"));
	}

	@Test
	public void discussionIsCreatedWithPickedFriends() throws Exception {
		String me = person("13840000601", "杯主");
		friend(me, "13840000602", "小酒");
		friend(me, "13840000603", "老白");
		XCupMainActivity main = loggedIn("13840000601", "杯主");
		click(main, R.id.id_indicator_message);
		click(main, R.id.top_right_btn);
		ConversationAddMemberActivity add = next();
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.id_noscroll_gridview_list);
		// Grid position 1 is the tile that opens the friend picker.
		grid.performItemClick(null, 1, 0);
		FriendListActivity picker = next();
		ListView list = (ListView) picker.findViewById(R.id.id_pinnedListView);
		// 4 rows: L, 老白, X, 小酒. Positions 1 and 3 pick both friends.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 3, 0);
		click(picker, R.id.top_right_btn);
		answer(add, picker);
		// After the picked friends return, the grid shows 4 items.
		assertEquals(4, grid.getAdapter().getCount());
		click(add, R.id.top_right_btn);
		// A discussion without a name is refused with a toast before anything is created.
		assertEquals("群聊名称不能为空!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.id_et_group_name, "周末局");
		click(add, R.id.top_right_btn);
		ConversationActivity chat = started();
		idle(300);
		assertTrue(texts(chat).contains("周末局"));
		// The chat screen's data URI carries the new discussion's id as the targetId query
		// parameter.
		Discussion d = MessageStore.getDiscussion(chat.getIntent().getData().getQueryParameter("targetId"));
		assertTrue(d.getMemberIdList().containsAll(Arrays.asList("13840000601", "13840000602", "13840000603")));
	}

	@Test
	public void pickerKeepsSelectionsAcrossSearchesAndReturnsThemAll() throws Exception {
		String me = person("13840001801", "杯主");
		friend(me, "13840001802", "阿宝");
		friend(me, "13840001803", "李四");
		friend(me, "13840001804", "张三");
		loggedIn("13840001801", "杯主");
		// 13840001802 (阿宝) is passed in as already chosen, and multiple choice is on.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendListActivity.class)
				.putStringArrayListExtra("mTargetIds", new ArrayList<>(Arrays.asList("13840001802"))).putExtra("isMultiChoice", true);
		// typed before the list has come
		server.breakPath("/friend/list/", 0, null);
		try {
			FriendListActivity early = open(FriendListActivity.class, intent);
			idle(300);
			type(early, R.id.sosoByNickName_EditText, "李");
		} finally {
			server.heal("/friend/list/");
		}
		FriendListActivity picker = open(FriendListActivity.class, intent);
		ListView list = (ListView) picker.findViewById(R.id.id_pinnedListView);
		// 6 rows: A, 阿宝, L, 李四, Z, 张三.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 6));
		// 阿宝 comes chosen; 李四 is chosen from a search; another search hides both at confirm
		type(picker, R.id.sosoByNickName_EditText, "李");
		assertEquals(Arrays.asList("L", "李四"), rows(list));
		list.performItemClick(null, 1, 0);
		// This search hides both chosen friends. The result must still hold them, so choices are
		// kept apart from what the list currently shows.
		type(picker, R.id.sosoByNickName_EditText, "张");
		click(picker, R.id.top_right_btn);
		List<String> chosen = new ArrayList<>();
		// "selectItem" is a JSON array of the chosen friends; their phone fields are compared as a
		// set, so order does not matter.
		for (JsonElement e : new Gson().fromJson(shadowOf(picker).getResultIntent().getStringExtra("selectItem"), JsonArray.class)) {
			chosen.add(e.getAsJsonObject().get("phone").getAsString());
		}
		assertEquals(new HashSet<>(Arrays.asList("13840001802", "13840001803")), new HashSet<>(chosen));
	}

	@Test
	public void creatorRemovesTwoMembersOneRightAfterTheOther() throws Exception {
		String me = person("13840001901", "杯主");
		friend(me, "13840001902", "小酒");
		friend(me, "13840001903", "老白");
		friend(me, "13840001904", "阿宝");
		XCupMainActivity main = loggedIn("13840001901", "杯主");
		ConversationActivity chat = discussion(main, "三人", "13840001902", "13840001903", "13840001904");
		idle(300);
		String id = chat.getIntent().getData().getQueryParameter("targetId");
		click(chat, R.id.top_right_btn);
		ConversationEditMemberActivity edit = next();
		AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.id_noscroll_gridview_list);
		// 5 items: the creator, the three members and one more tile.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 5));
		// the second tap comes before the first removal is answered
		View first = grid.getAdapter().getView(1, null, grid), second = grid.getAdapter().getView(2, null, grid);
		List<String> gone = Arrays.asList(texts(first).get(0), texts(second).get(0));
		first.findViewById(R.id.id_img_delete).performClick();
		second.findViewById(R.id.id_img_delete).performClick();
		idle(300);
		List<String> left = new ArrayList<>();
		// Skips the first and last grid items and collects the member names in between.
		for (int i = 1; i < grid.getAdapter().getCount() - 1; i++) {
			left.addAll(texts(grid.getAdapter().getView(i, null, grid)));
		}
		assertEquals(Arrays.asList("小酒", "老白"), gone);
		// The IM's member list keeps its order: the creator and then 阿宝.
		assertEquals(Arrays.asList("13840001901", "13840001904"), MessageStore.getDiscussion(id).getMemberIdList());
		assertEquals(Arrays.asList("阿宝"), left);
	}

	@Test
	public void discussionIsRenamedEditedAndLeft() throws Exception {
		String me = person("13840000701", "杯主");
		friend(me, "13840000702", "小酒");
		friend(me, "13840000703", "老白");
		friend(me, "13840000704", "阿宝");
		XCupMainActivity main = loggedIn("13840000701", "杯主");
		ConversationActivity chat = discussion(main, "旧名", "13840000702", "13840000703");
		idle(300);
		String id = chat.getIntent().getData().getQueryParameter("targetId");
		click(chat, R.id.top_right_btn);
		ConversationEditMemberActivity edit = next();
		AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.id_noscroll_gridview_list);
		// 4 items: the creator, 小酒, 老白 and one more tile.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 4));
		click(edit, R.id.id_et_group_name);
		ConversationEditDiscussionNameActivity rename = next();
		type(rename, R.id.id_et_group_name, "新名");
		click(rename, R.id.top_right_btn);
		idle(200);
		assertEquals("讨论组名称修改成功", ShadowToast.getTextOfLatestToast());
		// The rename screen's result brings the new name back into the edit screen's name field.
		answer(edit, rename);
		assertEquals("新名", ((TextView) edit.findViewById(R.id.id_et_group_name)).getText().toString());
		// remove 老白, add 阿宝
		View old = grid.getAdapter().getView(2, null, grid);
		assertTrue(texts(old).contains("老白"));
		old.findViewById(R.id.id_img_delete).performClick();
		idle(200);
		// After 老白 is removed the grid is creator, 小酒 and then the add tile, so position 2 is now
		// the add tile.
		grid.performItemClick(null, 2, 0);
		FriendListActivity picker = next();
		ListView list = (ListView) picker.findViewById(R.id.id_pinnedListView);
		// 6 rows: A, 阿宝, L, 老白, X, 小酒. Position 1 is 阿宝.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 6));
		list.performItemClick(null, 1, 0);
		click(picker, R.id.top_right_btn);
		answer(edit, picker);
		click(edit, R.id.top_right_btn);
		idle(200);
		answer(chat, edit);
		Discussion d = MessageStore.getDiscussion(id);
		assertEquals("新名", d.getName());
		// The member changes reach the IM only after the edit screen is confirmed with its
		// top-right button.
		assertEquals(Arrays.asList("13840000701", "13840000702", "13840000704"), d.getMemberIdList());
		assertTrue(texts(chat).contains("新名"));
		// 删除并退出: the chat closes; opened again, it tells the user is no longer in it
		click(chat, R.id.top_right_btn);
		edit = next();
		// Delete-and-leave removes the current user from the discussion and closes the chat
		// through the result.
		click(edit, R.id.id_tv_delete);
		idle(300);
		answer(chat, edit);
		assertTrue(chat.isFinishing());
		assertFalse(d.getMemberIdList().contains("13840000701"));
		ConversationActivity again = open(ConversationActivity.class, chat.getIntent());
		idle(300);
		// A chat opened again for that discussion shows a line saying that the user is no longer
		// in it.
		assertTrue(texts(again).contains("不在讨论组中"));
	}

	@Test
	public void douBaoIsSentInChatAndItsDetailWaits() throws Exception {
		String me = person("13840000801", "杯主");
		friend(me, "13840000802", "小酒");
		server.setBeans(me, 100);
		XCupMainActivity main = loggedIn("13840000801", "杯主");
		ListView list = friendTab(main, 1);
		list.performItemClick(null, 1, 0);
		ConversationActivity chat = started();
		ViewGroup fragment = (ViewGroup) chat.findViewById(R.id.conversation);
		sendDouBao(chat, null, "10", "干杯");
		assertTrue(waitFor(() -> msgs(PRIVATE, "13840000802").size() == 1));
		idle(200);
		// The sender's 100 beans drop by the 10 that were sent.
		assertEquals(90, server.beans(me));
		assertTrue(texts(chat).contains("干杯"));
		view(fragment, "干杯").performClick();
		ConversationOpenDouBaoActivity detail = started();
		// The sender's own packet opens the detail screen, which says the 10 beans wait for the
		// other person.
		assertTrue(waitFor(() -> texts(detail).contains("豆包数额10，等待对方领取")));
	}

	@Test
	public void friendGrabsDouBaoAndSeesAmount() throws Exception {
		String sender = person("13840000901", "杯主"), me = person("13840000902", "小酒");
		server.makeFriends(sender, me);
		server.setBeans(sender, 50);
		XCupMainActivity main = loggedIn("13840000902", "小酒");
		int before = server.beans(me);
		ConversationActivity chat = chatWith(main, "13840000901", packet("13840000901", "8", "恭喜"));
		view((ViewGroup) chat.findViewById(R.id.conversation), "恭喜").performClick();
		ConversationGetDouBaoActivity grab = started();
		// The grab screen names the sender.
		assertTrue(texts(grab).contains("杯主的红包"));
		click(grab, R.id.id_tv_open);
		// The long wait lets the open step finish and start the detail screen.
		idle(2300);
		ConversationOpenDouBaoActivity detail = started();
		assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.id_tv_doudou_count)).length() > 0));
		// The whole single packet of 8 beans goes to the person who opened it.
		assertEquals(before + 8, server.beans(me));
		assertEquals("8", ((TextView) detail.findViewById(R.id.id_tv_doudou_count)).getText().toString());
	}

	@Test
	public void quietHoursAreSetAndRemoved() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Starts with quiet hours off, so the off item is checked when the screen opens.
		SPUtil.insertBooleanDataToLoacl(app, "IS_SETTING", false);
		NewMessageRemindActivity screen = open(NewMessageRemindActivity.class, new Intent(app, NewMessageRemindActivity.class));
		CheckedTextView on = screen.findViewById(R.id.id_cktv_new_msg_remind_open), off = screen.findViewById(R.id.id_cktv_new_msg_remind_close);
		assertTrue(!on.isChecked() && off.isChecked());
		on.performClick();
		idle(200);
		assertEquals("00:00:00", RongIMClient.getQuietStartTime());
		// Quiet hours begin at midnight and last 1439 minutes, one minute short of a full day
		// (1440).
		assertEquals(1439, RongIMClient.getQuietSpanMinutes());
		assertTrue(on.isChecked() && !off.isChecked());
		assertTrue(SPUtil.getBooleanDataFromLoacl(screen, "IS_SETTING"));
		off.performClick();
		idle(200);
		// Turning quiet hours off clears the start time, and the stored flag goes back to false.
		assertEquals(null, RongIMClient.getQuietStartTime());
		assertTrue(!on.isChecked() && off.isChecked());
		assertFalse(SPUtil.getBooleanDataFromLoacl(screen, "IS_SETTING"));
	}

	@Test
	public void douBaoNeedsAnAmountAndEnoughBeans() throws Exception {
		String me = person("13840001001", "杯主");
		server.setBeans(me, 5);
		loggedIn("13840001001", "杯主");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationDouBaoActivity.class)
				.putExtra("conversationType", PRIVATE.getName());
		ConversationDouBaoActivity send = open(ConversationDouBaoActivity.class, intent);
		EditText beans = (EditText) send.findViewById(R.id.id_et_doudou_count);
		// A count of 0 keeps the submit button disabled.
		beans.setText("0");
		ImageButton submit = send.findViewById(R.id.id_ibtn_submit);
		assertFalse(submit.isEnabled());
		android.graphics.drawable.Drawable off = submit.getDrawable().getCurrent();
		beans.setText("50");
		// Once the count is valid, the button's drawable changes state.
		assertNotSame(off, submit.getDrawable().getCurrent());
		click(send, R.id.id_ibtn_submit);
		confirm();
		// 50 beans are asked for but only 5 are held; the server refuses, the screen stays open
		// and nothing is spent.
		assertTrue(waitFor(() -> "玩玩豆余额不足".equals(dialogText())));
		assertFalse(send.isFinishing());
		assertEquals(5, server.beans(me));
		// the request fails on the way: the screen says so
		server.breakPath("/red/send/", 0, null);
		try {
			click(send, R.id.id_ibtn_submit);
			confirm();
			assertTrue(waitFor(() -> "网络连接异常,请稍后再试!".equals(dialogText())));
		} finally {
			server.heal("/red/send/");
		}
		assertFalse(send.isFinishing());
	}

	@Test
	public void douBaoInDiscussionIsSplitIntoEqualPacketsAndSenderSeesDetail() throws Exception {
		String me = person("13840001301", "杯主");
		friend(me, "13840001302", "小酒");
		friend(me, "13840001303", "老白");
		server.setBeans(me, 100);
		XCupMainActivity main = loggedIn("13840001301", "杯主");
		ConversationActivity chat = discussion(main, "酒局", "13840001302", "13840001303");
		String id = chat.getIntent().getData().getQueryParameter("targetId");
		ViewGroup fragment = (ViewGroup) chat.findViewById(R.id.conversation);
		// 2 packets sharing 10 beans, so each packet is 5.
		sendDouBao(chat, "2", "10", "一人一半");
		assertTrue(waitFor(() -> msgs(DISCUSSION, id).size() == 1));
		idle(200);
		view(fragment, "一人一半").performClick();
		idle(500);
		ConversationOpenDouBaoActivity detail = started();
		idle(500);
		// The sender's tap opens the detail screen with the packet count and the total.
		assertTrue(texts(detail).toString(), texts(detail).contains("2个豆包共10个玩玩豆"));
		String serial = ((DoubaoMessage) msgs(DISCUSSION, id).get(0).getContent()).getHongbaoId();
		// Another member takes a packet by serial through the server and gets one equal share.
		JsonObject rushed = call("/red/rush/", "token", server.login("13840001302"), "serial", serial);
		assertEquals("5", rushed.getAsJsonObject("data").get("bean").getAsString());
	}

	@Test
	public void packetTakenBySomeoneElseOpensDetailListingWhoTookIt() throws Exception {
		String sender = person("13840001101", "杯主"), me = person("13840001103", "老白");
		friend(sender, "13840001102", "小酒");
		server.makeFriends(sender, me);
		server.setBeans(sender, 50);
		DoubaoMessage red = packet("13840001101", "6", "先到先得");
		// 小酒 takes the single packet before 老白 logs in.
		call("/red/rush/", "token", server.login("13840001102"), "serial", red.getHongbaoId());
		XCupMainActivity main = loggedIn("13840001103", "老白");
		int before = server.beans(me);
		ConversationActivity chat = chatWith(main, "13840001101", red);
		view((ViewGroup) chat.findViewById(R.id.conversation), "先到先得").performClick();
		Activity shown = started();
		// The packet is already gone, so the tap opens the detail screen instead of the grab
		// screen.
		assertTrue(shown instanceof ConversationOpenDouBaoActivity);
		idle(500);
		// 老白 gets nothing, and the detail screen lists who took the packet and the amount.
		assertEquals(before, server.beans(me));
		assertTrue(texts(shown).toString(), texts(shown).containsAll(Arrays.asList("小酒", "6")));
	}

	/** A person on the server (with the password loggedIn uses); returns the uid. */
	private static String person(String phone, String nick) {
		String uid = server.uid(phone);
		// Registers only a new phone, with password "pw" + phone, so calling again returns the
		// same uid.
		return uid != null ? uid : server.registerUser(phone, "pw" + phone, nick, "1");
	}

	/** Opens the friend tab; waits until it lists that many friends. */
	private static ListView friendTab(XCupMainActivity main, int friends) {
		click(main, R.id.id_indicator_friendship);
		ListView list = (ListView) main.findViewById(R.id.id_pinnedListView);
		idle(500);
		// Letter headers are single characters, so rows whose first text is not one character long
		// are the friends. For example, the rows A, 阿宝, L, 老白 count as 2.
		assertTrue(waitFor(() -> rows(list).stream().filter(r -> r.length() != 1).count() == friends));
		return list;
	}

	/** The letter of the section header pinned at the top of the list, as the list draws it. */
	private static String pinned(ListView list) throws Exception {
		idle(200);
		// Drawing the list onto a bitmap makes it lay out and draw its pinned header.
		list.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(list.getWidth(), list.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		// Reads the list class's private field "header" by reflection; the header's first text is
		// the current letter.
		java.lang.reflect.Field header = list.getClass().getDeclaredField("header");
		header.setAccessible(true);
		return texts((View) header.get(list)).get(0);
	}

	/** The connected user opens a person's page, as the lists do, and taps 加好友. */
	private static void addFriend(XCupMainActivity main, String uid) {
		XCupUserDetailActivity page = open(XCupUserDetailActivity.class, new Intent(main, XCupUserDetailActivity.class)
				.putExtra("tokenParam", SPUtil.getDataFromLoacl(main, "token")).putExtra("uidParam", uid));
		// Waits until the page has loaded the person's name, because the add button acts on the
		// loaded profile.
		assertTrue(waitFor(() -> ((TextView) page.findViewById(R.id.user_detail_name_tv)).length() > 0));
		click(page, R.id.add_to_friend_rb);
	}

	/** A packet this phone sends through the server, as the chat message that carries it. */
	private static DoubaoMessage packet(String senderPhone, String bean, String blessing) throws Exception {
		// One single packet ("single", num 1) holding that many beans, sent with the sender's own
		// token.
		JsonObject sent = call("/red/send/", "token", server.login(senderPhone), "bean", bean, "type", "single", "num", "1");
		assertEquals("0", sent.get("code").getAsString());
		// The packet's serial from the response is wrapped with the blessing text into the chat
		// message that carries it.
		return new DoubaoMessage(sent.getAsJsonObject("data").get("serial").getAsString(), blessing);
	}

	/** A message from this phone reaches the connected user, as the IM delivers it. */
	private static void arrive(String from, MessageContent content) {
		// A private message whose target is the sender's phone, so it is filed under the chat with
		// that person.
		Message m = Message.obtain(from, PRIVATE, content);
		m.setSenderUserId(from);
		RongIMClient.receive(m);
		// Gives the app time to handle the message before the next step.
		idle(300);
	}

	/** A message arrives; the connected user opens its chat from the message tab. */
	private static ConversationActivity chatWith(XCupMainActivity main, String from, MessageContent content) throws Exception {
		arrive(from, content);
		click(main, R.id.id_indicator_message);
		idle(300);
		return openFirstConversation(main);
	}

	private static ConversationActivity openFirstConversation(XCupMainActivity main) throws Exception {
		// Takes the first shown ListView with exactly one item under the view pager, which is the
		// message tab's single conversation.
		ListView list = find((ViewGroup) main.findViewById(R.id.id_viewpager), ListView.class, v -> v.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ConversationActivity chat = started();
		idle(300);
		return chat;
	}

	private static List<Message> msgs(io.rong.imlib.model.Conversation.ConversationType type, String id) {
		return MessageStore.getMessages(type, id);
	}

	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown. An alert without a message gives the string
		// "null".
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The connected user makes a discussion with these phones; its screen opens. */
	private static ConversationActivity discussion(XCupMainActivity main, String name, String... phones) throws Exception {
		// The IM kit creates the discussion and starts its chat screen; started() then builds it.
		io.rong.imkit.RongIM.getInstance().createDiscussionChat(main, Arrays.asList(phones), name);
		return started();
	}

	/** Through the chat's DouBao plug-in: the packet count (a discussion's, as 普通豆包), the beans, the blessing. */
	private static void sendDouBao(ConversationActivity chat, String count, String beans, String blessing) throws Exception {
		button((ViewGroup) chat.findViewById(R.id.conversation), "豆包").performClick();
		ConversationDouBaoActivity send = next();
		// The packet-count row appears only for discussions, so a null count means a private chat.
		assertEquals(count != null, send.findViewById(R.id.id_ly_doubao_count).isShown());
		if (count != null) {
			// Switches the type first, so the packet-count field can take the number of packets.
			click(send, R.id.id_tv_type_switch);
			type(send, R.id.id_et_doubao_count, count);
		}
		type(send, R.id.id_et_doudou_count, beans);
		type(send, R.id.id_et_doubao_content, blessing);
		click(send, R.id.id_ibtn_submit);
		// The confirm dialog names the amount about to be paid.
		assertEquals("确认支付" + beans + "玩玩豆", dialogText());
		confirm();
		// The send screen finishes once the packet is sent, and its result goes back to the chat.
		assertTrue(waitFor(send::isFinishing));
		answer(chat, send);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void friend(String uid, String phone, String nick) {
		server.makeFriends(uid, person(phone, nick));
	}

	/** The screen the app asked for last; an address (rong://…) is resolved as the system would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T started() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		if (intent.getComponent() == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		// Loads the class named by the component and builds it with this intent through resume.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen started for a result hands it back to its caller. */
	private static void answer(Activity caller, Activity callee) {
		// The callee must have finished. Its own intent stands in for the request when the result
		// is passed to the caller.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle(300);
	}

	/** Each row's first text, as its adapter draws it. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, with no view to reuse. A row with no text
			// is recorded as "".
			List<String> t = texts(list.getAdapter().getView(i, null, list));
			out.add(t.isEmpty() ? "" : t.get(0));
		}
		return out;
	}

	private static void touch(View view, float y) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Down and up at the same point and time make a tap at height y (x is fixed at 5). On
			// a bar 300 pixels high, y = 150 hits the middle.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
		}
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V find(ViewGroup root, Class<V> type, java.util.function.Predicate<V> ok) {
		// Searches depth-first in child order and returns the first shown view of that type that
		// passes the test; null if none does.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (type.isInstance(child) && child.isShown() && ok.test((V) child)) {
				return (V) child;
			}
			// A group is searched only after the group itself has failed the match.
			if (child instanceof ViewGroup) {
				V found = find((ViewGroup) child, type, ok);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Button button(ViewGroup root, String text) {
		Button b = find(root, Button.class, v -> text.contentEquals(v.getText()));
		assertNotNull(text, b);
		return b;
	}

	/** The shown view whose own texts include this text, closest to it (a chat bubble). */
	private static View view(ViewGroup root, String text) {
		View v = find(root, TextView.class, t -> text.contentEquals(t.getText()));
		assertNotNull(text, v);
		// Climbs from the matching text to the nearest ancestor with a click listener, such as the
		// chat bubble around it.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** A form post to the stub server, as another person's phone sends it. */
	private static JsonObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// Pairs the arguments as key and value; only the values are URL-encoded. For example,
		// ("token", "t", "fid", "5") gives token=t&fid=5. An odd number of arguments throws.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.API_PORT + path).openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole body as UTF-8 JSON. An error status makes getInputStream throw rather
		// than return the error body.
		return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
	}
}
