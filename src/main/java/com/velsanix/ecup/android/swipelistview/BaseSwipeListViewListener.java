/*
 * Implements every SwipeListViewListener callback with an empty body, so a subclass overrides only
 * the events it needs. The single non-void callback, onChangeSwipeMode, returns -1.
 */
package com.velsanix.ecup.android.swipelistview;

/**
 * SwipeListViewListener 的空实现，按需覆盖
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	/**
	 * Does nothing here, so opening or closing a row has no side effect unless a subclass
	 * overrides this.
	 */
	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	/**
	 * @return -1：不改变列表的滑动模式
	 */
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}
}
