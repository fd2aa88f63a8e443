// Stand-in for the RongCloud IM kit: one conversation (rong://<package>/conversation/<type>?targetId=…).
// It lists the messages, each drawn by the MessageProvider registered for its type (text and others as a
// plain row) and clicked through the ConversationBehaviorListener and then that provider; below them an
// input line with a send button, and the type's plug-ins (InputProvider.ExtendProvider) as buttons.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.MessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends UriFragment {

	private ListView listView;
	private EditText input;
	private LinearLayout plugins;
	private Conversation conversation;
	private List<Message> items = new ArrayList<Message>();
	private InputProvider.ExtendProvider pending;

	private final Runnable observer = new Runnable() {
		@Override
		public void run() {
			refresh();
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
			return items.get(position).getMessageId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return row(position, parent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(getActivity());
		listView.setDivider(null);
		listView.setAdapter(adapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout bar = new LinearLayout(getActivity());
		input = new EditText(getActivity());
		input.setHint("请输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only text can be typed here; RongIM's own input bar also offers voice and emoji
				// input.
				String text = input.getText().toString().trim();
				if (conversation != null && text.length() > 0) {
					RongIMClient.getInstance().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
							TextMessage.obtain(text), null, null, null);
					input.setText("");
				}
			}
		});
		bar.addView(send);
		root.addView(bar);
		plugins = new LinearLayout(getActivity());
		root.addView(plugins);
		MessageStore.addObserver(observer);
		onUriChanged();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroyView() {
		MessageStore.removeObserver(observer);
		listView = null;
		super.onDestroyView();
	}

	@Override
	protected void onUriChanged() {
		if (getUri() == null || listView == null) {
			return;
		}
		Conversation.ConversationType type = Conversation.ConversationType.valueOf(getUri().getLastPathSegment().toUpperCase(Locale.US));
		conversation = new Conversation(type, getUri().getQueryParameter("targetId"));
		plugins.removeAllViews();
		for (final InputProvider.ExtendProvider provider : RongIM.getInputExtensionProviders(type)) {
			Button button = new Button(getActivity());
			button.setText(provider.obtainPluginTitle(getActivity()));
			button.setCompoundDrawablesWithIntrinsicBounds(null, provider.obtainPluginDrawable(getActivity()), null, null);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					provider.setCurrent(ConversationFragment.this, conversation);
					provider.onPluginClick(v);
				}
			});
			plugins.addView(button);
		}
		refresh();
	}

	private void refresh() {
		if (conversation == null || listView == null) {
			return;
		}
		items = MessageStore.getMessages(conversation.getConversationType(), conversation.getTargetId());
		adapter.notifyDataSetChanged();
		listView.setSelection(items.size() - 1);
		if (isResumed()) {
			MessageStore.markRead(conversation.getConversationType(), conversation.getTargetId());
		}
	}

	private View row(final int position, ViewGroup parent) {
		final Message message = items.get(position);
		final IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
		boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
		LinearLayout row = new LinearLayout(parent.getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		row.setPadding(24, 12, 24, 12);
		// Only the sender's name is shown, with no portrait, so this view never calls the
		// listener's onUserPortraitClick or onUserPortraitLongClick, as RongIM's portraits do.
		if (!mine) {
			TextView name = new TextView(parent.getContext());
			name.setTextColor(Color.GRAY);
			name.setText(RongIM.getUserName(message.getSenderUserId()));
			row.addView(name);
		}
		final View body;
		if (provider != null) {
			body = provider.newView(parent.getContext(), row);
			provider.bindView(body, position, message.getContent(), UIMessage.obtain(message));
		} else {
			// Plain rows show links as inert text, so onMessageLinkClick is never called from
			// them, unlike RongIM's text messages.
			TextView text = new TextView(parent.getContext());
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(mine ? 0xFFB7E4A8 : 0xFFEDEDED);
			text.setPadding(20, 12, 20, 12);
			text.setText(RongIM.getSummary(message.getContent()));
			body = text;
		}
		row.addView(body);
		body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
				if ((listener == null || !listener.onMessageClick(v.getContext(), v, message)) && provider != null) {
					provider.onItemClick(v, position, message.getContent(), UIMessage.obtain(message));
				}
			}
		});
		body.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
				if ((listener == null || !listener.onMessageLongClick(v.getContext(), v, message)) && provider != null) {
					provider.onItemLongClick(v, position, message.getContent(), UIMessage.obtain(message));
				}
				return true;
			}
		});
		return row;
	}

	/** Used by ExtendProvider.startActivityForResult: the result comes back to that provider. */
	public void startPluginForResult(InputProvider.ExtendProvider provider, Intent intent, int requestCode) {
		pending = provider;
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (pending != null) {
			pending.onActivityResult(requestCode, resultCode, data);
		}
	}
}
