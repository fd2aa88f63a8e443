// Stand-in for the RongCloud IM library: a message in a conversation. Its direction is seen from the
// connected user: SEND when that user sent it.
package io.rong.imlib.model;

import io.rong.imlib.RongIMClient;

public class Message {

	public enum MessageDirection {
		SEND, RECEIVE
	}

	private int messageId;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private String senderUserId;
	private MessageContent content;
	private long sentTime;

	/** A message for the conversation (type, targetId) as the connected user sees it. */
	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message message = new Message();
		message.targetId = targetId;
		message.conversationType = type;
		message.content = content;
		message.sentTime = System.currentTimeMillis();
		return message;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public MessageContent getContent() {
		return content;
	}

	public long getSentTime() {
		return sentTime;
	}

	public MessageDirection getMessageDirection() {
		// Derived on each call from the connected user; RongCloud stores the direction on the
		// message.
		String me = RongIMClient.getInstance().getCurrentUserId();
		return me != null && me.equals(senderUserId) ? MessageDirection.SEND : MessageDirection.RECEIVE;
	}
}
