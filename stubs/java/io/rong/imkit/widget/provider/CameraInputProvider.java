// Stand-in for the RongCloud IM kit: the "拍照" plug-in; takes a picture with the camera app, keeps the
// returned picture in the cache directory and sends it as an ImageMessage.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import io.rong.imkit.RongContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraInputProvider extends ImageInputProvider {

	private static final int REQUEST_CAMERA = 32;

	public CameraInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xFF7B61C9);
		drawable.setSize(48, 48);
		return drawable;
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "拍照";
	}

	@Override
	public void onPluginClick(View view) {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		Object picture = data.getExtras().get("data");
		if (picture instanceof Bitmap) {
			File file = new File(getContext().getCacheDir(), "rong_camera_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				sendImage(Uri.fromFile(file));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
