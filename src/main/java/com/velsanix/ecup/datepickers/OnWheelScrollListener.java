package com.velsanix.ecup.datepickers;

import com.velsanix.ecup.datepicker.widget.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted method is called
 * when user starts scrolling the wheel.
 * <p>The onScrollingFinished method is called
 * when wheel stopped scrolling either
 * because user keeps him finger away
 * or wheel has been scrolled to some item
 * with setCurrentItem with no animation.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
