/*
 * Vertical picker that draws an off-screen LinearLayout of item views itself instead of holding it
 * as a child. rebuild fills that layout with views around currentItem, onMeasure gives every row
 * one height, and onDraw shifts the layout so the current row sits between two lines. Drags feed
 * scrollBy, which moves scrollingOffset and switches rows every half row; on release, fling
 * animates to the nearest row. setCurrentItem is the only place where currentItem changes and
 * listeners are notified.
 */
package com.velsanix.ecup.datepicker.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.velsanix.ecup.datepicker.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 竖排显示适配器给的条目, 当前条目在中间两条线之间; 上下拖动或快速滑动换条目,
 * 每次当前条目改变都通知 OnWheelChangedListener.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	/**
	 * Set in onMeasure; it stays 0 until the first measure, and while it is 0 onTouchEvent ignores
	 * input.
	 */
	private int itemHeight;
	/** 拖动中的偏移(像素), 正数表示内容向下移 */
	private float scrollingOffset;
	/**
	 * Adapter index of itemsLayout's first child, so child k shows item firstItem + k.
	 */
	private int firstItem;
	private LinearLayout itemsLayout;
	private float lastY;
	private VelocityTracker velocityTracker;
	private ValueAnimator flingAnimator;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// Clamps the old index into the new adapter's range; rebuild follows because
		// setCurrentItem only rebuilds when the index changes.
		setCurrentItem(currentItem);
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// With 10 items, 12 becomes 9 and -3 becomes 0; with no items the index is 0.
		index = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
		// A pending drag offset is dropped, so an outside call snaps to the row; scrollBy saves
		// and restores the offset around this call.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			rebuild();
		}
	}

	private int count() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** 重建当前条目上下各 visibleItems/2+1 个条目的View */
	private void rebuild() {
		itemsLayout.removeAllViews();
		if (viewAdapter != null) {
			// With 5 visible rows, half is 3, which builds 7 views for currentItem-3 through
			// currentItem+3, so rows that are partly scrolled into view still have a view.
			int half = visibleItems / 2 + 1;
			firstItem = currentItem - half;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				// Indexes outside the adapter get empty items, which lets the first and last items
				// reach the centre; a null view becomes a blank View.
				View view = i >= 0 && i < count() ? viewAdapter.getItem(i, null, itemsLayout) : viewAdapter.getEmptyItem(null, itemsLayout);
				if (view == null) {
					view = new View(getContext());
				}
				itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width becomes 0, so the layout is measured unconstrained and sizes itself
		// to its content.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// 条目高度取当前条目的高度, 所有条目(包括空条目)都用这个高度
		View current = itemsLayout.getChildAt(currentItem - firstItem);
		itemHeight = current == null ? 0 : current.getMeasuredHeight();
		if (itemHeight <= 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
		}
		// Marks the layout dirty so that the next measure applies the new fixed heights.
		itemsLayout.forceLayout();
		// The natural height is itemHeight times visibleItems, e.g. 40px * 5 = 200px, before the
		// parent's spec is applied.
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
		// Measures again at the final width so the children take their fixed heights.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Measures and lays out the rows here when the width changed or no rows exist, so drawing
		// never uses a stale layout.
		if (itemsLayout.getWidth() != getWidth() || itemsLayout.getChildCount() == 0) {
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
		}
		// Top of the selection band: with a height of 200 and an itemHeight of 40 it is 80.
		float center = (getHeight() - itemHeight) / 2f;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// With half 3, itemHeight 40 and centre 80 the shift is -120 + 80 = -40, so child 3, whose
		// top is at 120, lands at 80 inside the band, before the drag offset is added.
		canvas.translate(0, (firstItem - currentItem) * itemHeight + center + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		canvas.drawLine(0, center, getWidth(), center, linePaint);
		canvas.drawLine(0, center + itemHeight, getWidth(), center + itemHeight, linePaint);
	}

	/** 按像素移动内容, 越过半个条目就换当前条目 */
	private void scrollBy(float dy) {
		scrollingOffset += dy;
		int count = count();
		int index = currentItem;
		// With itemHeight 40, an offset of 0 plus dy 25 gives 25 > 20, so the previous item
		// becomes current and the offset becomes -15.
		while (scrollingOffset > itemHeight / 2f && index > 0) {
			index--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2f && index < count - 1) {
			index++;
			scrollingOffset += itemHeight;
		}
		// At the first or last item the loops stop, and this clamp limits the drag to half a row
		// past the end.
		scrollingOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollingOffset));
		if (index != currentItem) {
			// setCurrentItem zeroes the offset, so it is saved and restored to keep the motion
			// continuous.
			float offset = scrollingOffset;
			setCurrentItem(index);
			scrollingOffset = offset;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nothing to scroll, or the view is not measured yet; the event is still consumed.
		if (viewAdapter == null || count() == 0 || itemHeight == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling so the finger takes over from the current
			// position.
			if (flingAnimator != null) {
				flingAnimator.cancel();
			}
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// 快速滑动再多走一段, 然后对齐到最近的条目
			float distance = Math.abs(velocity) > 500 ? velocity * 0.25f : 0;
			// With itemHeight 40 and offset 10, a velocity of 1600 px/s adds 400, and
			// round(410/40) = 10 rows, so fling(390) ends exactly ten rows on; when the drag is
			// slow, round(10/40) = 0 and fling(-10) snaps back.
			int items = Math.round((scrollingOffset + distance) / itemHeight);
			fling(items * itemHeight - scrollingOffset);
			break;
		}
		return true;
	}

	private void fling(final float distance) {
		// Animates the total distance and passes only each frame's increment to scrollBy, so the
		// summed motion equals distance; done belongs to this animation because each fling creates
		// a new listener.
		flingAnimator = ValueAnimator.ofFloat(0, distance);
		// The duration grows with distance: 390px gives 540ms and 10px gives 160ms, with a cap of
		// 600ms.
		flingAnimator.setDuration(Math.min(600, 150 + (long) Math.abs(distance)));
		flingAnimator.setInterpolator(new DecelerateInterpolator());
		flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private float done;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				scrollBy(value - done);
				done = value;
				if (animation.getAnimatedFraction() >= 1f) {
					// Clears leftover float remainders at the end so the row sits exactly in the
					// band.
					scrollingOffset = 0;
					invalidate();
				}
			}
		});
		flingAnimator.start();
	}
}
