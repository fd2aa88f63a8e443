// Stand-in for the RongCloud IM kit (no registry serves it): the in-process IM's entry point. connect(token)
// answers the user id that the app's backend issued with that token: the token is "rong-" + userId.
// Conversations open the app's ConversationActivity by rong://<package>/conversation/<type>?targetId=…&title=…
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.MessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	private static RongIM instance;
	private static ConversationBehaviorListener behaviorListener;
	private static UserInfoProvider userInfoProvider;
	private static final Map<String, UserInfo> userCache = new HashMap<String, UserInfo>();
	private static final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new HashMap<Class<?>, IContainerItemProvider.MessageProvider>();
	private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders = new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
	private Runnable unreadObserver;

	public static void init(Context context) {
		RongContext.init(context);
		if (instance == null) {
			instance = new RongIM();
		}
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A bare "rong-" names no user and fails just like a null token.
				if (token == null || !token.startsWith("rong-") || token.length() == 5) {
					callback.onTokenIncorrect();
					return;
				}
				String userId = token.substring(5);
				RongIMClient.getInstance().setCurrentUserId(userId);
				callback.onSuccess(userId);
			}
		});
	}

	/**
	 * isReceivePush is ignored here; RongIM keeps push delivery after disconnecting when it is
	 * true.
	 */
	public void disconnect(boolean isReceivePush) {
		RongIMClient.getInstance().setCurrentUserId(null);
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	/**
	 * Does nothing here; RongIM registers the type so that messages of it can be encoded and
	 * decoded.
	 */
	public static void registerMessageType(Class<? extends MessageContent> type) {
	}

	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
	}

	/** The registered provider that draws this content class, or null (text and images are drawn plainly). */
	public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> type) {
		return templates.get(type);
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		extendProviders.put(type, providers);
	}

	public static InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
		InputProvider.ExtendProvider[] providers = extendProviders.get(type);
		return providers == null ? new InputProvider.ExtendProvider[0] : providers;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		behaviorListener = listener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return behaviorListener;
	}

	/**
	 * isCacheUserInfo is ignored: getUserName caches every non-null answer, whereas RongIM keeps
	 * no cache when the flag is false.
	 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	/**
	 * Does nothing here; RongIM, when attached is true, sends the current user's UserInfo along
	 * with each outgoing message.
	 */
	public void setMessageAttachedUserInfo(boolean attached) {
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userCache.put(userInfo.getUserId(), userInfo);
		MessageStore.changed();
	}

	/** The name shown for a user: the cached one, else the one the app's UserInfoProvider gives. */
	public static String getUserName(String userId) {
		UserInfo info = userCache.get(userId);
		if (info == null && userInfoProvider != null) {
			info = userInfoProvider.getUserInfo(userId);
			if (info != null) {
				userCache.put(userId, info);
			}
		}
		return info != null && info.getName() != null ? info.getName() : userId;
	}

	/** The conversation's title: a discussion's name, else the target user's name. */
	public static String getTitle(Conversation.ConversationType type, String targetId) {
		if (type == Conversation.ConversationType.DISCUSSION) {
			Discussion discussion = MessageStore.getDiscussion(targetId);
			return discussion != null ? discussion.getName() : "讨论组";
		}
		return getUserName(targetId);
	}

	/** The one-line text for a message: its provider's summary, the text, or a kind. */
	public static CharSequence getSummary(MessageContent content) {
		IContainerItemProvider.MessageProvider provider = templates.get(content.getClass());
		if (provider != null) {
			Spannable summary = provider.getContentSummary(content);
			return summary != null ? summary : "";
		}
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		}
		return content instanceof ImageMessage ? "[图片]" : "[消息]";
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(type.getName()).appendQueryParameter("targetId", targetId);
		if (title != null) {
			builder.appendQueryParameter("title", title);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, builder.build()).setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void createDiscussionChat(Context context, List<String> userIds, String title) {
		Discussion discussion = RongIMClient.getInstance().createDiscussion(title, userIds);
		startConversation(context, Conversation.ConversationType.DISCUSSION, discussion.getId(), title);
	}

	/** The listener hears the unread count of these types now and after each change. */
	public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
			final Conversation.ConversationType... types) {
		if (unreadObserver != null) {
			MessageStore.removeObserver(unreadObserver);
		}
		unreadObserver = new Runnable() {
			@Override
			public void run() {
				int count = 0;
				for (Conversation conversation : MessageStore.getConversations(Arrays.asList(types))) {
					count += MessageStore.getUnreadCount(conversation.getConversationType(), conversation.getTargetId());
				}
				listener.onMessageIncreased(count);
			}
		};
		MessageStore.addObserver(unreadObserver);
		unreadObserver.run();
	}
}
