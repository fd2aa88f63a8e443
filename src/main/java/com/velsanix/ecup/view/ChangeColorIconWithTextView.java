/*
 * Draws a tab icon with a label below, painting each twice. The first pass uses the icon's own
 * colours and grey text at 1 - alpha, and the second uses the selected colour at alpha, so
 * setIconAlpha cross-fades between them. The constructor reads four framework attributes.
 * onMeasure prefers a 52 dp height, and onDraw fits a square icon above the text.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 底部标签: 上面图标, 下面文字; setIconAlpha(0..1)让图标和文字从灰色渐变为选中色.
 * 布局里用 android:src(图标)、android:text、android:textSize、android:textColor(选中色).
 */
public class ChangeColorIconWithTextView extends View {

	/** obtainStyledAttributes 要求属性按id升序 */
	private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.src, android.R.attr.text };
	private static final int NORMAL_COLOR = 0xFF999999;

	private Drawable icon;
	private CharSequence text = "";
	private int color = 0xFF45C01A;
	/**
	 * The blend factor is kept in 0 to 1 by setIconAlpha and starts at 0.
	 */
	private float alpha;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChangeColorIconWithTextView(Context context) {
		this(context, null);
	}

	public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			// Indices 0 to 3 follow the ATTRS order: size, colour, icon, text.
			textSize = a.getDimension(0, textSize);
			color = a.getColor(1, color);
			icon = a.getDrawable(2);
			if (icon != null) {
				// mutate gives this view its own drawable state, so the colour filter and alpha
				// below do not change other users of the same resource.
				icon = icon.mutate();
			}
			if (a.getText(3) != null) {
				text = a.getText(3);
			}
			a.recycle();
		}
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** @param alpha 0 未选中, 1 选中 */
	public void setIconAlpha(float alpha) {
		this.alpha = Math.max(0, Math.min(1, alpha));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (52 * getResources().getDisplayMetrics().density);
		// resolveSize honours the parent's limits: under AT_MOST 40 dp the view gets 40 dp, and
		// under UNSPECIFIED it gets the 52 dp.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		int gap = (int) (4 * getResources().getDisplayMetrics().density);
		// The icon side is the smaller of the width and the height left after the text and three
		// gaps: above the icon, between icon and text, and below the text. Negative room clamps to
		// 0.
		int size = (int) Math.max(0, Math.min(getWidth(), getHeight() - textHeight - 3 * gap));
		int left = (getWidth() - size) / 2;
		int top = gap;
		if (icon != null) {
			icon.setBounds(left, top, left + size, top + size);
			// Clears the tint left by the previous draw so the first pass shows the icon's own
			// colours.
			icon.setColorFilter(null);
			// At alpha 0.25 this gives 191 for the plain pass and 63 for the tinted pass.
			icon.setAlpha((int) (255 * (1 - alpha)));
			icon.draw(canvas);
			// SRC_IN keeps the icon's shape and fills it with the selected colour.
			icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			icon.setAlpha((int) (255 * alpha));
			icon.draw(canvas);
		}
		// Ascent is negative, so subtracting it puts the top of the text one gap below the icon.
		float baseline = top + size + gap - fm.ascent;
		textPaint.setColor(NORMAL_COLOR);
		// setColor also resets the alpha, so the alpha must be set after each colour change.
		textPaint.setAlpha((int) (255 * (1 - alpha)));
		canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, textPaint);
		textPaint.setColor(color);
		textPaint.setAlpha((int) (255 * alpha));
		canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, textPaint);
	}
}
