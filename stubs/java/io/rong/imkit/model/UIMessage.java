// Stand-in for the RongCloud IM kit: a message as the conversation screen hands it to a MessageProvider.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {

	private final Message message;

	private UIMessage(Message message) {
		this.message = message;
	}

	public static UIMessage obtain(Message message) {
		return new UIMessage(message);
	}

	public Message.MessageDirection getMessageDirection() {
		return message.getMessageDirection();
	}

	public Conversation.ConversationType getConversationType() {
		return message.getConversationType();
	}

	public String getTargetId() {
		return message.getTargetId();
	}

	public String getSenderUserId() {
		return message.getSenderUserId();
	}

	public MessageContent getContent() {
		return message.getContent();
	}
}
