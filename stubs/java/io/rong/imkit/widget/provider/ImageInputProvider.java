// Stand-in for the RongCloud IM kit: the "图片" plug-in; picks a picture and sends it as an ImageMessage.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

public class ImageInputProvider extends InputProvider.ExtendProvider {

	static final int REQUEST_IMAGE = 31;

	public ImageInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xFF4A90D9);
		drawable.setSize(48, 48);
		return drawable;
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "图片";
	}

	@Override
	public void onPluginClick(View view) {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			sendImage(data.getData());
		}
	}

	void sendImage(Uri uri) {
		Conversation conversation = getCurrentConversation();
		RongIMClient.getInstance().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
				ImageMessage.obtain(uri), null, null, null);
	}
}
