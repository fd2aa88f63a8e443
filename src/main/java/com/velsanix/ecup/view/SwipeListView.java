/*
 * Adds swipe-to-reveal on rows of XListView. A row can be swiped when its root ViewGroup has more
 * than one child and its first child has a width above zero. The swipe moves the last child, the
 * front, left by up to that first child's width. ACTION_DOWN captures the touched row and its
 * front. A drag that passes the touch slop and is more than twice as wide as it is tall becomes a
 * swipe, and the list's own tracking of that touch is cancelled. On release the front snaps open
 * or shut. openedPosition and openedFront track at most one open row, and SwipeAdapter applies
 * that state again to recycled rows.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.velsanix.ecup.android.swipelistview.SwipeListViewListener;

/**
 * 可侧滑的XListView. 每行的根布局叠放两个子View: 第一个是后面的按钮区(靠右, 宽度即滑开的距离),
 * 最后一个是前面的内容. 向左滑开露出按钮区, 向右滑回; 点前面的内容调用 onClickFrontView(列表位置).
 */
public class SwipeListView extends XListView {

	private SwipeListViewListener mSwipeListener;
	private int touchSlop;
	private float downX, downY;
	/**
	 * Positions here are list positions, which include header rows, as pointToPosition returns.
	 */
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping;
	/**
	 * The front's translation when the swipe began, so dragging an open row continues from its
	 * open offset.
	 */
	private float startTranslation;
	private int openedPosition = INVALID_POSITION;
	private View openedFront;

	public SwipeListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer goes on the caller's adapter. Any data change forgets the open row, because
		// positions may have shifted.
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					openedPosition = INVALID_POSITION;
					openedFront = null;
					if (mSwipeListener != null) {
						mSwipeListener.onListChanged();
					}
				}
			});
			adapter = new SwipeAdapter(adapter);
		}
		super.setAdapter(adapter);
	}

	/** 列表位置上那一行的前View, 不能侧滑的行返回null */
	private View frontOf(int position) {
		// Rows that are off screen give no child here, and so no front.
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			// A back view with zero width, for example one not yet laid out or gone, leaves the
			// row unswipeable.
			return group.getChildAt(0).getWidth() > 0 ? group.getChildAt(group.getChildCount() - 1) : null;
		}
		return null;
	}

	private int offsetOf(View front) {
		// The reveal distance is the width of the first child of the front's parent.
		return ((ViewGroup) front.getParent()).getChildAt(0).getWidth();
	}

	private boolean checkSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// Example with a slop of 16: dx 30 with dy 10 starts a swipe, since 30 > 16 and 30 > 20.
		// dx 30 with dy 20 does not, since 30 is not more than 40.
		if (!swiping && downFront != null && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
			swiping = true;
			startTranslation = downFront.getTranslationX();
			if (mSwipeListener != null) {
				if (downPosition == openedPosition) {
					mSwipeListener.onStartClose(downPosition, dx > 0);
				} else {
					mSwipeListener.onStartOpen(downPosition, 0, dx > 0);
				}
			}
			// Stops parents from taking the horizontal drag once the swipe has begun.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = frontOf(downPosition);
			// Touching any other row closes the open one at once.
			if (openedPosition != INVALID_POSITION && downPosition != openedPosition) {
				closeOpened();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true sends the rest of the gesture to onTouchEvent, and the touched child
			// gets a CANCEL.
			if (checkSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This branch covers a swipe found here, when the list itself already owned the touch. The
		// synthetic CANCEL stops ListView from treating it as a scroll, press or click.
		if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
			// 列表自己不再跟踪这次触摸(避免长按、点击)
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		// swiping is set only when downFront is not null, so downFront is present from here on.
		int offset = offsetOf(downFront);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The translation is clamped to [-offset, 0]. Example with offset 160: a closed row
			// dragged 200 px left stops at -160. An open row dragged 100 px right goes to -60.
			float x = Math.max(-offset, Math.min(0, startTranslation + ev.getX() - downX));
			downFront.setTranslationX(x);
			if (mSwipeListener != null) {
				mSwipeListener.onMove(downPosition, x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			// Past half the reveal it snaps open. With offset 160, -90 opens the row and -70 does
			// not.
			if (downFront.getTranslationX() < -offset / 2f) {
				downFront.animate().translationX(-offset).setDuration(200);
				// onOpened is reported only when this row was not already the open one.
				if (openedPosition != downPosition) {
					openedPosition = downPosition;
					openedFront = downFront;
					if (mSwipeListener != null) {
						mSwipeListener.onOpened(downPosition, false);
					}
				}
			} else if (openedPosition == downPosition) {
				closeOpened();
			} else {
				downFront.animate().translationX(0).setDuration(200);
			}
			break;
		}
		return true;
	}

	private void closeOpened() {
		// The position is copied before the fields are cleared so onClosed receives the row that
		// was open. Nothing is reported if no row was open.
		int position = openedPosition;
		if (openedFront != null) {
			openedFront.animate().translationX(0).setDuration(200);
		}
		openedPosition = INVALID_POSITION;
		openedFront = null;
		if (mSwipeListener != null && position != INVALID_POSITION) {
			mSwipeListener.onClosed(position, true);
		}
	}

	/** 包住调用者的adapter, 给每行的前后View接上点击, 并还原复用行的位置 */
	private class SwipeAdapter extends BaseAdapter {

		private ListAdapter inner;

		SwipeAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers pass straight to the inner adapter, so its notifyDataSetChanged reaches
			// the list and the observer added in setAdapter.
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = inner.getView(position, convertView, parent);
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
				ViewGroup group = (ViewGroup) row;
				// Adding the header count turns the adapter position into the list position used
				// by pointToPosition and openedPosition. With XListView's one header, adapter
				// position 0 is list position 1.
				final int listPosition = position + getHeaderViewsCount();
				final View front = group.getChildAt(group.getChildCount() - 1);
				View back = group.getChildAt(0);
				// Cancelling stops a snap animation still running from the recycled view's last
				// row from overriding the translation set here.
				front.animate().cancel();
				if (listPosition == openedPosition) {
					// The newly bound view becomes openedFront, because the earlier one may now be
					// showing another row.
					openedFront = front;
					front.setTranslationX(-back.getWidth());
				} else {
					front.setTranslationX(0);
				}
				front.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While any row is open, tapping a front only closes that row.
						if (openedPosition != INVALID_POSITION) {
							closeOpened();
						} else if (mSwipeListener != null) {
							mSwipeListener.onClickFrontView(listPosition);
						}
					}
				});
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSwipeListener != null) {
							mSwipeListener.onClickBackView(listPosition);
						}
					}
				});
			}
			return row;
		}
	}
}
