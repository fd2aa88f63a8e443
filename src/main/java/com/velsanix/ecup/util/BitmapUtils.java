/*
 * Shrinks an image to at most the screen width and writes it as a quality-80 JPEG into outDir. It
 * returns the source file instead when decoding or writing fails.
 */
package com.velsanix.ecup.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放
 */
public class BitmapUtils {

	/**
	 * 把图片缩到不宽于屏幕，存成 JPEG 供上传
	 *
	 * @param srcPath     原图路径
	 * @param windowWidth 屏幕宽度（像素）
	 * @param name        缩略图文件名
	 * @param outDir      缩略图所在目录
	 * @return 缩略图文件；原图解不开或写不成时返回原图文件
	 */
	public static File getThumbUploadFile(String srcPath, int windowWidth, String name, File outDir) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth without allocating pixels.
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Doubles the sample while halving still leaves at least windowWidth. For example, with
		// 4000 px width and a 1080 screen, sample 2 gives 2000 and sample 4 would give 1000, so it
		// stops at 2.
		while (windowWidth > 0 && options.outWidth / (sample * 2) >= windowWidth) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return new File(srcPath);
		}
		if (windowWidth > 0 && bitmap.getWidth() > windowWidth) {
			// Keeps the aspect ratio. The long product avoids int overflow, and max(..., 1) avoids
			// a zero height. For example, 2000x1500 scaled to 1080 wide gives a height of 810.
			int height = (int) ((long) bitmap.getHeight() * windowWidth / bitmap.getWidth());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, windowWidth, Math.max(height, 1), true);
			// Only the superseded bitmap is recycled, because recycling the one still in use would
			// break compress.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		outDir.mkdirs();
		File outFile = new File(outDir, name);
		try {
			FileOutputStream out = new FileOutputStream(outFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new File(srcPath);
		} finally {
			// Runs after success or failure, so the decoded bitmap is released before either
			// return.
			bitmap.recycle();
		}
		return outFile;
	}
}
