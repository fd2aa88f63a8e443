// Stand-in for the RongCloud IM library (no registry serves it): an in-process IM client over MessageStore.
// Callbacks answer on the main looper. receive(Message) is a stub-only hook: a test hands in what arrives
// for the connected user (a command, prize or other message), as the service would push it.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

import java.util.ArrayList;
import java.util.List;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN(-1), NOT_IN_DISCUSSION(21406), NOT_CONNECTED(30001), PARAMETER_ERROR(33003);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class SendMessageCallback {
		public abstract void onError(Integer messageId, ErrorCode errorCode);

		public abstract void onSuccess(Integer messageId);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	private static final RongIMClient instance = new RongIMClient();
	private String currentUserId;
	private OnReceiveMessageListener receiveListener;
	private static String quietStartTime;
	private static int quietSpanMinutes;

	public static RongIMClient getInstance() {
		return instance;
	}

	/** Used by RongIM.connect and disconnect. */
	public void setCurrentUserId(String userId) {
		currentUserId = userId;
		MessageStore.changed();
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	/** Stub-only hook for tests: a message arrives for the connected user in (type, targetId) from its sender. */
	public static void receive(final Message message) {
		// a command is handed to the listener only, as the service keeps it out of the conversations
		if (!(message.getContent() instanceof CommandMessage)) {
			MessageStore.add(message);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (instance.receiveListener != null) {
					instance.receiveListener.onReceived(message, 0);
				}
			}
		});
	}

	/**
	 * pushContent and pushData are ignored here, and no push is sent. The RongCloud library hands
	 * them to its service as the text and data of the push notification for a receiver who is
	 * offline.
	 */
	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, final SendMessageCallback callback) {
		final Message message = Message.obtain(targetId, type, content);
		message.setSenderUserId(currentUserId);
		final boolean allowed = currentUserId != null && (type != Conversation.ConversationType.DISCUSSION || isMember(targetId));
		if (allowed) {
			MessageStore.add(message);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (allowed) {
					callback.onSuccess(message.getMessageId());
				} else {
					callback.onError(message.getMessageId(), currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.NOT_IN_DISCUSSION);
				}
			}
		});
	}

	public void removeConversation(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
		MessageStore.remove(type, targetId);
		post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(true);
			}
		});
	}

	private boolean isMember(String discussionId) {
		Discussion d = MessageStore.getDiscussion(discussionId);
		return d != null && d.getMemberIdList().contains(currentUserId);
	}

	/** Used by RongIM.createDiscussionChat: the connected user creates a discussion with these users. */
	public Discussion createDiscussion(String name, List<String> userIds) {
		List<String> members = new ArrayList<String>();
		members.add(currentUserId);
		for (String id : userIds) {
			if (!members.contains(id)) {
				members.add(id);
			}
		}
		return MessageStore.createDiscussion(name, members);
	}

	public void getDiscussion(String discussionId, final ResultCallback<Discussion> callback) {
		final Discussion d = MessageStore.getDiscussion(discussionId);
		final boolean ok = isMember(discussionId);
		post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.onSuccess(new Discussion(d.getId(), d.getName(), d.getCreatorId(), d.getMemberIdList()));
				} else {
					callback.onError(ErrorCode.NOT_IN_DISCUSSION);
				}
			}
		});
	}

	public void setDiscussionName(String discussionId, String name, OperationCallback callback) {
		boolean ok = isMember(discussionId);
		if (ok) {
			MessageStore.getDiscussion(discussionId).setName(name);
			MessageStore.changed();
		}
		answer(callback, ok);
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
		boolean ok = isMember(discussionId);
		if (ok) {
			List<String> members = MessageStore.getDiscussion(discussionId).getMemberIdList();
			for (String id : userIds) {
				if (!members.contains(id)) {
					members.add(id);
				}
			}
			MessageStore.changed();
		}
		answer(callback, ok);
	}

	/** Only the creator removes members. */
	public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
		Discussion d = MessageStore.getDiscussion(discussionId);
		boolean ok = isMember(discussionId) && currentUserId.equals(d.getCreatorId()) && d.getMemberIdList().remove(userId);
		MessageStore.changed();
		answer(callback, ok);
	}

	public void quitDiscussion(String discussionId, OperationCallback callback) {
		boolean ok = isMember(discussionId);
		if (ok) {
			MessageStore.getDiscussion(discussionId).getMemberIdList().remove(currentUserId);
			MessageStore.changed();
		}
		answer(callback, ok);
	}

	/**
	 * This stub only keeps the start and span and always answers success, and no notification is
	 * ever silenced. In the RongCloud library, these quiet hours mute the user's message
	 * notifications for that span.
	 */
	public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
		quietStartTime = startTime;
		quietSpanMinutes = spanMinutes;
		answer(callback, true);
	}

	public void removeNotificationQuietHours(OperationCallback callback) {
		quietStartTime = null;
		quietSpanMinutes = 0;
		answer(callback, true);
	}

	/** Stub-only hook for tests: the quiet hours' start ("HH:MM:SS"), or null when none are set. */
	public static String getQuietStartTime() {
		return quietStartTime;
	}

	/** Stub-only hook for tests: the quiet hours' length in minutes. */
	public static int getQuietSpanMinutes() {
		return quietSpanMinutes;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private void answer(final OperationCallback callback, final boolean ok) {
		post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(ErrorCode.NOT_IN_DISCUSSION);
				}
			}
		});
	}
}
