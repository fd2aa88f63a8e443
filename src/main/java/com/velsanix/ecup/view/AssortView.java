/*
 * Draws the group labels in equal vertical cells and maps a touch's y position to a cell. Down and
 * move report each newly entered cell once through the listener and highlight it. Any other action
 * clears the highlight and calls onTouchAssortUP. selectIndex is shared by the touch and draw
 * paths to colour the current label.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分组索引条: 竖排显示各组名, 手指按住或滑过时报告组名和序号, 抬起时通知
 */
public class AssortView extends View {

	/**
	 * The default labels are 26 letters plus #, and setAssort replaces them.
	 */
	private String[] assort = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchAssortListener onTouchAssortListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selectIndex = -1;

	public AssortView(Context context) {
		this(context, null);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouchAssortListener) {
		this.onTouchAssortListener = onTouchAssortListener;
	}

	/** 字体大小(像素) */
	public void setTextSize(int textSize) {
		paint.setTextSize(textSize);
		invalidate();
	}

	public void setAssort(String[] assort) {
		this.assort = assort;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (assort.length == 0) {
			return;
		}
		float cell = (float) getHeight() / assort.length;
		for (int i = 0; i < assort.length; i++) {
			paint.setColor(i == selectIndex ? 0xFF3399FF : 0xFF666666);
			// Centres the text vertically in cell i. Ascent is negative, so subtracting half of
			// descent+ascent moves the baseline below the cell's middle.
			canvas.drawText(assort[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finds the cell from y. For example, with height 540 and 27 labels, y = 105 gives 5.25,
		// so index 5, label F.
		int index = assort.length == 0 ? -1 : (int) (event.getY() / getHeight() * assort.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			// Out-of-range indices from a finger beyond the edges are ignored, and repeats within
			// the same cell do not notify again.
			if (index != selectIndex && index >= 0 && index < assort.length) {
				selectIndex = index;
				if (onTouchAssortListener != null) {
					onTouchAssortListener.onTouchAssortListener(assort[index], index);
				}
			}
			break;
		// Covers up, cancel and any other action.
		default:
			setBackgroundColor(0x00000000);
			selectIndex = -1;
			if (onTouchAssortListener != null) {
				onTouchAssortListener.onTouchAssortUP();
			}
			break;
		}
		invalidate();
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String s, int index);

		void onTouchAssortUP();
	}
}
