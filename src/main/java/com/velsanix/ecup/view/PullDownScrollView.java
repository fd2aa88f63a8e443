/*
 * A vertical container that puts a pull-down header from an IPullDownElastic at child index 0,
 * hidden by a negative top margin equal to its height. It pulls the header into view when the last
 * child is dragged down while already at its top. onInterceptTouchEvent takes over the gesture
 * once a downward drag passes the touch slop. onTouchEvent then moves the header and drives mState
 * through PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING and DONE. Touches do nothing until
 * setPullDownElastic is called, and while REFRESHING they are ignored until finishRefresh.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.velsanix.ecup.interfaces.IPullDownElastic;

/**
 * 下拉刷新容器(竖排LinearLayout): 顶部是 setPullDownElastic 给的下拉栏(平时藏在上方),
 * 里面的滚动内容在顶端时向下拉出下拉栏, 拉够后松手调用 RefreshListener.onRefresh, 直到 finishRefresh.
 */
public class PullDownScrollView extends LinearLayout {

	/**
	 * The header moves half as far as the finger.
	 */
	private static final float RATIO = 2f;

	private IPullDownElastic mElastic;
	private View mHeader;
	private int mHeaderHeight;
	private RefreshListener mRefreshListener;
	private int mState = IPullDownElastic.DONE;
	private float mDownY;
	private int mTouchSlop;

	public PullDownScrollView(Context context) {
		this(context, null);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/** 设置(或替换)下拉栏 */
	public void setPullDownElastic(IPullDownElastic elastic) {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mElastic = elastic;
		mHeader = elastic.getElasticLayout();
		mHeaderHeight = elastic.getElasticHeight();
		// When the elastic reports no height, the header's own unconstrained measured height is
		// used instead.
		if (mHeaderHeight <= 0) {
			mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderHeight = mHeader.getMeasuredHeight();
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A header replaced during a refresh stays open; otherwise it starts hidden above the top.
		lp.topMargin = mState == IPullDownElastic.REFRESHING ? 0 : -mHeaderHeight;
		addView(mHeader, 0, lp);
		mElastic.changeElasticState(mState, false);
	}

	/** 刷新完成: 收起下拉栏并显示上次刷新时间 */
	public void finishRefresh(String lastUpdate) {
		// Does nothing before a header has been set.
		if (mElastic == null) {
			return;
		}
		mElastic.setLastUpdateText(lastUpdate);
		setState(IPullDownElastic.DONE);
		setHeaderMargin(-mHeaderHeight);
	}

	private void setState(int state) {
		// The elastic is told only on a real change, so the stream of MOVE events does not repeat
		// the same state.
		if (state != mState) {
			mState = state;
			// The second argument is true only for the two pulling states.
			mElastic.changeElasticState(state, state == IPullDownElastic.PULL_To_REFRESH || state == IPullDownElastic.RELEASE_To_REFRESH);
		}
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = margin;
		mHeader.setLayoutParams(lp);
	}

	/** 滚动内容是否已在顶端 */
	private boolean contentAtTop() {
		// The content is the last child. With only the header, or no children, the view counts as
		// at the top. canScrollVertically(-1) is false once the content cannot scroll further up.
		View content = getChildAt(getChildCount() - 1);
		return content == null || content == mHeader || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Takes the gesture only for downward movement beyond the slop while the content is at
			// its top. Later moves then reach onTouchEvent, measured from the mDownY recorded
			// here.
			return ev.getY() - mDownY > mTouchSlop && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return false;
		}
		// Example: with the finger 300 px below mDownY and a 120 px header, pull is 150, so the
		// margin becomes 30 and the state becomes RELEASE_To_REFRESH. Upward movement clamps pull
		// to 0, which keeps the header fully hidden.
		float pull = Math.max(0, (ev.getY() - mDownY) / RATIO);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			setHeaderMargin((int) pull - mHeaderHeight);
			setState(pull >= mHeaderHeight ? IPullDownElastic.RELEASE_To_REFRESH : IPullDownElastic.PULL_To_REFRESH);
			return true;
		// Any other action, including UP and CANCEL, ends the gesture. The view then either locks
		// the header open and refreshes, or hides the header again.
		default:
			if (mState == IPullDownElastic.RELEASE_To_REFRESH) {
				setState(IPullDownElastic.REFRESHING);
				setHeaderMargin(0);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh(this);
				}
			} else {
				setState(IPullDownElastic.DONE);
				setHeaderMargin(-mHeaderHeight);
			}
			return true;
		}
	}

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}
}
