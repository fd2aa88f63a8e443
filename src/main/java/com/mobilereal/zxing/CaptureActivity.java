/*
 * Scans QR codes from camera preview frames and returns the first decoded text. The preview starts
 * once both the camera (opened in onResume) and the surface (reported by surfaceCreated) exist,
 * whichever comes second. Frames arrive one at a time through a one-shot callback, which
 * onPreviewFrame re-arms after each failed decode. onPause releases the camera, so each resume
 * opens it again.
 */
package com.mobilereal.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velsanix.ecup.BaseActivity;
import com.velsanix.ecup.R;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.TipsUtil;

import java.io.IOException;

/**
 * 扫一扫: 用相机预览帧识别二维码, 以 "result" 返回其文字
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. onResume reads it to decide whether
	 * it can start the preview itself.
	 */
	private boolean hasSurface;
	/**
	 * One reader is reused for every frame, and decode resets it after each attempt.
	 */
	private QRCodeReader qrCodeReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTopViews();
		setTopViews();
		surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	private void setTopViews() {
		hideLeftBtn(false);
		hideRightBtn(true);
		setTopTitle("扫一扫");
		setTopLeftBtnImage(R.drawable.left_back);
		showView(top_left_btn);
		showView(top_left_btn_image);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(CaptureActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open gives null when there is no back-facing camera and throws when the
			// camera cannot be opened, so both cases end in the check below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			TipsUtil.toast(this, "无法打开相机");
			AppManager.getAppManager().finishActivity(this);
			return;
		}
		// Only turns the on-screen preview to portrait. The byte arrays passed to onPreviewFrame
		// keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		// The first frame after the preview starts comes to onPreviewFrame; each frame without a
		// code asks for the next one.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release, so no frame is delivered for a camera that
			// is already released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			TipsUtil.toast(this, "无法打开相机");
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			// No code was found in this frame, so it asks for exactly one more frame. Scanning
			// continues this way until a result arrives or onPause runs.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 识别一帧NV21预览图(只用亮度部分), 没有二维码时为null
	 */
	private String decode(byte[] data, int width, int height) {
		try {
			// Covers the whole frame from corner (0,0), unmirrored. For a 1280x720 preview it
			// reads only the first 1280*720 luminance bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			return qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs on success and on failure alike, so no state from this frame carries into the
			// next decode.
			qrCodeReader.reset();
		}
	}
}
