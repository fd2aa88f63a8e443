// Stand-in for the RongCloud IM library: a conversation (its type and, from this user's side, its target id).
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, SYSTEM, CUSTOMER_SERVICE, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

		/** The lower-case name used in rong:// addresses. */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}

	private ConversationType conversationType;
	private String targetId;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}
}
