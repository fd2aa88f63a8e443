/*
 * Draws a fixed grey ring and, after spin(), a blue quarter arc that moves around it. The arc
 * redraws itself on every animation frame while the view is shown. Each frame advances the angle
 * by the time elapsed since lastTime, so the speed does not depend on the frame rate. spin() and
 * onDraw share the angle and lastTime timing state.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载圈: 灰色圆环上转动的一段弧, spin()后开始转
 */
public class ProgressWheel extends View {

	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();
	private boolean spinning;
	private float angle;
	private long lastTime;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 3dp converted to pixels, shared by the ring and the arc.
		float width = 3 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(0xFFDDDDDD);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(0xFF5588FF);
	}

	/** 开始转动 */
	public void spin() {
		spinning = true;
		// lastTime is reset here so the first frame does not add the time since an earlier spin.
		lastTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is a 40dp square; resolveSize lets the parent's exact or at-most
		// limits override it.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = rimPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		// Centres the largest square that fits inside the padded area, on both axes.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		// The bounds are inset by half the stroke so the stroke is drawn fully inside the square.
		bounds.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			long now = SystemClock.uptimeMillis();
			// 0.36 degrees per millisecond is one full turn per second; for example, a 50 ms frame
			// adds 18 degrees.
			angle = (angle + (now - lastTime) * 0.36f) % 360;
			lastTime = now;
			// Starting at angle - 90 puts angle 0 at the top of the ring; the arc always spans 90
			// degrees.
			canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
			// Frames are scheduled only while the view is shown, so a hidden wheel stops
			// requesting redraws.
			if (isShown()) {
				postInvalidateOnAnimation();
			}
		}
	}
}
