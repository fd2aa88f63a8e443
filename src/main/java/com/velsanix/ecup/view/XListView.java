/*
 * Builds its own pull header and load-more footer in code and adds them as a non-selectable header
 * and footer. It runs both gestures in onTouchEvent before passing every event on to ListView.
 * Dragging down while the first position is shown grows the header container by a damped amount.
 * Releasing past the header height calls IXListViewListener.onRefresh, and the header stays shown
 * until stopRefresh. Dragging up at the last position grows the footer's bottom padding. Releasing
 * past mPullLoadDelta, or tapping the footer, calls onLoadMore until stopLoadMore. mPullRefreshing
 * and mPullLoading are the busy flags shared by these paths.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView. 列表头(位置0)是下拉栏, 列表尾是加载栏:
 * 加载栏显示时(mFooterView.show() 或 setPullLoadEnable(true))点它或在底部上拉即加载更多.
 */
public class XListView extends ListView {

	/**
	 * Finger movement is divided by 1.8; for example, a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private LinearLayout mHeaderContainer;
	private TextView mHeaderHintTv;
	private TextView mHeaderTimeTv;
	private ProgressBar mHeaderProgress;
	/**
	 * The header content is 60dp tall. Pulling past this height arms the refresh, and a refreshing
	 * header rests at it.
	 */
	private int mHeaderHeight;
	private int mPullLoadDelta;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * The extra bottom padding in pixels from the current pull-up, written only through
	 * FooterView.setPullUp.
	 */
	private int mPullUp;
	/**
	 * -1 means no previous y is known.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;

	/** 加载更多栏 */
	public FooterView mFooterView;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		// The container starts at height 0, which hides the header. Its bottom gravity reveals the
		// content from the bottom as the container grows.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		mHeaderContainer.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		content.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		content.addView(texts);
		mHeaderHintTv = newText(context, 14, "下拉刷新");
		mHeaderTimeTv = newText(context, 12, "上次更新时间: 刚刚");
		texts.addView(mHeaderHintTv);
		texts.addView(mHeaderTimeTv);
		// Passing false makes the header row not selectable.
		addHeaderView(header, null, false);
		setHeaderDividersEnabled(false);

		mFooterView = new FooterView(context);
		addFooterView(mFooterView, null, false);
		setFooterDividersEnabled(false);
		// The footer starts hidden, so load-more stays off until it is shown.
		mFooterView.hide();
	}

	private static TextView newText(Context context, int sp, String text) {
		TextView tv = new TextView(context);
		tv.setTextSize(sp);
		tv.setTextColor(0xFF666666);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 打开或关闭加载更多(同时显示或隐藏加载栏) */
	public void setPullLoadEnable(boolean enable) {
		if (enable) {
			mFooterView.show();
		} else {
			mFooterView.hide();
		}
	}

	/** 结束下拉刷新, 收起列表头并记下刷新时间 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so the time text changes only after a real
		// refresh.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(0);
			mHeaderTimeTv.setText("上次更新时间: " + new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(0);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0, so pushing up can collapse the header but never make it negative.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	/** 0 下拉刷新, 1 松开刷新, 2 正在刷新 */
	private void setHeaderState(int state) {
		mHeaderHintTv.setText(state == 0 ? "下拉刷新" : state == 1 ? "松开刷新数据" : "正在刷新...");
		mHeaderProgress.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(2);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When this method gets a gesture without its DOWN, the first event seeds mLastY, so dy
		// starts at zero instead of jumping.
		if (mLastY == -1) {
			mLastY = ev.getY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// The header reacts only while position 0 is shown and it is either already open or
			// the finger moves down. This lets an upward move shrink an open header before the
			// list scrolls.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || dy > 0)) {
				// Example: a header at 40 px with dy 18 grows by 10 to 50 px.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (dy / OFFSET_RADIO));
				if (!mPullRefreshing) {
					setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? 1 : 0);
				}
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			} else if (mFooterView.loadEnabled && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || dy < 0)) {
				// dy is negative when moving up, so subtracting it grows the pull; for example, dy
				// -36 adds 20 px.
				mFooterView.setPullUp(mPullUp - (int) (dy / OFFSET_RADIO));
			}
			break;
		// Any other action, including UP and CANCEL, ends the pull and clears mLastY.
		default:
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// A refresh starts only when a listener is set; without one the header just
				// collapses.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight && mListener != null) {
					mPullRefreshing = true;
					setHeaderState(2);
					mListener.onRefresh();
				}
				// A refreshing header settles at exactly mHeaderHeight, even if it was pulled
				// further.
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
				if (!mPullRefreshing) {
					setHeaderState(0);
				}
			}
			if (mPullUp > 0) {
				// The threshold test is read before setPullUp(0) resets mPullUp.
				boolean load = mPullUp > mPullLoadDelta;
				mFooterView.setPullUp(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and taps keep working during
		// both pulls.
		return super.onTouchEvent(ev);
	}

	/** 列表尾的加载更多栏 */
	public class FooterView extends LinearLayout {

		private LinearLayout content;
		private TextView hintTv;
		private ProgressBar progress;
		private int padding;
		/**
		 * XListView's onTouchEvent also reads this flag to decide whether pull-up loading is
		 * allowed.
		 */
		private boolean loadEnabled;

		FooterView(Context context) {
			super(context);
			padding = (int) (12 * getResources().getDisplayMetrics().density);
			content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			content.setPadding(0, padding, 0, padding);
			addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progress.setVisibility(View.GONE);
			content.addView(progress);
			hintTv = newText(context, 14, "查看更多");
			content.addView(hintTv);
			// A tap on the footer loads too, but only while loading is enabled and not already
			// running.
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadEnabled && !mPullLoading) {
						startLoadMore();
					}
				}
			});
		}

		/** 隐藏加载栏, 不再加载更多 */
		public void hide() {
			// Hiding also clears mPullLoading. Only the inner content is hidden; the footer view
			// stays in the list.
			loadEnabled = false;
			mPullLoading = false;
			content.setVisibility(View.GONE);
		}

		/** 显示加载栏, 可以加载更多 */
		public void show() {
			loadEnabled = true;
			mPullLoading = false;
			setState(0);
			content.setVisibility(View.VISIBLE);
		}

		/** 0 查看更多, 1 松开载入更多, 2 正在加载 */
		void setState(int state) {
			hintTv.setText(state == 0 ? "查看更多" : state == 1 ? "松开载入更多" : "正在加载...");
			progress.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		}

		void setPullUp(int pullUp) {
			mPullUp = Math.max(0, pullUp);
			// The pull-up shows as extra padding under the footer content.
			content.setPadding(0, padding, 0, padding + mPullUp);
			setState(mPullUp > mPullLoadDelta ? 1 : 0);
			// Keeps the last row, the footer, in view while it grows.
			setSelection(getCount() - 1);
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
