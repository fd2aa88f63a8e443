// Stand-in for the RongCloud IM kit: the connected user's conversations of the types its Uri names
// (rong://<package>/conversationlist?private=false&…), latest first, with title, last message and unread
// count; a tap opens the conversation.
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.MessageStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends UriFragment {

	private ListView listView;
	private List<Conversation> items = new ArrayList<Conversation>();

	private final Runnable observer = new Runnable() {
		@Override
		public void run() {
			onUriChanged();
		}
	};

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Rows carry no portrait and no time of the last message, both of which RongIM's list
		// shows.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Conversation c = items.get(position);
			LinearLayout row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(24, 16, 24, 16);
			int unread = MessageStore.getUnreadCount(c.getConversationType(), c.getTargetId());
			TextView title = new TextView(parent.getContext());
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
			title.setText(RongIM.getTitle(c.getConversationType(), c.getTargetId()) + (unread > 0 ? "  (" + unread + ")" : ""));
			row.addView(title);
			List<Message> messages = MessageStore.getMessages(c.getConversationType(), c.getTargetId());
			TextView summary = new TextView(parent.getContext());
			summary.setTextColor(Color.GRAY);
			summary.setSingleLine(true);
			summary.setText(messages.isEmpty() ? "" : RongIM.getSummary(messages.get(messages.size() - 1).getContent()));
			row.addView(summary);
			return row;
		}
	};

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation c = items.get(position);
				RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(),
						RongIM.getTitle(c.getConversationType(), c.getTargetId()));
			}
		});
		TextView empty = new TextView(getActivity());
		empty.setText("暂无会话");
		empty.setTextColor(Color.GRAY);
		empty.setGravity(Gravity.CENTER);
		root.addView(listView);
		root.addView(empty);
		listView.setEmptyView(empty);
		MessageStore.addObserver(observer);
		onUriChanged();
		return root;
	}

	@Override
	public void onDestroyView() {
		MessageStore.removeObserver(observer);
		listView = null;
		super.onDestroyView();
	}

	@Override
	protected void onUriChanged() {
		if (listView == null || getUri() == null) {
			return;
		}
		List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
		for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
			// Only the parameter's presence counts; its value is ignored. A type marked true,
			// which RongIM folds into one row for all its conversations, still gets a row per
			// conversation here.
			if (getUri().getQueryParameter(type.getName()) != null) {
				types.add(type);
			}
		}
		items = MessageStore.getConversations(types);
		adapter.notifyDataSetChanged();
	}
}
