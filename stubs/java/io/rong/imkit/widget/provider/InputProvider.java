// Stand-in for the RongCloud IM kit: ExtendProvider is a plug-in button under the conversation screen's
// input line; its activity results come back through onActivityResult.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {

	public static abstract class ExtendProvider {

		private RongContext context;
		private ConversationFragment fragment;
		private Conversation conversation;

		public ExtendProvider(RongContext context) {
			this.context = context;
		}

		public abstract Drawable obtainPluginDrawable(Context context);

		public abstract CharSequence obtainPluginTitle(Context context);

		public abstract void onPluginClick(View view);

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		public RongContext getContext() {
			return context;
		}

		public Conversation getCurrentConversation() {
			return conversation;
		}

		public void startActivityForResult(Intent intent, int requestCode) {
			fragment.startPluginForResult(this, intent, requestCode);
		}

		/** Called by ConversationFragment before a click: the screen and conversation this plug-in serves. */
		public void setCurrent(ConversationFragment fragment, Conversation conversation) {
			this.fragment = fragment;
			this.conversation = conversation;
		}
	}
}
