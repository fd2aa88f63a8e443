/*
 * A ScrollView that calls an OnMainLoadListener when a drag ends with its content scrolled to the
 * bottom.
 */
package com.velsanix.ecup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class XCupScrollView extends ScrollView {
	
	private OnMainLoadListener onLoadListener;
	
	
	public OnMainLoadListener getOnLoadListener() {
		return onLoadListener;
	}





	public void setOnLoadListener(OnMainLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}







	public XCupScrollView(Context context) {
		super(context);
	}

	public XCupScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCupScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	
	/**
	 * Counts moves since the last qualifying release; a tap without movement leaves it 0 and never
	 * triggers a load.
	 */
	private int index;

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_MOVE:
			index++;
			break;
		default:
			break;
		}
		
		if(ev.getAction()==MotionEvent.ACTION_UP&&index>0){
			index=0;
			// 判断是否已滑动到底部
			View view = getChildAt(0);
			// Bottom check: a child of height 2000 in an 800-high view at scrollY 1200 gives 2000
			// <= 2000, so onLoad fires.
			if (view.getMeasuredHeight() <= getScrollY() + getHeight()) {
				if(onLoadListener!=null){
					onLoadListener.onLoad();
				}
			}
		}

		// Always delegated, so normal scrolling still happens.
		return super.onTouchEvent(ev);
	}
	
	public interface OnMainLoadListener {
		void onLoad();
	}

}
