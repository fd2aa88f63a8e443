/*
 * A ScrollView that passes each change in scroll position, after the superclass has handled it, to
 * one optional listener with the new and old offsets. When no listener is set, nothing is
 * reported.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 用户详情页的ScrollView: 滚动时通知监听者(用于标题栏渐变)
 */
public class UserDetailScrollView extends ScrollView {

	private UserDetailScrollListener scrollListener;

	public UserDetailScrollView(Context context) {
		super(context);
	}

	public UserDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(UserDetailScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}

	public interface UserDetailScrollListener {
		void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
	}
}
