// Stand-in for the RongCloud IM library: a command message (a name and a data string, JSON in this app).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class CommandMessage extends MessageContent {

	private String name;
	private String data;

	public static CommandMessage obtain(String name, String data) {
		CommandMessage message = new CommandMessage();
		message.name = name;
		message.data = data;
		return message;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
