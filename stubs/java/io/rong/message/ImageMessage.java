// Stand-in for the RongCloud IM library: an image message; in-process the picture's own uri is its remote uri.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	private Uri remoteUri;

	public static ImageMessage obtain(Uri uri) {
		ImageMessage message = new ImageMessage();
		message.remoteUri = uri;
		return message;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}
}
