// Part of the RongCloud IM stand-in (no registry serves the library): the in-process store behind
// RongIMClient. Messages are kept per conversation (a private chat under the pair of its users, so both
// sides read the same list), discussions by id, and per user what was read and which conversations were
// removed. Observers (the open conversation screens) are told of each change on the main looper.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageStore {

	private static final Map<String, List<Message>> messages = new LinkedHashMap<String, List<Message>>();
	private static final Map<String, Discussion> discussions = new LinkedHashMap<String, Discussion>();
	private static final Map<String, Integer> readCount = new HashMap<String, Integer>();
	private static final Set<String> removed = new HashSet<String>();
	private static final List<Runnable> observers = new ArrayList<Runnable>();
	private static int nextId = 1;

	static String key(Conversation.ConversationType type, String me, String targetId) {
		if (type == Conversation.ConversationType.PRIVATE) {
			boolean meFirst = String.valueOf(me).compareTo(String.valueOf(targetId)) < 0;
			return "private|" + (meFirst ? me + "|" + targetId : targetId + "|" + me);
		}
		return type.getName() + "|" + targetId;
	}

	private static String me() {
		return RongIMClient.getInstance().getCurrentUserId();
	}

	public static synchronized Message add(Message message) {
		message.setMessageId(nextId++);
		String key = key(message.getConversationType(), me(), message.getTargetId());
		List<Message> list = messages.get(key);
		if (list == null) {
			list = new ArrayList<Message>();
			messages.put(key, list);
		}
		list.add(message);
		for (String user : new ArrayList<String>(removed)) {
			if (user.endsWith("#" + key)) {
				removed.remove(user);
			}
		}
		changed();
		return message;
	}

	public static synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = messages.get(key(type, me(), targetId));
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	/** The connected user's conversations of these types, the latest first. */
	public static synchronized List<Conversation> getConversations(Collection<Conversation.ConversationType> types) {
		List<Conversation> result = new ArrayList<Conversation>();
		String me = me();
		for (String key : messages.keySet()) {
			String[] part = key.split("\\|");
			Conversation.ConversationType type = Conversation.ConversationType.valueOf(part[0].toUpperCase());
			String target = type != Conversation.ConversationType.PRIVATE ? part[1]
					: part[1].equals(me) ? part[2] : part[2].equals(me) ? part[1] : null;
			Discussion d = discussions.get(target);
			boolean mine = type != Conversation.ConversationType.DISCUSSION || d != null && d.getMemberIdList().contains(me);
			if (target != null && mine && types.contains(type) && !removed.contains(me + "#" + key)) {
				result.add(new Conversation(type, target));
			}
		}
		Collections.sort(result, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return Long.compare(lastTime(b), lastTime(a));
			}
		});
		return result;
	}

	private static long lastTime(Conversation c) {
		List<Message> list = messages.get(key(c.getConversationType(), me(), c.getTargetId()));
		return list == null || list.isEmpty() ? 0 : list.get(list.size() - 1).getSentTime();
	}

	public static synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
		String key = key(type, me(), targetId);
		List<Message> list = messages.get(key);
		Integer read = readCount.get(me() + "#" + key);
		int unread = 0;
		for (int i = read == null ? 0 : read; list != null && i < list.size(); i++) {
			if (list.get(i).getMessageDirection() == Message.MessageDirection.RECEIVE) {
				unread++;
			}
		}
		return unread;
	}

	public static synchronized void markRead(Conversation.ConversationType type, String targetId) {
		String key = key(type, me(), targetId);
		List<Message> list = messages.get(key);
		Integer before = readCount.put(me() + "#" + key, list == null ? 0 : list.size());
		if (list != null && (before == null || before != list.size())) {
			changed();
		}
	}

	static synchronized void remove(Conversation.ConversationType type, String targetId) {
		removed.add(me() + "#" + key(type, me(), targetId));
		changed();
	}

	static synchronized Discussion createDiscussion(String name, List<String> members) {
		Discussion discussion = new Discussion("discussion" + nextId++, name, me(), members);
		discussions.put(discussion.getId(), discussion);
		messages.put(key(Conversation.ConversationType.DISCUSSION, me(), discussion.getId()), new ArrayList<Message>());
		changed();
		return discussion;
	}

	public static synchronized Discussion getDiscussion(String id) {
		return discussions.get(id);
	}

	public static synchronized void addObserver(Runnable observer) {
		observers.add(observer);
	}

	public static synchronized void removeObserver(Runnable observer) {
		observers.remove(observer);
	}

	public static synchronized void changed() {
		Handler main = new Handler(Looper.getMainLooper());
		for (Runnable observer : observers) {
			main.post(observer);
		}
	}

	/** Stub-only hook for tests: forget every message, discussion and read mark. */
	public static synchronized void reset() {
		messages.clear();
		discussions.clear();
		readCount.clear();
		removed.clear();
		observers.clear();
	}
}
