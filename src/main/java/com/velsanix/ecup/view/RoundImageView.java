/*
 * Clips the image drawing to the largest circle centred in the view, whose radius is half the
 * shorter side. For example, a 100x80 view gets radius 40 centred at (50, 40).
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 把图片裁成控件内最大的圆
 */
public class RoundImageView extends ImageView {

	private Path clipPath = new Path();

	{
		// The picture fills the circle: a non-square one is cropped about its centre.
		setScaleType(ScaleType.CENTER_CROP);
	}

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so it follows size changes.
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip to the image drawing alone.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
